/*
 * Holds a time of day as text in the HHmmss.SSS layout and checks it by parsing. toDate accepts
 * only certain lengths, pads or cuts the fraction, and parses non-leniently in the inherited UTC
 * zone. validate turns a parse failure into an error reason, and the static toString helpers
 * always produce the full ten-character form.
 */
package com.zennerel.dicom.validations;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeString extends BaseDateString {
    // constants
    static final long serialVersionUID = -3010008216479665310L;
    private static final String PATTERN = "HHmmss.SSS";

    // constructors
    public TimeString() {
        this(new Date());
    }

    public TimeString(Date date) {
        super(toString(date));
    }

    public TimeString(int hourOfDay, int minute, int second, int millisecond) {
        this(toString(hourOfDay, minute, second, millisecond));
    }

    public TimeString(String date) {
        super(date);
    }

    // public methods
    public int getHourOfDay() throws ParseException {
        return get(Calendar.HOUR_OF_DAY);
    }

    public int getMilliSecond() throws ParseException {
        return get(Calendar.MILLISECOND);
    }

    public int getMinute() throws ParseException {
        return get(Calendar.MINUTE);
    }

    public int getSecond() throws ParseException {
        return get(Calendar.SECOND);
    }

    public Date toDate() throws ParseException {
        String string = getString();
        String aTimeErrorMessage = "Please enter the 10 digit Integer for Time format: (HHMMSS.FFFFFF)";
        ParseException aParseException = new ParseException(aTimeErrorMessage, 0);

        // Empty text yields null without an error, so an empty time validates. Lengths 2, 4 and 6
        // parse as HH, HHmm and HHmmss. Lengths 8 and 9 are padded to three fraction digits, e.g.
        // "101010.1" becomes "101010.100", and lengths 11 to 13 are cut to milliseconds. Any other
        // length throws.
        switch (string.length()) {
        case 0:
            return null;
        case 2:
        case 4:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:

            break;
        case 11:
        case 12:
        case 13:
            string = string.substring(0, 10);

            break;
        default:
            throw aParseException;
        }
        if (string.length() == 8 || string.length() == 9) {
            string = (string + "00").substring(0, 10);
        }
        // The pattern is cut to the text's length so each accepted length gets its matching
        // layout, e.g. length 7 uses "HHmmss.".
        DateFormat formatter = getFormatter(PATTERN.substring(0, string.length()));
        try {
            return formatter.parse(string);
        } catch (ParseException theParseException) {

            throw aParseException;
        }
    }

    // static methods
    public static String toString(Date date) {
        return getFormatter(PATTERN).format(date);
    }

    public static String toString(int hourOfDay, int minute, int second, int millisecond) {
        Calendar cal = new GregorianCalendar(UTC, Locale.ENGLISH);
        // The date fields do not matter because only the time is formatted. Milliseconds are set
        // separately because this call leaves the calendar's current-time milliseconds in place.
        // For example, 9, 5, 7, 42 formats as "090507.042".
        cal.set(0, 0, 0, hourOfDay, minute, second);
        cal.set(Calendar.MILLISECOND, millisecond);
        return toString(cal.getTime());
    }

    public ValidationResult validate() {
        ValidationResult result = new ValidationResult(this);
        try {
            toDate();
        } catch (ParseException e) {
            result.addReason(new ValidationReason(ValidationStatus.ERROR, e.getMessage()));
        }
        return result;
    }

    // private static methods
    private static DateFormat getFormatter(String pattern) {
        DateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
        formatter.setTimeZone(UTC);
        formatter.setLenient(false); // disallow leniency
        return formatter;
    }
}
