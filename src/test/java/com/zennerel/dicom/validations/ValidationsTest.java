package com.zennerel.dicom.validations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidationsTest
{
    private static ValidationStatus status(Validatable theValue)
    {
        return new ValidatableValidator<Validatable>().validate(theValue).getStatus();
    }

    @Test
    public void validValuesOfEachRepresentationSucceed()
    {
        Validatable[] aValues = {
            new DecimalString("-12.5E3"), new IntegerString("-42"), new UnsignedShortString("12"),
            new LongString("Left knee"), new ShortString("CT"), new LongText("line 1\r\nline 2\ttab"),
            new ShortText("a\\b"), new UnlimitedText("report\f"), new PersonName("Doe^John^^Dr^Jr=\u1234^=doe^john"),
            new TimeString("235959.123"), new TimeRangeString("0800-1730"), new DateTimeString("20240229235959.123"),
            new UniqueIdentifier("1.2.840.10008.1.2"), new UnsignedShortString("1024"), new IntegerString(" 42"), new DecimalString(1.0 / 3)
        };
        for (Validatable aValue : aValues)
            assertEquals(aValue.toString(), ValidationStatus.SUCCESS, status(aValue));
    }

    @Test
    public void numberStringsReportLengthAndParseErrors()
    {
        assertEquals(ValidationStatus.ERROR, status(new DecimalString("12.3.4")));
        assertEquals(ValidationStatus.ERROR, status(new DecimalString("1.00000000000000001")));
        assertEquals(ValidationStatus.ERROR, status(new IntegerString("12a")));
        assertEquals(ValidationStatus.ERROR, status(new IntegerString("1234567890123")));
        assertEquals(ValidationStatus.ERROR, status(new UnsignedShortString("x")));
        assertEquals(0, new IntegerString().getLength());
        assertEquals(new IntegerString("007"), new IntegerString("7"));
    }

    @Test
    public void stringsRejectControlCharactersBackslashAndExcessLength()
    {
        assertEquals(ValidationStatus.ERROR, status(new LongString("a\\b")));
        assertEquals(ValidationStatus.ERROR, status(new ShortString("a\nb")));
        assertEquals(ValidationStatus.SUCCESS, status(new ShortString("a\u001Bb")));
        assertEquals(ValidationStatus.ERROR, status(new ShortString("12345678901234567")));
        ValidationResult aResult = new LongString("x".repeat(65)).validate();
        assertEquals(ValidationStatus.ERROR, aResult.getStatus());
        assertTrue(aResult.getReasons()[0].getReason().contains("64"));
    }

    @Test
    public void textsAllowLayoutCharactersOnly()
    {
        assertEquals(ValidationStatus.ERROR, status(new LongText("bell\u0007")));
        assertEquals(ValidationStatus.ERROR, status(new ShortText("x".repeat(1025))));
        assertEquals("trailing", new UnlimitedText("trailing \0 ").getString());
    }

    @Test
    public void personNameReportsGroupsAndComponents()
    {
        ValidationResult aResult = new PersonName("A=B=C=D").validate();
        assertEquals(ValidationStatus.ERROR, aResult.getStatus());
        assertEquals("Too many component groups", aResult.getReasons()[0].getReason());

        ValidationResult aBadComponent = new PersonName("Doe\n^John").validate();
        assertEquals(ValidationStatus.ERROR, aBadComponent.getStatus());
        assertEquals(1, aBadComponent.getSubResults().length);

        PersonName aName = new PersonName("Doe^John");
        assertEquals("Doe", aName.getStandardName().getFamilyName().getString());
        assertEquals("John", aName.getStandardName().getGivenName().getString());
        assertTrue(aName.equals(new PersonName("Doe^John^^^")));
        assertTrue(aName.equals("Doe^John"));
        assertFalse(aName.equals(new PersonName("Doe^Jane")));
    }

    @Test
    public void timesAndDatesReportWhatDoesNotParse() throws Exception
    {
        assertEquals(ValidationStatus.ERROR, status(new TimeString("256000")));
        assertEquals(ValidationStatus.ERROR, status(new DateTimeString("20230230")));
        ValidationResult aRange = new TimeRangeString("-").validate();
        assertEquals(ValidationStatus.ERROR, aRange.getStatus());
        assertEquals(ValidationStatus.ERROR, status(new TimeRangeString("0800-2561")));
        assertEquals(new TimeString("1200"), new TimeString("120000"));
        assertEquals(new TimeString("120000.500").toDate(), new TimeString("120000.5").toDate());
        assertEquals(new DateTimeString("20240229120000.250").toDate(), new DateTimeString("20240229120000.25").toDate());
    }

    @Test
    public void uidsReportPeriodsCharactersAndLength()
    {
        assertEquals(ValidationStatus.ERROR, status(new UniqueIdentifier(".1.2")));
        assertEquals(ValidationStatus.ERROR, status(new UniqueIdentifier("1..2")));
        assertEquals(ValidationStatus.ERROR, status(new UniqueIdentifier("1.2a")));
        assertEquals(ValidationStatus.ERROR, status(new UniqueIdentifier("1." + "2".repeat(64))));
    }

    @Test
    public void sanitizeReplacesInvalidCharactersAndTrims()
    {
        LongString aValue = new LongString("a\\b\nc" + "x".repeat(70));
        String aClean = aValue.sanitize("_", true);
        assertEquals(LongString.MAX_LENGTH, aClean.length());
        assertTrue(aClean.startsWith("a_b_cx"));
        assertEquals(ValidationStatus.SUCCESS, status(aValue));
        assertEquals("a_b", new LongString("a\\b").sanitize("_", false));
    }

    @Test
    public void validationExceptionCarriesItsResult()
    {
        ValidationResult aResult = new ShortString("a\\b").validate();
        ValidationException anException = new ValidationException(aResult);
        assertSame(aResult, anException.getValidationResult());
        assertTrue(anException.getMessage().contains("Status: Error"));
        assertNotEquals(new ShortString("a"), new LongString("a"));
    }
}
