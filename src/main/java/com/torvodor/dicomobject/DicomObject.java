/*
 * Wraps a DICOM attribute set with read-only lookups that fall back to defaults. Standard tags are
 * read by number, and the product's private tags through an MCtag built with the creator code
 * "TORVODOR0". The string read joins every value of a tag, while the int and long reads take only
 * the first value. The wrapped set is the instance passed in, so dispose releases it for every
 * holder.
 */
package com.torvodor.dicomobject;

import com.zennerel.dicom.util.DicomSRUtils;
import com.zennerel.mcw.MCattributeSet;
import com.zennerel.mcw.MCexception;
import com.zennerel.mcw.MCitem;
import com.zennerel.mcw.MCtag;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DicomObject
{
	private final MCattributeSet dataSet;

	// Private tags for TORVODOR:
	private static final int TORVODOR_ORIG_SOP_INST_UID = 0x00230001;
	private static final int TORVODOR_ORIG_STATION_ID = 0x00230022;
	private static final int TORVODOR_ALLSOURCE_AE_TITLES = 0x00230054;
	private static final int TORVODOR_LOGIN_ID = 0x00230078;
	private static final int TORVODOR_CUSTOM_TAG_ID = 0x00230065;

	private final static Logger itsLogger = Logger
			.getLogger(DicomObject.class);
	/**
	 * Flag element numbers accepted by getTorvodorTagValue; only these five values are matched by
	 * its switch.
	 */
	public static final int TORVODOR_COMPRESSED_FLAG = 0x00230018;
	public static final int TORVODOR_RECONST_FLAG = 0x00230019;
	public static final int TORVODOR_TELEMED_FLAG = 0x00230021;
	public static final int TORVODOR_MIGRATED_FLAG = 0x00230042;
	public static final int TORVODOR_ARCHIVE_RESTORED_FLAG = 0x00230040;

	public DicomObject(MCattributeSet attSet)
	{
		dataSet = attSet;
	}

	/**
	 * Joins every value of the tag with a backslash, e.g. values "A" and "B" give "A\B". With zero
	 * values the default is returned, and a failure on any value discards the partial text and
	 * returns the default.
	 */
	public String getStringValue(int tag, String defaultValue)
	{
		String retValue = defaultValue;
		int valueCount = dataSet.getValueCount(tag);
		int i = 0;
		while (i < valueCount)
		{
			if (i == 0)
			{
				// The first value replaces the default instead of being appended to it.
				retValue = "";
			}
			else
			{
				retValue += "\\";
			}
			try
			{
				retValue += dataSet.getStringValue(tag, i);
			}
			catch (MCexception me)
			{
				retValue = defaultValue;
				itsLogger
						.info("The element is missing or the conversion can not be done."
								+ "The return value set to default value");
				break;
			}
			i++;
		}

		return retValue;
	}

	public String getStringValue(int tag)
	{
		return getStringValue(tag, null);
	}

	public int getIntValue(int tag)
	{
		return getIntValue(tag, 0);
	}

	/**
	 * Reads only value 0. When the tag is absent the library read is skipped, so both an absent
	 * tag and a failed conversion yield the default.
	 */
	public int getIntValue(int tag, int defaultValue)
	{
		int value = defaultValue;
		if (dataSet.contains(tag))
		{
			try
			{
				value = dataSet.getIntValue(tag, 0);
			}
			catch (MCexception me)
			{
				value = defaultValue;
				itsLogger
						.info("The element is missing or the conversion can not be done."
								+ "The return value set to default value");
			}
		}
		return value;
	}

	public long getLongValue(int tag)
	{
		return getLongValue(tag, 0);
	}

	/**
	 * Same pattern as getIntValue, for long values.
	 */
	public long getLongValue(int tag, long defaultValue)
	{
		long value = defaultValue;
		if (dataSet.contains(tag))
		{
			try
			{
				value = dataSet.getLongValue(tag, 0);
			}
			catch (MCexception me)
			{
				value = defaultValue;
				itsLogger
						.info("The element is missing or the conversion can not be done."
								+ "The return value set to default value");
			}
		}
		return value;
	}

	public String getTorvodorOrigStationID()
	{
		// Private elements are addressed by creator code plus element number, with null passed as
		// the fallback value.
		MCtag pTag = new MCtag(TORVODOR_ORIG_STATION_ID, "TORVODOR0");
		return dataSet.getStringValue(pTag, 0, null);
	}

	public String getTorvodorOrigSOPInstUID()
	{
		MCtag pTag = new MCtag(TORVODOR_ORIG_SOP_INST_UID, "TORVODOR0");
		return dataSet.getStringValue(pTag, 0, null);
	}
	
	public String getLoginID(){
		MCtag pTag = new MCtag(TORVODOR_LOGIN_ID, "TORVODOR0");
		return dataSet.getStringValue(pTag, 0, null);
	}
	
	public String getTorvodorReportStatusCode(){
		return dataSet.getStringValue(DicomSRUtils.TORVODOR0_OBSERVATION_STATUS, 0, null);
	}
	
	

	/**
	 * Maps one of the public flag constants to a TORVODOR0 private tag and returns its first int
	 * value, or 0 when that tag is absent.
	 */
	public int getTorvodorTagValue(int aTag)
	{
		int value = 0;
		MCtag pTag = null;
		switch (aTag)
		{
		case TORVODOR_COMPRESSED_FLAG:
			pTag = new MCtag(TORVODOR_COMPRESSED_FLAG, "TORVODOR0");
			break;
		case TORVODOR_RECONST_FLAG:
			pTag = new MCtag(TORVODOR_RECONST_FLAG, "TORVODOR0");
			break;
		case TORVODOR_TELEMED_FLAG:
			pTag = new MCtag(TORVODOR_TELEMED_FLAG, "TORVODOR0");
			break;
		case TORVODOR_ARCHIVE_RESTORED_FLAG:
			pTag = new MCtag(TORVODOR_ARCHIVE_RESTORED_FLAG, "TORVODOR0");
			break;
		case TORVODOR_MIGRATED_FLAG:
			pTag = new MCtag(TORVODOR_MIGRATED_FLAG, "TORVODOR0");
			break;
		}

		if (dataSet.contains(pTag))
		{
			value = dataSet.getIntValue(pTag, 0);
		}

		return value;
	}
	
	public String getTorvodorAllSourceAETitles(){
		MCtag pTag = new MCtag(TORVODOR_ALLSOURCE_AE_TITLES, "TORVODOR0");
		return dataSet.getStringValue(pTag, 0, null);
	}

	public String getPatientIDIssuer()
	{
		// Standard Issuer of Patient ID element (0010,0021), read through the backslash-joining
		// string lookup.
		return getStringValue(0x00100021, null);
	}

	public MCattributeSet getDataSet()
	{
		return dataSet;
	}
	
	public String getCustomTagID() {
		MCtag pTag = new MCtag(TORVODOR_CUSTOM_TAG_ID, "TORVODOR0");
		return dataSet.getStringValue(pTag, 0, null);
	}
	
	/**
	 * Same lookup as getCustomTagID, but the element number comes from the caller.
	 */
	public String getValueForCustomTag(final int customTag) {
		final MCtag pTag = new MCtag(customTag, "TORVODOR0");
		return dataSet.getStringValue(pTag, 0, null);
	}
	
	public String getPrivateTagValue(String privateCode, int privateGroupNumber, int privateElementNumber) {
		MCtag mcTag = new MCtag(privateCode, privateGroupNumber,
				privateElementNumber);
		return dataSet.getStringValue(mcTag, 0, null);
	}
	
	public Object getPrivateTagRawValue(final String privateCode, final int privateGroupNumber,
			final int privateElementNumber) {
		MCtag mcTag = new MCtag(privateCode, privateGroupNumber,
				privateElementNumber);
		return getPrivateTagRawValue(mcTag);
	}
	
	/**
	 * Returns whatever the library holds for the tag, or null when the tag is absent. For a
	 * sequence this is an MCitem array, as getPrivateSequenceValues expects.
	 */
	public Object getPrivateTagRawValue(MCtag mcTag) {
		if ( dataSet.contains(mcTag) ) {
			return dataSet.getValues(mcTag);
		}
		return null;
	}
	
	
    /**
     * privateCreatorTag is the attribute whose raw value is read as the sequence. Each item is
     * asked for value indexOfItem of sequenceTag, and items without one are skipped. Returns null
     * when the attribute is missing or is not a sequence, otherwise a list that may be empty.
     */
    public List<String> getPrivateSequenceValues(MCtag privateCreatorTag,
                                                 MCtag sequenceTag, int indexOfItem) {
        List<String> dataValuesToReturn = null;
        Object sequenceValue = getPrivateTagRawValue(privateCreatorTag) ;
        if ( sequenceValue instanceof MCitem[]) {
            dataValuesToReturn = new ArrayList<String>() ;
            MCitem[] mcItems = (MCitem[]) sequenceValue ;
            for ( MCitem mCitem : mcItems ) {
                String mcItemValue = mCitem.getStringValue(sequenceTag,
                        indexOfItem, null) ;
                if ( mcItemValue!= null ) {
                    dataValuesToReturn.add(mcItemValue);
                }
            }
        } else if (sequenceValue != null ) {
            // A present value that is not a sequence is logged, and null is still returned.
            itsLogger.error("The private attribute is present for the private creator code "
                    + privateCreatorTag.privateCode() + "but value type is not a sequence type");

        }
        return dataValuesToReturn;
    }
	
	/**
	 * Releases the wrapped set, which getDataSet also hands out, so no reads through either should
	 * follow.
	 */
	public void dispose()
	{
		if (dataSet != null)
		{
			dataSet.dispose();
		}
	}

}
