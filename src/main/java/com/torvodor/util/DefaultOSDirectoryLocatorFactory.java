/*
 * Picks the directory locator for the running OS from os.name, read once at class load. Only names
 * starting with Windows are handled; others throw RuntimeException.
 */
package com.torvodor.util;

public class DefaultOSDirectoryLocatorFactory extends OSDirectoryLocatorFactory
{
    public OSDirectoryLocator getOSDirectoryLocator()
    {
        if (isOsWindows()) {
            return new WindowsDirectoryLocator();
        }
        throw new RuntimeException("OSDirectoryLocator for OS named " + itsOSName + " is not implemented");
    }

    public static synchronized boolean isOsWindows()
    {
            return itsOSName.startsWith("Windows");
    }

    private static final String itsOSName;

    static {
        itsOSName = System.getProperty("os.name");
    }
}
