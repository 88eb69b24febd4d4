package com.torvodor.util;

import java.util.List;
import java.util.Objects;

/**
 * Class which encapsulates information about a person's name.  Each component of
 * the name is optional.
 */

public class PersonName implements Cloneable 
{

    //************************************************************************
    // Name properties:

    public String getFamilyName() { return itsFamilyName; }
    public void setFamilyName(String theName) { itsFamilyName = theName; }

    public String getGivenName() { return itsGivenName; }
    public void setGivenName(String theName) { itsGivenName = theName; }

    public String getMiddleName() { return itsMiddleName; }
    public void setMiddleName(String theName) { itsMiddleName = theName; }

    public String getNamePrefix() { return itsNamePrefix; }
    public void setNamePrefix(String theName) { itsNamePrefix = theName; }

    public String getNameSuffix() { return itsNameSuffix; }
    public void setNameSuffix(String theName) { itsNameSuffix = theName; }

    //************************************************************************
    // Other properties:

    /**
     * Get the separator used between components of the formatted
     * name.  If the component separator was not explicitly set on
     * the instance, the default component separator is returned.
     * If the default component separator has not been set to a
     * non-null value since the JVM was launched, the default is
     * a carat sign (^).
     *
     * @return String	Component separator
     */
    public String getComponentSeparator()
    {
	// The default is static, so every instance that has not set its own separator shares it.
	return itsComponentSeparator == null ? itsDefaultComponentSeparator
	    : itsComponentSeparator;
    }

    /**
     * Set the separator used between components of the formatted
     * name.  Set to null in order to use the default component
     * separator.
     *
     * @param theSeparator Component separator
     */
    public void setComponentSeparator(String theSeparator)
    {
	itsComponentSeparator = theSeparator;
    }

    /**
     * Get the value of the default component separator used when
     * the component separator has not been explictly set on an
     * <code>PersonName</code> instance.
     *
     * @return String	Default component separator
     */
    public String getDefaultComponentSeparator()
    {
	return itsDefaultComponentSeparator;
    }

    /**
     * Set the value of the default component separator used when
     * the component separator has not been explictly set on an
     * <code>PersonName</code> instance.  A <code>null</code> value
     * is treated as a no-op.
     *
     * @param theSeparator Default component separator
     */
    public void setDefaultComponentSeparator(String theSeparator)
    {
	// A null argument leaves the shared default unchanged. Any non-null value, even an empty
	// string, replaces it for every instance in the JVM.
	if (theSeparator != null)
	{
	    itsDefaultComponentSeparator = theSeparator;
	}
    }

    //************************************************************************
    // Methods:

    /**
     * Return the name of this person as a String by concatenating
     * all the components in order.  The components are separated by
     * the component separator.  Trailing empty components are removed.
     */
    public String toString()
    {
	return toString(true);
    }

    /**
     * Equivalent to toString(theNoEmptyTrailing, false), which uses the non-HL7 component order.
     */
    public String toString(boolean theNoEmptyTrailing)
    {
	return toString(theNoEmptyTrailing, false);
    }

