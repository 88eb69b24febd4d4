/*
 * STAND-IN for the com.zennerel.mcw.sr structured report classes of the DICOM toolkit,
 * which is not available. Only the members that this project calls; the content tree is
 * written on top of the stand-in attribute sets. Not part of the product; see README.md.
 */
package com.zennerel.mcw.sr;

/**
 * The position of a content item in the tree: 1 for the root, then the 1-based index at each level.
 */
public class MCitemIdentifer
{
    private final long[] itsId;

    MCitemIdentifer(long[] theId)
    {
        itsId = theId;
    }

    public long[] getId()
    {
        return itsId.clone();
    }
}
