/*
 * Reads an age written as a number followed by one unit letter and stores it, through
 * IntegerValue, as a day count, so ages in different units compare on one scale.
 */
package com.zennerel.rulesengine.valuetypes;

import com.torvodor.util.StringUtils;

import org.apache.log4j.Logger;

public class AgeValue extends IntegerValue {
    private static final Logger itsLogger = Logger.getLogger(AgeValue.class);

    public AgeValue(String theValue) {
        super(theValue);
    }

    /**
     * Called from the IntegerValue constructor and for each comparison string, so both sides of a
     * comparison are converted to days.
     */
    protected Long tryParse(String theString) {
        String aString = theString;
        if (StringUtils.isNullOrEmpty(aString)) {return null;}
        Long aResult = null;

        try {
            //**** Strip out white space:
            aString = aString.replaceAll("\\s+", "");

            //**** Parse out The value that is listed followed by the period of time (D - days, W - weeks, M - months, Y - years):
            Long aValue = null;
            // Everything before the last character must parse as a long: "2W" gives 2, then 2 * 7
            // = 14 days; "5" leaves an empty prefix, which throws and is logged.
            String aValueString = aString.substring(0, aString.length() - 1);
            aValue = Long.parseLong(aValueString);

            String aUnits = aString.substring(aString.length() - 1);
            aUnits = aUnits.toUpperCase();

            switch(aUnits) {
                case "D":
                    aResult = aValue;
                    break;
                case "W":
                    aResult = aValue * 7;
                    break;
                case "M":
                    aResult = aValue * 30;
                    break;
                case "Y":
                    aResult = aValue * 365;
                    break;
                // An unknown unit letter leaves the result null without a warning, so the value
                // counts as unparsed.
                default:
                    break;
            }
        } catch (Exception ex) {
            itsLogger.warn("Bad Age String: " + theString);
            aResult = null;
        }

        return aResult;
    }
}
