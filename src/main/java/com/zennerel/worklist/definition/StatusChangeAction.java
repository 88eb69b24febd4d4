package com.zennerel.worklist.definition;

import com.torvodor.util.MPSerializer;
import com.zennerel.worklist.filter.StatusFilterItem;

/**
 * Property bag class that describes the status an exam is given when it is opened from a worklist:
 * a status of a status dimension
 */
@MPSerializer.FieldsDefaultNull
public class StatusChangeAction extends StatusFilterItem
{
	public StatusChangeAction()
	{
	}

	public StatusChangeAction(int dimensionId, String statusId)
	{
		// Equality comes from StatusFilterItem, so an action equals an item with the same
		// dimensionId and statusId.
		super(dimensionId, statusId);
	}
}
