/*
 * Carries the result of an open-study query back under a notification id. It holds an overall
 * response code, per-query result codes, four separate lists of StudySynopsis and a list of
 * hanging protocol summaries. The response code takes one of the four int constants declared
 * below. Every field can be null, and toString writes "NULL" for a null list so the output shows
 * which parts were filled in.
 */
package com.zennerel.notifications;

import com.torvodor.models.HangingProtocolSummary;
import com.torvodor.models.StudySynopsis;
import com.torvodor.util.MPSerializer;

import java.util.Arrays;
import java.util.List;

@MPSerializer.FieldsDefaultNull
public class OpenStudyQueryResult {

    /**
     * The codes run from 0 to 3 and are kept as plain ints with no enum, so setResponseCode
     * accepts any value.
     */
    public static final int QUERY_RESPONSE_ERROR = 0;
    public static final int QUERY_RESPONSE_COMPLETE = 1;
    public static final int QUERY_RESPONSE_PENDING = 2;
    public static final int QUERY_COMPLETE_EMPTY = 3;


    private String notificationId;
    private int responseCode;
    /**
     * Kept apart from responseCode, so a single result can report several codes at once.
     */
    private Integer[] queryResultCodes;
    private List<StudySynopsis> unreadRelevantStudies;
    private List<StudySynopsis> otherRelevantStudies;
    private List<StudySynopsis> unreadStudies;
    private List<StudySynopsis> otherStudies;
    private List<HangingProtocolSummary> hpSummaries;

    public OpenStudyQueryResult() {}

    /**
     * Each value except notificationId goes through its setter. The setters only assign, so the
     * lists and the array are kept by reference and are not copied.
     */
    public OpenStudyQueryResult(String notificationId,
                                int responseCode,
                                List<StudySynopsis> unreadRelevantStudies,
                                List<StudySynopsis> otherRelevantStudies,
                                List<StudySynopsis> unreadStudies,
                                List<StudySynopsis> otherStudies,
                                List<HangingProtocolSummary> hpSummaries,
                                Integer[] queryResultCodes) {
        this.notificationId = notificationId;
        setResponseCode(responseCode);
        setUnreadRelevantStudies(unreadRelevantStudies);
        setOtherRelevantStudies(otherRelevantStudies);
        setUnreadStudies(unreadStudies);
        setOtherStudies(otherStudies);
        setQueryResultCodes(queryResultCodes);
        setHpSummaries(hpSummaries);
    }
    

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public int getResponseCode() {
        return responseCode;
    }
    
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
    
    public Integer[] getQueryResultCodes() {
    	return queryResultCodes;
    }
    
    public void setQueryResultCodes(Integer[] queryResultCodes) {
    	this.queryResultCodes = queryResultCodes;
    }
    
    public List<StudySynopsis> getUnreadRelevantStudies() {
        return unreadRelevantStudies;
    }
    
    public void setUnreadRelevantStudies(List<StudySynopsis> unreadRelevantStudies) {
        this.unreadRelevantStudies = unreadRelevantStudies;
    }

    public List<StudySynopsis> getOtherRelevantStudies() {
        return otherRelevantStudies;
    }

    public void setOtherRelevantStudies(List<StudySynopsis> otherRelevantStudies) {
        this.otherRelevantStudies = otherRelevantStudies;
    }

    public List<StudySynopsis> getUnreadStudies() {
        return unreadStudies;
    }

    public void setUnreadStudies(List<StudySynopsis> unreadStudies) {
        this.unreadStudies = unreadStudies;
    }

    public List<StudySynopsis> getOtherStudies() {
        return otherStudies;
    }

    public void setOtherStudies(List<StudySynopsis> otherStudies) {
        this.otherStudies = otherStudies;
    }

    public List<HangingProtocolSummary> getHpSummaries() {
        return hpSummaries;
    }

    public void setHpSummaries(List<HangingProtocolSummary> hpSummaries) {
        this.hpSummaries = hpSummaries;
    }
    
    /**
     * Arrays.asList prints the array's contents rather than its identity, so codes {1, 3} show as
     * "queryResultCodes=([1, 3]), ". A null array prints as lowercase "null", but a null list
     * prints as "NULL".
     */
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("OpenStudyQueryResult{ notificationId = ");
    	sb.append(notificationId);
    	sb.append(", reponse code=");
    	sb.append(responseCode);
    	sb.append(", queryResultCodes=(");
    	sb.append(queryResultCodes == null ? "null" : Arrays.asList(queryResultCodes));
    	sb.append("), ");
    	sb.append(" unreadRelevantStudies=("); sb.append(unreadRelevantStudies == null ? "NULL" : unreadRelevantStudies.toString());
    	sb.append("), ");
    	sb.append(" otherRelevantStudies=("); sb.append(otherRelevantStudies == null ? "NULL" : otherRelevantStudies.toString());
    	sb.append("), ");
    	sb.append(" unreadStudies=("); sb.append(unreadStudies == null ? "NULL" : unreadStudies.toString());
    	sb.append("), ");
    	sb.append(" otherStudies=("); sb.append(otherStudies == null ? "NULL" : otherStudies.toString());
    	sb.append("), ");
    	sb.append(" HangingProtocols=("); sb.append(hpSummaries == null ? "NULL" : hpSummaries.toString());
    	sb.append(")}");
    	return sb.toString();
    }
    
    
}
