package com.torvodor.models;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes the fields directly; the getters and setters play no
 * part in the XML. Every mapped field must appear in propOrder. Adding a field without listing it
 * there, or without marking it transient, makes JAXBContext creation fail. Element names are the
 * field names exactly as spelled. The root element name is derived from the class name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@XmlType(name = "abstractPatient", propOrder = {
		"address",
		"cellphone",
		"confidentiality",
		"creationtimestamp",
		"email",
		"hl7Xml",
		"homephone",
		"lastmodifiedby",
		"normalizedPatientname",
		"patientadmitstate",
		"patientbirthdate",
		"patientid",
		"patientname",
		"patientsex",
		"patientstate",
		"patientweight",
		"pregstatus",
		"ptidissuer",
		"refptsopclass",
		"refptsopinstuid",
		"specialneeds",
		"validated",
		"workphone"
})
public class Patient {
	protected String address;
	protected String cellphone;
	protected String confidentiality;
	// Dates, timestamps and weight are kept as plain strings, so no format is checked when reading
	// or writing.
	protected String creationtimestamp;
	protected String email;
	// Held as text; any XML inside is escaped when marshalled, not embedded as elements.
	protected String hl7Xml;
	protected String homephone;
	protected String lastmodifiedby;
	protected String normalizedPatientname;
	protected String patientadmitstate;
	protected String patientbirthdate;
	protected String patientid;
	protected String patientname;
	protected String patientsex;
	protected String patientstate;
	protected String patientweight;
	// Primitive int: a missing element leaves 0, which cannot be told apart from an explicit 0,
	// and the element is always written. Unset String fields are left out instead.
	protected int pregstatus;
	protected String ptidissuer;
	protected String refptsopclass;
	protected String refptsopinstuid;
	protected String specialneeds;
	protected String validated;
	protected String workphone;

	/**
	 * Gets the value of the address property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Sets the value of the address property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setAddress(String value) {
		this.address = value;
	}

	/**
	 * Gets the value of the cellphone property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getCellphone() {
		return cellphone;
	}

	/**
	 * Sets the value of the cellphone property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCellphone(String value) {
		this.cellphone = value;
	}

	/**
	 * Gets the value of the confidentiality property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getConfidentiality() {
		return confidentiality;
	}

	/**
	 * Sets the value of the confidentiality property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setConfidentiality(String value) {
		this.confidentiality = value;
	}

	/**
	 * Gets the value of the creationtimestamp property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getCreationtimestamp() {
		return creationtimestamp;
	}

	/**
	 * Sets the value of the creationtimestamp property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCreationtimestamp(String value) {
		this.creationtimestamp = value;
	}

	/**
	 * Gets the value of the email property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Sets the value of the email property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setEmail(String value) {
		this.email = value;
	}

	/**
	 * Gets the value of the hl7Xml property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getHl7Xml() {
		return hl7Xml;
	}

	/**
	 * Sets the value of the hl7Xml property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setHl7Xml(String value) {
		this.hl7Xml = value;
	}

	/**
	 * Gets the value of the homephone property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getHomephone() {
		return homephone;
	}

	/**
	 * Sets the value of the homephone property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setHomephone(String value) {
		this.homephone = value;
	}

	/**
	 * Gets the value of the lastmodifiedby property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getLastmodifiedby() {
		return lastmodifiedby;
	}

	/**
	 * Sets the value of the lastmodifiedby property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setLastmodifiedby(String value) {
		this.lastmodifiedby = value;
	}

	/**
	 * Gets the value of the normalizedPatientname property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getNormalizedPatientname() {
		return normalizedPatientname;
	}

	/**
	 * Sets the value of the normalizedPatientname property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setNormalizedPatientname(String value) {
		this.normalizedPatientname = value;
	}

	/**
	 * Gets the value of the patientadmitstate property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getPatientadmitstate() {
		return patientadmitstate;
	}

	/**
	 * Sets the value of the patientadmitstate property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPatientadmitstate(String value) {
		this.patientadmitstate = value;
	}

	/**
	 * Gets the value of the patientbirthdate property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getPatientbirthdate() {
		return patientbirthdate;
	}

	/**
	 * Sets the value of the patientbirthdate property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPatientbirthdate(String value) {
		this.patientbirthdate = value;
	}

	/**
	 * Gets the value of the patientid property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getPatientid() {
		return patientid;
	}

	/**
	 * Sets the value of the patientid property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPatientid(String value) {
		this.patientid = value;
	}

	/**
	 * Gets the value of the patientname property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getPatientname() {
		return patientname;
	}

	/**
	 * Sets the value of the patientname property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPatientname(String value) {
		this.patientname = value;
	}

	/**
	 * Gets the value of the patientsex property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getPatientsex() {
		return patientsex;
	}

	/**
	 * Sets the value of the patientsex property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPatientsex(String value) {
		this.patientsex = value;
	}

	/**
	 * Gets the value of the patientstate property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getPatientstate() {
		return patientstate;
	}

	/**
	 * Sets the value of the patientstate property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPatientstate(String value) {
		this.patientstate = value;
	}

	/**
	 * Gets the value of the patientweight property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getPatientweight() {
		return patientweight;
	}

	/**
	 * Sets the value of the patientweight property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPatientweight(String value) {
		this.patientweight = value;
	}

	/**
	 * Gets the value of the pregstatus property.
	 * 
	 */
	public int getPregstatus() {
		return pregstatus;
	}

	/**
	 * Sets the value of the pregstatus property.
	 * 
	 */
	public void setPregstatus(int value) {
		this.pregstatus = value;
	}

	/**
	 * Gets the value of the ptidissuer property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getPtidissuer() {
		return ptidissuer;
	}

	/**
	 * Sets the value of the ptidissuer property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPtidissuer(String value) {
		this.ptidissuer = value;
	}

	/**
	 * Gets the value of the refptsopclass property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getRefptsopclass() {
		return refptsopclass;
	}

	/**
	 * Sets the value of the refptsopclass property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setRefptsopclass(String value) {
		this.refptsopclass = value;
	}

	/**
	 * Gets the value of the refptsopinstuid property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getRefptsopinstuid() {
		return refptsopinstuid;
	}

	/**
	 * Sets the value of the refptsopinstuid property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setRefptsopinstuid(String value) {
		this.refptsopinstuid = value;
	}

	/**
	 * Gets the value of the specialneeds property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getSpecialneeds() {
		return specialneeds;
	}

	/**
	 * Sets the value of the specialneeds property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setSpecialneeds(String value) {
		this.specialneeds = value;
	}

	/**
	 * Gets the value of the validated property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getValidated() {
		return validated;
	}

	/**
	 * Sets the value of the validated property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setValidated(String value) {
		this.validated = value;
	}

	/**
	 * Gets the value of the workphone property.
	 * 
	 * @return possible object is
	 *         {@link String }
	 *         
	 */
	public String getWorkphone() {
		return workphone;
	}

	/**
	 * Sets the value of the workphone property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setWorkphone(String value) {
		this.workphone = value;
	}

}
