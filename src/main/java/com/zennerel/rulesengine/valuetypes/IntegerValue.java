/*
 * Holds a whole number parsed from text and compares it with comparison strings parsed by the same
 * tryParse. Subclasses override tryParse to read other formats into a long, and because the
 * constructor and every evaluate method call it, both sides of a comparison go through the
 * subclass's parser. An unparsed value keeps its text, which only equality can match.
 */
package com.zennerel.rulesengine.valuetypes;

import com.torvodor.util.StringUtils;

import org.apache.log4j.Logger;

public class IntegerValue extends TargetValue {
    private static final Logger itsLogger = Logger.getLogger(IntegerValue.class);

    private final long itsValue;
    private final boolean itsHasValidValueFlag;
    private final String itsValueAsString;

    public IntegerValue(long theValue) {
        itsValue = theValue;
        itsHasValidValueFlag = true;
        itsValueAsString = Long.toString(theValue);
    }

    public IntegerValue(String theValue) {
        if (StringUtils.isNullOrEmpty(theValue)) {
            itsValueAsString = "";
            itsValue = 0;
            itsHasValidValueFlag = false;
        }
        else {
            itsValueAsString = theValue.trim();
            // tryParse is overridable and runs before any subclass constructor body or instance
            // field initializer, so an override must not depend on subclass instance state.
            Long aValue = tryParse(theValue);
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

    protected Long tryParse(String theString) {
        try {
            return Long.parseLong(theString.trim());
        } catch (Exception ex) {
            itsLogger.warn("Bad Integer String: " + theString);
            return null;
        }
    }

    @Override
    public String getValueAsString() {
        return itsValueAsString;
    }

    @Override
    public int evaluateEquals(String theValueToCompare, boolean exactMatch) {
        if (itsHasValidValueFlag) {
            Long aValueToCompare = tryParse(theValueToCompare);
            if (aValueToCompare == null) {return Comparer.NO_MATCH;}

            // Comparing a long with a Long unboxes the Long, so this is a numeric comparison, not
            // a reference check.
            return (itsValue == aValueToCompare) ? Comparer.EXACT_MATCH : Comparer.NO_MATCH;
        }
        else {
            // A null comparison string is treated as empty, so a value built from null or empty
            // text equals a null comparison string.
            if (theValueToCompare == null) {theValueToCompare = "";}

            String value1 = Comparer.normalizeCase(itsValueAsString);
            String value2 = Comparer.normalizeCase(theValueToCompare);

            return value1.equals(value2) ? Comparer.EXACT_MATCH : Comparer.NO_MATCH;
        }
    }

    @Override
    public int evaluateGreaterThan(String theValueToCompare) {
        // As in evaluateLessThan, an unparsed own value or comparison string gives NO_MATCH.
        if (!itsHasValidValueFlag) {return Comparer.NO_MATCH;}

        Long aValueToCompare = tryParse(theValueToCompare);
        if (aValueToCompare == null) {return Comparer.NO_MATCH;}

        return (itsValue > aValueToCompare) ? Comparer.NON_EXACT_MATCH : Comparer.NO_MATCH;
    }

    @Override
    public int evaluateLessThan(String theValueToCompare) {
        if (!itsHasValidValueFlag) {return Comparer.NO_MATCH;}

        Long aValueToCompare = tryParse(theValueToCompare);
        if (aValueToCompare == null) {return Comparer.NO_MATCH;}

        return (itsValue < aValueToCompare) ? Comparer.NON_EXACT_MATCH : Comparer.NO_MATCH;
    }
}
