package com.torvodor.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Formats and parses DICOM person names. Values are separated by '\', groups by '=' and components
 * by '^'. The methods shown keep no per-call state in fields, so the one instance from getInstance
 * serves every caller.
 */
public class DICOMPersonNameFormat extends Format {
	/**
	 * Formats the specified object and appends the resulting DICOM name string
	 * to the <code>theAppendTo</code> string buffer. This
	 * routine does not handle position requests.
	 * 
	 * @param theObject The object to format
	 * @param theAppendTo The buffer to which the formatted text is to be
	 *            appended. This parameter may be null in which case this method
	 *            allocates the necessary string buffer.
	 * @param thePos Ignored by this method.
	 * 
	 * @return The string buffer passed in as theAppendTo, with formatted text
	 *         appended
	 */
	@Override
	public StringBuffer format(Object theObject, StringBuffer theAppendTo, FieldPosition thePos)
			throws IllegalArgumentException {
		Vector aList;
		int anIndex;
		Object anObject;
		DICOMPersonName aName;

		// A null buffer gets a fresh one. Otherwise the text is appended to the caller's buffer,
		// and that same buffer is returned.
		StringBuffer aResult = theAppendTo == null ? new StringBuffer() : theAppendTo;

		// Determine the type of the source object.
		// This is a list, element, or invalid.
		aList = null;
		// Only a Vector is accepted as a list. Other List types fall through to the type error
		// below.
		if (theObject instanceof Vector) {
			aList = (Vector) theObject;
		}

		// If we have a single name, wrap it in a vector for processing.
		if (aList == null && (theObject instanceof DICOMPersonName || theObject instanceof PersonName)) {
			// No array. Create one to contain the one element passed

			aList = new Vector(1);
			aList.addElement(theObject);
		}

		if (aList == null) {
			throw new IllegalArgumentException(
					"Object to format must be of type DICOMPersonName, PersonName, or a Vector containing object's of eother type");
		}

		// Values are joined with a backslash. An empty Vector appends nothing.
		for (anIndex = 0; anIndex < aList.size(); ++anIndex) {

			if (anIndex > 0) {
				aResult.append("\\");
			}

			anObject = aList.elementAt(anIndex);

			if (anObject instanceof PersonName) {
				// Wrapping makes the PersonName the single byte group, which also sets "^" as the
				// component separator on the caller's object.
				anObject = new DICOMPersonName((PersonName) aList.elementAt(anIndex));
			}

			if (!(anObject instanceof DICOMPersonName)) {
				throw new IllegalArgumentException(
						"Object(s) to format must be of type DICOMPersonName, PersonName, or a Vector containing object's of eother type");
			}

			aName = (DICOMPersonName) anObject;
			// Trailing empty groups and components are dropped, so a name with only a single byte
			// group prints with no '=' at all.
			aResult.append(aName.toString(true, true));

		} // for

		return aResult;
	}


	/**
	 * Parses text from a string to produce DICOMPersonName references. The
	 * source is first reduced to its first non-empty DICOM name value, i.e.
	 * parsing ends at the first 'backslash' delimiter following a non-empty value.
	 * 
	 * @param theSource The string to be parsed
	 * @param theParsePosition The parsing position. Its index gives the start of
	 *            the search for name components. On a failed parse, its error
	 *            index is set to the position of the error. May be null.
	 * 
	 * @return A list of type DICOMPersonName, or null if nothing could be parsed
	 */
	@Override
	public List<DICOMPersonName> parseObject( String theSource, ParsePosition theParsePosition ) {
		return parseObject( theSource, theParsePosition, false );
	}

