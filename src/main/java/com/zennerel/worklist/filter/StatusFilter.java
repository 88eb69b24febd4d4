/*
 * Pairs an array of status items with an include flag; both are set only by the two-argument
 * constructor or by deserialization, and items stays null until then.
 */
package com.zennerel.worklist.filter;

import com.torvodor.util.MPSerializer;

/**
 * A filter on the statuses of one status dimension
 */
@MPSerializer.FieldsDefaultNull
public class StatusFilter
{
	private StatusFilterItem[] items;
	private boolean include;

	public StatusFilter()
	{
	}

	public StatusFilter(StatusFilterItem[] items, boolean include)
	{
		this.items = items;
		this.include = include;
	}

	public StatusFilterItem[] getItems()
	{
		return items;
	}

	public boolean isInclude()
	{
		return include;
	}
}
