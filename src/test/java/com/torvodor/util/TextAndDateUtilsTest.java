/*
 * Exercises the string, date, person-name and ID helpers in com.torvodor.util by calling them
 * directly and by running two of their main programs in child processes. It covers splitting,
 * trimming, hex and boolean parsing, safe filenames and encrypt/decrypt round trips, DICOM date
 * and time conversion with zone offsets, person-name parsing, comparison and matching, and the
 * uniqueness of timestamps and IDs. No test depends on another.
 */
package com.torvodor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;

import com.torvodor.testutil.JavaRun;

public class TextAndDateUtilsTest
{
    @Test
    public void stringUtilsSplitTrimHexAndBooleans()
    {
        // split trims tokens and drops empty ones: the space in " cd" goes, and the empty field
        // between ".." is left out, giving three tokens.
        assertArrayEquals(new String[] {"ab", "cd", "Ef"}, StringUtils.split("ab. cd..Ef", "."));
        // split2 keeps empty fields, trailing ones included, so "a,,b," gives four.
        assertArrayEquals(new String[] {"a", "", "b", ""}, StringUtils.split2("a,,b,", ","));
        // An empty delimiter returns the whole input as one element, while empty input gives an
        // empty array.
        assertArrayEquals(new String[] {"a b"}, StringUtils.split2("a b", ""));
        assertArrayEquals(new String[0], StringUtils.split2("", ","));
        assertNull(StringUtils.split(null, ","));
        String[] aStrings = {" x ", "y  "};
        // trimStrings changes the array in place.
        StringUtils.trimStrings(aStrings);
        assertArrayEquals(new String[] {"x", "y"}, aStrings);
        // A short is padded to four hex digits: 16 is 0x10, written as "0010".
        assertEquals("0010", StringUtils.toHexString((short) 16));
        // Only the low 16 bits are kept: from tag 0x00100008 the element 0x0008 is written.
        assertEquals("0x0008", StringUtils.toDICOMHexString(0x00100008));
        // Boolean parsing trims and ignores case; unknown text and null both give false.
        assertTrue(StringUtils.stringToBoolean(" Yes "));
        assertTrue(StringUtils.stringToBoolean("ON"));
        assertFalse(StringUtils.stringToBoolean("nope"));
        assertFalse(StringUtils.stringToBoolean(null));
        assertTrue(StringUtils.isPathTraversalAttempt("../etc"));
        assertFalse(StringUtils.isStringDefined("undefined"));
    }

    @Test
    public void safeFileNamesAndEncryptRoundTrip()
    {
        // The name is encoded as Base64 of its UTF-16LE bytes with '/' replaced by '%', then the
        // extension is added; the next lines undo that.
        String aName = StringUtils.makeSafeFilename("a/b\\c:ü", "txt");
        assertTrue(aName.endsWith(".txt"));
        assertFalse(aName.contains("/"));
        String anEncoded = aName.substring(0, aName.length() - 4).replace("%", "/");
        assertEquals("a/b\\c:ü", new String(Base64.decode(anEncoded), java.nio.charset.StandardCharsets.UTF_16LE));
        // A 200-character name encodes past the length limit, so null is returned.
        assertNull(StringUtils.makeSafeFilename("x".repeat(200), null));

        StringUtils aUtils = new StringUtils();
        assertEquals("pass wörd", aUtils.decrypt(aUtils.encrypt("pass wörd")));
        assertEquals("a b&c=d", URLDecoderUTF8.decode(URLEncoderUTF8.encode("a b&c=d")));
    }

    @Test
    public void dicomDatesAndTimes() throws Exception
    {
        // Surrounding spaces are trimmed, and eight digits gain dashes, while a four-digit year
        // alone passes through unchanged.
        assertEquals("2024-02-29", DateFormatUtilities.DICOMDateToDisplayDate(" 20240229 "));
        assertEquals("2024", DateFormatUtilities.DICOMDateToDisplayDate("2024"));
        // Missing seconds become 00, and a fractional part such as .123 is dropped from the
        // display.
        assertEquals("13:45:00", DateFormatUtilities.DICOMTimeToDisplayTime("1345"));
        assertEquals("13:45:07", DateFormatUtilities.DICOMTimeToDisplayTime("134507.123"));
        Date aDate = DateFormatUtilities.parseDICOMDateTime("20240229", "1345");
        assertEquals("20240229", DateFormatUtilities.dicomDateFormat(aDate));
        assertEquals("134500", DateFormatUtilities.dicomTimeFormat(aDate));

        Calendar aUtc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        aUtc.clear();
        aUtc.set(2024, Calendar.FEBRUARY, 29, 13, 45, 7);
        aUtc.set(Calendar.MILLISECOND, 120);
        // Milliseconds print as three digits and the UTC offset as +0000; parsing the same text
        // gives back the same instant, while a year alone parses to null.
        assertEquals("20240229134507.120+0000", DICOMDateTimeFormat.format(aUtc.getTime()));
        assertEquals(aUtc.getTime(), DICOMDateTimeFormat.parse("20240229134507.120+0000"));
        assertNull(DICOMDateTimeFormat.parse("2024"));
        // From 12:00 to 13:30 is 90 minutes.
        assertEquals(90, DateFormatUtilities.getTimeDifference(LocalDateTime.of(2024, 2, 29, 12, 0), LocalDateTime.of(2024, 2, 29, 13, 30), ChronoUnit.MINUTES));

        Date aTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2004-08-10 11:14:52.703");
        // Of six fractional digits only the first three become milliseconds (.703123 to 703 ms),
        // and formatting pads back to six (.703000).
        assertEquals(aTimestamp, StringUtils.timestampStringToDate("2004-08-10 11:14:52.703123"));
        assertEquals(aTimestamp, DateFormatUtilities.formattedStringToDate("2004-08-10 11:14:52.703123"));
        assertEquals("2004-08-10 11:14:52.703000", DateFormatUtilities.dateToFormattedString(aTimestamp));
    }

