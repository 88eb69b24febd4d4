package com.zennerel.rulesengine.conditions;

import com.torvodor.dicomobject.DicomObject;
import com.torvodor.dicomproxy.DICOMDataObjectProxy;
import com.torvodor.dicomproxy.DICOMLibProxy;
import com.torvodor.dicomproxy.DICOMObjectProxy;
import com.torvodor.dicomproxy.DICOMProxyException;
import com.torvodor.dicomproxy.DICOMUtils;
import com.torvodor.dicomproxy.VRProxy;
import com.zennerel.mcw.MCattributeSet;
import com.zennerel.mcw.MCitem;
import com.zennerel.mcw.MCvr;
import com.zennerel.rulesengine.valuetypes.AgeValue;
import com.zennerel.rulesengine.valuetypes.AttributeTagValue;
import com.zennerel.rulesengine.valuetypes.DateTimeValue;
import com.zennerel.rulesengine.valuetypes.DateValue;
import com.zennerel.rulesengine.valuetypes.DoubleValue;
import com.zennerel.rulesengine.valuetypes.IntegerValue;
import com.zennerel.rulesengine.valuetypes.OpaqueValue;
import com.zennerel.rulesengine.valuetypes.StringValue;
import com.zennerel.rulesengine.valuetypes.TargetValue;
import com.zennerel.rulesengine.valuetypes.TimeValue;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Turns DICOM attribute values from a proxy data object or an MCattributeSet into TargetValue
 * lists. A DicomTag with a sub tag names a sequence, and the walk goes down into its items to
 * reach the leaf attribute.
 */
public class ConditionTargetUtils {

	private static final String CHAR = ",";
	private static final Logger itsLogger = Logger.getLogger(ConditionTargetUtils.class);
	private static final String HEXA = "0x";
	/**
	 * Each entry packs group and element into one int as group << 16 | element. isPDETag compares
	 * against these. A value listed twice does not change the result of contains().
	 */
	private static final List<Integer> PDE_APPLICABLE_TAGS = Arrays.asList(
			0x0008_0031,
			0x0008_0070,
			0x0020_0011,
			0x0008_103E,
			0x0008_0060,
			0x0008_0080,
			0x0008_1010,
			0x0008_1070,
			0x0018_5100,
			0x0020_1040,
			0x0020_000E,
			0x0008_0021,
			0x0020_0052,
			0x0008_0020,
			0x0008_0030,
			0x0008_0050,
			0x0008_0080,
			0x0008_0090,
			0x0008_1010,
			0x0008_1030,
			0x0008_1060,
			0x0010_1010,
			0x0010_1020,
			0x0020_0010,
			0x0020_000D,
			0x0010_1030,
			0x0010_21C0,
			0x0010_0010,
			0x0010_0020,
			0x0010_0021,
			0x0010_0030,
			0x0010_0040,
			0x0010_21B0);

	/**
	 * Gets the values of the specified attribute.
	 * @param theDDO The data object to inspect.
	 * @param theDicomTag The attribute tag.
	 * @return The list of values of the specified attribute.
	 */
	public static List<TargetValue> getDicomAttrValues(DICOMDataObjectProxy theDDO, DicomTag theDicomTag)
	{
		List<TargetValue> aResult = new ArrayList<TargetValue>();
		// Every sequence array fetched during the walk is collected here and freed in the finally
		// block. Arrays allocated before an exception are released as well.
		List<DICOMObjectProxy[]> aItemsToFree = new ArrayList<>();

		try
		{
			appendAttributeValues(theDicomTag, theDDO, aResult, aItemsToFree);
		}
		catch (Exception ex)
		{
			// Errors are logged and not rethrown. The caller gets whatever values were gathered
			// before the failure, which may be an empty list.
			itsLogger.error("Failed to get dicom attribute values.", ex);
		}
		finally
		{
			// Free any allocated resources as necessary.
			for (DICOMObjectProxy[] anItemToFree : aItemsToFree)
			{
				if (anItemToFree != null)
				{
					DICOMUtils.freeInstances(anItemToFree);
				}
			}
		}

		return aResult;
	}

