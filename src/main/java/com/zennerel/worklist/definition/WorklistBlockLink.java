package com.zennerel.worklist.definition;

import com.torvodor.util.MPSerializer;

/**
 * A link to a worklist block defined in the Oris WL servlet.  This
 * class includes blockID and becahviors of blocks link to a View.
 * 
 * Like other WorklistBlock*.java classes, this class is intended for
 * use with the MPSerializer for easy json serialization, etc.
 *
 */
@MPSerializer.FieldsDefaultNull
public class WorklistBlockLink
{
	// Constants
	public static final int NO_CACHING = 0;
	
	/**
	 * A block is referenced only by its ID; nothing here checks that such a block exists.
	 */
	private int blockID;
	//The block is used as Main Block in a view of a group
	private boolean mainBlock;
	//The worklist hides itself from the main screen, but shows up in individual group list dialogs, e.g. the lost/stat list dialog
	private boolean hideBlock;
	//A user may move exams to or from this block without causing them to leave their worklist
	private boolean guardedBlock;
	//The caching priority; 0 being disabled, 1 being process first,  up to any number of levels caching priorities.
	private int cachingPriority;

	
	/**
	 * @return the cachingPriority
	 */
	public int getCachingPriority()
	{
		// 0 matches NO_CACHING, which means caching is disabled.
		return cachingPriority;
	}
	
	/**
	 * @param cachingPriority the cachingPriority to set
	 */
	public void setCachingPriority(int cachingPriority)
	{
		// Any int is accepted, negatives included.
		this.cachingPriority = cachingPriority;
	}
	
	/**
	 * @return the blockID
	 */
	public int getBlockID()
	{
		return blockID;
	}
	
	/**
	 * @param blockID the blockID to set
	 */
	public void setBlockID(int blockID)
	{
		this.blockID = blockID;
	}
	
	/**
	 * @return the mainBlock
	 */
	public boolean isMainBlock()
	{
		return mainBlock;
	}
	
	/**
	 * @param mainBlock the mainBlock to set
	 */
	public void setMainBlock(boolean mainBlock)
	{
		this.mainBlock = mainBlock;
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
	 * @return the guardedBlock
	 */
	public boolean isGuardedBlock()
	{
		return guardedBlock;
	}
	
	/**
	 * @param guardedBlock the guardedBlock to set
	 */
	public void setGuardedBlock(boolean guardedBlock)
	{
		this.guardedBlock = guardedBlock;
	}
	
	/**
	 * Performs a deep equality test with another WorklistBlockLink object.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		
		// instanceof lets subclasses pass.
		if(obj instanceof WorklistBlockLink)
		{
			WorklistBlockLink link = (WorklistBlockLink) obj;
			
			// All five fields must match, unlike WorklistBlockDefinition, which compares only
			// blockID. Two links to the same block with different flags or caching priority are
			// therefore not equal.
			return blockID == link.getBlockID()
				&& guardedBlock == link.isGuardedBlock()
				&& hideBlock == link.isHideBlock()
				&& cachingPriority == link.getCachingPriority()
				&& mainBlock == link.isMainBlock();
		}

		return false;
	}

}
