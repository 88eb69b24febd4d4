/*
 * A fixed set of three severities ordered by level: SUCCESS 0, WARNING 1, ERROR 2. The private
 * constructor keeps these the only instances, so comparing by identity works, and toString gives
 * the description.
 */
package com.zennerel.dicom.validations;

public class ValidationStatus
{
  public static final ValidationStatus ERROR   = new ValidationStatus(2, "Error");
  public static final ValidationStatus SUCCESS = new ValidationStatus(0, "Success");
  public static final ValidationStatus WARNING = new ValidationStatus(1, "Warning");

  private int level = 0;
  private String description = null;

  private ValidationStatus(int aLevel, String aDescription)
  {
    level = aLevel;
    description = aDescription;
  }

  public boolean isGreaterThan(ValidationStatus aStatus) { return getLevel() > aStatus.getLevel(); }
  public String getDescription() { return description; }
  public int getLevel() { return level; }
  public String toString() { return description; }
}
