package com.torvodor.models;

/**
 * The custom tag values of a study, read from the private TORVODOR0 custom tags.
 */
public class CustomTag {

	protected String customTagID;
	/**
	 * One customTagID can carry several values; the array is null until setValues is called.
	 */
	protected String[] values;

	public String getCustomTagID() {
		return customTagID;
	}

	public void setCustomTagID(String value) {
		this.customTagID = value;
	}

	public String[] getValues() {
		return values;
	}

	public void setValues(String[] value) {
		this.values = value;
	}
}
