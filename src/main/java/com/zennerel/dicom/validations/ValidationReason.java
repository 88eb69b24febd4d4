/*
 * Immutable pairing of a status with a message, both required, so a null for either throws.
 * toString joins them with a tab, e.g. "Error\tMaximum length allowed is 64".
 */
package com.zennerel.dicom.validations;

public class ValidationReason {

  private ValidationStatus status = null;
  private String reason = null;

  public ValidationReason(ValidationStatus aStatus, String aReason) {
    if (aStatus == null)
      throw new NullPointerException("status is null");
    else if (aReason == null)
      throw new NullPointerException("reason is null");

    reason = aReason;
    status = aStatus;
  }

  public String getReason() {
    return reason;
  }

  public ValidationStatus getStatus() {
    return status;
  }

  public String toString() {
    return status + "\t" + reason;
  }
}
