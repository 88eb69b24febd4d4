/*
 * Holds the optional descriptive tags of a teaching case as a plain bean: the no-argument
 * constructor creates an empty tag, and each property is read and written through its own getter
 * and setter, with no checks.
 */
package com.torvodor.models;

import com.torvodor.util.MPSerializer;

@MPSerializer.FieldsDefaultNull
public class TeachingTag {

	private String accrediation;
	private String bodyPart;
	/**
	 * Float rather than float, so an unset rank stays null instead of reading as 0; the same holds
	 * for value below.
	 */
	private Float qualityRank;
	private String secondaryDescription;
	private String syndrome;
	private String use;
	/**
	 * Kept as a string; no parsing or date check is done here.
	 */
	private String useDate;
	private Float value;
	private String notableStructure;
	private String other;
	/**
	 * Set independently of value; nothing here requires one when the other is present.
	 */
	private String valueUnits;

	/**
	 * Every field is a reference type, so a new tag has all of them null until the setters run.
	 */
	public TeachingTag() {
	}

	/**
	 * @return the accrediation
	 */
	public String getAccrediation() {
		return accrediation;
	}

	public void setAccrediation(String accrediation) {
		this.accrediation = accrediation;
	}

	public String getBodyPart() {
		return bodyPart;
	}

	public void setBodyPart(String bodyPart) {
		this.bodyPart = bodyPart;
	}

	public Float getQualityRank() {
		return qualityRank;
	}

	public void setQualityRank(Float qualityRank) {
		this.qualityRank = qualityRank;
	}

	public String getSecondaryDescription() {
		return secondaryDescription;
	}

	public void setSecondaryDescription(String secondaryDescription) {
		this.secondaryDescription = secondaryDescription;
	}

	public String getSyndrome() {
		return syndrome;
	}

	public void setSyndrome(String syndrome) {
		this.syndrome = syndrome;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public String getUseDate() {
		return useDate;
	}

	public void setUseDate(String useDate) {
		this.useDate = useDate;
	}

	public Float getValue() {
		return value;
	}

	public void setValue(Float value) {
		this.value = value;
	}

	public String getNotableStructure() {
		return notableStructure;
	}

	public void setNotableStructure(String notableStructure) {
		this.notableStructure = notableStructure;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getValueUnits() {
		return valueUnits;
	}

	public void setValueUnits(String valueUnits) {
		this.valueUnits = valueUnits;
	}
}
