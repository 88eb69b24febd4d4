/*
 * Checks a dotted numeric identifier. It flags a length over 64, characters that are neither
 * digits nor dots, a dot at the start, a doubled dot or a dot at the end, and a zero that opens a
 * component and is followed by more than a dot. Each kind of problem is reported at most once.
 */
package com.zennerel.dicom.validations;

public final class UniqueIdentifier extends BaseString {
    // constants
    public static final int MAX_LENGTH = 64;
    static final long serialVersionUID = 2192704722577826739L;
    private static final char ZERO = '0';
    private static final char NINE = '9';
    private static final char PERIOD = '.';

    // constructors
    public UniqueIdentifier() {
    }

    public UniqueIdentifier(String string) {
        super(string);
        trimTrailingNullsAndTrailingSpaces();
    }

    // public methods
    public ValidationResult validate() {
        ValidationResult result = new ValidationResult(this);

        if (getLength() > MAX_LENGTH) {
            result.addReason(new ValidationReason(ValidationStatus.ERROR, "Maximum length allowed is 64"));
        }
        String string = getString();
        char lastChar = (char) 0;

        // Each buffer stays null until its first problem, so a category yields at most one reason,
        // and reasons are added in the order dot, character, zero.
        StringBuffer periodErrors = null;
        StringBuffer charErrors = null;
        StringBuffer zeroErrors = null;

        for (int index = 0; index < string.length(); index++) {

            char currentChar = string.charAt(index);

            if (currentChar == PERIOD) {
                if ((index == 0 || lastChar == PERIOD) && periodErrors == null) {
                    periodErrors = new StringBuffer(
                            "Please do not enter dot(.) before the first digit or after last digit");
                }
            } else {
                if (currentChar >= ZERO && currentChar <= NINE) {
                    // A zero that opens a component peeks at the next character and consumes it.
                    // Any follower except a dot counts as a leading zero, so "1.05" fails while
                    // "1.0.5" and a final "1.0" pass.
                    if (currentChar == ZERO && (index == 0 || lastChar == PERIOD)) {
                        index++;
                        if (index < string.length()) {
                            currentChar = string.charAt(index);
                            if (currentChar != PERIOD && zeroErrors == null) {
                                zeroErrors = new StringBuffer(
                                        "Please do not enter Zero(0) in the first digit or after the dot(.)");
                            }
                        }
                    }
                } else {
                    if (charErrors == null) {
                        charErrors = new StringBuffer("Please enter valid numeric values.");
                    }
                }
            }

            lastChar = currentChar;
        }

        // A final dot is caught after the loop, because the loop checks dots only at the start or
        // after another dot.
        if (lastChar == PERIOD && periodErrors == null) {
            periodErrors = new StringBuffer("Please do not enter dot(.) after last digit");
        }
        if (periodErrors != null)
            result.addReason(new ValidationReason(ValidationStatus.ERROR, periodErrors.toString()));
        if (charErrors != null)
            result.addReason(new ValidationReason(ValidationStatus.ERROR, charErrors.toString()));
        if (zeroErrors != null)
            result.addReason(new ValidationReason(ValidationStatus.ERROR, zeroErrors.toString()));

        return result;
    }
}