	/**
	 * Walks the attribute tag chain through the sequences of the data object
	 * and finds the leaf of the chain. If leaf is found then its values are
	 * added to the result list. It collects allocated proxy items,
	 * they should be freed by outside of the method.
	 * @param theTag The interested attribute tag.
	 * @param theDDO The data object to inspect.
	 * @param theResultList The list that includes results.
	 * @param theItemsToFree The list that includes collected allocated data object proxy items.
	 * @throws Exception If fails.
	 */
	private static void appendAttributeValues(DicomTag theTag, DICOMDataObjectProxy theDDO, List<TargetValue> theResultList, List<DICOMObjectProxy[]> theItemsToFree)
	throws Exception
	{
		// Reached the end of the chain.
		if ((theTag == null) || (theDDO == null))
		{
			return;
		}

		DicomTag aSubTag = theTag.getSubTag();
		if (aSubTag == null)
		{
			theResultList.addAll(getLeafValues(theDDO, theTag, theItemsToFree));
		}
		else
		{
			DICOMDataObjectProxy[] aSequenceItems = theDDO.getSequence(theTag.getName());
			if (aSequenceItems != null)
			{
				// The array is registered before the recursion, so it is still freed if a deeper
				// level throws.
				theItemsToFree.add(aSequenceItems);
				// A negative index visits every item. An index at or past the item count adds
				// nothing and does not throw.
				int aMultIndex = theTag.getIndex();
				if (aMultIndex < 0)
				{
					for (DICOMDataObjectProxy aDDO : aSequenceItems)
					{
						appendAttributeValues(aSubTag, aDDO, theResultList, theItemsToFree);
					}
				}
				else if (aMultIndex < aSequenceItems.length)
				{
					appendAttributeValues(aSubTag, aSequenceItems[aMultIndex], theResultList, theItemsToFree);
				}
			}
		}
	}

