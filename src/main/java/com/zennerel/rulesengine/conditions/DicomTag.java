package com.zennerel.rulesengine.conditions;

import com.torvodor.util.StringUtils;

/**
 *
 * Useful for defining a dicom tag, possibly including any parent tags
 *
 */
public class DicomTag {
    /**
     * A tag, possibly chained through itsSubTag. The parent names a sequence, and the sub tag is
     * read inside its items. The chain must not loop, because deepCopy and toString recurse along
     * it.
     */
    private final int itsGroupId;
    private final int itsElementId;
    private final String itsName;
    /**
     * A negative value means all values or items, and a value of 0 or more selects a single one.
     */
    private final int itsMultiplicityIndex;
    private DicomTag itsSubTag;

    /**
     * Initializes a new instance of the DicomTag class.
     * @param theGroup The group of the tag.
     * @param theElement The element of the tag.
     * @param theName The name of the tag.
     * @param theMultiplicityIndex The multiplicity index of the tag.
     */
    public DicomTag(int theGroup, int theElement, String theName, int theMultiplicityIndex)
    {
        itsGroupId = theGroup;
        itsElementId = theElement;

        // A null name is stored as "", so getName never returns null. The proxy path passes this
        // name to getSequence.
        itsName = (theName == null) ? "" : theName;
        itsMultiplicityIndex = theMultiplicityIndex;

        itsSubTag = null;
    }

    /**
     * Initializes a new instance of the DicomTag class.
     * @param theGroup The group of the tag.
     * @param theElement The element of the tag.
     * @param theName The name of the tag.
     */
    public DicomTag(int theGroup, int theElement, String theName)
    {
        // The default index 0 selects only the first value, not all of them.
        this(theGroup, theElement, theName, 0);
    }

    /**
     * Creates a deep copy of the current instance.
     * @return A deep copy of the current instance.
     */
    public DicomTag deepCopy()
    {
        // Each level of the chain is copied recursively. Later setSubTag calls on the original do
        // not affect the copy.
        DicomTag aCopy = new DicomTag(itsGroupId, itsElementId, itsName, itsMultiplicityIndex);

        if(itsSubTag != null)
        {
            aCopy.itsSubTag = itsSubTag.deepCopy();
        }

        return aCopy;
    }

    /**
     * Gets the group of the tag.
     * @return The group of the tag.
     */
    public int getGroup()
    {
        return itsGroupId;
    }

    /**
     * Gets the element of the tag.
     * @return The element of the tag.
     */
    public int getElement()
    {
        return itsElementId;
    }

    /**
     * Gets the name of the tag.
     * @return The name of the tag.
     */
    public String getName()
    {
        return itsName;
    }

    /**
     * Gets the multiplicity index of the tag.
     * @return The multiplicity index of the tag.
     */
    public int getIndex()
    {
        return itsMultiplicityIndex;
    }

    /**
     * Sets the sub tag to the current instance.
     * @param theTag The sub tag.
     */
    public void setSubTag(DicomTag theTag)
    {
        itsSubTag = theTag;
    }

    /**
     * Gets the sub tag.
     * @return The sub tag.
     */
    public DicomTag getSubTag()
    {
        return itsSubTag;
    }

    /**
     * Checks whether the specified tag is equal to the current object using only tag numbers.
     * @param theOther The tag to compare.
     * @return true, If the specified tag is equal to the current object within the scope of tag numbers.
     */
    public boolean equalsByTagNumber(DicomTag theOther)
    {
        if(theOther == null)
        {
            return false;
        }

        // The name, the index and the sub tags are ignored in this comparison.
        return (itsElementId == theOther.itsElementId && itsGroupId == theOther.itsGroupId);
    }

    /**
     * Gets the group and element of the tag as a string.
     * @return The group,element string of the tag.
     */
    public String getGroupElementString()
    {
        StringBuilder aBuilder = new StringBuilder();

        // The format is uppercase hex, zero-padded to four digits. For example, (0x8, 0x60) gives
        // "0008,0060". getCorrespondingMCdicomValue depends on this "GGGG,EEEE" layout.
        aBuilder.append(String.format("%04X", itsGroupId));
        aBuilder.append(",");
        aBuilder.append(String.format("%04X", itsElementId));

        return aBuilder.toString();
    }

    /**
     * Gets the string representation of the tag only, without any sub tags.
     * @return The string representation of the tag only, without any sub tags.
     */
    public String toStringWithoutSubTags()
    {
        StringBuilder aBuilder = new StringBuilder();

        aBuilder.append(getGroupElementString());

        // Index 0 is left out, so the default and an explicit 0 print the same. An index of -1
        // prints ",-1".
        if (itsMultiplicityIndex != 0)
        {
            aBuilder.append("," + itsMultiplicityIndex);
        }

        if (!StringUtils.isNullOrEmpty(itsName))
        {
            aBuilder.append(" (" + itsName + ")");
        }

        return aBuilder.toString();
    }

    @Override
    public String toString()
    {
        StringBuilder aBuilder = new StringBuilder();

        aBuilder.append(getGroupElementString());

        if (itsMultiplicityIndex != 0)
        {
            aBuilder.append("," + itsMultiplicityIndex);
        }

        if (!StringUtils.isNullOrEmpty(itsName))
        {
            aBuilder.append(" (" + itsName + ")");
        }

        if (itsSubTag != null)
        {
            // Sub tags are appended recursively, with " / " between the levels.
            aBuilder.append(" / " + itsSubTag.toString());
        }

        return aBuilder.toString();
    }
}
