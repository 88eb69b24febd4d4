/*
 * STAND-IN for the Windows shell host: the OSDirectoryLocatorFactory of a machine
 * without the Windows shell-folder library (WindowsDirectoryLocator). It is not
 * part of the product; see README.md, "Stand-ins".
 */
package com.torvodor.util;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Creates the LocalDirectoryLocator. Select it through the factory-name setting
 * before ApplicationDirectoryLocator loads, or start a program through main:
 * <pre>java com.torvodor.util.LocalDirectoryLocatorFactory MainClass args...</pre>
 */
public class LocalDirectoryLocatorFactory extends OSDirectoryLocatorFactory
{
    public OSDirectoryLocator getOSDirectoryLocator()
    {
        return new LocalDirectoryLocator();
    }

    /**
     * Selects this factory, then runs the main method of the class named by the first argument
     * with the remaining arguments.
     */
    public static void main(String[] theArgs) throws Exception
    {
        if (theArgs.length == 0)
        {
            System.out.println("Usage: java com.torvodor.util.LocalDirectoryLocatorFactory MainClass [arguments]");
            System.exit(1);
        }
        setDefaultDirectoryLocatorFactoryName(LocalDirectoryLocatorFactory.class.getName());
        Method aMain = Class.forName(theArgs[0]).getMethod("main", String[].class);
        aMain.invoke(null, (Object) Arrays.copyOfRange(theArgs, 1, theArgs.length));
    }
}
