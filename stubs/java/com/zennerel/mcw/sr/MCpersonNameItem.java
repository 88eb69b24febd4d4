/*
 * STAND-IN for the com.zennerel.mcw.sr structured report classes of the DICOM toolkit,
 * which is not available. Only the members that this project calls; the content tree is
 * written on top of the stand-in attribute sets. Not part of the product; see README.md.
 */
package com.zennerel.mcw.sr;

import com.zennerel.mcw.MCattributeSet;
import com.zennerel.mcw.MCbasicCodedEntry;
import com.zennerel.mcw.MCpersonName;

/** A PNAME content item. */
public class MCpersonNameItem extends MCcontentItem
{
    private final MCpersonName itsName;

    public MCpersonNameItem(MCpersonName theName, MCbasicCodedEntry theConceptName)
    {
        super("PNAME", theConceptName);
        itsName = theName;
    }

    public MCpersonName getPersonName()
    {
        return itsName;
    }

    void writeValue(MCattributeSet theDestination)
    {
        theDestination.setValue(0x0040A123, itsName.toString());
    }
}
