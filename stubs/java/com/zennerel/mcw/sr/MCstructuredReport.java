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
import com.zennerel.mcw.MCfile;
import com.zennerel.mcw.MCitem;

/**
 * A structured report's content tree, built in code or read from the content attributes
 * (0040,A040), (0040,A043), (0040,A050) and (0040,A730) of a file, recursively.
 */
public class MCstructuredReport
{
    private MCcontainerItem itsRoot;

    public MCstructuredReport()
    {
    }

    public MCstructuredReport(String theTemplateId, MCcontainerItem.Continuity theContinuity, MCbasicCodedEntry theConceptName)
    {
        itsRoot = new MCcontainerItem(theTemplateId, theContinuity, theConceptName);
    }

    public MCcontainerItem getRootItem()
    {
        return itsRoot;
    }

    public void read(MCfile theFile)
    {
        List<Object[]> aReferences = new ArrayList<Object[]>();
        MCcontentItem aRoot = readItem(theFile, aReferences);
        itsRoot = (aRoot instanceof MCcontainerItem) ? (MCcontainerItem) aRoot
            : new MCcontainerItem(null, MCcontainerItem.Continuity.SEPARATE, null);
        for (Object[] aReference : aReferences)
        {
            MCcontentItem aTarget = itsRoot;
            long[] anId = (long[]) aReference[2];
            for (int i = 1; aTarget != null && i < anId.length; i++)
            {
                MCcontentItem[] aChildren = aTarget.getChildren();
                aTarget = (anId[i] >= 1 && anId[i] <= aChildren.length) ? aChildren[(int) anId[i] - 1] : null;
            }
            if (aTarget != null)
                ((MCcontentItem) aReference[0]).itsReferences.add(new MCitemRelationship((MCrelationshipType) aReference[1], aTarget));
        }
    }

    private static MCcontentItem readItem(MCattributeSet theSet, List<Object[]> theReferences)
    {
        String aType = theSet.getStringValue(0x0040A040, 0, "CONTAINER");
        MCbasicCodedEntry aConcept = MCcontentItem.code(theSet, 0x0040A043);
        MCcontentItem anItem;
        switch (aType)
        {
            case "CONTAINER":
                anItem = new MCcontainerItem(null, "CONTINUOUS".equals(theSet.getStringValue(0x0040A050, 0, null))
                    ? MCcontainerItem.Continuity.CONTINUOUS : MCcontainerItem.Continuity.SEPARATE, aConcept);
                break;
            case "TEXT":
                anItem = new MCtextItem(theSet.getStringValue(0x0040A160, 0, null), aConcept);
                break;
            case "CODE":
                anItem = new MCcodeItem(MCcontentItem.code(theSet, 0x0040A168), aConcept);
                break;
            case "PNAME":
                anItem = new MCpersonNameItem(new com.zennerel.mcw.MCpersonName(theSet.getStringValue(0x0040A123, 0, null)), aConcept);
                break;
            case "UIDREF":
                anItem = new MCuidReferenceItem(theSet.getStringValue(0x0040A124, 0, null), aConcept);
                break;
            case "DATE":
                anItem = new MCdateItem(theSet.getStringValue(0x0040A121, 0, null), aConcept);
                break;
            case "TIME":
                anItem = new MCtimeItem(theSet.getStringValue(0x0040A122, 0, null), aConcept);
                break;
            case "DATETIME":
                anItem = new MCdateTimeItem(theSet.getStringValue(0x0040A120, 0, null), aConcept);
                break;
            default:
                anItem = new MCcontentItem(aType, aConcept)
                {
                    void writeValue(MCattributeSet theDestination)
                    {
                    }
                };
                break;
        }
        for (int i = 0; i < theSet.getValueCount(0x0040A730); i++)
        {
            MCitem aChildSet = theSet.getItem(0x0040A730, i);
            MCrelationshipType aRelationship = MCrelationshipType.of(aChildSet.getStringValue(0x0040A010, 0, null));
            if (aChildSet.contains(0x0040DB73))
            {
                long[] anId = new long[aChildSet.getValueCount(0x0040DB73)];
                for (int j = 0; j < anId.length; j++)
                    anId[j] = aChildSet.getLongValue(0x0040DB73, j);
                theReferences.add(new Object[] {anItem, aRelationship, anId});
            }
            else
            {
                anItem.addChild(readItem(aChildSet, theReferences), aRelationship);
            }
        }
        return anItem;
    }
}
