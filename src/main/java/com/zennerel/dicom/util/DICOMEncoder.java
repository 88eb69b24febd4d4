/*
 * Builds one DICOM object in memory and writes it to a byte channel. Each value goes either into
 * the top-level file or into the sequence item that is currently open. Sequences and items nest
 * through two stacks. startSequence pushes a sequence's tag and name, startItem pushes a new item
 * built from them, and endItem pops that item and adds it, under the sequence tag, to whatever
 * container is now on top. Calls must therefore pair up in order: startSequence, then any number
 * of startItem, values and endItem, then endSequence. Each value passes a character-set check that
 * switches the whole object to Latin-1 once a charset-specific value cannot be encoded as
 * US-ASCII.
 */
package com.zennerel.dicom.util;

import com.torvodor.util.StringUtils;
import com.zennerel.mcw.MCattributeSet;
import com.zennerel.mcw.MCdataElement;
import com.zennerel.mcw.MCfile;
import com.zennerel.mcw.MCitem;
import com.zennerel.mcw.MCsopClass;
import com.zennerel.mcw.MCtag;
import com.zennerel.mcw.MCtransferSyntax;
import com.zennerel.mcw.MCvr;
import com.zennerel.util.MergecomUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Stack;

/**
 * Utility to create DICOM objects (.dcm files), including nested sequences.
 */
public class DICOMEncoder
{
    /**
     * Shared by every check, including checks made from nested items, because Sequence is an inner
     * class that calls back into checkCharacterSet.
     */
    private final CharsetEncoder itsAsciiEncoder = Charset.forName("US-ASCII").newEncoder();
    /**
     * Set to true on the first charset-specific value that is not US-ASCII and never reset, so
     * later values skip the encoding test.
     */
    private boolean itsHasNonAsciiValues = false;
    private MCfile itsMCfile = null;
    /**
     * Open sequences, innermost on top; each entry records whether any item was started, so
     * endSequence can supply an empty one.
     */
    private Stack<SequenceInfo> itsSequenceInfoStack = new Stack<SequenceInfo>();
    /**
     * Open items, innermost on top; when this stack is empty, values go straight to the top-level
     * file.
     */
    private Stack<Sequence> itsItemStack = new Stack<Sequence>();

    /**
     * Accepts either form that MCsopClass.getSopClass resolves, builds the file from its service
     * name and records its UID, so every encoder starts with (0008,0016) set.
     */
    public DICOMEncoder(String theSopClassUidOrServiceName)
    {
        MCsopClass aMCsopClass = MCsopClass.getSopClass(theSopClassUidOrServiceName);
        itsMCfile = new MCfile(aMCsopClass.ServiceName);
        // (0008,0016) SOP Class UID
        itsMCfile.setValue(0x00080016, aMCsopClass.SOPClassUID);
    }

    /**
     * The value goes to the innermost open item, or to the file when no item is open. Arrays are
     * rejected here, and the typed helpers below split them into single elements; a null value
     * skips the ASCII test but is still added.
     */
    public void addValue(int theTag, Object theValue)
    {
        if ( (theValue != null) && theValue.getClass().isArray() )
        {
            throw new IllegalArgumentException("Array values are not supported in " +
                                               "DICOMEncoder.addValue");
        }
        checkCharacterSet(theTag, theValue);
        if  ( ! itsItemStack.isEmpty() )
        {
            itsItemStack.peek().addValue(theTag, theValue);
        }
        else
        {
            itsMCfile.addValue(theTag, theValue);
        }
    }

    /**
     * Adds each element through addValue in order, so {0.1f, 0.2f} makes two calls on the same
     * tag; a null array adds nothing.
     */
    public void addFloatValues(int theTag, float[] theValues)
    {
        if ( theValues != null )
        {
            for ( float aValue: theValues )
            {
                addValue(theTag, aValue);
            }
        }
    }

    public void addLongValues(int theTag, long[] theValues)
    {
        if ( theValues != null )
        {
            for ( long aValue: theValues )
            {
                addValue(theTag, aValue);
            }
        }
    }

    /**
     * Same element-by-element pattern as addFloatValues, with each short boxed before it reaches
     * addValue.
     */
    public void addShortValues(int theTag, short[] theValues)
    {
        if ( theValues != null )
        {
            for ( short aValue: theValues )
            {
                addValue(theTag, aValue);
            }
        }
    }

    /**
     * Only records the tag and name; nothing reaches the object until an item under this sequence
     * is ended.
     */
    public void startSequence(int theTag, String theName)
    {
        itsSequenceInfoStack.push(new SequenceInfo(theName, theTag));
    }

    /**
     * Needs an open sequence, otherwise Stack.peek throws EmptyStackException. Any item still open
     * under this sequence is not closed here, so endItem must come first.
     */
    public void endSequence()
    {
        // A sequence without items gets a single empty item.
        if ( itsSequenceInfoStack.peek().isEmpty() )
        {
            // The blank item takes the normal push and pop path, so it lands under the sequence
            // tag in the enclosing container.
            startItem();
            endItem();
        }
        itsSequenceInfoStack.pop();
    }

