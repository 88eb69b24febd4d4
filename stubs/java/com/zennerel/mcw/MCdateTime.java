/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

/**
 * A DICOM date time (DT): YYYYMMDD[HHMMSS[.FFFFFF]][&ZZXX]. A date alone has a zero time.
 */
public class MCdateTime
{
    private final MCdate itsDate;
    private final MCtime itsTime;

    public MCdateTime(String theDateTime)
    {
        String aDateTime = theDateTime.trim();
        int aZone = Math.max(aDateTime.indexOf('+', 8), aDateTime.indexOf('-', 8));
        if (aZone > 0)
            aDateTime = aDateTime.substring(0, aZone);
        itsDate = new MCdate(aDateTime);
        itsTime = new MCtime(aDateTime.substring(8));
    }

    public MCdate getDate()
    {
        return itsDate;
    }

    public MCtime getTime()
    {
        return itsTime;
    }
}
