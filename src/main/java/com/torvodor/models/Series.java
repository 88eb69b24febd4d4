/*
 * Holds four string attributes of a DICOM series for JAXB; with FIELD access the protected fields
 * themselves are bound, not the getter and setter pairs, which do nothing but read and write them.
 */
package com.torvodor.models;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Series meta data, an element of a Study and of a SeriesList.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Series {

	protected String seriesinstanceuid;
	/**
	 * Kept as a string like the other fields, so the series number passes through unparsed.
	 */
	protected String seriesnumber;
	protected String modality;
	protected String seriesdescription;

	public String getSeriesinstanceuid() {
		return seriesinstanceuid;
	}

	public void setSeriesinstanceuid(String value) {
		this.seriesinstanceuid = value;
	}

	public String getSeriesnumber() {
		return seriesnumber;
	}

	public void setSeriesnumber(String value) {
		this.seriesnumber = value;
	}

	public String getModality() {
		return modality;
	}

	public void setModality(String value) {
		this.modality = value;
	}

	public String getSeriesdescription() {
		return seriesdescription;
	}

	public void setSeriesdescription(String value) {
		this.seriesdescription = value;
	}
}
