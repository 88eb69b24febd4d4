package com.zennerel.worklist.definition;

import com.torvodor.util.MPSerializer;
import com.zennerel.worklist.filter.FilterSet;

/**
 * Property Bag class for Worklist block.
 */
@MPSerializer.FieldsDefaultNull	
public class WorklistBlockDefinition
{
	// Worklist block ID
	private int blockID;
	// Worklist Block name.
	private String name;
	// Description of the Block
	private String description;
	// Display name for the Block
	private String displayName;
	// Default view of the Block
	public enum ViewType {Worklist, PatientList};
	/**
	 * A block starts in the Worklist view until set.
	 */
	private ViewType defaultView = ViewType.Worklist;
	// max exam allowed per patient for patient view
	private int maxExams;
	// flag to determine if priors should be displayed as part of the map / block data
	private boolean showPriors;
	// list of statuses (ID) to exclude from the WL block
	private String[] hideStatuses;
	// flag to indicate if the hideStatuses should exclude or include from the status list
	private boolean hideStatusesExclude;
	// flag to indicate behavior of the block in all userblocks tabs
	private boolean hideBlock;
	// filter information in the Worklist Block
	private FilterSet filters;
	// update properties
	private String updateUser;
	/**
	 * Stored as given; this class never reads or updates it.
	 */
	private long updateTime;
	// Default Color
	private String baseColor;
	
	/**
	 * Get the base  Color
	 * @return baseColor
	 */
	public String getBaseColor()
	{
		return baseColor;
	}
	
	/**
	 * @param baseColor 
	 */
	public void setBaseColor(String baseColor)
	{
		this.baseColor = baseColor;
	}
	
	/**
	 * Gets the WorklistBlock_Id of the object 
	 * 
	 * @return the blockID
	 */
	public int getBlockID()
	{
		return blockID;
	}

	/**
	 * @param blockID 
	 */
	public void setBlockID(int blockID)
	{
		this.blockID = blockID;
	}
	
	/**
	 * Getter for the block Name
	 */
	public String getName() 
	{
		return name;
	}

	/**
	 * Setter for the block Name
	 * @param name 
	 * 				name of the block
	 */
	public void setName(String name) 
	{
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}
	
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * @return the displayName
	 */
	public String getDisplayName()
	{
		return displayName;
	}
	
	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	/**
	 * @return the defaultView
	 */
	public ViewType getDefaultView()
	{
		return defaultView;
	}

	/**
	 * @param defaultView the defaultView to set
	 */
	public void setDefaultView(ViewType defaultView)
	{
		this.defaultView = defaultView;
	}

	/**
	 * @return the maxExams
	 */
	public int getMaxExams()
	{
		// Reads 0 until set.
		return maxExams;
	}

	/**
	 * @param maxExams the maxExams to set
	 */
	public void setMaxExams(int maxExams)
	{
		this.maxExams = maxExams;
	}

	/**
	 * @return the showPriors
	 */
	public boolean isShowPriors()
	{
		return showPriors;
	}

	/**
	 * @param showPriors the showPriors to set
	 */
	public void setShowPriors(boolean showPriors)
	{
		this.showPriors = showPriors;
	}

	/**
	 * @return the hideStatuses
	 */
	public String[] getHideStatuses()
	{
		// The stored array is returned, not a copy.
		return hideStatuses;
	}

	/**
	 * @param hideStatuses the hideStatuses to set
	 */
	public void setHideStatuses(String[] hideStatuses)
	{
		this.hideStatuses = hideStatuses;
	}

	/**
	 * @return the hideStatusesExclude
	 */
	public boolean isHideStatusesExclude()
	{
		return hideStatusesExclude;
	}

	/**
	 * @param hideStatusesExclude the hideStatusesExclude to set
	 */
	public void setHideStatusesExclude(boolean hideStatusesExclude)
	{
		// Only stored here; whatever reads it decides how it applies to hideStatuses.
		this.hideStatusesExclude = hideStatusesExclude;
	}

	/**
	 * @return the hideBlock
	 */
	public boolean isHideBlock()
	{
		return hideBlock;
	}

	/**
	 * @param hideBlock the hideBlock to set
	 */
	public void setHideBlock(boolean hideBlock)
	{
		this.hideBlock = hideBlock;
	}

	/**
	 * Getter for the FilterSet
	 */
	public FilterSet getFilters() 
	{
		// Returns the stored FilterSet itself, so a caller's changes show in this definition.
		return filters;
	}

	/**
	 * Setter for the FilterSet
	 * @param filters
	 * 			the filter set
	 */
	public void setFilters(FilterSet filters) 
	{
		this.filters = filters;
	}

	/**
	 * Get the update user as String
	 * @return updateUser
	 */
	public String getUpdateUser() {
		return updateUser;
	}

	/**
	 * @param updateUser 
	 */
	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	/**
	 * Get the update time of the definition
	 * 
	 * @return updateTime
	 */
	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * @param updateTime 
	 */
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	
	/**
	 * Determine if this is equal to the passed object
	 */
	@Override
	public boolean equals(Object other)
	{
		// Only blockID is compared; names, filters and flags are ignored. A null argument fails
		// the instanceof check.
		if(other instanceof WorklistBlockDefinition)
		{
			int otherID = ((WorklistBlockDefinition) other).blockID;
			// An ID below 0 never matches, so such blocks are never equal to any block.
			return (otherID >= 0 && otherID == blockID);
		}
		
		return false;
	}
}
