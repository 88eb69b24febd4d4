package com.zennerel.dicom.validations;

/**
 * This class provides access to DICOM ST (ShortText) values.
 */
public final class ShortText
   extends DICOMText
{
  /**
    * Constructs an empty string.
    */
   public ShortText() {
      super();
  }
  /**
    * Constructs a ShortText containing the specified string.
    * Trailing nulls and spaces are removed from the value.
    */
   public ShortText(String string) {
      super(string);
      trimTrailingNullsAndTrailingSpaces();
   }
   

   /**
    * Calls the DICOMText base class to validate the actual value, and then validates the overall length.
    * For a ShortText value the maximum length is 1024.
    */
  public ValidationResult validate() {
     // The base text validation runs first, then the 1024-character limit. Both errors end up in
     // one result.
     ValidationResult result = super.validate();
     if (getLength() > MAX_LENGTH) {
        result.addReason(new ValidationReason(ValidationStatus.ERROR, "Length " + getLength() + " exceeds max length " + MAX_LENGTH));
      }
     return result;
   }
   
   public static final int MAX_LENGTH = 1024;
  
   static final long serialVersionUID = 8809119429409867303L;
}
