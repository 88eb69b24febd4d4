/*
 * Converts a Basic Text SR DICOM object into an SRModel and builds one back from an SRModel.
 * Reading starts in getSRModelFromDicomFile or getSRModelFromDcmFile. Those fill patient data, the
 * status flags, the content date and time, the private TORVODOR0 tags and the verifying observer
 * lines, then the document title. Last, they walk the content tree, where processChildren turns
 * each content item into report text, filtered by the included and excluded code lists. Writing in
 * getDICOMSRFromSRModel builds a small content tree, serializes it depth-first with
 * writeRecursive, then adds flags, verifying observer, private tags and content date and time.
 * Only static constants and a logger are shared; the SRModel passed in is mutated by both
 * directions.
 */
package com.zennerel.dicom.util;

import com.torvodor.util.DateFormatUtilities;
import com.torvodor.util.StringUtils;
import com.zennerel.dicom.model.SRModel;
import com.zennerel.mcw.MCattributeSet;
import com.zennerel.mcw.MCbasicCodedEntry;
import com.zennerel.mcw.MCdate;
import com.zennerel.mcw.MCdateTime;
import com.zennerel.mcw.MCexception;
import com.zennerel.mcw.MCfile;
import com.zennerel.mcw.MCitem;
import com.zennerel.mcw.MCpersonName;
import com.zennerel.mcw.MCtag;
import com.zennerel.mcw.MCtime;
import com.zennerel.mcw.MCvr;
import com.zennerel.mcw.sr.MCcodeItem;
import com.zennerel.mcw.sr.MCcontainerItem;
import com.zennerel.mcw.sr.MCcontentItem;
import com.zennerel.mcw.sr.MCdateItem;
import com.zennerel.mcw.sr.MCdateTimeItem;
import com.zennerel.mcw.sr.MCitemIdentifer;
import com.zennerel.mcw.sr.MCitemRelationship;
import com.zennerel.mcw.sr.MCpersonNameItem;
import com.zennerel.mcw.sr.MCrelationshipType;
import com.zennerel.mcw.sr.MCstructuredReport;
import com.zennerel.mcw.sr.MCtextItem;
import com.zennerel.mcw.sr.MCtimeItem;
import com.zennerel.mcw.sr.MCuidReferenceItem;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * This class will be used for getting the SRModel from the DicomFile(SR SOP)
 * and vice versa. It contains the utility methods for the SR conversion.
 *
 *
 */
public class DicomSRUtils
{
    // Logger object for this class.
    private static final Logger itsLogger = Logger.getLogger(DicomSRUtils.class);

    // SOP Class UID for BasicTextSR
    public static final String DICOM_SR_SOP_CLASS_UID = "1.2.840.10008.5.1.4.1.1.88.11";

    // CodeValues for the concept names
    private static final String CONCEPT_CODE_VALUE_OBSERVER_NAME       = "121008";
    /**
     * Used both when writing the Procedure Study Instance UID item and when reading, where a
     * matching included UID reference item overwrites the model's study instance UID.
     */
    private static final String CONCEPT_CODE_VALUE_STUDYINSTANCEUID    = "121018";
    /**
     * Text items with this concept are returned as bare text by processTextItem, without the usual
     * "meaning: " prefix, and the writer tags the whole report text with it.
     */
    private static final String CONCEPT_CODE_VALUE_FINDING             = "121071";
    /**
     * Concept of the container that holds the finding text in written reports; the reader does not
     * look for it and walks any container the same way.
     */
    private static final String CONCEPT_CODE_VALUE_FINDINGS            = "121070";

    /**
     * These four values give the root container's concept name and the template identifier in
     * written reports; the reader does not compare them, it only takes the first code meaning it
     * finds in the concept name code sequence as the title.
     */
    private static final String SR_CODE_MEANING                        = "Diagnostic Imaging Report";
    /**
     * Coding scheme designator of the root concept name written for every report.
     */
    private static final String SR_CODE_DESIGNATOR                     = "LN";
    /**
     * Code value of the root concept name; together with the designator and meaning above it forms
     * the coded entry passed to MCstructuredReport.
     */
    private static final String SR_CODE_VALUE                          = "11528-7";
    /**
     * Template identifier handed to the MCstructuredReport constructor when writing.
     */
    private static final String SR_TEMPLATE_ID                         = "2000";
    /**
     * Written to the completion flag for COMPLETE reports and matched case-insensitively by
     * getReportStatusFromTag when reading.
     */
    private static final String STATUS_COMPLETE                        = "COMPLETE";
    /**
     * Paired with STATUS_COMPLETE: only when both flags match does a read report count as final.
     */
    private static final String STATUS_VERIFIED                        = "VERIFIED";

    // Private creator string "TORVODOR0"
    public static final String TORVODOR0_PRIVATE_CODE                    = "TORVODOR0";

    // Private Group of "TORVODOR0"
    public static final int TORVODOR0_PRIVATE_GROUP                      = 0x23;
    /**
     * Combined with group 0x23 and the creator string to form TORVODOR0_OBSERVATION_STATUS below;
     * public so other code can address the same element.
     */
    public static final int TORVODOR0_OBSERVATION_STATUS_ELEMENT         = 0x79;

    // Private tag to hold the Interpreter name "TORVODOR0"
    private static final MCtag TORVODOR0_INTERPRETER                         = new MCtag(TORVODOR0_PRIVATE_CODE, TORVODOR0_PRIVATE_GROUP, 0x74);

    // Private tag to hold the Transcriptionist name "TORVODOR0"
    private static final MCtag TORVODOR0_TRANSCRIPTIONIST                    = new MCtag(TORVODOR0_PRIVATE_CODE, TORVODOR0_PRIVATE_GROUP, 0x75);

    // Private tag to hold the Interpreter id "TORVODOR0"
    private static final MCtag TORVODOR0_INTERPRETER_ID                      = new MCtag(TORVODOR0_PRIVATE_CODE, TORVODOR0_PRIVATE_GROUP, 0x76);

    // Private tag to hold the Transcriptionist id "TORVODOR0"
    private static final MCtag TORVODOR0_TRANSCRIPTIONIST_ID                 = new MCtag(TORVODOR0_PRIVATE_CODE, TORVODOR0_PRIVATE_GROUP, 0x77);

    // Private tag to hold the Attending Doctor name "TORVODOR0"
    private static final MCtag TORVODOR0_ATTENDING_DOCTOR                    = new MCtag(TORVODOR0_PRIVATE_CODE, TORVODOR0_PRIVATE_GROUP, 0x82);

    // Private tag to hold the Attending Doctor id
    private static final MCtag TORVODOR0_ATTENDING_DOCTOR_ID                 = new MCtag(TORVODOR0_PRIVATE_CODE, TORVODOR0_PRIVATE_GROUP, 0x83);


    // Private tag to hold the Status code
    public static final MCtag TORVODOR0_OBSERVATION_STATUS              = new MCtag(TORVODOR0_PRIVATE_CODE, TORVODOR0_PRIVATE_GROUP, TORVODOR0_OBSERVATION_STATUS_ELEMENT);

    /**
     * Single-letter codes stored in the observation status tag; getStatusCode maps FI to this
     * value, while getDisplayNamefromStatusCode and getReportStatusFromCode compare against the
     * letters as literals, so changing these constants does not change those two methods.
     */
    public static final String FINAL_STATUS_CODE                      = "F";
    /**
     * Recognised by getDisplayNamefromStatusCode, which maps it to the ADDENDUM display value.
     */
    public static final String ADDENDUM_STATUS_CODE                   = "A";
    /**
     * Returned by getStatusCode for the PR enum name.
     */
    public static final String PRELIMINARY_STATUS_CODE                = "P";