    /**
     * Writes family, given and middle, then prefix and suffix, with prefix and suffix swapped when
     * theHL7 is true, joined by getComponentSeparator(). Null and empty components both render as
     * empty. With theNoEmptyTrailing, trailing empty components and their separators are dropped;
     * otherwise all five are written.
     */
    public String toString(boolean theNoEmptyTrailing, boolean theHL7)
    {
	int anEmptyComponentCount = 0;
	if (theNoEmptyTrailing) {
	    // Counts empty components from the end, scanning in reverse output order, and stops at the
	    // first non-empty one. If all five are empty the count reaches 5 and the result is "".
	    for (anEmptyComponentCount = 0; anEmptyComponentCount < 5; anEmptyComponentCount++) 
	    {
		String aName = null;
		switch (anEmptyComponentCount) 
		{
		case 0: aName = theHL7 ? itsNamePrefix : itsNameSuffix; break;
		case 1: aName = theHL7 ? itsNameSuffix : itsNamePrefix; break;
		case 2: aName = itsMiddleName; break;
		case 3: aName = itsGivenName; break;
		case 4: aName = itsFamilyName; break;
		}
		if (aName != null && aName.length() > 0) break;
	    }
	}
	int aRemainingCount = 5;
	String aName = "";
	// Writes 5 minus anEmptyComponentCount components. Example with separator "^", family "Doe",
	// given "John" and the rest null: the scan stops at 3, so only family and given are written,
	// giving "Doe^John". Without trimming the result is "Doe^John^^^".
	while (aRemainingCount > anEmptyComponentCount) 
	{
	    // The separator precedes every component except the first, so n components give n-1
	    // separators.
	    if (aRemainingCount < 5) aName += getComponentSeparator();
	    switch (aRemainingCount--) 
	    {
	    case 5: if (itsFamilyName != null && itsFamilyName.length() > 0) aName += itsFamilyName; break;
	    case 4: if (itsGivenName != null && itsGivenName.length() > 0) aName += itsGivenName; break;
	    case 3: if (itsMiddleName != null && itsMiddleName.length() > 0) aName += itsMiddleName; break;
	    case 2: if (theHL7) {if (!StringUtils.isNullOrEmpty(itsNameSuffix)) aName += itsNameSuffix;} 
	    else {if (!StringUtils.isNullOrEmpty(itsNamePrefix)) aName += itsNamePrefix;} break;
	    case 1: if (theHL7) {if (!StringUtils.isNullOrEmpty(itsNamePrefix)) aName += itsNamePrefix;} 
	    else {if (!StringUtils.isNullOrEmpty(itsNameSuffix)) aName += itsNameSuffix;} break;
	    // Unreachable while aRemainingCount stays within 1..5.
	    default: throw new RuntimeException("Invalid case in switch");
	    }
	}
	return aName;
    }

    /**
     * Check for equality with another object.  Two objects are considered equal if:<br>
     *    - <code>theObject</code> is not null<br>
     *    - <code>theObject</code> is an instance of <code>PersonName</code><br>
     *    - All of the name properties on <code>theObject</code> are equal
     */
    public boolean equals(Object theObject)
    {
	if (theObject == this)
	{
	    return true;
	}
	if ( ! (theObject instanceof PersonName))
	{
	    return false;
	}
	PersonName aName = (PersonName) theObject;
	// Compares only the five name components; the component separator takes no part. A null
	// component matches only null. The instanceof test above also rejects a null argument.
	return	(itsFamilyName == null
		 ? aName.itsFamilyName == null
		 : itsFamilyName.equals(aName.itsFamilyName)) &&
	    (itsGivenName == null
	     ? aName.itsGivenName == null
	     : itsGivenName.equals(aName.itsGivenName)) &&
	    (itsMiddleName == null
	     ? aName.itsMiddleName == null
	     : itsMiddleName.equals(aName.itsMiddleName)) &&
	    (itsNamePrefix == null
	     ? aName.itsNamePrefix == null
	     : itsNamePrefix.equals(aName.itsNamePrefix)) &&
	    (itsNameSuffix == null
	     ? aName.itsNameSuffix == null
	     : itsNameSuffix.equals(aName.itsNameSuffix));
    }

    public int hashCode()
    {
	// Hashes the same five components that equals compares, so the two stay consistent.
	return Objects.hash(itsFamilyName, itsGivenName, itsMiddleName, itsNamePrefix, itsNameSuffix);
    }
    
    /**
     * this is static method. parses the patient name and returns the
     * single byte name of the first parsed name, or null if there is none.
     * @param thePatientName
     * @param allowSpaceOrCommaAsSeparator
     * @return PersonName single byte name or null
     * @throws Exception
     */
    public static PersonName getPatientSingleByteName(String thePatientName, boolean allowSpaceOrCommaAsSeparator)
    throws Exception
    {
    	DICOMPersonNameFormat theDicomPersonNameFormat = DICOMPersonNameFormat.getInstance();
        List<DICOMPersonName> aPatientDICOMNames = null;
        if (allowSpaceOrCommaAsSeparator)
        	aPatientDICOMNames = theDicomPersonNameFormat.parseObjectAllowSpaceOrCommaAsSeparator(thePatientName, null);
        else
        	aPatientDICOMNames = theDicomPersonNameFormat.parseObject(thePatientName, null);
        // Only the first parsed name is used. Null is returned when parsing yields null, an empty
        // list or a null first entry.
        if (aPatientDICOMNames == null || aPatientDICOMNames.size() <= 0 || 
		aPatientDICOMNames.get(0) == null)
        {
        	return null;
        }
        DICOMPersonName aName = aPatientDICOMNames.get(0);
        return aName.getSingleByte();
    }

