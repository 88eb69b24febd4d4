/*
 * Holds the settings of one worklist button through plain getters and setters: its code, title and
 * icon code, the ActionItem array it carries, the modality codes it lists, and four boolean flags.
 * WorklistDictionary keeps an array of these.
 */
package com.zennerel.worklist.definition;

import com.torvodor.util.MPSerializer;

@MPSerializer.FieldsDefaultNull
public class WorklistButton
{	
	private String code;
	private String title;
	private String iconCode;
	private boolean allowNullSUID;
	/**
	 * The setter stores the caller's array and the getter returns that same array, so a caller
	 * that changes a returned array changes this button too.
	 */
	private ActionItem[] actions;
	/**
	 * Holds modality codes as plain strings, and nothing here checks them against the dictionary's
	 * modality list.
	 */
	private String[] allowedModalities;
	private boolean showForPriorStatus;
	private boolean keyModifierActionEnabled;
	private boolean allowAnonStudy;

	public String getCode() 
	{
		return code;
	}
	public void setCode(String code) 
	{
		this.code = code;
	}
	
	public String getTitle() 
	{
		return title;
	}
	public void setTitle(String title) 
	{
		this.title = title;
	}
	
	public String getIconCode() 
	{
		return iconCode;
	}
	public void setIconCode(String iconCode) 
	{
		this.iconCode = iconCode;
	}
	
	public boolean isAllowNullSUID()
	{
		return allowNullSUID;
	}
	public void setAllowNullSUID(boolean allowNullSUID)
	{
		this.allowNullSUID = allowNullSUID;
	}
	
	public ActionItem[] getActions() 
	{
		return actions;
	}
	public void setActions(ActionItem[] actions) 
	{
		this.actions = actions;
	}

	public String[] getAllowedModalities()
	{
		return allowedModalities;
	}

	public void setAllowedModalities(String[] allowedModalities)
	{
		this.allowedModalities = allowedModalities;
	}

	public boolean isShowForPriorStatus()
	{
		return showForPriorStatus;
	}

	public void setShowForPriorStatus(boolean showForPriorStatus)
	{
		this.showForPriorStatus = showForPriorStatus;
	}

	public boolean isKeyModifierActionEnabled()
	{
		return keyModifierActionEnabled;
	}

	public void setKeyModifierActionEnabled(boolean keyModifierActionEnabled)
	{
		this.keyModifierActionEnabled = keyModifierActionEnabled;
	}
	
	public boolean isAllowAnonStudy()
	{
		return allowAnonStudy;
	}
	
	public void setAllowAnonStudy(boolean isAllowAnonStudy)
	{
		allowAnonStudy = isAllowAnonStudy;
	}	
}
