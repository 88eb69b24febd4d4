package com.zennerel.dicom.validations;

/**
 * This class provides access to DICOM LO (LongString) values.
 */
public final class LongString
   extends DICOMString
{
  /**
    * Constructs a LongString containing an empty string.
    */
   public LongString() {
      super();
   }
   
   /**
    * Constructs a LongString containing the specified string.
    * Trailing null characters and spaces are removed from the value.
    */   
   public LongString(String string) {
      super(string);
      trimTrailingNullsAndSpaces();
   }
   
   /**
    * This method first calls the super-class validation method, which checks for invalid characters and trailing nulls and spaces.
    * After calling super, it validates the overall length. For traditional forms of LongString this is a maximum length of 64.
    */
   @Override
   public ValidationResult validate() {  
      // The base checks run first, then the 64-character limit. Both kinds of error can appear in
      // one result.
      ValidationResult result = super.validate();
      if (getLength() > MAX_LENGTH) {
         result.addReason(new ValidationReason(ValidationStatus.ERROR, "Maximum length allowed is " + MAX_LENGTH));
      }
      return result;
   }
   

   public String sanitize(String substitueForInvalidChar, boolean trimExcessChars) {
       // Order matters: the base sanitize runs first, so the optional 64-character cut applies to
       // its output.
       super.sanitize(substitueForInvalidChar);
       if (trimExcessChars) {
           super.trimExcessCharacters(MAX_LENGTH);
       }
       
       return getString();
   }

   
   public static final int MAX_LENGTH = 64;

   static final long serialVersionUID = -7122869580730861642L;

}
