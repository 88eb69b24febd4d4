/*
 * Holds one study's summary in plain mutable fields, filled through one of two constructors and
 * then changed with setters, and defines a date-based ordering for lists of these summaries. The
 * shorter constructor leaves the data source, retrieve AE titles and extended-node flag empty,
 * while the longer one sets them. Neither constructor touches patient age, DICOM patient name,
 * image count, MPI match, report URL or registration status, so only their setters fill those.
 * compareTo puts newer study dates first and undated studies last, and it reads only the study
 * date field.
 */
package com.torvodor.models;

import java.util.Date;

/**
 * Summary of a study's metadata, as shown in study search results.
 */
public class StudySynopsis implements Comparable<StudySynopsis> {
	/**
	 * compareTo ignores this UID, so summaries of different studies are ordered by date alone, and
	 * two of them with the same date compare as 0.
	 */
	private String itsStudyInstanceUid;
	/**
	 * Kept apart from itsPatientName; no constructor sets it, so it stays null unless
	 * setDicomPatientName is called.
	 */
	private String itsDicomPatientName;
	
	private String itsPatientName;
	private String itsPatientId;
	private String itsPtIdIssuer;
	private String itsPatientBirthDate;
	private String itsPatientSex;
	private String itsPatientAge;
	private String itsAccessionNumber;
	/**
	 * The only field compareTo reads; a null date places the summary after every dated one. The
	 * getter returns this same Date object, so changing it through the getter also moves this
	 * summary's sort position.
	 */
	private Date itsStudyDateTime;
	private String itsModality;
	private String itsStudyDescription;
	private String itsReferPhysician;
	private String itsDiagnosticStatus;
	private String itsLockedStatus;
	private String itsLockedUser;
	private boolean itsIsJailedImagesFlagAvailable;
	private boolean itsHasJailedImages;
	
	private String itsLatestCommentContent;
	private String itsLatestCommentErrorFlag;
	/**
	 * Integer rather than int, so a count can be absent: it stays null when a constructor is
	 * passed null.
	 */
	private Integer itsReportCount;
	/**
	 * No constructor takes this count, so it is null until setNumStudyViewImages runs.
	 */
	private Integer itsNumStudyViewImages;
	
	/**
	 * Both constructors overwrite itsPCSMatch from their isPCSMatch argument, while itsMPIMatch on
	 * the next line changes only through setMPIMatch.
	 */
	private boolean itsPCSMatch = false;
	private boolean itsMPIMatch = false;
	
	/**
	 * These three get values only from the longer constructor or their setters; the shorter
	 * constructor stores null, null and false.
	 */
	private String itsDataSource;
	private String itsRetrieveAETitles;
	private boolean itsFromExtendedNode;
	private String itsStudyReportURL;

	/**
	 * Null until setRegistrationStatus is called; no constructor takes it.
	 */
	private Study.RegistrationStatus itsRegistrationStatus;

	/**
	 * Leaves every reference field null and every boolean false, so the caller must fill the
	 * summary through setters.
	 */
	public StudySynopsis() {}

	/**
	 * Stores every argument as given, with no null or format checks; the birth date stays a string
	 * and only the study date is a Date.
	 */
	public StudySynopsis(String theStudyInstanceUid, String thePatientName, String thePatientId, 
			String thePtIdIssuer, String thePatientBirthDate, String thePatientSex, 
			String theAccessionNumber, Date theStudyDateTime, String theModality, 
			String theStudyDescription, String theReferPhysician, String theDiagnosticStatus, 
			String theLockedStatus, String theLockedUser, 
			boolean theIsJailedImagesFlagAvailable, boolean theHasJailedImages,
			String theLatestCommentContent, String theLatestCommentErrorFlag, 
			Integer theReportCount, boolean isPCSMatch) {
		
		this.itsStudyInstanceUid = theStudyInstanceUid;
		this.itsPatientName = thePatientName;
		this.itsPatientId = thePatientId;
		this.itsPtIdIssuer = thePtIdIssuer;
		this.itsPatientBirthDate = thePatientBirthDate;
		this.itsPatientSex = thePatientSex;
		this.itsAccessionNumber = theAccessionNumber;
		this.itsStudyDateTime = theStudyDateTime;
		
		this.itsModality = theModality;
		this.itsStudyDescription = theStudyDescription;
		this.itsReferPhysician = theReferPhysician;
		this.itsDiagnosticStatus = theDiagnosticStatus;
		
		this.itsLockedStatus = theLockedStatus;
		this.itsLockedUser = theLockedUser;
		
		this.itsIsJailedImagesFlagAvailable = theIsJailedImagesFlagAvailable;
		this.itsHasJailedImages = theHasJailedImages;
		
		this.itsLatestCommentContent = theLatestCommentContent;
		this.itsLatestCommentErrorFlag = theLatestCommentErrorFlag;
		this.itsReportCount = theReportCount;
		this.itsPCSMatch = isPCSMatch;
		// These three assignments repeat the field defaults, so this constructor yields the same
		// state as the longer one called with null, null and false for the last three arguments.
		this.itsDataSource = null;
		this.itsRetrieveAETitles = null;
		this.itsFromExtendedNode = false;
	}
	
