/*
 * Holds DICOM attribute tags as int constants, with no logic. Each constant packs the 16-bit group
 * number into the upper half and the 16-bit element number into the lower half, so 0x00100020 is
 * group 0x0010, element 0x0020. Code compares these values against tag ints read or built
 * elsewhere, such as the dicomTagValue that QCDicomAttributes derives from dictionary text.
 * Because the type is an interface, every field is implicitly public static final, and a class
 * implementing it can use the names unqualified.
 */
package com.torvodor.dicom;

/**
 *  Constant DICOM elements without any logic, aggregated here so that they are reusable.
 ******************************************************************************/

public interface DICOMTag {
  /**
   * Group 0x0002 is the DICOM file meta information group. Under the packing above, this value
   * splits into group 0x0002 and element 0x0002, and TRANSFER_SYNTAX_UID below splits into group
   * 0x0002 and element 0x0010.
   */
  public static final int MEDIA_STORAGE_SOP_CLASS_UID    =  0x00020002;
  public static final int MEDIA_STORAGE_SOP_INSTANCE_UID =  0x00020003;
  public static final int TRANSFER_SYNTAX_UID            =  0x00020010;
  public static final int SOURCE_APPLICATION_ENTITY_TITLE=  0x00020016;
  /**
   * Group 0x0008 starts here and runs through SOURCE_IMAGE_SEQUENCE, with one more group 0x0008
   * entry placed later in the list. Within the group the element half grows from 0x0005 upward,
   * though not strictly in order.
   */
  public static final int SPECIFIC_CHARACTER_SET         =  0x00080005;
  public static final int IMAGE_TYPE                     =  0x00080008;
  public static final int INSTANCE_CREATION_DATE         =  0x00080012;
  public static final int INSTANCE_CREATION_TIME         =  0x00080013;
  public static final int INSTANCE_CREATOR_UID           =  0x00080014;
  public static final int SOP_CLASS_UID                  =  0x00080016;
  public static final int SOP_INSTANCE_UID               =  0x00080018;
  public static final int STUDY_DATE                     =  0x00080020;
  public static final int SERIES_DATE                    =  0x00080021;
  public static final int ACQUISITION_DATE               =  0x00080022;
  public static final int CONTENT_DATE                   =  0x00080023;
  public static final int OVERLAY_DATE                   =  0x00080024;
  public static final int CURVE_DATE                     =  0x00080025;
  /**
   * Java hex literals ignore letter case, so 0x0008002a is the same int as 0x0008002A. A lookup
   * that builds the tag from upper-case text gets the same value.
   */
  public static final int ACQUISITION_DATETIME           =  0x0008002a;
  public static final int STUDY_TIME                     =  0x00080030;
  public static final int SERIES_TIME                    =  0x00080031;
  public static final int ACQUISITION_TIME               =  0x00080032;
  public static final int CONTENT_TIME                   =  0x00080033;
  public static final int OVERLAY_TIME                   =  0x00080034;
  public static final int CURVE_TIME                     =  0x00080035;
  public static final int ACCESSION_NUMBER               =  0x00080050;
  public static final int QUERY_RETRIEVE_LEVEL           =  0x00080052;
  public static final int MODALITY                       =  0x00080060;
  public static final int MODALITIES_IN_STUDY            =  0x00080061;
  public static final int MANUFACTURER                   =  0x00080070;
  public static final int INSTITUTION_NAME               =  0x00080080;
  public static final int INSTITUTION_ADDRESS            =  0x00080081;
  public static final int REFERRING_PHYSICIANS_NAME      =  0x00080090;
  /**
   * In DICOM these five elements, 0x0100 to 0x0105, are the fields of one coded entry. They appear
   * as items nested inside sequence tags such as PROCEDURE_CODE_SEQUENCE or
   * CONCEPT_NAME_CODE_SEQUENCE rather than at the top level of a data set.
   */
  public static final int CODE_VALUE                     =  0x00080100;
  public static final int CODING_SCHEME_DESIGNATOR       =  0x00080102;
  public static final int CODING_SCHEME_VERSION          =  0x00080103;
  public static final int CODE_MEANING                   =  0x00080104;
  public static final int MAPPING_RESOURCE               =  0x00080105;
  public static final int STATION_NAME                   =  0x00081010;
  public static final int STUDY_DESCRIPTION              =  0x00081030;
  /**
   * Names ending in _SEQUENCE denote DICOM sequence (SQ) elements. Their value is a list of nested
   * items, each itself a set of tagged attributes, rather than a single string or number.
   */
  public static final int PROCEDURE_CODE_SEQUENCE        =  0x00081032;
  public static final int SERIES_DESCRIPTION             =  0x0008103e;
  public static final int SERIES_DESCRIPTION_CODE_SEQUENCE=  0x0008103f;
  public static final int PERFORMING_PHYSICIANS_NAME     =  0x00081050; 
  public static final int PERFORMING_PHYSICIAN_IDENTIFICATION_SEQUENCE =  0x00081052; 
  public static final int NAME_OF_PHYSICIANS_READING_STUDY            =  0x00081060;
  public static final int PHYSICIANS_READING_STUDY_IDENTIFICATION_SEQUENCE =  0x00081062;
  public static final int OPERATORS_NAME                                 =  0x00081070; 
  public static final int OPERATOR_IDENTIFICATION_SEQUENCE               =  0x00081072; 
  public static final int ADMITTING_DIAGNOSES_DESCRIPTION =  0x00081080; 
  public static final int ADMITTING_DIAGNOSES_CODE_SEQUENCE =0x00081084; 
  public static final int MANUFACTURERS_MODEL_NAME        =  0x00081090; 
    public static final int REFERENCED_STUDY_SEQUENCE         =  0x00081110;
    /**
     * The declaration spans two lines. Its value is 0x00081111: group 0x0008, element 0x1111.
     */
    public static final int REFERENCED_PERFORMED_PROCEDURE_STEP_SEQUENCE 
                                                              =  0x00081111;
    public static final int REFERENCED_SERIES_SEQUENCE        =  0x00081115;
    public static final int REFERENCED_IMAGE_SEQUENCE         =  0x00081140;
    /**
     * Element 0x1199 is listed before elements 0x1150 to 0x1160. Position in this interface has no
     * effect on anything, since callers use each value, not its order.
     */
    public static final int REFERENCED_SOP_SEQUENCE           =  0x00081199;
    public static final int REFERENCED_SOP_CLASS_UID          =  0x00081150;
    public static final int REFERENCED_SOP_INSTANCE_UID       =  0x00081155;
    public static final int REFERENCED_FRAME_NUMBER           =  0x00081160;
    
