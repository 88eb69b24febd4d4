/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

/**
 * The transfer syntaxes in which the stand-in writes data sets.
 */
public enum MCtransferSyntax
{
    IMPLICIT_LE("1.2.840.10008.1.2"),
    EXPLICIT_LE("1.2.840.10008.1.2.1");

    private final String itsUid;

    private MCtransferSyntax(String theUid)
    {
        itsUid = theUid;
    }

    String getUid()
    {
        return itsUid;
    }
}
