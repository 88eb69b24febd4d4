package com.torvodor.dicomproxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Tag constants for the private group and for standard groups 0008, 0010 and 0020. An element
 * number means something only together with its group. For example, 0x0020 is study date in group
 * 0x0008 and patient ID in group 0x0010.
 */
public class DicomProxyUtils {

	/** Private Data Dictionary Name */
    public static final String TORVODOR_PRIVATE_DICT = "TORVODOR0";
    
    /** Private GROUP */
    public static final int TORVODOR_PRIVATE_GROUP = 0x0023;
    
    /** Compressed Pixel Data Tag */
    public static final int COMPRESSED_PIXEL_DATA = 0x0002;

    /** Compressed Image Length Tag */
    public static final int COMPRESSED_IMG_LENGTH = 0x0017;
    
    /** Compressed Image Flag */
    public static final int COMPRESSED_IMG_FLAG = 0x0018;

    /** Message content type of file being sent */
    public static final int COMPRESSED_IMG_MIMETYPE = 0x0020;
    
    /** Received image is from "older" telemed */
    public static final int TELEMED_IMG_FLAG = 0x0021;
    
    /** Station Id copied from original image */
    public static final int ORIG_STATION_ID = 0x0022;

    /** Archived Image restored Flag */
    public static final int ARCH_RESTORED_FLAG = 0x0040;

    /** Migrated Image tag */
    public static final int MIGRATED_IMG_FLAG = 0x0042;
    
    /** Lossless compression Flag */
    public static final int LOSSLESS_COMPRESSION_FLAG = 0x0043;

    /** MergePAC's flag for AE Titles info **/
    public static final int MergePACS_AETITLES  = 0x0054;
    
    /** Custom Tag Id for MergePac's specific info in DICOM */
    public static final String CUSTOM_TAG_ID = "0x0065";

    /** MergePAC's flag for Spine labeling info **/
    public static final int MERGEPACS_AMICASSPINELABELSET  = 0x0044;

    /** MergePAC's flag for Viewer Layout info **/
    public static final int MERGEPACS_AMICASVIEWERLAYOUTINFO  = 0x0051;

    /** MergePAC's flag for Study Step Presentation info **/
    public static final int MERGEPACS_AMICASSTUDYSTEPPRESENTATION = 0x0053;

    /** Attribute Group 8, refer to .dic files for details */
    public static final int DICOM_ATTRIBUTE_GROUP8 = 0x0008;
    
    /** Series Tag */
    public static final int DICOM_SERIES_DESCRIPTION_ELEMENT = 0x103E;
	
	/** Manufacturer Tag */
    public static final int DICOM_MANUFACTURER_ELEMENT = 0x0070;

    /** Studies Tag */
    public static final int DICOM_STUDY_DESCRIPTION_ELEMENT = 0x1030;
	
    /**
     * The element constants that follow, up to the next group constant, belong to group 0x0008.
     */
    public static final int DICOM_STUDY_DATE_ELEMENT = 0x0020;
    
    public static final int DICOM_STUDY_TIME_ELEMENT = 0x0030;
    
    public static final int DICOM_REFPHY_NAME_ELEMENT = 0x0090;
    
    public static final int DICOM_ACC_NUMBER_ELEMENT = 0x0050;
    
    public static final int DICOM_INSTITUTION_NAME_ELEMENT = 0x0080;
	
    /**
     * The element constants that follow, up to the next group constant, belong to group 0x0010.
     */
    public static final int DICOM_ATTRIBUTE_GROUP10 = 0x0010;
    
    public static final int DICOM_PATIENT_NAME_ELEMENT = 0x0010;
    
    public static final int DICOM_PATIENT_DOB_ELEMENT = 0x0030;
    
    public static final int DICOM_PATIENT_AGE_ELEMENT = 0x1010;
    
    public static final int DICOM_PATIENT_SEX_ELEMENT = 0x0040;
    
    public static final int DICOM_PATIENT_ID_ELEMENT = 0x0020;
    
    public static final int DICOM_ISSUER_OF_PATIENT_ID_ELEMENT = 0x0021;
    
    /**
     * 0X0020 is the same value as 0x0020. The element constants after it belong to this group.
     */
    public static final int DICOM_ATTRIBUTE_GROUP20 = 0X0020;
    
    public static final int DICOM_SERIES_INSTANCE_UID_ELEMENT = 0x000E;

    public static final int DICOM_STUDY_INSTANCE_UID_ELEMENT = 0x000D;
    
    public static final int DICOM_ORIGSOP_INSTANCE_UID_ELEMENT = 0x0018;
    
    public static final int DICOM_SERIES_NUMBER_ELEMENT = 0x0011;
    
    public static final int DICOM_IMAGE_NUMBER_ELEMENT = 0x0013;
    
    public static final int DICOM_STUDY_ID_ELEMENT = 0x0010;
    
    public static final int DICOM_REFERENCED_SERIES_SEQUENCE_ELEMENT = 0x1115;

    /** Default chunk size (100k) used to process input streams */
    public static final int CHUNK_SIZE = 100000;
    
    /** Default image file suffixes used to find images */
    public static final String[] IMAGE_SUFFIXES = {".ard",".lwf",".jpg", ".jp2"};
    
    /** Default DICOM file suffixes used to find DICOM files */
    public static final String[] DICOM_SUFFIXES = {".dcm", ".demo"};
    
    private static final Logger logger = Logger.getLogger( DicomProxyUtils.class );
    
	/**
	 * Reads the image that sits beside the given file. Everything after the last dot is dropped
	 * and each image suffix is tried in turn. For example, "a.b.dcm" tries "a.b.ard", then
	 * "a.b.lwf", "a.b.jpg" and "a.b.jp2". A filename with no dot throws
	 * StringIndexOutOfBoundsException. Null is returned, and the error logged, when the candidate
	 * is unreadable, not a file, or a directory.
	 */
	public static byte[] getBytes(String filename) throws IOException	{
		byte[] b = null;
		FileInputStream fis = null;
		String fileroot = filename.substring(0, filename.lastIndexOf("."));
		
		try	{
			File file = null;
			for(String IMAGE_SUFFIXE:IMAGE_SUFFIXES){
			    file = new File(fileroot + IMAGE_SUFFIXE);
			    if( file.exists() )break;
			}
			
			if( file == null ){
				// The messages name the given filename, not the candidate path that was checked.
				logger.error("DICOMProxy File does not exist:" + filename);
				return null;
			}else if (!file.canRead())	{
				logger.error("DICOMProxy can't read file:" + filename);
				return null;
			}

			if (!file.isFile())	{
				logger.error("DICOMProxy not a file: " + filename);
				return null;
			}

			if (file.isDirectory())	{
				logger.error("DICOMProxy: " + filename + " is a directory, not a file");
				return null;
			}

			// The file length is cast to int, so the array holds the whole file.
			int length = (int) file.length();
			b = new byte[length];
			byte[] buffer = new byte[CHUNK_SIZE];
			fis = new FileInputStream(file);
	
			int bytesRead;
			int pos=0;
			while ((bytesRead = fis.read(buffer)) != -1) {
				System.arraycopy(buffer, 0, b, pos, bytesRead);
				pos += bytesRead;
				buffer = new byte[CHUNK_SIZE];
			}

			fis.close();

			// Clearing the reference stops the finally block from closing the stream a second
			// time. That block then closes the stream only when an exception left it open.
			fis = null;
		
		} finally {
			//Close input stream
			if (fis != null)	{
				fis.close();
			}
		}

		return b;
	}
}
