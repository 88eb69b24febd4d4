/*
 * Two levels with fixed integers: USER maps to 0, GLOBAL to 1.
 */
package com.torvodor.util;

public enum HangingProtocolLevel {

	USER(0), GLOBAL(1);

	private final int	level;

	private HangingProtocolLevel( int theLevel )
	{
		level = theLevel;
	}

	public int getLevel()
	{
		return level;
	}

}
