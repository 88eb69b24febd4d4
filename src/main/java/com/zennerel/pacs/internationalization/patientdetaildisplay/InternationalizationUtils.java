package com.zennerel.pacs.internationalization.patientdetaildisplay;

import com.torvodor.util.DICOMPersonName;
import com.torvodor.util.DICOMPersonNameFormat;
import com.torvodor.util.PersonName;
import com.torvodor.util.PropertyUtils;
import com.torvodor.util.StringUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Static helpers for showing patient names, addresses and country codes; the class cannot be
 * instantiated.
 */
public final class InternationalizationUtils {

	private static final String PACS_EXCLUDED_COUNTRY_CODE = "PACS.ExcludedCountryCode";
	private static final String UK_UI_ENABLED_PROPERTY_FLAG = "PACS.Internationalization.UK";
	

    private InternationalizationUtils() {
	
	}

	/**
	 * This method is responsible for converting a DICOM format name to a display name.
	 * @param dicomPersonName - Patient Name in DICOM Format retrieved from the database
	 * @param torvodorServerProps - TorvodorServerProperties
	 * @param isAllowSpaceCommaSeparator - whether space and comma are accepted as separators when parsing
	 * @return the display name, or "" if the input is null or empty
	 */
	public static String getPersonFormatName(String dicomPersonName, Properties torvodorServerProps, boolean isAllowSpaceCommaSeparator) {

		if (StringUtils.isNullOrEmpty(dicomPersonName)) {
			return "";
		}
		
		List<DICOMPersonName> dicomPersonNames = DICOMPersonNameFormat.getInstance().parseObject(
			dicomPersonName, null, isAllowSpaceCommaSeparator);
		
		if (dicomPersonNames != null && dicomPersonNames.size() != 0) {
			if (dicomPersonNames.get(0) != null) {
				// Only the single-byte component of the first parsed name is used; any further
				// names or components are ignored.
				PersonName personName = dicomPersonNames.get(0).getSingleByte();
				// This appends a comma to the family name unless it is the only part, so the UK
				// form below reads e.g. "SMITH, John (Dr)" before getDisplayName.
				personName = getDefaultDisplayNameFormat(personName);
				if (PropertyUtils.isFeatureOn(torvodorServerProps, InternationalizationUtils.UK_UI_ENABLED_PROPERTY_FLAG)) {
					StringBuilder patientName = new StringBuilder("");
					
					if (!StringUtils.isNullOrEmpty(personName.getFamilyName())){
						patientName.append(personName.getFamilyName().toUpperCase());
					}
					
					if (!StringUtils.isNullOrEmpty(personName.getGivenName())){
						patientName.append(" ");
						patientName.append(toTitleCase(personName.getGivenName()));
					}
					
					String namePrefix = personName.getNamePrefix();
					
					if (!StringUtils.isNullOrEmpty(namePrefix)) {
						// Strips every trailing dot, so "Dr.." becomes "Dr" inside the brackets.
						while (namePrefix.toString().endsWith(".")){
							namePrefix = namePrefix.substring(0, namePrefix.length() - 1);
				        }
						patientName.append(" (");
						patientName.append(toTitleCase(namePrefix));
						patientName.append(")");
					}
					
					return DICOMPersonNameFormat.getDisplayName(patientName.toString()).trim();
				
				} else {
					return DICOMPersonNameFormat.getDisplayName(personName.toString());
				}
			}
		}
		
		// Reached when parsing gives no names or a null first entry; the raw string goes to
		// getDisplayName unchanged.
		return DICOMPersonNameFormat.getDisplayName(dicomPersonName);
	}

	/**
	 * The first character and any character after a space, apostrophe, hyphen or slash are
	 * upper-cased; all others are lower-cased, e.g. "o'NEIL-smith" gives "O'Neil-Smith". The input
	 * must not be null.
	 */
	public static String toTitleCase(String convertString) {
		final String ACTIONABLE_DELIMITERS = " '-/"; // these cause the character following to be capitalized

		StringBuilder convertedString = new StringBuilder();

		boolean capitalizeNext = true;
		for (char character : convertString.toCharArray()) {
		    character = (capitalizeNext)
		                    ? Character.toUpperCase(character) : Character.toLowerCase(character);
		    convertedString.append(character);
		    capitalizeNext = (ACTIONABLE_DELIMITERS.indexOf((int) character) >= 0); // explicit cast not needed
		}

		return convertedString.toString();
	}
	
