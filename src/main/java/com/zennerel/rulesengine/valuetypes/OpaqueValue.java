/*
 * Stands for a value whose content is never compared, only whether it is empty. Every evaluate
 * method returns 0, NO_MATCH, so through Comparer EMPTY and NOT_EMPTY follow the flag, while
 * NOT_EQUALS and the negated starts-with, ends-with, contains and regex operators always match.
 */
package com.zennerel.rulesengine.valuetypes;

public class OpaqueValue extends TargetValue {
    private final boolean itsIsEmptyFlag;

    public OpaqueValue(boolean theIsEmptyFlag) {
        itsIsEmptyFlag = theIsEmptyFlag;
    }

    @Override
    public boolean isEmpty() {
        return itsIsEmptyFlag;
    }

    @Override
    public String getValueAsString() {
        // Always empty text, whatever the flag says.
        return "";
    }

    @Override
    public int evaluateEquals(String theValueToCompare, boolean exactMatch) {
        return 0;
    }

    @Override
    public int evaluateGreaterThan(String theValueToCompare) {
        return 0;
    }

    @Override
    public int evaluateLessThan(String theValueToCompare) {
        return 0;
    }

    @Override
    public int evaluateStartsWith(String theValueToCompare) {
        return 0;
    }

    @Override
    public int evaluateEndsWith(String theValueToCompare) {
        return 0;
    }

    @Override
    public int evaluateContains(String theValueToCompare) {
        return 0;
    }

    @Override
    public int evaluateRegex(String theValueToCompare) {
        return 0;
    }
}