    // Private tag to hold the cardio report display priority order
    private static final int CARDIO_REPORT_PRIVATE_GROUP = 0x41;
    /**
     * Element of the cardio display priority tag; it is read by getCardioDisplayOrderPriority but
     * never written by getDICOMSRFromSRModel.
     */
    private static final int CARDIO_REPORT_PRIVATE_ELEMENT = 0x44;
    /**
     * Private creator under which group 0x41 element 0x44 is looked up; a file using another
     * creator for that block will not match this tag.
     */
    private static final String CARDIO_REPORT_PRIVATE_CREATOR_ID = "MERGE_ENCAPSULATED_PDF";
    /**
     * Public so callers can read or set the same priority attribute directly.
     */
    public static final MCtag CARDIO_REPORT_DISPLAY_PRIORITY_ORDER = new MCtag(CARDIO_REPORT_PRIVATE_CREATOR_ID, CARDIO_REPORT_PRIVATE_GROUP, CARDIO_REPORT_PRIVATE_ELEMENT);

    /**
     * This Enum represents the status values of the nonimage type.
     * FI - DICOM code value for Final, signed attending
     * OR - DICOM code value for Original interpreter
     */
    public enum Status
    {
        /**
         * Of these constants, the methods here only ever produce FI and PR; the rest pass through
         * getStatusCode unchanged.
         */
        FI,OR,SC,UV,UR,DI,TR,PR
    };

    /**
     * Returns null when the file is null or its SOP Class UID is not Basic Text SR. The order of
     * steps matters: processOtherDetails runs before processContentSequence. As a result, a
     * radiologist name from the private tag stops the Person Observer Name item from setting it,
     * and verifying observer lines are added before any content lines.
     */
    public static SRModel getSRModelFromDcmFile(MCfile theDcmFile, List<String> theIncludedSequences,
                                                List<String> theIncludedContentItems, List<String> theExcludedTextItems )
    {
        // Stays null on the rejected branch so the caller gets null back.
        SRModel anSRModel = null;
        // Exact string comparison, so any other SOP class UID, including other SR classes, is
        // rejected.
        if(theDcmFile != null && DICOM_SR_SOP_CLASS_UID.equals(theDcmFile.getSOPClassUID()))
        {
            anSRModel = new SRModel();
            // Populate the common attributes from DICOM file
            itsLogger.debug("Extracting the common attributes from the MCfile file and updating the SRModel.");
            // Runs first, so any model field that the later SR-specific steps also set ends up
            // with the later value.
            NonImageUtils.fillNonImageModelWithPatientInfo(theDcmFile,anSRModel);

            itsLogger.debug("Extracting the SR specific attributes from MCfile and udpating the SRModel.");
            // Status, content date and time, private tags and, when requested, the verifying
            // observer lines are taken here.
            processOtherDetails(theDcmFile,anSRModel,theIncludedSequences);

            // Only sets the title if some item of the concept name code sequence carries a code
            // meaning; otherwise the model keeps its previous title.
            processDocumentTitle(theDcmFile, anSRModel);

            itsLogger.debug("Extracting the content sequence items from the MCfile file and updating the SRModel.");
            // Report text is appended in tree order, after any verifying observer lines added
            // above.
            processContentSequence(theDcmFile,anSRModel, theIncludedContentItems, theExcludedTextItems);

            itsLogger.info("Successfully created the SRModel from Basic Text SR MCfile.");
        }
        else
        {
            // Callers must expect null here, since no exception is thrown for a wrong SOP class.
            itsLogger.error("The incoming MCfile is not a Basic Text SR to construct the SRModel from it.");
        }

        return anSRModel;
    }

    /**
     * This method takes the Dicom SR file as input and gives out the corresponding SRModel.
     */
    public static SRModel getSRModelFromDicomFile( String theFilePath,
                                                   List<String> theIncludedSequences,
                                                   List<String> theIncludedContentItems,
                                                   List<String> theExcludedTextItems ) throws Exception
    {
        // A null or empty path, or a path that does not exist, yields null; any exception raised
        // while reading propagates because nothing here catches it.
        if(!StringUtils.isNullOrEmpty(theFilePath))
        {
            File aDCM=new File(theFilePath);
            if(aDCM.exists())
            {
                // A fresh MCfile is filled from the Part 10 file on disk.
                MCfile aMcfile = new MCfile();
                aMcfile.readP10File(theFilePath);

                // May still return null when the file parsed but is not a Basic Text SR.
                return getSRModelFromDcmFile(aMcfile,theIncludedSequences, theIncludedContentItems, theExcludedTextItems);
            }
        }
        // Reached for an empty path or a missing file.
        return null;
    }

