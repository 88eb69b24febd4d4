/*
 * STAND-IN for the com.zennerel.mcw.sr structured report classes of the DICOM toolkit,
 * which is not available. Only the members that this project calls; the content tree is
 * written on top of the stand-in attribute sets. Not part of the product; see README.md.
 */
package com.zennerel.mcw.sr;

import com.zennerel.mcw.MCattributeSet;
import com.zennerel.mcw.MCbasicCodedEntry;
import com.zennerel.mcw.MCitem;

/**
 * A CONTAINER content item, with its continuity of content and template.
 */
public class MCcontainerItem extends MCcontentItem
{
    public enum Continuity
    {
        SEPARATE, CONTINUOUS, UNKNOWN
    }

    private final String itsTemplateId;
    private final Continuity itsContinuity;

    public MCcontainerItem(String theTemplateId, Continuity theContinuity, MCbasicCodedEntry theConceptName)
    {
        super("CONTAINER", theConceptName);
        itsTemplateId = theTemplateId;
        itsContinuity = theContinuity;
    }

    public Continuity getContinuityOfContent()
    {
        return itsContinuity;
    }

    void writeValue(MCattributeSet theDestination)
    {
        theDestination.setValue(0x0040A050, (itsContinuity == Continuity.CONTINUOUS) ? "CONTINUOUS" : "SEPARATE");
        if (itsTemplateId != null)
        {
            MCitem aTemplate = new MCitem("CONTENT_TEMPLATE");
            aTemplate.setValue(0x00080105, "DCMR");
            aTemplate.setValue(0x0040DB00, itsTemplateId);
            theDestination.setValue(0x0040A504, aTemplate);
        }
    }
}
