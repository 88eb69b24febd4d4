package com.zennerel.dicom.validations;

/**
 * This class provides access to DICOM LT (LongText) values.
 */
public final class LongText
   extends DICOMText
{
   /**
    * Constructs a LongText containing an empty string.
    */
   public LongText() {
      super();
   }

   /**
    * Constructs a LongText containing the specified string.
    * Trailing null characters and spaces are removed from the value.
    */
   public LongText(String string) {
      super(string);
      trimTrailingNullsAndTrailingSpaces();
   }

   /**
    * This method first defers to the super-class validation,
    * which tests for invalid characters. 
    * It them checks the length of the value - if it is greater than 10240 an error is reported.
    */
   public ValidationResult validate() {  
      // The base validation runs first, then the 10240-character limit. Errors from both are
      // collected in one result.
      ValidationResult result = super.validate();
      if (this.getLength() > MAX_LENGTH) {
         result.addReason(new ValidationReason(ValidationStatus.ERROR, "Length " + this.getLength() + " exceeds max length " + MAX_LENGTH));
      }
      return result;
   }
   
   public static final int MAX_LENGTH = 10240;

   static final long serialVersionUID = -6986057342832777876L;
}
