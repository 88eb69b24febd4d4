package com.torvodor.models;

import com.torvodor.util.MPSerializer;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@MPSerializer.FieldsDefaultNull
@XmlRootElement
public class ProductVersionModel {

	/**
	 * The spelling is part of the XML element name taken from the getter, so renaming it changes
	 * the output.
	 */
	private String verion;
	private String date;

	/**
	 * @return the verion
	 */
	@XmlElement
	public String getVerion() {
		return verion;
	}

	/**
	 * @param verion
	 *            the verion to set
	 */
	public void setVerion(String verion) {
		this.verion = verion;
	}

	/**
	 * @return the date
	 */
	@XmlElement
	public String getDate() {
		return date;
	}

	/**
	 * @param theDate
	 *            the date to set
	 */
	public void setDate(String theDate) {
		this.date = theDate;
	}

}
