package com.zennerel.dicom.validations;

/**
 * This class is the base of the DICOM text VRs (LT, ST, UT).
 * Besides the printable characters, CR, LF, FF, TAB and ESC are allowed in their values.
 */
public class DICOMText
   extends BaseString
{
   /**
    * Constructs an empty text.
    */
   public DICOMText() {
      super();
   }

   /**
    * Constructs a text with the specified value.
    */
   public DICOMText(String string) {
      super(string);
   }

   /**
    * Checks the value for invalid control characters.
    */
   public ValidationResult validate() {
      ValidationResult result = new ValidationResult(this);
      String string = getString();
      for (int i = 0; i < string.length(); ++i) {
         char c = string.charAt(i);
         // Unlike DICOMString, the backslash is allowed, and CR, LF, FF, TAB and ESC pass; DEL is
         // always an error.
         if ((c < ' ' && ALLOWED_CONTROLS.indexOf(c) < 0) || c == 0x7F) {
            result.addReason(new ValidationReason(ValidationStatus.ERROR, "Invalid character 0x" + Integer.toHexString(c) + " at position " + i));
         }
      }
      // No trailing-space warning here, unlike DICOMString.
      return result;
   }

   private static final String ALLOWED_CONTROLS = "\r\n\f\t\u001B";

   static final long serialVersionUID = 1L;
}
