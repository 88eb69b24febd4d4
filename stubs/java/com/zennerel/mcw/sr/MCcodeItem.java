/*
 * STAND-IN for the com.zennerel.mcw.sr structured report classes of the DICOM toolkit,
 * which is not available. Only the members that this project calls; the content tree is
 * written on top of the stand-in attribute sets. Not part of the product; see README.md.
 */
package com.zennerel.mcw.sr;

import com.zennerel.mcw.MCattributeSet;
import com.zennerel.mcw.MCbasicCodedEntry;

/** A CODE content item. */
public class MCcodeItem extends MCcontentItem
{
    private final MCbasicCodedEntry itsCode;

    public MCcodeItem(MCbasicCodedEntry theCode, MCbasicCodedEntry theConceptName)
    {
        super("CODE", theConceptName);
        itsCode = theCode;
    }

    public MCbasicCodedEntry getCode()
    {
        return itsCode;
    }

    void writeValue(MCattributeSet theDestination)
    {
        theDestination.setValue(0x0040A168, codeItem(itsCode));
    }
}
