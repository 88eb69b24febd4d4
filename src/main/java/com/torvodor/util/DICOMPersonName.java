package com.torvodor.util;

import java.text.ParsePosition;
import java.util.List;
import java.util.Objects;

/**
 * <P>
 * The <CODE>DICOMPersonName</CODE> class encapsulates a DICOM name having up
 * to 3 parts. These parts (or 'groups') correspond to the single byte, ideographic
 * two-byte and phonetic forms of a name.
 * </P>
 */
public class DICOMPersonName implements Cloneable {
	
	/**
	 * Create new <code>DICOMPersonName</code> instance.
	 */
	public DICOMPersonName() {
	}

	/**
	 * Create new <code>DICOMPersonName</code> instance.
	 * 
	 * @param theSingleByte Single byte name.
	 */
	public DICOMPersonName( PersonName theSingleByte ) {
		setSingleByte( theSingleByte );
	}

	/**
	 * Create new <code>DICOMPersonName</code> instance.
	 * 
	 * @param theSingleByte Single byte name.
	 * @param theIdeographic Ideographic two byte name.
	 */
	public DICOMPersonName( PersonName theSingleByte,
							PersonName theIdeographic ) {
		setSingleByte( theSingleByte );
		setIdeographic( theIdeographic );
	}

	/**
	 * Create new <code>DICOMPersonName</code> instance.
	 * 
	 * @param theSingleByte Single byte name.
	 * @param theIdeographic Ideographic two byte name.
	 * @param thePhonetic Phonetic name.
	 */
	public DICOMPersonName( PersonName theSingleByte,
							PersonName theIdeographic,
							PersonName thePhonetic ) {
		setSingleByte( theSingleByte );
		setIdeographic( theIdeographic );
		setPhonetic( thePhonetic );
	}
	
	/**
	 * Get single byte name.
	 * 
	 * @return <code>PersonName</code> - Single byte name.
	 */
	public PersonName getSingleByte() {
		return itsSingleByte;
	}

	/**
	 * Set single byte name.
	 * 
	 * @param theName <code>PersonName</code> Single byte name.
	 */
	public void setSingleByte( PersonName theName ) {
		// The caller's PersonName is stored by reference and its component separator is forced to
		// "^", so the caller's object changes too. Passing null clears the group.
		itsSingleByte = theName;

		if( theName != null ) {
			theName.setComponentSeparator( "^" );
		}
	}

	/**
	 * Get ideographic two byte name.
	 * 
	 * @return <code>PersonName</code> Ideographic two byte name.
	 */
	public PersonName getIdeographic() {
		return itsIdeographic;
	}

	/**
	 * Set ideographic two byte name.
	 * 
	 * @param theName <code>PersonName</code> Ideographic two byte name.
	 */
	public void setIdeographic( PersonName theName ) {
		itsIdeographic = theName;

		if( theName != null ) {
			theName.setComponentSeparator( "^" );
		}
	}

	/**
	 * Get Phonetic name.
	 * 
	 * @return <code>PersonName</code> Phonetic name.
	 */
	public PersonName getPhonetic() {
		return itsPhonetic;
	}

	/**
	 * Set phonetic name.
	 * 
	 * @param theName <code>PersonName</code> Phonetic name.
	 */
	public void setPhonetic( PersonName theName ) {
		itsPhonetic = theName;

		if( theName != null ) {
			theName.setComponentSeparator( "^" );
		}
	}

	/**
	 * Get name group separator string.
	 * 
	 * @return <code>String</code> name group separator string
	 */
	public String getGroupSeparator() {
		// A separator set on this instance wins. Null falls back to the static default, which
		// every instance shares.
		return itsGroupSeparator == null ? itsDefaultGroupSeparator : itsGroupSeparator;
	}

	/**
	 * Set name group separator string.
	 * 
	 * @param theSeparator Name group separator string.
	 */
	public void setGroupSeparator( String theSeparator ) {
		// Passing null reverts this instance to the shared default.
		itsGroupSeparator = theSeparator;
	}

	/**
	 * Get current default name group separator string.
	 * 
	 * @return <code>String</code> The current default name group separator string.
	 */
	public String getDefaultGroupSeparator() {
		return itsDefaultGroupSeparator;
	}

	/**
	 * Set default name group separator string.
	 * 
	 * @param theSeparator Default name group separator string.
	 */
	public void setDefaultGroupSeparator( String theSeparator ) {
		// Null is ignored, so the shared default is never null. A change here affects every
		// instance that has no separator of its own, including instances already built.
		if( theSeparator != null ) {
			itsDefaultGroupSeparator = theSeparator;
		}
	}

	
	/**
	 * Return a String representation of this name. This call is identical to
	 * the <CODE>toString( true, true );</CODE> call.
	 * 
	 * @return <CODE>String</CODE> representation of this name
	 */
	@Override
	public String toString() {
		return toString( true, true );
	}

