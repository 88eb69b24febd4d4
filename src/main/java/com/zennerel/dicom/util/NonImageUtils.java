package com.zennerel.dicom.util;

import com.torvodor.util.DateFormatUtilities;
import com.zennerel.dicom.model.NonImageModel;
import com.zennerel.mcw.MCfile;
import com.zennerel.mcw.MCtransferSyntax;

import java.util.Date;

/**
 * Copies the patient, study and series attributes shared by non-image objects between an MCfile
 * and a NonImageModel.
 */
public class NonImageUtils 
{
	public final static int ZERO_INDEX = 0;
	/** The default manufacturer to use in the DICOM attributes. */
	private final static String DEFAULT_MANUFACTURER = "TORVODOR-NSC";
	
	/** Default Character Set attribute to SPEC CHAR SET for Latin I.*/
	public final static String CHARACTERSET_LATIN1 = "ISO_IR 100";
	
	
	/**
	 * Method to extract and fill patient related information into the NonImageModel
	 * 
	 * @param theDcmFile
	 * @param theNonImageModel
	 */
	public static void fillNonImageModelWithPatientInfo(MCfile theDcmFile, NonImageModel theNonImageModel)
	{
		//Fill in the Patient Information
		theNonImageModel.setPatientID(theDcmFile.getStringValue(1048608, ZERO_INDEX, null)); // patient ID
		theNonImageModel.setPtIDIssuer(theDcmFile.getStringValue(1048609, ZERO_INDEX, null)); // Issuer of patient ID
		theNonImageModel.setAccessionNumber(theDcmFile.getStringValue(524368, ZERO_INDEX, null)); // Accession Number
		// Instance Number stays null when the tag is absent.
		theNonImageModel.setInstanceNumber(getIntegerValueIfPresent(theDcmFile, 2097171 )); // Instance Number
		theNonImageModel.setSeriesInstanceUID(theDcmFile.getStringValue(2097166, ZERO_INDEX, null)); // Series Instance UID
		theNonImageModel.setSOPClassUID(theDcmFile.getStringValue(524310, ZERO_INDEX, null)); // SOPClass UID
		theNonImageModel.setSOPInstanceUID(theDcmFile.getStringValue(524312, ZERO_INDEX, null)); // SOPInstance UID
		theNonImageModel.setStudyInstanceUID(theDcmFile.getStringValue(2097165, ZERO_INDEX, null));// Study Instance UID
		theNonImageModel.setStudyDescription(theDcmFile.getStringValue(528432, ZERO_INDEX, null));// Study description	
		theNonImageModel.setSeriesDescription(theDcmFile.getStringValue(528446, ZERO_INDEX, null)); // series description			
		theNonImageModel.setModality(theDcmFile.getStringValue(524384, ZERO_INDEX, null)); //Modality
		// Each date is parsed in its own try, so one unparseable value leaves only that field
		// unset and the rest are still read.
		try{
			theNonImageModel.setStudyDate(DateFormatUtilities.parseDICOMDate(theDcmFile.getStringValue(524320, ZERO_INDEX, null))); // study date
		}catch(Exception ex) {}
		try {
			theNonImageModel.setStudyTime(DateFormatUtilities.parseDICOMTime(theDcmFile.getStringValue(524336, ZERO_INDEX, null))); // Study Time
		}catch(Exception ex) {}
		//Patient Information
		try {
			theNonImageModel.setPatientDOB(DateFormatUtilities.parseDICOMDate(theDcmFile.getStringValue(1048624, ZERO_INDEX, null))); // patient DOB
		}catch(Exception ex) {}
		theNonImageModel.setPatientName(theDcmFile.getStringValue(1048592, ZERO_INDEX, null)); // patient name		
		theNonImageModel.setPatientSex(theDcmFile.getStringValue(1048640, ZERO_INDEX, null)); // patient Sex (M or O or F)
		theNonImageModel.setPtIDIssuer(theDcmFile.getStringValue(1048609, ZERO_INDEX, null)); // Issuer of patient ID
		theNonImageModel.setReferringPhysician(theDcmFile.getStringValue(524432, ZERO_INDEX, null)); //refferring physician
		theNonImageModel.setManufacturer(theDcmFile.getStringValue(524400, ZERO_INDEX, null)); //Manufacturer
	}
	