    /**
     * This method takes a SRModel as input and returns the full-fledged DicomSR.
     * @param theModel SRModel
     * @return MCfile
     */
    public static MCfile getDICOMSRFromSRModel( SRModel theModel )
    {
        // Instantiate an MCfile
        MCfile aReport = new MCfile();

        // US-ASCII encoder used to determine if the string is ASCII-able
        CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
        // theModel must not be null, since it is used before any check. When canBeEncodedBy
        // reports that US-ASCII cannot hold the model text, Specific Character Set is set to
        // ISO_IR 100 (Latin-1); pure ASCII content leaves the attribute unset.
        if(!theModel.canBeEncodedBy(asciiEncoder))
        {
            // Specific Character Set
            aReport.setValue(0x00080005, "ISO_IR 100");
        }
        // Fill up the MCfile with SRModel attributes
        NonImageUtils.fillMCfileWithGeneralAttributes(theModel, aReport);


        // Read up front; these addendum flags are used only in the ADDENDUM branch below and only
        // when both are non-null.
        String addendumCompletionFlag = theModel.getCompletionFlag();
        String addendumVerificationFlag = theModel.getVerificationFlag();

        // Clear the referenced performed procedure step sequence
        aReport.setValue(0x00081111, null);

        // Clear the performed procedure code sequence
        aReport.setValue(0x0040A372, null);

        // Fill up the ContentSequence items
        MCstructuredReport aStructuredReport =
                new MCstructuredReport(SR_TEMPLATE_ID,
                                       MCcontainerItem.Continuity.SEPARATE,
                                       new MCbasicCodedEntry(SR_CODE_VALUE, SR_CODE_DESIGNATOR, SR_CODE_MEANING));

        // Add the language
        MCcontentItem aContentItem =
                new MCcodeItem(new MCbasicCodedEntry("eng", "ISO639_2", "English"), new MCbasicCodedEntry("121049", "DCM", "Language of Content Item and Descendants"));
        // The language item is added as the root's first child; writeRecursive writes children in
        // the order getChildren returns them, so this call order shapes the content sequence.
        aStructuredReport.getRootItem().addChild(aContentItem, MCrelationshipType.HAS_CONCEPT_MOD);
        // Observation Context
        if(!StringUtils.isNullOrEmpty(theModel.getReadingPhysician()))
        {
            // Added only when a reading physician is set; its concept code 121008 is the one
            // processMCpersonNameItem uses to fill the radiologist name on reading.
            MCcontentItem aPersonContentItem =
                    new MCpersonNameItem(new MCpersonName(theModel.getReadingPhysician()),
                                         new MCbasicCodedEntry(CONCEPT_CODE_VALUE_OBSERVER_NAME, "DCM", "Person Observer Name"));
            // Observation context items hang directly off the root with HAS OBS CONTEXT.
            aStructuredReport.getRootItem().addChild(aPersonContentItem, MCrelationshipType.HAS_OBS_CONTEXT);
        }

        // Added whatever the model's study instance UID holds, including an empty value.
        MCcontentItem anUIDRefContentItem =
                new MCuidReferenceItem(theModel.getStudyInstanceUID(),
                                       new MCbasicCodedEntry(CONCEPT_CODE_VALUE_STUDYINSTANCEUID, "DCM", "Procedure Study Instance UID"));
        // On reading, an included item with this concept overwrites the model's study instance
        // UID.
        aStructuredReport.getRootItem().addChild(anUIDRefContentItem, MCrelationshipType.HAS_OBS_CONTEXT);

        // The subject name item is built from the patient name without an emptiness check.
        MCcontentItem aSubjectContentItem =
                new MCpersonNameItem(new MCpersonName(theModel.getPatientName()),
                                     new MCbasicCodedEntry("121029", "DCM", "Subject Name"));
        // Third context item under the root, after the optional observer name.
        aStructuredReport.getRootItem().addChild(aSubjectContentItem, MCrelationshipType.HAS_OBS_CONTEXT);

        // Findings
        MCcontentItem aContainerContentItem
                = new MCcontainerItem(null,
                                      MCcontainerItem.Continuity.SEPARATE,
                                      new MCbasicCodedEntry(CONCEPT_CODE_VALUE_FINDINGS, "DCM", "Findings"));

        // The whole final report comes back as one string, with CRLF passed in, and becomes a
        // single Finding text item.
        String reports = theModel.getFinalReport("\r\n");

        // An empty report leaves the Findings container with no children.
        if(!StringUtils.isNullOrEmpty(reports))
        {
            // Concept 121071 makes the reader return this text unprefixed, so a round trip gives
            // back the report text as written.
            MCcontentItem aDiagnosticImagingContentItem =
                    new MCtextItem(reports
                                   , new MCbasicCodedEntry(CONCEPT_CODE_VALUE_FINDING, "DCM", "Finding"));
            // The finding is the Findings container's only child.
            aContainerContentItem.addChild(aDiagnosticImagingContentItem, MCrelationshipType.CONTAINS);
        }
        // The Findings container is added even when it is empty.
        aStructuredReport.getRootItem().addChild(aContainerContentItem, MCrelationshipType.CONTAINS);

        // Write the structured report to the aReport Attribute set
        writeSR(aStructuredReport, aReport);

        // Set the completion (0040,A491) and verification (0040,A493) flags
        if(theModel.getStatus() == SRModel.ReportStatus.COMPLETE)
        {
            // A COMPLETE model writes COMPLETE and VERIFIED, which getReportStatusFromTag reads
            // back as FI and processOtherDetails turns into COMPLETE again.
            aReport.setValue(0x0040A491, STATUS_COMPLETE);
            aReport.setValue(0x0040A493, STATUS_VERIFIED);
        }
        else if(theModel.getStatus() == SRModel.ReportStatus.ADDENDUM && 
        	    addendumCompletionFlag != null && addendumVerificationFlag != null)
        {
            // Addendum flags are copied as given; on reading, such a report becomes COMPLETE only
            // if they are COMPLETE and VERIFIED, else PARTIAL, because the reader never produces
            // ADDENDUM.
            aReport.setValue(0x0040A491, addendumCompletionFlag );
            aReport.setValue(0x0040A493, addendumVerificationFlag);
        }
        else
        {
            // Covers PARTIAL, a null status and an ADDENDUM missing either flag.
            aReport.setValue(0x0040A491, "PARTIAL");
            aReport.setValue(0x0040A493, "UNVERIFIED");
        }

        // This mutates the caller's model, and the change remains after return. The observer name
        // item was already skipped above, but the verifying observer name below gets "N/A".
        if(StringUtils.isNullOrEmpty(theModel.getReadingPhysician()))
        {
             theModel.setReadingPhysician("N/A");
        }

        // Also mutates the caller's model; as long as the setter stores what it is given, the
        // Institution Name check further down sees "N/A" rather than an empty value.
        if(StringUtils.isNullOrEmpty(theModel.getInstitution()))
        {
              theModel.setInstitution("N/A");
        }

        // One item is built and set as the Verifying Observer Sequence.
        MCitem verification = new MCitem("HIERARCHICAL_VERIFICATION_REF_MACRO");

        // Verifying Observer Name
        verification.setValue(0x0040A075, theModel.getReadingPhysician());
        // The same model date feeds the verification datetime here and the content date and time
        // at the end.
        Date reportTime     = theModel.getDateTime();
        if(reportTime == null)
        {
             // A missing report date is logged with patient and accession identifiers, and a fixed
             // date string is written as the verification datetime instead.
             itsLogger.warn("Report has no date for "
                          + theModel.getPatientName()
                          + " - "
                          + theModel.getPatientID()
                          + " - "
                          + theModel.getAccessionNumber());
             // Verification DateTime
             verification.setValue(0x0040A030, "19000101");
        }
        else
        {
             // The DT value is the formatted date followed directly by the formatted time, with no
             // separator between them.
             verification.setValue(0x0040A030
                                   , DateFormatUtilities.dicomDateFormat(reportTime) + DateFormatUtilities.dicomTimeFormat(reportTime));
        }

        // Verifying Organization
        verification.setValue(0x0040A027, theModel.getInstitution());
        // Verifying Observer Identification Code Sequence
        verification.setValue(0x0040A088, null);
        // Verifying Observer Sequence
        aReport.setValue(0x0040A073, verification);

        // Sets Institution Name (0008,0080) from the model.
        if(!StringUtils.isNullOrEmpty(theModel.getInstitution()))
        {
              // Institution Name
              aReport.setValue(0x00080080, theModel.getInstitution());
        }

        // Each private TORVODOR0 attribute is added with VR LO before its value is set;
        // processOtherDetails reads these same tags back, and only non-empty values replace model
        // fields there.
        aReport.addAttribute(TORVODOR0_ATTENDING_DOCTOR, MCvr.LO);
        aReport.setValue(TORVODOR0_ATTENDING_DOCTOR, theModel.getAttendingDoctorName());

        // Attending doctor id under element 0x83 of the private block.
        aReport.addAttribute(TORVODOR0_ATTENDING_DOCTOR_ID, MCvr.LO);
        aReport.setValue(TORVODOR0_ATTENDING_DOCTOR_ID, theModel.getAttendingDoctorId());

        // Radiologist name is stored under the interpreter tag, and read back into the radiologist
        // name.
        aReport.addAttribute(TORVODOR0_INTERPRETER, MCvr.LO);
        aReport.setValue(TORVODOR0_INTERPRETER, theModel.getRadiologistName());

        // Radiologist id under the interpreter id tag.
        aReport.addAttribute(TORVODOR0_INTERPRETER_ID, MCvr.LO);
        aReport.setValue(TORVODOR0_INTERPRETER_ID, theModel.getRadiologistId());


        // Technologist name is stored under the transcriptionist tag.
        aReport.addAttribute(TORVODOR0_TRANSCRIPTIONIST, MCvr.LO);
        aReport.setValue(TORVODOR0_TRANSCRIPTIONIST, theModel.getTechnologistName());
        
        // Technologist id under the transcriptionist id tag.
        aReport.addAttribute(TORVODOR0_TRANSCRIPTIONIST_ID, MCvr.LO);
        aReport.setValue(TORVODOR0_TRANSCRIPTIONIST_ID, theModel.getTechnologistId());

        
        // Whatever status code the model holds is written as is; getStatusCode can turn Status
        // names such as FI or PR into the letters F or P.
        aReport.addAttribute(TORVODOR0_OBSERVATION_STATUS, MCvr.LO);
        aReport.setValue(TORVODOR0_OBSERVATION_STATUS, theModel.getStatusCode());

        // Set the content date (0008,0023) and time (0008,0033)
        if(theModel.getDateTime() != null)
        {
            // Content date and time are written only with a report date; processOtherDetails
            // parses them back into the model's date fields.
            aReport.setValue(0x00080023, DateFormatUtilities.dicomDateFormat(theModel.getDateTime()));
            aReport.setValue(0x00080033, DateFormatUtilities.dicomTimeFormat(theModel.getDateTime()));
        }

        // The returned MCfile has not been written to disk; callers persist it themselves.
        return aReport;
    }