	/**
	 * Parses a name from a string to produce DICOMPersonName references. The
	 * source is first reduced to its first non-empty DICOM name value, i.e.
	 * parsing ends at the first 'backslash' delimiter following a non-empty value.
	 * 
	 * @param theSource The string to be parsed
	 * @param theParsePosition The parsing position. Its index gives the start of
	 *            the search for name components. On a failed parse, its error
	 *            index is set to the position of the error. May be null.
	 * @param theAllowSpaceOrCommaAsSeparatorFlag If true, this routine will
	 *            employ an extended spec which allows either spaces or commas
	 *            between name components.
	 * 
	 * @return A list of type DICOMPersonName, or null if nothing could be parsed
	 */
	public List<DICOMPersonName> parseObject( String theSource, ParsePosition theParsePosition, boolean theAllowSpaceOrCommaAsSeparatorFlag ) {
		// Normalization runs before the position checks, so the ParsePosition index refers to the
		// normalized text rather than the caller's string. A null source becomes "" and yields
		// null.
		theSource = normalizeForPatientComparisonStrategy(theSource);
		if( theAllowSpaceOrCommaAsSeparatorFlag ) {
			return parseObjectAllowSpaceOrCommaAsSeparator( theSource, theParsePosition );
		}
		
		Vector<DICOMPersonName> aReturn = new Vector<DICOMPersonName>();

		if( theParsePosition == null ) {
			theParsePosition = new ParsePosition( 0 );
		}

		// For valid parse, all parse positions must be updated when value is
		// set. Otherwise, position indicates respective error position.
		theParsePosition.setErrorIndex( theParsePosition.getIndex() );
		// An empty or all-blank source has nothing to parse and yields null.
		if (theParsePosition.getIndex() >= theSource.length()) {
			return null;
		}

		theSource = theSource.substring(theParsePosition.getIndex());
		theSource = theSource.trim();

		int aParsePosition = 0; // position within theSource
		int aValuePosition = 0; // position within theEnclosedValue
		int aGroupPosition = 0; // position within theValue
		int aValueCount = 0; // number of successfully parsed values
		int aGroupCount = 0; // number of successfully parsed groups within the
		// value
		int aComponentCount = 0; // number of successfully parsed components
		// within the group
		String aValue; // scan string for a DICOMPersonName (may not include
		// group delimitors)
		String aGroup; // scan string for a DICOMPersonName
		String aComponent; // scan string for a name component
		boolean aSkipValueDelimiter = false; // skip logic relative to value
		// delimiter
		boolean aSkipGroupDelimiter = false; // skip logic relative to group
		// delimiter
		boolean aSkipComponentDelimiter = false; // skip logic relative to
		// component delemiter

		// Parse source string by following DICOM rules. Name components are
		// trimmed of surrounding white space.
		StringTokenizer aValueTokenizer = new StringTokenizer( theSource, "\\", true );

		// After normalization the source holds no backslash. This loop therefore reads one value,
		// and a successful parse returns a one-element list.
		while( aValueTokenizer.hasMoreTokens() ) {
			if( aValueCount > 0 ) {
				++aParsePosition;
			}

			aValuePosition = 0;
			aGroupCount = 0;
			aGroupPosition = 0;
			// Delimiters come back as tokens. A delimiter right after real text only separates. A
			// delimiter at the start or after another delimiter stands for an empty field.
			aValue = aValueTokenizer.nextToken();

			// Handle null value. See if current delimiter is a backslash
			if( aValue.equals( "\\" ) ) {
				// Skip this delimiter if we've preceeded with non-null value.
				// Otherwise, delimiter represents a null value.
				if( aSkipValueDelimiter ) {
					aSkipValueDelimiter = false;
					continue;
				}

				aValue = "";
			}
			// Value is not a backslash delimiter... skip next delimiter.
			else {
				aSkipValueDelimiter = true;
			}

			// Parse out group values
			StringTokenizer aGroupTokenizer = new StringTokenizer( aValue, "=", true );

			// Reset for each value, so a leading "=" gives an empty single byte group: "=X" yields
			// an all-null single byte name and ideographic X. A trailing "=" adds nothing, so "A="
			// leaves the ideographic group null.
			aSkipGroupDelimiter = false; // skip group delimiters...
			DICOMPersonName aDICOMName = new DICOMPersonName(); // source
			// value

			while( aGroupTokenizer.hasMoreTokens() ) {
				if( aGroupCount > 0 ) {
					++aValuePosition;
				}

				aComponentCount = 0;

				// Verify value contains no extra group values
				if( aGroupCount > 3 ) {
					// Too many groups fail the whole parse with null. The error index is the start
					// plus the offset reached so far.
					aParsePosition += aValuePosition;
					theParsePosition.setErrorIndex( theParsePosition.getIndex() + aParsePosition );

					return null;
				}

				aGroupPosition = 0;
				aGroup = aGroupTokenizer.nextToken();

				// Handle null group value. See if current delimiter is a group
				// delimiter.
				if( aGroup.equals( "=" ) ) {
					// Skip this delimiter if we've preceeded with non-null
					// group.
					// Otherwise, delimiter represents a null group value.
					if( aSkipGroupDelimiter ) {
						aSkipGroupDelimiter = false;
						continue;
					}

					aGroup = "";
				}
				// Group is not group delimiter... skip next delimiter.
				else {
					aSkipGroupDelimiter = true;
				}

				// Parse out name components to construct current group value
				StringTokenizer aComponentTokenizer = new StringTokenizer( aGroup, "^", true );

				// A "^" after a non-empty component only separates. A leading or repeated "^"
				// records a null component: "A^^C" gives family A, given null, middle C.
				aSkipComponentDelimiter = false; // skip logic relative to
				// component
				// delemiter

				String aFamilyName = null;
				String aGivenName = null;
				String aMiddleName = null;
				String aNamePrefix = null;
				String aNameSuffix = null;

				PersonName aName = new PersonName(); // name referenced by the
				// group

				while( aComponentTokenizer.hasMoreTokens() ) {
					// If we've gone beyond the last name component bug-out.
					// Otherwise, label the index with the last component.
					boolean isExtraComponentFound = false;
					// The sixth and later components are extras, and they are folded into the
					// suffix below.
					if( aComponentCount > 5 ) {
						aParsePosition += aGroupPosition;
						theParsePosition.setErrorIndex( theParsePosition.getIndex() + aParsePosition );

						return null;
					} else if (aComponentCount > 4) {
						isExtraComponentFound = true;
					}

					aComponent = aComponentTokenizer.nextToken();

					// Components are trimmed, and a component that trims to empty becomes null.
					aComponent = aComponent.trim();

					// Handle null component value. See if current delimiter is
					// a name delimiter.
					if( aComponent.equals( "^" ) ) {
						// Skip this delimiter if we've preceeded with non-null
						// component.
						// Otherwise, delimiter represents a null component
						// value.
						if( aSkipComponentDelimiter ) {
							aSkipComponentDelimiter = false;
							++aGroupPosition;
							continue;
						}

						aComponent = null;
					}
					// Component is not delimiter... skip next component
					// delimiter.
					else {
						aSkipComponentDelimiter = true;
					}

					if( aComponent != null && aComponent.length() == 0 ) {
						aComponent = null;
					}

					// Extra components are appended to the name suffix.
					if ( isExtraComponentFound ) {
						// An extra joins the suffix with a space, and the count is reset to 4 so
						// every later component folds in too: "F^G^M^P^S^X^Y" gives suffix "S X
						// Y". If there is no suffix yet, the extra becomes the suffix. An empty
						// extra leaves the suffix as it is.
						if (aNameSuffix != null ) {
							StringBuilder aSuffixBuilder = new StringBuilder( aNameSuffix );
							if (aComponent != null) {
								aSuffixBuilder.append(" ").append( aComponent );
							}
							aComponent = aSuffixBuilder.toString();
						} 
						aComponentCount = 4;	
					}
					
					switch( aComponentCount ) {
						case 0:
							aFamilyName = aComponent;
							break;
						case 1:
							aGivenName = aComponent;
							break;
						case 2:
							aMiddleName = aComponent;
							break;
						case 3:
							aNamePrefix = aComponent;
							break;
						case 4:
							aNameSuffix = aComponent;
							break;
					}

					if( aComponent != null ) {
						aGroupPosition += aComponent.length(); // update
						// group
						// position
					}
					++aComponentCount;
				}
				aName.setFamilyName( aFamilyName );
				aName.setGivenName( aGivenName );
				aName.setMiddleName( aMiddleName );
				aName.setNamePrefix( aNamePrefix );
				aName.setNameSuffix( aNameSuffix );

				switch( aGroupCount ) {
					case 0:
						aDICOMName.setSingleByte( aName );
						break;

					case 1:
						aDICOMName.setIdeographic( aName );
						break;

					case 2:
						aDICOMName.setPhonetic( aName );
						break;
				}

				aValuePosition += aGroup.length(); // update value position
				aGroupCount++;
			} // inner while

			aReturn.addElement( aDICOMName );

			aParsePosition += aValue.length(); // update overall position
			aValueCount++;
		} // outer while

		// Update parse position and return
		aParsePosition = theSource.length();
		// On success the index advances by the length of the trimmed remainder and the error index
		// is cleared to -1.
		theParsePosition.setIndex( theParsePosition.getIndex() + aParsePosition );
		theParsePosition.setErrorIndex( -1 );

		return aReturn;
	}
	
