package com.zennerel.rulesengine.valuetypes;

import com.torvodor.util.StringUtils;

import org.apache.log4j.Logger;

/**
 * Wraps a time value and provides methods for evaluating it numerically.
 */
public class TimeValue
	extends IntegerValue
{
	/** Logger reference */
	private static final Logger	itsLogger	= Logger.getLogger(TimeValue.class);


	/**
	 * constructs a TimeValue from a string.
	 * 
	 * @param theValue
	 *            - the string that will be converted to a long for comparison.
	 */
	public TimeValue(String theValue)
	{
		super(theValue);
	}	// end ctor( <String> )


	/**
	 * convert a string into a Long value to be used for numeric comparison.
	 * <p>
	 * The conversion handles the following formats:
	 * <ul>
	 * <li><b>hhmmss.ff</b> - in 24hr format</li>
	 * <li><b>hhmmss.ff AM/PM</b> - with or without space</li>
	 * </ul>
	 * <p>
	 * Whitespace, dots, hyphens and colons are removed before parsing. The result is the hours, minutes and seconds
	 * followed by six digits holding the fractional part.
	 * 
	 * @param theString -
	 *            the string to convert.
	 * @return the numeric equivalent of the string or null if there was no numeric equivalent.
	 * @see com.zennerel.rulesengine.valuetypes.IntegerValue#tryParse(java.lang.String)
	 */
	@Override
	protected Long tryParse(String theString)
	{
		// Check for an empty string, bail if it is
		String aString = theString;
		// Null or empty input gives null, the "no numeric equivalent" result.
		if (StringUtils.isNullOrEmpty(aString))
			return null;

		Long aResult = null;
		try
		{
			// Remove all whitespace
			aString = aString.replaceAll("\\s+", "");
			// Remove all dots
			aString = aString.replaceAll("\\.", "");
			// Remove all hyphens
			aString = aString.replaceAll("-", "");
			// Remove all colons
			aString = aString.replaceAll(":", "");

			// Resize to allow for AM/PM
			int aStringLength = aString.length();
			aString = aString.toUpperCase();
			// The string is upper-cased first, so "am", "pm" and mixed case are recognized as
			// well.
			boolean aHasAMIndicator = aString.endsWith("AM");
			boolean aHasPMIndicator = aString.endsWith("PM");
			if (aHasAMIndicator || aHasPMIndicator)
			{
				// Remove 'AM' or 'PM'
				aString = aString.substring(0, aStringLength-2);
				aStringLength = aStringLength-2;
			}

			// HH
			int aHH = Integer.parseInt(aString.substring(0, 2)); // 00-24 or 00-12 for AM/PM
			if (aHasAMIndicator)
			{
				// 12 AM is midnight (0), 12 PM stays noon (12), and any other PM hour gains 12.
				aHH = (aHH == 12 ? 0 : aHH);
			}	// end if ( aHasAMIndicator )
			else if (aHasPMIndicator)
			{
				aHH = (aHH == 12 ? 12 : aHH + 12);
			}	// end if ( aHasPMIndicator )

			// MM
			int aMM = 0;
			if (aStringLength > 2)
			{
				// A length of exactly 3 or 5 makes substring throw, so the catch returns null.
				aMM = Integer.parseInt(aString.substring(2, 4)); // 00-59
			}

			// SS
			int aSS = 0;
			if (aStringLength > 4)
			{
				aSS = Integer.parseInt(aString.substring(4, 6));// >=00 seconds with clock, otherwise (more than 59)
				// anything is possible.
			}

			// Fractional
			int aFF = 0;
			if (aStringLength > 6)
			{
				// Fraction digits are padded on the right and cut to six: ".5" gives 500000, and
				// anything past six digits is dropped.
				aFF = Integer.parseInt((aString.substring(6, aStringLength) + "000000").substring(0, 6));
			}

			// Combine the component parts: HHMMSS followed by six fraction digits
			aResult = aFF + 1000000L * (aSS + 100L * (aMM + 100L * aHH));
		}	// end try
		catch (Exception ex)
		{
			// Any parse or substring failure lands here and yields null rather than propagating.
			itsLogger.warn("Bad Time String: " + theString);
			aResult = null;
		}	// end catch

		return aResult;
	}	// end tryParse( <String> )


}	// end class TimeValue
