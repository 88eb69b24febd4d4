package com.zennerel.rulesengine.valuetypes;

/**
 * Wraps a String value and provides methods for evaluating the
 * String.
 */
public class StringValue
	extends TargetValue
{
	/**
	 * Never null: the constructor stores "" for a null argument, so the evaluate methods need no
	 * null check on this field.
	 */
	private final String														itsValue;

	/**
	 * constructs a StringValue from a string to which methods will be applied.
	 * 
	 * @param theStringValue
	 *            - the string for which methods will be called.
	 */
	public StringValue(String theStringValue)
	{
		// Don't allow null StringValues
		itsValue = (theStringValue == null) ? "" : theStringValue;
	}	// end ctor( <String> )

	/**
	 * gives the string that was passed in to the constructor
	 * 
	 * @return the string that was passed in to the constructor
	 */
	public String getValueAsString()
	{
		return itsValue;
	}	// end getValueAsString( )

	/**
	 * tests this string value for equality with the given string.
	 * <P>
	 * Note: This method may be overriden by sub classes to indicate instance type.
	 * 
	 * @see com.zennerel.rulesengine.valuetypes.TargetValue#evaluateEquals(java.lang.String, boolean)
	 * @param theValueToCompare
	 *            - the string to compare this StringValue with.
	 * @param isExactMatch
	 *            - if true, the case is taken into account.
	 */
	public int evaluateEquals(String theValueToCompare, boolean isExactMatch)
	{
		// A null comparand is treated as "", so null equals an empty or null StringValue.
		if (theValueToCompare == null)
			theValueToCompare = "";

		String value1 = isExactMatch ? itsValue : Comparer.normalizeCase(itsValue);
		String value2 = isExactMatch ? theValueToCompare : Comparer.normalizeCase(theValueToCompare);

		// A match returns 2, not 1, so a true string equality is marked exclusive, which can
		// settle an or-group on its own.
		return value1.equals(value2) ? 2 : 0;
	}	// end evaluateEquals( <String>, <boolean> )

	/**
	 * tests if this StringValue is greater than the given string value.
	 * <P>
	 * Note: This method may be overriden by sub classes to indicate instance type.
	 * 
	 * @see com.zennerel.rulesengine.valuetypes.TargetValue#evaluateGreaterThan(java.lang.String)
	 * @param theValueToCompare
	 *            - the string to compare this StringValue against.
	 */
	public int evaluateGreaterThan(String theValueToCompare)
	{
		if (theValueToCompare == null)
			theValueToCompare = "";

		String value1 = Comparer.normalizeCase(itsValue);
		String value2 = Comparer.normalizeCase(theValueToCompare);
		// Ordering is lexicographic by character and always ignores case, so "10" is less than
		// "9"; numeric ordering needs a numeric subclass.
		return value1.compareTo(value2) > 0 ? 1 : 0;
	}	// end evaluateGreaterThan( <String> )

	/**
	 * tests if this StringValue is less than the given string value.
	 * <P>
	 * Note: This method may be overriden by sub classes to indicate instance type.
	 * 
	 * @see com.zennerel.rulesengine.valuetypes.TargetValue#evaluateLessThan(java.lang.String)
	 * @param theValueToCompare
	 *            - the string to compare this StringValue against.
	 */
	public int evaluateLessThan(String theValueToCompare)
	{
		if (theValueToCompare == null)
			theValueToCompare = "";

		String value1 = Comparer.normalizeCase(itsValue);
		String value2 = Comparer.normalizeCase(theValueToCompare);
		// Strings equal after case normalization give 0 here and in evaluateGreaterThan.
		return value1.compareTo(value2) < 0 ? 1 : 0;

	}	// end evaluateLessThan( <String> )

}	// end class StringValue