	/**
	 * <p>
	 * Parses a name from a source string whose form complies with an extended spec 
	 * which permits space, comma, and caret separators for name component 
	 * parsing. The source is first reduced to its first non-empty DICOM name
	 * value, i.e. parsing ends at the first 'backslash' delimiter following a
	 * non-empty value.
	 * 
	 * @param theSource The string to be parsed.
	 * @param theParsePosition The parsing position. Its index gives the start of
	 *            the search for name components. On a failed parse, its error
	 *            index is set to the position of the error. May be null.
	 * @return List containing DICOM names, or null if nothing could be parsed
	 */
	public List<DICOMPersonName> parseObjectAllowSpaceOrCommaAsSeparator( String theSource, ParsePosition theParsePosition ) {
		Vector<DICOMPersonName> aReturn = new Vector<DICOMPersonName>();

		if( theParsePosition == null ) {
			theParsePosition = new ParsePosition( 0 );
		}

		// For valid parse, all parse positions must be updated when value is
		// set. Otherwise, position indicates respective error position.
		theParsePosition.setErrorIndex( theParsePosition.getIndex() );

		// The three-argument parseObject has already normalized the text, and a second pass
		// changes nothing. Callers who invoke this method directly get the same treatment.
		theSource = normalizeForPatientComparisonStrategy(theSource);
		if ( theParsePosition.getIndex() >= theSource.length()) {
			return null;
		}

		theSource = theSource.substring( theParsePosition.getIndex() );
		theSource = theSource.trim();

		int aParsePosition = 0; // position within theSource
		int aValuePosition = 0; // position within theEnclosedValue
		int aGroupPosition = 0; // position within theValue
		int aValueCount = 0; // number of successfully parsed values
		int aGroupCount = 0; // number of successfully parsed groups within the
								// value
		int aComponentCount = 0; // number of successfully parsed components
									// within the group
		String aValue; // scan string for a DICOMPersonName (may not include
						// group delimiters)
		String aGroup; // scan string for a DICOMPersonName
		String aComponent; // scan string for a name component
		boolean aSkipValueDelimiter = false; // skip logic relative to value
												// delimiter
		boolean aSkipGroupDelimiter = false; // skip logic relative to group
												// delimiter
		boolean aSkipComponentDelimiter = false; // skip logic relative to
													// component delemiter

		// Parse source string by following DICOM rules. For this method, we
		// permit either caret, space or comma as name delimiters.
		StringTokenizer aValueTokenizer = new StringTokenizer( theSource, "\\", true );

		while( aValueTokenizer.hasMoreTokens() ) {
			if( aValueCount > 0 ) {
				++aParsePosition;
			}

			aValuePosition = 0;
			aGroupCount = 0;
			aGroupPosition = 0;
			aValue = aValueTokenizer.nextToken();

			// Handle null value. See if current delimiter is a backslash
			if( aValue.equals( "\\" ) ) {
				// Skip this delimiter if we've preceeded with non-null value.
				// Otherwise, delimiter represents a null value.
				if( aSkipValueDelimiter ) {
					aSkipValueDelimiter = false;
					continue;
				}

				aValue = "";
			}
			// Value is not a backslash delimiter... skip next delimiter.
			else {
				aSkipValueDelimiter = true;
			}

			// Parse out group values
			StringTokenizer aGroupTokenizer = new StringTokenizer( aValue, "=", true );

			aSkipGroupDelimiter = false; // skip group delimiters...
			DICOMPersonName aDICOMName = new DICOMPersonName(); // source
																// value

			while( aGroupTokenizer.hasMoreTokens() ) {
				if( aGroupCount > 0 ) {
					++aValuePosition;
				}

				aComponentCount = 0;

				// Verify value contains no extra group values
				if( aGroupCount > 3 ) {
					aParsePosition += aValuePosition;
					theParsePosition.setErrorIndex( theParsePosition.getIndex() + aParsePosition );

					return null;
				}

				aGroupPosition = 0;
				aGroup = aGroupTokenizer.nextToken();

				// Handle null group value. See if current delimiter is a group
				// delimiter.
				if( aGroup.equals( "=" ) ) {
					// Skip this delimiter if we've preceeded with non-null
					// group.
					// Otherwise, delimiter represents a null group value.
					if( aSkipGroupDelimiter ) {
						aSkipGroupDelimiter = false;
						continue;
					}

					aGroup = "";
				}
				// Group is not group delimiter... skip next delimiter.
				else {
					aSkipGroupDelimiter = true;
				}

				// Parse out name components to construct current group value

				StringTokenizer aComponentTokenizer = new StringTokenizer( aGroup, "^, ", true );

				// Caret, comma and space all split components. A space token trims to "" and only
				// arms the skip flag, so runs of spaces collapse and ", " acts as one separator:
				// "Doe, John" gives family Doe, given John.
				aSkipComponentDelimiter = false; // skip logic relative to
													// component delemiter
				PersonName aName = new PersonName(); // name referenced by the
														// group

				while( aComponentTokenizer.hasMoreTokens() ) {

					// If we've gone beyond the last name component bug-out.
					// Otherwise, label the index with the last component.
					boolean isExtraComponentFound = false;
					if ( aComponentCount > 5) {
						aParsePosition += aGroupPosition;
						theParsePosition.setErrorIndex( theParsePosition.getIndex() + aParsePosition );
						return null;
					} else if (aComponentCount > 4) {
						isExtraComponentFound = true;
					}							

					aComponent = aComponentTokenizer.nextToken();
					aComponent = aComponent.trim();

					// Handle null component value. See if current delimiter is
					// a name delimiter.
					if( aComponent.equals( "^" ) || aComponent.equals( "," ) ) {
						// Skip this delimiter if we've preceeded with non-null
						// component.
						// Otherwise, delimiter represents a null component
						// value.
						if( aSkipComponentDelimiter ) {
							aSkipComponentDelimiter = false;
							continue;
						}

						// An empty field between two carets or commas becomes a single space,
						// which the inner loop turns into one null component: "Doe,,John" gives
						// family Doe, given null, middle John.
						aComponent = " ";
					}
					// Component is not delimiter... skip next component
					// delimiter.
					else {
						aSkipComponentDelimiter = true;
					}

					// The outer tokenizer already splits on spaces, so this normally sees one word
					// or the single-space placeholder.
					StringTokenizer aGroupCompoundTokenizer = new StringTokenizer( aComponent, " ", true );

					boolean aSkipGroupCompoundDelimiter = false; // skip logic
																	// relative
																	// to
																	// component
																	// delemiter

					while( aGroupCompoundTokenizer.hasMoreElements() ) {
						String aGroupValue = aGroupCompoundTokenizer.nextToken();
						if( aGroupValue.equals( " " ) ) {
							if( aSkipGroupCompoundDelimiter ) {
								aSkipGroupCompoundDelimiter = false;
								continue;
							}

							aGroupValue = null;
						} 
						else {
							aSkipGroupCompoundDelimiter = true;
						}

						if( aGroupValue != null && aGroupValue.length() == 0 ) {
							aGroupValue = null;
						}

						// Extra components are appended to the name suffix.
						if ( isExtraComponentFound ) {
							// Extras fold into the suffix as in the strict parser. Here the
							// current suffix is read back from aName.
							if (aName.getNameSuffix() != null ) {
								StringBuilder aSuffixBuilder = new StringBuilder( aName.getNameSuffix() );
								if (aGroupValue != null) {
									aSuffixBuilder.append(" ").append( aGroupValue );
								}
								aGroupValue = aSuffixBuilder.toString();
							} 
							aComponentCount = 4;	
						}						
						assignDicomPersonName( aName, aGroupValue, aComponentCount );
						++aComponentCount;

					}

					if( aComponent != null ) {
						aGroupPosition += aComponent.length(); // update
																// group
																// position
					}

				}

				switch( aGroupCount ) {
					case 0:
						aDICOMName.setSingleByte( aName );
						break;

					case 1:
						aDICOMName.setIdeographic( aName );
						break;

					case 2:
						aDICOMName.setPhonetic( aName );
						break;
				}

				aValuePosition += aGroup.length(); // update value position
				++aGroupCount;
			} // inner while

			aReturn.addElement( aDICOMName );

			aParsePosition += aValue.length(); // update overall position
			++aValueCount;
		} // outer while

		// Update parse position and return
		aParsePosition = theSource.length();
		theParsePosition.setIndex( theParsePosition.getIndex() + aParsePosition );
		theParsePosition.setErrorIndex( -1 );

		return aReturn;
	}

