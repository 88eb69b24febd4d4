/*
 * Converts between Date and xsd:dateTime text for JAXB: unmarshal parses through
 * DatatypeConverter, marshal prints a Calendar holding the date, and null maps to null both ways.
 */
package com.torvodor.models;

import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Maps a Date to and from an xsd:dateTime string.
 */
public class DateAdapter extends XmlAdapter<String, Date> {

	@Override
	public Date unmarshal(String value) {
		return (value == null) ? null : DatatypeConverter.parseDateTime(value).getTime();
	}

	@Override
	public String marshal(Date value) {
		if (value == null) {
			return null;
		}
		// printDateTime takes a Calendar, so the Date is placed in one in the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(value);
		return DatatypeConverter.printDateTime(calendar);
	}
}