	/**
	 * Return a String representation of this name.
	 * 
	 * @param theNoEmptyTrailingGroups Omit empty trailing name groups flag. When true this method
	 *            does not output(skips) any trailing empty name groups. If all groups are empty,
	 *            this method will return an empty string.
	 * @param theNoEmptyTrailingNameComponents Omit empty trailing name component flag. When true this
	 *            method does not output(skips) any trailing empty name components. In all cases,
	 *            this method will always output embedded empty name components.
	 * 
	 * @return <CODE>String</CODE> representation of this name.
	 */
	public String toString( boolean theNoEmptyTrailingGroups, boolean theNoEmptyTrailingNameComponents ) {
		String aName;
		String aSingleByte;
		String anIdeographic;
		String aPhonetic;
		int aGroupIndex;
		int anEmptyGroupCount = 0;

		// An absent group becomes null and an empty one becomes ""; both count as empty below.
		aSingleByte = itsSingleByte == null ? null : itsSingleByte.toString( theNoEmptyTrailingNameComponents );
		anIdeographic = itsIdeographic == null ? null : itsIdeographic.toString( theNoEmptyTrailingNameComponents );
		aPhonetic = itsPhonetic == null ? null : itsPhonetic.toString( theNoEmptyTrailingNameComponents );

		// Before proceeding, count the empty trailing groups so that no
		// group separator is written for them.
		// This step only occurs when empty trailing groups are not allowed.
		if( theNoEmptyTrailingGroups ) {
			// Counts empty groups from the phonetic end backwards and stops at the first non-empty
			// one. Single byte "A" with the other groups absent gives 2, so only "A" is written.
			// All groups empty gives 3, so the result is "".
			for( anEmptyGroupCount = 0; anEmptyGroupCount < 3; ++anEmptyGroupCount ) {
				String aName1 = null;

				switch( anEmptyGroupCount ) {
					case 0:
						aName1 = aPhonetic;
						break;
					case 1:
						aName1 = anIdeographic;
						break;
					case 2:
						aName1 = aSingleByte;
						break;
				}

				if( aName1 != null && aName1.length() > 0 ) {
					break;
				}
			}
		}

		// Index 3 is single byte, 2 ideographic and 1 phonetic. A separator precedes every group
		// but the first, so an embedded empty group keeps its place: "A", absent, "P" gives
		// "A==P". With the flag false the count stays 0, so "A" alone gives "A==".
		aGroupIndex = 3;
		aName = "";

		while( aGroupIndex > anEmptyGroupCount ) {
			if( aGroupIndex < 3 ) {
				aName += getGroupSeparator();
			}

			switch( aGroupIndex-- ) {
				case 3:
					if( aSingleByte != null && aSingleByte.length() > 0 ) {
						aName += aSingleByte;
					}
					break;

				case 2:
					if( anIdeographic != null && anIdeographic.length() > 0 ) {
						aName += anIdeographic;
					}
					break;

				case 1:
					if( aPhonetic != null && aPhonetic.length() > 0 ) {
						aName += aPhonetic;
					}
					break;

				// aGroupIndex only takes 3, 2 and 1 inside this loop.
				default:
					throw( new RuntimeException( "Invalid case in switch" ) );
			} // switch
		} // while

		return aName;
	}


	/**
	 * Compares this object against the specified object. The result is true if
	 * and only if the argument is not null and is a <code>DICOMPersonName</code>
	 * containing exactly the same sequence of name group values.
	 * 
	 * @param theObject Object to compare to current name object.
	 * 
	 * @return <code>true</code> if the objects are the same; <code>false</code> otherwise.
	 */
	@Override
	public boolean equals( Object theObject ) {
		if( theObject == this ) {
			return true;
		}

		if( !( theObject instanceof DICOMPersonName ) ) {
			return false;
		}

		DICOMPersonName aName = (DICOMPersonName) theObject;
		// Group separators are not compared. Each group is compared through PersonName.equals, and
		// an absent group only matches an absent group.
		return ( itsSingleByte == null ? aName.itsSingleByte == null : itsSingleByte.equals( aName.itsSingleByte ) )
				&& ( itsIdeographic == null ? aName.itsIdeographic == null : itsIdeographic.equals( aName.itsIdeographic ) )
				&& ( itsPhonetic == null ? aName.itsPhonetic == null : itsPhonetic.equals( aName.itsPhonetic ) );
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal names hash alike.
		return Objects.hash( itsSingleByte, itsIdeographic, itsPhonetic );
	}