	/**
	 * Gets the list of values of the specified dicom tag.
	 * @param theDDO The data object to inspect.
	 * @param theDicomTag The attribute tag.
	 * @param theItemsToFree The list that includes collected allocated data object proxy items.
	 * @return The list of values of the specified attribute.
	 * @throws Exception If fails.
	 */
	private static List<TargetValue> getLeafValues(DICOMDataObjectProxy theDDO, DicomTag theDicomTag, List<DICOMObjectProxy[]> theItemsToFree)
	throws Exception
	{
		if ((theDDO == null) || (theDicomTag == null))
		{
			return new ArrayList<>();
		}

		List<TargetValue> aResult = new ArrayList<TargetValue>();
		int aMultIndex = theDicomTag.getIndex();

		// This runs on every leaf lookup, before the dictionary VR query below.
		DICOMLibProxy.initializeDICOMLib();
		String aTypeCode = VRProxy.getVRType(theDicomTag.getGroup(), theDicomTag.getElement());
		if ((aTypeCode != null) && aTypeCode.contains("_or_"))
		{
			// The dictionary allows more than one VR code.
			// We have to retrieve VR code directly from the DDO.
			aTypeCode = theDDO.getVRTypeCode(theDicomTag.getGroup(), theDicomTag.getElement());
		}

		// A null VR code adds no values, so the result is an empty list.
		if (aTypeCode != null)
		{
			switch (aTypeCode)
			{
				case "AE":
				case "CS":
				case "LO":
				case "LT":
				case "PN":
				case "SH":
				case "ST":
				case "UI":
				case "UT":
					List<String> aStrings = getStringValues(theDDO, theDicomTag);
					appendStringBasedValues(StringValue.class, aStrings, aMultIndex, aResult);
					break;
				// FL and OF are both widened to DoubleValue, so rules compare them like FD values.
				case "FL":
				case "OF":
					// Convert all values to double values.
					float[] aFLValues = theDDO.getFLOATArray(theDicomTag.getGroup(), theDicomTag.getElement());
					appendFloatValues(aFLValues, aMultIndex, aResult);
					break;
				case "FD":
					double[] aFDValues = theDDO.getDOUBLEArray(theDicomTag.getGroup(), theDicomTag.getElement());
					appendDoubleValues(aFDValues, aMultIndex, aResult);
					break;
				case "UL":
					long[] aULValues = theDDO.getUINT32Array(theDicomTag.getGroup(), theDicomTag.getElement());
					appendLongValues(aULValues, aMultIndex, aResult);
					break;
				case "US":
					int[] aUSValues = theDDO.getUINT16Array(theDicomTag.getGroup(), theDicomTag.getElement());
					appendIntValues(aUSValues, aMultIndex, aResult);
					break;
				case "SL":
					long[] aSLValues = theDDO.getINT32Array(theDicomTag.getGroup(), theDicomTag.getElement());
					appendLongValues(aSLValues, aMultIndex, aResult);
					break;
				case "SS":
					int[] aSSValues = theDDO.getINT16Array(theDicomTag.getGroup(), theDicomTag.getElement());
					appendIntValues(aSSValues, aMultIndex, aResult);
					break;
				// Convert values back into tag
				case "AT":
					// AT values are read as a flat UINT16 array, with two ints per tag (group,
					// then element).
					int[] aATValues = theDDO.getUINT16Array(theDicomTag.getGroup(), theDicomTag.getElement());
					appendAttributeTagValues(aATValues, aMultIndex, aResult);
					break;
				case "DS":
					List<String> aDSStrings = getStringValues(theDDO, theDicomTag);
					appendStringBasedValues(DoubleValue.class, aDSStrings, aMultIndex, aResult);
					break;
				case "IS":
					List<String> aISStrings = getStringValues(theDDO, theDicomTag);
					appendStringBasedValues(IntegerValue.class, aISStrings, aMultIndex, aResult);
					break;
				case "AS":
					List<String> aASStrings = getStringValues(theDDO, theDicomTag);
					appendStringBasedValues(AgeValue.class, aASStrings, aMultIndex, aResult);
					break;
				case "DA":
					List<String> aDAStrings = getStringValues(theDDO, theDicomTag);
					appendStringBasedValues(DateValue.class, aDAStrings, aMultIndex, aResult);
					break;
				case "TM":
					List<String> aTMStrings = getStringValues(theDDO, theDicomTag);
					appendStringBasedValues(TimeValue.class, aTMStrings, aMultIndex, aResult);
					break;
				case "DT":
					List<String> aDTStrings = getStringValues(theDDO, theDicomTag);
					appendStringBasedValues(DateTimeValue.class, aDTStrings, aMultIndex, aResult);
					break;
				case "OB":
				case "OW":
				case "UN":
					// Binary VRs only report whether a value is present. The index is ignored, and
					// exactly one OpaqueValue is added.
					byte[] aValueBytes = theDDO.getByteArray(theDicomTag.getGroup(), theDicomTag.getElement());
					boolean aIsEmpty = (aValueBytes == null) || (aValueBytes.length == 0);
					aResult.add(new OpaqueValue(aIsEmpty));
					break;
				case "SQ":
					// A sequence leaf yields one OpaqueValue for presence, whatever the index. A
					// non-empty item array is handed to the caller's free list.
					DICOMObjectProxy[] aSequenceItems = theDDO.getSequence(theDicomTag.getName());
					boolean aIsEmptySeq = (aSequenceItems == null) || (aSequenceItems.length == 0);
					aResult.add(new OpaqueValue(aIsEmptySeq));
					// Collect allocated items.
					if (!aIsEmptySeq)
					{
						theItemsToFree.add(aSequenceItems);
					}

					break;
				default:
					// An unknown VR is logged, and no value is added for it.
					itsLogger.error("Unknown VR type " + aTypeCode);
					break;
			}
		}

		return aResult;
	}

	/**
	 * Gets the values of the specified attribute.
	 * @param theDicomObject The data object to inspect.
	 * @param theDicomTag The attribute tag.
	 * @return A list of TargetValue, or an empty list if none is found.
	 */
	public static List<TargetValue> getDicomAttrValues(DicomObject theDicomObject, DicomTag theDicomTag) {
	    List<TargetValue> aResult = new ArrayList<TargetValue>();
	    // There is no null check or try block here, so a null theDicomObject throws
	    // NullPointerException.
	    appendAttributeValues(theDicomObject.getDataSet(), theDicomTag, aResult);

        return aResult;
    }

    /**
     * Gets the values of the specified attribute.
     * @param theMCattributeSet The data object to inspect.
     * @param theDicomTag The attribute tag.
     * @return A list of TargetValue, or an empty list if none is found.
     */
    public static List<TargetValue> getDicomAttrValues(MCattributeSet theMCattributeSet, DicomTag theDicomTag){
        List<TargetValue> aResult = new ArrayList<TargetValue>();
        appendAttributeValues(theMCattributeSet, theDicomTag, aResult);

        return aResult;
    }

