/*
 * STAND-IN for the com.zennerel.mcw.sr structured report classes of the DICOM toolkit,
 * which is not available. Only the members that this project calls; the content tree is
 * written on top of the stand-in attribute sets. Not part of the product; see README.md.
 */
package com.zennerel.mcw.sr;

import com.zennerel.mcw.MCattributeSet;
import com.zennerel.mcw.MCbasicCodedEntry;
import com.zennerel.mcw.MCdateTime;

/** A DATETIME content item, as read from a report. */
public class MCdateTimeItem extends MCcontentItem
{
    private final String itsDateTime;

    MCdateTimeItem(String theDateTime, MCbasicCodedEntry theConceptName)
    {
        super("DATETIME", theConceptName);
        itsDateTime = theDateTime;
    }

    public MCdateTime getDateTime()
    {
        return (itsDateTime == null) ? null : new MCdateTime(itsDateTime);
    }

    void writeValue(MCattributeSet theDestination)
    {
        theDestination.setValue(0x0040A120, itsDateTime);
    }
}
