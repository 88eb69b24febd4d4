/*
 * Defines the integer codes for study event types, grouped under headings by activity: DICOM
 * receiving and forwarding, import, archive, retrieve, telemedicine send and receive, viewing,
 * deletion, query/retrieve, modification, split/merge, workflow status, annotations, HL7 orders
 * and reports, QC and CD burning. Every value is a distinct int, so each code names exactly one
 * event type. In many blocks the tens digit follows the phase in the name: 20 queued, 30 started,
 * 40 retry, 50 failed, 60 canceled, 90 finished. A units digit of 5 or 7 marks a variant of the
 * same phase. The interface has no methods, state or call order; its values are plain int
 * constants that work in comparisons and as switch case labels.
 */
package com.torvodor.event;

/**
 * Holds only constants, and every field of an interface is implicitly public static final, so the
 * explicit modifiers change nothing. Each value is a compile-time constant, so the Java compiler
 * copies the number into every class that reads it. A changed number therefore reaches a using
 * class only after that class is recompiled. A class that implements the interface can also use
 * the names without qualification.
 */
public interface StudyEventTypeUID {


    /**
     * -1 is the lowest code and lies outside every activity block, so it cannot collide with a
     * real event type.
     */
    public static final int SETUID_NotApplicableEvent                 = -1;
    /**
     * 0 is also the default value of an uninitialised int field or array element, so an event type
     * that was never set reads as this code.
     */
    public static final int SETUID_UndefinedEvent                 = 0;



    //receiving DICOM
    public static final int SETUID_DICOMAssociationEstablishedEvent   =  110;
    /**
     * In this first block the tens digit 2 goes with started, whereas in later blocks 20 means
     * queued. A code's phase therefore cannot be worked out by arithmetic across all blocks;
     * compare against the named constants instead.
     */
    public static final int SETUID_ReceivingDICOMImageStartedEvent    =  120;
    public static final int SETUID_ReceivingFirstDICOMImageFinishedEvent     = 130;
    /**
     * 130, 140 and 190 split a receive's completion into three events: the first image, an
     * additional image, and the last image received.
     */
    public static final int SETUID_ReceivingAdditionalDICOMImageFinishedEvent= 140;
    public static final int SETUID_ReceivingDICOMImageFailedEvent            = 150;
    public static final int SETUID_DICOMImageJailedEvent                     = 160;
    public static final int SETUID_LastDICOMImageReceivedEvent               = 190;


    //forwarding DICOM
    public static final int SETUID_ForwardingDICOMImageQueuedEvent           = 220;
    /**
     * Forwarding follows the common layout: queued 220, started 230, failed 250, canceled 260,
     * finished 290. No 240 retry code is declared.
     */
    public static final int SETUID_ForwardingFirstDICOMImageStartedEvent     = 230;
    public static final int SETUID_ForwardingDICOMImageFailedEvent           = 250;
    public static final int SETUID_ForwardingDICOMImageCanceledEvent         = 260;
    public static final int SETUID_ForwardingLastDICOMImageFinishedEvent     = 290;


    //import locally
    public static final int SETUID_ImportingFirstImageQueuedEvent            = 320;
    public static final int SETUID_ImportingFirstImageFinishedEvent          = 330;
    public static final int SETUID_ImportingFirstImageOfAnotherSetFinishedEvent    = 340;
    /**
     * Importing uses 350 for failed and 380 for warning. More importing codes (2010, 2030, 2060)
     * are declared further down under their own heading.
     */
    public static final int SETUID_ImportingImageFailedEvent          = 350;
    public static final int SETUID_ImportingImageWarningEvent         = 380;
    public static final int SETUID_ImportingLastImageFinishedEvent    = 390;