    @Test
    public void zoneOffsetIsTheOneInForceAtTheTimeOfDay()
    {
        Calendar aNewYork = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
        aNewYork.clear();
        aNewYork.set(2024, Calendar.MARCH, 10, 12, 0, 0);
        // On 10 March 2024 New York switches to daylight time at 02:00, so noon is -0400 while
        // 01:00 is still -0500; the offset is taken at the time of day, not fixed per date.
        assertEquals("20240310120000.000-0400", DICOMDateTimeFormat.format(aNewYork, null, false, true).toString());
        aNewYork.set(Calendar.HOUR_OF_DAY, 1);
        assertEquals("20240310010000.000-0500", DICOMDateTimeFormat.format(aNewYork, null, false, true).toString());
    }

    @Test
    public void personNamesParseDisplayCompareAndMatch() throws Exception
    {
        // "=" separates the single-byte group from the ideographic group, and "^" separates
        // family, given, middle, prefix and suffix, so Q is the middle name and Jr the suffix.
        List<DICOMPersonName> aNames = DICOMPersonNameFormat.getInstance().parseObject("Doe^John^Q^Dr^Jr=Ideo^Graphic", new ParsePosition(0));
        PersonName aName = aNames.get(0).getSingleByte();
        assertEquals("Doe", aName.getFamilyName());
        assertEquals("Q", aName.getMiddleName());
        assertEquals("Jr", aName.getNameSuffix());
        assertEquals("Ideo", aNames.get(0).getIdeographic().getFamilyName());
        assertEquals("Doe^John^Q^Dr^Jr=Ideo^Graphic", DICOMPersonNameFormat.getInstance().format(aNames.get(0)));
        assertEquals("Doe John", DICOMPersonNameFormat.getDisplayName("Doe^John"));
        // Two separate parses of the same text must be equal as set members, so equals and
        // hashCode agree between parses.
        assertTrue(new HashSet<Object>(aNames).containsAll((List<?>) DICOMPersonNameFormat.getInstance().parseObject("Doe^John^Q^Dr^Jr=Ideo^Graphic")));

        // The third argument makes the comparison ignore case; comparing with null is never equal.
        assertTrue(DICOMPersonName.equal("DOE^JOHN", "doe^john", true, false));
        assertFalse(DICOMPersonName.equal("DOE^JOHN", "doe^john", false, false));
        assertFalse(DICOMPersonName.equal("Doe^John", null, false, false));

        assertEquals("Smith", PersonName.getPatientSingleByteName("Smith, Anna", true).getFamilyName());
        // The fourth flag lets differing middle names still match; with the third flag set, a
        // differing given name and case still match.
        assertTrue(PersonName.doPatientNamesMatch("Doe^John^Q", "DOE^JOHN^X", false, true, false));
        assertFalse(PersonName.doPatientNamesMatch("Doe^John^Q", "DOE^JOHN^X", false, false, false));
        assertTrue(PersonName.doPatientNamesMatch("Doe^John", "doe^Jane", true, false, false));
        assertFalse(PersonName.doPatientNamesMatch("Doe^John", "", false, false, false));
    }

    @Test
    public void uniqueIdsAndTimestampsDoNotRepeat()
    {
        Set<Long> anIds = new HashSet<Long>();
        long aLast = Long.MIN_VALUE;
        // A thousand calls in a tight loop must give strictly increasing timestamps and a thousand
        // distinct IDs.
        for (int i = 0; i < 1000; i++)
        {
            long aTimestamp = UniqueTimestamp.getTimestamp();
            assertTrue(aTimestamp > aLast);
            aLast = aTimestamp;
            anIds.add(RandomizedUniqueID.getID());
        }
        assertEquals(1000, anIds.size());
    }

    @Test
    public void programsPrintWhatTheyParse() throws Exception
    {
        JavaRun aStrings = JavaRun.run("com.torvodor.util.StringUtils");
        assertTrue(aStrings.out, aStrings.out.contains("2004-08-10 11:14:52.703 => 2004-08-10 11:14:52.703"));
        // A timestamp without milliseconds is printed with .000 added.
        assertTrue(aStrings.out, aStrings.out.contains("2004-08-10 11:14:52 => 2004-08-10 11:14:52.000"));
        JavaRun aNames = JavaRun.run("com.torvodor.util.DICOMPersonNameFormat");
        assertTrue(aNames.out, aNames.out.contains("\tLast:   Last"));
        assertTrue(aNames.out, aNames.out.contains("\tSuffix: Suffix"));
    }
}
