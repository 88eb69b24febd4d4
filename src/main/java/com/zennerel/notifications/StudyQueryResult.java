/*
 * Returns the studies matched by a query, tagged with a numeric query id and a response code. It
 * has only three codes, with no empty-complete value. Which constructor a caller uses decides the
 * starting state: passing studies marks the result as pending, while passing a code leaves studies
 * null.
 */
package com.zennerel.notifications;

import com.torvodor.models.Study;
import com.torvodor.util.MPSerializer;

import java.util.Arrays;

@MPSerializer.FieldsDefaultNull
public class StudyQueryResult {

    public static final int QUERY_RESPONSE_ERROR = 0;
    public static final int QUERY_RESPONSE_COMPLETE = 1;
    public static final int QUERY_RESPONSE_PENDING = 2;

    private long queryID;
    private int responseCode;
    private Integer[] queryResultCodes;
    private Study[] studies;

    public StudyQueryResult() { }

    /**
     * The response code is always set to PENDING here, even when studies is empty or null.
     */
    public StudyQueryResult(long queryID, Study[] studies) {
        this.queryID = queryID;
        this.studies = studies;
        responseCode = QUERY_RESPONSE_PENDING;
    }

    /**
     * The studies array stays null when this constructor is used.
     */
    public StudyQueryResult(long queryID, int responseCode) {
        this.queryID = queryID;
        this.responseCode = responseCode;
    }


    public long getQueryID() {
        return queryID;
    }

    public void setQueryID(long queryID) {
        this.queryID = queryID;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public Study[] getStudies() {
        return studies;
    }

    public void setStudies(Study[] studies) {
        this.studies = studies;
    }

    public Integer[] getQueryResultCodes() {
        return queryResultCodes;
    }

    public void setQueryResultCodes(Integer[] queryResultCodes) {
        this.queryResultCodes = queryResultCodes;
    }

    /**
     * Only the number of studies is printed, not their contents, and a null array counts as 0.
     */
    @Override
    public String toString() {
        return "StudyQueryResult{ queryID = " + queryID
                + ", reponse code = " + responseCode
                + ", QueryResultCodes: " + (queryResultCodes == null ? "null" : Arrays.asList(queryResultCodes).toString())
                + ",  Study count = " + (studies == null ? 0 : studies.length)
                + " }";
    }
}
