/*
 * STAND-IN for the com.zennerel.mcw.sr structured report classes of the DICOM toolkit,
 * which is not available. Only the members that this project calls; the content tree is
 * written on top of the stand-in attribute sets. Not part of the product; see README.md.
 */
package com.zennerel.mcw.sr;

import com.zennerel.mcw.MCattributeSet;
import com.zennerel.mcw.MCbasicCodedEntry;
import com.zennerel.mcw.MCdate;
import com.zennerel.mcw.MCdateTime;

/** A DATE content item, as read from a report. */
public class MCdateItem extends MCcontentItem
{
    private final String itsDate;

    MCdateItem(String theDate, MCbasicCodedEntry theConceptName)
    {
        super("DATE", theConceptName);
        itsDate = theDate;
    }

    public MCdate getDate()
    {
        return (itsDate == null) ? null : new MCdateTime(itsDate).getDate();
    }

    void writeValue(MCattributeSet theDestination)
    {
        theDestination.setValue(0x0040A121, itsDate);
    }
}
