package com.torvodor.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;

/**
 * Provides information about the run time environment.
 * For example, the location of dynamic libraries
 * and the application installation directory.
 * This also exposes a method that can be used to set an
 * alternate default application installation directory.
 */
@SuppressWarnings("unchecked")
public class DirectoryLocator
{
	private DirectoryLocator()
    {
        // prevent instantiation
    }

    /**
     * Gets the dynamic library directory, typically named
     * <I>bin</I> in the application installation directory.
     *
     * @return The directory where dynamic libraries are located.
     */
    public synchronized static File getNativeLibraryDirectory()
    {
        return new File(getApplicationInstallationDirectory(), getNativeLibrarySubDirectory());
    }

    /**
     * Sets the name of the native library subdirectory.
     * This is relative to the application installation directory,
     * which can be obtained from getApplicationInstallationDirectory.
     * @param theSubDirectory The name of the library subdirectory.
     */
    public synchronized static void setNativeLibrarySubDirectory(String theSubDirectory)
    {
        itsNativeLibrarySubDirectory = theSubDirectory;
    }

    /**
     * Gets the name of the native library subdirectory.
     * This is relative to the application installation directory,
     * which can be obtained from getApplicationInstallationDirectory.
     * @return The name of the library subdirectory.
     */
    public synchronized static String getNativeLibrarySubDirectory()
    {
        return itsNativeLibrarySubDirectory;
    }

    /**
     * Gets the application installation directory.
     * This is determined either from a system property named MPACS_APP_FOLDER,
     * or from the location of the entry class or of the DirectoryLocator class.
     */
    public synchronized static File getApplicationInstallationDirectory()
    {
        // A non-null cached value skips every lookup below. It can come from an earlier call, a
        // setter, or TORVODOR_ROOT.
        if(itsApplicationInstallationDirectory == null)
        {
            try
            {
                /* See if the application directory is given as a property.
                 * A property defined on the command line overrides whatever
                 * would be computed as the application folder.
                 */
                String appPathSystemProp = System.getProperty("MPACS_APP_FOLDER");
                if(appPathSystemProp != null && appPathSystemProp.length() > 0)
                {
                    itsApplicationInstallationDirectory = new File(appPathSystemProp).getAbsoluteFile();
                    // A property naming a path that does not exist is ignored, and the class
                    // location is tried next.
                    if (!itsApplicationInstallationDirectory.exists()) itsApplicationInstallationDirectory=null;
                }

                if (itsApplicationInstallationDirectory == null)
                {
                    /*
                     * First try to find the entry class: the class whose 'main' method
                     * is at the bottom of a thread's stack.
                     */
                    String anEntryClassName = null;
                    // See whether any of the threads/stacks have a method named 'main'.
                    Collection<StackTraceElement[]> aStacks = Thread.getAllStackTraces().values();
                    for (StackTraceElement[] aStack : aStacks)
                    {
                        // The bottom frame is the first call on that thread. Threads come in no
                        // set order, and the first one found with main at the bottom wins.
                        if ( aStack.length > 0 && aStack[aStack.length-1].getMethodName().equals("main") )
                        {
                            anEntryClassName = aStack[aStack.length-1].getClassName();
                            break;
                        }
                    }
                    Class aClass = null;
                    URL aUrl = null;
                    if (anEntryClassName != null)
                    {
                        // A ClassNotFoundException escapes to the generic catch below, which
                        // leaves the directory unset, so the default is returned.
                        aClass = Class.forName(anEntryClassName);
                        if (aClass != null)
                        {
                            // The resource lookup needs the simple class name, so strip off the package.
                            String aClassName = anEntryClassName.indexOf('.')!=-1?anEntryClassName.substring(anEntryClassName.lastIndexOf('.')+1):anEntryClassName;
                            // getResource resolves relative to the class's package, hence the
                            // simple name.
                            aUrl = aClass.getResource(aClassName+".class");
                        }
                    }
                    if (aUrl == null)
                    {
                        /*
                         * If no 'main' method was found or no url could be obtained from it,
                         * use the location of this class instead.
                         */
                        aClass = DirectoryLocator.class;

                        aUrl = aClass.getResource(aClass.getSimpleName()+".class");
                    }

                    if ( aUrl != null )
                    {
                        boolean aJarPath=false;
                        if ("jar".equals(aUrl.getProtocol()))
                        {
                            aJarPath=true;
                            // A jar URL's file part is itself a URL, e.g.
                            // file:/opt/app/lib/app.jar!/com/torvodor/X.class. It is re-parsed so
                            // the file branch below can handle it.
                            aUrl = new URL(aUrl.getFile());
                        }
                        if ("file".equals(aUrl.getProtocol()))
                        {
                            String aUrlString = aUrl.getFile();
                            // Only %20 is decoded; other percent escapes remain in the path.
                            aUrlString = aUrlString.replaceAll("%20", " ");
                            if (aJarPath)
                            {
                                /*
                                 * We entered a jar. Trim the url string to the jar file path.
                                 * The jar file name is delimited by the '!' character, so trim everything after that.
                                 * If the delimiter is not found, the entire string is used.
                                 */

                                int anIndex = aUrlString.lastIndexOf('!');
                                if (anIndex != -1) aUrlString = aUrlString.substring(0, anIndex);
                                /*
                                 * Trim the jar file name to the file path. The file name is delimited by the '/'
                                 * character. All text after it is removed.
                                 */
                                anIndex = aUrlString.lastIndexOf('/');
                                if (anIndex != -1) aUrlString = aUrlString.substring(0, anIndex);
                            }
                            else
                            {
                                /*
                                 * We did not enter a jar, the resource is a plain file with a path like:
                                 *     com/torvodor/util/DirectoryLocator.class
                                 * Or in the case of the class from the main method:
                                 *     com/torvodor/.../MyEntryClass.class
                                 *
                                 * Remove the class file names
                                 */
                                String aResourcePart = aClass.getName().replace('.', '/');
                                aResourcePart += ".class";
                                int anIndex = aUrlString.lastIndexOf(aResourcePart);
                                if (anIndex > 0) aUrlString = aUrlString.substring(0, anIndex-1);
                                // The trailing '/' has been removed; now look at the final path component.
                                anIndex = aUrlString.lastIndexOf('/');
                                if(anIndex != -1 && anIndex < aUrlString.length()-1)
                                {
                                    String aFinalComponent = aUrlString.substring(anIndex+1);
                                    /*
                                     * If the trailing path element is a folder named 'classes',
                                     * trim it off, since classes should be a subdirectory
                                     * of the application folder.
                                     */
                                    if (anIndex != -1 && "classes".equals(aFinalComponent)) aUrlString = aUrlString.substring(0, anIndex);
                                }
                            }

                            try
                            {
                                /*
                                 * Try to use the canonical path. If there is an error, just silently use the absolute one.
                                 */
                                itsApplicationInstallationDirectory = new File(aUrlString).getCanonicalFile();
                            }
                            catch (IOException anException)
                            {
                                itsApplicationInstallationDirectory = new File(aUrlString).getAbsoluteFile();
                            }
                        }
                    }
                }
            }
            catch (StringIndexOutOfBoundsException e)
            {
                // ignored; the default directory is used below
            }
            catch (Exception anException)
            {
                anException.printStackTrace();
            }
        }

        // This check also applies to values set directly or taken from TORVODOR_ROOT. Clearing the
        // cache makes the next call search again.
        if (itsApplicationInstallationDirectory == null ||
                !itsApplicationInstallationDirectory.exists() ||
                !itsApplicationInstallationDirectory.isDirectory())
        {
            /*
             * If no usable directory was determined, fall back to the default location.
             */
            itsApplicationInstallationDirectory = null;
            // The default itself is not checked for existence.
            return itsDefaultApplicationInstallationDirectory;
        }

        return itsApplicationInstallationDirectory;
    }

