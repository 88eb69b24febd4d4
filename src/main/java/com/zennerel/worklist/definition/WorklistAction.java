package com.zennerel.worklist.definition;

import com.torvodor.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class is dedicated for worklist actions. For now it holds the
 * properties and methods for the Reload Api
 */
public class WorklistAction
{
	/**
	 * Parameters for the URL
	 */
	public enum Param
	{
		/**
		 * The URL strings are not always the constant names: ACTION_TYPE sends "ACTIONTYPE". Use
		 * getParam(), not name() or toString(). SERVER joins Param.COMMAND by toString(), which
		 * works only because that name and its value are both "COMMAND".
		 */
		COMMAND("COMMAND"),
		WORKLISTID("WORKLISTID"),
		ACTION_TYPE("ACTIONTYPE"),
		ACTION_ID("ACTIONID"),
		VALUE("VALUE");
		
		/**
		 * The parameter in the URL
		 */
		private final String itsParamValue;
		
		/**
		 * Constructor of the Enum
		 * 
		 * @param theParamValue
		 * 			name of the parameter
		 */
		private Param(String theParamValue)
		{
			itsParamValue = theParamValue;
		}
		
		/**
		 * @return the param
		 */
		public String getParam()
		{
			return itsParamValue;
		}	
	}
	
	/**
	 * Actions
	 */
	public enum Action
	{
		/**
		 * Unlike Param, every action name equals its constant name.
		 */
		RELOADWORKLIST("RELOADWORKLIST"),
		DUMPWORKLIST("DUMPWORKLIST"),
		LISTSELECTOR("LISTSELECTOR"),
		TIMINGTRACE("TIMINGTRACE"),
		RELOADEXAMS("RELOADEXAMS"),
		RELOAD("RELOAD");
		
		/**
		 * The action type in the URL
		 */
		private final String itsActionType;
		
		/**
		 * Constructor of the Enum
		 * 
		 * @param theActionType
		 * 			name of the action parameter
		 */
		private Action(String theActionType)
		{
			itsActionType = theActionType;
		}
		
		/**
		 * @return the action name
		 */
		public String getActionName()
		{
			return itsActionType;
		}	
	}
	
	
	
	
	/**
	 * The Server name for the Worklist request 
	 */
	public static final String SERVER = "worklistAction?" + Param.COMMAND + "=";
	
	/**
	 * Returns the URL that can be passed as is to the WL servlet.
	 * 
	 * @param theServerURL 
	 * 			the server name
	 * @param theAction 
	 * 			the action type
	 * @param theActionID 
	 * 			the action id
	 * @param theActionType 
	 * 			the type to pass to action
	 * @return the final URL
	 * @throws MalformedURLException
	 * 			If the Server name is malformed
	 */
	public static URL getWorklistActionURL(String theServerURL, String theAction, String theActionID, String theActionType) throws MalformedURLException
	{
		StringBuilder aStringBuilder = new StringBuilder();
		// SERVER has no leading slash, so theServerURL must end with one. With a URL ending in
		// "/", action "RELOAD" and action id "7", the result ends
		// "/worklistAction?COMMAND=RELOAD&ACTIONID=7".
		aStringBuilder.append(theServerURL).append(SERVER).append(theAction);
		// Optional parameters are left out when null or empty. ACTIONID always comes before
		// ACTIONTYPE.
		if(!StringUtils.isNullOrEmpty(theActionID))
		{
			aStringBuilder.append("&");
			aStringBuilder.append(Param.ACTION_ID.getParam()).append("=").append(theActionID);					
		}
		
		if(!StringUtils.isNullOrEmpty(theActionType))
		{
			aStringBuilder.append("&");
			aStringBuilder.append(Param.ACTION_TYPE.getParam()).append("=").append(theActionType);					
		}
		
		// Throws MalformedURLException when the joined string has no known protocol.
		return new URL(aStringBuilder.toString());
	}
}
