/*
 * STAND-IN for the com.zennerel.mcw.sr structured report classes of the DICOM toolkit,
 * which is not available. Only the members that this project calls; the content tree is
 * written on top of the stand-in attribute sets. Not part of the product; see README.md.
 */
package com.zennerel.mcw.sr;

import com.zennerel.mcw.MCattributeSet;
import com.zennerel.mcw.MCbasicCodedEntry;

/** A TEXT content item. */
public class MCtextItem extends MCcontentItem
{
    private final String itsText;

    public MCtextItem(String theText, MCbasicCodedEntry theConceptName)
    {
        super("TEXT", theConceptName);
        itsText = theText;
    }

    public String getText()
    {
        return itsText;
    }

    void writeValue(MCattributeSet theDestination)
    {
        theDestination.setValue(0x0040A160, itsText);
    }
}
