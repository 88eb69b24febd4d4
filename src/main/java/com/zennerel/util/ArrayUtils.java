package com.zennerel.util;

import java.util.Arrays;

public class ArrayUtils
{
	/**
	 * @return true when both arrays are null, or hold equal elements in the same order
	 */
	public static boolean areElementsIdentical(Object[] a, Object[] b)
	{
		// Elements are compared with equals; nested arrays compare by reference.
		return Arrays.equals(a, b);
	}
}