    //archive
    public static final int SETUID_ArchivingDICOMImagesQueuedEvent               = 420;
    /**
     * From here on, the units digit separates variants within a phase: 0 for DICOM and 5 for
     * wavelet. For example, queued is 420 and 425, and failed is 450 and 455.
     */
    public static final int SETUID_ArchivingWaveletImagesQueuedEvent             = 425;
    public static final int SETUID_ArchivingDICOMImagesStartedEvent              = 430;
    public static final int SETUID_ArchivingWaveletImagesStartedEvent            = 435;
    public static final int SETUID_ArchivingDICOMImagesRetryStartedEvent         = 440;
    public static final int SETUID_ArchivingWaveletImagesRetryStartedEvent       = 445;
    public static final int SETUID_ArchivingDICOMImagesFailedEvent               = 450;
    public static final int SETUID_ArchivingWaveletImagesFailedEvent             = 455;
    public static final int SETUID_ArchivingDICOMImagesFinishedEvent             = 490;
    /**
     * Declaration order is not numeric order: 497 comes before 495, and the canceled codes 460 and
     * 465 come after the finished ones. To keep values distinct, check a new code against the
     * whole list, not only its neighbours. 497 is a skipping-files code outside the phase layout.
     */
    public static final int SETUID_ArchivingDICOMSkippingFilesEvent              = 497;
    public static final int SETUID_ArchivingWaveletImagesFinishedEvent           = 495;
    public static final int SETUID_ArchivingDICOMImagesCanceledEvent             = 460;
    public static final int SETUID_ArchivingWaveletImagesCanceledEvent           = 465;


    //retrieve
    public static final int SETUID_RetrievingDICOMImagesQueuedEvent              = 520;
    public static final int SETUID_RetrievingWaveletImagesQueuedEvent            = 525;
    /**
     * Retrieve has a third variant with units digit 7 for default images. Each phase then comes in
     * three forms, e.g. started is 530, 535 and 537.
     */
    public static final int SETUID_RetrievingDefaultImagesQueuedEvent            = 527;

    public static final int SETUID_RetrievingDICOMImagesStartedEvent             = 530;
    public static final int SETUID_RetrievingWaveletImagesStartedEvent           = 535;
    public static final int SETUID_RetrievingDefaultImagesStartedEvent           = 537;

    public static final int SETUID_RetrievingDICOMImageRetryStartedEvent         = 540;
    public static final int SETUID_RetrievingWaveletImagesRetryStartedEvent      = 545;
    public static final int SETUID_RetrievingDefaultImagesRetryStartedEvent      = 547;

    public static final int SETUID_RetrievingDICOMImagesFailedEvent              = 550;
    public static final int SETUID_RetrievingWaveletImagesFailedEvent            = 555;
    public static final int SETUID_RetrievingDefaultImagesFailedEvent            = 557;

    public static final int SETUID_RetrievingDICOMImagesFinishedEvent            = 590;
    public static final int SETUID_RetrievingWaveletImagesFinishedEvent          = 595;
    public static final int SETUID_RetrievingDefaultImagesFinishedEvent          = 597;
    /**
     * The canceled codes 560 and 565 are declared after the finished ones but sit numerically
     * between failed (55x) and finished (59x).
     */
    public static final int SETUID_RetrievingDICOMImagesCanceledEvent            = 560;
    public static final int SETUID_RetrievingWaveletImagesCanceledEvent          = 565;


    //sending telmed. object
    public static final int SETUID_SendingTelmedImagesQueuedEvent          = 620;
    /**
     * Telemedicine sending pairs plain codes (units 0) with PA codes (units 5) in each phase, e.g.
     * retry 640 and 645, canceled 660 and 665.
     */
    public static final int SETUID_SendingPAImagesQueuedEvent              = 625;
    public static final int SETUID_SendingTelmedImagesStartedEvent         = 630;
    public static final int SETUID_SendingPAImagesStartedEvent             = 635;
    public static final int SETUID_SendingTelmedImagesRetryStartedEvent    = 640;
    public static final int SETUID_SendingPAImagesRetryStarted             = 645;
    public static final int SETUID_SendingTelmedImagesFailedEvent          = 650;
    public static final int SETUID_SendingPAImagesFailedEvent              = 655;
    public static final int SETUID_SendingTelmedImagesCanceledEvent        = 660;
    public static final int SETUID_SendingPAImagesCanceledEvent            = 665;
    public static final int SETUID_SendingTelmedImagesFinishedEvent        = 690;
    public static final int SETUID_SendingPAImagesFinishedEvent            = 695;
    /**
     * 697 and 699 lie in the finished range after 690 and 695, but they cover a study object and
     * an order status rather than images.
     */
    public static final int SETUID_SendingTelmedStudyObjectFinishedEvent   = 697;
    public static final int SETUID_SendingTelmedOrderStatusFinishedEvent   = 699;


