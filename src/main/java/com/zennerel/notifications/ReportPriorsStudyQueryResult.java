/*
 * Carries the prior studies found for a report query as a Set of StudySynopsis, tagged with a
 * notification id. It uses the same four response codes as OpenStudyQueryResult, declared again
 * here as separate constants. All fields are mutable through setters, and the no-argument
 * constructor leaves every field null or zero.
 */
package com.zennerel.notifications;

import com.torvodor.models.StudySynopsis;
import com.torvodor.util.MPSerializer;

import java.util.Set;

@MPSerializer.FieldsDefaultNull
public class ReportPriorsStudyQueryResult {
	public static final int QUERY_RESPONSE_ERROR = 0;
	public static final int QUERY_RESPONSE_COMPLETE = 1;
	public static final int QUERY_RESPONSE_PENDING = 2;
	public static final int QUERY_COMPLETE_EMPTY = 3;
	private String notificationId;
	private int responseCode;
	private Integer[] queryResultCodes;
	/**
	 * A Set rather than a List, so the order of studies is not fixed here.
	 */
	private Set<StudySynopsis> studySynopsisSet;
	
	public ReportPriorsStudyQueryResult()
	{
	}
	
	public ReportPriorsStudyQueryResult(String notificationId, int responseCode, Set<StudySynopsis> priorsStudySynopsis, Integer[] queryResultCodes)
	{
		this.notificationId = notificationId;
		setResponseCode(responseCode);
		setQueryResultCodes(queryResultCodes);
		// This is assigned directly, not through the setter, but both store the same reference.
		this.studySynopsisSet = priorsStudySynopsis;
	}
	
	public void setNotificationId(String notificationId) { this.notificationId = notificationId; }
	public String getNotificationId() { return notificationId; }
	public int getResponseCode() { return responseCode; }
	public void setResponseCode(int responseCode) { this.responseCode = responseCode; }
	public Integer[] getQueryResultCodes() { return queryResultCodes; }
	public void setQueryResultCodes(Integer[] queryResultCodes) { this.queryResultCodes = queryResultCodes; }
	/**
	 * The accessor names say List, but the type returned and accepted is a Set.
	 */
	public Set<StudySynopsis> getPriorsStudySynopsisList() { return studySynopsisSet; }
	public void setPriorsStudySynopsisList(Set<StudySynopsis> studySynopsisSet) { this.studySynopsisSet = studySynopsisSet; }

}
