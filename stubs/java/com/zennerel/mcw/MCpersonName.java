/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

/**
 * A DICOM person name (PN) value.
 */
public class MCpersonName
{
    private final String itsName;

    public MCpersonName(String theName)
    {
        itsName = (theName == null) ? "" : theName;
    }

    public String toString()
    {
        return itsName;
    }
}