    /**
     * Serializes the whole tree into the given attribute set, starting at the root so the
     * top-level content sequence lands on the file itself.
     */
    private static void writeSR( MCstructuredReport aSR, MCattributeSet destination)
    {
        MCcontentItem rootItem = aSR.getRootItem();
        // Error code 35 marks a report whose root was never created.
        if(rootItem == null) throw new MCexception(35, "The root item is not initialized");
        // Writes the root and, through recursion, every descendant.
        writeRecursive(rootItem, destination);
    }

    /**
     * Inspects the item and creates an MC attribute in the attribute set destination.
     * Traverses recursively the children.
     *
     * @param node
     * @param dest
     */
    private static void writeRecursive( MCcontentItem node, MCattributeSet dest )
    {
        // Relationship Type
        dest.setValue(0x0040A010, node.getRelationshipType().definedTerm());

        // delegate the creation of the node to the individual MCcontentItem classes
        node.write(dest);

        // rebuild the content sequence (0040,A730) from the children and the references
        dest.removeAttribute(0x0040A730);
        // Children are written depth-first: each one gets a new SR_CONTENT item appended to this
        // node's content sequence, and recursion fills it before the next sibling is handled.
        for(MCcontentItem child:node.getChildren())
        {
            // A separate item per child keeps sibling attributes from overwriting each other.
            MCitem item = new MCitem("SR_CONTENT");
            dest.addValue(0x0040A730, item);
            writeRecursive(child, item);
        }

        // References are appended after all children as by-reference items that hold only a
        // relationship type and the target's identifier.
        for(MCitemRelationship relationship:node.getReferences())
        {
            // A reference item carries no value or concept, only the relationship type and target
            // identifier set below.
            MCitem item = new MCitem("SR_CONTENT");
            dest.addValue(0x0040A730, item);
            item.setValue(0x0040A010, relationship.getRelationshipType().definedTerm());
            // The identifier is the target's position path in the tree; an id of 1, 2, 3 becomes
            // three values 1, 2 and 3 in that order.
            MCitemIdentifer id = relationship.getTargetItem().getItemId();
            // Each part is boxed to Long and added as its own value of the multi-valued attribute.
            for(long i:id.getId())
            {
                // Referenced Content Item Identifier
                item.addValue(0x0040DB73, Long.valueOf(i));
            }
        }
    }

    /**
     * This method can be used to extract and set the other report details like status, content date and time,
     * procedure, attending doctor, interpreter, transcriptionist and verifying observer properties.
     * @param theDcmFile
     * @param theSRModel
     */
    private static void processOtherDetails(MCfile theDcmFile, SRModel theSRModel, List<String> theIncludedSequences )
    {
        // Completion flag and verification flag.
        String aCompletionFlag = theDcmFile.getStringValue(0x0040A491,0,null);
        // A missing flag comes back as null, which getReportStatusFromTag treats as not matching.
        String aVefificationFlag = theDcmFile.getStringValue(0x0040A493,0,null);
        // Lowercase "complete" and "verified" also give FI, because the comparison ignores case.
        String aStatus = getReportStatusFromTag(aCompletionFlag,aVefificationFlag);
        // Only FI gives COMPLETE; every other outcome, including addendum reports, is read as
        // PARTIAL.
        if(Status.FI.name().equals(aStatus))
        {
            theSRModel.setStatus(SRModel.ReportStatus.COMPLETE);
        }
        else
        {
            theSRModel.setStatus(SRModel.ReportStatus.PARTIAL);
        }

        // Content Date & Time

        String anImageDate=theDcmFile.getStringValue(0x00080023,0,null);
        // The content time is optional and is used only when a content date is present.
        String anImageTime=theDcmFile.getStringValue(0x00080033,0,null);

        // Without a content date none of the three date fields is touched.
        if(!StringUtils.isNullOrEmpty(anImageDate))
        {
            try
            {
                // Holds only the time part, or null when no time string is present.
                final Date aCreationTime;
                    Date aCreateDateTime=null;
                        // With a date and no time, the model's date-time is just the parsed date.
                        aCreateDateTime=DateFormatUtilities.parseDICOMDate(anImageDate);
                    if(!StringUtils.isNullOrEmpty(anImageTime))
                    {
                        // With a time as well, the date-only value is replaced by the combined
                        // date and time.
                        aCreateDateTime=DateFormatUtilities.parseDICOMDateTime(anImageDate,anImageTime);
                        // The time is parsed on its own for the separate content time field.
                        aCreationTime=DateFormatUtilities.parseDICOMTime(anImageTime);
                    }
                    else
                    {
                        aCreationTime=null;
                    }

                // These setters run only after every parse succeeded; a ParseException from any
                // parse skips all three, even when the date alone parsed.
                theSRModel.setDateTime(aCreateDateTime);
                // Content date is parsed again from the date string, independent of the combined
                // value.
                theSRModel.setContentDate(DateFormatUtilities.parseDICOMDate(anImageDate));
                theSRModel.setContentTime(aCreationTime);
            }
            catch (ParseException anException)
            {
                // Parse failures are logged and reading continues with the remaining fields.
                itsLogger.error("Exception occured while parsing the DICOM Date and Time for converting into Renderable Type.",anException);
            }
        }

        // Procedure Description
        try
        {
            // Performed Procedure Code Sequence
            if(theDcmFile.contains(0x0040A372))
            {
                // Only the first item of the Performed Procedure Code Sequence is used; its code
                // meaning becomes the procedure meaning.
                MCitem aProcedureSequence = theDcmFile.getItem(0x0040A372,0);
                if(aProcedureSequence != null)
                {
                    // Code Meaning
                    theSRModel.setProcMeaning(aProcedureSequence.getStringValue(0x00080104,0,null));
                }
            }

            // Attending Doctor
            String attendingDoctor = theDcmFile.getStringValue(TORVODOR0_ATTENDING_DOCTOR,0,null);

            // Empty private values leave the model's existing field untouched, here and for each
            // tag below.
            if(!StringUtils.isNullOrEmpty(attendingDoctor))
            {
                theSRModel.setAttendingDoctorName(attendingDoctor);
            }

            // Attending Doctor ID
            String attendingDoctorId = theDcmFile.getStringValue(TORVODOR0_ATTENDING_DOCTOR_ID,0,null);

            // Attending doctor id from element 0x83.
            if(!StringUtils.isNullOrEmpty(attendingDoctorId))
            {
                theSRModel.setAttendingDoctorId(attendingDoctorId);
            }

            // Interpreter Name
            String anInterpreter = theDcmFile.getStringValue(TORVODOR0_INTERPRETER,0,null);

            // Set before the content tree is walked, so a name here wins over any Person Observer
            // Name item.
            if(!StringUtils.isNullOrEmpty(anInterpreter))
            {
                theSRModel.setRadiologistName(anInterpreter);
            }

            // Interpreter Id
            String anInterpreterId = theDcmFile.getStringValue(TORVODOR0_INTERPRETER_ID,0,null);

            // Radiologist id from the interpreter id tag.
            if(!StringUtils.isNullOrEmpty(anInterpreterId))
            {
                theSRModel.setRadiologistId(anInterpreterId);
            }

            // Transcriptionist
            String aTranscriptionist = theDcmFile.getStringValue(TORVODOR0_TRANSCRIPTIONIST,0,null);

            // Transcriptionist tag fills the technologist name.
            if(!StringUtils.isNullOrEmpty(aTranscriptionist))
            {
                theSRModel.setTechnologistName(aTranscriptionist);
            }
            
            // Transcriptionist Id
            String aTranscriptionistId = theDcmFile.getStringValue(TORVODOR0_TRANSCRIPTIONIST_ID,0,null);

            // Transcriptionist id tag fills the technologist id.
            if(!StringUtils.isNullOrEmpty(aTranscriptionistId))
            {
                theSRModel.setTechnologistId(aTranscriptionistId);
            }

            
            // Status Code
            String aStatusCode = theDcmFile.getStringValue(TORVODOR0_OBSERVATION_STATUS,0,null);

            // The raw letter code, such as F, A or P, is kept as the status code.
            if(!StringUtils.isNullOrEmpty(aStatusCode))
            {
                theSRModel.setStatusCode(aStatusCode);
            }

            // Always set; 0 when the tag is absent or not a plain integer.
            theSRModel.setDisplayOrderPriority(getCardioDisplayOrderPriority(theDcmFile));


        }
        catch (Exception anException)
        {
            // Any exception in this block stops the remaining private-tag steps, and the log
            // message names the procedure sequence whichever step failed.
            itsLogger.error("Exception occured while extracting the Performed Procedure code sequence"
                            + " from MCfile."
                            ,anException);
        }

        // Verifying Observer Sequence
        if (theIncludedSequences.contains("0x0040A073"))
        {
            // This block runs only when the included list holds the exact string "0x0040A073";
            // matching is case-sensitive, and a null list throws before the try.
            try{
                // Only the first verifying observer item is read.
                MCitem aVerifyingObSequence = theDcmFile.getItem(0x0040A073,0);
                if(aVerifyingObSequence != null)
                {
                    String aVerifyObserverName = aVerifyingObSequence.getStringValue(0x0040A075,0,null);

                    if(!StringUtils.isNullOrEmpty(aVerifyObserverName))
                    {
                        // Verifying lines are added in a fixed order: name, organization, then
                        // datetime, each only when non-empty.
                        theSRModel.addReport( new StringBuffer().append("Verifying Observer Name : ").
                                              append(aVerifyObserverName).toString());
                    }

                    String aVerifyOrganization = aVerifyingObSequence.getStringValue(0x0040A027,0,null);

                    if(!StringUtils.isNullOrEmpty(aVerifyOrganization))
                    {
                        theSRModel.addReport( new StringBuffer().append("Verifying Organization : ").
                                              append(aVerifyOrganization).toString());
                    }

                    String aVerifyDateTimeString = aVerifyingObSequence.getStringValue(0x0040A030,0,null);

                    if(!StringUtils.isNullOrEmpty(aVerifyDateTimeString))
                    {
                        // Parsing problems in the DT string are caught below and end this block,
                        // keeping any lines already added.
                        MCdateTime anMCdateTime = new MCdateTime(aVerifyDateTimeString);

                        MCdate anMCdate = anMCdateTime.getDate();
                        MCtime anMCtime = anMCdateTime.getTime();

                        // Time fields are appended as returned with colons and no padding added
                        // here; values 9, 5, 0 and 0 give "9:5:0:0", the fraction being the fourth
                        // field.
                        String aTimeString = new StringBuffer().append(anMCtime.getHours()).
                                             append(":").append(anMCtime.getMinutes()).
                                             append(":").append(anMCtime.getSeconds()).
                                             append(":").append(anMCtime.getFraction()).toString();


                        // Date fields are joined year-month-day with hyphens, again without
                        // padding added here.
                        String aDateString = new StringBuffer().append(anMCdate.getYear()).
                                             append("-").append(anMCdate.getMonth()).
                                             append("-").append(anMCdate.getDay()).toString();


                        // Produces a line of the form "Verification DateTime : date,time".
                        theSRModel.addReport( new StringBuffer().append("Verification DateTime : ").
                                              append(aDateString).append(",").
                                              append(aTimeString).toString());
                    }
                }
            }
            catch(Exception anException)
            {
                // Lines added before the failure remain in the model.
                itsLogger.error("Exception occurred while extracting the Verifying Observer Sequence"
                                + " from MCfile."
                                ,anException);
            }
        }
    }

