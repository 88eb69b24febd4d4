/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

/**
 * A DICOM time (TM): HH[MM[SS[.FFFFFF]]]; missing parts are zero.
 */
public class MCtime
{
    private final int itsHours;
    private final int itsMinutes;
    private final int itsSeconds;
    private final int itsFraction;

    MCtime(String theTime)
    {
        try
        {
            String aTime = theTime.replace(":", "").trim();
            int aDot = aTime.indexOf('.');
            String aWhole = (aDot < 0) ? aTime : aTime.substring(0, aDot);
            itsHours = (aWhole.length() >= 2) ? Integer.parseInt(aWhole.substring(0, 2)) : 0;
            itsMinutes = (aWhole.length() >= 4) ? Integer.parseInt(aWhole.substring(2, 4)) : 0;
            itsSeconds = (aWhole.length() >= 6) ? Integer.parseInt(aWhole.substring(4, 6)) : 0;
            itsFraction = (aDot < 0) ? 0 : Integer.parseInt((aTime.substring(aDot + 1) + "000000").substring(0, 6));
        }
        catch (RuntimeException e)
        {
            throw new MCexception(4, "Not a DICOM time: " + theTime);
        }
    }

    public int getHours()
    {
        return itsHours;
    }

    public int getMinutes()
    {
        return itsMinutes;
    }

    public int getSeconds()
    {
        return itsSeconds;
    }

    /** The fraction of the second, in millionths. */
    public int getFraction()
    {
        return itsFraction;
    }
}
