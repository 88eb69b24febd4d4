/*
 * Validates by calling the value's own validate; a null value throws NullPointerException.
 */
package com.zennerel.dicom.validations;

public class ValidatableValidator<T extends Validatable> implements Validator<T> {

    public ValidationResult validate(Validatable aValidatable) {
        if (aValidatable == null)
            throw new NullPointerException("validatable is null");

        return aValidatable.validate();
    }
}
