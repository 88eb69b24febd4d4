/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;

/**
 * A data dictionary entry, from PixelMed's dictionary.
 */
public class MCdataElement
{
    private final MCvr itsVr;

    private MCdataElement(MCvr theVr)
    {
        itsVr = theVr;
    }

    /** The entry of a tag, or null when the dictionary does not know it. */
    public static MCdataElement getElement(int theTag)
    {
        MCvr aVr = MCvr.of(AttributeList.getDictionary().getValueRepresentationFromTag(new AttributeTag(theTag >>> 16, theTag & 0xFFFF)));
        return (aVr == null) ? null : new MCdataElement(aVr);
    }

    public MCvr getVr()
    {
        return itsVr;
    }
}