	/**
	 * Method to extract and fill General Information into MCfile from NonImageModel
	 * 
	 * @param theNonImageModel
	 * @param theDcmFile
	 */
	
	public static void fillMCfileWithGeneralAttributes(NonImageModel theNonImageModel, MCfile theDcmFile)
	{
		// With a null argument the method returns without changing anything.
		if(theDcmFile==null || theNonImageModel==null) return;
		// The transfer syntax is set to explicit little endian before any value is written.
		theDcmFile.setTransferSyntax(MCtransferSyntax.EXPLICIT_LE);
		//Set Patient Information
		setValueInDCM(theDcmFile, 1048608, theNonImageModel.getPatientID()); // patient ID
		setValueInDCM(theDcmFile, 1048609, theNonImageModel.getPtIDIssuer()); // Issuer of patient ID
		setValueInDCM(theDcmFile, 524368, theNonImageModel.getAccessionNumber()); // Accession Number
		setValueInDCM(theDcmFile, 1048592, theNonImageModel.getPatientName()); // patient name
		setValueInDCM(theDcmFile, 1048624, theNonImageModel.getPatientDOB()); // patient DOB
		setValueInDCM(theDcmFile, 1048640, theNonImageModel.getPatientSex()); // patient Sex
		setValueInDCM(theDcmFile, 524310, theNonImageModel.getSOPClassUID()); // SOPClass UID
		setValueInDCM(theDcmFile, 524312, theNonImageModel.getSOPInstanceUID()); // SOPInstance UID
		setValueInDCM(theDcmFile, 2097165, theNonImageModel.getStudyInstanceUID()); // Study Instance UID
		setValueInDCM(theDcmFile, 2097166, theNonImageModel.getSeriesInstanceUID()); // Series Instance UID
		setValueInDCM(theDcmFile, 528432, theNonImageModel.getStudyDescription()); // Study description
		setValueInDCM(theDcmFile, 524320, theNonImageModel.getStudyDate()); // study date
		setValueInDCM(theDcmFile, 524336, theNonImageModel.getStudyTime()); // Study Time
		setValueInDCM(theDcmFile, 2097168, theNonImageModel.getStudyID()); // Study ID
		setValueInDCM(theDcmFile, 524321, theNonImageModel.getSeriesDate()); // Series Date
		setValueInDCM(theDcmFile, 2097169, theNonImageModel.getSeriesNumber()); // Series Number
		setValueInDCM(theDcmFile, 524384, theNonImageModel.getModality()); // Modality
		setValueInDCM(theDcmFile, 524432, theNonImageModel.getReferringPhysician()); // referring physician
		setValueInDCM(theDcmFile, 528480, theNonImageModel.getReadingPhysician()); // reading physician
		setValueInDCM(theDcmFile, 2097171, theNonImageModel.getInstanceNumber() ); // Instance Number
		setValueInDCM(theDcmFile, 528446, theNonImageModel.getSeriesDescription()); // series description
		// Manufacturer is always written as DEFAULT_MANUFACTURER; the model's manufacturer, read
		// in fillNonImageModelWithPatientInfo, is not written back.
		setValueInDCM(theDcmFile, 524400, DEFAULT_MANUFACTURER); // Manufacturer
	}
	/**
	 * Checks contains first, so an absent tag gives null instead of calling getIntValue.
	 */
	private static Integer getIntegerValueIfPresent(MCfile theDCM, int theMCTag)
	{
		Integer aValue = null;
		if (theDCM.contains(theMCTag))
		{
			aValue = theDCM.getIntValue(theMCTag, 0);
		}
		return aValue;
	}
	
	/**
	 * Date values are turned into DICOM strings; every other value, null included, is passed to
	 * setValue unchanged.
	 */
	private static void setValueInDCM(MCfile theDCMFile, int theTag, Object theValue)
	{
		if(theValue != null && theValue instanceof Date)
		{
			// Study Time is written as a DICOM time, every other date value as a DICOM date
			if(theTag == 524336)
				theValue = DateFormatUtilities.dicomTimeFormat((Date)theValue);			
			else
				theValue = DateFormatUtilities.dicomDateFormat((Date)theValue);
		}
		theDCMFile.setValue(theTag, theValue);
		
	}
	
}
