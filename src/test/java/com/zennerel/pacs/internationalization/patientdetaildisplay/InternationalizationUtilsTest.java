/*
 * Checks the static helpers of InternationalizationUtils against fixed inputs: person-name
 * formatting with and without the UK property, address joining, country-code exclusion,
 * locale-to-country mapping and a sex-code description. Each test builds its own Properties, so
 * the two share no state.
 */
package com.zennerel.pacs.internationalization.patientdetaildisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

public class InternationalizationUtilsTest
{
    @Test
    public void personNamesDisplayInDefaultAndUkFormat()
    {
        Properties aProperties = new Properties();
        assertEquals("Doe, John", InternationalizationUtils.getPersonFormatName("Doe^John", aProperties, false));
        assertEquals("Doe", InternationalizationUtils.getPersonFormatName("Doe", aProperties, false));
        assertEquals("", InternationalizationUtils.getPersonFormatName(null, aProperties, false));
        // With this key set, the same call is expected to give the UK form: the family name in
        // upper case, each hyphenated part of the given name capitalised, and the fourth component
        // shown in parentheses without its trailing period.
        aProperties.setProperty("PACS.Internationalization.UK", "true");
        assertEquals("DOE, Mary-Jane (Mrs)", InternationalizationUtils.getPersonFormatName("doe^mary-JANE^^Mrs.", aProperties, false));
    }

    @Test
    public void addressesCountriesAndSexNames()
    {
        // Empty and null parts are expected to be skipped, and the postcode, passed last, is
        // expected to appear before the country.
        assertEquals("1 High St, London, SW1, UK", InternationalizationUtils.formatAddress("1 High St", "", null, "London", null, "UK", "SW1"));
        Properties aProperties = new Properties();
        aProperties.setProperty("PACS.ExcludedCountryCode", "GB,IE");
        // The candidate's leading space and its bracketed country name are expected not to stop
        // the GB code from matching the comma-separated list.
        assertTrue(InternationalizationUtils.isExcludedCountryCode(" GB (United Kingdom)", aProperties));
        assertFalse(InternationalizationUtils.isExcludedCountryCode(" US (United States)", aProperties));
        assertEquals("UK", InternationalizationUtils.getCountryFromLocale(Locale.UK));
        assertEquals("FR", InternationalizationUtils.getCountryFromLocale(Locale.FRANCE));
        assertEquals("Not Known", SexName.valueOf("NK").getSexDescription());
    }
}
