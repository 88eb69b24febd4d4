/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

import java.util.ArrayList;
import java.util.List;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.AttributeTagAttribute;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.SequenceAttribute;
import com.pixelmed.dicom.SequenceItem;
import com.pixelmed.dicom.SpecificCharacterSet;

/**
 * An ordered set of attributes, tag to VR and values, held in a PixelMed AttributeList.
 * Sequence items are held by reference.
 */
public abstract class MCattributeSet
{
    private static final int MISSING = 3;
    private static final int CONVERSION = 4;

    AttributeList itsList;

    MCattributeSet(AttributeList theList)
    {
        itsList = theList;
    }

    // ---- tags

    private static AttributeTag tag(int theTag)
    {
        return new AttributeTag(theTag >>> 16, theTag & 0xFFFF);
    }

    /** The tag of a private element in this set, or null when its creator has no block here. */
    private AttributeTag find(MCtag theTag)
    {
        for (int aBlock = 0x10; aBlock <= 0xFF; aBlock++)
        {
            Attribute aCreator = itsList.get(new AttributeTag(theTag.getGroup(), aBlock));
            if (aCreator != null && theTag.privateCode().equals(aCreator.getSingleStringValueOrDefault("").trim()))
                return new AttributeTag(theTag.getGroup(), (aBlock << 8) | theTag.getElementByte());
        }
        return null;
    }

    /** The tag of a private element, reserving a block for its creator when there is none. */
    private AttributeTag reserve(MCtag theTag)
    {
        AttributeTag aTag = find(theTag);
        for (int aBlock = 0x10; aTag == null && aBlock <= 0xFF; aBlock++)
        {
            AttributeTag aCreatorTag = new AttributeTag(theTag.getGroup(), aBlock);
            if (itsList.get(aCreatorTag) == null)
            {
                put(aCreatorTag, MCvr.LO, theTag.privateCode(), false);
                aTag = new AttributeTag(theTag.getGroup(), (aBlock << 8) | theTag.getElementByte());
            }
        }
        if (aTag == null)
            throw new MCexception(5, "No free private block in group " + Integer.toHexString(theTag.getGroup()));
        return aTag;
    }

    // ---- reading

    private Attribute attribute(AttributeTag theTag)
    {
        return (theTag == null) ? null : itsList.get(theTag);
    }

    private static int count(Attribute theAttribute)
    {
        if (theAttribute == null)
            return 0;
        if (theAttribute instanceof SequenceAttribute)
            return ((SequenceAttribute) theAttribute).getNumberOfItems();
        if (isOther(MCvr.of(theAttribute.getVR())))
            return (theAttribute.getVL() > 0) ? 1 : 0;
        return theAttribute.getVM();
    }

    private static boolean isOther(MCvr theVr)
    {
        return theVr == MCvr.OB || theVr == MCvr.OW || theVr == MCvr.UN || theVr == MCvr.OF || theVr == MCvr.OD || theVr == MCvr.OL;
    }

    /** The value at theIndex: an MCitem for SQ, byte[] for OB/OW/UN, else its text. */
    private static Object value(Attribute theAttribute, int theIndex, String theTag)
    {
        if (theAttribute == null || theIndex < 0 || theIndex >= count(theAttribute))
            throw new MCexception(MISSING, "No value " + theIndex + " for " + theTag);
        try
        {
            if (theAttribute instanceof SequenceAttribute)
                return new MCitem(((SequenceAttribute) theAttribute).getItem(theIndex).getAttributeList());
            if (isOther(MCvr.of(theAttribute.getVR())))
                return theAttribute.getByteValues();
            return theAttribute.getStringValues()[theIndex].replaceAll("[ \\u0000]+$", "");
        }
        catch (DicomException e)
        {
            throw new MCexception(CONVERSION, e.getMessage());
        }
    }

    private static String text(Attribute theAttribute, int theIndex, String theTag)
    {
        Object aValue = value(theAttribute, theIndex, theTag);
        if (!(aValue instanceof String))
            throw new MCexception(CONVERSION, theTag + " has no text value");
        return (String) aValue;
    }

    /** The number at theIndex; an AT value is its tag as one int, group in the high half. */
    private static double number(Attribute theAttribute, int theIndex, String theTag)
    {
        String aText = text(theAttribute, theIndex, theTag);
        try
        {
            if (theAttribute instanceof AttributeTagAttribute)
            {
                AttributeTag aValue = ((AttributeTagAttribute) theAttribute).getAttributeTagValues()[theIndex];
                return (aValue.getGroup() << 16) | aValue.getElement();
            }
            return Double.parseDouble(aText.trim());
        }
        catch (NumberFormatException | DicomException e)
        {
            throw new MCexception(CONVERSION, theTag + " value " + theIndex + " is not a number");
        }
    }

