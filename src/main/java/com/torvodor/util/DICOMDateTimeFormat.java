/*
 * Turns a Date or Calendar into a compact timestamp of the form yyyyMMddHHmmss.SSS with an
 * optional signed four-digit zone offset, and parses such strings back into a Date. The parser
 * accepts optional dots in the date, colons in the time, a fraction and a zone. All methods are
 * static, and the only state they share is the GMT zone. Parsing cuts the string step by step:
 * first the eight date digits, then the zone suffix, then the fraction; whatever remains must be
 * an empty, 2-, 4- or 6-digit time. A failed parse returns null and records an error index in the
 * ParsePosition instead of throwing.
 */
package com.torvodor.util;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DICOMDateTimeFormat implements Cloneable {

  /**
   * See java.text.Format::format(Object).
   */
  public static String format(Object theObject) throws IllegalArgumentException {
    // With UTC output and the zone suffix both on, the calendar follows GMT rules, so the result
    // ends in +0000.
    return format(theObject, null, true, true).toString();
  }

  /**
   * The arguments are assumed to contain valid data without performing much error
   * checking.
   * @param theObject The object to format (<code>java.util.Date</code> or <code>java.util.Calendar</code>).
   * @param theAppendTo The string buffer onto which to append the string representing the date in this format.
   * If <code>null</code>, a new string buffer is created.
   * @param theUseUTCZoneFlag If <code>true</code>, the date will be converted to the UTC time zone prior
   * to outputting the fields.
   * @param theAppendZoneOffsetFlag If <code>true</code>, the time zone offset will be appended to the string buffer.
   * @return The string buffer with the formatted date/time string appended.
   */
  public static StringBuffer format(Object theObject, StringBuffer theAppendTo, boolean theUseUTCZoneFlag, boolean theAppendZoneOffsetFlag) throws IllegalArgumentException {
    Calendar aCalendar = null;
    if (theObject instanceof Date) {
      if (theUseUTCZoneFlag)
        aCalendar = new GregorianCalendar(itsUTCZone);
      else
        aCalendar = new GregorianCalendar();
      // A Date carries no zone, so it is placed in either GMT or the JVM default zone before its
      // fields are read.
      aCalendar.setTime((Date) theObject);
    }
    else {
      if (theObject instanceof Calendar) {
        aCalendar = (Calendar) theObject;
        if (theUseUTCZoneFlag) {
          // A Calendar whose zone already follows GMT rules is used as is. Any other Calendar is
          // replaced by a new GMT calendar at the same instant, so the passed Calendar is only
          // read.
          if (! (aCalendar.getTimeZone().hasSameRules(itsUTCZone))) {
            aCalendar = new GregorianCalendar(itsUTCZone);
            aCalendar.setTime(((Calendar) theObject).getTime());
          }
        }
      }
      else
        throw new IllegalArgumentException("Object to format must be of type Date or Calendar.");
    }
    if (theAppendTo == null)
      theAppendTo = new StringBuffer();
    // Now append data to string buffer
    FieldPosition aPos = new FieldPosition(0);
    // The shared FieldPosition only satisfies the DecimalFormat API. Each field is appended in
    // order with zero padding, so month 3 becomes "03".
    new DecimalFormat("0000").format(aCalendar.get(Calendar.YEAR), theAppendTo, aPos);
    DecimalFormat aFormat = new DecimalFormat("00");
    // Calendar months are 0-based, hence the +1.
    aFormat.format(aCalendar.get(Calendar.MONTH) + 1, theAppendTo, aPos);
    aFormat.format(aCalendar.get(Calendar.DAY_OF_MONTH), theAppendTo, aPos);
    aFormat.format(aCalendar.get(Calendar.HOUR_OF_DAY), theAppendTo, aPos);
    aFormat.format(aCalendar.get(Calendar.MINUTE), theAppendTo, aPos);
    aFormat.format(aCalendar.get(Calendar.SECOND), theAppendTo, aPos);
    theAppendTo.append(".");
    // Always include milliseconds
    new DecimalFormat("000").format(aCalendar.get(Calendar.MILLISECOND), theAppendTo, aPos);
    if (theAppendZoneOffsetFlag) {
      TimeZone aZone = aCalendar.getTimeZone();
      // The offset is requested for this exact date and millisecond of the day, so it includes any
      // daylight saving in effect at that moment, not just the raw zone offset.
      int aZoneOffset = aZone.getOffset(aCalendar.get(Calendar.ERA), aCalendar.get(Calendar.YEAR), aCalendar.get(Calendar.MONTH), aCalendar.get(Calendar.DAY_OF_MONTH), aCalendar.get(Calendar.DAY_OF_WEEK), aCalendar.get(Calendar.MILLISECOND) + 1000 * (aCalendar.get(Calendar.SECOND) + 60 * (aCalendar.get(Calendar.MINUTE) + 60 * aCalendar.get(Calendar.HOUR_OF_DAY))));
      int aZoneSign = 1;
      if (aZoneOffset < 0) {
        aZoneSign = -1;
        aZoneOffset *= -1;
      }
      // Example: -19800000 ms gives sign '-' and 19800000. Then 19800000 / 3600000 = 5 hours, and
      // the remainder 1800000 / 60000 = 30 minutes, giving "-0530". Leftover seconds in an offset
      // are dropped.
      int anHourOffset = aZoneOffset / 1000 / 60 / 60;
      aZoneOffset -= anHourOffset * 60 * 60 * 1000;
      int aMinuteOffset = aZoneOffset / 1000 / 60;
      theAppendTo.append(aZoneSign == 1 ? "+" : "-");
      aFormat.format(anHourOffset, theAppendTo, aPos);
      aFormat.format(aMinuteOffset, theAppendTo, aPos);
    }
    return theAppendTo;
  }

  /**
   * See java.text.Format::parseObject(String,ParsePosition).
   */
  public static Date parse(String theSource) {
    return parse(theSource, null);
  }

  /**
   * See java.text.Format::parseObject(String,ParsePosition).
   */
  public static Date parse(String theSource, ParsePosition theParsePosition) {
    if (theParsePosition == null)
      theParsePosition = new ParsePosition(0);
    // A null source, a start index at or past the end, or a space at the start index all fail at
    // the start index.
    if ((theSource == null) || (theSource.length() <= theParsePosition.getIndex()) || (theSource.charAt(theParsePosition.getIndex()) == ' ')) {
      theParsePosition.setErrorIndex(theParsePosition.getIndex());
      return null;
    }
    // Allow for trailing spaces and dots inside date string
    int aStartIndex = theParsePosition.getIndex();
    int anEndIndex = theSource.length();
    // Trimming removes trailing padding; the character at the start was already checked not to be
    // a space.
    String aSource = theSource.substring(aStartIndex).trim();
    anEndIndex -=  theSource.length() - aStartIndex - aSource.length();
    // A date written as yyyy.mm.dd, with dots at positions 4 and 7, is compacted to yyyymmdd
    // followed by the rest of the string.
    if ((aSource.length() >= 10) && (aSource.charAt(4) == '.') && (aSource.charAt(7) == '.'))
      aSource = aSource.substring(0,4) + aSource.substring(5,7) + aSource.substring(8);
    // Fewer than eight characters cannot hold the date.
    if (aSource.length() < 8) {
      theParsePosition.setErrorIndex(aStartIndex);
      return null;
    }
    // Year, month, day
    int aYear = 0;
    int aMonth = 0;
    int aDay = 0;
    try {
      aYear = Integer.valueOf(aSource.substring(0,4));
    }
    catch (NumberFormatException anException) {
      theParsePosition.setErrorIndex(aStartIndex);
      return null;
    }
    try {
      aMonth = Integer.valueOf(aSource.substring(4,6)) - 1;  // in java, Jan=0
    }
    catch (NumberFormatException anException) {
      theParsePosition.setErrorIndex(aStartIndex + 4);
      return null;
    }
    try {
      aDay = Integer.valueOf(aSource.substring(6,8));
    }
    catch (NumberFormatException anException) {
      theParsePosition.setErrorIndex(aStartIndex + 6);
      return null;
    }
    // What is left holds the optional time, fraction and zone, in that order.
    aSource = aSource.substring(8);
    // Allow for colons inside the time string
    if ((aSource.length() == 5) && (aSource.charAt(2) == ':'))
      aSource = aSource.substring(0,2) + aSource.substring(3,5);
    else if ((aSource.length() >= 8) && (aSource.charAt(2) == ':') && (aSource.charAt(5) == ':'))
      aSource = aSource.substring(0,2) + aSource.substring(3,5) + aSource.substring(6);
    // Check for time zone
    int anIndex = aSource.lastIndexOf('-');
    // A '-' is searched for first, and the zone sign is taken as the last such character in the
    // string.
    if (anIndex == -1) {
      anIndex = aSource.lastIndexOf('+');
    }
    boolean aUseUTCFlag = false;
    int anHoursOffset = 0;
    int aMinutesOffset = 0;
    if (anIndex != -1) {
      // The sign must be followed by exactly four characters and nothing else, as in "+0530".
      if (aSource.length() != anIndex + 5) {
        theParsePosition.setErrorIndex(aStartIndex + anIndex);
        return null;
      }
      try {
        // The three-character slice keeps the sign, so "+0530" yields 5 hours and then 30 minutes.
        anHoursOffset = Integer.valueOf(aSource.substring(anIndex,anIndex + 3));
      }
      catch (NumberFormatException anException) {
        theParsePosition.setErrorIndex(aStartIndex + anIndex);
        return null;
      }
      try {
        aMinutesOffset = Integer.valueOf(aSource.substring(anIndex + 3,anIndex + 5));
      }
      catch (NumberFormatException anException) {
        theParsePosition.setErrorIndex(aStartIndex + anIndex + 3);
        return null;
      }
      // Negating turns local time into UTC. For "+0530" the hours become -5; being negative, they
      // also make the minutes -30. So 10:00 local becomes 04:30 UTC below.
      anHoursOffset *= -1;
      if (anHoursOffset < 0)
        aMinutesOffset *= -1;
      // A zone switches the result calendar to GMT, where the adjusted fields are read as UTC.
      aUseUTCFlag = true;
      aSource = aSource.substring(0,anIndex);
    }
    anIndex = aSource.lastIndexOf('.');
    String aFraction = null;
    if (anIndex != -1) {
      // A trailing dot with no digits after it is an error.
      if (anIndex == (aSource.length() - 1)) {
        theParsePosition.setErrorIndex(aStartIndex + anIndex);
        return null;
      }
      aFraction = aSource.substring(anIndex);
      aSource = aSource.substring(0, anIndex);
    }
    int aMillisecond = 0;
    if (aFraction != null) {
      try {
        // The fraction keeps its leading dot, so ".0425" parses as 0.0425. Multiplied by 1000 plus
        // 0.5 that gives 43.0, which truncates to 43 ms, i.e. rounding to the nearest millisecond.
        aMillisecond = (int) (Double.valueOf(aFraction) * 1000.0 + 0.5);
      }
      catch (NumberFormatException anException) {
        theParsePosition.setErrorIndex(aStartIndex + anIndex);
        return null;
      }
    }
    int anHour = 0;
    int aMinute = 0;
    int aSecond = 0;
    // The remaining time must be HH, HHMM or HHmmss; any other non-zero length fails at the start
    // index.
    if (aSource.length() != 0) {
      if (aSource.length() == 2) {
        try {
          anHour = Integer.valueOf(aSource);
        }
        catch (NumberFormatException anException) {
          theParsePosition.setErrorIndex(aStartIndex + anIndex);
          return null;
        }
      }
      else if (aSource.length() == 4) {
        try {
          anHour = Integer.valueOf(aSource.substring(0,2));
        }
        catch (NumberFormatException anException) {
          theParsePosition.setErrorIndex(aStartIndex);
          return null;
        }
        try {
          aMinute = Integer.valueOf(aSource.substring(2,4));
        }
        catch (NumberFormatException anException) {
          theParsePosition.setErrorIndex(aStartIndex + 2);
          return null;
        }
      }
      else if (aSource.length() == 6) {
        try {
          anHour = Integer.valueOf(aSource.substring(0,2));
        }
        catch (NumberFormatException anException) {
          theParsePosition.setErrorIndex(aStartIndex);
          return null;
        }
        try {
          aMinute = Integer.valueOf(aSource.substring(2,4));
        }
        catch (NumberFormatException anException) {
          theParsePosition.setErrorIndex(aStartIndex + 2);
          return null;
        }
        try {
          aSecond = Integer.valueOf(aSource.substring(4,6));
        }
        catch (NumberFormatException anException) {
          theParsePosition.setErrorIndex(aStartIndex + 4);
          return null;
        }
      }
      else {
        theParsePosition.setErrorIndex(aStartIndex);
        return null;
      }
    }
    else {
      // With no time digits, any offset found is discarded and the date is read as midnight in the
      // default zone.
      aUseUTCFlag = false;   // allow for yyyymmdd then -0800
      anHoursOffset = 0;
      aMinutesOffset = 0;
        
    }
    GregorianCalendar aCalendar = null;
    // A new GregorianCalendar starts at the current time, but every field from year down to
    // millisecond is set below, so none of the current time survives.
    if (! aUseUTCFlag)
      aCalendar = new GregorianCalendar();
    else
      aCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    aCalendar.set(Calendar.YEAR, aYear);
    aCalendar.set(Calendar.MONTH, aMonth);
    aCalendar.set(Calendar.DAY_OF_MONTH, aDay);
    aCalendar.set(Calendar.HOUR_OF_DAY, anHour);
    aCalendar.set(Calendar.MINUTE, aMinute);
    aCalendar.set(Calendar.SECOND, aSecond);
    aCalendar.set(Calendar.MILLISECOND, aMillisecond);
    // Calendar.add carries across hour, day, month and year boundaries. For example, 01:00+0530
    // moves back to 19:30 on the previous day.
    if ((anHoursOffset != 0) || (aMinutesOffset != 0)) {
      aCalendar.add(Calendar.MINUTE, aMinutesOffset);
      aCalendar.add(Calendar.HOUR_OF_DAY, anHoursOffset);
    }
    return aCalendar.getTime();
  }

  /**
   * @return A clone of this instance.
   */
  @Override
  public Object clone() {
    try {
      // Implementing Cloneable lets Object.clone succeed; the catch only satisfies the checked
      // exception.
      return (DICOMDateTimeFormat) super.clone();
    }
    catch (CloneNotSupportedException anException) {
      throw new RuntimeException("DICOMDateTimeFormat.clone() caught CloneNotSupportedException");
    }
  }

  // Private data
  private static TimeZone itsUTCZone = TimeZone.getTimeZone("GMT");
}
