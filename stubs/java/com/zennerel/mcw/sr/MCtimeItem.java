/*
 * STAND-IN for the com.zennerel.mcw.sr structured report classes of the DICOM toolkit,
 * which is not available. Only the members that this project calls; the content tree is
 * written on top of the stand-in attribute sets. Not part of the product; see README.md.
 */
package com.zennerel.mcw.sr;

import com.zennerel.mcw.MCattributeSet;
import com.zennerel.mcw.MCbasicCodedEntry;
import com.zennerel.mcw.MCdateTime;
import com.zennerel.mcw.MCtime;

/** A TIME content item, as read from a report. */
public class MCtimeItem extends MCcontentItem
{
    private final String itsTime;

    MCtimeItem(String theTime, MCbasicCodedEntry theConceptName)
    {
        super("TIME", theConceptName);
        itsTime = theTime;
    }

    public MCtime getTime()
    {
        return (itsTime == null) ? null : new MCdateTime("00010101" + itsTime).getTime();
    }

    void writeValue(MCattributeSet theDestination)
    {
        theDestination.setValue(0x0040A122, itsTime);
    }
}
