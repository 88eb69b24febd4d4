/*
 * Parses a date into a yyyymmdd long after dropping separators, filling a missing month or day
 * with 01, so dates compare as plain numbers through IntegerValue.
 */
package com.zennerel.rulesengine.valuetypes;

import com.torvodor.util.StringUtils;

import org.apache.log4j.Logger;

public class DateValue extends IntegerValue {
    private static final Logger itsLogger = Logger.getLogger(DateValue.class);

    public DateValue(String theValue) {
        super(theValue);
    }

    protected Long tryParse(String theString) {
        String aString = theString;
        if (StringUtils.isNullOrEmpty(aString)) {return null;}
        Long aResult = null;

        try {
            aString = aString.replaceAll("\\s+", "");    // Remove whitespaces.
            aString = aString.replaceAll("\\.", "");     // Remove periods.
            aString = aString.replaceAll("-", "");       // Remove dashes.
            aString = aString.replaceAll(":", "");       // Remove colons.

            // Example: "2021-03" becomes "202103" and then "20210301"; anything other than 8
            // digits after padding is rejected with a warning and null.
            if (aString.length() == 4) {aString += "0101";}
            else if (aString.length() == 6) {aString += "01";}

            if (aString.length() != 8) {
                itsLogger.warn("Bad Date String: " + theString);
            }
            else {
                // Non-digit characters make parseLong throw; the catch logs and returns null.
                aResult = Long.parseLong(aString);
            }
        } catch (Exception ex) {
            itsLogger.warn("Bad Date String: " + theString);
            aResult = null;
        }

        return aResult;
    }
}
