/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

/**
 * A coded entry: code value, coding scheme designator and code meaning.
 */
public class MCbasicCodedEntry
{
    private final String itsValue;
    private final String itsScheme;
    private final String itsMeaning;

    public MCbasicCodedEntry(String theValue, String theScheme, String theMeaning)
    {
        itsValue = theValue;
        itsScheme = theScheme;
        itsMeaning = theMeaning;
    }

    public String getCodeValue()
    {
        return itsValue;
    }

    public String getCodingSchemeDesignator()
    {
        return itsScheme;
    }

    public String getCodeMeaning()
    {
        return itsMeaning;
    }
}