    //receiving telmed. object
    public static final int SETUID_ReceivingTelmedImagesQueuedEvent       = 720;
    /**
     * Receiving telemedicine objects follows the full layout from 720 queued to 790 finished, with
     * no variants.
     */
    public static final int SETUID_ReceivingTelmedImagesStartedEvent      = 730;
    public static final int SETUID_ReceivingTelmedImagesRetryStartedEvent = 740;
    public static final int SETUID_ReceivingTelmedImagesFailedEvent       = 750;
    public static final int SETUID_ReceivingTelmedImagesCanceledEvent     = 760;
    public static final int SETUID_ReceivingTelmedImagesFinishedEvent     = 790;


    //study viewing
    public static final int SETUID_ViewingStudyStartedEvent                      = 800;
    /**
     * Viewing uses 800 for started and 810 for finished, not the 30/90 layout.
     */
    public static final int SETUID_ViewingStudyFinishedEvent                     = 810;


    //deletion
    public static final int SETUID_DeletingStudyFinishedEvent         = 990;
    /**
     * The deletion codes are declared as 990, 970, then 910–950. The finished codes 910–950 share
     * the 9xx range with failed at 970, so the range alone does not tell success from failure.
     */
    public static final int SETUID_DeletingStudyFailedEvent           = 970;
    public static final int SETUID_DeletingDICOMImagesFinishedEvent   = 910;
    public static final int SETUID_DeletingJailedImagesFinishedEvent  = 920;
    public static final int SETUID_DeletingWaveletImagesFinishedEvent = 930;
    public static final int SETUID_DeletingLosslessImagesFinishedEvent= 950;


    //validation
    public static final int SETUID_StudyValidatedEvent                = 1000;


    //DICOM Query/Retrieve
    public static final int SETUID_DICOMQRQueryStartedEvent          = 1130;
    /**
     * Query/retrieve uses the 1100s for the query and the 1200s for moving images. Each has
     * started 30, failed 50 and finished 90.
     */
    public static final int SETUID_DICOMQRQueryFailedEvent           = 1150;
    public static final int SETUID_DICOMQRQueryFinishedEvent         = 1190;

    public static final int SETUID_DICOMQRMovingImagesStartedEvent   = 1230;
    public static final int SETUID_DICOMQRMovingImagesFailedEvent    = 1250;
    public static final int SETUID_DICOMQRMovingImagesFinishedEvent  = 1290;


    //Send images via DICOM
    public static final int SETUID_SendingDICOMImagesQueuedEvent    = 1320;
    /**
     * Sending images over DICOM follows the layout from 1320 to 1390 and skips 1340.
     */
    public static final int SETUID_SendingDICOMImagesStartedEvent   = 1330;
    public static final int SETUID_SendingDICOMImagesFailedEvent    = 1350;
    public static final int SETUID_SendingDICOMImagesCanceledEvent  = 1360;
    public static final int SETUID_SendingDICOMImagesFinishedEvent  = 1390;


    //Study Modifiction
    public static final int SETUID_ModifyingStudyQueuedEvent        = 1420;
    /**
     * Modification has queued, started, failed and finished at 1420, 1430, 1450 and 1490, with no
     * canceled code.
     */
    public static final int SETUID_ModifyingStudyStartedEvent       = 1430;
    public static final int SETUID_ModifyingStudyFailedEvent        = 1450;
    public static final int SETUID_ModifyingStudyFinishedEvent      = 1490;


    //Study Deletion
    public static final int SETUID_DeletingStudyQueuedEvent         = 1520;
    public static final int SETUID_DeletingSeriesImagesStartedEvent= 1530;
    /**
     * Series deletion puts finished at 1540 and failed at 1550, unlike the blocks where finished
     * is 90.
     */
    public static final int SETUID_DeletingSeriesImagesFinishedEvent= 1540;
    public static final int SETUID_DeletingSeriesImagesFailedEvent = 1550;

