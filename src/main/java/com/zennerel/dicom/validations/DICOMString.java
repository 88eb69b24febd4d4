package com.zennerel.dicom.validations;

/**
 * This class is the base of the DICOM string VRs (LO, SH, PN).
 * Control characters other than ESC, and the backslash, are not allowed in their values.
 */
public class DICOMString
   extends BaseString
{
   /**
    * Constructs an empty string.
    */
   public DICOMString() {
      super();
   }

   /**
    * Constructs a string with the specified value.
    */
   public DICOMString(String string) {
      super(string);
   }

   /**
    * Checks the value for invalid characters, and for trailing nulls and spaces.
    */
   public ValidationResult validate() {
      ValidationResult result = new ValidationResult(this);
      String string = getString();
      for (int i = 0; i < string.length(); ++i) {
         if (isInvalid(string.charAt(i))) {
            // Each invalid character adds its own error; e.g. a tab at index 3 gives "Invalid
            // character 0x9 at position 3".
            result.addReason(new ValidationReason(ValidationStatus.ERROR, "Invalid character 0x" + Integer.toHexString(string.charAt(i)) + " at position " + i));
         }
      }
      // Trailing padding is only a warning, added once whatever its length.
      if (string.endsWith(" ") || string.endsWith("\0")) {
         result.addReason(new ValidationReason(ValidationStatus.WARNING, "Trailing nulls or spaces"));
      }
      return result;
   }

   /**
    * Replaces each invalid character of the value with the substitute.
    */
   public void sanitize(String substitute) {
      String string = getString();
      StringBuilder buff = new StringBuilder(string.length());
      for (int i = 0; i < string.length(); ++i) {
         char c = string.charAt(i);
         if (isInvalid(c)) {
            // substitute may be empty or longer than one char, so the length can change;
            // trimExcessCharacters can cap it afterwards.
            buff.append(substitute);
         }
         else {
            buff.append(c);
         }
      }
      setString(buff.toString());
   }

   /**
    * Cuts the value down to at most max characters.
    */
   public void trimExcessCharacters(int max) {
      // max counts chars, not bytes; a negative max makes substring throw.
      if (getLength() > max) {
         setString(getString().substring(0, max));
      }
   }

   protected boolean isInvalid(char c) {
      // Invalid are controls below space except ESC, the backslash (the DICOM value separator),
      // and DEL; e.g. "A\\B" fails at position 1.
      return (c < ' ' && c != ESC) || c == '\\' || c == DEL;
   }

   static final char ESC = 0x1B;
   static final char DEL = 0x7F;

   static final long serialVersionUID = 1L;
}
