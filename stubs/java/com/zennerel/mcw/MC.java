/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

import java.io.File;

/**
 * Toolkit initialization. The stand-in validates no licence key: initialize always
 * refuses, and the toolkit stays uninitialized. Nothing else depends on it.
 */
public class MC
{
    public static boolean isInitialized()
    {
        return false;
    }

    public static void initialize(File theIniFile, String theLicenseKey)
    {
        throw new MCexception(1, "The toolkit stand-in has no licence: initialization refused");
    }
}
