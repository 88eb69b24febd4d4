/*
 * Lists the comparison operators a condition can apply, each paired with readable text that
 * toString returns instead of the constant name.
 */
package com.zennerel.rulesengine.conditions;

public enum ComparisonOp
{
	EQUALS("is equal to"),
	NOT_EQUALS("is not equal to"),
	GREATER_THAN("is greater than"),
	LESS_THAN("is less than"),
	GREATER_OR_EQUAL("is greater than or equal to"),
	LESS_OR_EQUAL("is less than or equal to"),
	STARTS_WITH("starts with"),
	NOT_STARTS_WITH("does not start with"),
	ENDS_WITH("ends with"),
	NOT_ENDS_WITH("does not end with"),
	CONTAINS("contains"),
	NOT_CONTAINS("does not contain"),
	MATCHES_REGEX("matches regex"),
	NOT_MATCHES_REGEX("does not match regex"),
	EMPTY("is empty"),
	NOT_EMPTY("is not empty"),
	EXACT_EQUALS("is exact equal to");

	private String itsText;

	ComparisonOp(String theText)
	{
		itsText = theText;
	}

	/**
	 * Code needing the constant's identifier, such as for valueOf round trips, must call name()
	 * rather than toString().
	 */
	@Override
	public String toString()
	{
		return itsText;
	}
}
