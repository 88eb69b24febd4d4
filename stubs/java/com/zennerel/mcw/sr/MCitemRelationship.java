/*
 * STAND-IN for the com.zennerel.mcw.sr structured report classes of the DICOM toolkit,
 * which is not available. Only the members that this project calls; the content tree is
 * written on top of the stand-in attribute sets. Not part of the product; see README.md.
 */
package com.zennerel.mcw.sr;

/**
 * A by-reference relationship from a content item to another item of the tree.
 */
public class MCitemRelationship
{
    private final MCrelationshipType itsType;
    private final MCcontentItem itsTarget;

    MCitemRelationship(MCrelationshipType theType, MCcontentItem theTarget)
    {
        itsType = theType;
        itsTarget = theTarget;
    }

    public MCrelationshipType getRelationshipType()
    {
        return itsType;
    }

    public MCcontentItem getTargetItem()
    {
        return itsTarget;
    }
}
