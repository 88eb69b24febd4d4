/*
 * Identifies an exam either by study instance UID or by patient ID, IPID and accession number.
 * Equality, hashing and ordering all use one encoded string from toString. When the UID is
 * present, that string holds only the UID, so the other three fields take no part in comparisons.
 * Static helpers convert between key lists and UID lists.
 */
package com.torvodor.models;

import com.torvodor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExamKey implements Comparable<ExamKey>  {

	private String studyInstanceUID;
	private String patientID;
	private String ipid;
	private String accessionNumber;

	public ExamKey() {  }
	
	public ExamKey(String theStudyInstanceUID) {
        this(theStudyInstanceUID, null, null, null);
	}

	/**
	 * Arguments come in the order accession, patient, IPID, which differs from their order inside
	 * the encoded string.
	 */
	public ExamKey(String theAccessionNumber, String thePatientID, String theIPID) {
        this(null, theAccessionNumber, thePatientID, theIPID);
	}

	public ExamKey(String theStudyInstanceUID, String theAccessionNumber, String thePatientID, String theIPID) {
		studyInstanceUID = theStudyInstanceUID;
		accessionNumber = theAccessionNumber;
		patientID = thePatientID;
		ipid = theIPID;
	}

	public String getStudyInstanceUID() {
		return studyInstanceUID;
	}
	
	public String getPatientID() {
		return patientID;
	}
	
	public String getIpid() {
		return ipid;
	}
	
	public String getAccessionNumber() {
		return accessionNumber;
	}
	
	public void setStudyInstanceUID(String theStudyInstanceUID) {
		this.studyInstanceUID = theStudyInstanceUID;
	}

	public void setPatientID(String thePatientID) {
		this.patientID = thePatientID;
	}

	public void setIpid(String theIpid) {
		this.ipid = theIpid;
	}

	public void setAccessionNumber(String theAccessionNumber) {
		this.accessionNumber = theAccessionNumber;
	}

	public final boolean isStudyType() {
		return !StringUtils.isNullOrEmpty(this.studyInstanceUID);
	}

	@Override
	public String toString() {
		// Study keys encode as [S:uid] and others as [O:patient\ipid\accession], with unset fields
		// printed as null; for example, patient P1, IPID I1 and accession A1 give [O:P1\I1\A1].
		return isStudyType() ? String.format("[S:%s]", studyInstanceUID) :  String.format("[O:%s\\%s\\%s]",patientID, ipid, accessionNumber);
	}

	/**
	 * The hash follows the encoded string, so a key held in a hash collection must not have its
	 * fields changed.
	 */
	@Override
	public int hashCode() {
		final String encodedExamKey = this.toString();
		final int prime = 31;
		int result = 1;
		result = prime * result + ((encodedExamKey == null) ? 0 : encodedExamKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExamKey other = (ExamKey) obj;

		final String thisEncodedExamKey = this.toString();
		final String otherEncodedExamKey = other.toString();
		
		return thisEncodedExamKey == null ?  otherEncodedExamKey == null : thisEncodedExamKey.equals(otherEncodedExamKey);
	}

	/**
	 * Compares the other key's string to this one's, which sorts encoded keys in descending order.
	 */
	@Override
	public int compareTo(ExamKey theCompareTo) {
		return theCompareTo.toString().compareTo(this.toString());
    }

	/**
	 * Object-type keys are skipped, so the result can be shorter than the input.
	 */
	public static List<String>getStudyInstanceUIDs(List<ExamKey>theExamKeys) {
		List<String> suids = new ArrayList<String>(theExamKeys.size());
		theExamKeys.forEach(examKey -> {	
			if (examKey.isStudyType()) 
				suids.add(examKey.getStudyInstanceUID());
		});
		return suids;
	}
	

	public static List<ExamKey>getExamKeys(List<String>theSUIDs) {
	    List<ExamKey> examKeys = new ArrayList<ExamKey>(theSUIDs.size());
		theSUIDs.forEach(suid -> {examKeys.add(new ExamKey(suid, null, null, null));});
	    return examKeys;		
	}

}