    /**
     * Public helper returning the cardio display priority, or 0 when none can be read.
     */
    public static int getCardioDisplayOrderPriority(MCfile theDcmFile) {
        // 0 is the default for an absent, empty or non-numeric value.
        int displayOrderPriority = 0;
        try
        {
            // Unrecognised private data reads as UN; switching it to LO makes the following
            // getStringValue treat the bytes as text.
            if (theDcmFile.getValueRepresentation(CARDIO_REPORT_DISPLAY_PRIORITY_ORDER) == MCvr.UN) {
                theDcmFile.setValueRepresentation(CARDIO_REPORT_DISPLAY_PRIORITY_ORDER, MCvr.LO);
            }
            // The first value only is read; null when the tag is missing.
            String aPriorityOrder = theDcmFile.getStringValue(CARDIO_REPORT_DISPLAY_PRIORITY_ORDER,0,null);

            if(!StringUtils.isNullOrEmpty(aPriorityOrder))
            {
                // "12" gives 12, while "abc" or " 12" throws NumberFormatException, which is
                // logged below and leaves 0. Other exception types are not caught here.
                displayOrderPriority = Integer.parseInt(aPriorityOrder);
            }
        }
        catch (NumberFormatException exception)
        {
            // Only number format errors are logged here; processOtherDetails catches anything else
            // that escapes.
            itsLogger.error("Exception occured while fetching the cardio report display order priority.", exception);
        }
        // The value is returned unchanged, so a negative number in the tag comes back negative.
        return displayOrderPriority;
    }

    /**
     * This method gets the document title from the first sequence item
     * of the concept name code sequence that contains a code meaning.
     *
     * @param theDcmFile DICOM file
     * @param theSRModel SRModel object
     */
    private static void processDocumentTitle(MCfile theDcmFile, SRModel theSRModel)
    {
        // Get and process the concept name code sequence (0040,A043)
        int itemCount = theDcmFile.getValueCount(0x0040A043);
        // Both a value count above zero and VR SQ are required; otherwise the title is left as it
        // was.
        if(itemCount > 0 && theDcmFile.getValueRepresentation(0x0040A043).equals(MCvr.SQ))
        {
            // Traverse the sequence and find the first occurrence of a code meaning
            for(int i = 0; i < itemCount; i++)
            {
                // Items are scanned in order, and null entries are skipped.
                Object aObj = theDcmFile.getValue(0x0040A043,i);
                if(aObj != null)
                {
                    // Safe to cast because the VR was checked to be SQ above.
                    MCitem aMCItem = (MCitem)aObj;
                    // Runs on every item scanned, before the code meaning check.
                    aMCItem.list();
                    // Code Meaning
                    if(aMCItem.contains(0x00080104))
                    {
                        // The first item with a code meaning wins; later items are not looked at.
                        theSRModel.setDocumentTitle(aMCItem.getStringValue(0x00080104, 0));
                        return;
                    }
                }
            }
        }
    }

    /**
     * This method can be used to extract the contents of the SR.
     * Based on the ContentSequence, this method construct the MCstructuredReport and from that processes each MCcontentItem.
     *
     * @param theDcmFile
     * @param theSRModel
     */
    private static void processContentSequence(MCfile theDcmFile, SRModel theSRModel,
                                               List<String> theIncludedContentItems, List<String> theExcludedTextItems)
    {
        // Construct the MCstructuredReport from MCfile
        MCstructuredReport anSR = new MCstructuredReport();
        // The whole content tree is built from the file before any text is produced.
        anSR.read(theDcmFile);
        // Get the root item
        MCcontainerItem rootItem = anSR.getRootItem();

        // The parsed tree is kept on the model, so callers can reach items that the text filtering
        // below leaves out.
        theSRModel.setStructuredReport(anSR);

        // Process the root item
        processMCcontainerItem(rootItem, theSRModel, theIncludedContentItems, theExcludedTextItems);
    }

