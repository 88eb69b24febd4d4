package com.zennerel.dicom.validations;

/**
 * This class is the base of the DICOM string value representations.
 * It holds the value and leaves its validation to the subclasses.
 */
public abstract class BaseString
   implements Validatable, Utilable
{
   /**
    * Constructs an empty string.
    */
   public BaseString() {
      this("");
   }

   /**
    * Constructs a string with the specified value; null is taken as empty.
    */
   public BaseString(String string) {
      setString(string);
   }

   /**
    * Get the value.
    */
   public String getString() {
      return value;
   }

   /**
    * Get the length of the value.
    */
   public int getLength() {
      return value.length();
   }

   /**
    * Removes trailing null characters and spaces from the value.
    */
   public void trimTrailingNullsAndSpaces() {
      int end = value.length();
      // Steps back over each trailing '\0' or ' ', so an all-blank value becomes empty; e.g. "AB
      // \0 " becomes "AB".
      while (end > 0 && (value.charAt(end - 1) == '\0' || value.charAt(end - 1) == ' ')) {
         --end;
      }
      value = value.substring(0, end);
   }

   /**
    * Same as trimTrailingNullsAndSpaces().
    */
   public void trimTrailingNullsAndTrailingSpaces() {
      trimTrailingNullsAndSpaces();
   }

   /**
    * Compares the values of two strings of the same class.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      }
      // getClass rather than instanceof, so a DICOMString never equals a DICOMText with the same
      // value, which keeps equals symmetric.
      if (   (obj == null)
          || (getClass() != obj.getClass()))
      {
         return false;
      }
      // value is never null, because setString maps null to "".
      return value.equals(((BaseString)obj).value);
   }

   public int hashCode() {
      // Equal values give equal hashes, even across classes that are not equal.
      return value.hashCode();
   }

   public String toString() {
      return value;
   }

   public Object clone() {
      try {
         // The copy shares the String value, which is harmless as strings are immutable.
         return super.clone();
      }
      catch (CloneNotSupportedException e) {
         throw new InternalError(e.toString());
      }
   }

   public abstract ValidationResult validate();

   protected void setString(String string) {
      // getLength, equals and hashCode rely on value never being null after this.
      value = (string == null) ? "" : string;
   }

   private String value;

   static final long serialVersionUID = 1L;
}
