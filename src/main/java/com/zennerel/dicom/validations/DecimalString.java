package com.zennerel.dicom.validations;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * This class provides access to DICOM DS (DecimalString) values.
 */
public class DecimalString
   extends BaseString
{
   /**
    * Construct a DecimalString, using the specified value.
    */
   public DecimalString(double d) {
      // Infinite or NaN input throws IllegalArgumentException from toString before the object is
      // built.
      super(DecimalString.toString(d));
   }

   /**
    * Construct a DecimalString, using the specified value (zero).
    */
   public DecimalString() {
      this(0.0);
   }

   /**
    * Construct a DecimalString, using the specified string.
    * Trailing null characters and spaces are removed from the value.
    */
   public DecimalString(String string) {
      super(string);
      trimTrailingNullsAndSpaces();
   }

   /**
    * Compares the specified object with this decimal string for equality.
    * This implementation tests whether the decimal strings represent
    * the same floating point value.
    * If the values could not be parsed, then the normal object / string test
    * is performed.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      }
      if (obj instanceof String) {
         // A String is parsed into a DecimalString first, so padding is trimmed and the comparison
         // is numeric.
         return equals(new DecimalString((String)obj));
      }
      if (   (obj == null)
          || (getClass() != obj.getClass()))
      {
         return false;
      }
      try {
         // Values are compared as doubles, so "1", "1.0" and "1e0" are equal.
         return getDecimal() == ((DecimalString)obj).getDecimal();
      }
      catch (NumberFormatException ex) {
         WarningHandler.handle("DecimalString.equals()", ex);
         return super.equals(obj);
      }
   }

   /**
    * Get the floating point value of the DecimalString.
    * @throw NumberFormatException If the DecimalString could not be parsed.
    */
   public double getDecimal()
      throws NumberFormatException
   {
      // An empty value reads as 0, so it compares equal to "0".
      double d = 0;
      String string = getString();
      if (string.length() > 0) {
         d = Double.valueOf(string).doubleValue();
      }
      return d;
   }

   /**
    * Return a hash code value for this decimal string.
    * The floating point value is used if it could be parsed.
    */
   public int hashCode() {
      try {
         // The hash is taken from the parsed double, so numerically equal strings hash alike.
         return new Double(getDecimal()).hashCode();
      }
      catch (NumberFormatException ex) {
         WarningHandler.handle("DecimalString.hashCode()", ex);
         return super.hashCode();
      }
   }

   /**
    * Double.toString may exceed 16 characters, so the value is rounded to one fewer significant
    * digit per pass until it fits. For example, "0.30000000000000004" (19 chars) gives 18, then
    * 17, then "0.30000000000000" at 14 digits (16 chars).
    */
   public static String toString(double d) {
      if (Double.isInfinite(d)) {
         throw new IllegalArgumentException("d is infinite");
      }
      if (Double.isNaN(d)) {
         throw new IllegalArgumentException("d is NaN");
      }
      String s = Double.toString(d);
      for (int p = MAX_LENGTH; (s.length() > MAX_LENGTH) && (p > 0); p--) {
         s = BigDecimal.valueOf(d).round(new MathContext(p)).toString();
      }
      return s;
   }
   
   /**
    * This method first checks the overall length of the value - if this is greater than 16 an error is reported.
    * It than attempts to parse the DecimalStrings decimal value - 
    * if it is unable to parse the decimal it throws a NumberFormatException, and an error is reported.
    */
   public ValidationResult validate() {
      ValidationResult result = new ValidationResult(this);
      // The length and parse checks are independent, so both errors can be reported for one value.
      if (this.getLength() > MAX_LENGTH) {
         result.addReason(new ValidationReason(ValidationStatus.ERROR, "Length " + this.getLength() + " exceeds max length " + MAX_LENGTH));
      }
      try {
         getDecimal();
      }
      catch (NumberFormatException e) {
         result.addReason(new ValidationReason(ValidationStatus.ERROR, e.getMessage()));       
      }
      return result;
   }
   
   
   public static final int MAX_LENGTH = 16;
   
   static final long serialVersionUID = -2644359780191955597L;
}
