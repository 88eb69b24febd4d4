/*
 * Converts between an AUModel and a DICOM object that carries a waveform. Reading fills patient
 * fields through a shared helper, then fillAUModelWithWaveInfo takes values from the first item of
 * the waveform sequence and its nested channel sequences, plus several top-level and private
 * attributes. Writing first sets the Latin-1 character set when the model cannot be encoded as
 * US-ASCII, then fills general attributes, then builds the nested waveform items and private tags
 * in fillDicomFileWithAUModel. The private tags are shared constants, so both directions use the
 * same identifiers.
 */
package com.zennerel.dicom.util;

import com.torvodor.util.DateFormatUtilities;
import com.zennerel.dicom.model.AUModel;
import com.zennerel.mcw.MCfile;
import com.zennerel.mcw.MCitem;
import com.zennerel.mcw.MCtag;
import com.zennerel.mcw.MCvr;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Date;

/**
 * A util class for both loading from and generating MCFiles for the waveform module.
 */

public class DicomAUUtils
{
    public static final String MERGE = "Merge";
    /**
     * Index of the first value or item; only the first item of each sequence is read.
     */
    private static final int ZERO_INDEX = 0;
    /**
     * Private tags built from the MERGE private code: the 0x10 tag carries the source name and the
     * 0x11 tag the login name, in both directions.
     */
    private static final MCtag MERGE_TAG = new MCtag(MERGE, 9, 0x10);
    private static final MCtag LOGIN_USER_TAG = new MCtag(MERGE, 9, 0x11);
    private static final String TORVODOR0_PRIVATE_CODE = "TORVODOR0";
    private static final int TORVODOR0_PRIVATE_GROUP = 35;
    /**
     * A second private tag that receives the login name on write; the reader does not consult it.
     */
    private static final MCtag TORVODOR0_LOGIN_NAME =
        new MCtag(TORVODOR0_PRIVATE_CODE, TORVODOR0_PRIVATE_GROUP, 0x78);

    /**
     * Generate the AUModel from a dcm file path.
     *
     * @param theFileName the dcm file path.
     * @return the generated AU model.
     */
    public static AUModel generateAUModelFromDcm(String theFileName)
    {
        // Reads a whole Part 10 file, then delegates to getAUModelFromDcmFile.
        MCfile aDcmfile = new MCfile();
        aDcmfile.readP10File(theFileName);

        return getAUModelFromDcmFile(aDcmfile);
    }

    /**
     * Get the AUModel from a MCFile object.
     *
     * @param theDcmFile the MCFile object.
     * @return the generated AU model.
     */
    public static AUModel getAUModelFromDcmFile(MCfile theDcmFile)
    {
        AUModel anAUModel = new AUModel();

        // Exceptions in the wave step are caught inside it, so patient fields filled here survive
        // a file with bad or missing waveform data.
        NonImageUtils.fillNonImageModelWithPatientInfo(theDcmFile, anAUModel);
        fillAUModelWithWaveInfo(theDcmFile, anAUModel);

        return anAUModel;
    }

    /**
     * Generate the corresponding dcm file for an AUModel.
     *
     * @param theAUModel the au model.
     * @return the corresponding dcm file.
     */
    public static MCfile getDcmFileFromAUModel(AUModel theAUModel)
    {
        MCfile aDcmFile = new MCfile();

        // The character set is decided from the whole model before any attribute is written, and
        // each call uses a fresh encoder rather than sharing CharsetEncoder state.
        CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
        if (!theAUModel.canBeEncodedBy(asciiEncoder)) {
            // (0008,0005) Specific Character Set
            aDcmFile.setValue(0x00080005, "ISO_IR 100");
        }

        NonImageUtils.fillMCfileWithGeneralAttributes(theAUModel, aDcmFile);
        fillDicomFileWithAUModel(theAUModel, aDcmFile);

        return aDcmFile;
    }

