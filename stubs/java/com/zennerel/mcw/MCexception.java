/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

/**
 * A toolkit error: a missing value, a failed conversion or a refused call.
 */
public class MCexception extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final int itsCode;

    public MCexception(int theCode, String theMessage)
    {
        super(theMessage);
        itsCode = theCode;
    }

    public int getCode()
    {
        return itsCode;
    }
}
