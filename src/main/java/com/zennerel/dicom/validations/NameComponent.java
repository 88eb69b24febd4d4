package com.zennerel.dicom.validations;

/**
 * This class is used to represent the valid character in the 
 * values contained in a DICOM PN (PersonName) attribute.
 */
public final class NameComponent
   extends DICOMString
{
   
   /**
    * Construct an empty name component.
    */
   public NameComponent() {
   }
   
   /**
    * Constructs name component with the supplied value
    * Trailing null characters and spaces are removed from
    * the value.
    * @param component nameComponent
    */
   public NameComponent(String component) {
      super(component);
      // Trailing nulls and spaces are removed, so padded and unpadded components compare alike.
      trimTrailingNullsAndSpaces();
   }
   
   /**
    * Perform the DICOMString validation, which checks for invalid characters.
    * This method then goes on to check the length of the Name component value - if it is great than 64
    * an error is reported.
    */
   public ValidationResult validate() {
      // The base character check runs first. Then each component is limited to 64 characters.
      ValidationResult result = super.validate();
      if (this.getLength() > MAX_LENGTH) {
         result.addReason(new ValidationReason(ValidationStatus.ERROR, "Length " + this.getLength() + " exceeds max length " + MAX_LENGTH));
      }
      return result;
    }
   static final long serialVersionUID = 3894738390180297939L;
   
   /**
    * Maximum length for a name component
    */
   public static final int MAX_LENGTH = 64;
   
}
