package com.zennerel.worklist.definition;

import com.zennerel.util.MappedValue;

/**
 * Property bag class that describes the different attributes of status dimension item
 */
public class StatusDimension extends MappedValue
{
	/**
	 * The flags read false until set, so a new dimension has filtering, action button enabling and
	 * autocaching all turned off.
	 */
	private boolean canBeFiltered;
	private boolean canEnableActionButton;
	private boolean canTriggerAutocaching;
	private String enableDimensionColor;
	private String icon;
	
	/**
	 * @return the dimId
	 */
	public int getDimId()
	{
		// The MappedValue id is cast to Integer and unboxed: a null id throws
		// NullPointerException, and any other type throws ClassCastException.
		return (Integer) super.getId();
	}

	/**
	 * @return the canBeFiltered
	 */
	public boolean isCanBeFiltered()
	{
		return canBeFiltered;
	}

	/**
	 * @param canBeFiltered the canBeFiltered to set
	 */
	public void setCanBeFiltered(boolean canBeFiltered)
	{
		this.canBeFiltered = canBeFiltered;
	}

	/**
	 * @return the canEnableActionButton
	 */
	public boolean isCanEnableActionButton()
	{
		return canEnableActionButton;
	}

	/**
	 * @param canEnableActionButton the canEnableActionButton to set
	 */
	public void setCanEnableActionButton(boolean canEnableActionButton)
	{
		this.canEnableActionButton = canEnableActionButton;
	}

	/**
	 * @return the canTriggerAutocaching
	 */
	public boolean isCanTriggerAutocaching()
	{
		return canTriggerAutocaching;
	}

	/**
	 * @param canTriggerAutocaching the canTriggerAutocaching to set
	 */
	public void setCanTriggerAutocaching(boolean canTriggerAutocaching)
	{
		this.canTriggerAutocaching = canTriggerAutocaching;
	}

	/**
	 * @return the enableDimensionColor
	 */
	public String getEnableDimensionColor()
	{
		return enableDimensionColor;
	}

	/**
	 * @param enableDimensionColor the enableDimensionColor to set
	 */
	public void setEnableDimensionColor(String enableDimensionColor)
	{
		// Kept as the given string; no color format is checked here.
		this.enableDimensionColor = enableDimensionColor;
	}

	/**
	 * @return the icon
	 */
	public String getIcon()
	{
		return icon;
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon)
	{
		this.icon = icon;
	}
}