	/**
	 * This method is used to concatenate the not empty address lines with a comma separation,
	 * in the order lines, city, state, zip code, country.
	 */
	public static String formatAddress(String line1Address, String line2Address, String line3Address,
			String city, String state, String country, String zipcode) {

		StringBuilder anAddress = new StringBuilder();
		// Zip code comes before country here, which differs from the parameter order.
		List<String> addressLines = Arrays.asList(line1Address, line2Address, line3Address, city, state, zipcode, country);
		
		for (String next : addressLines) {			
			if (!StringUtils.isNullOrEmpty(next)) {
				anAddress.append(next).append(", ");
			}
		}

		// Only the last comma is removed and trim drops the space after it, e.g. "1 High St",
		// "Leeds", "LS1", "UK" gives "1 High St, Leeds, LS1, UK".
		if (anAddress.toString().endsWith(", ")) {
			anAddress = anAddress.deleteCharAt(anAddress.lastIndexOf(","));
		}

		return anAddress.toString().trim();
	}
	
    /**
     * this method checks whether a country code is excluded by the PACS.ExcludedCountryCode property
	 * @param countryName intended to check excluded inclusion
	 * @param torvodorServerProps properties holding the PACS.ExcludedCountryCode list
	 * @return true if the country code exists in the list otherwise false.
	 * */
	public static boolean isExcludedCountryCode(String countryName, Properties torvodorServerProps) {
		
		if (!StringUtils.isNullOrEmpty(countryName)) {
			
			String excludedCountryCodes = PropertyUtils.getServerProperty(
					torvodorServerProps, PACS_EXCLUDED_COUNTRY_CODE, "");
			if (!StringUtils.isNullOrEmpty(excludedCountryCodes)) {
				
				// Entries are compared exactly as split, without trimming.
				List<String> countryCodeList = Arrays.asList(excludedCountryCodes.split(","));
				
				// Values without "(" are never excluded. Otherwise the first character is skipped
				// and the trimmed text before the first "(" is looked up.
				if (countryName.contains("(")) {
					String code = countryName.substring(1, countryName.indexOf("("));
					return countryCodeList.contains(code.trim());
				}					
			}
		}

		return false;
	}
	
	public static PersonName getDefaultDisplayNameFormat(PersonName personName) {
		if(personName != null) {
			String thisName = personName.getFamilyName();
			String firstName = personName.getGivenName();
			String midName = personName.getMiddleName();
			String constantName = personName.getNamePrefix();
			String suffixName = personName.getNameSuffix();

			// True when given, middle, prefix and suffix are all null or empty.
			boolean isOnlyLastNameAvailable = (firstName == null || firstName.compareToIgnoreCase("") == 0)  
					&& (midName == null || midName.compareToIgnoreCase("") == 0) && (constantName == null || constantName.compareToIgnoreCase("") == 0) 
					&& (suffixName == null || suffixName.compareToIgnoreCase("") == 0) ? true:false;

			if (thisName != null) { 
				thisName =  thisName.trim();
				// With other parts present, "Smith" becomes "Smith,". A name alone stays "Smith",
				// and "Smith," becomes "Smith, ".
				thisName = (thisName.endsWith(",")) ? thisName.concat(" ") : (isOnlyLastNameAvailable ? thisName : thisName.concat(","));
			}
			// This changes the object passed in, and that same instance is returned.
			personName.setFamilyName(thisName);
		}
		return personName;
	}
	
	public static String getCountryFromLocale(Locale locale) {

		// Locale.UK reports its country as "GB", so it is mapped to "UK". Other locales return
		// their own country code, which may be empty.
		if (locale.equals(Locale.UK)) {
			return "UK";
		}

		return locale.getCountry();
	}
}
