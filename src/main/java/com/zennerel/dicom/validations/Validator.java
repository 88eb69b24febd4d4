/*
 * Validates a value of type T and returns its ValidationResult.
 */
package com.zennerel.dicom.validations;

public interface Validator<T> {

    ValidationResult validate(T t);
}
