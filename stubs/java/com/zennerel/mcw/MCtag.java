/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

/**
 * A private tag: a private creator code, an odd group and the element byte within the
 * creator's block. The block itself is found, or reserved, in each attribute set.
 */
public class MCtag
{
    private final String itsPrivateCode;
    private final int itsGroup;
    private final int itsElementByte;

    public MCtag(String thePrivateCode, int theGroup, int theElementByte)
    {
        itsPrivateCode = thePrivateCode;
        itsGroup = theGroup;
        itsElementByte = theElementByte & 0xFF;
    }

    /** (0x00230001, "TORVODOR0") is element byte 01 of the TORVODOR0 block of group 0023. */
    public MCtag(int theTag, String thePrivateCode)
    {
        this(thePrivateCode, theTag >>> 16, theTag & 0xFF);
    }

    public String privateCode()
    {
        return itsPrivateCode;
    }

    int getGroup()
    {
        return itsGroup;
    }

    int getElementByte()
    {
        return itsElementByte;
    }
}
