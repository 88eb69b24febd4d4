/*
 * Gathers the filters of a worklist block: one text filter per StringTag, one include or exclude
 * value filter per MultiValueTag, a grid of status filters and a user-dependence flag. Both maps
 * are keyed by enum, so setting a tag again replaces its earlier filter, and a tag never set reads
 * back as null.
 */
package com.zennerel.worklist.filter;

import com.torvodor.util.MPSerializer;

import java.util.HashMap;

/**
 * The filters that select the exams of a worklist block
 */
@MPSerializer.FieldsDefaultNull
public class FilterSet
{
	public enum StringTag
	{
		PatientName, PatientID, AccessionNumber
	};

	public enum MultiValueTag
	{
		HL7OrderStatus, HL7Priority, Specialty, LicensureRegion, Location, Modality, PatientClass, Procedure,
		Station, Facility, PtIDIssuer, ReadingPhysician, ReadingPhysicianWC, ReferringPhysician,
		ReferringPhysicianID, ReferringPhysicianWC
	};

	/**
	 * Created with the object, so the getters never meet a null map; a null value may still be
	 * stored and reads back as null.
	 */
	private HashMap<StringTag, String> stringFilters = new HashMap<StringTag, String>();
	private HashMap<MultiValueTag, MultiValueFilter> multiValueFilters = new HashMap<MultiValueTag, MultiValueFilter>();
	// each row is one alternative of status filters
	private StatusFilter[][] statusFilters;
	// true when the exams selected depend on the user who subscribes
	private boolean userDependent;

	public String getStringFilter(StringTag tag)
	{
		return stringFilters.get(tag);
	}

	public void setStringFilter(StringTag tag, String value)
	{
		stringFilters.put(tag, value);
	}

	public MultiValueFilter getMultiValueFilter(MultiValueTag tag)
	{
		return multiValueFilters.get(tag);
	}

	public void setMultiValueFilter(MultiValueTag tag, MultiValueFilter filter)
	{
		multiValueFilters.put(tag, filter);
	}

	public StatusFilter[][] getStatusFilters()
	{
		return statusFilters;
	}

	public void setStatusFilters(StatusFilter[][] statusFilters)
	{
		this.statusFilters = statusFilters;
	}

	public boolean isUserDependent()
	{
		return userDependent;
	}

	public void setUserDependent(boolean userDependent)
	{
		this.userDependent = userDependent;
	}
}