	/**
	 * Compares this object against the specified object for equality, ignoring case
	 * differences. The result is true if
	 * and only if the argument is not null and is a <code>DICOMPersonName</code>
	 * containing the same sequence of name group values.
	 * 
	 * @param theObject Object to compare to current name object.
	 * 
	 * @return <code>true</code> if the objects are the same; <code>false</code> otherwise.
	 */
	public boolean equalsIgnoreCase( Object theObject ) {
		if( theObject == this ) {
			return true;
		}

		if( !( theObject instanceof DICOMPersonName ) ) {
			return false;
		}

		DICOMPersonName aName = (DICOMPersonName) theObject;
		return ( itsSingleByte == null ? aName.itsSingleByte == null : itsSingleByte.equalsIgnoreCase( aName.itsSingleByte ) )
				&& ( itsIdeographic == null ? aName.itsIdeographic == null : itsIdeographic.equalsIgnoreCase( aName.itsIdeographic ) )
				&& ( itsPhonetic == null ? aName.itsPhonetic == null : itsPhonetic.equalsIgnoreCase( aName.itsPhonetic ) );
	}
	
	/**
	 * Compare two DICOM name strings. A DICOM
	 * name string is composed of a 'family' component, a 'given' component,
	 * a 'middle' component, a 'prefix' component, and a 'suffix' component.
	 * These components are separated by the '^' character.
	 * 
	 * The comparison is as follows:
	 * 
	 * If both names are null, the names are equal; if only one is null, they are not equal.
	 * Otherwise, both strings are parsed into DICOM person name values.
	 * If only one of them could be parsed, or the number of values differs, the names are not equal.
	 * Otherwise the first parsed values are compared (ignoring case if required).
	 * 
	 * @param name1 One of the two names to compare.
	 * @param name2 The other of the two names to compare.
	 * @param ignoreCase If true, ignore the case when making the comparison.
	 * @param checkOnlyFirst If true, the comparison stops after the first value.
	 * 
	 * @return <code>true</code> if the strings are the same; <code>false</code> otherwise.
	 */
	public static boolean equal(String name1, String name2, boolean ignoreCase, boolean checkOnlyFirst) {
		// Ensure that both strings are null or both are non-null.
		boolean equivalent = true;
		if ((name1 == null && name2 != null) || (name1 != null && name2 == null)) {
			equivalent = false;
		} else if (name1 != null && name2 != null) {
			// Parsing reduces each string to its first non-empty value, so each list is either
			// null or holds exactly one name. For that reason checkOnlyFirst does not change the
			// outcome.
			List<DICOMPersonName> dpnList1 = DICOMPersonNameFormat.getInstance().parseObject( name1, new ParsePosition( 0 ) );
			List<DICOMPersonName> dpnList2 = DICOMPersonNameFormat.getInstance().parseObject( name2, new ParsePosition( 0 ) );
			// Both lists are null when neither string holds anything to parse, for example "" and
			// "\". That case counts as equal.
			if ((dpnList1 == null && dpnList2 != null) || (dpnList1 != null && dpnList2 == null)) {
				// The lists must match and they don't.
				equivalent = false;
			} else if (dpnList1 == null && dpnList2 == null) {
				// Both lists are null.
				equivalent = true;
			} else if (dpnList1.size() != dpnList2.size()) {
				// Both lists are different in size therefore not same.
				equivalent = false;
			} else {
				// Both lists exist and contain the same number of values.
				for (int i=0; i < dpnList1.size(); i++) {
					if (ignoreCase ? !(dpnList1.get(i).equalsIgnoreCase(dpnList2.get(i))) : !(dpnList1.get(i).equals( dpnList2.get(i) ))) {
						equivalent = false;
						break;
					}
					if (checkOnlyFirst){
						/* If checkOnlyFirst is true, break on first iteration */
						break;
					}
				}
			}
		}
		return equivalent;
	}
	

	/**
	 * Clone this <code>DICOMPersonName</code> object.
	 * 
	 * @return Shallow copy clone of this <code>DICOMPersonName</code> object.
	 */
	public DICOMPersonName copy() {
		return (DICOMPersonName) clone();
	}

	/**
	 * Clone this <code>DICOMPersonName</code> object.
	 * 
	 * @return Shallow copy clone of this <code>DICOMPersonName</code> object.
	 */
	@Override
	public Object clone() {
		try {
			// The clone is shallow: it shares the three PersonName objects with this name, so a
			// change made through either one is seen by both. The instance separator is copied.
			return (DICOMPersonName) super.clone();
		} catch( CloneNotSupportedException anException ) {
			throw new InternalError( anException.toString() ); // this should
			// never
			// happen!
		}
	}

	private PersonName itsSingleByte = null;
	private PersonName itsIdeographic = null;
	private PersonName itsPhonetic = null;
	private String itsGroupSeparator = null;
	private static String itsDefaultGroupSeparator = "=";

} // DICOMPersonName