    /**
     * Get the children of the passed container item and process them
     */
    private static void processChildren( MCcontainerItem theContainerItem, SRModel theSRModel, boolean theContinuous,
                                         List<String> theIncludedContentItems, List<String> theExcludedTextItems )
    {
        // Two modes: separate containers add one report entry per child, while continuous
        // containers join their children into one text with spaces.
        MCcontentItem[] children = theContainerItem.getChildren();
        // In separate mode each child gives its own addReport call, and items filtered out still
        // reach addReport as empty strings.
        if(!theContinuous)
        {
            // Item types not listed below are ignored.
            for(MCcontentItem anItem : children)
            {
                // Text items use the exclusion list; the other types below use the inclusion list.
                if(anItem instanceof MCtextItem)
                {
                    theSRModel.addReport(processTextItem(anItem, theExcludedTextItems));
                }
                else if(anItem instanceof MCpersonNameItem)
                {
                    theSRModel.addReport(processMCpersonNameItem(anItem, theSRModel, theIncludedContentItems));
                }
                else if(anItem instanceof MCdateTimeItem)
                {
                    theSRModel.addReport(processMCdateTimeItem(anItem, theIncludedContentItems));
                }
                else if(anItem instanceof MCdateItem)
                {
                    theSRModel.addReport(processMCdateItem(anItem, theIncludedContentItems));
                }
                else if(anItem instanceof MCtimeItem)
                {
                    theSRModel.addReport(processMCtimeItem(anItem, theIncludedContentItems));
                }
                else if(anItem instanceof MCcodeItem)
                {
                    theSRModel.addReport(processMCcodeItem(anItem, theIncludedContentItems));
                }
                else if(anItem instanceof MCuidReferenceItem)
                {
                    theSRModel.addReport(processMCUIDReferenceItem(anItem, theSRModel, theIncludedContentItems));
                }
                else if(anItem instanceof MCcontainerItem)
                {
                    // Nested containers are processed in place, so their entries sit between those
                    // of neighbouring siblings.
                    processMCcontainerItem((MCcontainerItem)anItem, theSRModel, theIncludedContentItems, theExcludedTextItems);
                }
            }
        }
        else
        {
            // Every piece, even an empty one, gets a trailing space: text "A", a filtered item,
            // then text "B" give "A  B ".
            StringBuilder aReportText = new StringBuilder();
            for(MCcontentItem anItem : children)
            {
                if(anItem instanceof MCtextItem)
                {
                    aReportText.append(processTextItem(anItem, theExcludedTextItems)).append(" ");
                }
                else if(anItem instanceof MCpersonNameItem)
                {
                    aReportText.append(processMCpersonNameItem(anItem, theSRModel, theIncludedContentItems)).append(" ");
                }
                else if(anItem instanceof MCdateTimeItem)
                {
                    aReportText.append(processMCdateTimeItem(anItem, theIncludedContentItems)).append(" ");
                }
                else if(anItem instanceof MCdateItem)
                {
                    aReportText.append(processMCdateItem(anItem, theIncludedContentItems)).append(" ");
                }
                else if(anItem instanceof MCtimeItem)
                {
                    aReportText.append(processMCtimeItem(anItem, theIncludedContentItems)).append(" ");
                }
                else if(anItem instanceof MCcodeItem)
                {
                    aReportText.append(processMCcodeItem(anItem, theIncludedContentItems)).append(" ");
                }
                else if(anItem instanceof MCuidReferenceItem)
                {
                    aReportText.append(processMCUIDReferenceItem(anItem, theSRModel, theIncludedContentItems)).append(" ");
                }
                else if(anItem instanceof MCcontainerItem)
                {
                    // A nested container first flushes the text gathered so far as one entry,
                    // possibly empty, then clears the buffer and recurses; text after it starts a
                    // new entry.
                    theSRModel.addReport(aReportText.toString());
                    aReportText.setLength(0);
                    processMCcontainerItem((MCcontainerItem)anItem, theSRModel, theIncludedContentItems, theExcludedTextItems);
                }
            }
            // The final flush always runs, so a continuous container adds at least one entry even
            // when it has no children.
            theSRModel.addReport(aReportText.toString());
        }
    }

    /**
     * This method process mccointainerItem and adds the details of that item to SRModel.
     */
    public static void processMCcontainerItem( MCcontentItem theContainerItem, SRModel theSRModel,
                                               List<String> theIncludedContentItems, List<String> theExcludedTextItems )
    {
        // A null item passes the cast and is skipped, while a non-container throws
        // ClassCastException.
        MCcontainerItem aContainerItem = (MCcontainerItem)theContainerItem;
        if(aContainerItem != null)
        {
            MCcontainerItem.Continuity aContinuityOfContent = aContainerItem.getContinuityOfContent();
            // Defaults to continuous, which is kept when continuity is null or any value other
            // than the three handled.
            boolean aContinuous = true;
            if(aContinuityOfContent != null)
            {
                // CONTINUOUS keeps the joined-text mode.
                if(aContinuityOfContent == MCcontainerItem.Continuity.CONTINUOUS)
                {
                    aContinuous = true;
                }
                else if(aContinuityOfContent == MCcontainerItem.Continuity.SEPARATE ||
                         aContinuityOfContent == MCcontainerItem.Continuity.UNKNOWN)
                {
                    // SEPARATE and UNKNOWN both switch to one entry per child.
                    aContinuous = false;
                }
            }

            // Recursion continues through processChildren for nested containers.
            processChildren(aContainerItem, theSRModel, aContinuous, theIncludedContentItems, theExcludedTextItems);
        }
    }

    /**
     * This method process MCPersonNameItem and adds the details in that item to the SRModel.
     */
    private static String processMCpersonNameItem(MCcontentItem thePersonNameItem, SRModel theSRModel, List<String> theIncludedContentItems)
    {
        // Person names appear only when their concept is listed; a skipped item also never sets
        // the radiologist name.
        if (!isContentItemIncluded(thePersonNameItem, theIncludedContentItems))
        {
            // An empty string tells processChildren there is nothing to show for this item.
            return "";
        }

        // The caller has already checked the type, so the cast cannot fail for items routed here.
        MCpersonNameItem aPersonNameItem = (MCpersonNameItem)thePersonNameItem;
        if(aPersonNameItem != null)
        {
             // Both the concept meaning and the formatted name are needed for the returned line.
             String aCodeMeaning  = aPersonNameItem.getConceptName().getCodeMeaning();
             // The name's toString form is used both as the radiologist name and in the returned
             // line.
             String aNameofperson = aPersonNameItem.getPersonName().toString();
            // Check whether the observer's name is available.
             if(StringUtils.isNullOrEmpty(theSRModel.getRadiologistName()))
             {
                 // Only an observer name item (121008) fills an empty radiologist name, so the
                 // first such item wins and a private tag value read earlier takes precedence.
                 String aCodeValue = aPersonNameItem.getConceptName().getCodeValue();
                 if(!StringUtils.isNullOrEmpty(aCodeValue) && CONCEPT_CODE_VALUE_OBSERVER_NAME.equals(aCodeValue))
                 {
                     theSRModel.setRadiologistName(aNameofperson);
                 }
            }

            // For example, concept "Person Observer Name" with name X gives "Person Observer Name:
            // X".
            if(!StringUtils.isNullOrEmpty(aCodeMeaning) && !StringUtils.isNullOrEmpty(aNameofperson))
            {
                return new StringBuffer().append(aCodeMeaning).append(": ").append(aNameofperson).toString();
            }
        }

        return "";
    }

