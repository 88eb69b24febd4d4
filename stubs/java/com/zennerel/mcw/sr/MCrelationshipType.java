/*
 * STAND-IN for the com.zennerel.mcw.sr structured report classes of the DICOM toolkit,
 * which is not available. Only the members that this project calls; the content tree is
 * written on top of the stand-in attribute sets. Not part of the product; see README.md.
 */
package com.zennerel.mcw.sr;

/**
 * The relationship of a content item to its parent.
 */
public enum MCrelationshipType
{
    CONTAINS, HAS_OBS_CONTEXT, HAS_CONCEPT_MOD;

    /** The Relationship Type (0040,A010) value. */
    public String definedTerm()
    {
        return name().replace('_', ' ');
    }

    static MCrelationshipType of(String theTerm)
    {
        for (MCrelationshipType aType : values())
            if (aType.definedTerm().equals(theTerm))
                return aType;
        return null;
    }
}
