package com.zennerel.rulesengine.valuetypes;

import com.torvodor.util.StringUtils;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Implementers of this class provide the core methods necessary for evaluating a particular property given a
 * ConcreteValue and Operator.
 */
public abstract class TargetValue
{
	/** Logging interface */
	private static final Logger	itsLogger	= Logger.getLogger(TargetValue.class);

	/**
	 * Gets the string value associated with the TargetValue
	 * 
	 * @return the string form of the TargetValue that can be compared using one of the populated evaluate methods.
	 */
	public abstract String getValueAsString();

	/**
	 * Implement this method if you need to perform an 'equals' comparison against theValueToCompare. (It should be
	 * noted that all TargetValues will have this ability as StringValue will implement this method and StringValue by
	 * default contains the method evaluateEquals)
	 * 
	 * @param theValueToCompare
	 *            The String to compare against.
	 * @param isExactMatch
	 *            Needed because comparisons are ignoring-case by default. If this is true, then the case is taken into
	 *            account.
	 * @return 0 if false, 1 if true, 2 if true but the predicate should be marked as exclusive. That is if an or-group
	 *         of rules is being evaluated then we will assume that as long as this predicate evaluates to true, the
	 *         or-group will also evaluate to true.
	 */
	public abstract int evaluateEquals(String theValueToCompare, boolean isExactMatch);

	/**
	 * Implement this method if you need to perform a 'greater than' comparison against theValueToCompare.
	 * 
	 * @param theValueToCompare
	 *            The String to compare against.
	 * @return 0 if false, 1 if true, 2 if true but the predicate should be marked as exclusive. That is if an or-group
	 *         of rules is being evaluated then we will assume that as long as this predicate evaluates to true, the
	 *         or-group will also evaluate to true.
	 */
	public abstract int evaluateGreaterThan(String theValueToCompare);

	/**
	 * Performs a 'greater than or equals' comparison against theValueToCompare.
	 * 
	 * @param theValueToCompare
	 *            The String to compare against.
	 * @return 0 if false, 1 if true.
	 */
	public final int evaluateGreaterOrEqual(String theValueToCompare)
	{
		// Any non-zero result counts as true, so an exclusive 2 collapses to 1. The equality half
		// always ignores case, whatever the subclass does with isExactMatch.
		return (evaluateGreaterThan(theValueToCompare) == 0 && evaluateEquals(theValueToCompare, false) == 0 ? 0 : 1);
	}	// end evaluateGreaterOrEqual( <String> )

	/**
	 * Implement this method if you need to perform a 'less than' comparison against theValueToCompare.
	 * 
	 * @param theValueToCompare
	 *            The String to compare against.
	 * @return 0 if false, 1 if true, 2 if true but the predicate should be marked as exclusive. That is if an or-group
	 *         of rules is being evaluated then we will assume that as long as this predicate evaluates to true, the
	 *         or-group will also evaluate to true.
	 */
	public abstract int evaluateLessThan(String theValueToCompare);

	/**
	 * Performs a 'less than or equals' comparison against theValueToCompare.
	 * 
	 * @param theValueToCompare
	 *            The String to compare against.
	 * @return 0 if false, 1 if true.
	 */
	public final int evaluateLessOrEqual(String theValueToCompare)
	{
		// Same rule as evaluateGreaterOrEqual: only 0 or 1 is returned, and equality here always
		// ignores case.
		return (evaluateLessThan(theValueToCompare) == 0 && evaluateEquals(theValueToCompare, false) == 0 ? 0 : 1);
	}	// end evaluateLessOrEqual( <String> )

	/**
	 * Implement this method if you need to perform an 'isEmpty' check for the target value. The default
	 * implementation simply returns true if the string value of the target value is empty or null. This method may be
	 * overridden to be smarter.
	 * 
	 * @return true if the TargetValue is logically null or an empty string.
	 */
	public boolean isEmpty()
	{
		return StringUtils.isNullOrEmpty(getValueAsString());
	}	// end isEmpty( )

	/**
	 * Tests if the target value starts with the given string value.
	 * 
	 * @param theValueToCompare
	 *            The String to compare against.
	 * @return 0 if false, 1 if true.
	 */
	public int evaluateStartsWith(String theValueToCompare)
	{
		// A null or empty prefix gives 0, although every string starts with "".
		if (StringUtils.isNullOrEmpty(theValueToCompare))
		{
			return 0;
		}
		String value1 = Comparer.normalizeCase(getValueAsString());
		String value2 = Comparer.normalizeCase(theValueToCompare);
		return value1.startsWith(value2) ? 1 : 0;
	}	// end evaluateStartsWith( <String> )

	/**
	 * Tests if the target value ends with the given string value.
	 * 
	 * @param theValueToCompare
	 *            The String to compare against.
	 * @return 0 if false, 1 if true.
	 */
	public int evaluateEndsWith(String theValueToCompare)
	{
		// A null or empty suffix gives 0, although every string ends with "".
		if (StringUtils.isNullOrEmpty(theValueToCompare))
		{
			return 0;
		}
		String value1 = Comparer.normalizeCase(getValueAsString());
		String value2 = Comparer.normalizeCase(theValueToCompare);
		return value1.endsWith(value2) ? 1 : 0;
	}	// end evaluateEndsWith( <String> )

	/**
	 * Tests if the target value contains the given string value.
	 * 
	 * @param theValueToCompare
	 *            The String to compare against.
	 * @return 0 if false, 1 if true.
	 */
	public int evaluateContains(String theValueToCompare)
	{
		// A null or empty search string gives 0, although every string contains "".
		if (StringUtils.isNullOrEmpty(theValueToCompare))
		{
			return 0;
		}
		String value1 = Comparer.normalizeCase(getValueAsString());
		String value2 = Comparer.normalizeCase(theValueToCompare);
		return value1.contains(value2) ? 1 : 0;
	}	// end evaluateContains( <String> )

	/**
	 * Tests if the target value matches the given Regex value.
	 * 
	 * @param theValueToCompare
	 *            The Regular Expression String to compare against.
	 * @return 0 if false or if the expression cannot be evaluated, 1 if true.
	 */
	public int evaluateRegex(String theValueToCompare)
	{
		// A null or empty pattern gives 0 before any compile is tried.
		if (StringUtils.isNullOrEmpty(theValueToCompare))
		{
			return 0;
		}
		try
		{
			// Pattern.matches must match the whole value, not a part: "b" does not match "abc" but
			// ".*b.*" does. Unlike the other checks, the value is not case-normalized here.
			return Pattern.matches(theValueToCompare, this.getValueAsString()) ? 1 : 0;
		}
		catch (Exception ex)
		{
			// An invalid pattern throws here; it is logged and counts as no match instead of
			// failing the rule.
			itsLogger.error("Regex comparison failed: " + theValueToCompare, ex);
			return 0;
		}
	}	// end evaluateRegex( <String> )
}