    /**
     * This method process MCcodeItem.
     *
     * @param theMCcodeItem
     * @param theIncludedContentItems
     * @return
     */
    private static String processMCcodeItem(MCcontentItem theMCcodeItem, List<String> theIncludedContentItems)
    {
        // Code items are shown only when their concept is in the inclusion list.
        if (!isContentItemIncluded(theMCcodeItem, theIncludedContentItems))
        {
            return "";
        }

        MCcodeItem aCodeItem = (MCcodeItem)theMCcodeItem;
        if(aCodeItem != null)
        {
            String aCodeMeaning = aCodeItem.getConceptName().getCodeMeaning();
            // For example, the language item that getDICOMSRFromSRModel writes reads back as
            // "Language of Content Item and Descendants: English" when included.
            String aConceptCodeSequenceMeaning = aCodeItem.getCode().getCodeMeaning();

            // Both meanings must be non-empty; otherwise nothing is shown.
            if(!StringUtils.isNullOrEmpty(aCodeMeaning) && !StringUtils.isNullOrEmpty(aConceptCodeSequenceMeaning))
            {
                return new StringBuffer().append(aCodeMeaning).append(": ").append(aConceptCodeSequenceMeaning).toString();
            }
        }

        return "";
    }


    /**
     * This method process MCdateTimeItem.
     *
     * @param theMCdateTimeItem
     * @param theIncludedContentItems
     * @return
     */
    private static String processMCdateTimeItem(MCcontentItem theMCdateTimeItem, List<String> theIncludedContentItems)
    {
        // Date-time items are shown only when their concept is in the inclusion list.
        if (!isContentItemIncluded(theMCdateTimeItem, theIncludedContentItems))
        {
            return "";
        }

        MCdateTimeItem aDateTimeItem = (MCdateTimeItem)theMCdateTimeItem;
        if(aDateTimeItem != null)
        {
            String aCodeMeaning = aDateTimeItem.getConceptName().getCodeMeaning();
            MCdateTime anMCdateTime = aDateTimeItem.getDateTime();
            // A null date-time yields an empty string.
            if(anMCdateTime != null)
            {
                MCdate anMCdate = anMCdateTime.getDate();
                MCtime anMCtime = anMCdateTime.getTime();

                // Time parts are joined with colons in the same unpadded form used for the
                // verification datetime.
                String aTimeString = new StringBuffer().append(anMCtime.getHours()).
                                     append(":").append(anMCtime.getMinutes()).
                                     append(":").append(anMCtime.getSeconds()).
                                     append(":").append(anMCtime.getFraction()).toString();


                // Date parts are joined year-month-day with hyphens.
                String aDateString = new StringBuffer().append(anMCdate.getYear()).
                                     append("-").append(anMCdate.getMonth()).
                                     append("-").append(anMCdate.getDay()).toString();

                if(!StringUtils.isNullOrEmpty(aCodeMeaning) && !StringUtils.isNullOrEmpty(aTimeString) &&
                   !StringUtils.isNullOrEmpty(aDateString))
                {
                    // Result looks like "Meaning: date,time", with a comma and no space between
                    // date and time.
                    return new StringBuffer().append(aCodeMeaning).append(": ").
                    		append(aDateString).append(",").append(aTimeString).toString();
                }
            }
        }

        return "";
    }

    /**
     * processTime Method process the MCtimeItem and adds the details in theMCtimeItem to theSRModel.
     */
    private static String processMCtimeItem(MCcontentItem theMCtimeItem, List<String> theIncludedContentItems)
    {
        // Time items follow the same inclusion rule as the other non-text items.
        if (!isContentItemIncluded(theMCtimeItem, theIncludedContentItems))
        {
            return "";
        }

        MCtimeItem aTimeItem = (MCtimeItem)theMCtimeItem;
        if(aTimeItem != null)
        {
            String aCodeMeaning = aTimeItem.getConceptName().getCodeMeaning();
            MCtime anMCtime = aTimeItem.getTime();
            // A null time gives an empty string.
            if(anMCtime != null)
            {
                // Hours, minutes, seconds and fraction are joined with colons, with no padding
                // added.
                String aTimeString = new StringBuffer().append(anMCtime.getHours()).
                                     append(":").append(anMCtime.getMinutes()).
                                     append(":").append(anMCtime.getSeconds()).
                                     append(":").append(anMCtime.getFraction()).toString();
                // The time string built above is not empty, so in practice the code meaning
                // decides whether a line is made.
                if(!StringUtils.isNullOrEmpty(aCodeMeaning) && !StringUtils.isNullOrEmpty(aTimeString))
                {
                    return new StringBuffer().append(aCodeMeaning).append(": ").append(aTimeString).toString();
                }
            }
        }

        return "";
    }

    /**
     * This method process MCdateItem and returns the Date as String
     *
     * @param theMCdateItem
     * @param theIncludedContentItems
     * @return
     */
    private static String processMCdateItem( MCcontentItem theMCdateItem, List<String> theIncludedContentItems )
    {
        // Date items are shown only when their concept is in the inclusion list.
        if (!isContentItemIncluded(theMCdateItem, theIncludedContentItems))
        {
            return "";
        }

        MCdateItem aDateItem = (MCdateItem) theMCdateItem;
        if(aDateItem != null)
        {
            String aCodeMeaning = aDateItem.getConceptName().getCodeMeaning();
            MCdate anMCdate = aDateItem.getDate();

            // Needs both a code meaning and a date; otherwise an empty string is returned.
            if(!StringUtils.isNullOrEmpty(aCodeMeaning) && anMCdate != null)
            {
                // Year, month and day are joined with hyphens, with no padding added.
                String aDateString = new StringBuffer().append(anMCdate.getYear()).
                                     append("-").append(anMCdate.getMonth()).
                                     append("-").append(anMCdate.getDay()).toString();

                // Result looks like "Meaning: year-month-day".
                return new StringBuffer().append(aCodeMeaning).append(": ").append(aDateString).toString();
            }
        }

        return "";
    }

    /**
     * This method process MCUIDReferenceItem.
     */
    private static String processMCUIDReferenceItem( MCcontentItem theUIDReferenceItem, SRModel theSRModel, List<String> theIncludedContentItems )
    {
        // UID reference items are filtered by inclusion, so the study UID update below happens
        // only when such items are included.
        if (!isContentItemIncluded(theUIDReferenceItem, theIncludedContentItems))
        {
            return "";
        }

        MCuidReferenceItem aUIDReferenceItem = (MCuidReferenceItem)theUIDReferenceItem;
        if(aUIDReferenceItem != null)
        {
            String aCodeMeaning = aUIDReferenceItem.getConceptName().getCodeMeaning();
            String aUIDReference = aUIDReferenceItem.getUidRef();
            // An empty UID or meaning skips both the model update and the line.
            if(!StringUtils.isNullOrEmpty(aCodeMeaning) && !StringUtils.isNullOrEmpty(aUIDReference))
            {
                // If this item references the study instance UID, take its value from the structured report.
                if(CONCEPT_CODE_VALUE_STUDYINSTANCEUID.equals(theUIDReferenceItem.getConceptName().getCodeValue()))
                {
                    // Overwrites whatever study instance UID the model already had from the file
                    // header.
                    theSRModel.setStudyInstanceUID(aUIDReferenceItem.getUidRef());
                }
                // The UID is shown as is, for example "Procedure Study Instance UID: " followed by
                // the UID.
                return new StringBuffer().append(aCodeMeaning).append(": ").append(aUIDReference).toString();
            }
        }
        return "";
    }