	/**
	 * Stores a component value in the name field selected by its index.
	 * 
	 * @param thePersonName Name to update.
	 * @param theComponentValue Component value to store.
	 * @param theComponentIndex Index of the component (0 family, 1 given, 2 middle, 3 prefix, 4 suffix).
	 */
	private void assignDicomPersonName(PersonName thePersonName, String theComponentValue, int theComponentIndex) {
		// Indexes outside 0 to 4 are ignored.
		switch( theComponentIndex ) {
			case 0:
				thePersonName.setFamilyName( theComponentValue );
				break;
			case 1:
				thePersonName.setGivenName( theComponentValue );
				break;
			case 2:
				thePersonName.setMiddleName( theComponentValue );
				break;
			case 3:
				thePersonName.setNamePrefix( theComponentValue );
				break;
			case 4:
				thePersonName.setNameSuffix( theComponentValue );
				break;
		}

	}
	/**
	 * Get instance of this class
	 * 
	 * @return DICOMPersonNameFormat instance
	 */
	public static DICOMPersonNameFormat getInstance() {
		// One shared instance, created when the class loads.
		return itsInstance;
	}

	/**
	 * Returns the name with component separators replaced by spaces, or an
	 * empty string for null.
	 */
	public static String getDisplayName(String theDicomPersonName) {
		// Only '^' is replaced; '=' and '\' stay as they are. "Doe^John^^^" gives "Doe John".
		return ((theDicomPersonName == null) ? "" : theDicomPersonName.replace('^', ' ').trim());
	}


