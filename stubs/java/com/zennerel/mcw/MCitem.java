/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

import com.pixelmed.dicom.AttributeList;

/**
 * A sequence item. An item put in a sequence is held by reference: what is set on it
 * afterwards is in the sequence too.
 */
public class MCitem extends MCattributeSet
{
    public MCitem(String theItemName)
    {
        super(new AttributeList());
    }

    MCitem(AttributeList theList)
    {
        super(theList);
    }

    public void addValue(int theTag, Object theValue)
    {
        super.addValue(theTag, theValue);
    }

    public void setValue(int theTag, Object theValue)
    {
        super.setValue(theTag, theValue);
    }
}
