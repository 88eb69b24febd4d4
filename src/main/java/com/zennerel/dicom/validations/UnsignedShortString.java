/*
 * Validates a numeric string of at most five characters by parsing it as a Java short, and
 * compares instances by that parsed value.
 */
package com.zennerel.dicom.validations;

public class UnsignedShortString extends IntegerString {
    private static final int MAX_LENGTH = 5;
    private static final long serialVersionUID = 1375892054180617924L;

    // constructors
    public UnsignedShortString(String string) {
        super(string);
    }

    // private methods
    private short getShort() throws NumberFormatException {
        // Empty text counts as 0. Short.parseShort accepts only -32768 to 32767, so "40000" throws
        // even though it fits in five characters.
        short i = 0;
        String aString = getString();
        if (aString.length() > 0)
            i = Short.parseShort(aString);
        return i;
    }

    // public methods
    public ValidationResult validate() {
        ValidationResult result = new ValidationResult(this);

        if (getLength() > MAX_LENGTH) {
            result.addReason(new ValidationReason(ValidationStatus.ERROR, "Maximum length allowed is " + MAX_LENGTH));
        }

        try {
            getShort();
        } catch (NumberFormatException e) {
            result.addReason(new ValidationReason(ValidationStatus.ERROR, "Please enter valid numeric values."));
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Values are compared as numbers, so "007" equals "7". Text that fails to parse logs a
        // warning and equals only the same instance.
        try {
            return getShort() == ((UnsignedShortString) obj).getShort();
        } catch (NumberFormatException ignored) {
            WarningHandler.handle("UnsignedShortString.equals()", ignored);
            return false;
        }
    }
}
