/*
 * A JAXB root that holds Series entries, each written as a Series element read straight from the
 * field.
 */
package com.torvodor.models;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SeriesList {

	@XmlElement(name = "Series")
	private ArrayList<Series> series;

	public void addSeries(Series aSeries) {
		// The list is created on the first add, so a SeriesList with nothing added holds a null
		// list.
		if (series == null) {
			series = new ArrayList<Series>();
		}
		series.add(aSeries);
	}
}