	/**
	 * The single theRetrieveAETitle string goes unchanged into the plural-named
	 * itsRetrieveAETitles field, which getRetrieveAETitles then returns as is.
	 */
	public StudySynopsis(String theStudyInstanceUid, String thePatientName, String thePatientId, 
			String thePtIdIssuer, String thePatientBirthDate, String thePatientSex, 
			String theAccessionNumber, Date theStudyDateTime, String theModality, 
			String theStudyDescription, String theReferPhysician, String theDiagnosticStatus, 
			String theLockedStatus, String theLockedUser, 
			boolean theIsJailedImagesFlagAvailable, boolean theHasJailedImages,
			String theLatestCommentContent, String theLatestCommentErrorFlag, 
			Integer theReportCount, boolean isPCSMatch, 
			String theDataSource, String theRetrieveAETitle, boolean isFromExtendedNode) {
		
		this.itsStudyInstanceUid = theStudyInstanceUid;
		this.itsPatientName = thePatientName;
		this.itsPatientId = thePatientId;
		this.itsPtIdIssuer = thePtIdIssuer;
		this.itsPatientBirthDate = thePatientBirthDate;
		this.itsPatientSex = thePatientSex;
		this.itsAccessionNumber = theAccessionNumber;
		this.itsStudyDateTime = theStudyDateTime;
		
		this.itsModality = theModality;
		this.itsStudyDescription = theStudyDescription;
		this.itsReferPhysician = theReferPhysician;
		this.itsDiagnosticStatus = theDiagnosticStatus;
		
		this.itsLockedStatus = theLockedStatus;
		this.itsLockedUser = theLockedUser;
		
		this.itsIsJailedImagesFlagAvailable = theIsJailedImagesFlagAvailable;
		this.itsHasJailedImages = theHasJailedImages;
		
		this.itsLatestCommentContent = theLatestCommentContent;
		this.itsLatestCommentErrorFlag = theLatestCommentErrorFlag;
		this.itsReportCount = theReportCount;
		this.itsPCSMatch = isPCSMatch;
		this.itsDataSource = theDataSource;
		this.itsRetrieveAETitles = theRetrieveAETitle;
		this.itsFromExtendedNode = isFromExtendedNode;
	}

	/**
	 * @return the studyInstanceUid
	 */
	public String getStudyInstanceUid(){
		return itsStudyInstanceUid;
	}
	/**
	 * @param theStudyInstanceUid the studyInstanceUid to set
	 */
	public void setStudyInstanceUid(String theStudyInstanceUid){
		this.itsStudyInstanceUid = theStudyInstanceUid;
	}

	public String getPatientName() {
		return itsPatientName;
	}

	public void setPatientName(String thePatientName) {
		this.itsPatientName = thePatientName;
	}

	public String getPatientId() {
		return itsPatientId;
	}

	public void setPatientId(String thePatientId) {
		this.itsPatientId = thePatientId;
	}

	public String getPtIdIssuer() {
		return itsPtIdIssuer;
	}

	public void setPtIdIssuer(String thePtIdIssuer) {
		this.itsPtIdIssuer = thePtIdIssuer;
	}
	
