/*
 * Holds one user's name with five boolean privilege flags through plain getters and setters, and
 * each flag is false until its setter is called. Unlike the other definition classes, it carries
 * no MPSerializer annotation.
 */
package com.zennerel.worklist.definition;

public class WorklistPrivileges
{
	/**
	 * Kept as given, and nothing here checks it for null or empty.
	 */
	private String userName;
	private boolean orthoLink;
	private boolean deleteImages;
	private boolean addImages;
	private boolean voiceLink;
	private boolean voiceClip;
	
	public String getUserName()
	{
		return userName;
	}
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	
	public boolean isOrthoLink()
	{
		return orthoLink;
	}
	public void setOrthoLink(boolean orthoLink)
	{
		this.orthoLink = orthoLink;
	}
	
	public boolean isDeleteImages()
	{
		return deleteImages;
	}
	public void setDeleteImages(boolean deleteImages)
	{
		this.deleteImages = deleteImages;
	}
	
	public boolean isAddImages()
	{
		return addImages;
	}
	public void setAddImages(boolean addImages)
	{
		this.addImages = addImages;
	}
	
	public boolean isVoiceLink()
	{
		return voiceLink;
	}
	public void setVoiceLink(boolean voiceLink)
	{
		this.voiceLink = voiceLink;
	}

	public boolean isVoiceClip()
	{
		return voiceClip;
	}
	
	public void setVoiceClip(boolean voiceClip)
	{
		this.voiceClip = voiceClip;
	}
}
