/*
 * Exposes Windows folder locations and platform facts through native methods backed by a library
 * loaded once when the class is initialized, so each native call depends on that load having
 * succeeded. The only Java logic here chooses between two native settings paths. A main method
 * prints every lookup for manual checking.
 */
package com.torvodor.util;

public class WindowsDirectoryLocator implements OSDirectoryLocator {

    static {
        NativeLibraryLoader.loadLibrary("WindowsDirectoryLocator");
    }

    @Override
    public native String getUserSpecificRoamingSettingsPath();

    @Override
    public native String getUserSpecificLocalSettingsPath();

    @Override
    public native String getUserSpecificLocalLowSettingsPath();


    // Prefers the LocalLow settings path and falls back to the Local settings path
    // when LocalLow is unavailable or blank.
    @Override
    public String getUserSpecificLocalDocumentsPath() {
        String aPath = getUserSpecificLocalLowSettingsPath();

        // A path that is only whitespace counts as missing, so "  " triggers the fallback; a
        // non-blank LocalLow path is returned untrimmed, and null is returned if both lookups give
        // null.
        if ((aPath == null) || (aPath.trim().length() == 0)) {
            aPath = getUserSpecificLocalSettingsPath();
        }

        return aPath;
    }

    @Override
    public native String getSharedLocalSettingsPath();

    @Override
    public native String getUserSpecificDocumentPath();

    @Override
    public native String getSharedLocalDocumentPath();
    
    @Override
    public native String getUserJpiProfilePath();
    
    @Override
    public native String getProgramFilesPath();
    
    @Override
    public native String getX86ProgramFilesPath();
    
    @Override
    public native String getX64ProgramFilesPath();    

    @Override
    public native boolean isWow64Process();
    
    @Override
    public native boolean is64BitOS();    
    
    @Override
    public native boolean isVs2008CrtInstalled();    
    
    /**
     * Prints the values returned by the native lookups.
     *
     * @param args The arguments passed as command line
     */
    public static void main(String[] args) {
        // Catching Throwable means the first failing lookup prints its stack trace and skips the
        // remaining prints, rather than ending the run with an uncaught error.
        try {
            // Create a WindowsDirectoryLocator
            WindowsDirectoryLocator aLocator = new WindowsDirectoryLocator();
            
            // Each line pairs a fixed label with the result of one native call, and a null result
            // prints as "null" through string concatenation.
            System.out.println("WindowsDirectoryLocator.getSharedLocalDocumentPathFile() = " + aLocator.getSharedLocalDocumentPath());
            System.out.println("WindowsDirectoryLocator.getSharedLocalSettingsPathFile() = " + aLocator.getSharedLocalSettingsPath());
            System.out.println("WindowsDirectoryLocator.getUserSpecificDocumentPathFile() = " + aLocator.getUserSpecificDocumentPath());
            System.out.println("WindowsDirectoryLocator.getUserSpecificLocalSettingsPathFile() = " + aLocator.getUserSpecificLocalSettingsPath());
            System.out.println("WindowsDirectoryLocator.getUserSpecificLocalLowSettingsPathFile() = " + aLocator.getUserSpecificLocalLowSettingsPath());
            System.out.println("WindowsDirectoryLocator.getUserSpecificRoamingSettingsPathFile() = " + aLocator.getUserSpecificRoamingSettingsPath());
            System.out.println("WindowsDirectoryLocator.getX86ProgramFilesPath() = " + aLocator.getX86ProgramFilesPath());
            System.out.println("WindowsDirectoryLocator.getX64ProgramFIlesPath() = " + aLocator.getX64ProgramFilesPath());
            System.out.println("WindowsDirectoryLocator.getUserJpiProfilePath() = " + aLocator.getUserJpiProfilePath());
            
            System.out.println("WindowsDirectoryLocator.is64BitOS() = " + aLocator.is64BitOS());
            System.out.println("WindowsDirectoryLocator.isWow64Process() = " + aLocator.isWow64Process());
            System.out.println("WindowsDirectoryLocator.isVs2008CrtInstalled() = " + aLocator.isVs2008CrtInstalled());
        } catch (Throwable aThrowable) {
            aThrowable.printStackTrace();
        }
    }
}