    /**
     * this is static method. returns true if matching occurs and
     * false if patients doesn't match.
     * @param thePatientName, theOtherPatientName, boolean isIgnoreFirstName, boolean isIgnoreMiddleName
     * @return boolean matching or not
     * @throws Exception
     */
    public static boolean doPatientNamesMatch(String thePatientName, String theOtherPatientName, 
    		boolean isIgnoreFirstName, boolean isIgnoreMiddleName, boolean isAllowSpaceOrCommaAsSeparator) throws Exception
    {   	
    	// Two null or empty names match. Exactly one empty name never matches.
    	if (StringUtils.isNullOrEmpty(thePatientName) && StringUtils.isNullOrEmpty(theOtherPatientName))
    	{
    		return true;
    	}
    	if (StringUtils.isNullOrEmpty(thePatientName) ^ StringUtils.isNullOrEmpty(theOtherPatientName))
    	{
    		return false;
    	}
    	PersonName personName1 = getPatientSingleByteName(thePatientName, isAllowSpaceOrCommaAsSeparator);
    	PersonName personName2 = getPatientSingleByteName(theOtherPatientName, isAllowSpaceOrCommaAsSeparator);
    	// If the first name does not parse, the result is false even when the second also fails. A
    	// null second name is rejected by the instance overload.
    	if (personName1 != null)
    	{
    		return personName1.doPatientNamesMatch(personName2, isIgnoreFirstName, isIgnoreMiddleName);
    	} else
    	{
    		return false;
    	}
    }

    /**
     * this is method which is used to do comparison of Patient names.
     * this is less vulnerable to error if refering object is null.
     * returns true if matching occurs and false if patients doesn't match.
     * @param theOtherPatientName, boolean isIgnoreFirstName, boolean isIgnoreMiddleName
     * @return boolean matching or not
     * @throws Exception
     */
    public boolean doPatientNamesMatch(String theOtherPatientName, boolean isIgnoreFirstName, boolean isIgnoreMiddleName,
    		boolean isAllowSpaceOrCommaAsSeparator) throws Exception
    {
    	// A name that does not parse gives null, which the overload below treats as no match.
    	PersonName personName2 = getPatientSingleByteName(theOtherPatientName, isAllowSpaceOrCommaAsSeparator);
    	return doPatientNamesMatch(personName2, isIgnoreFirstName, isIgnoreMiddleName);
    }
    