	public String getPatientBirthDate(){
		return itsPatientBirthDate;
	}

	public void setPatientBirthDate(String thePatientBirthDate) {     
		this.itsPatientBirthDate = thePatientBirthDate;		
	}

	public String getPatientSex() {
		return itsPatientSex;
	}

	public void setPatientSex(String thePatientSex) {
		this.itsPatientSex = thePatientSex;
	}

	
	public String getPatientAge(){
		return itsPatientAge;
	}
	
	public void setPatientAge(String thePatientAge){
		this.itsPatientAge = thePatientAge;	
	}
	
	public String getAccessionNumber() {
		return itsAccessionNumber;
	}

	public void setAccessionNumber(String theAccessionNumber) {
		this.itsAccessionNumber = theAccessionNumber;
	}

	public Date getStudyDateTime() {
		return itsStudyDateTime;
	}

	public void setStudyDateTime(Date theStudyDateTime) {
		this.itsStudyDateTime = theStudyDateTime;
	}

	public String getModality() {
		return itsModality;
	}

	public void setModality(String theModality) {
		this.itsModality = theModality;
	}

	public String getStudyDescription() {
		return itsStudyDescription;
	}

	public void setStudyDescription(String theStudyDescription) {
		this.itsStudyDescription = theStudyDescription;
	}

	public String getReferPhysician() {
		return itsReferPhysician;
	}

	public void setReferPhysician(String theReferPhysician) {
		this.itsReferPhysician = theReferPhysician;
	}

	public String getDiagnosticStatus() {
		return itsDiagnosticStatus;
	}

	public void setDiagnosticStatus(String theDiagnosticStatus) {
		this.itsDiagnosticStatus = theDiagnosticStatus;
	}
	
	public String getLockedStatus() {
		return itsLockedStatus;
	}

	public void setLockedStatus(String theLockedStatus) {
		this.itsLockedStatus = theLockedStatus;
	}
	
	public String getLockedUser(){
		return itsLockedUser;
	}
	
	public void setLockedUser(String theLockedUser){
		this.itsLockedUser = theLockedUser;
	}
	
	/**
	 * The get prefix on a boolean, unlike isPCSMatch and isMPIMatch, makes JavaBeans introspection
	 * report the property as isJailedImagesFlagAvailable; the same pattern gives hasJailedImages
	 * below.
	 */
	public boolean getIsJailedImagesFlagAvailable(){
		return itsIsJailedImagesFlagAvailable;
	}

	public void setIsJailedImagesFlagAvailable(boolean theIsJailedImagesFlagAvailable){
		this.itsIsJailedImagesFlagAvailable = theIsJailedImagesFlagAvailable;
	}
	
	public boolean getHasJailedImages() {
		return itsHasJailedImages;
	}

	public void setHasJailedImages(boolean theHasJailedImages) {
		this.itsHasJailedImages = theHasJailedImages;
	}
	
	/**
	 * @return the latestCommentContent
	 */
	public String getLatestCommentContent() {
		return itsLatestCommentContent;
	}
	/**
	 * @param theLatestCommentContent the latestCommentContent to set
	 */
	public void setLatestCommentContent(String theLatestCommentContent) {
		this.itsLatestCommentContent = theLatestCommentContent;
	}
	/**
	 * @return the latestCommentErrorFlag
	 */
	public String getLatestCommentErrorFlag() {
		return itsLatestCommentErrorFlag;
	}
	/**
	 * @param theLatestCommentErrorFlag the latestCommentErrorFlag to set
	 */
	public void setLatestCommentErrorFlag(String theLatestCommentErrorFlag) {
		this.itsLatestCommentErrorFlag = theLatestCommentErrorFlag;
	}
	/**
	 * @return the reportCount
	 */
	public Integer getReportCount() {
		return itsReportCount;
	}
	/**
	 * @param theReportCount the reportCount to set
	 */
	public void setReportCount(Integer theReportCount) {
		this.itsReportCount = theReportCount;
	}