    /**
     * Reads only when (5400,0100) exists, so a file without it leaves every wave, private-tag and
     * date field unset, including values that sit outside the sequence. Any exception inside, such
     * as waveform data that is not a byte[] failing the cast, stops reading at that point and
     * keeps the fields already set.
     */
    private static void fillAUModelWithWaveInfo(MCfile theDcmFile, AUModel theAUModel)
    {
        try
        {
            // (5400,0100) Waveform Sequence
            if (theDcmFile.contains(0x54000100))
            {
                MCitem aWaveFormSequence = theDcmFile
                    .getItem(0x54000100, ZERO_INDEX);

                theAUModel.setWaveformOriginality(
                    aWaveFormSequence.getStringValue(0x003A0004, ZERO_INDEX, null));
                theAUModel.setNumberofWaveformSamples(aWaveFormSequence.getStringValue(
                    0x003A0010, ZERO_INDEX, null));
                theAUModel.setSamplingFrequency(
                    aWaveFormSequence.getStringValue(0x003A001A, ZERO_INDEX, null));
                // Set to the current time at read, not taken from the file.
                theAUModel.setDateTime(new Date());
                theAUModel.setNumberofChannels(aWaveFormSequence.getStringValue(
                    0x50002004, ZERO_INDEX, null));

                theAUModel.setWaveformBitsAllocated(aWaveFormSequence.getStringValue(
                    0x54001004, ZERO_INDEX, null));
                theAUModel.setWaveformData(
                    (byte[])aWaveFormSequence.getValue(0x54001010, ZERO_INDEX, null));
                theAUModel.setWaveformSampleInterpretation(aWaveFormSequence.getStringValue(
                    0x54001006, ZERO_INDEX, null));

                // (003A,0200) Channel Definition Sequence
                if (aWaveFormSequence.contains(0x003A0200))
                {
                    // Only the first channel definition item, and only its first channel source
                    // item, are read; further channels are ignored.
                    MCitem aChanneDefinitionSequence = aWaveFormSequence
                        .getItem(0x003A0200, ZERO_INDEX);
                    theAUModel.setWaveformBitsStored(aChanneDefinitionSequence.getStringValue(
                        0x003A021A, ZERO_INDEX, null));

                    // (003A,0208) Channel Source Sequence
                    if (aChanneDefinitionSequence.contains(0x003A0208))
                    {
                        MCitem aChannelSourceSequence = aChanneDefinitionSequence
                            .getItem(0x003A0208, ZERO_INDEX);
                        theAUModel.setCodeValue(aChannelSourceSequence
                            .getStringValue(0x00080100, ZERO_INDEX, null));
                        theAUModel.setCodeMeaning(aChannelSourceSequence
                            .getStringValue(0x00080104, ZERO_INDEX, null));
                        theAUModel.setCodingSchemeDesignator(aChannelSourceSequence
                            .getStringValue(0x00080102, ZERO_INDEX, null));
                    }
                }

                String aMergeTag =
                    theDcmFile.getStringValue(MERGE_TAG, ZERO_INDEX, null);
                theAUModel.setSourceName(aMergeTag);
                String aUserLoginTag =
                    theDcmFile.getStringValue(LOGIN_USER_TAG, ZERO_INDEX, null);
                theAUModel.setLoginName(aUserLoginTag);

                // (0008,0023) and (0008,0033) are parsed again below, so the non-image date and
                // time and the content date and time receive the same values.
                Date aDate = DateFormatUtilities.parseDICOMDate(
                    theDcmFile.getStringValue(0x00080023, ZERO_INDEX, null));
                theAUModel.setNonImageDate(aDate);
                aDate = DateFormatUtilities.parseDICOMTime(
                    theDcmFile.getStringValue(0x00080033, ZERO_INDEX, null));
                theAUModel.setNonImageTime(aDate);
                theAUModel.setStudyID(
                    theDcmFile.getStringValue(0x00200010, ZERO_INDEX, null));
                theAUModel.setModality(
                    theDcmFile.getStringValue(0x00080060, ZERO_INDEX, null));
                theAUModel.setStationName(
                    theDcmFile.getStringValue(0x00081010, ZERO_INDEX, null));
                // Acquisition date-time (0008,002A) is kept as its raw string.
                theAUModel.setAcquisitionDateTime(
                    theDcmFile.getStringValue(0x0008002A, ZERO_INDEX, null));

                aDate = DateFormatUtilities.parseDICOMDate(
                    theDcmFile.getStringValue(0x00080023, ZERO_INDEX, null));
                theAUModel.setContentDate(aDate);
                aDate = DateFormatUtilities.parseDICOMTime(
                    theDcmFile.getStringValue(0x00080033, ZERO_INDEX, null));
                theAUModel.setContentTime(aDate);
            }
        } catch (Exception e) {
            // Missing or unreadable waveform attributes are ignored.
        }
    }

