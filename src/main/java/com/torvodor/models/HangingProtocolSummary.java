/*
 * Holds summary data for a hanging protocol: its id and name, the creator and modifier ids with
 * their times, and a list of comparison study instance UIDs. Fields are filled through setters,
 * and toString renders the name, the id and the joined UIDs.
 */
package com.torvodor.models;

import java.util.Date;
import java.util.List;

public class HangingProtocolSummary {

	/**
	 * The id stays -1 until setId is called.
	 */
	private Integer itsId = -1;
	private String itsName;
	private Integer itsCreatedBy;
	private Date itsCreationTime;
	private Integer itsLastModifiedBy;
	private Date itsLastModificationTime;
	private List<String> itsComparisonStudyInstanceUids;

	public HangingProtocolSummary() {
		super();
	}

	public Integer getId() {
		return itsId;
	}

	public void setId(Integer theId) {
		this.itsId = theId;
	}

	public Integer getCreatedBy() {
		return itsCreatedBy;
	}

	public void setCreatedBy(Integer theCreatedBy) {
		this.itsCreatedBy = theCreatedBy;
	}

	public Date getCreationTime() {
		return itsCreationTime;
	}
	
	public void setCreationTime(Date theCreationTime) {
		this.itsCreationTime = theCreationTime;
	}
	
	public Date getLastModificationTime() {
		return itsLastModificationTime;
	}
	
	public void setLastModificationTime(Date theLastModificationTime) {
		this.itsLastModificationTime = theLastModificationTime;
	}
	
	public Integer getLastModifiedBy() {
		return itsLastModifiedBy;
	}
	
	public void setLastModifiedBy(Integer theLastModifiedBy) {
		this.itsLastModifiedBy = theLastModifiedBy;		
	}

	public String getName() {
		return itsName;
	}

	public void setName(String theName) {
		itsName = theName;
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to that list show through the getter and
	 * toString.
	 */
	public void setComparisonStudyInstanceUids(List<String>theComparisonStudiesList) {
		itsComparisonStudyInstanceUids = theComparisonStudiesList;
	}
	
	public List<String>getComparisonStudyInstanceUids() {
		return itsComparisonStudyInstanceUids;
	}
	
    @Override
    public String toString() {
		return "HandingProtocolSummary={name=" + itsName + ", id=" + itsId.toString() + ", ComparisonSuid:" + getSUIDs() + "}";
	}
    
    /**
     * Appends each UID followed by a comma, including a trailing one; for example, [a, b] gives
     * a,b, and a null list gives an empty string.
     */
    private String getSUIDs() {
    	if (itsComparisonStudyInstanceUids == null) return "";
    	StringBuilder sb = new StringBuilder();
    	for (String s : itsComparisonStudyInstanceUids) {
    		sb.append(s);
    		sb.append(",");
    	}
    	return sb.toString();
    }
}
