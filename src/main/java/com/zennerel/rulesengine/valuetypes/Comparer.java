/*
 * Maps each ComparisonOp to the matching evaluate method of a TargetValue and returns a score of
 * NO_MATCH, NON_EXACT_MATCH or EXACT_MATCH. Negated operators run the positive check and invert
 * it, and normalizeCase lowers text for case-insensitive comparisons. The case setting is one
 * static flag shared by every caller in the process, so changing it affects all later comparisons.
 */
package com.zennerel.rulesengine.valuetypes;

import com.torvodor.util.StringUtils;
import com.zennerel.rulesengine.conditions.ComparisonOp;

import org.apache.log4j.Logger;

public class Comparer {
    // Scores for evaluate:
    public static final int NO_MATCH = 0;
    /**
     * In the negated cases below any non-zero score counts as a match; the equality checks shown
     * return EXACT_MATCH and the ordering checks shown return NON_EXACT_MATCH.
     */
    public static final int NON_EXACT_MATCH = 1;
    public static final int EXACT_MATCH = 2;

    private static final Logger itsLogger = Logger.getLogger(Comparer.class);

    /**
     * Starts false, so text comparisons ignore case until setCaseSensitive(true) is called; being
     * static, the setting applies to every value type at once.
     */
    private static boolean itsCaseSensitiveFlag = false;

    public static void setCaseSensitive(boolean theValue) {itsCaseSensitiveFlag = theValue;}

    public static boolean isCaseSensitive() {return itsCaseSensitiveFlag;}

    public static int compare(TargetValue theTargetValue, String theValueToCompare, ComparisonOp theOp) {
        int theResult = NO_MATCH;

        if (theTargetValue == null) {
            itsLogger.warn("null TargetValue passed to Comparer.evaluate");
            return NO_MATCH;
        }

        switch(theOp) {
            case EXACT_EQUALS:
                // EXACT_EQUALS and EQUALS differ only in the exactMatch flag, which IntegerValue,
                // DoubleValue, DateTimeValue and OpaqueValue do not read.
                theResult = theTargetValue.evaluateEquals(theValueToCompare, true);
                break;
            case EQUALS:
                theResult = theTargetValue.evaluateEquals(theValueToCompare, false);
                break;
            case NOT_EQUALS:
                int anEqualsScore = theTargetValue.evaluateEquals(theValueToCompare, false);
                // Unlike the other negations, a failed equality yields EXACT_MATCH, not
                // NON_EXACT_MATCH.
                theResult = (anEqualsScore == NO_MATCH) ? EXACT_MATCH : NO_MATCH;
                break;
            case GREATER_THAN:
                theResult = theTargetValue.evaluateGreaterThan(theValueToCompare);
                break;
            case GREATER_OR_EQUAL:
                theResult = theTargetValue.evaluateGreaterOrEqual(theValueToCompare);
                break;
            case LESS_THAN:
                theResult = theTargetValue.evaluateLessThan(theValueToCompare);
                break;
            case LESS_OR_EQUAL:
                theResult = theTargetValue.evaluateLessOrEqual(theValueToCompare);
                break;
            case EMPTY:
                // Emptiness is decided by the value's isEmpty and never scores higher than
                // NON_EXACT_MATCH.
                theResult = theTargetValue.isEmpty() ? NON_EXACT_MATCH : NO_MATCH;
                break;
            case NOT_EMPTY:
                theResult = theTargetValue.isEmpty() ? NO_MATCH : NON_EXACT_MATCH;
                break;
            case STARTS_WITH:
                theResult = theTargetValue.evaluateStartsWith(theValueToCompare);
                break;
            case NOT_STARTS_WITH:
                int aStartsWithScore = theTargetValue.evaluateStartsWith(theValueToCompare);
                // NON_EXACT_MATCH and EXACT_MATCH from the positive check both become NO_MATCH;
                // only NO_MATCH flips to NON_EXACT_MATCH.
                theResult = (aStartsWithScore == NO_MATCH) ? NON_EXACT_MATCH : NO_MATCH;
                break;
            case ENDS_WITH:
                theResult = theTargetValue.evaluateEndsWith(theValueToCompare);
                break;
            case NOT_ENDS_WITH:
                int anEndsWithScore = theTargetValue.evaluateEndsWith(theValueToCompare);
                theResult = (anEndsWithScore == NO_MATCH) ? NON_EXACT_MATCH : NO_MATCH;
                break;
            case CONTAINS:
                theResult = theTargetValue.evaluateContains(theValueToCompare);
                break;
            case NOT_CONTAINS:
                int aContainsScore = theTargetValue.evaluateContains(theValueToCompare);
                theResult = (aContainsScore == NO_MATCH) ? NON_EXACT_MATCH : NO_MATCH;
                break;
            case MATCHES_REGEX:
                theResult = theTargetValue.evaluateRegex(theValueToCompare);
                break;
            case NOT_MATCHES_REGEX:
                int aMatchScore = theTargetValue.evaluateRegex(theValueToCompare);
                theResult = (aMatchScore == NO_MATCH) ? NON_EXACT_MATCH : NO_MATCH;
                break;
            default:
                // Logged and left at NO_MATCH, so an unhandled operator never matches.
                itsLogger.error("Unsupported ComparisonOp: " + theOp.name());
                break;
        }

        return theResult;
    }

    public static String normalizeCase(String theInputString) {
        // Null and empty strings come back unchanged, so callers still handle null themselves;
        // otherwise the text is lower-cased unless case sensitivity is on.
        if (itsCaseSensitiveFlag || StringUtils.isNullOrEmpty(theInputString)) {return theInputString;}
        else {return theInputString.toLowerCase();}
    }
}
