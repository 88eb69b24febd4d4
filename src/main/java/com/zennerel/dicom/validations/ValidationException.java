/*
 * Exception that carries a ValidationResult. Its message is the result's multi-line text, or null
 * when it is built without a result.
 */
package com.zennerel.dicom.validations;

public class ValidationException extends Exception {
    private static final long serialVersionUID = -2432026259132615408L;
    public ValidationResult m_result;

    public ValidationException() {
        super();
    }

    public ValidationException(ValidationResult result) {
        super();
        m_result = result;
    }

    public String getMessage() {
        return m_result == null ? null : m_result.toString();
    }

    public ValidationResult getValidationResult() { return m_result; }
}
