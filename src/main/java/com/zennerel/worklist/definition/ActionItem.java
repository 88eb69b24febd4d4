package com.zennerel.worklist.definition;

import com.torvodor.util.MPSerializer;

/**
 * Property bag class that describes the different attributes of an action item 
 */
@MPSerializer.FieldsDefaultNull
public class ActionItem
{
	/**
	 * The booleans read false and the strings null until set; every accessor stores or returns the
	 * value as given, with no checks.
	 */
	private String				code;
	private String 				title;
	private boolean				supportMultipleWindows;
	private String 				url;
	private String 				programName;
	private String 				methodName;
	private String 				macroName;
	private String 				argumentList;
	private boolean 			autoStatusUpdateFlag;
	/**
	 * Width and height are kept as strings and never parsed here, so their format passes through
	 * unchanged to whatever reads them.
	 */
	private String 				width;
	private String 				height;
	private boolean             encodeUrlParams;
	/**
	 * The two silent URL messages live in their own fields; nothing here ties them to the
	 * silentUrl flag.
	 */
	private boolean             silentUrl;
	private String              silentUrlSuccessMessage;
	private String              silentUrlFailureMessage;
	private AuthenticationItem []authenticationItems;
	
	/**
	 * @return the code
	 */
	public String getCode()
	{
		return code;
	}
	
	/**
	 * @param code the code to set
	 */
	public void setCode(String code)
	{
		this.code = code;
	}
	
	/**
	 * @return the methodName
	 */
	public String getMethodName()
	{
		return methodName;
	}
	
	/**
	 * @param methodName the methodName to set
	 */
	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}
	
	/**
	 * @return the argumentList
	 */
	public String getArgumentList()
	{
		return argumentList;
	}
	
	/**
	 * @param argumentList the argumentList to set
	 */
	public void setArgumentList(String argumentList)
	{
		this.argumentList = argumentList;
	}

	/**
	 * @return the title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * @return the supportMultipleWindows
	 */
	public boolean isSupportMultipleWindows()
	{
		return supportMultipleWindows;
	}
	
	/**
	 * @param supportMultipleWindows the supportMultipleWindows to set
	 */
	public void setSupportMultipleWindows(boolean supportMultipleWindows)
	{
		this.supportMultipleWindows = supportMultipleWindows;
	}
	
	/**
	 * @return the url
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	/**
	 * @return the programName
	 */
	public String getProgramName()
	{
		return programName;
	}

	/**
	 * @param programName the programName to set
	 */
	public void setProgramName(String programName)
	{
		this.programName = programName;
	}

	/**
	 * @return the macroName
	 */
	public String getMacroName()
	{
		return macroName;
	}

	/**
	 * @param macroName the macroName to set
	 */
	public void setMacroName(String macroName)
	{
		this.macroName = macroName;
	}

	/**
	 * @return the autoStatusUpdateFlag
	 */
	public boolean isAutoStatusUpdateFlag()
	{
		return autoStatusUpdateFlag;
	}

	/**
	 * @param autoStatusUpdateFlag the autoStatusUpdateFlag to set
	 */
	public void setAutoStatusUpdateFlag(boolean autoStatusUpdateFlag)
	{
		this.autoStatusUpdateFlag = autoStatusUpdateFlag;
	}

	/**
	 * @return the width
	 */
	public String getWidth()
	{
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(String width)
	{
		this.width = width;
	}

	/**
	 * @return the height
	 */
	public String getHeight()
	{
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(String height)
	{
		this.height = height;
	}

	/**
	 * @return the encodeUrlParams
	 */
	public boolean isEncodeUrlParams()
	{
		return encodeUrlParams;
	}

	/**
	 * @param encodeUrlParams the encodeUrlParams to set
	 */
	public void setEncodeUrlParams(boolean encodeUrlParams)
	{
		this.encodeUrlParams = encodeUrlParams;
	}

	/**
	 * @return the silentUrl
	 */
	public boolean isSilentUrl()
	{
		return silentUrl;
	}

	/**
	 * @param silentUrl the silentUrl to set
	 */
	public void setSilentUrl(boolean silentUrl)
	{
		this.silentUrl = silentUrl;
	}

	/**
	 * @return the silentUrlSuccessMessage
	 */
	public String getSilentUrlSuccessMessage()
	{
		return silentUrlSuccessMessage;
	}

	/**
	 * @param silentUrlSuccessMessage the silentUrlSuccessMessage to set
	 */
	public void setSilentUrlSuccessMessage(String silentUrlSuccessMessage)
	{
		this.silentUrlSuccessMessage = silentUrlSuccessMessage;
	}

	/**
	 * @return the silentUrlFailureMessage
	 */
	public String getSilentUrlFailureMessage()
	{
		return silentUrlFailureMessage;
	}

	/**
	 * @param silentUrlFailureMessage the silentUrlFailureMessage to set
	 */
	public void setSilentUrlFailureMessage(String silentUrlFailureMessage)
	{
		this.silentUrlFailureMessage = silentUrlFailureMessage;
	}

	/**
	 * @return the authenticationItems
	 */
	public AuthenticationItem[] getAuthenticationItems()
	{
		// Returns the stored array itself, so a caller's changes to its elements show in this
		// item.
		return authenticationItems;
	}

	/**
	 * @param authenticationItems the authenticationItems to set
	 */
	public void setAuthenticationItems(AuthenticationItem[] authenticationItems)
	{
		// The array is kept, not copied; later changes by the caller reach this item.
		this.authenticationItems = authenticationItems;
	}
	
}