    /**
     * This method process the MCtextItem and adds the details in theMCtextItem to theSRModel.
     */
    private static String processTextItem( MCcontentItem theTextItem, List<String> theExcludedTextItems )
    {
        // Text items use an exclusion list instead, so all of them are shown unless listed.
        if (isContentItemExcluded(theTextItem, theExcludedTextItems))
        {
            return "";
        }

        MCtextItem aTextItem = (MCtextItem)theTextItem;
        if(aTextItem != null)
        {
            // The concept code value decides below whether the text is prefixed.
            String aCodeValue = aTextItem.getConceptName().getCodeValue();
            String aReportText = aTextItem.getText();
            /*
             * If the code value is CONCEPT_CODE_VALUE_FINDING,just append the findings to the report.
             */
            if(CONCEPT_CODE_VALUE_FINDING.equals(aCodeValue))
            {
                // A Finding with empty text gives an empty string rather than a bare prefix.
                if(!StringUtils.isNullOrEmpty(aReportText))
                {
                    return aReportText;
                }
            }
            else
            {
                // Other text items need both a meaning and text, giving "Meaning: text".
                String aCodeMeaning = aTextItem.getConceptName().getCodeMeaning();
                if(!StringUtils.isNullOrEmpty(aCodeMeaning) && !StringUtils.isNullOrEmpty(aReportText))
                {
                    return new StringBuffer().append(aCodeMeaning).append(": ").append(aReportText).toString();
                }
            }
        }

        return "";
    }


    /**
     * Gets the status string representation based on the status code_value.
     * DICOM value
     * F - Final signed.
     * A - Addendum signed.
     * P - Preliminary prior to signature.
     *
     */
    public static String getDisplayNamefromStatusCode(String theStatusCode)
    {
        // Starts from the PARTIAL display value, which is kept for null, empty, "P" or any unknown
        // code.
        String aDisplayName = SRModel.ReportStatus.PARTIAL.getValue();
        // If the status code is F, this means the report is final.
        if("F".equalsIgnoreCase(theStatusCode))
        {
            // "F" or "f" gives the COMPLETE display value.
            aDisplayName = SRModel.ReportStatus.COMPLETE.getValue();
        }
        else if("A".equalsIgnoreCase(theStatusCode))
        {
            // "A" or "a" gives the ADDENDUM display value.
            aDisplayName = SRModel.ReportStatus.ADDENDUM.getValue();
        }
        return aDisplayName;
    }

    /**
     * returns the Status enum constant name based on the status code string whether its
     * final or partial by comparing the <code>theStatusCode</code> with <code>FINAL_STATUS_CODE</code>.
     *
     * @param theStatusCode
     * @return Status enum constant name
     */
    public static String getReportStatusFromCode(String theStatusCode)
    {
            // Null or empty gives null rather than a status name.
            if(StringUtils.isNullOrEmpty(theStatusCode))
            {
                return null;
            }

            // "F" or "f" gives "FI"; every other code, including "A", gives "PR", unlike
            // getDisplayNamefromStatusCode, which maps "A" to ADDENDUM.
            return ("F".equalsIgnoreCase(theStatusCode))? Status.FI.toString() : Status.PR.toString();
    }

    /**
     * returns the Status enum constant name based on the completion flag and verification.
     * 
     * @param completionFlag
     * @param verificationFlag
     * @return Status enum constant name
     */
    public static String getReportStatusFromTag(String completionFlag, String verificationFlag)
    {
        // PR is the default, which also covers null flags, since equalsIgnoreCase returns false
        // for null.
        String aReportStatus = Status.PR.toString();
        if(STATUS_COMPLETE.equalsIgnoreCase(completionFlag)
           && STATUS_VERIFIED.equalsIgnoreCase(verificationFlag))
        {
            // Both flags must match their constants, ignoring case, to give FI.
            aReportStatus= Status.FI.toString();
        }
        
        return aReportStatus;
    }
    
    /**
     * Gets the value to place in the SR object for the nonimage status.
     * 
     * @param status Status
     * 
     * @return String the status code.
     */
    public static String getStatusCode(String status)
    {
        // "FI" maps to "F"; the comparison is exact and case-sensitive, so "fi" is returned
        // unchanged.
        if(Status.FI.toString().equals(status))
        {
            return FINAL_STATUS_CODE;
        }
        if(Status.PR.toString().equals(status))
        {
            // "PR" maps to "P".
            return PRELIMINARY_STATUS_CODE;
        }

        // Any other value, including null and names such as "OR", is returned unchanged.
        return status;
    }

    /**
     * This type method checks whether the passed <code>theValue</code> is integer or not.
     */
    public static boolean isValidInteger( String theValue )
    {
        // Method to check whether the value is number
        if(!StringUtils.isNullOrEmpty(theValue) && Pattern.matches("^\\d*$",theValue))
        {
            // Reached only for one or more ASCII digits: "007" passes, "-5" and "1.0" fail. No
            // range is checked, so digit strings too large for int also pass.
            return true;
        }
        // Null and empty values fail through the emptiness check.
        return false;
    }

    /**
     * Check if this content item is included in the included content items codes.
     * The Content item can be identifies by following
     * 1. code value
     * 2. coding scheme designator + : + code value
     * 3. code meaning + : + coding scheme designator + : + code value
     * 4. code meaning + "::" 
     *    In this case code value and coding scheme designator are both empty
     *
     * @param theContentItem content item
     * @return true if the content item is included
     */
    private static boolean isContentItemIncluded(MCcontentItem theContentItem, List<String> theIncludedCodes )
    {
        // A null item is never included.
        if (theContentItem != null)
        {
            // Matching uses exact, case-sensitive List.contains on four key forms. For concept
            // (121008, DCM, Person Observer Name) these are "121008", "DCM:121008", "Person
            // Observer Name:DCM:121008" and "Person Observer Name::".
            String aCodeValue = theContentItem.getConceptName().getCodeValue();

            if (theIncludedCodes.contains(aCodeValue))
            {
                return true;
            }

            // String concatenation turns a null designator into the text "null", so "DCM:121008"
            // would not match such an item.
            String aCodingSchemeDesignator = theContentItem.getConceptName().getCodingSchemeDesignator();
            if (theIncludedCodes.contains(aCodingSchemeDesignator + ":" + aCodeValue))
            {
                return true;
            }

            String aCodeMeaning = theContentItem.getConceptName().getCodeMeaning();
            if (theIncludedCodes.contains(aCodeMeaning + ":" + aCodingSchemeDesignator + ":" + aCodeValue))
            {
                return true;
            }
            
            // This form matches on code meaning alone, whatever the code value and designator are.
            if (theIncludedCodes.contains(aCodeMeaning + "::" ))
            {
                return true;
            }
        }
        return false;
    }
    

    /**
     * Check if this content item is excluded in the excluded text items list.
     * The Text items can be identifies by following
     * 1. code value
     * 2. coding scheme designator + : + code value
     * 3. code meaning + : + coding scheme designator + : + code value
     * 4. code meaning + "::"
     *
     * @param theContentItem: the content item to be checked
     * @return true if the text item is excluded
     */
    private static boolean isContentItemExcluded(MCcontentItem theContentItem, List<String> theExcludedCodes )
    {
        // A null item is never excluded.
        if (theContentItem != null)
        {
            // Uses the same four key forms as isContentItemIncluded, checked against the excluded
            // list.
            String aCodeValue = theContentItem.getConceptName().getCodeValue();

            if (theExcludedCodes.contains(aCodeValue))
            {
                return true;
            }

            String aCodingSchemeDesignator = theContentItem.getConceptName().getCodingSchemeDesignator();
            if (theExcludedCodes.contains(aCodingSchemeDesignator + ":" + aCodeValue))
            {
                return true;
            }

            String aCodeMeaning = theContentItem.getConceptName().getCodeMeaning();
            if (theExcludedCodes.contains(aCodeMeaning + ":" + aCodingSchemeDesignator + ":" + aCodeValue))
            {
                return true;
            }
            
            // Excluding by meaning alone with "Meaning::" hides every text item with that meaning.
            if (theExcludedCodes.contains(aCodeMeaning + "::" ))
            {
                return true;
            }
        }
        return false;
    }
}
