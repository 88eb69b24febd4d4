/*
 * Implemented by values that check themselves and report a ValidationResult.
 */
package com.zennerel.dicom.validations;

public interface Validatable {

    ValidationResult validate();
}
