package com.zennerel.dicom.validations;

/**
 * This class provides access to DICOM IS (IntegerString) values.
 */
public class IntegerString
   extends BaseString
{
   /**
    * Construct an IntegerString, using the specified value.
    */
   public IntegerString(int i) {
      // Integer.toString is at most 11 characters ("-2147483648"), which is within MAX_LENGTH.
      super(IntegerString.toString(i));
   }

   /**
    * Construct an IntegerString, using the specified value (zero).
    */
   public IntegerString() {
   }

   /**
    * Construct an IntegerString, using the specified string.
    * Trailing null characters and spaces are removed from the value.
    */
   public IntegerString(String string) {
      super(string);
      trimTrailingNullsAndSpaces();
   }

   /**
    * Compares the specified object with this integer string for equality.
    * This implementation tests whether the integers strings represent the same integer.
    * If the values could not be parsed, then the normal object / string test
    * is performed.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      }
      if (   (obj == null)
          || (getClass() != obj.getClass()))
      {
         return false;
      }
      try {
         // Values are compared as ints, so "007", "+7" and "7" are equal.
         return getInteger() == ((IntegerString)obj).getInteger();
      }
      catch (NumberFormatException ignored) {
         WarningHandler.handle("IntegerString.equals()", ignored);
         return super.equals(obj);
      }
   }

   /**
    * Get the integer value of the IntegerString.
    * @throw NumberFormatException If the IntegerString could not be parsed.
    */
   public int getInteger()
      throws NumberFormatException
   {
      // Leading and trailing spaces are dropped before parsing. An empty value reads as 0.
      String number = getString().trim();
      int i = 0;
      if (number.length() > 0) {
         // The one leading '+' is removed before parseInt.
         if (number.charAt(0) == '+') {
            number = number.substring(1);
         }
         // Values outside the int range throw NumberFormatException even when they fit in 12
         // characters, for example "99999999999".
         i = Integer.parseInt(number);
      }
      return i;
   }

   /**
    * Return a hash code value for this integer string.
    */
   public int hashCode() {
      try {
         // The hash is the parsed value itself, consistent with equals.
         return getInteger();
      }
      catch (NumberFormatException ignored) {
         WarningHandler.handle("IntegerString.hashCode()", ignored);
         return super.hashCode();
      }
   }

   public static String toString(int i) {
      return Integer.toString(i);
   }
      
   public ValidationResult validate() {
      ValidationResult result = new ValidationResult(this);
      if (this.getLength() > MAX_LENGTH) {
         result.addReason(new ValidationReason(ValidationStatus.ERROR, "Maximum length allowed is " + MAX_LENGTH));
      }
      try {
         getInteger();
      }
      catch (NumberFormatException e) {
         // A fixed message is used. The parser's detail is not passed on.
         result.addReason(new ValidationReason(ValidationStatus.ERROR, "Please enter valid numeric values."));       
      }
      return result;
   }
   

   public static final int MAX_LENGTH = 12;

   static final long serialVersionUID = 2163660697502652640L;
}