    /**
     * Sets the default application installation directory.
     * This is used when no usable application installation directory
     * can be determined.
     * @param theDirectory The default application install directory;
     */
    public synchronized static void setDefaultApplicationInstallationDirectory(File theDirectory)
    {
        try
        {
            // When canonicalising fails, the directory is kept exactly as given.
            itsDefaultApplicationInstallationDirectory = theDirectory.getCanonicalFile();
        }
        catch (Exception anException)
        {
            itsDefaultApplicationInstallationDirectory = theDirectory;
        }
        // Clearing the cached directory makes the next get recompute it.
        itsApplicationInstallationDirectory=null;
    }

    /**
     * Sets the actual application installation directory.
     * @param theDirectory The  install directory;
     */
    public synchronized static void setApplicationInstallationDirectory(File theDirectory)
    {
        // No check is made here; a directory that does not exist is discarded by the next
        // getApplicationInstallationDirectory call.
        itsApplicationInstallationDirectory = theDirectory;
    }

    private static File itsApplicationInstallationDirectory;
    private static File itsDefaultApplicationInstallationDirectory;
    private static String itsNativeLibrarySubDirectory;

    static
    {
        itsNativeLibrarySubDirectory = "bin";
        // A Java plugin, or an already loaded viewer class, selects the viewer defaults, and the
        // two viewer paths are tried in order.
        if ((null!=System.getProperty("javaplugin.version")) || isClassLoaded( "com.torvodor.viewer.service.ViewerApplication"))
        {
            itsDefaultApplicationInstallationDirectory = new File("C:\\Program Files\\AMICAS\\Phoenix\\Viewer");
            if (!itsDefaultApplicationInstallationDirectory.exists() || ! itsDefaultApplicationInstallationDirectory.isDirectory())
            {
                itsDefaultApplicationInstallationDirectory = new File("C:\\Program Files\\AMICAS\\Viewer");
            }
        } else {
            itsDefaultApplicationInstallationDirectory = new File("C:\\AMICAS2");
            // Environment variable override of the installation directory
            String envvar = System.getenv("TORVODOR_ROOT");
            // Setting the cached directory here means MPACS_APP_FOLDER and the class location are
            // never consulted when TORVODOR_ROOT is set.
            if (envvar != null)
            {
            	itsApplicationInstallationDirectory = new File(envvar);
	            itsNativeLibrarySubDirectory = "bin";
            }
        }
    }

    /**
     * findLoadedClass only reports a class that is already loaded, without triggering loading as
     * Class.forName would. Any reflection failure counts as not loaded.
     */
    private static boolean isClassLoaded( String theClassName )
    {
        boolean isLoaded;
        try
        {
            // Check whether the class has already been loaded by the system class loader
            Method findLoadedClassMethod = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
            findLoadedClassMethod.setAccessible(true);
            ClassLoader aClassLoader = ClassLoader.getSystemClassLoader();
            isLoaded = findLoadedClassMethod.invoke(aClassLoader, theClassName) != null;  // This is null if not already loaded, else a 'Class' type.
        }
        catch (Exception x)
        {
            isLoaded = false;
        }
        return isLoaded;
    }

}