    //Study Split/merge
    public static final int SETUID_SplitingStudySeriesStartedEvent      = 1560;
    public static final int SETUID_SplitingStudySeriesFinishedEvent     = 1570;
    public static final int SETUID_SplitingStudySeriesFailedEvent       = 1580;
    public static final int SETUID_MergingStudySeriesStartedEvent       = 1590;
    public static final int SETUID_MergingStudySeriesFinishedEvent      = 1595;
    /**
     * 1600 is the last split/merge code. The workflow codes start at 1610, and 1601–1609 are left
     * unused.
     */
    public static final int SETUID_MergingStudySeriesFailedEvent        = 1600;

    //WORKFLOW
    public static final int SETUID_ChangingWorkflowStatusToOrderedEvent                 = 1610;
    public static final int SETUID_ChangingWorkflowStatusToConveyResultEvent            = 1611;
    public static final int SETUID_ChangingWorkflowStatusToTalkToMDEvent                = 1612;
    public static final int SETUID_ChangingWorkflowStatusToReservedEvent                = 1613;
    public static final int SETUID_ChangingWorkflowStatusToTranscribedEvent             = 1614;
    public static final int SETUID_ChangingWorkflowStatusToScheduledEvent               = 1615;
    public static final int SETUID_ChangingWorkflowStatusToERReadEvent                  = 1616;
    public static final int SETUID_ChangingWorkflowStatusToERAcknowledgeEvent           = 1617;
    public static final int SETUID_ChangingWorkflowStatusToEDResolvedEvent              = 1618;


    public static final int SETUID_ChangingWorkflowStatusToImagesTransferringEvent      = 1620;
    public static final int SETUID_ChangingWorkflowStatusToConveyedEvent                = 1621;
    public static final int SETUID_ChangingWorkflowStatusToMDConnectedEvent             = 1622;


    /**
     * Gaps such as 1623–1624 and 1629 are not declared, so values inside 1610–1698 do not all map
     * to a constant.
     */
    public static final int SETUID_ChangingWorkflowStatusToUnverifiedEvent              = 1625;


    public static final int SETUID_ChangingWorkflowStatusToRadAgreeEvent                = 1626;
    public static final int SETUID_ChangingWorkflowStatusToERPositiveEvent              = 1627;
    public static final int SETUID_ChangingWorkflowStatusToERNegativeEvent              = 1628;


    public static final int SETUID_ChangingWorkflowStatusToUnreadEvent                  = 1630;


    public static final int SETUID_ChangingWorkflowStatusToLockedEvent                  = 1635;
    public static final int SETUID_ChangingWorkflowStatusToRadDisagreeEvent             = 1636;


    public static final int SETUID_ChangingWorkflowStatusToUnlockedEvent                = 1640;



    public static final int SETUID_ChangingWorkflowStatusToReadEvent                    = 1645;
    public static final int SETUID_ChangingWorkflowStatusToPreliminaryEvent             = 1650;
    public static final int SETUID_ChangingWorkflowStatusToFinalEvent                   = 1655;


    public static final int SETUID_ChangingWorkflowStatusToAutomaticAssignmentCompletedEvent = 1657;
    public static final int SETUID_ChangingWorkflowStatusToAutomaticAssignmentRetryEvent     = 1658;


    public static final int SETUID_ChangingWorkflowStatusToQCExceptionEvent             = 1660;


    public static final int SETUID_ChangingWorkflowStatusToQCExceptionPendingEvent      = 1665;


