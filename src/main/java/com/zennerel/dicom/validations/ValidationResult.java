/*
 * Collects the outcome of validating one source object: a list of reasons, a list of nested
 * results and an overall status. Adding either kind raises the status to the worst level seen and
 * never lowers it, so a parent that adds a child's result takes on the child's error or warning.
 * toString renders the whole tree as indented text.
 */
package com.zennerel.dicom.validations;

import java.io.Serializable;
import java.util.Vector;

public class ValidationResult implements Serializable {
    // constants
    private static final long serialVersionUID = 2376746996108378921L;

    // data members
    private ValidationStatus status = ValidationStatus.SUCCESS;
    private Object source = null;
    /**
     * Both lists are created lazily on the first add, so null means none was added.
     */
    private Vector<ValidationReason> reasons = null;
    private Vector<ValidationResult> subResults = null;

    public ValidationResult(Object aSource) {
        if (aSource == null)
            throw new NullPointerException("source is null");
        source = aSource;
    }

    // public methods
    public void addReason(ValidationReason aReason) {
        // A null reason throws NullPointerException here before anything is stored.
        setStatus(aReason.getStatus());
        getReasonsVector().addElement(aReason);
    }

    public void addResult(ValidationResult aResult) {
        setStatus(aResult.getStatus());
        getSubResultsVector().addElement(aResult);
    }

    public ValidationReason[] getReasons() {
        // Returns a new array, empty when nothing was added, so changing the array leaves the
        // stored list as it is.
        ValidationReason[] tReasons = new ValidationReason[(reasons == null ? 0 : reasons.size())];

        if (reasons != null)
            reasons.copyInto(tReasons);

        return tReasons;
    }

    public Object getSource() {
        return source;
    }

    public ValidationStatus getStatus() {
        return status;
    }

    public ValidationResult[] getSubResults() {
        ValidationResult[] tResults = new ValidationResult[(subResults == null ? 0 : subResults.size())];

        if (subResults != null)
            subResults.copyInto(tResults);

        return tResults;
    }

    public String toString() {
        return toString("");
    }

    // private methods
    private Vector<ValidationReason> getReasonsVector() {
        if (reasons == null)
            reasons = new Vector<ValidationReason>();
        return reasons;
    }

    private Vector<ValidationResult> getSubResultsVector() {
        if (subResults == null)
            subResults = new Vector<ValidationResult>();
        return subResults;
    }

    private void setStatus(ValidationStatus aStatus) {
        if (aStatus.isGreaterThan(status)) {
            status = aStatus;
        }
    }

    private String toString(String aPrefix) {
        // The source text is cut so the Source line fits in 80 characters; with an empty prefix
        // that leaves 72.
        StringBuffer tBuffer = new StringBuffer(aPrefix + "Source: ");
        String tSource = source.toString();
        int tMaxSrcLength = 80 - tBuffer.length();

        tBuffer.append(tSource.length() > tMaxSrcLength ? tSource.substring(0, tMaxSrcLength) : tSource);
        tBuffer.append('\n');
        tBuffer.append(aPrefix).append("Status: ").append(status).append('\n');

        if (reasons != null) {
            // Starting i at -1 and pre-incrementing visits indexes 0 to size-1.
            for (int i = -1; ++i < reasons.size();) {
                tBuffer.append(aPrefix).append("Reason").append(i + 1).append(": ").append(reasons.elementAt(i))
                        .append('\n');
            }
        }
        if (subResults != null) {
            for (int i = -1, resultNum = 1; ++i < subResults.size();) {
                ValidationResult tResult = subResults.elementAt(i);
                // Successful sub-results are left out. The rest are numbered one after another and
                // printed with one more '>' in the prefix for each nesting level.
                if (tResult.getStatus() != ValidationStatus.SUCCESS) {
                    tBuffer.append(aPrefix).append("Result").append(resultNum++).append(": ").append('\n')
                            .append(tResult.toString(aPrefix + '>'));
                }
            }
        }
        return tBuffer.toString();
    }
}
