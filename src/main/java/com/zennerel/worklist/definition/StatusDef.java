package com.zennerel.worklist.definition;

import com.zennerel.util.MappedValue;

/**
 * Property bag class that describes the different attributes of an status item 
 */
public class StatusDef extends MappedValue
{
	// default actions of the status item
	private String[] defaultActions;
	// dimension ID of this status
	private int dimId;
	// display color
	private String displayColor;
	// display icon associated with this status
	private String displayIcon;
	// order of display
	private int displayOrder;
	// flag to enable/disable the use of force comment when the status is assigned via the Action
	private boolean forceComment;
	// list of user defined values the status to use as the parameter values to the actions
	private String[] parameterValueList;

	/**
	 * @return the defaultActions
	 */
	public String[] getDefaultActions()
	{
		// The stored array is returned, not a copy.
		return defaultActions;
	}

	/**
	 * @param defaultActions the defaultActions to set
	 */
	public void setDefaultActions(String[] defaultActions)
	{
		// The array reference is kept as given; later changes by the caller show here.
		this.defaultActions = defaultActions;
	}

	/**
	 * @return the statusID
	 */
	public String getStatusID()
	{
		// The id lives in MappedValue and is cast to String; any other id type throws
		// ClassCastException. There is no setter here, so it is set through MappedValue.
		return (String) super.getId();
	}

	/**
	 * @return the dimId
	 */
	public int getDimId()
	{
		// Reads 0 until set. It has the same int type as StatusDimension.getDimId.
		return dimId;
	}

	/**
	 * @param dimId the dimId to set
	 */
	public void setDimId(int dimId)
	{
		this.dimId = dimId;
	}

	/**
	 * @return the displayColor
	 */
	public String getDisplayColor()
	{
		return displayColor;
	}

	/**
	 * @param displayColor the displayColor to set
	 */
	public void setDisplayColor(String displayColor)
	{
		this.displayColor = displayColor;
	}

	/**
	 * @return the displayIcon
	 */
	public String getDisplayIcon()
	{
		return displayIcon;
	}

	/**
	 * @param displayIcon the displayIcon to set
	 */
	public void setDisplayIcon(String displayIcon)
	{
		this.displayIcon = displayIcon;
	}

	/**
	 * @return the displayOrder
	 */
	public int getDisplayOrder()
	{
		return displayOrder;
	}

	/**
	 * @param displayOrder the displayOrder to set
	 */
	public void setDisplayOrder(int displayOrder)
	{
		// Reads 0 until set, so statuses left unset share the same position.
		this.displayOrder = displayOrder;
	}

	/**
	 * @return the forceComment
	 */
	public boolean isForceComment()
	{
		return forceComment;
	}

	/**
	 * @param forceComment the forceComment to set
	 */
	public void setForceComment(boolean forceComment)
	{
		this.forceComment = forceComment;
	}

	/**
	 * @return the parameterValueList
	 */
	public String[] getParameterValueList()
	{
		return parameterValueList;
	}

	/**
	 * @param parameterValueList the parameterValueList to set
	 */
	public void setParameterValueList(String[] parameterValueList)
	{
		this.parameterValueList = parameterValueList;
	}
}
