package com.zennerel.worklist.definition;

import com.torvodor.util.MPSerializer;

import java.util.Objects;

/**
 * Property bag class that describes the status an exam is given when it is opened from a worklist
 */
@MPSerializer.FieldsDefaultNull
public class StatusChangeAction
{
	private int dimensionId;
	private String statusId;

	public StatusChangeAction()
	{
	}

	public StatusChangeAction(int dimensionId, String statusId)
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
		if (!(obj instanceof StatusChangeAction))
		{
			return false;
		}
		StatusChangeAction action = (StatusChangeAction) obj;
		return dimensionId == action.dimensionId && Objects.equals(statusId, action.statusId);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(dimensionId, statusId);
	}
}
