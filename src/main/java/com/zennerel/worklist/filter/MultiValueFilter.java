package com.zennerel.worklist.filter;

import com.torvodor.util.MPSerializer;

/**
 * A filter that includes, or excludes, the exams holding one of its values
 */
@MPSerializer.FieldsDefaultNull
public class MultiValueFilter
{
	private String[] values;
	/**
	 * false after the empty constructor, so a bare filter excludes exams holding one of its
	 * values.
	 */
	private boolean include;

	public MultiValueFilter()
	{
	}

	public MultiValueFilter(String[] values, boolean include)
	{
		this.values = values;
		this.include = include;
	}

	public String[] getValues()
	{
		return values;
	}

	public boolean isInclude()
	{
		return include;
	}
}
