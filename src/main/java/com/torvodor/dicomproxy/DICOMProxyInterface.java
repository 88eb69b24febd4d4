/*
 * Holds the string and integer constants that proxy classes gain by implementing this interface;
 * DICOMObjectProxy does so and uses them unqualified, for example checking getEndian() against
 * LITTLE_ENDIAN to pick one of the two explicit transfer syntax names when saving.
 */
package com.torvodor.dicomproxy;

/**
 * <p>
 * Defines helpful String and integer constants.
 * </p>
 */
public interface DICOMProxyInterface {

 /**
  * Implementation class UID.
  */
 public static final String IMPLEMENTATION_CLASS_STRING = "1.2.840.113837.7.7.2000";

 public static final int FALSE = 0;
 public static final int TRUE = 1;

  // Transfer Syntaxes
 public static final String ACRNEMA_VR_DUMP                          = "ACRNEMA_VR_DUMP";
 /**
  * These are plain names rather than UIDs; DICOMObjectProxy passes one as the last argument of
  * saveToFile.
  */
 public static final String DICOM_CHAPTER_10_IMPLICIT                = "DICOM_CHAPTER_10_IMPLICIT";
 public static final String DICOM_CHAPTER_10_EXPLICIT_LITTLE_ENDIAN  = "DICOM_CHAPTER_10_EXPLICIT_LITTLE_ENDIAN";
 public static final String DICOM_CHAPTER_10_EXPLICIT_BIG_ENDIAN     = "DICOM_CHAPTER_10_EXPLICIT_BIG_ENDIAN";

 /**List of folders within a DICOM directory.
  */
 public static final String[] MODALITY_FOLDERS = { "CR", "MR", "US", "BI"
   , "DD", "ES", "MA", "PT", "ST", "XA", "RTIMAGE", "RTSTRUCT", "RTRECORD", "DX"
   , "IO", "GM", "XC", "AU", "EPS", "SR", "CT", "NM", "OT", "CD", "DG"
   , "LS", "MS", "RG", "TG", "RF", "RTDOSE", "RTPLAN", "HC", "MG", "PX", "SM"
   , "PR", "ECG", "HD" };

 //-------------------------------------------------------------------------------------------------
 //---- Endian constants
 public static final int UNKNOWN_ENDIAN = 0;
 /**
  * getEndian returns one of these three codes.
  */
 public static final int LITTLE_ENDIAN  = 1;
 public static final int BIG_ENDIAN     = 2;

}