    /**
     * Element 0x2111 is a text description, while element 0x2112 below is a sequence of references
     * to the images it was derived from.
     */
    public static final int DERIVATION_DESCRIPTION            =  0x00082111;
    public static final int SOURCE_IMAGE_SEQUENCE             =  0x00082112;
    
    
    /**
     * Group 0x0010 holds patient tags. For this first one, group and element are both 0x0010, so
     * the upper and lower halves of the int are identical.
     */
    public static final int PATIENTS_NAME                  =  0x00100010;
    public static final int PATIENT_ID                     =  0x00100020;
    public static final int ISSUER_OF_PATIENT_ID           =  0x00100021;
    public static final int TYPE_OF_PATIENT_ID           =  0x00100022;
    public static final int ISSUER_OF_PATIENT_ID_QUALIFIERS_SEQUENCE         =  0x00100024;
    public static final int PATIENTS_BIRTH_DATE            =  0x00100030;
    public static final int PATIENTS_BIRTH_TIME            =  0x00100032;
    public static final int PATIENTS_SEX                   =  0x00100040;
    public static final int PATIENT_SSN                    =  0x00101000;
    public static final int PATIENTS_AGE                   =  0x00101010;
    public static final int PATIENTS_SIZE                  =  0x00101020;
    public static final int PATIENTS_WEIGHT                =  0x00101030;
    public static final int PATIENTS_ADDRESS               =  0x00101040;
    public static final int MED_ALERTS                     =  0x00102000;
    public static final int ALLERGIES                      =  0x00102110;
    public static final int HOME_PHONE                     =  0x00102154;
    /**
     * The element half here is 0x21c0, written with a lower-case c. Under the case rule noted
     * above it equals 0x21C0.
     */
    public static final int PREGNANCY_STATUS               =  0x001021c0;
    public static final int PATIENT_COMMENTS               =  0x00104000;
    /**
     * Group 0x0018 starts here, holding acquisition tags such as slice thickness and timing. Its
     * upper half is 0x0018.
     */
    public static final int CONTRAST_BOLUS_AGENT           =  0x00180010;
    public static final int BODY_PART_EXAMINED             =  0x00180015;
    public static final int PROTOCOL_NAME                  =  0x00181030;
    /**
     * Despite sitting among group 0x0018 tags, this value's upper half is 0x0008, so the tag
     * belongs to group 0x0008, element 0x1040. Only the value matters when it is compared.
     */
    public static final int INSTITUTIONAL_DEPARTMENT_NAME  =  0x00081040;
    public static final int SLICE_THICKNESS                =  0x00180050;
    public static final int KVP                            =  0x00180060;
    public static final int REPETITION_TIME                =  0x00180080;
    /**
     * ECHO_NUMBERS (element 0x0086) is listed before ECHO_TIME (element 0x0081). As elsewhere,
     * order has no effect.
     */
    public static final int ECHO_NUMBERS                   =  0x00180086;
    public static final int ECHO_TIME                      =  0x00180081;
    public static final int DATE_OF_SECONDARY_CAPTURE      =  0x00181012;
    public static final int TIME_OF_SECONDARY_CAPTURE      =  0x00181014;
    public static final int SOFTWARE_VERSIONS              =  0x00181020;
    public static final int GANTRY_DETECTOR_TILT           =  0x00181120;
    public static final int X_RAY_TUBE_CURRENT             =  0x00181151;
    public static final int IMAGER_PIXEL_SPACING           =  0x00181164;
    public static final int SHUTTER_PRESENTATION_VALUE     =  0x00181622;
    public static final int PATIENT_POSITION               =  0x00185100;
    public static final int FIELD_OF_VIEW_HORIZONTAL_FLIP  =  0x00187034;
    /**
     * Group 0x0020 starts here, holding identifying UIDs, numbers and geometry. For 0x0020000d the
     * element half is 0x000d, which is 13 in decimal.
     */
    public static final int STUDY_INSTANCE_UID             =  0x0020000d;
    public static final int SERIES_INSTANCE_UID            =  0x0020000e;
    public static final int STUDY_ID                       =  0x00200010;
    public static final int SERIES_NUMBER                  =  0x00200011;
    public static final int ACQUISITION_NUMBER             =  0x00200012;
    public static final int INSTANCE_NUMBER                =  0x00200013;
    public static final int PATIENT_ORIENTATION            =  0x00200020;
    /**
     * In DICOM, IMAGE_POSITION_PATIENT carries three coordinates. IMAGE_ORIENTATION_PATIENT
     * carries six direction cosines, the row direction followed by the column direction.
     */
    public static final int IMAGE_POSITION_PATIENT         =  0x00200032;
    public static final int IMAGE_ORIENTATION_PATIENT      =  0x00200037;
    public static final int FRAME_OF_REFERENCE_UID         =  0x00200052;
    public static final int LATERALITY                     =  0x00200060;
    public static final int IMAGE_LATERALITY               =  0x00200062;
    public static final int POSITION_REFERENCE_INDICATOR   =  0x00201040;
    public static final int SLICE_LOCATION                 =  0x00201041;
    /**
     * Group 0x0028 describes pixel layout and display. ROWS (element 0x0010) and COLUMNS (element
     * 0x0011) give the image size. BITS_ALLOCATED, BITS_STORED and HIGH_BIT together say where
     * each stored sample sits within its container: for example 16, 12 and 11 mean 12 significant
     * bits at the low end of a 16-bit word.
     */
    public static final int SAMPLES_PER_PIXEL              =  0x00280002;
    public static final int SAMPLES_PER_PIXEL_USED         =  0x00280003;
    public static final int PHOTOMETRIC_INTERPRETATION     =  0x00280004;
    public static final int PLANAR_CONFIGURATION           =  0x00280006;
    public static final int NUMBER_OF_FRAMES               =  0x00280008;
    public static final int FRAME_INCREMENT_POINTER        =  0x00280009;
    public static final int FRAME_DIMENSION_POINTER        =  0x0028000a;
    public static final int ROWS                           =  0x00280010;
    public static final int COLUMNS                        =  0x00280011;
    public static final int PLANES                         =  0x00280012;
    public static final int PIXEL_SPACING                  =  0x00280030;
    public static final int PIXEL_ASPECT_RATIO             =  0x00280034;
    public static final int BITS_ALLOCATED                 =  0x00280100;
    public static final int BITS_STORED                    =  0x00280101;
    public static final int HIGH_BIT                       =  0x00280102;
    public static final int PIXEL_REPRESENTATION           =  0x00280103;
    public static final int SMALLEST_IMAGE_PIXEL_VALUE     =  0x00280106;
    public static final int LARGEST_IMAGE_PIXEL_VALUE      =  0x00280107;
    public static final int SMALLEST_PIXEL_VALUE_IN_SERIES =  0x00280108;
    public static final int LARGEST_PIXEL_VALUE_IN_SERIES  =  0x00280109;
    public static final int SMALLEST_IMAGE_PIXEL_VALUE_IN_PLANE = 0x00280110;
    public static final int LARGEST_IMAGE_PIXEL_VALUE_IN_PLANE  = 0x00280111;
    public static final int PIXEL_PADDING_VALUE            =  0x00280120;
    public static final int PIXEL_PADDING_RANGE_LIMIT      =  0x00280121;
    /**
     * In DICOM a modality value is stored value times RESCALE_SLOPE plus RESCALE_INTERCEPT. For
     * example, a stored 1000 with slope 1 and intercept -1024 gives -24. WINDOW_CENTER and
     * WINDOW_WIDTH then choose which span of those values is shown across the display range.
     */
    public static final int WINDOW_CENTER                  =  0x00281050;
    public static final int WINDOW_WIDTH                   =  0x00281051;
    public static final int RESCALE_INTERCEPT              =  0x00281052;
    public static final int RESCALE_SLOPE                  =  0x00281053;
    public static final int RESCALE_TYPE                   =  0x00281054;
    public static final int WINDOW_CENTER_WIDTH_EXPLANATION=  0x00281055;
    public static final int VOI_LUT_FUNCTION               =  0x00281056;
    public static final int LOSSY_IMAGE_COMPRESSION        =  0x00282110;
    public static final int LOSSY_IMAGE_COMPRESSION_RATIO  =  0x00282112;
    public static final int LOSSY_IMAGE_COMPRESSION_METHOD =  0x00282114;
    public static final int SOFTCOPY_VOI_LUT_SEQUENCE      =  0x00283110;
    /**
     * Group 0x0032 element 0x1032. The following constants come from groups 0x0038 and 0x0040,
     * where the upper half of each value gives its group.
     */
    public static final int REQUESTING_PHYSICIAN           =  0x00321032;
    public static final int SPECIAL_NEEDS                  =  0x00380050;
    public static final int PATIENT_STATE                  =  0x00380500;
    public static final int CONFIDENTIALITY_CODE           =  0x00403001;
    /**
     * Structured report tags in group 0x0040 share element numbers beginning 0xa0 to 0xa7. Content
     * items nest recursively through CONTENT_SEQUENCE.
     */
    public static final int RELATIONSHIP_TYPE              =  0x0040a010;
    public static final int VERIFYING_ORGANIZATION         =  0x0040a027;
    public static final int VERIFICATION_DATETIME          =  0x0040a030;
    public static final int VALUE_TYPE                     =  0x0040a040;
    public static final int CONCEPT_NAME_CODE_SEQUENCE     =  0x0040a043;
    public static final int CONTINUITY_OF_CONTENT          =  0x0040a050;
    public static final int VERIFYING_OBSERVER_SEQUENCE    =  0x0040a073;
    public static final int VERIFYING_OBSERVER_NAME        =  0x0040a075;
    public static final int PERSON_NAME                    =  0x0040a123;
    public static final int TEXT_VALUE                     =  0x0040a160;
    public static final int CONCEPT_CODE_SEQUENCE          =  0x0040a168;
    /**
     * The declaration spans two lines. Its value is 0x0040a375: group 0x0040, element 0xa375.
     */
    public static final int CURRENT_REQUESTED_PROCEDURE_EVIDENCE_SEQUENCE = 
                                                              0x0040a375;
    public static final int COMPLETION_FLAG                = 0x0040a491;
    public static final int VERIFICATION_FLAG              = 0x0040a493;
    public static final int CONTENT_TEMPLATE_SEQUENCE      = 0x0040a504;
    /**
     * CONTENT_SEQUENCE (element 0xa730) is listed before IDENTICAL_DOCUMENTS_SEQUENCE (element
     * 0xa525). Listing order has no effect.
     */
    public static final int CONTENT_SEQUENCE         = 0x0040a730;    
    public static final int IDENTICAL_DOCUMENTS_SEQUENCE   = 0x0040a525;
    /**
     * TEMPLATE_IDENTIFIER is group 0x0040, element 0xdb00.
     */
    public static final int TEMPLATE_IDENTIFIER            = 0x0040db00;
    