    public boolean contains(int theTag)
    {
        return count(attribute(tag(theTag))) > 0;
    }

    public boolean contains(MCtag theTag)
    {
        return theTag != null && count(attribute(find(theTag))) > 0;
    }

    public int getValueCount(int theTag)
    {
        return count(attribute(tag(theTag)));
    }

    public String getStringValue(int theTag, int theIndex)
    {
        return text(attribute(tag(theTag)), theIndex, tag(theTag).toString());
    }

    private static String textOrDefault(Attribute theAttribute, int theIndex, String theDefault)
    {
        return (theIndex < count(theAttribute) && !(theAttribute instanceof SequenceAttribute)) ? text(theAttribute, theIndex, "") : theDefault;
    }

    public String getStringValue(int theTag, int theIndex, String theDefault)
    {
        return textOrDefault(attribute(tag(theTag)), theIndex, theDefault);
    }

    public String getStringValue(MCtag theTag, int theIndex, String theDefault)
    {
        return textOrDefault(attribute(find(theTag)), theIndex, theDefault);
    }

    public int getIntValue(int theTag, int theIndex)
    {
        return (int) number(attribute(tag(theTag)), theIndex, tag(theTag).toString());
    }

    public int getIntValue(MCtag theTag, int theIndex)
    {
        return (int) number(attribute(find(theTag)), theIndex, theTag.privateCode());
    }

    public long getLongValue(int theTag, int theIndex)
    {
        return (long) number(attribute(tag(theTag)), theIndex, tag(theTag).toString());
    }

    public float getFloatValue(int theTag, int theIndex)
    {
        return (float) number(attribute(tag(theTag)), theIndex, tag(theTag).toString());
    }

    public double getDoubleValue(int theTag, int theIndex)
    {
        return number(attribute(tag(theTag)), theIndex, tag(theTag).toString());
    }

    public Object getValue(int theTag, int theIndex)
    {
        return value(attribute(tag(theTag)), theIndex, tag(theTag).toString());
    }

    public Object getValue(int theTag, int theIndex, Object theDefault)
    {
        Attribute anAttribute = attribute(tag(theTag));
        return (theIndex < count(anAttribute)) ? value(anAttribute, theIndex, "") : theDefault;
    }

    /** All values of a private element: an MCitem[] for a sequence, else a String[]. */
    public Object getValues(MCtag theTag)
    {
        Attribute anAttribute = attribute(find(theTag));
        int aCount = count(anAttribute);
        Object[] aValues = (anAttribute instanceof SequenceAttribute) ? new MCitem[aCount] : new String[aCount];
        for (int i = 0; i < aCount; i++)
            aValues[i] = (anAttribute instanceof SequenceAttribute) ? value(anAttribute, i, "") : text(anAttribute, i, "");
        return aValues;
    }

    /** The item at theIndex of a sequence, or null when there is none. */
    public MCitem getItem(int theTag, int theIndex)
    {
        Attribute anAttribute = attribute(tag(theTag));
        return (anAttribute instanceof SequenceAttribute && theIndex < count(anAttribute)) ? (MCitem) value(anAttribute, theIndex, "") : null;
    }

    /** The VR of the attribute, or of the dictionary when the set does not hold it. */
    public MCvr getValueRepresentation(int theTag)
    {
        Attribute anAttribute = attribute(tag(theTag));
        return (anAttribute != null) ? MCvr.of(anAttribute.getVR())
            : MCvr.of(AttributeList.getDictionary().getValueRepresentationFromTag(tag(theTag)));
    }

    /** The VR of a private element, or null when the set does not hold it. */
    public MCvr getValueRepresentation(MCtag theTag)
    {
        Attribute anAttribute = attribute(find(theTag));
        return (anAttribute == null) ? null : MCvr.of(anAttribute.getVR());
    }

