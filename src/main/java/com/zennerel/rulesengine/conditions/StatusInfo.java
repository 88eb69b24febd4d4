/*
 * Bundles three string values, a status, a parameter and notes, each wrapped as a StringValue once
 * at construction and then read through fixed getters or through get, which picks one by a
 * StatusCondition.StatusField.
 */
package com.zennerel.rulesengine.conditions;

import com.zennerel.rulesengine.valuetypes.StringValue;

import org.apache.log4j.Logger;

public class StatusInfo {
    private static final Logger itsLogger = Logger.getLogger(StatusInfo.class);

    private final StringValue itsStatusValue;
    private final StringValue itsParam;
    private final StringValue itsNotes;

    public StatusInfo(String statusValue, String param, String notes) {
        itsStatusValue = new StringValue(statusValue);
        itsParam = new StringValue(param);
        itsNotes = new StringValue(notes);
    }

    /**
     * Gives all three fields an empty-string value instead of null, so the getters return a
     * StringValue object here too.
     */
    public StatusInfo() {
        itsStatusValue = new StringValue("");
        itsParam = new StringValue("");
        itsNotes = new StringValue("");
    }

    public StringValue getStatusValue() {return itsStatusValue;}
    public StringValue getParameter() {return itsParam;}
    public StringValue getNotes() {return itsNotes;}

    public StringValue get(StatusCondition.StatusField field) {
        StringValue aResult = null;

        switch(field) {
            case STATUS:
                aResult = itsStatusValue;
                break;
            case PARAM:
                aResult = itsParam;
                break;
            case NOTES:
                aResult = itsNotes;
                break;
            // Reached only for a StatusField constant not listed above; it logs and returns null,
            // so callers of get must handle null.
            default:
                itsLogger.error("Unsupported field passed to StatusInfo.get");
                aResult = null;
                break;
        }

        return aResult;
    }

}