	/**
	 * Clone this format object.
	 * 
	 * @return Copy of this format object
	 */
	@Override
	public Object clone() {
		// Format.clone throws no checked exception, so no handler is needed.
		return (DICOMPersonNameFormat) super.clone();
	}

	
	
	public static void main(String[] theArgs) {
		try {
			String aName = "Last^First^^^Suffix\\"
                + "Last^First^^Prefix^Suffix=ILast^IFirst^^IPrefix^ISuffix=PLast^PFirst^^PPrefix^PSuffix\\"
                + "Last^First^^Prefix^\\" // missing components
                + "Last^First^^Prefix\\" // missing components
                + "Last^First^Middle^^Suffix\\"
                + "^^^^Suffix\\"
                + "^^^^"; // missing components
			DICOMPersonName aDICOMPersonName;
			PersonName aPersonName;
			// Parsing keeps only the first non-empty value of this string, so the list holds a
			// single name.
			List<DICOMPersonName> aList = DICOMPersonNameFormat.getInstance().parseObject( aName, null );
			for( int anIndex = 0; anIndex < aList.size(); ++anIndex ) {
				aDICOMPersonName = aList.get( 0 );
				aPersonName = aDICOMPersonName.getSingleByte();
				System.out.println( "aNameList[" + anIndex + "]:" );
				System.out.println( "\tLast:   " + aPersonName.getFamilyName() );
				System.out.println( "\tFirst:  " + aPersonName.getGivenName() );
				System.out.println( "\tMiddle: " + aPersonName.getMiddleName() );
				System.out.println( "\tPrefix: " + aPersonName.getNamePrefix() );
				System.out.println( "\tSuffix: " + aPersonName.getNameSuffix() );

				aPersonName = aDICOMPersonName.getIdeographic();
				if( aPersonName != null ) {
					System.out.println( "aNameList[" + anIndex + "] Ideographic:" );
					System.out.println( "\tIdeographic Last:   " + aPersonName.getFamilyName() );
					System.out.println( "\tIdeographic First:  " + aPersonName.getGivenName() );
					System.out.println( "\tIdeographic Middle: " + aPersonName.getMiddleName() );
					System.out.println( "\tIdeographic Prefix: " + aPersonName.getNamePrefix() );
					System.out.println( "\tIdeographic Suffix: " + aPersonName.getNameSuffix() );
				}
				aPersonName = aDICOMPersonName.getPhonetic();
				if( aPersonName != null ) {
					System.out.println( "aNameList[" + anIndex + "] Phonetic:" );
					System.out.println( "\tPhonetic Last:   " + aPersonName.getFamilyName() );
					System.out.println( "\tPhonetic First:  " + aPersonName.getGivenName() );
					System.out.println( "\tPhonetic Middle: " + aPersonName.getMiddleName() );
					System.out.println( "\tPhonetic Prefix: " + aPersonName.getNamePrefix() );
					System.out.println( "\tPhonetic Suffix: " + aPersonName.getNameSuffix() );
				}
			}

		} catch( Exception anException ) {
			anException.printStackTrace();
		}
	}

	
	/**
	 * Keeps only the first non-empty backslash-separated value of the name,
	 * drops control characters and trims the result.
	 */
	private String normalizeForPatientComparisonStrategy(String aName) {
		StringBuilder sb = new StringBuilder();
		
		/* If the name is null, an empty string is returned */
		if (aName != null) {	
			
			for (int nameIndex=0; nameIndex < aName.length(); nameIndex++){
				char characterToExamine = aName.charAt( nameIndex );
				// A backslash that comes before any non-blank text is dropped and scanning
				// continues. The first backslash after such text ends the name: "\ Doe^J\Roe"
				// gives "Doe^J".
				if (characterToExamine=='\\'){
					if (sb.toString().trim().length() !=0){
						break;
					}
				} else if (characterToExamine > 0x1F){
					sb.append(characterToExamine);	
				}
			}
			
		}
		// Null input yields "".
		return (sb.toString().trim());
	}

	/** Instance of this class */
	private static DICOMPersonNameFormat itsInstance = new DICOMPersonNameFormat();
	private static final long serialVersionUID = 7829918183160274179L;

} // DICOMPersonNameFormat
