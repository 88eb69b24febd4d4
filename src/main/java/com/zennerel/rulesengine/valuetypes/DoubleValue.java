/*
 * Holds a floating-point value parsed from text or given directly and compares it with comparison
 * strings parsed the same way. Equality uses a tolerance, relative to the compared value by
 * default or a tiny absolute one in strict mode, while greater and less are plain comparisons. A
 * string that does not parse is kept as text, and then only equality can match, by case-normalized
 * text.
 */
package com.zennerel.rulesengine.valuetypes;

import com.torvodor.util.StringUtils;

import org.apache.log4j.Logger;

public class DoubleValue extends TargetValue {
    private static final org.apache.log4j.Logger itsLogger = Logger.getLogger(DoubleValue.class);

    private static final double itsTolerance = 0.0001;

    private final double itsValue;
    private final String itsValueAsString;
    private final boolean itsHasValidValueFlag;

    /**
     * Not final because the strict constructors set it after delegating to a constructor that sets
     * it to false.
     */
    private boolean itsStrictTolerance;

    public DoubleValue(double theValue, boolean strictTolerance) {
        this(theValue);
        itsStrictTolerance = strictTolerance;
    }

    public DoubleValue(String theValue, boolean strictTolerance) {
        this(theValue);
        itsStrictTolerance = strictTolerance;
    }

    public DoubleValue(double theValue) {
        itsValue = theValue;
        // Double.toString renders 5 as "5.0"; this matters only for getValueAsString, since a
        // valid value never uses the text fallback.
        itsValueAsString = Double.toString(theValue);
        itsHasValidValueFlag = true;
        itsStrictTolerance = false;
    }

    public DoubleValue(String theValue) {
        itsStrictTolerance = false;

        if (StringUtils.isNullOrEmpty(theValue)) {
            itsValueAsString = "";
            itsValue = 0;
            itsHasValidValueFlag = false;
        }
        else {
            itsValueAsString = theValue.trim();
            Double aValue = tryParse(theValue);
            if (aValue == null) {
                itsValue = 0;
                itsHasValidValueFlag = false;
            }
            else {
                itsValue = aValue;
                itsHasValidValueFlag = true;
            }
        }
    }

    @Override
    public String getValueAsString() {
        return itsValueAsString;
    }

    @Override
    public int evaluateEquals(String theValueToCompare, boolean exactMatch) {
        if (itsHasValidValueFlag) {
            Double aValueToCompareD = tryParse(theValueToCompare);
            if (aValueToCompareD == null) {return Comparer.NO_MATCH;}

            double aValueToCompare = aValueToCompareD;
            double aTolerance;
            if (itsStrictTolerance) {aTolerance = 0.000000000001;}
            else {aTolerance = (aValueToCompare == 0) ? itsTolerance : itsTolerance * Math.abs(aValueToCompare);}

            return (Math.abs(itsValue - aValueToCompare) <= aTolerance) ? Comparer.EXACT_MATCH : Comparer.NO_MATCH;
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
        // An unparsed own value never orders against anything.
        if (!itsHasValidValueFlag) {return Comparer.NO_MATCH;}
        Double aValueToCompare = tryParse(theValueToCompare);
        if (aValueToCompare == null) {return Comparer.NO_MATCH;}

        return (itsValue > aValueToCompare) ? Comparer.NON_EXACT_MATCH : Comparer.NO_MATCH;
    }

    @Override
    public int evaluateLessThan(String theValueToCompare) {
        if (!itsHasValidValueFlag) {return Comparer.NO_MATCH;}
        Double aValueToCompare = tryParse(theValueToCompare);
        if (aValueToCompare == null) {return Comparer.NO_MATCH;}

        return (itsValue < aValueToCompare) ? Comparer.NON_EXACT_MATCH : Comparer.NO_MATCH;
    }

    /**
     * A null input throws on trim, which the catch turns into a warning and null, as for any
     * unparseable text.
     */
    private static Double tryParse(String theString) {
        try {
            return Double.parseDouble(theString.trim());
        } catch (Exception ex) {
            itsLogger.warn("Bad Double String: " + theString);
            return null;
        }
    }
}
