package com.zennerel.dicom.model;

import java.util.Date;

/**
 * This Dicom DOCModel used for DOC related information it's contains
 * information like – It holds the information present in an Encapsulated PDF
 * DOC.
 * 
 * 
 */
public class DOCModel extends NonImageModel {

	/**
	 * Starts null; the constructor sets only the cache folder path.
	 */
	private String itsEncapsulatedFilePath;
	private String itsDocumentTitle;
	private String MIME_Type;
	/**
	 * Date and time values are held in separate Date fields; nothing here combines them.
	 */
	private Date itsAcquisitionDateTime;
	private Date itsAcquisitionTime;
	private Date itsInstanceCreationTime;
	private Date itsInstanceCreationDate;
	private String itsConvertionType;
	/**
	 * The status code string and the status enum are separate; setting one does not update the
	 * other.
	 */
	private String itsStatusCode;
	private SRModel.ReportStatus itsStatus;
	private String itsStudyCacheFolderPath;

	public DOCModel(String theStudyCacheFolderPath) {
		// Stored as passed, without a check; it can be replaced later through
		// setStudyCacheFolderPath.
		itsStudyCacheFolderPath = theStudyCacheFolderPath;
	}

	/**
	 * This method is used for return the Encapsulated file path
	 */
	public String getEncapuslatedFilePath() {
		return itsEncapsulatedFilePath;
	}

	/**
	 * This utility method is used for set the encapsulated file path
	 * 
	 * @param theEncapsulatedFilePath
	 */
	public void setEncapsulatedFilePath(String theEncapsulatedFilePath) {
		this.itsEncapsulatedFilePath = theEncapsulatedFilePath;
	}

	/**
	 * This method is used for get Document Title
	 * 
	 * @return It will return the Document Title value
	 */
	@CharacterSetSpecific
	public String getDocumentTitle() {
		// Marked character-set specific, so its text depends on the character set it was read
		// with.
		return itsDocumentTitle;
	}

	/**
	 * This method is used for set Document Title value
	 * 
	 * @param theDocumentTitle
	 */
	public void setDocumentTitle(String theDocumentTitle) {
		this.itsDocumentTitle = theDocumentTitle;
	}

	/**
	 * This method is used for get the Mime Type
	 * 
	 * @return It will return the Mime Type
	 */
	public String getMIME_Type() {
		return MIME_Type;
	}

	/**
	 * This method is used for set the Mime Type
	 * 
	 * @param theMIME_Type
	 */
	public void setMIME_Type(String theMIME_Type) {
		this.MIME_Type = theMIME_Type;
	}

	/**
	 * This method is used for get Acquisition Date Time
	 * 
	 * @return It will return the Acquisition Date Time
	 */
	public Date getAcquisitionDateTime() {
		return itsAcquisitionDateTime;
	}

	/**
	 * This method is used for set Acquisition Date Time
	 * 
	 * @param theAcquisitionDateTime
	 */
	public void setAcquisitionDateTime(Date theAcquisitionDateTime) {
		this.itsAcquisitionDateTime = theAcquisitionDateTime;
	}

	/**
	 * This method is used for get the Acquisition Time
	 * 
	 * @return It will return the Acquisition Time
	 */
	public Date getAcquisitionTime() {
		return itsAcquisitionTime;
	}

	/**
	 * This method is used for set Acquisition Time
	 * 
	 * @param theAcquisitionTime
	 */
	public void setAcquisitionTime(Date theAcquisitionTime) {
		this.itsAcquisitionTime = theAcquisitionTime;
	}

	/**
	 * This method is used for get instance creation time
	 * 
	 * @return it will return the instance creation time
	 */
	public Date getInstanceCreationTime() {
		return itsInstanceCreationTime;
	}

	/**
	 * This method is used for set the instance creation time
	 * 
	 * @param theInstanceCreationTime
	 */
	public void setInstanceCreationTime(Date theInstanceCreationTime) {
		this.itsInstanceCreationTime = theInstanceCreationTime;
	}

	/**
	 * This method is used for get instance creation date
	 * 
	 * @return It will return the instance creation date
	 */
	public Date getInstanceCreationDate() {
		return itsInstanceCreationDate;
	}

	/**
	 * This method is used for set instance creation date
	 * 
	 * @param theInstanceCreationDate
	 */
	public void setInstanceCreationDate(Date theInstanceCreationDate) {
		this.itsInstanceCreationDate = theInstanceCreationDate;
	}

	/**
	 * This method is used for get the ConversionType code (0008,0064)
	 * 
	 * @return It will return it's value
	 */
	public String getConversionType() {
		return itsConvertionType;
	}

	/**
	 * This method is used for set the ConversionType code (0008,0064)
	 * 
	 * @param theConvertionType
	 */
	public void setConvertionType(String theConvertionType) {
		this.itsConvertionType = theConvertionType;
	}

	/**
	 * This method is used for get Report Status Code
	 * 
	 * @return it will return the Report Status Code value
	 */
	@CharacterSetSpecific
	public String getStatusCode() {
		// Marked character-set specific, unlike the status enum.
		return itsStatusCode;
	}

	/**
	 * This method is used for set Report Status Code
	 * 
	 * @param theStatusCode
	 */
	public void setStatusCode(String theStatusCode) {
		this.itsStatusCode = theStatusCode;
	}

	/**
	 * This method is used for get report status enum
	 * 
	 * @return It will return the report status
	 */
	public SRModel.ReportStatus getStatus() {
		return itsStatus;
	}

	/**
	 * This method is used for set report status enum
	 * 
	 * @param theStatus
	 */
	public void setStatus(SRModel.ReportStatus theStatus) {
		// Leaves the status code string as it was.
		this.itsStatus = theStatus;
	}

	/**
	 * This method is used for set the Study Cache Folder Path
	 * 
	 * @param theStudyCacheFolderPath
	 */
	public void setStudyCacheFolderPath(String theStudyCacheFolderPath) {
		this.itsStudyCacheFolderPath = theStudyCacheFolderPath;
	}

	/**
	 * This method is used for return the Study Cache Folder Path
	 * 
	 * @return It will retun the Study Cache Folder Path
	 */
	public String getStudyCacheFolderPath() {
		return itsStudyCacheFolderPath;
	}
}