    /**
     * Exceptions, including a NullPointerException from a null tag, are logged and swallowed.
     * Values added to theValueList before the failure stay there.
     */
    public static void appendAttributeValues(MCattributeSet theMCattributeSet, DicomTag theDicomTag, List<TargetValue> theValueList){

        try {
            MCitem aSequenceItem;
            DicomTag aSubDicomTag = theDicomTag.getSubTag();
            if(aSubDicomTag == null) {
                theValueList.addAll(getLeafValues(theMCattributeSet, theDicomTag));
            }
            else{
                // The sequence is looked up by packed tag number, not by name as in the proxy
                // path.
                int aTag = getCorrespondingMCdicomValue(theDicomTag);

                if(theMCattributeSet.contains(aTag)){
                    int itemCount = theMCattributeSet.getValueCount(aTag);
                    int aMultIndex = theDicomTag.getIndex();
                    if(aMultIndex < 0) {
                        for (int anIndex = 0; anIndex < itemCount; anIndex++) {
                            aSequenceItem = (MCitem) theMCattributeSet.getValue(aTag, anIndex);
                            // In the all-items loop, null items are skipped. The single-index
                            // branch below passes the item on as it is.
                            if (aSequenceItem != null)
                                appendAttributeValues(aSequenceItem, aSubDicomTag, theValueList);
                        }
                    } else if (aMultIndex < itemCount) {
                        aSequenceItem = (MCitem) theMCattributeSet.getValue(aTag, aMultIndex);
                        appendAttributeValues(aSequenceItem, aSubDicomTag, theValueList);
                    }

                }
            }
        }catch(Exception theException){
            itsLogger.error("Error while getting the TargetValue",theException);
        }
    }

    private static List<TargetValue> getLeafValues(MCattributeSet theMCattributeSet, DicomTag theDicomTag)
            throws Exception {
        // If the attribute is absent from the set, the result is an empty list, not an error.
        if ((theMCattributeSet == null) || (theDicomTag == null) || !theMCattributeSet.contains(getCorrespondingMCdicomValue(theDicomTag))) {
            return new ArrayList<>();
        }

        List<TargetValue> aResult = new ArrayList<TargetValue>();

        int pTag = getCorrespondingMCdicomValue(theDicomTag);
        int aMultIndex = theDicomTag.getIndex();
        // A negative index requests all values.
        int aFirst = (aMultIndex < 0) ? 0 : aMultIndex;
        int aLast = (aMultIndex < 0) ? theMCattributeSet.getValueCount(pTag) : aMultIndex + 1;
        MCvr vr = theMCattributeSet.getValueRepresentation(pTag);
        String aTypeCode = vr.getName();

        if (aTypeCode != null) {
            switch (aTypeCode) {
                case "AE":
                case "CS":
                case "LO":
                case "LT":
                case "PN":
                case "SH":
                case "ST":
                case "UI":
                case "UT":
                    List<String> aStrings = getStringValues(theMCattributeSet, theDicomTag);
                    appendStringBasedValues(StringValue.class, aStrings, aMultIndex, aResult);
                    break;
                case "FL":
                case "OF":
                    for (int anIndex = aFirst; anIndex < aLast; anIndex++) {
                        float aFloat = theMCattributeSet.getFloatValue(pTag, anIndex);
                        aResult.add(new DoubleValue(aFloat));
                    }
                    break;
                case "FD":
                    for (int anIndex = aFirst; anIndex < aLast; anIndex++) {
                        double aFDValues = theMCattributeSet.getDoubleValue(pTag, anIndex);
                        aResult.add(new DoubleValue(aFDValues));
                    }
                    break;
                case "UL":
                // UL and SL both become IntegerValue through getLongValue.
                case "SL":
                    for (int anIndex = aFirst; anIndex < aLast; anIndex++) {
                        long aLValues = theMCattributeSet.getLongValue(pTag, anIndex);
                        aResult.add(new IntegerValue(aLValues));
                    }
                    break;
                case "US":
                case "SS":
                // Unlike the proxy path, AT here becomes a plain IntegerValue from getIntValue,
                // not an AttributeTagValue.
                case "AT":
                    for (int anIndex = aFirst; anIndex < aLast; anIndex++) {
                        int aSValues = theMCattributeSet.getIntValue(pTag, anIndex);
                        aResult.add(new IntegerValue(aSValues));
                    }
                    break;
                case "DS":
                    appendStringBasedValues(DoubleValue.class, getStringValues(theMCattributeSet, theDicomTag), aMultIndex, aResult);
                    break;
                case "IS":
                    appendStringBasedValues(IntegerValue.class, getStringValues(theMCattributeSet, theDicomTag), aMultIndex, aResult);
                    break;
                case "AS":
                    List<String> aASStrings = getStringValues(theMCattributeSet, theDicomTag);
                    appendStringBasedValues(AgeValue.class, aASStrings, aMultIndex, aResult);
                    break;
                case "DA":
                    List<String> aDAStrings = getStringValues(theMCattributeSet, theDicomTag);
                    appendStringBasedValues(DateValue.class, aDAStrings, aMultIndex, aResult);
                    break;
                case "TM":
                    List<String> aTMStrings = getStringValues(theMCattributeSet, theDicomTag);
                    appendStringBasedValues(TimeValue.class, aTMStrings, aMultIndex, aResult);
                    break;
                case "DT":
                    List<String> aDTStrings = getStringValues(theMCattributeSet, theDicomTag);
                    appendStringBasedValues(DateTimeValue.class, aDTStrings, aMultIndex, aResult);
                    break;
                case "OB":
                case "OW":
                case "UN":
                    // Emptiness here means a null value at the tag's index, not a zero-length byte
                    // array.
                    Object aObject = theMCattributeSet.getValue(pTag, aMultIndex);
                    boolean aIsEmpty = (aObject == null);
                    aResult.add(new OpaqueValue(aIsEmpty));
                    break;
                case "SQ":
                    // A sequence counts as empty when it has zero items. Nothing is collected for
                    // freeing in this model.
                    int aValueCount = theMCattributeSet.getValueCount(pTag);
                    boolean aIsEmptySeq = (aValueCount == 0);
                    aResult.add(new OpaqueValue(aIsEmptySeq));

                    break;
                default:
                    itsLogger.error("Unknown VR type " + aTypeCode);
                    break;
            }
        }

        return aResult;
    }