    /**
     * Needs an open sequence. The new item takes that sequence's tag and name, and clearing the
     * empty flag stops endSequence from inserting a blank item.
     */
    public void startItem()
    {
        SequenceInfo aSeqInfo = itsSequenceInfoStack.peek();
        itsItemStack.push(new Sequence(aSeqInfo.getTag(), aSeqInfo.getName()));
        aSeqInfo.setEmpty(false);
    }

    public void endItem()
    {
        // Popping before addValue matters: addValue then sees the parent item, or the file, on
        // top, so the finished item is nested one level up rather than into itself. With no open
        // item, pop throws EmptyStackException.
        Sequence anItem = itsItemStack.pop();
        addValue(anItem.getTag(), anItem);
    }

    /**
     * Write this DICOM object to theDestination in theTransferSyntax.
     */
    public void write(WritableByteChannel theDestination, MCtransferSyntax theTransferSyntax)
    {
        itsMCfile.writeToStream(theTransferSyntax, theDestination);
    }

    /**
     * Write this DICOM object to theDestination in implicit VR, little endian.
     */
    public void write(WritableByteChannel theDestination)
    {
        itsMCfile.writeToStream(MCtransferSyntax.IMPLICIT_LE, theDestination);
    }

    /**
     * Write this DICOM object to theDestination as a DICOM Part 10 file.
     */
    public void writeP10(WritableByteChannel theDestination)
    {
        itsMCfile.writeP10File(theDestination);
    }

    /**
     * Attribute sets are accepted only as Sequence items produced by endItem; any other
     * MCattributeSet throws IllegalArgumentException. The ASCII test runs only for tags whose
     * dictionary entry exists and has a charset-specific VR, and only on non-empty text.
     */
    private void checkCharacterSet(int theTag, Object theValue)
    {
        if ( theValue instanceof MCattributeSet )
        {
            if ( ! (theValue instanceof Sequence) )
            {
                throw new IllegalArgumentException("Illegal value type " +
                                                   theValue.getClass().getSimpleName());
            }
        }
        if ( (theValue == null) || itsHasNonAsciiValues )
        {
            return;
        }
        MCdataElement aDataElement = MCdataElement.getElement(theTag);
        if ( (aDataElement != null) && aDataElement.getVr().isCharsetSpecific() )
        {
            String aStringValue = theValue.toString();
            if ( ! StringUtils.isNullOrEmpty(aStringValue) )
            {
                synchronized (itsAsciiEncoder)
                {
                    //canEncode is stateful, need to synchronize. Only character-set specific
                    //items are checked, and checking stops once non-ascii is detected.
                    itsHasNonAsciiValues = ! itsAsciiEncoder.canEncode(aStringValue);
                }
                // (0008,0005) is set on the top-level file even when the value sits in a nested
                // item, so the character set covers the whole object.
                if ( itsHasNonAsciiValues )
                {
                    //Use ISO_IR 100 - Latin 1.
                    itsMCfile.setValue(0x00080005, "ISO_IR 100");
                }
            }
        }
    }

    /**
     * Bookkeeping for one open sequence: its tag and name for items created under it, and whether
     * any item has been started yet.
     */
    private static class SequenceInfo
    {
        private final String itsName;
        private final int itsTag;
        private boolean itsEmptyFlag;

        public SequenceInfo(String theName, int theTag)
        {
            itsName = theName;
            itsTag = theTag;
            itsEmptyFlag = true;
        }
        public String getName()
        {
            return itsName;
        }

        public int getTag()
        {
            return itsTag;
        }

        public boolean isEmpty()
        {
            return itsEmptyFlag;
        }

        public void setEmpty(boolean theValue)
        {
            itsEmptyFlag = theValue;
        }
    }

    /**
     * Represents a single Sequence Item.
     */
    private class Sequence extends MCitem
    {
        /**
         * Holds the owning sequence's tag, which endItem uses as the attribute this item is added
         * under.
         */
        private final int itsTag;

        public Sequence(int theTag, String theName)
        {
            // A null name becomes an empty string before it reaches MCitem.
            super((theName == null) ? "" : theName);
            itsTag = theTag;
        }

        public int getTag()
        {
            return itsTag;
        }

        //Values added to the item are checked for the character set of the whole object
        @Override
        public void addValue(int theTag, Object theValue)
        {
            checkCharacterSet(theTag, theValue);
            super.addValue(theTag, theValue);
        }

        @Override
        public void setValue(int theTag, Object theValue)
        {
            // setValue gets the same check, so values written by either route update the shared
            // flag.
            checkCharacterSet(theTag, theValue);
            super.setValue(theTag, theValue);
        }
    }