    /**
     * this is method which is used to do comparison of Patient names.
     * this is less vulnerable to error if refering object is null.
     * returns true if matching occurs and false if patients doesn't match.
     * @param thePatientNameToCompare, boolean isIgnoreFirstName, boolean isIgnoreMiddleName
     * @return boolean matching or not
     */
    public boolean doPatientNamesMatch(PersonName thePatientNameToCompare, boolean isIgnoreFirstName, boolean isIgnoreMiddleName)
    {
    	// isIgnoreFirstName takes precedence over isIgnoreMiddleName and compares family names
    	// only. isIgnoreMiddleName compares family and given names. With neither flag set, all
    	// five components are compared. All comparisons ignore case.
    	if (thePatientNameToCompare == null) return false;
    	// A family name present on one side only never matches, whatever the flags.
    	if (getFamilyName() == null ^ thePatientNameToCompare.getFamilyName() == null)
    	{
    		return false;
    	}
    	if (isIgnoreFirstName)
    	{
    		//isIgnoreFirstName is true.
    		if (getFamilyName() == null && thePatientNameToCompare.getFamilyName() == null)
    		{
    			return true;
    		}
    		// Both family names are non-null here, because the XOR and both-null checks above
    		// exclude every other case.
    		if (getFamilyName().equalsIgnoreCase(thePatientNameToCompare.getFamilyName()))
    		{
    			return true;
    		}
    		return false;
    	} 
    	else if (isIgnoreMiddleName)
    	{
    		//this is isIgnoreMiddleName.
    		if (getGivenName() == null ^ thePatientNameToCompare.getGivenName() == null)
    		{
    			return false;
    		}
    		//check if family and given name is not null. 
    		if (getFamilyName() != null && getFamilyName().equalsIgnoreCase(thePatientNameToCompare.getFamilyName()) &&
    				getGivenName() != null && getGivenName().equalsIgnoreCase(thePatientNameToCompare.getGivenName())) return true;
    		// The check above needs a non-null given name. This one covers equal family names with
    		// the given name absent on both sides.
    		if (getFamilyName() != null && thePatientNameToCompare.getFamilyName() != null &&
    				getFamilyName().equalsIgnoreCase(thePatientNameToCompare.getFamilyName()) &&
    				getGivenName() == null && thePatientNameToCompare.getGivenName() == null) return true;
    		// Equal given names with the family name absent on both sides.
    		if (getGivenName() != null && thePatientNameToCompare.getGivenName() != null &&
    				getGivenName().equalsIgnoreCase(thePatientNameToCompare.getGivenName()) &&
    				getFamilyName() == null && thePatientNameToCompare.getFamilyName() == null) return true;
    	}
    	// Reached with neither flag set, or when no isIgnoreMiddleName case matched. The middle
    	// name, prefix and suffix then also have to agree.
    	return equalsIgnoreCase(thePatientNameToCompare);
    }

    /**
     * Same null rules as equals, but components are compared case-insensitively. The component
     * separator is ignored.
     */
    public boolean equalsIgnoreCase(Object theObject)
    {
        if (theObject == this)
        {
           return true;
        }
        if ( ! (theObject instanceof PersonName))
        {
           return false;
        }
        PersonName aName = (PersonName) theObject;
        return (itsFamilyName == null
		 ? aName.itsFamilyName == null
		 : itsFamilyName.equalsIgnoreCase(aName.itsFamilyName)) &&
	    (itsGivenName == null
	     ? aName.itsGivenName == null
	     : itsGivenName.equalsIgnoreCase(aName.itsGivenName)) &&
	    (itsMiddleName == null
	     ? aName.itsMiddleName == null
	     : itsMiddleName.equalsIgnoreCase(aName.itsMiddleName)) &&
	    (itsNamePrefix == null
	     ? aName.itsNamePrefix == null
	     : itsNamePrefix.equalsIgnoreCase(aName.itsNamePrefix)) &&
   	    (itsNameSuffix == null
   	     ? aName.itsNameSuffix == null
   	     : itsNameSuffix.equalsIgnoreCase(aName.itsNameSuffix));      
   }

    /**
     * Create a copy of this instance.
     */
    public PersonName copy() 
    {
	// The copy holds the same String references, which Strings' immutability makes harmless, and
	// it keeps this instance's own component separator.
	PersonName anInstance = (PersonName)clone();
	return anInstance;
    }

    /**
     * Create a clone of this instance.
     */
    public Object clone()
    {
	try {
	    // Cannot throw, because this class implements Cloneable. Object.clone copies every field.
	    return super.clone();
	} catch (CloneNotSupportedException anException) {
	    // Should never happen
	    throw new InternalError(anException.toString());
	}
    }

    //************************************************************************
    // Attributes:

    private String itsFamilyName = null;
    private String itsGivenName = null;
    private String itsMiddleName = null;
    private String itsNamePrefix = null;
    private String itsNameSuffix = null;
    /**
     * Null means the shared default separator is used.
     */
    private String itsComponentSeparator = null;
    /**
     * Static, so one value serves all instances; it is changed through
     * setDefaultComponentSeparator.
     */
    private static String itsDefaultComponentSeparator = "^";
};