    /**
	 * Extracts the string values of the specified attribute.
	 * @param theMCattributeSet The data object to inspect.
	 * @param theDicomTag The attribute tag.
	 * @return A list of String, or an empty list if none is found.
	 */
	private static List<String> getStringValues(MCattributeSet theMCattributeSet, DicomTag theDicomTag) {

	    List<String> aResult = new ArrayList<String>();

		if (theMCattributeSet != null) {
			// All values: the caller picks the one at the tag's index.
			int aTag = getCorrespondingMCdicomValue(theDicomTag);
			// All values are read whatever the index, and each one is trimmed.
			// appendStringBasedValues then applies the index.
			for (int anIndex = 0; anIndex < theMCattributeSet.getValueCount(aTag); anIndex++) {
				aResult.add(theMCattributeSet.getStringValue(aTag, anIndex).trim());
			}

		}

		return aResult;
	}

    /**
     * Extracts the string values of the specified attribute.
     * @param theDDO The data object to inspect.
     * @param theDicomTag The attribute tag.
     * @return A list of String, or an empty list if none is found.
     * @throws DICOMProxyException If fails.
     */
	private static List<String> getStringValues(DICOMDataObjectProxy theDDO, DicomTag theDicomTag)
	throws DICOMProxyException
	{
		List<String> aResult = new ArrayList<String>();


		if (theDDO != null)
		{
			String aRawString = theDDO.getString(theDicomTag.getGroup(), theDicomTag.getElement());
			if (aRawString != null)
			{
				// Split at all '\' characters.
				String[] aComponents = aRawString.split("\\\\");
				for (String aComponent : aComponents)
				{
					aResult.add(aComponent.trim());
				}
			}
		}

		return aResult;
	}

	/**
	 * Appends the specified values of the specified index.
	 * @param theFloats The float values to append.
	 * @param theMultIndex The requested index, or a negative value if all values are requested.
	 * @param theResultList The list to append the values to.
	 */
	private static void appendFloatValues(float[] theFloats, int theMultIndex, List<TargetValue> theResultList)
	{
		// A null array adds nothing, and so does an index at or past the array length.
		if (theFloats == null)
		{
			return;
		}

		if (theMultIndex < 0)
		{
			for (float aFloat : theFloats)
			{
				theResultList.add(new DoubleValue(aFloat));
			}
		}
		else if (theMultIndex < theFloats.length)
		{
			theResultList.add(new DoubleValue(theFloats[theMultIndex]));
		}
	}

