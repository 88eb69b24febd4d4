/*
 * Names one status by dimension id and status id; equality and hashing use both, so two items
 * match only when both ids match, and StatusChangeAction inherits this.
 */
package com.zennerel.worklist.filter;

import com.torvodor.util.MPSerializer;

import java.util.Objects;

/**
 * A status of a status dimension
 */
@MPSerializer.FieldsDefaultNull
public class StatusFilterItem
{
	private int dimensionId;
	private String statusId;

	public StatusFilterItem()
	{
	}

	public StatusFilterItem(int dimensionId, String statusId)
	{
		this.dimensionId = dimensionId;
		this.statusId = statusId;
	}

	public int getDimensionId()
	{
		return dimensionId;
	}

	public String getStatusId()
	{
		return statusId;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof StatusFilterItem))
		{
			return false;
		}
		StatusFilterItem item = (StatusFilterItem) obj;
		// Objects.equals lets two null status ids count as equal without a separate null check.
		return dimensionId == item.dimensionId && Objects.equals(statusId, item.statusId);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(dimensionId, statusId);
	}
}
