package com.zennerel.dicom.validations;

/**
 * This class provides access to DICOM SH (ShortString) values.
 */
public final class ShortString
   extends DICOMString
{
  /**
    * Constructs a string with trailing nulls and trailing spaces removed.
    */
   public ShortString(String string) {
      super(string);
      // Trailing nulls and spaces are removed, so the 16-character limit applies to the trimmed
      // value.
      trimTrailingNullsAndSpaces();
   }
   /**
    * Constructs an empty ShortString.
    */
   public ShortString() {
     super();
  }

   /**
    * Perform the validation from the DICOMString parent - this simply validates that the value only consists of valid characters.
    * In addition, this method checks the length of the ShortString, reporting an error if it is over 16 characters.
    */
  public ValidationResult validate() {
     // The base character check runs first, then the 16-character limit. Both errors can be
     // reported.
     ValidationResult result = super.validate();
     if (getLength() > MAX_LENGTH) {
        result.addReason(new ValidationReason(ValidationStatus.ERROR, "Maximum length allowed is " + MAX_LENGTH));
     }
     return result;
   }
  public static final int MAX_LENGTH = 16;

  static final long serialVersionUID = 3737623981461812484L;

}