    /**
     * Appends the specified double values of the specified index.
     * @param theDoubles The double values to append.
     * @param theMultIndex The requested index, or a negative value if all values are requested.
     * @param theResultList The list to append the values to.
     */
	private static void appendDoubleValues(double[] theDoubles, int theMultIndex, List<TargetValue> theResultList)
	{
		if (theDoubles == null)
		{
			return;
		}

		if (theMultIndex < 0)
		{
			for (double aDouble : theDoubles)
			{
				theResultList.add(new DoubleValue(aDouble));
			}
		}
		else if (theMultIndex < theDoubles.length)
		{
			theResultList.add(new DoubleValue(theDoubles[theMultIndex]));
		}
	}

    /**
     * Appends the specified long values of the specified index.
     * @param theLongs The long values to append.
     * @param theMultIndex The requested index, or a negative value if all values are requested.
     * @param theResultList The list to append the values to.
     */
	private static void appendLongValues(long[] theLongs, int theMultIndex, List<TargetValue> theResultList)
	{
		if (theLongs == null)
		{
			return;
		}

		if (theMultIndex < 0)
		{
			for (long aLong : theLongs)
			{
				theResultList.add(new IntegerValue(aLong));
			}
		}
		else if (theMultIndex < theLongs.length)
		{
			theResultList.add(new IntegerValue(theLongs[theMultIndex]));
		}
	}

    /**
     * Appends the specified int values of the specified index.
     * @param theInts The int values to append.
     * @param theMultIndex The requested index, or a negative value if all values are requested.
     * @param theResultList The list to append the values to.
     */
	private static void appendIntValues(int[] theInts, int theMultIndex, List<TargetValue> theResultList)
	{
		if (theInts == null)
		{
			return;
		}

		if (theMultIndex < 0)
		{
			for(int anInt : theInts) {
				theResultList.add(new IntegerValue(anInt));
			}
		}
		else if (theMultIndex < theInts.length)
		{
			theResultList.add(new IntegerValue(theInts[theMultIndex]));
		}
	}

	// Each attribute tag value is stored as a group/element pair of ints.
	private static void appendAttributeTagValues(int[] theInts, int theMultIndex, List<TargetValue> theResultList)
	{
		if (theInts == null)
		{
			return;
		}

		if (theMultIndex < 0)
		{
			// Values are read in pairs. An odd trailing int is ignored, so a length of 5 yields
			// two tags.
			for(int i = 0; i < theInts.length-1; i = i+2) {
				theResultList.add(new AttributeTagValue(theInts[i],theInts[i+1]));
			}
		}
		else if (2*theMultIndex+1 < theInts.length)
		{
			theResultList.add(new AttributeTagValue(theInts[2*theMultIndex],theInts[2*theMultIndex+1]));
		}
	}

    /**
     * Appends the specified string-based values of the specified index.
     * @param theValueClass The string-based value wrapper class.
     * @param theStrings The String values to append.
     * @param theMultIndex The requested index, or a negative value if all values are requested.
     * @param theResultList The list to append the values to.
     * @throws Exception If fails.
     */
	public static void appendStringBasedValues(Class<? extends TargetValue> theValueClass, List<String> theStrings, int theMultIndex, List<TargetValue> theResultList)
	throws Exception
	{
		// If an attribute has a valid value representation (VR) but no value,
		// null may be returned.
		if (theStrings == null)
		{
			return;
		}

		// Expecting a public constructor with a single string parameter.
		Constructor<? extends TargetValue> aCtor = theValueClass.getConstructor(String.class);

		if (theMultIndex < 0)
		{
			for (String aString : theStrings)
			{
				theResultList.add(aCtor.newInstance(aString));
			}
		}
		else if (theMultIndex < theStrings.size())
		{
			theResultList.add(aCtor.newInstance(theStrings.get(theMultIndex)));
		}
	}

	private static int getCorrespondingMCdicomValue(DicomTag theDicomTag){
		// Example: group 0x0008 and element 0x0060 give "0008,0060", then "0x00080060", which
		// decodes to 524384. A group of 0x8000 or above exceeds int range, and decode throws
		// NumberFormatException.
		return Integer.decode(HEXA+theDicomTag.getGroupElementString().replace(CHAR,""));
	}

	/**
	 * Both arguments must be hex strings padded to four digits. "0010" and "0020" give 0x00100020,
	 * but an element of "20" would parse as a different tag. Non-hex input, or a result above
	 * Integer.MAX_VALUE, throws NumberFormatException.
	 */
	public static boolean isPDETag(String theGroup, String theElement) {
		return PDE_APPLICABLE_TAGS.contains(Integer.parseInt(theGroup + theElement,16));
	}

}
