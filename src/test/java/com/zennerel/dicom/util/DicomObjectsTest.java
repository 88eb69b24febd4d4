/*
 * Builds DICOM data in memory through MCfile and the SR, DOC and AU models, writes it to Part 10
 * files in a temporary folder and reads it back. The tests check that values, nested sequence
 * items, character sets and derived fields survive the round trip. write and read perform the file
 * step, patient fills the same patient, study and series values into each non-image model, and
 * value fetches a single rule-engine value. Other tests cover status-code helpers, attribute
 * modifications, public and private tag reads through DicomObject, and rule conditions. One test
 * runs DICOMEncoder's main in a child JVM with the temporary folder as its working directory.
 */
package com.zennerel.dicom.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvodor.dicomobject.DicomObject;
import com.torvodor.dicomproxy.DICOMAttributeModification;
import com.torvodor.testutil.JavaRun;
import com.zennerel.dicom.model.AUDicomSeries;
import com.zennerel.dicom.model.AUModel;
import com.zennerel.dicom.model.BasicTextSRSeries;
import com.zennerel.dicom.model.DOCModel;
import com.zennerel.dicom.model.DicomDOCSeries;
import com.zennerel.dicom.model.SRModel;
import com.zennerel.mcw.MCfile;
import com.zennerel.mcw.MCtag;
import com.zennerel.rulesengine.conditions.ConditionTargetUtils;
import com.zennerel.rulesengine.conditions.DicomTag;
import com.zennerel.rulesengine.valuetypes.TargetValue;
import com.zennerel.rulesengine.valuetypes.Comparer;
import com.zennerel.rulesengine.conditions.ComparisonOp;
import com.zennerel.util.MergecomUtils;