	/**
	 * @return the numStudyViewImages
	 */
	public Integer getNumStudyViewImages() {
		return itsNumStudyViewImages;
	}
	/**
	 * @param numStudyViewImages the numStudyViewImages to set
	 */
	public void setNumStudyViewImages(Integer numStudyViewImages) {
		this.itsNumStudyViewImages = numStudyViewImages;
	}

	/**
	 * @return the isPCSMatch
	 */
	public boolean isPCSMatch() {
		return itsPCSMatch;
	}

	/**
	 * @param isPCSMatch the isPCSMatch to set
	 */
	public void setPCSMatch(boolean isPCSMatch) {
		this.itsPCSMatch = isPCSMatch;
	}

	/**
     * @return the isMPIMatch
     */
    public boolean isMPIMatch() {
        return itsMPIMatch;
    }

    /**
     * @param isMPIMatch the isMPIMatch to set
     */
    public void setMPIMatch(boolean isMPIMatch) {
        this.itsMPIMatch = isMPIMatch;
    }

    /**
     * toString reads the data source through this getter rather than the field directly.
     */
    public String getDataSource() {
		return itsDataSource;
	}

	public void setDataSource(String dataSource) {
		this.itsDataSource = dataSource;
	}

	/**
	 * @return the retrieveAETitles
	 */
	public String getRetrieveAETitles() {
		return itsRetrieveAETitles;
	}

	/**
	 * @param retrieveAETitles the retrieveAETitles to set
	 */
	public void setRetrieveAETitles(String retrieveAETitles) {
		this.itsRetrieveAETitles = retrieveAETitles;
	}

	public boolean isFromExtendedNode() {
		return itsFromExtendedNode;
	}

	public void setFromExtendedNode(boolean isFromExtendedNode) {
		this.itsFromExtendedNode = isFromExtendedNode;
	}

	/**
	 * @return the registrationStatus
	 */
	public Study.RegistrationStatus getRegistrationStatus() {
		return itsRegistrationStatus;
	}

	/**
	 * @param registrationStatus the registrationStatus to set
	 */
	public void setRegistrationStatus(Study.RegistrationStatus registrationStatus) {
		this.itsRegistrationStatus = registrationStatus;
	}

	public String getStudyReportURL() {
		return itsStudyReportURL;
	}

	/**
	 * @param theStudyReportURL the studyReportURL to set
	 */
	public void setStudyReportURL(String theStudyReportURL) {
		this.itsStudyReportURL = theStudyReportURL;
	}

	public String getDicomPatientName() {
		return itsDicomPatientName;
	}

	public void setDicomPatientName(String dicomPatientName) {
		this.itsDicomPatientName = dicomPatientName;
	}
	
	/**
	 * Prints the UID, data source, both match flags, accession number, patient name and diagnostic
	 * status; a null field shows as the word null.
	 */
	@Override
	public String toString(){
		return "StudySynopsis: suid: " + itsStudyInstanceUid + ", datasource: " + 
				this.getDataSource() + ", isMPI: " + itsMPIMatch + ", isPCS: " + itsPCSMatch + ", acc: " + 
				itsAccessionNumber + ", PN: " + itsPatientName + ", diagnostic: " + itsDiagnosticStatus;
	}

	/**
	 * If this study's date is 1000 ms and o's is 2000 ms, the call becomes o's date compared to
	 * this date, which is positive, so the older study sorts after the newer one. Equal dates, or
	 * two undated summaries, return 0, so a TreeSet or TreeMap that uses this ordering keeps only
	 * one of them.
	 */
	@Override
	public int compareTo(StudySynopsis o) {
		//a null argument orders before this one
		if (o == null) return 1;
		
		if ((itsStudyDateTime != null) && (o.itsStudyDateTime != null)) {
			//reversed comparison, so newer studies sort first
			return o.itsStudyDateTime.compareTo(itsStudyDateTime);
		} else if (itsStudyDateTime != null) {
			//studies without a date sort after dated ones
			return -1;
		} else if (o.itsStudyDateTime != null) {
			// An undated summary against a dated o returns 1, placing this after o, which mirrors
			// the -1 branch above.
			return 1;
		} else {
			// Two undated summaries tie; under a stable sort such as List.sort they keep their
			// input order.
			return 0;
		}
		
	}
	
}
