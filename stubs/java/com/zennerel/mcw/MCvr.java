/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

import java.util.HashMap;
import java.util.Map;

/**
 * A DICOM value representation.
 */
public final class MCvr
{
    private static final Map<String, MCvr> itsByName = new HashMap<String, MCvr>();

    public static final MCvr AE = new MCvr("AE", false), AS = new MCvr("AS", false), AT = new MCvr("AT", false),
        CS = new MCvr("CS", false), DA = new MCvr("DA", false), DS = new MCvr("DS", false), DT = new MCvr("DT", false),
        FL = new MCvr("FL", false), FD = new MCvr("FD", false), IS = new MCvr("IS", false), LO = new MCvr("LO", true),
        LT = new MCvr("LT", true), OB = new MCvr("OB", false), OD = new MCvr("OD", false), OF = new MCvr("OF", false),
        OL = new MCvr("OL", false), OW = new MCvr("OW", false), PN = new MCvr("PN", true), SH = new MCvr("SH", true),
        SL = new MCvr("SL", false), SQ = new MCvr("SQ", false), SS = new MCvr("SS", false), ST = new MCvr("ST", true),
        TM = new MCvr("TM", false), UC = new MCvr("UC", true), UI = new MCvr("UI", false), UL = new MCvr("UL", false),
        UN = new MCvr("UN", false), UR = new MCvr("UR", false), US = new MCvr("US", false), UT = new MCvr("UT", true);

    private final String itsName;
    private final boolean itsCharsetSpecific;

    private MCvr(String theName, boolean theCharsetSpecific)
    {
        itsName = theName;
        itsCharsetSpecific = theCharsetSpecific;
        itsByName.put(theName, this);
    }

    /** The two-letter code of the VR. */
    public String getName()
    {
        return itsName;
    }

    /** True for the VRs whose values depend on the Specific Character Set (SH, LO, ST, LT, UT, PN, UC). */
    public boolean isCharsetSpecific()
    {
        return itsCharsetSpecific;
    }

    /** The VR of a PixelMed VR code; the ambiguous ones (XS, OX) as US and OW, unknown ones as UN. */
    static MCvr of(byte[] theCode)
    {
        if (theCode == null)
            return null;
        String aName = new String(theCode);
        if ("XS".equals(aName))
            return US;
        if ("OX".equals(aName) || "XO".equals(aName))
            return OW;
        MCvr aVr = itsByName.get(aName);
        return (aVr == null) ? UN : aVr;
    }

    byte[] code()
    {
        return itsName.getBytes();
    }

    public String toString()
    {
        return itsName;
    }
}
