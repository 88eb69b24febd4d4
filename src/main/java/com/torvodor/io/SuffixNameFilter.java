package com.torvodor.io;

import java.io.File;
import java.io.FilenameFilter;

/***
 *  Filter out all filenames that don't end with the string in the constructor's <tt>theSuffix</tt>.
 *  The suffix is compared to lower and upper case versions of the suffix.
 */
public class SuffixNameFilter implements FilenameFilter {
	/***
	 *  Create a filter that will accept filenames having a suffix equal to <tt>theSuffix</tt>.
	 */
	public SuffixNameFilter(String theSuffix) {
		suffix=theSuffix;
		// A null suffix throws a NullPointerException here.
		lowerCaseSuffix = theSuffix.toLowerCase();
		upperCaseSuffix = theSuffix.toUpperCase();
	}

	/***
	* Takes a filename and returns true if the name should be viewable
	* by the user	and false if it should not.
	*/
	@Override
	public boolean accept(File theDirectory, String theFileName) {
		// Only the all-lower or all-upper form matches. For suffix ".txt", "a.TXT" is accepted but
		// "a.Txt" is not. The directory argument is ignored.
		if((!theFileName.endsWith(lowerCaseSuffix)) &&	(!theFileName.endsWith(upperCaseSuffix)))
			return false;
		return true;
	}
	String suffix;
	String lowerCaseSuffix;
	String upperCaseSuffix;
}
