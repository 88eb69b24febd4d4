/*
 * STAND-IN for the com.zennerel.mcw.sr structured report classes of the DICOM toolkit,
 * which is not available. Only the members that this project calls; the content tree is
 * written on top of the stand-in attribute sets. Not part of the product; see README.md.
 */
package com.zennerel.mcw.sr;

import com.zennerel.mcw.MCattributeSet;
import com.zennerel.mcw.MCbasicCodedEntry;

/** A UIDREF content item. */
public class MCuidReferenceItem extends MCcontentItem
{
    private final String itsUid;

    public MCuidReferenceItem(String theUid, MCbasicCodedEntry theConceptName)
    {
        super("UIDREF", theConceptName);
        itsUid = theUid;
    }

    public String getUidRef()
    {
        return itsUid;
    }

    void writeValue(MCattributeSet theDestination)
    {
        theDestination.setValue(0x0040A124, itsUid);
    }
}