    /**
     * Group 0x0070 holds presentation state tags for annotations, layers, flips, rotation and
     * displayed area. Every value here has upper half 0x0070.
     */
    public static final int GRAPHIC_ANNOTATION_SEQUENCE    = 0x00700001;
    public static final int GRAPHIC_LAYER                  = 0x00700002;
    public static final int BOUNDING_BOX_ANNOTATION_UNITS  = 0x00700003;
    public static final int ANCHOR_POINT_ANNOTATION_UNITS  = 0x00700004;
    public static final int GRAPHIC_ANNOTATION_UNITS       = 0x00700005;
    public static final int TEXT_OBJECT_SEQUENCE           = 0x00700008;
    public static final int GRAPHIC_OBJECT_SEQUENCE        = 0x00700009;    
    public static final int UNFORMATTED_TEXT_VALUE         = 0x00700006;    
    /**
     * The declaration spans two lines. Its value is 0x00700010: group 0x0070, element 0x0010.
     */
    public static final int BOUNDING_BOX_TOP_LEFT_HAND_CORNER 
                                                           = 0x00700010;
    /**
     * The declaration spans two lines. Its value is 0x00700011, the element right after the top
     * left hand corner.
     */
    public static final int BOUNDING_BOX_BOTTOM_RIGHT_HAND_CORNER 
                                                           = 0x00700011;
    /**
     * The declaration spans two lines. Its value is 0x00700012.
     */
    public static final int BOUNDING_BOX_TEXT_HORIZONTAL_JUSTIFICATION
                                                           = 0x00700012;
    public static final int ANCHOR_POINT                   = 0x00700014;
    public static final int ANCHOR_POINT_VISIBILITY        = 0x00700015;
    public static final int GRAPHIC_DIMENSIONS             = 0x00700020;
    public static final int NUMBER_OF_GRAPHIC_POINTS       = 0x00700021;
    public static final int GRAPHIC_DATA                   = 0x00700022;
    public static final int GRAPHIC_TYPE                   = 0x00700023;
    public static final int GRAPHIC_FILLED                 = 0x00700024;    
    public static final int IMAGE_HORIZONTAL_FLIP          = 0x00700041;
    public static final int IMAGE_ROTATION                 = 0x00700042;
    /**
     * The declaration spans two lines. Its value is 0x00700052, with the bottom right hand corner
     * at element 0x0053.
     */
    public static final int DISPLAYED_AREA_TOP_LEFT_HAND_CORNER 
                                                           = 0x00700052;
    public static final int DISPLAYED_AREA_BOTTOM_RIGHT_HAND_CORNER
                                                           = 0x00700053;
    /**
     * The declaration spans two lines. Its value is 0x0070005a. Code must refer to it by the name
     * exactly as spelled here.
     */
    public static final int DISPLAED_AREA_SELECTION_SEQUENCE
                                                           = 0x0070005a;
    public static final int GRAPHIC_LAYER_SEQUENCE         = 0x00700060;    
    public static final int GRAPHIC_LAYER_ORDER            = 0x00700062;    
    public static final int CONTENT_LABEL                  = 0x00700080;    
    public static final int CONTENT_DESCRIPTION            = 0x00700081;    
    public static final int PRESENTATION_CREATION_DATE     = 0x00700082;    
    public static final int PRESENTATION_CREATION_TIME     = 0x00700083;    
    public static final int CONTENT_CREATORS_NAME          = 0x00700084;
    public static final int PRESENTATION_SIZE_MODE         = 0x00700100;    
    public static final int PRESENTATION_PIXEL_ASPECT_RATIO= 0x00700102;
    public static final int PRESENTATION_PIXEL_MAGNIFICATION_RATIO = 0x00700103;
    public static final int GRAPHIC_LAYER_REC_DISPLAY_CIE_LAB_VAL  = 0x00700401;
    /**
     * Group 0x2050, element 0x0020. This is the only constant in that group here.
     */
    public static final int PRESENTATION_LUT_SHAPE         = 0x20500020;    
    
    /**
     * PIXEL_DATA has the largest group in the list, 0x7fe0. Its value still fits in a positive int
     * because the top bit is clear. A tag whose group is 0x8000 or more would be a negative int
     * and would need care with ordering or unsigned comparison.
     */
    public static final int PIXEL_DATA                     =  0x7fe00010;


    /**
     * Declared after PIXEL_DATA, but its upper half is 0x0010, so it is a patient group tag with
     * element 0x21b0.
     */
    public static final int ADDITIONAL_PATIENT_HISTORY_COMMENTS = 0x001021b0;

}