public class DicomObjectsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * When the data set lacks 0x00080016, fills it and 0x00080018 with fixed UIDs before writing,
     * since objects built in tests may have neither. Values that are already present are kept. The
     * file is written into the temporary folder through the stream's channel.
     */
    private File write(MCfile theFile, String theName) throws Exception
    {
        if (!theFile.contains(0x00080016))
        {
            theFile.setValue(0x00080016, "1.2.840.10008.5.1.4.1.1.7");
            theFile.setValue(0x00080018, "1.2.3.4.5.9");
        }
        File aFile = new File(folder.getRoot(), theName);
        // try-with-resources closes the stream, and with it the channel, so the file is complete
        // before any test reads it back.
        try (FileOutputStream anOut = new FileOutputStream(aFile))
        {
            theFile.writeP10File(anOut.getChannel());
        }
        return aFile;
    }

    private static MCfile read(File theFile)
    {
        MCfile aFile = new MCfile();
        aFile.readP10File(theFile.getPath());
        return aFile;
    }

    /**
     * theMonth is a zero-based Calendar month constant, and the instant is built in the JVM's
     * default time zone.
     */
    private static java.util.Date date(int theYear, int theMonth, int theDay, int theHour, int theMinute)
    {
        return new GregorianCalendar(theYear, theMonth, theDay, theHour, theMinute).getTime();
    }

    /**
     * Gives every model the same patient, study and series values, with instance number 3. Only
     * the SOP instance UID is passed in by the caller.
     */
    private static void patient(com.zennerel.dicom.model.NonImageModel theModel, String theSopInstanceUid)
    {
        theModel.setPatientID("P100");
        theModel.setPatientName("Doe^John");
        theModel.setAccessionNumber("A42");
        theModel.setStudyInstanceUID("1.2.3.4");
        theModel.setSeriesInstanceUID("1.2.3.4.5");
        theModel.setSOPInstanceUID(theSopInstanceUid);
        theModel.setStudyDate(date(2024, Calendar.FEBRUARY, 29, 0, 0));
        theModel.setInstanceNumber(3);
    }

    @Test
    public void encoderWritesItsMrObjectWithNestedSequences() throws Exception
    {
        // The encoder writes to c:\tmp\f11.dcm. Where backslash is not a path separator, that
        // becomes a single file name inside the working directory, which is where the test looks
        // for it.
        JavaRun aRun = JavaRun.run(null, folder.getRoot(), Arrays.asList(), "com.zennerel.dicom.util.DICOMEncoder");
        assertEquals(aRun.out, 0, aRun.exitCode);
        File aWritten = new File(folder.getRoot(), "c:\\tmp\\f11.dcm");
        assertTrue(aWritten.exists());
        MCfile aFile = read(aWritten);

        DicomObject anObject = new DicomObject(aFile);
        assertEquals("1.2.840.10008.5.1.4.1.1.4", aFile.getSOPClassUID());
        // The character set element 0x00080005 must read ISO_IR 100, and the patient name must
        // start with U+00C3 and end with "yyyyyy".
        assertEquals("ISO_IR 100", anObject.getStringValue(0x00080005));
        assertTrue(anObject.getStringValue(0x00100010).endsWith("yyyyyy"));
        assertEquals('\u00c3', anObject.getStringValue(0x00100010).charAt(0));
        assertEquals(2, anObject.getIntValue(0x00700021));
        assertEquals("0.1\\0.2\\0.3\\0.4", anObject.getStringValue(0x00700022));
        // getValueCount on a sequence tag counts its items. getItem is zero-based, as the loop in
        // a later test also shows, so index 2 is the third of the three items.
        assertEquals(1, aFile.getValueCount(0x00081111));
        assertEquals(3, aFile.getValueCount(0x00081115));
        assertEquals("9.7.6.5.4.321.2", aFile.getItem(0x00081115, 2).getStringValue(0x0020000E, 0));
        assertEquals("1.2.3.4.5.1", aFile.getItem(0x00081115, 1).getItem(0x00081199, 1).getStringValue(0x00081155, 0));
    }

    @Test
    public void basicTextReportRoundTripsThroughAFile() throws Exception
    {
        // Builds a fully filled report, writes it with getDICOMSRFromSRModel, and reads it back
        // with getSRModelFromDicomFile. That call is given the tag 0x0040A073, the codes 121008
        // and DCM:121018, and an empty list.
        SRModel aModel = new SRModel();
        patient(aModel, "1.2.3.4.5.6");
        aModel.setSOPClassUID(DicomSRUtils.DICOM_SR_SOP_CLASS_UID);
        aModel.setModality("SR");
        aModel.setReadingPhysician("Smith^Anna");
        aModel.setRadiologistName("Smith^Anna");
        aModel.setTechnologistName("Lee^Sam");
        aModel.setAttendingDoctorName("House^Greg");
        aModel.setStatus(SRModel.ReportStatus.COMPLETE);
        aModel.setStatusCode(DicomSRUtils.FINAL_STATUS_CODE);
        aModel.setDocumentTitle("Diagnostic Imaging Report");
        aModel.setDateTime(date(2024, Calendar.MARCH, 1, 9, 30));
        // The two addReport texts come back as one report entry, with each line followed by \r\n.
        aModel.addReport("No acute findings.");
        aModel.addReport("Follow up in six months.");

        File aFile = write(DicomSRUtils.getDICOMSRFromSRModel(aModel), "report.dcm");
        SRModel aCopy = DicomSRUtils.getSRModelFromDicomFile(aFile.getPath(), Arrays.asList("0x0040A073"),
                Arrays.asList("121008", "DCM:121018"), Collections.<String>emptyList());

        assertEquals("Doe^John", aCopy.getPatientName());
        assertEquals("P100", aCopy.getPatientID());
        assertEquals(SRModel.ReportStatus.COMPLETE, aCopy.getStatus());
        assertEquals("F", aCopy.getStatusCode());
        assertEquals("Smith^Anna", aCopy.getRadiologistName());
        assertEquals("Lee^Sam", aCopy.getTechnologistName());
        assertEquals("House^Greg", aCopy.getAttendingDoctorName());
        assertEquals("Diagnostic Imaging Report", aCopy.getDocumentTitle());
        assertEquals(aModel.getDateTime(), aCopy.getDateTime());
        List<String> aReports = aCopy.getReports();
        // Besides the report text, the rebuilt model carries generated lines for the observer, the
        // procedure's study UID and the verification time, but no subject name line.
        assertTrue(aReports.toString(), aReports.contains("No acute findings.\r\nFollow up in six months.\r\n"));
        assertTrue(aReports.toString(), aReports.contains("Person Observer Name: Smith^Anna"));
        assertTrue(aReports.toString(), aReports.contains("Procedure Study Instance UID: 1.2.3.4"));
        // The verification time is printed without zero padding, so 9:30 on 1 March 2024 gives
        // 2024-3-1,9:30:0:0.
        assertTrue(aReports.toString(), aReports.contains("Verification DateTime : 2024-3-1,9:30:0:0"));
        assertFalse(aReports.toString(), aReports.contains("Subject Name: Doe^John"));

        // The series counts only report models, so the AUModel added next to the copy leaves the
        // count at 1.
        BasicTextSRSeries aSeries = new BasicTextSRSeries("1.2.3.4.5");
        aSeries.addNonImageModels(Arrays.asList(aCopy));
        aSeries.addNonImageModel(new AUModel());
        assertEquals(1, aSeries.getReportCount());
        assertEquals("SR", aSeries.getModality());
    }

    @Test
    public void reportHoldsTheDefinedRelationshipTypes() throws Exception
    {
        // Even a minimal report gets five items in 0x0040A730. Their 0x0040A010 relationship types
        // come in a fixed order: one HAS CONCEPT MOD, three HAS OBS CONTEXT, then CONTAINS.
        SRModel aModel = new SRModel();
        patient(aModel, "1.2.3.4.5.7");
        aModel.setReadingPhysician("Smith^Anna");
        aModel.addReport("No acute findings.");
        MCfile aFile = read(write(DicomSRUtils.getDICOMSRFromSRModel(aModel), "terms.dcm"));
        List<String> aTerms = new java.util.ArrayList<String>();
        for (int i = 0; i < aFile.getValueCount(0x0040A730); i++)
            aTerms.add(aFile.getItem(0x0040A730, i).getStringValue(0x0040A010, 0));
        assertEquals(Arrays.asList("HAS CONCEPT MOD", "HAS OBS CONTEXT", "HAS OBS CONTEXT", "HAS OBS CONTEXT", "CONTAINS"), aTerms);
    }

    @Test
    public void latin1TextOfNestedItemsIsWrittenInTheCharacterSet() throws Exception
    {
        SRModel aModel = new SRModel();
        patient(aModel, "1.2.3.4.5.8");
        aModel.setSOPClassUID(DicomSRUtils.DICOM_SR_SOP_CLASS_UID);
        aModel.setReadingPhysician("Weiß^Jörg");
        aModel.addReport("Größe: 4 mm, Kontrast ähnlich.");
        File aFile = write(DicomSRUtils.getDICOMSRFromSRModel(aModel), "latin1.dcm");
        // Finding the text when the raw file bytes are read as ISO-8859-1 shows that the nested
        // text item is stored in that one-byte encoding.
        assertTrue(new String(Files.readAllBytes(aFile.toPath()), "ISO-8859-1").contains("Größe: 4 mm, Kontrast ähnlich."));
        SRModel aCopy = DicomSRUtils.getSRModelFromDicomFile(aFile.getPath(), Arrays.asList("0x0040A073"),
                Arrays.asList("121008", "DCM:121018"), Collections.<String>emptyList());
        assertTrue(aCopy.getReports().toString(), aCopy.getReports().contains("Größe: 4 mm, Kontrast ähnlich.\r\n"));
        assertTrue(aCopy.getReports().toString(), aCopy.getReports().contains("Person Observer Name: Weiß^Jörg"));

        // Here 0x00080005 is set after the text value it governs, yet the umlauts still read back
        // intact, so the order of the setValue calls does not matter.
        MCfile anOrdered = new MCfile();
        anOrdered.setValue(0x00104000, "Kopf für Größe");
        anOrdered.setValue(0x00080005, "ISO_IR 100");
        assertEquals("Kopf für Größe", read(write(anOrdered, "ordered.dcm")).getStringValue(0x00104000, 0));
    }

    @Test
    public void reportStatusHelpers()
    {
        // A complete, verified report gives FI and a complete, unverified one gives PR, with case
        // ignored. Code "f" maps to FI and an empty code to null. getStatusCode shortens PR to P
        // and returns an unknown value such as XX unchanged.
        assertEquals("FI", DicomSRUtils.getReportStatusFromTag("complete", "Verified"));
        assertEquals("PR", DicomSRUtils.getReportStatusFromTag("COMPLETE", "UNVERIFIED"));
        assertEquals("FI", DicomSRUtils.getReportStatusFromCode("f"));
        assertNull(DicomSRUtils.getReportStatusFromCode(""));
        assertEquals("P", DicomSRUtils.getStatusCode("PR"));
        assertEquals("XX", DicomSRUtils.getStatusCode("XX"));
        assertEquals(SRModel.ReportStatus.ADDENDUM.getValue(), DicomSRUtils.getDisplayNamefromStatusCode("A"));
        // isValidInteger accepts leading zeros but rejects a decimal point.
        assertTrue(DicomSRUtils.isValidInteger("0042"));
        assertFalse(DicomSRUtils.isValidInteger("4.2"));
    }

    @Test
    public void encapsulatedPdfIsWrittenAndExtracted() throws Exception
    {
        // Content and acquisition times are set as times on 1 January 1970. After the round trip
        // they are joined with the content date, giving 2 March 2024 14:05.
        DOCModel aModel = new DOCModel(null);
        patient(aModel, "1.2.3.4.5.7");
        aModel.setSOPClassUID(DicomDOCUtils.DOC_SOP_CLASS_UID);
        aModel.setDocumentTitle("Cardiology report");
        aModel.setMIME_Type("application/pdf");
        aModel.setStatus(SRModel.ReportStatus.COMPLETE);
        aModel.setStatusCode("F");
        aModel.setContentDate(date(2024, Calendar.MARCH, 2, 0, 0));
        aModel.setContentTime(date(1970, Calendar.JANUARY, 1, 14, 5));
        aModel.setAcquisitionTime(date(1970, Calendar.JANUARY, 1, 14, 5));
        MCfile aFile = DicomDOCUtils.getMCfileFromDOCModel(aModel);
        // A model with only ASCII text gets no 0x00080005.
        assertFalse(aFile.contains(0x00080005));
        byte[] aPdf = "%PDF-1.4 minimal document\n%%EOF\n".getBytes("US-ASCII");
        // The PDF bytes are put into 0x00420011 after the file is built from the model.
        aFile.setValue(0x00420011, aPdf);
        File aWritten = write(aFile, "doc.dcm");

        MCfile aRead = read(aWritten);
        // 0x00080032 is written as HHmmss, so 14:05 becomes 140500.
        assertEquals("140500", aRead.getStringValue(0x00080032, 0));
        File aCache = folder.newFolder("cache");
        // Extraction writes the document to <SOP instance UID>.pdf in the cache folder, plus an
        // HTML file that contains the PDF's absolute path. An empty MCfile gives null instead.
        DOCModel aCopy = DicomDOCUtils.getDOCModelFromMCfile(aRead, aCache.getPath());
        assertEquals("Cardiology report", aCopy.getDocumentTitle());
        assertEquals(SRModel.ReportStatus.COMPLETE, aCopy.getStatus());
        assertEquals("F", aCopy.getStatusCode());
        assertEquals(date(2024, Calendar.MARCH, 2, 14, 5), aCopy.getDateTime());
        assertEquals(date(2024, Calendar.MARCH, 2, 14, 5), aCopy.getAcquisitionDateTime());
        File aPdfFile = new File(aCache, "1.2.3.4.5.7.pdf");
        assertArrayEquals(aPdf, Files.readAllBytes(aPdfFile.toPath()));
        assertTrue(Files.readString(new File(aCache, "1.2.3.4.5.7.html").toPath()).contains(aPdfFile.getAbsolutePath()));
        assertNull(DicomDOCUtils.getDOCModelFromMCfile(new MCfile(), aCache.getPath()));

        DicomDOCSeries aSeries = new DicomDOCSeries("1.2.3.4.5");
        aSeries.addNonImageModel(aCopy);
        assertEquals(1, aSeries.getReportCount());
        assertEquals("DOC", aSeries.getModality());
    }

    @Test
    public void audioObjectKeepsItsWaveform() throws Exception
    {
        // Eight unsigned 8-bit samples at 8000 Hz on one channel. The waveform bytes must come
        // back unchanged after the file round trip.
        AUModel aModel = new AUModel();
        patient(aModel, "1.2.3.4.5.8");
        aModel.setSOPClassUID("1.2.840.10008.5.1.4.1.1.9.4.1");
        aModel.setModality("AU");
        aModel.setWaveformOriginality("ORIGINAL");
        aModel.setNumberofWaveformSamples("8");
        aModel.setSamplingFrequency("8000");
        aModel.setNumberofChannels("1");
        aModel.setWaveformBitsAllocated("8");
        aModel.setWaveformBitsStored("8");
        aModel.setWaveformSampleInterpretation("UB");
        aModel.setCodeValue("110500");
        aModel.setCodeMeaning("Voice");
        aModel.setCodingSchemeDesignator("DCM");
        aModel.setLoginName("doctor");
        aModel.setSourceName("Dictaphone");
        aModel.setWaveformData(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        // Date and time are set separately and come back joined as yyyyMMddHHmmss, so 3 March 2024
        // at 08:15 gives 20240303081500.
        aModel.setNonImageDate(date(2024, Calendar.MARCH, 3, 0, 0));
        aModel.setNonImageTime(date(1970, Calendar.JANUARY, 1, 8, 15));

        File aWritten = write(DicomAUUtils.getDcmFileFromAUModel(aModel), "audio.dcm");
        AUModel aCopy = DicomAUUtils.generateAUModelFromDcm(aWritten.getPath());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, aCopy.getWaveformData());
        assertEquals("8", aCopy.getNumberofWaveformSamples());
        assertEquals("8000", aCopy.getSamplingFrequency());
        assertEquals("Voice", aCopy.getCodeMeaning());
        assertEquals("8", aCopy.getWaveformBitsStored());
        assertEquals("doctor", aCopy.getLoginName());
        assertEquals("Dictaphone", aCopy.getSourceName());
        assertEquals("P100", aCopy.getPatientID());
        assertEquals(Integer.valueOf(3), aCopy.getInstanceNumber());
        assertEquals("20240303081500", aCopy.getAcquisitionDateTime());

        AUDicomSeries aSeries = new AUDicomSeries("1.2.3.4.5");
        aSeries.addNonImageModel(aCopy);
        assertEquals(1, aSeries.getAUModelList().size());
        // deleteModel finds the model by SOP instance UID and returns true when it removes it.
        assertTrue(aSeries.deleteModel("1.2.3.4.5.8"));
    }

    @Test
    public void modelsNotInAsciiAskForLatin1()
    {
        SRModel aModel = new SRModel();
        aModel.setPatientName("Doe^John");
        // canBeEncodedBy checks the model's text against the encoder. An ASCII name passes and
        // umlauts fail, and such a model is written with ISO_IR 100 in 0x00080005.
        assertTrue(aModel.canBeEncodedBy(Charset.forName("US-ASCII").newEncoder()));
        aModel.setPatientName("Müller^Jörg");
        assertFalse(aModel.canBeEncodedBy(Charset.forName("US-ASCII").newEncoder()));
        assertEquals("ISO_IR 100", DicomSRUtils.getDICOMSRFromSRModel(aModel).getStringValue(0x00080005, 0));

        DOCModel aDocument = new DOCModel(null);
        aDocument.setStatus(SRModel.ReportStatus.PARTIAL);
        // A DOCModel built with null and given only a status still passes the ASCII check.
        assertTrue(aDocument.canBeEncodedBy(Charset.forName("US-ASCII").newEncoder()));
    }

    @Test
    public void modificationsApplyToTheDataSet() throws Exception
    {
        MCfile aFile = new MCfile();
        aFile.setValue(0x00100010, "Doe^John");
        aFile.setValue(0x00100021, "HOSP");
        com.zennerel.mcw.MCitem aQualifiers = new com.zennerel.mcw.MCitem("QUALIFIERS");
        aQualifiers.setValue(0x00400032, "1.2.3");
        aFile.setValue(0x00100024, aQualifiers);
        // After this run, a present value is replaced (Roe^Jane over Doe^John, CLINIC over HOSP)
        // and the 0x00100024 item is gone. An empty value does not add 0x00080050.
        MergecomUtils.applyModifications(aFile, Arrays.asList(
                new DICOMAttributeModification(0x0010, 0x0010, DICOMAttributeModification.ADD_IF_NOT_PRESENT, "Roe^Jane"),
                new DICOMAttributeModification(0x0010, 0x0021, DICOMAttributeModification.ADD_IF_NOT_PRESENT, "CLINIC"),
                new DICOMAttributeModification(0x0008, 0x0050, DICOMAttributeModification.ADD_IF_NOT_PRESENT, "")));
        assertEquals("Roe^Jane", aFile.getStringValue(0x00100010, 0));
        assertEquals("CLINIC", aFile.getStringValue(0x00100021, 0));
        assertFalse(aFile.contains(0x00100024));
        assertFalse(aFile.contains(0x00080050));
        // With the array overload, a null value removes the tag.
        MergecomUtils.applyModifications(aFile, new DICOMAttributeModification[] {
                new DICOMAttributeModification(0x0010, 0x0010, DICOMAttributeModification.ADD_IF_NOT_PRESENT, null)});
        assertFalse(aFile.contains(0x00100010));
        // With an empty ini file, initializeMergeCOM returns false.
        assertFalse(MergecomUtils.initializeMergeCOM(folder.newFile("mc.ini").getPath()));
    }

    @Test
    public void dicomObjectReadsPublicAndPrivateTags() throws Exception
    {
        MCfile aFile = new MCfile();
        aFile.setValue(0x00100021, "HOSP");
        aFile.addValue(0x00080008, "ORIGINAL");
        aFile.addValue(0x00080008, "PRIMARY");
        aFile.setValue(0x00280010, "512");
        aFile.setValue(0x00200013, "7");
        // Private tags are addressed by creator, group 0x23 and element. Two creators both use
        // element 0x01, and each read must return its own creator's value.
        aFile.addAttribute(new MCtag("TORVODOR0", 0x23, 0x01), com.zennerel.mcw.MCvr.LO);
        aFile.setValue(new MCtag("TORVODOR0", 0x23, 0x01), "1.9.9");
        aFile.addAttribute(new MCtag("TORVODOR0", 0x23, 0x18), com.zennerel.mcw.MCvr.LO);
        aFile.setValue(new MCtag("TORVODOR0", 0x23, 0x18), "1");
        aFile.addAttribute(new MCtag("OTHER", 0x23, 0x01), com.zennerel.mcw.MCvr.LO);
        aFile.setValue(new MCtag("OTHER", 0x23, 0x01), "other vendor");
        aFile.addAttribute(new MCtag("TORVODOR0", 0x23, 0x78), com.zennerel.mcw.MCvr.LO);
        aFile.setValue(new MCtag("TORVODOR0", 0x23, 0x78), "doctor");
        aFile.setValue(0x00081110, null);
        DicomObject anObject = new DicomObject(read(write(aFile, "object.dcm")));

        assertEquals("HOSP", anObject.getPatientIDIssuer());
        assertEquals("ORIGINAL\\PRIMARY", anObject.getStringValue(0x00080008));
        // Getters that take a default return it for missing tags: "none" for 0x00080060 and -1 for
        // 0x00280011.
        assertEquals("none", anObject.getStringValue(0x00080060, "none"));
        assertEquals(512, anObject.getIntValue(0x00280010));
        assertEquals(7L, anObject.getLongValue(0x00200013));
        assertEquals(-1, anObject.getIntValue(0x00280011, -1));
        // Elements of the TORVODOR0 creator feed the Torvodor getters: 0x01 the original SOP
        // instance UID, 0x78 the login id, and 0x18 the compressed flag, which reads 1. The
        // migrated flag was never set and reads 0.
        assertEquals("1.9.9", anObject.getTorvodorOrigSOPInstUID());
        assertEquals("doctor", anObject.getLoginID());
        assertEquals(1, anObject.getTorvodorTagValue(DicomObject.TORVODOR_COMPRESSED_FLAG));
        assertEquals(0, anObject.getTorvodorTagValue(DicomObject.TORVODOR_MIGRATED_FLAG));
        assertEquals("other vendor", anObject.getPrivateTagValue("OTHER", 0x23, 0x01));
        assertNull(anObject.getPrivateTagValue("MISSING", 0x23, 0x01));
    }

    @Test
    public void ruleConditionsReadTheValuesOfADicomObject() throws Exception
    {
        MCfile aFile = new MCfile();
        aFile.setValue(0x00080060, "MR");
        aFile.addValue(0x00080008, "ORIGINAL");
        aFile.addValue(0x00080008, "PRIMARY");
        aFile.setValue(0x00181050, "1.25");
        aFile.setValue(0x00200013, "7");
        aFile.setValue(0x00101010, "045Y");
        aFile.setValue(0x00280010, "512");
        com.zennerel.mcw.MCitem aCode = new com.zennerel.mcw.MCitem("CODE");
        aCode.setValue(0x00080100, "T-A0100");
        aFile.setValue(0x00082218, aCode);
        DicomObject anObject = new DicomObject(read(write(aFile, "rules.dcm")));

        // Index 1 picks the second value of a multi-valued tag, and -1 returns all of its values.
        assertEquals("MR", value(anObject, new DicomTag(0x0008, 0x0060, "Modality")));
        assertEquals("PRIMARY", value(anObject, new DicomTag(0x0008, 0x0008, "ImageType", 1)));
        assertEquals(2, ConditionTargetUtils.getDicomAttrValues(anObject, new DicomTag(0x0008, 0x0008, "ImageType", -1)).size());
        assertEquals("1.25", value(anObject, new DicomTag(0x0018, 0x1050, "SpatialResolution")));
        TargetValue aDecimal = ConditionTargetUtils.getDicomAttrValues(anObject, new DicomTag(0x0018, 0x1050, "SpatialResolution")).get(0);
        // Decimal values compare numerically: 1.25 is greater than 1.2, so the result is positive.
        assertTrue(Comparer.compare(aDecimal, "1.2", ComparisonOp.GREATER_THAN) > 0);
        assertEquals("7", value(anObject, new DicomTag(0x0020, 0x0013, "InstanceNumber")));
        assertEquals("045Y", value(anObject, new DicomTag(0x0010, 0x1010, "PatientAge")));
        assertEquals("512", value(anObject, new DicomTag(0x0028, 0x0010, "Rows")));
        // setSubTag reads a tag inside the sequence's item, here CodeValue T-A0100 in the code
        // item.
        DicomTag aSequence = new DicomTag(0x0008, 0x2218, "AnatomicRegionSequence");
        aSequence.setSubTag(new DicomTag(0x0008, 0x0100, "CodeValue"));
        assertEquals("T-A0100", value(anObject, aSequence));
        // An absent tag gives an empty list rather than an error.
        assertTrue(ConditionTargetUtils.getDicomAttrValues(anObject, new DicomTag(0x0010, 0x0010, "PatientName")).isEmpty());
    }

    /**
     * Fails unless exactly one value comes back, naming the tag in the message, and returns that
     * value as a string.
     */
    private static String value(DicomObject theObject, DicomTag theTag)
    {
        List<TargetValue> aValues = ConditionTargetUtils.getDicomAttrValues(theObject, theTag);
        assertEquals(theTag.toString(), 1, aValues.size());
        return aValues.get(0).getValueAsString();
    }
}
