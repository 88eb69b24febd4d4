/*
 * STAND-IN for the com.zennerel.mcw.sr structured report classes of the DICOM toolkit,
 * which is not available. Only the members that this project calls; the content tree is
 * written on top of the stand-in attribute sets. Not part of the product; see README.md.
 */
package com.zennerel.mcw.sr;

import java.util.ArrayList;
import java.util.List;

import com.zennerel.mcw.MCattributeSet;
import com.zennerel.mcw.MCbasicCodedEntry;
import com.zennerel.mcw.MCitem;

/**
 * A node of the content tree: its value type, concept name, relationship to its
 * parent, children and references.
 */
public abstract class MCcontentItem
{
    private final String itsValueType;
    private final MCbasicCodedEntry itsConceptName;
    private MCrelationshipType itsRelationshipType = MCrelationshipType.CONTAINS;
    private MCcontentItem itsParent;
    private final List<MCcontentItem> itsChildren = new ArrayList<MCcontentItem>();
    final List<MCitemRelationship> itsReferences = new ArrayList<MCitemRelationship>();

    MCcontentItem(String theValueType, MCbasicCodedEntry theConceptName)
    {
        itsValueType = theValueType;
        itsConceptName = theConceptName;
    }

    public MCbasicCodedEntry getConceptName()
    {
        return itsConceptName;
    }

    public MCrelationshipType getRelationshipType()
    {
        return itsRelationshipType;
    }

    public void addChild(MCcontentItem theChild, MCrelationshipType theRelationshipType)
    {
        theChild.itsRelationshipType = theRelationshipType;
        theChild.itsParent = this;
        itsChildren.add(theChild);
    }

    public MCcontentItem[] getChildren()
    {
        return itsChildren.toArray(new MCcontentItem[itsChildren.size()]);
    }

    public Iterable<MCitemRelationship> getReferences()
    {
        return itsReferences;
    }

    public MCitemIdentifer getItemId()
    {
        if (itsParent == null)
            return new MCitemIdentifer(new long[] {1});
        long[] aParentId = itsParent.getItemId().getId();
        long[] anId = java.util.Arrays.copyOf(aParentId, aParentId.length + 1);
        anId[aParentId.length] = itsParent.itsChildren.indexOf(this) + 1;
        return new MCitemIdentifer(anId);
    }

    /** Writes the node's own attributes: value type, concept name and value. */
    public void write(MCattributeSet theDestination)
    {
        theDestination.setValue(0x0040A040, itsValueType);
        if (itsConceptName != null)
            theDestination.setValue(0x0040A043, codeItem(itsConceptName));
        writeValue(theDestination);
    }

    abstract void writeValue(MCattributeSet theDestination);

    static MCitem codeItem(MCbasicCodedEntry theCode)
    {
        MCitem anItem = new MCitem("CODE");
        anItem.setValue(0x00080100, theCode.getCodeValue());
        anItem.setValue(0x00080102, theCode.getCodingSchemeDesignator());
        anItem.setValue(0x00080104, theCode.getCodeMeaning());
        return anItem;
    }

    static MCbasicCodedEntry code(MCattributeSet theSet, int theTag)
    {
        MCitem anItem = theSet.getItem(theTag, 0);
        return (anItem == null) ? null : new MCbasicCodedEntry(anItem.getStringValue(0x00080100, 0, null),
            anItem.getStringValue(0x00080102, 0, null), anItem.getStringValue(0x00080104, 0, null));
    }
}
