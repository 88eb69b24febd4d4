/*
 * Describes one worklist, folder or search through getters and setters: its identity, enabled
 * state, display columns, action codes, status-change and caching settings, linked blocks, colours
 * and last-update stamp. The one piece of logic, hasWorklistColumnsChangeOnly, compares this
 * definition with another and reports whether the column layout is the only listed setting that
 * differs.
 */
package com.zennerel.worklist.definition;

import com.torvodor.util.MPSerializer;

import java.util.Arrays;
import java.util.Objects;

@MPSerializer.FieldsDefaultNull
public class WorklistDefinition
{
	/**
	 * Reserved id value. A definition built with the no-argument constructor starts with id 0, not
	 * this value, because int fields default to 0.
	 */
	public static final int NO_ID = -1;

	public enum Type
	{
		Worklist, Folder, Search
	};

	private int id;
	private String name;
	private Type worklistType;
	private boolean enabled;
	private boolean forceCount;
	private int primaryDimensionID;
	/**
	 * Column order counts, so the comparison in hasWorklistColumnsChangeOnly treats a reordered
	 * array as a change.
	 */
	private DisplayColumn[] columns;
	private String[] actions;
	private String doubleClickAction;
	private StatusChangeAction statusChangeAction;
	private CachingOptions cachingOptions;
	private WorklistBlockLink[] blocks;
	private boolean useConsolidatedView;
	private String updateUser;
	private long updateTime;
	private String baseColor;
	private String ownColor;
	

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Type getWorklistType()
	{
		return worklistType;
	}

	public void setWorklistType(Type worklistType)
	{
		this.worklistType = worklistType;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isForceCount()
	{
		return forceCount;
	}

	public void setForceCount(boolean forceCount)
	{
		this.forceCount = forceCount;
	}

	public int getPrimaryDimensionID()
	{
		return primaryDimensionID;
	}

	public void setPrimaryDimensionID(int primaryDimensionID)
	{
		this.primaryDimensionID = primaryDimensionID;
	}

	public DisplayColumn[] getColumns()
	{
		return columns;
	}

	public void setColumns(DisplayColumn[] columns)
	{
		this.columns = columns;
	}

	public String[] getActions()
	{
		return actions;
	}

	public void setActions(String[] actions)
	{
		this.actions = actions;
	}

	public String getDoubleClickAction()
	{
		return doubleClickAction;
	}

	public void setDoubleClickAction(String doubleClickAction)
	{
		this.doubleClickAction = doubleClickAction;
	}

	public StatusChangeAction getStatusChangeAction()
	{
		return statusChangeAction;
	}

	public void setStatusChangeAction(StatusChangeAction statusChangeAction)
	{
		this.statusChangeAction = statusChangeAction;
	}

	public CachingOptions getCachingOptions()
	{
		return cachingOptions;
	}

	public void setCachingOptions(CachingOptions cachingOptions)
	{
		this.cachingOptions = cachingOptions;
	}

	public WorklistBlockLink[] getBlocks()
	{
		return blocks;
	}

	public void setBlocks(WorklistBlockLink[] blocks)
	{
		this.blocks = blocks;
	}

	/**
	 * The accessor names drop the field's use prefix, so under the Java Beans convention the
	 * property is consolidatedView.
	 */
	public boolean isConsolidatedView()
	{
		return useConsolidatedView;
	}

	public void setConsolidatedView(boolean useConsolidatedView)
	{
		this.useConsolidatedView = useConsolidatedView;
	}

	
	public String getUpdateUser()
	{
		return updateUser;
	}

	public void setUpdateUser(String updateUser)
	{
		this.updateUser = updateUser;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}

	public void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
	}
	
	public String getBaseColor()
	{
		return baseColor;
	}

	public void setBaseColor(String baseColor)
	{
		this.baseColor = baseColor;
	}
	
	public String getOwnColor()
	{
		return ownColor;
	}

	public void setOwnColor(String ownColor)
	{
		this.ownColor = ownColor;
	}

	/**
	 * Returns true only when the two column arrays differ and every other listed field matches.
	 * The id, update user and time, own colour and consolidated-view flag are not compared, so a
	 * change to those alongside a column change still gives true. For example, the same definition
	 * with two columns swapped gives true, but swapped columns plus a new name give false.
	 */
	public boolean hasWorklistColumnsChangeOnly(WorklistDefinition currentDefinition)
	{
		// The same object cannot differ from itself, so this returns false at once.
		if (this == currentDefinition)
		{
			return false;
		}

		if (currentDefinition == null)
		{
			return false;
		}

		// Arrays.equals treats two null arrays as equal and compares elements with their equals
		// methods. Unchanged columns, including both arrays being null, therefore give false here.
		if (Arrays.equals(currentDefinition.getColumns(), columns))
		{
			return false;
		}

		// Columns differ. Now check that all other fields are unchanged.
		return Objects.equals(currentDefinition.getName(), name)
				&& currentDefinition.getWorklistType() == worklistType
				&& currentDefinition.isEnabled() == enabled
				&& currentDefinition.isForceCount() == forceCount
				&& currentDefinition.getPrimaryDimensionID() == primaryDimensionID
				&& Arrays.equals(currentDefinition.getActions(), getActions())
				&& Objects.equals(currentDefinition.getDoubleClickAction(), getDoubleClickAction())
				&& Objects.equals(currentDefinition.getStatusChangeAction(), getStatusChangeAction())
				&& Objects.equals(currentDefinition.getCachingOptions(), getCachingOptions())
				&& Objects.equals(currentDefinition.getBaseColor(), getBaseColor())
				&& Arrays.equals(currentDefinition.getBlocks(), getBlocks());
	}

}
