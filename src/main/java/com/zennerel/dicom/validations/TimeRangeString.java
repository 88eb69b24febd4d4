/*
 * Holds a time range as text, "begin-end", where either end may be missing, and validates each end
 * as a TimeString. The Date and TimeString constructors build the text with the static toString
 * helpers, and the String constructor keeps the given text after
 * trimTrailingNullsAndTrailingSpaces. Equality, hashing and validation all work on the two halves
 * found by splitting at the first dash.
 */
package com.zennerel.dicom.validations;

import java.util.Date;

public class TimeRangeString extends BaseString {
    static final long serialVersionUID = 984392652707950489L;
    private static final char DASH = '-';

    /**
     * Defaults to a range holding only the current time, written as a single time with no dash.
     */
    public TimeRangeString() {
        this(new Date());
    }

    public TimeRangeString(Date time) {
        super(toString(time));

    }

    public TimeRangeString(Date beginTime, Date endTime) {
        super(toString(beginTime, endTime));
    }

    public TimeRangeString(TimeString time) {
        super(toString(time));
    }

    public TimeRangeString(TimeString beginTime, TimeString endTime) {
        super(toString(beginTime, endTime));
    }

    public TimeRangeString(String string) {
        super(string);
        trimTrailingNullsAndTrailingSpaces();

    }

    /**
     * A String is wrapped in a TimeRangeString so that its begin and end halves are compared with
     * this range's halves. Any other object must be of the same class.
     */
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof String)
            return equals(new TimeRangeString((String) obj));
        if (obj == null || getClass() != obj.getClass())
            return false;
        TimeRangeString that = (TimeRangeString) obj;
        return getBeginTimeString().equals(that.getBeginTimeString())
                && getEndTimeString().equals(that.getEndTimeString());
    }

    public TimeString getBeginTimeString() {
        String string = getString();
        // Only the first dash splits the text. Text without a dash is a single time, so begin and
        // end are the same, e.g. "101010" gives 101010 for both.
        int dashPos = string.indexOf(DASH);
        if (dashPos != -1)
            return new TimeString(string.substring(0, dashPos));

        return new TimeString(string);
    }

    public TimeString getEndTimeString() {
        String string = getString();
        int dashPos = string.indexOf(DASH);
        if (dashPos != -1) {
            // A trailing dash, as in "101010-", leaves an open end, which is returned as an empty
            // TimeString.
            if (dashPos < string.length() - 1)
                return new TimeString(string.substring(dashPos + 1));
            return new TimeString("");
        }
        return new TimeString(string);
    }

    public int hashCode() {
        int beginHashCode = getBeginTimeString().hashCode();
        // Subtraction binds tighter than XOR, so this computes (end - begin) ^ begin.
        return getEndTimeString().hashCode() - beginHashCode ^ beginHashCode;
    }

    public static String toString(Date time) {
        return TimeString.toString(time);
    }

    public static String toString(Date beginTime, Date endTime) {
        StringBuilder buff = new StringBuilder();
        // Two null ends give an empty string, and a begin equal to the end gives one time with no
        // dash. Otherwise the dash is written, e.g. a lone end gives "-HHmmss.SSS".
        if (beginTime != null || endTime != null) {
            if (beginTime != null) {
                buff.append(TimeString.toString(beginTime));
                if (beginTime.equals(endTime))
                    return buff.toString();
            }
            buff.append(DASH);
            if (endTime != null)
                buff.append(TimeString.toString(endTime));
        }
        return buff.toString();
    }

    public static String toString(TimeString time) {
        return time.toString();
    }

    public static String toString(TimeString beginTime, TimeString endTime) {
        StringBuilder buff = new StringBuilder();
        // Empty TimeStrings count as missing here, so two empty or null ends give an empty string
        // rather than a lone dash.
        if ((beginTime != null && beginTime.getLength() > 0) || (endTime != null && endTime.getLength() > 0)) {
            if (beginTime != null) {
                buff.append(beginTime);
                if (beginTime.equals(endTime))
                    return buff.toString();
            }
            buff.append(DASH);
            if (endTime != null)
                buff.append(endTime);
        }
        return buff.toString();
    }

    public ValidationResult validate() {
        ValidationResult result = new ValidationResult(this);
        TimeString beginTime = getBeginTimeString();
        result.addResult(beginTime.validate());
        TimeString endTime = getEndTimeString();
        result.addResult(endTime.validate());

        // Empty halves pass TimeString validation. A nonzero length with both halves empty can
        // only be the text "-", which is flagged here.
        if (beginTime.getLength() == 0 && endTime.getLength() == 0 && getLength() != 0) {
            result.addReason(
                    new ValidationReason(ValidationStatus.ERROR, "Missing both begin and end time, but \'-\' exists"));
        }
        return result;
    }
}
