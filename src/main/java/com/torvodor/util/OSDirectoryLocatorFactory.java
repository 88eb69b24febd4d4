/*
 * Picks an OSDirectoryLocatorFactory subclass by class name, held in a class-wide setting guarded
 * by the class lock, and instantiates it through reflection. That factory then supplies the
 * OSDirectoryLocator.
 */
package com.torvodor.util;

public abstract class OSDirectoryLocatorFactory
{
    /**
     * Creates/gets a new OSDirectoryLocatorFactory, the type of which is
     * given by the default directory locator factory name.
     * 
     */
    public static OSDirectoryLocatorFactory newInstance()
        throws ClassNotFoundException,
               InstantiationException,
               IllegalAccessException
    {

        String aName = getDefaultDirectoryLocatorFactoryName();
        // A null name set through the setter falls back to the same default class.
        if (aName == null) {
            aName = "com.torvodor.util.DefaultOSDirectoryLocatorFactory";
        }
    
        Class aClass = java.lang.Class.forName(aName);
        // Each call builds a new factory through the public no-argument constructor. Loading and
        // access errors propagate, and a class that is not a subclass fails the cast.
        return (OSDirectoryLocatorFactory) aClass.newInstance();

    }


    public abstract OSDirectoryLocator getOSDirectoryLocator();

    
    protected OSDirectoryLocatorFactory()
    {
    }

    
    /**
     * Takes effect on the next newInstance call.
     */
    static public synchronized void setDefaultDirectoryLocatorFactoryName(String theName) 
    {
        itsDefaultDirectoryLocatorFactoryName = theName;
    }    
    
    
    static public synchronized String getDefaultDirectoryLocatorFactoryName() 
    {
        return (itsDefaultDirectoryLocatorFactoryName);
    }
    
    private static String itsDefaultDirectoryLocatorFactoryName = "com.torvodor.util.DefaultOSDirectoryLocatorFactory";    
}