    public static final int SETUID_ChangingWorkflowStatusToCustomValueEvent             = 1680;
    /**
     * 1690 names no target status. It sits right before the Unset codes 1691–1698, which run
     * consecutively.
     */
    public static final int SETUID_ChangingWorkflowStatusFinishedEvent                  = 1690;
    public static final int SETUID_ChangingWorkflowStatusToUnsetDiagnosticEvent         = 1691;
    public static final int SETUID_ChangingWorkflowStatusToUnsetCommunicationEvent      = 1692;
    public static final int SETUID_ChangingWorkflowStatusToUnsetConnectionEvent         = 1693;
    public static final int SETUID_ChangingWorkflowStatusToUnsetReservationEvent        = 1694;
    public static final int SETUID_ChangingWorkflowStatusToUnsetImageTransferEvent      = 1695;
    public static final int SETUID_ChangingWorkflowStatusToUnsetStudyLockingEvent       = 1696;
    public static final int SETUID_ChangingWorkflowStatusToUnsetEREvent                 = 1697;
    public static final int SETUID_ChangingWorkflowStatusToUnsetQCEvent                 = 1698;




    //User Comments
    public static final int SETUID_EnteringUserCommentsFinishedEvent     = 1990;




    //importing images
    public static final int SETUID_ImportingLastImageQueuedEvent              = 2010;
    public static final int SETUID_ImportingImageStartedEvent                 = 2030;
    public static final int SETUID_ImportingImageCanceledEvent                 = 2060;

    /**
     * The key-images and series-deletion codes sit under the importing heading, although the
     * import codes are 2010–2060.
     */
    public static final int SETUID_KeyImagesSetEvent                          = 2080;
    public static final int SETUID_DeleteStudySeriesFinishedEvent             = 2100;


    //VOICE Annotation
    public static final int SETUID_VoiceClipDeleteEvent                   = 2200;
    public static final int SETUID_VoiceClipPlayEvent                     = 2230;
    public static final int SETUID_VoiceClipRecordEvent                   = 2240;


    /**
     * Spine label events step by 10 from 2400 to 2440, with separate codes for changes made after
     * read.
     */
    public static final int SETUID_SpineLabelsNewEvent                        = 2400;
    public static final int SETUID_SpineLabelsModifiedEvent                   = 2410;
    public static final int SETUID_SpineLabelsModifiedAfterReadEvent          = 2420;
    public static final int SETUID_SpineLabelsDeletedEvent                    = 2430;
    public static final int SETUID_SpineLabelsDeletedAfterReadEvent           = 2440;


    /**
     * 3000 is a lone code with no block around it.
     */
    public static final int SETUID_StudyClosedEvent                           = 3000;


    //persistent annotations
    public static final int SETUID_ViewingUserCommentsFinishedEvent           = 3090;
    public static final int SETUID_CachingStudyFinishedEvent                  = 3110;
    /**
     * The persistent annotation codes 3120–3140 step by 10 after the viewing-comments and caching
     * codes at 3090 and 3110.
     */
    public static final int SETUID_PersistentAnnotationsNewEvent              = 3120;
    public static final int SETUID_PersistentAnnotationsMovedEvent            = 3130;
    public static final int SETUID_PersistentAnnotationsDeletedEvent          = 3140;




    // Shared Comment
    public static final int SETUID_EnteringSharedCommentFinishedEvent = 3290;
    public static final int SETUID_DeletingSharedCommentFinishedEvent = 3291;



    //HL7
    public static final int SETUID_NewOrderRejectedEvent                  = 4050;
    public static final int SETUID_NewOrderReceivedEvent                  = 4090;
    public static final int SETUID_ChangeOrderRejectedEvent               = 4150;
    public static final int SETUID_ChangeOrderReceivedEvent               = 4190;
    public static final int SETUID_CancelledOrderRejectedEvent            = 4250;
    public static final int SETUID_CancelledOrderReceivedEvent            = 4290;
    public static final int SETUID_StudyOrderMatchingFailedEvent          = 4350;
    public static final int SETUID_StudyOrderMatchedEvent                 = 4390;
    /**
     * 4390 and 4395 differ only in word order in their names. They are distinct values, so one
     * does not match a check for the other.
     */
    public static final int SETUID_OrderStudyMatchedEvent                 = 4395;


    /**
     * HL7 reports follow the same rejected 50, received 90 pairing at 4450 and 4490.
     */
    public static final int SETUID_HL7ReportRejectedEvent                 = 4450;
    public static final int SETUID_HL7ReportReceivedEvent                 = 4490;


