package com.zennerel.dicom.validations;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This base class provides common behavior for
 * DICOM values that represent dates or times.
 */
public abstract class BaseDateString
   extends BaseString
{
   /**
    * Compares the specified object with this date string for equality.
    * This implementation tests whether the date strings represent the same date.
    * If the date could not be parsed, then the date strings are instead compared
    * using this as a string.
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
      // Equality is by parsed instant, so differently written strings for the same moment are
      // equal. Two empty values, which both parse to null, are equal. An empty value never equals
      // a non-empty one.
      try {
         Date thatDate = ((BaseDateString)obj).toDate();
         Date thisDate = toDate();
         return (   (thatDate == null) ^
                    (thisDate == null))
                ? false
                : ((thisDate == null)
                   ? true
                   : thisDate.equals(thatDate));
      }
      catch (ParseException ignored) {
         // If either side cannot be parsed, a warning is reported and the base class's comparison
         // is used instead.
         WarningHandler.handle("BaseDateString.equals()", ignored);
         return super.equals(obj);
      }
   }

   /**
    * Return a hash code value for this date string.
    */
   public int hashCode() {
      // Must follow the same split as equals: empty values hash to 0, parsed values by instant,
      // and unparseable ones by the base string hash.
      try {
         Date date = toDate();
         return (date == null) ? 0 : date.hashCode();
      }
      catch (ParseException ignored) {
         WarningHandler.handle("BaseDateString.hashCode()", ignored);
         return super.hashCode();
      }
   }

   /**
    * Return the date represented by this string.
    */
   public abstract Date toDate()
      throws ParseException;

   protected BaseDateString(String string) {
      super(string);
      // Trimming happens here, before any parsing, so every subclass's toDate works on the trimmed
      // string.
      trimTrailingNullsAndTrailingSpaces();
   }

   /**
    * Get the specified date field.
    * @param field Constant that specifies the date field (e.g., <tt>Calendar.DAY_OF_MONTH</tt>).
    * @return The corresponding date field, or 0 if the field is not specified in the date.
    * @throws java.text.ParseException If the date string could not be parsed.
    * 
    * @see Calendar
    */
   protected int get(int field)
      throws ParseException
   {
      Date date = toDate();
      if (date != null) {
         // Fields are read in UTC with a fixed locale, matching the formatter's zone. Without an
         // offset, the getters return the fields as written.
         Calendar calendar = new GregorianCalendar(UTC, Locale.ENGLISH);
         calendar.setTime(date);
         return calendar.get(field);
      }
      // An empty value gives 0. For Calendar.MONTH this equals Calendar.JANUARY, so callers cannot
      // tell empty from January by the value alone.
      return 0;
   }

   protected static final TimeZone UTC = TimeZone.getTimeZone("UTC");

   static final long serialVersionUID = 91478545250196410L;
}
