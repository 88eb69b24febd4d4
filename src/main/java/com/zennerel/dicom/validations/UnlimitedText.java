/*
 * A DICOMText capped at Integer.MAX_VALUE characters; the string constructor applies
 * trimTrailingNullsAndTrailingSpaces.
 */
package com.zennerel.dicom.validations;

public final class UnlimitedText extends DICOMText {
    public static final int MAX_LENGTH = Integer.MAX_VALUE;

    // constants
    static final long serialVersionUID = 2849664318614793229L;

    // constructors
    public UnlimitedText() {
    }

    public UnlimitedText(String text) {
        super(text);
        trimTrailingNullsAndTrailingSpaces();
    }
}