    /**
     * The key image conversion codes pair failed 5150 with converted 5190.
     */
    public static final int SETUID_KeyImagesConversionFailedEvent         = 5150;
    public static final int SETUID_KeyImagesConvertedEvent                = 5190;


    public static final int SETUID_ViewingReportFailedEvent               = 5350;
    public static final int SETUID_ReportViewedEvent                      = 5390;
    public static final int SETUID_DeletingReportFinishedEvent            = 5400;
    /**
     * Report deletion uses 5400 for finished and 5430 for failed, outside the 50/90 pairing used
     * by the viewing codes just above.
     */
    public static final int SETUID_DeletingReportFailedEvent              = 5430;


    public static final int SETUID_ViewingOrderFailedEvent                = 5450;
    /**
     * Order viewing pairs failed 5450 with viewed 5490.
     */
    public static final int SETUID_OrderViewedEvent                       = 5490;



    public static final int SETUID_ExamAccessGrantedEvent                 = 5590;


    public static final int SETUID_StudyAnonymizationEvent                = 5630;


    public static final int SETUID_DICOMPrintJobSubmittedEvent            = 5640;



    /**
     * These assignment workflow codes sit at 5650–5661, outside the main workflow range 1610–1698.
     * A range check on 1610–1698 alone would not catch them.
     */
    public static final int SETUID_ChangingWorkflowStatusToAssignedEvent                 = 5650;
    public static final int SETUID_ChangingWorkflowStatusToAutomaticAssignmentEvent      = 5651;

    public static final int SETUID_ChangingWorkflowStatusToUnsetAssignmentEvent          = 5660;
    public static final int SETUID_ChangingWorkflowStatusToUnsetAutomaticAssignmentEvent = 5661;



    /**
     * Non-image import runs 5670, 5680, 5690 for the event, finished and failed.
     */
    public static final int SETUID_ImportingNonImageEvent                 = 5670;
    public static final int SETUID_ImportingNonImageFinishedEvent         = 5680;
    public static final int SETUID_ImportingNonImageFailedEvent           = 5690;




    public static final int SETUID_MovingNonImagesFinishedEvent           = 5700;
    public static final int SETUID_DeleteNonImagesFinishedEvent           = 5710;


    /**
     * QC operation has 5720 and failed 5740, with nothing at 5730.
     */
    public static final int SETUID_QCOperationEvent                       = 5720;
    public static final int SETUID_QCOperationFailedEvent                 = 5740;

    public static final int SETUID_NonDICOMViewerPrintEvent               = 5750;
    /**
     * QC propagation codes come in complete/failed pairs: update 5800 and 5820, merge 5830 and
     * 5840, delete 5850 and 5860.
     */
    public static final int SETUID_QCUpdateWSPropagationEventComplete     = 5800;
    public static final int SETUID_QCUpdateWSPropagationEventFailed       = 5820;
    public static final int SETUID_QCMergeWSPropagationEventComplete      = 5830;
    public static final int SETUID_QCMergeWSPropagationEventFailed        = 5840;
    public static final int SETUID_QCDeleteWSPropagationEventComplete     = 5850;
    public static final int SETUID_QCDeleteWSPropagationEventFailed       = 5860;

    // HL7 Attribute value change event
    public static final int SETUID_HL7AttributeValueChangeEvent           = 5701;
    /**
     * The QC mask codes 5861–5863 and the CD burn codes 5864–5866 step by 1 directly after 5860.
     */
    public static final int SETUID_QCMaskOperationStartedEvent            = 5861;
    public static final int SETUID_QCMaskOperationCompletedEvent          = 5862;
    public static final int SETUID_QCMaskOperationFailedEvent             = 5863;
    public static final int SETUID_CDBurnStartEvent                       = 5864;
    public static final int SETUID_CDBurnCompleteEvent                    = 5865;
    public static final int SETUID_CDBurnFailEvent                        = 5866;

    /**
     * 6500 is the largest code, and 5867 is declared after it, so the last declaration is not the
     * highest value. Any new code still has to be checked against every value above.
     */
    public static final int SETUID_AdhocXMLDropEventInvokedEvent          = 6500;
    public static final int SETUID_TerareconLaunchEvent                   = 5867;
}