    private static void fillDicomFileWithAUModel(AUModel theAuModel, MCfile theDcmfile)
    {
        // The waveform item is filled and set on the file first; the channel definition item is
        // attached to it afterwards.
        MCitem aWaveFormSequenceItem = new MCitem("WAVEFORM_SEQUENCE");
        aWaveFormSequenceItem.setValue(0x003A0004, theAuModel.getWaveformOriginality());
        aWaveFormSequenceItem.setValue(0x003A0010,
            theAuModel.getNumberofWaveformSamples());
        aWaveFormSequenceItem.setValue(0x003A001A, theAuModel.getSamplingFrequency());
        aWaveFormSequenceItem.setValue(0x50002004,
            theAuModel.getNumberofChannels());
        aWaveFormSequenceItem.setValue(0x54001004,
            theAuModel.getWaveformBitsAllocated());
        aWaveFormSequenceItem.setValue(0x54001010, theAuModel.getWaveformData());
        aWaveFormSequenceItem.setValue(0x54001006,
            theAuModel.getWaveformSampleInterpretation());
        theDcmfile.setValue(0x54000100, aWaveFormSequenceItem);

        // The channel definition item holds bits stored and contains the channel source item,
        // which holds code value, meaning and scheme designator.
        MCitem aChannelDefinitionSequence = new MCitem("CHANNEL_DEFINITION_SEQUENCE");
        MCitem aChannelSourceSequence = new MCitem("CHANNEL_SOURCE_SEQUENCE");
        aChannelSourceSequence
        .setValue(0x00080100, theAuModel.getCodeValue());
        aChannelSourceSequence
        .setValue(0x00080104, theAuModel.getCodeMeaning());
        aChannelSourceSequence.setValue(0x00080102,
            theAuModel.getCodingSchemeDesignator());

        aChannelDefinitionSequence
        .setValue(0x003A0208, aChannelSourceSequence);
        aChannelDefinitionSequence
        .setValue(0x003A021A, theAuModel.getWaveformBitsStored());
        aWaveFormSequenceItem
        .setValue(0x003A0200, aChannelDefinitionSequence);

        /** Now populate the private tags. */
        theDcmfile.addAttribute(MERGE_TAG, MCvr.LO);
        // Each private tag is registered with VR LO before its value is set, and the login name
        // goes into two private tags.
        theDcmfile.setValue(MERGE_TAG, theAuModel.getSourceName());
        theDcmfile.addAttribute(LOGIN_USER_TAG, MCvr.LO);
        theDcmfile.setValue(LOGIN_USER_TAG, theAuModel.getLoginName());
        theDcmfile.addAttribute(TORVODOR0_LOGIN_NAME, MCvr.LO);
        theDcmfile.setValue(TORVODOR0_LOGIN_NAME, theAuModel.getLoginName());

        // Non-Image Date/Time.
        if (theAuModel.getNonImageDate() != null)
        {
            theDcmfile.setValue(0x00080023,
                DateFormatUtilities.dicomDateFormat(theAuModel.getNonImageDate()));
        }
        if (theAuModel.getNonImageTime() != null)
        {
            theDcmfile.setValue(0x00080033,
                DateFormatUtilities.dicomTimeFormat(theAuModel.getNonImageTime()));
        }

        // Written whether or not the station name is null.
        theDcmfile.setValue(0x00081010, theAuModel.getStationName());

        /** acquisition tag. */
        if ((theAuModel.getNonImageDate() != null) && (theAuModel.getNonImageTime() != null))
        {
            // Built only when both parts exist, by joining the formatted date and time: if they
            // format as 20101119 and 160901, the result is 20101119160901.
            theDcmfile.setValue(0x0008002A, DateFormatUtilities
                .dicomDateFormat(theAuModel.getNonImageDate())
                + DateFormatUtilities.dicomTimeFormat(theAuModel.getNonImageTime()));
        }

        // Content Date/Time.
        if (theAuModel.getContentDate() != null)
        {
            // Written after the non-image values, so when both are present the content date and
            // time replace them in (0008,0023) and (0008,0033).
            theDcmfile.setValue(0x00080023, DateFormatUtilities.dicomDateFormat(theAuModel
                .getContentDate()));
        }
        if (theAuModel.getContentTime() != null)
        {
            theDcmfile.setValue(0x00080033, DateFormatUtilities.dicomTimeFormat(theAuModel
                .getContentTime()));
        }
    }
}
