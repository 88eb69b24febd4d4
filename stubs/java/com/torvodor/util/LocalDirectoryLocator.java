/*
 * STAND-IN for the Windows shell host: answers the shell folders from this
 * machine's folders (the user's home and the XDG environment variables)
 * instead of the Windows shell-folder library. Not part of the product; see
 * README.md, "Stand-ins".
 */
package com.torvodor.util;

import java.io.File;

public class LocalDirectoryLocator implements OSDirectoryLocator
{
    private static String home(String theSubPath)
    {
        return System.getProperty("user.home") + File.separator + theSubPath;
    }

    private static String environment(String theName, String theDefault)
    {
        String aValue = System.getenv(theName);
        return (aValue == null || aValue.length() == 0) ? theDefault : aValue;
    }

    /** Application Data: $XDG_CONFIG_HOME, else ~/.config */
    public String getUserSpecificRoamingSettingsPath()
    {
        return environment("XDG_CONFIG_HOME", home(".config"));
    }

    /** Local Settings: $XDG_DATA_HOME, else ~/.local/share */
    public String getUserSpecificLocalSettingsPath()
    {
        return environment("XDG_DATA_HOME", home(".local" + File.separator + "share"));
    }

    public String getUserSpecificLocalLowSettingsPath()
    {
        return getUserSpecificLocalSettingsPath();
    }

    public String getUserSpecificLocalDocumentsPath()
    {
        return getUserSpecificLocalSettingsPath();
    }

    /** All Users\Application Data: $XDG_DATA_HOME, else ~/.local/share */
    public String getSharedLocalSettingsPath()
    {
        return getUserSpecificLocalSettingsPath();
    }

    /** Documents: ~/Documents */
    public String getUserSpecificDocumentPath()
    {
        return home("Documents");
    }

    public String getSharedLocalDocumentPath()
    {
        return getUserSpecificDocumentPath();
    }

    /** Program Files: $TORVODOR_ROOT's parent, else /opt */
    public String getProgramFilesPath()
    {
        String aRoot = System.getenv("TORVODOR_ROOT");
        File aParent = (aRoot == null) ? null : new File(aRoot).getAbsoluteFile().getParentFile();
        return (aParent == null) ? "/opt" : aParent.getPath();
    }

    public String getX86ProgramFilesPath()
    {
        return null;
    }

    public String getX64ProgramFilesPath()
    {
        return getProgramFilesPath();
    }

    public String getUserJpiProfilePath()
    {
        return null;
    }

    public boolean isWow64Process()
    {
        return false;
    }

    public boolean is64BitOS()
    {
        return System.getProperty("os.arch").contains("64");
    }

    public boolean isVs2008CrtInstalled()
    {
        return false;
    }
}
