/*
 * Builds the request URLs for the worklist management servlet. Each URL starts with the caller's
 * base URL, the servlet path and the action name, then adds query parameters named by the Param
 * enum, with flags written as Y or N. Enum constants render by their names, so SERVLET is
 * "/servlet/WorklistsServlet?ActionParam=".
 */
package com.zennerel.worklist.definition;

import com.torvodor.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class WorklistsManagement
{
	public static final String SERVLET = "/servlet/WorklistsServlet?" + Param.ActionParam + "=";

	public enum Param
	{
		ActionParam, ID, Full, User, Group, WorklistType, Enabled, IsWorklistBlockOnly;
	}

	public enum Action
	{
		SaveBlock,
		GetBlock,
		GetBlockList,
		GetListOfBlocks,
		DeleteBlock,
		SaveWorklist,
		GetWorklist,
		GetListOfWorklists,
		WorklistsSummary,
		DeleteWorklist,
		GetDictionary,
		AssociateGroups,
		GetAssociatedGroups,
		
		WorklistRequest,
		ExplicitLinkRequest,;
	}

	/**
	 * Enabled is always sent, WorklistType only when it is non-null, and User only when usersOnly
	 * is true. With a null type, usersOnly false and enabledOnly true, the query is
	 * ActionParam=WorklistsSummary&Enabled=Y.
	 */
	public static URL getWorklistSummaryURL(String baseURL, String worklistType, boolean usersOnly, boolean enabledOnly)
			throws MalformedURLException
	{
		StringBuilder sb = new StringBuilder(baseURL);
		sb.append(SERVLET).append(Action.WorklistsSummary);
		if (worklistType != null)
		{
			sb.append("&").append(Param.WorklistType).append("=").append(worklistType);
		}
		if (usersOnly)
		{
			sb.append("&").append(Param.User).append("=Y");
		}

		sb.append("&").append(Param.Enabled).append(enabledOnly ? "=Y" : "=N");

		// new URL throws MalformedURLException when the assembled string has no protocol, or one
		// the runtime does not know.
		return new URL(sb.toString());
	}

	/**
	 * Sends IsWorklistBlockOnly=N by default.
	 */
	public static URL getBlockListURL(String baseURL, boolean fullInfo) throws MalformedURLException
	{
		return getBlockListURL(baseURL, fullInfo, false);
	}
	
	public static URL getBlockListURL(String baseURL, boolean fullInfo, boolean isWorklistBlockOnly) throws MalformedURLException
	{
		return new URL(baseURL + SERVLET + Action.GetBlockList
				+ "&" + Param.Full + "=" + (fullInfo ? "Y" : "N")
				+ "&" + Param.IsWorklistBlockOnly + "=" + (isWorklistBlockOnly ? "Y" : "N"));
	}

	public static URL getBlockURL(String baseURL, int blockID) throws MalformedURLException
	{
		return new URL(baseURL + SERVLET + Action.GetBlock
				+ "&" + Param.ID + "=" + blockID);
	}

	/**
	 * For example, GetWorklist with id 5 and full true gives ActionParam=GetWorklist&ID=5&Full=Y
	 * after the base URL.
	 */
	public static URL getURL(String baseURL, Action action, int id, boolean full) throws MalformedURLException
	{
		return new URL(baseURL + SERVLET + action + "&" + Param.ID + "=" + id + "&" + Param.Full + "=" + (full ? "Y" : "N"));
	}

	public static URL getURL(String baseURL, Action action, int id) throws MalformedURLException
	{
		return new URL(baseURL + SERVLET + action + "&" + Param.ID + "=" + id);
	}

	public static URL getURL(final String baseURL, final Action action, final int id, final String theWorklistType) throws MalformedURLException
	{
		final StringBuilder builder = new StringBuilder();
		builder.append(baseURL).append(SERVLET);
		builder.append(action).append("&");
		builder.append(Param.ID).append("=").append(id);

		// WorklistType is left out when StringUtils.isNullOrEmpty reports true for it.
		if (StringUtils.isNullOrEmpty(theWorklistType) == false)
		{
			builder.append("&").append(Param.WorklistType).append("=").append(theWorklistType);
		}

		return new URL(builder.toString());
	}

	public static URL getURL(String baseURL, Action action) throws MalformedURLException
	{
		return new URL(baseURL + SERVLET + action);
	}

}
