/*
 * Maps each sex code constant to a display description, e.g. NK gives "Not Known".
 */
package com.zennerel.pacs.internationalization.patientdetaildisplay;

public enum SexName {
	M ("Male"),
	F ("Female"),
	O ("Indeterminate"),
	NK ("Not Known");

	private String description;
	
	SexName (String description) {
		this.description = description;
	}
	
	public String getSexDescription () {
		return description;
	}
	
}
