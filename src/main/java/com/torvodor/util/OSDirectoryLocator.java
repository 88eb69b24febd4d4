package com.torvodor.util;

/**
 * Lookup of well-known platform directories and settings, obtained through
 * OSDirectoryLocatorFactory. Paths are returned as full path strings. Per their docs, only the X86
 * and X64 program files getters may return null, so callers must check those before building a
 * File. isWow64Process reports a 32-bit process on a 64-bit OS; is64BitOS reports the OS alone.
 */
public  interface OSDirectoryLocator
{
 
    /**
     * Returns the full path of the user specific roaming settings directory (Application Data)
     * file name.
     * 
     */
    public String getUserSpecificRoamingSettingsPath();

    
    /**
     * Returns the full path of the user specific local settings directory (Local Settings) file
     * name.
     * 
     */
    public String getUserSpecificLocalSettingsPath();

       
    /**
     * Returns the full path of the user specific local low settings directory file
     * name.
     * 
     */
    public String getUserSpecificLocalLowSettingsPath();

    
    /**
     * Returns the full path of the user specific Local Documents directory file
     * name.
     * 
     */
    public String getUserSpecificLocalDocumentsPath();

    
    /**
     * Returns the full path of the Shared settings directory (e.g. C:\Documents and
     * Settings\All Users\Application Data).
     * 
     */
    public String getSharedLocalSettingsPath();
    

    /**
     * Returns the full path of the user specific Documents directory.
     * 
     */
    public String getUserSpecificDocumentPath();    
    
    
    /**
     * Returns the full path of the DATA for all users. (Shared Documents) (e.g. C:\Documents and
     * Settings\All Users\Documents)
     * 
     */
    public String getSharedLocalDocumentPath();    
    

    /**
     * Returns the full path of the program files directory. (e.g. C:\Program Files)
     * 
     */
    public String getProgramFilesPath();

    
        
    /**
     * Returns the full path of the X86 program files directory.
     * (e.g. C:\Program Files (x86)).
     * 
     * If not available, returns null value.
     * 
     */
    public String getX86ProgramFilesPath();

    
    /**
     * Returns the full path of the X64 program files directory. (e.g. C:\Program Files)
     * If not available, returns null value.
     * 
     */
    public String getX64ProgramFilesPath();    
 
    
    /**
     * Returns the full path of the user specific JPI profile settings (<SHELL>/bin/java.exe.properties)
     * file name.
     * 
     */
    public String getUserJpiProfilePath();


    /**
     * Returns true if we're running a 32bit application on a 64bit OS.
     * 
     */
    public boolean isWow64Process();

 
    /**
     *  Returns true if the current OS is 64 bits.
     * 
     */
    public boolean is64BitOS();


    /**
     *  Returns true if the VS 2008 C runtime is installed.
     * 
     */
    public boolean isVs2008CrtInstalled();

    
}
