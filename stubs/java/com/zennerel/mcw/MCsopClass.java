/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

/**
 * A storage service: its service name and SOP Class UID.
 */
public class MCsopClass
{
    private static final String[][] itsServices = {
        {"STANDARD_CR", "1.2.840.10008.5.1.4.1.1.1"},
        {"STANDARD_CT", "1.2.840.10008.5.1.4.1.1.2"},
        {"STANDARD_MR", "1.2.840.10008.5.1.4.1.1.4"},
        {"STANDARD_SEC_CAPTURE", "1.2.840.10008.5.1.4.1.1.7"},
    };

    public String ServiceName;
    public String SOPClassUID;

    private MCsopClass(String theServiceName, String theSopClassUid)
    {
        ServiceName = theServiceName;
        SOPClassUID = theSopClassUid;
    }

    public static MCsopClass getSopClass(String theUidOrServiceName)
    {
        for (String[] aService : itsServices)
            if (aService[0].equals(theUidOrServiceName) || aService[1].equals(theUidOrServiceName))
                return new MCsopClass(aService[0], aService[1]);
        throw new MCexception(2, "Unknown service or SOP class: " + theUidOrServiceName);
    }
}
