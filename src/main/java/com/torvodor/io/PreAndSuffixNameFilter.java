package com.torvodor.io;

import java.io.File;
import java.io.FilenameFilter;

/**
 * PreAndSuffixNameFilter filters file names based on their prefix and suffix.
 *
 */
public class PreAndSuffixNameFilter implements FilenameFilter
{
    String uc_suffix, uc_prefix;
    static final int DEBUG = 1;

    public PreAndSuffixNameFilter(String prefix, String suffix)
    {
        // Both are upper-cased once here, so accept() compares without regard to case. An empty
        // prefix or suffix matches every name.
        uc_prefix = prefix.toUpperCase();
        uc_suffix = suffix.toUpperCase();
    }  // constructor


    /**
     * Override FilenameFilter accept() method to check name prefix using startsWith()
     * and name suffix using endsWith(), ignoring case.
     * @param dir the file directory (ignored)
     */
    public boolean accept(File dir, String name)
    {
        // Uses the default locale's case rules, as the constructor does.
        name = name.toUpperCase();
        if (name.endsWith(uc_suffix)
            && name.startsWith(uc_prefix))
        {
            return true;
        }
        return false;
    }  // accept()
}
