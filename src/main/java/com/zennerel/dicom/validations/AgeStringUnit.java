package com.zennerel.dicom.validations;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * This enumeration type encapsulates the set of possible units
 * for DICOM AS (AgeString) values.
 * For each enumerated constant, you can retrieve the char form
 * that is specified by the DICOM standard and a English description
 * of its meaning.
 * The "age" AS type for which these constants are the enumerated
 * units is a component of the API for the "AgeString" class.
 * In PS3.5 of the DICOM standard, AS is described as follows:
 * 
 * "A string of characters with one of the following formats
 * -- nnnD, nnnW, nnnM, nnnY;
 * where nnn shall contain the number of days for D,
 * weeks for W, months for M,
 * or years for Y.
 * Example: "018M" would represent an age of 18 months."
 */
public final class AgeStringUnit implements Serializable {

   /**
    * Unit constant for years.
    */
   public static final AgeStringUnit YEARS    = new AgeStringUnit('Y', "years");

   /**
    * Unit constant for months.
    */
   public static final AgeStringUnit MONTHS   = new AgeStringUnit('M', "months");

   /**
    * Unit constant for weeks.
    */
   public static final AgeStringUnit WEEKS    = new AgeStringUnit('W', "weeks");

   /**
    * Unit constant for days.
    */
   public static final AgeStringUnit DAYS     = new AgeStringUnit('D', "days");

   /**
    * Get the age string unit, based on unit character code.
    * @param unit  char code for the age string unit.  The following values
    * are currently supported.  "Y" specifies years, "M" specifies
    * months, "W" specifies weeks, and "D" specifies days.
    * 
    * @return
    * The corresponding age string, or null, if none exists for unit.
    */
   public static AgeStringUnit getAgeStringUnit(char unit) {
      // Matching is case-sensitive, so 'y' or any other char returns null rather than a unit.
      // Callers must handle null; readResolve depends on it to reject bad streams.
      switch (unit) {
      case 'Y':
         return YEARS;
      case 'M':
         return MONTHS;
      case 'W':
         return WEEKS;
      case 'D':
         return DAYS;
      default:
         break;
      }
      return null;
   }

   /**
    * Get the string for the age string unit.
    */
   public String getDescription() {
      return m_description;
   }

   
   /**
    * Get the char DICOM code for the age string unit.
    */
   public char getUnit() {
      return m_unit;
   }

   
   /**
    * Return a description of the age string unit, formatted as 
    * [description](char code).
    */
   public String toString() {
      return getDescription()+'('+getUnit()+')';
   }

   static final long serialVersionUID = -6980663265968782263L;

   /**
    * Private so the four constants are the only units built by this class, and readResolve swaps
    * deserialized copies back to them. Identity comparison with == relies on this.
    */
   private AgeStringUnit(char unit, String description) {
      m_unit         = unit;
      m_description = description;
   }
 
   /**
    * Only the unit char is in the stream. The description is transient, so the object read here is
    * incomplete until readResolve replaces it.
    */
   private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
   {
      m_unit = in.readChar();
   }

   /**
    * Returns the matching shared constant, so a deserialized unit has its description and is == to
    * the constant. An unknown char fails the read instead of yielding a unit with a null
    * description.
    */
   private Object readResolve()
      throws ObjectStreamException
   {
      AgeStringUnit unit = getAgeStringUnit(m_unit);
      if (unit == null) {
         throw new InvalidObjectException("Unknown age string unit");
      }
      return unit;
   }
 
   /**
    * Writes just the char, the exact form readObject reads back. Both methods must change
    * together.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      out.writeChar(m_unit);
   }

   private char m_unit;
   private transient String m_description;
}
