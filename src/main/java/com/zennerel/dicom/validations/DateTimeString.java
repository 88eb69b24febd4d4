package com.zennerel.dicom.validations;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * This class provides access to DICOM DT (DateTime) values.
 */
public class DateTimeString
   extends BaseDateString
{
   /**
    * Construct a DateTimeString, using the current date and time.
    */
   public DateTimeString() {
      this(new Date());
   }

   /**
    * Construct a DateTimeString, based on the input date.
    * @param date The date used for constructing DateTimeStrings.
    *
    * @see java.util.Date
    */
   public DateTimeString(Date date) {
      // The string is formatted in UTC with the full pattern, so it always has millisecond
      // precision and no offset suffix.
      this(DateTimeString.toString(date));
   }

   /**
    * Construct a DateTimeString, using the input parameters.
    * @param year The year for the DateTimeString.
    * @param month The month for the DateTimeString.
    * @param dayOfMonth The day of month for the DateTimeString.
    * @param hourOfDay The hour of day field for the DateTimeString (24-hour format).
    * @param minute The minute field for the DateTimeString.
    * @param second The second field for the DateTimeString.
    * @param millisecond The millisecond field for the DateTimeString.
    */
   public DateTimeString(int year,
                   int month,
                   int dayOfMonth,
                   int hourOfDay,
                   int minute,
                   int second,
                   int millisecond)
   {
      // month is zero-based as Calendar expects (0 is January). Out-of-range fields roll over in
      // the calendar rather than failing.
      this(DateTimeString.toString(year, month, dayOfMonth,
                             hourOfDay, minute, second, millisecond));
   }

   /**
    * Construct a DateTimeString, using the input string.
    * @param date The date string, which should comply with the DICOM DT
    * definition (<tt>yyyyMMddHHmmss.SSS&plusmn;HHmm</tt>).
    * Trailing spaces and null characters are removed from <tt>date</tt>.
    */
   public DateTimeString(String date) {
      super(date);
   }

   /**
    * Get the day-of-month field of the DateTimeString, based on UTC.
    * @return The day-of-month field (1-31), or 0 if unspecified.
    * @throws java.text.ParseException If the DateTimeString could not be parsed.
    * 
    * @see Calendar#DAY_OF_MONTH
    */
   public int getDayOfMonth()
      throws ParseException
   {
      return get(Calendar.DAY_OF_MONTH);
   }
   
   /**
    * Get the hour-of-day field of the DateTimeString, based on UTC.
    * @return The hour-of-day field (0-23), or 0 if unspecified.
    * @throws java.text.ParseException If the DateTimeString could not be parsed.
    * 
    * @see Calendar#HOUR_OF_DAY
    */
   public int getHourOfDay()
      throws ParseException
   {
      return get(Calendar.HOUR_OF_DAY);
   }

   /**
    * Get the millisecond field of the DateTimeString, based on UTC.
    * @return The millisecond field (0-999), or 0 if unspecified.
    * @throws java.text.ParseException If the DateTimeString could not be parsed.
    * 
    * @see Calendar#MILLISECOND
    */
   public int getMilliSecond()
      throws ParseException
   {
      return get(Calendar.MILLISECOND);
   }
   
   /**
    * Get the minute field of the DateTimeString, based on UTC.
    * @return The minute field (0-59), or 0 if unspecified.
    * @throws java.text.ParseException If the DateTimeString could not be parsed.
    * 
    * @see Calendar#MINUTE
    */
   public int getMinute()
      throws ParseException
   {
      return get(Calendar.MINUTE);
   }

   /**
    * Get the month field of the DateTimeString, based on UTC.
    * The first month of the year is JANUARY; the last depends on the number of months in a year.
    * @return The month field (Calendar.JANUARY - Calendar.DECEMBER), or 0 if unspecified.
    * @throws java.text.ParseException If the DateTimeString could not be parsed.
    * 
    * @see Calendar#MONTH
    */
   public int getMonth()
      throws ParseException
   {
      // Zero-based month, so an empty value and January both return 0.
      return get(Calendar.MONTH);
   }

   /**
    * Get the second field of the DateTimeString, based on UTC.
    * @return The second field (0-59), or 0 if unspecified.
    * @throws java.text.ParseException If the DateTimeString could not be parsed.
    * 
    * @see Calendar#SECOND
    */
   public int getSecond()
      throws ParseException
   {
      return get(Calendar.SECOND);
   }

   /**
    * Get the year field of the DateTimeString, based on UTC.
    * @return The year field, or 0 if unspecified.
    * @throws java.text.ParseException If the DateTimeString could not be parsed.
    * 
    * @see Calendar#YEAR
    */
   public int getYear()
      throws ParseException
   {
      return get(Calendar.YEAR);
   }

   /**
    * Return the date contained (and implied) in the DT string.
    * If the DT string contains a zone offset, it is applied to the date.
    */
   public Date toDate()
      throws ParseException
   {
      String string = getString();
      int UTCOffset = 0;
      // An offset is exactly five trailing characters: a sign and HHmm. For "+0130" the hours are
      // 1 and the minutes 30, so UTCOffset = (60+30)*60*1000 = 5,400,000 ms.
      int offsetStart = string.length() - 5;
      if (offsetStart >= 0) {
         char offsetChar = string.charAt(offsetStart);
         // Only '+' or '-' at that position marks an offset. Otherwise the whole string is treated
         // as date and time.
         if (   (offsetChar == '+')
             || (offsetChar == '-'))
         {
            String offset = string.substring(offsetStart);
            string = string.substring(0, offsetStart);
            try {
               int hours = Integer.parseInt(offset.substring(1, 3));
               int minutes = Integer.parseInt(offset.substring(3));
               UTCOffset = (hours*60+minutes)*60*((offset.charAt(0) == '+')
                                                  ? 1000
                                                  : -1000);
            }
            catch (NumberFormatException e) {
               // Bad offset digits are reported as a ParseException, so callers handle one
               // exception type.
               throw new ParseException("Invalid UTC offset " + offset, 0);
            }
         }
      }
      // The length left after removing the offset picks the fields present: 4 is yyyy, 6 adds MM,
      // and so on to 14 for seconds. 15 includes the dot, and 18 has three millisecond digits.
      switch (string.length()) {
      case 0:
         return null;
      // A two-digit century is padded to a four-digit year, for example "19" becomes "1900".
      case 2: // allow just the century
         string += "00";
         // fall-through
      case 4:
      case 6:
      case 8:
      case 10:
      case 12:
      case 14:
      case 15: // allow an unspecified millisecond field
         break;
      // Short millisecond fields are right-padded with zeros to three digits. ".5" (16 chars)
      // becomes ".500", and ".12" (17 chars) becomes ".120".
      case 16: // allow fewer millisecond digits
         string += "0";
         // fall-through
      case 17:
         string += "0";
         // fall-through
      case 18:
         break;
      // Extra millisecond digits are cut, not rounded: ".123456" becomes ".123".
      case 19: // allow extra precision for the millisecond field
      case 20:
      case 21:
         string = string.substring(0,18); // truncate the string
         break;
      // Other lengths, such as 5 or 13, are rejected here before the formatter is asked to parse.
      default:
         throw new ParseException("Unparseable date: \"" + string + "\"", 0);
      }
      // The pattern prefix is exactly as long as the string, so each accepted length maps to the
      // fields it contains.
      DateFormat formatter = getFormatter(PATTERN.substring(0, string.length()));
      Date result = formatter.parse(string);
      if (UTCOffset != 0) {
         // local time minus its offset gives UTC
         result = new Date(result.getTime() - UTCOffset);
      }
      return result;
   }

   /**
    * Convert the input date to a DateTimeString.
    * @param date The date to convert to a DateTimeString.
    * @return A string that conforms to the DICOM DT
    * definition.
    *
    * @see java.util.Date
    */
   public static String toString(Date date) {
      // Output is always the full 18-character form in UTC, with no zone offset.
      return getFormatter(PATTERN).format(date);
   }


   /**
    * Convert the input parameters to a DateTimeString.
    * @param year The year for the DateTimeString.
    * @param month The month for the DateTimeString.
    * @param dayOfMonth The day of month for the DateTimeString.
    * @param hourOfDay The hour of day field for the DateTimeString (24-hour format).
    * @param minute The minute field for the DateTimeString.
    * @param second The second field for the DateTimeString.
    * @param millisecond The millisecond field for the DateTimeString.
    * @return A string that conforms to the DICOM DT definition,
    * based on input parameters.
    */
   public static String toString(int year, int month, int dayOfMonth,
                           int hourOfDay, int minute, int second,
                           int millisecond)
   {
      Calendar cal = new GregorianCalendar(UTC, Locale.ENGLISH);
      // Fields are set in UTC.
      cal.set(year, month, dayOfMonth, hourOfDay, minute, second);
      // Set separately because the six-field set() has no millisecond argument. Without this line,
      // the calendar would keep the current time's milliseconds.
      cal.set(Calendar.MILLISECOND, millisecond);
      return toString(cal.getTime());
   }

   /**
    * Validate the DateTimeString to see if it contains a valid date.
    */
   public ValidationResult validate() {
      // The value is valid exactly when toDate succeeds. An empty value parses to null and adds no
      // error.
      ValidationResult result = new ValidationResult(this);
      try {
         toDate();
      }
      catch (ParseException e) {
         result.addReason(new ValidationReason(ValidationStatus.ERROR, e.getMessage()));
      }
      return result;
   }

   /**
    * A new formatter is made per call because SimpleDateFormat keeps mutable state. Non-lenient
    * parsing makes fields such as month 13 fail instead of rolling over.
    */
   private static DateFormat getFormatter(String pattern) {
      DateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
      formatter.setTimeZone(UTC);
      formatter.setLenient(false);
      return formatter;
   }

   static final long serialVersionUID = -2933758181105329150L;

   private static final String PATTERN = "yyyyMMddHHmmss.SSS";
}
