/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

/**
 * A DICOM date (DA): YYYYMMDD.
 */
public class MCdate
{
    private final int itsYear;
    private final int itsMonth;
    private final int itsDay;

    MCdate(String theDate)
    {
        try
        {
            itsYear = Integer.parseInt(theDate.substring(0, 4));
            itsMonth = Integer.parseInt(theDate.substring(4, 6));
            itsDay = Integer.parseInt(theDate.substring(6, 8));
        }
        catch (RuntimeException e)
        {
            throw new MCexception(4, "Not a DICOM date: " + theDate);
        }
    }

    public int getYear()
    {
        return itsYear;
    }

    public int getMonth()
    {
        return itsMonth;
    }

    public int getDay()
    {
        return itsDay;
    }
}
