/*
 * Turns a date-time string into a 20-digit BigInteger by removing separators and padding, so
 * values written to different precision compare numerically. Each comparison parses the other side
 * the same way; if the own value did not parse, equality falls back to a case-normalized text
 * match and ordering never matches.
 */
package com.zennerel.rulesengine.valuetypes;

import com.torvodor.util.StringUtils;

import java.math.BigInteger;

import org.apache.log4j.Logger;

public class DateTimeValue extends TargetValue {
    private static final Logger itsLogger = Logger.getLogger(DateTimeValue.class);

    /**
     * Null when the input did not parse; every evaluate method checks this first.
     */
    private final BigInteger itsValue;
    private final String itsValueAsString;

    public DateTimeValue(String theValue) {
        // Kept trimmed for the text fallback; tryParse gets the untrimmed input and trims it
        // itself.
        itsValueAsString = (theValue == null) ? "" : theValue.trim();
        itsValue = tryParse(theValue);
    }

    @Override
    public String getValueAsString() {
        return itsValueAsString;
    }

    @Override
    public int evaluateEquals(String theValueToCompare, boolean exactMatch) {
        if (itsValue != null) {
            BigInteger aValueToCompare = tryParse(theValueToCompare);
            if (aValueToCompare == null) {return Comparer.NO_MATCH;}
            return (itsValue.compareTo(aValueToCompare) == 0) ? Comparer.EXACT_MATCH : Comparer.NO_MATCH;
        }
        else {
            if (theValueToCompare == null) {theValueToCompare = "";}

            String value1 = Comparer.normalizeCase(itsValueAsString);
            String value2 = Comparer.normalizeCase(theValueToCompare);

            return value1.equals(value2) ? Comparer.EXACT_MATCH : Comparer.NO_MATCH;
        }
    }

    @Override
    public int evaluateGreaterThan(String theValueToCompare) {
        if (itsValue == null) {return Comparer.NO_MATCH;}

        BigInteger aValueToCompare = tryParse(theValueToCompare);
        if (aValueToCompare == null) {return Comparer.NO_MATCH;}

        return (itsValue.compareTo(aValueToCompare) > 0) ? Comparer.NON_EXACT_MATCH : Comparer.NO_MATCH;
    }

    @Override
    public int evaluateLessThan(String theValueToCompare) {
        if (itsValue == null) {return Comparer.NO_MATCH;}

        BigInteger aValueToCompare = tryParse(theValueToCompare);
        if (aValueToCompare == null) {return Comparer.NO_MATCH;}

        return (itsValue.compareTo(aValueToCompare) < 0) ? Comparer.NON_EXACT_MATCH : Comparer.NO_MATCH;
    }

    protected BigInteger tryParse(String theString) {
        String aString = theString;
        if (StringUtils.isNullOrEmpty(aString)) {return null;}
        BigInteger aResult = null;

        try
        {
            // The zone offset is dropped rather than applied, so two times compare by their
            // written clock digits.
            aString = aString.trim().replaceFirst("[\\+-]\\d{2}:?\\d{2}$", "");    // Remove a trailing zone offset.
            aString = aString.replaceAll("\\s+", "");    // Remove whitespaces.
            aString = aString.replaceAll("\\.", "");     // Remove periods.
            aString = aString.replaceAll("-", "");       // Remove dashes.
            aString = aString.replaceAll(":", "");       // Remove colons.

            int aStringLength = aString.length();
            // Only lengths from 4 to 20 pass, and below 14 only even ones such as 4, 6, 8, 10 or
            // 12.
            if ((aStringLength < 4) || (aStringLength > 20) || ((aStringLength < 14) && (aStringLength % 2 != 0))) {
                itsLogger.warn("Bad DateTime String: " + theString);
                return null;
            }

            if (aStringLength == 4) {aString += "0101";}
            else if (aStringLength == 6) {aString += "01";}

            // Example: "2021-03-04 10:20:30" becomes "20210304102030" (14 digits) and then
            // "20210304102030000000"; "2021" becomes "20210101" and is padded the same way, so
            // both sit on one scale.
            while (aString.length() < 20) {aString += "0";}

            // Twenty digits can exceed Long.MAX_VALUE, hence BigInteger; any leftover non-digit,
            // such as a T separator, makes it throw, which the catch turns into null.
            aResult = new BigInteger(aString);
        }
        catch (Exception ex) {
            itsLogger.warn("Bad DateTime String: " + theString);
            aResult = null;
        }

        return aResult;
    }
}