    /** Reads the element's bytes again as values of the given VR. */
    public void setValueRepresentation(MCtag theTag, MCvr theVr)
    {
        AttributeTag aTag = find(theTag);
        Attribute anAttribute = attribute(aTag);
        if (anAttribute == null)
            throw new MCexception(MISSING, "No private element " + theTag.privateCode());
        try
        {
            String aText = new String(anAttribute.getByteValues(), "ISO-8859-1").trim();
            put(aTag, theVr, aText.isEmpty() ? null : aText, false);
        }
        catch (Exception e)
        {
            throw new MCexception(CONVERSION, e.getMessage());
        }
    }

    // ---- writing

    private MCvr vrFor(AttributeTag theTag, Object theValue)
    {
        Attribute anAttribute = itsList.get(theTag);
        if (anAttribute != null)
            return MCvr.of(anAttribute.getVR());
        if (theValue instanceof MCattributeSet)
            return MCvr.SQ;
        MCvr aVr = MCvr.of(AttributeList.getDictionary().getValueRepresentationFromTag(theTag));
        if (aVr == null || aVr == MCvr.UN)
            aVr = (theValue instanceof byte[]) ? MCvr.OB : MCvr.LO;
        if (aVr == MCvr.OW && theValue instanceof byte[])
            aVr = MCvr.OB;
        return aVr;
    }

    /** Puts theValue (or no value) in the attribute of theTag, replacing or adding to its values. */
    private void put(AttributeTag theTag, MCvr theVr, Object theValue, boolean theAdd)
    {
        try
        {
            Attribute anAttribute = theAdd ? itsList.get(theTag) : null;
            if (anAttribute == null)
            {
                anAttribute = (theVr == MCvr.SQ) ? new SequenceAttribute(theTag)
                    : AttributeFactory.newAttribute(theTag, theVr.code(), new SpecificCharacterSet(itsList));
                itsList.put(anAttribute);
            }
            if (theValue == null)
                return;
            if (theValue instanceof MCattributeSet)
                ((SequenceAttribute) anAttribute).addItem(((MCattributeSet) theValue).itsList);
            else if (theValue instanceof byte[])
                anAttribute.setValues((byte[]) theValue);
            else if (theValue instanceof Float || theValue instanceof Double)
                anAttribute.addValue(((Number) theValue).doubleValue());
            else if (theValue instanceof Number && !theVr.isCharsetSpecific() && theVr != MCvr.IS && theVr != MCvr.DS)
                anAttribute.addValue(((Number) theValue).longValue());
            else
                anAttribute.addValue(theValue.toString());
        }
        catch (DicomException | ClassCastException e)
        {
            throw new MCexception(CONVERSION, "Cannot put " + theValue + " in " + theTag + ": " + e.getMessage());
        }
    }

    /** Replaces the values; null leaves the attribute present and empty. */
    public void setValue(int theTag, Object theValue)
    {
        AttributeTag aTag = tag(theTag);
        put(aTag, vrFor(aTag, theValue), theValue, false);
    }

    public void setValue(MCtag theTag, Object theValue)
    {
        AttributeTag aTag = reserve(theTag);
        put(aTag, vrFor(aTag, theValue), theValue, false);
    }

    public void addValue(int theTag, Object theValue)
    {
        AttributeTag aTag = tag(theTag);
        put(aTag, vrFor(aTag, theValue), theValue, true);
    }

    public void addValue(MCtag theTag, Object theValue)
    {
        AttributeTag aTag = reserve(theTag);
        put(aTag, vrFor(aTag, theValue), theValue, true);
    }

    /** Creates an empty private element, reserving a block for its creator. */
    public void addAttribute(MCtag theTag, MCvr theVr)
    {
        AttributeTag aTag = reserve(theTag);
        if (itsList.get(aTag) == null)
            put(aTag, theVr, null, false);
    }

    public void removeAttribute(int theTag)
    {
        itsList.remove(tag(theTag));
    }

    /** Dumps the set to stdout. */
    public void list()
    {
        System.out.print(itsList.toString());
    }

    public void dispose()
    {
        itsList.clear();
    }

    /** The items of the set's sequences, for re-encoding all strings in one character set. */
    static List<AttributeList> nestedLists(AttributeList theList)
    {
        List<AttributeList> aLists = new ArrayList<AttributeList>();
        aLists.add(theList);
        for (Attribute anAttribute : theList.values())
            if (anAttribute instanceof SequenceAttribute)
                for (int i = 0; i < ((SequenceAttribute) anAttribute).getNumberOfItems(); i++)
                {
                    SequenceItem anItem = ((SequenceAttribute) anAttribute).getItem(i);
                    aLists.addAll(nestedLists(anItem.getAttributeList()));
                }
        return aLists;
    }
}