    /**
     * Builds an MR object with a patient name (0010,0010) holding characters outside US-ASCII, one
     * empty sequence and two levels of nested sequences, then writes it as a Part 10 file.
     */
    public static void main(String[] args) throws Exception
    {
        // The configuration path comes from the TORVODOR_ROOT environment variable, and
        // initialization runs before the encoder is created.
        String configRoot =
            System.getenv("TORVODOR_ROOT") + File.separator + "config" + File.separator;
        MergecomUtils.initializeMergeCOM(configRoot + "DicomEncoderMc.ini");
        DICOMEncoder enc = new DICOMEncoder("STANDARD_MR");
        enc.addValue(0x00080018, "1.2.3.456789123456789");
        enc.addValue(0x0020000D, "9.7.6.5.456789");
        enc.addValue(0x00080012, "20101119");
        enc.addValue(0x00080013, "160901");
        enc.addValue(0x00100010, "\u00c3\u0192\u00c2\u00af\u00c3\u201a\u00c2\u00bf\u00c3\u201a\u00c2\u00bdyyyyyy");
        enc.addValue(0x00700021, (short)2);
        enc.addFloatValues(0x00700022, new float[] {0.1f, .2f, 0.3f, .4f});
        // Ended with no items, so endSequence inserts one empty item.
        enc
        .startSequence(0x00081111,
            "REF_PERFORMED_PROCEDURE_STEP");
        enc.endSequence();
        enc.startSequence(0x00081115, "REF_SERIES");
        // Three series items, each holding a REF_SOP sequence of two items; for example, series 0
        // gets SOP instance UIDs ending .0 and .1 and the series UID 9.7.6.5.4.321.0.
        for ( int series = 0 ; series < 3 ; series++ )
        {
            enc.startItem();
            enc.startSequence(0x00081199, "REF_SOP");
            for ( int i = 0 ; i < 2 ; i++ )
            {
                enc.startItem();

                enc.addValue(0x00080054, "THISAE");
                enc.addValue(0x00080056, "ONLINE");
                enc.addValue(0x00081150, "1.2.3.4.5.66");
                enc.addValue(0x00081155, "1.2.3.4.5." + i);
                enc.endItem();
            }
            enc.endSequence();
            // Added after the inner endSequence but before endItem, so it lands in the current
            // series item rather than in a REF_SOP item.
            enc.addValue(0x0020000E, "9.7.6.5.4.321." + series);
            enc.endItem();
        }
        enc.endSequence();
        FileOutputStream fos = new FileOutputStream("c:\\tmp\\f11.dcm", false);
        enc.writeP10(fos.getChannel());
        fos.close();
    }

    /**
     * Add an additional private value.  This method will automatically add the attribute
     * if it does not already exist.
     *
     * @param tag The tag value of the element.
     * @param privateCode The private code string used in a private tag.
     * @param vr The value representation for the value.
     * @param value The value for the element.
     */
    public void addPrivateValue(int tag, String privateCode, MCvr vr, Object value)
    {
        // Same array rule as addValue, but this route makes no character-set check of its own, and
        // the private tag is built from the numeric tag plus its private code.
        if ( (value != null) && value.getClass().isArray() )
        {
            throw new IllegalArgumentException("Array values are not supported in " +
                                               "DICOMEncoder.addValue");
        }

        MCtag ptag = new MCtag(tag, privateCode);
        MCattributeSet ats;
        if (!itsItemStack.isEmpty()) {
            ats = itsItemStack.peek();
        } else {
            ats = itsMCfile;
        }

        // The attribute is registered with the caller's VR only on first use; later calls add
        // further values to the existing attribute.
        if (!ats.contains(ptag)) {
            ats.addAttribute(ptag, vr);
        }
        ats.addValue(ptag, value);
    }

    /**
     * Add an additional private value.  This method will automatically add the attribute
     * if it does not already exist.
     *
     * @param privateTag The private tag value to add a value for.
     * @param vr The value representation for the value.
     * @param value The value for the element.
     */
    public void addPrivateTagValue(MCtag privateTag, MCvr vr, Object value)
    {
        if ( (value != null) && value.getClass().isArray() )
        {
            throw new IllegalArgumentException("Array values are not supported in " +
                                               "DICOMEncoder.addPrivateTagValue");
        }
        MCattributeSet ats;

        // Same target choice and first-use registration as addPrivateValue, with the tag already
        // built by the caller.
        if (!itsItemStack.isEmpty()) {
            ats = itsItemStack.peek();
        } else {
            ats = itsMCfile;
        }

        if (!ats.contains(privateTag)) {
            ats.addAttribute(privateTag, vr);
        }
        ats.addValue(privateTag, value);
    }

    /**
     * Early disposal of the MCfile.
     */
    public void dispose()
    {
        // Once the reference is cleared, repeated calls do nothing.
        if (itsMCfile != null)
        {
            itsMCfile.dispose();
            itsMCfile = null;
        }
    }
}
