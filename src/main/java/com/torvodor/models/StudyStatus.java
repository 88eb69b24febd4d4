package com.torvodor.models;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * FIELD access makes JAXB read and write the fields directly and ignore the getters and setters.
 * propOrder names those fields. Renaming a field or adding a bound one without updating this list
 * makes JAXB context creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "studyStatus", propOrder = {
    "dimensionId",
    "note",
    "status",
    "studyInstanceUid",
    "updateTime",
    "userId"
})
public class StudyStatus {
	
	    // dimensionId is a primitive int, so a missing element unmarshals to 0 rather than null.
	    protected int dimensionId;
	    protected String note;
	    protected String status;
	    protected String studyInstanceUid;
	    // updateTime is converted through DateAdapter instead of JAXB's default Date mapping. Its
	    // text form is whatever that adapter produces.
	    @XmlJavaTypeAdapter(DateAdapter.class)
	    protected Date updateTime;
	    protected String userId;

	    /**
	     * Gets the value of the dimensionId property.
	     * 
	     */
	    public int getDimensionId() {
	        return dimensionId;
	    }

		/**
		 * Sets the value of the dimensionId property.
		 * 
		 */
	    public void setDimensionId(int value) {
	        this.dimensionId = value;
	    }

	    /**
	     * Gets the value of the note property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link String }
	     *     
	     */
	    public String getNote() {
	        return note;
	    }

	    /**
	     * Sets the value of the note property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *     
	     */
	    public void setNote(String value) {
	        this.note = value;
	    }

	    /**
	     * Gets the value of the status property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link String }
	     *     
	     */
	    public String getStatus() {
	        return status;
	    }

	    /**
	     * Sets the value of the status property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *     
	     */
	    public void setStatus(String value) {
	        this.status = value;
	    }

	    /**
	     * Gets the value of the studyInstanceUid property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link String }
	     *     
	     */
	    public String getStudyInstanceUid() {
	        return studyInstanceUid;
	    }

	    /**
	     * Sets the value of the studyInstanceUid property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *     
	     */
	    public void setStudyInstanceUid(String value) {
	        this.studyInstanceUid = value;
	    }

	    /**
	     * Gets the value of the updateTime property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link Date }
	     *     
	     */
	    public Date getUpdateTime() {
	        return updateTime;
	    }

	    /**
	     * Sets the value of the updateTime property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link Date }
	     *     
	     */
	    public void setUpdateTime(Date value) {
	        this.updateTime = value;
	    }

	    /**
	     * Gets the value of the userId property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link String }
	     *     
	     */
	    public String getUserId() {
	        return userId;
	    }

	    /**
	     * Sets the value of the userId property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *     
	     */
	    public void setUserId(String value) {
	        this.userId = value;
	    }
}
