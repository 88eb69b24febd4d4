package com.torvodor.util;

import java.util.Properties;

/**
 * Helper methods for <code>Properties</code>.
 */
public final class PropertyUtils
{

    /** Private constructor to prhibit instantiation. 
     */
    private PropertyUtils() 
    {
	super();
    }

    /**
     * Given a <code>Propertie</code> file reference, gets a specific property referened by propertyName.
     * If it is not found defaultValue is used to return a string value.
     * @param propFile - to use to look for a property in. Can be null.
     * @param propertyName - name of the property.
     * @param defaultValue - default to use if property is not found.
     * @return the property value, or defaultValue if it is not found
     */    
    public static String getServerProperty( /* @Nullable */ Properties propFile, String propertyName,  /* @Nullable */  String defaultValue ) 
    {
	// A null Properties yields defaultValue. A key present with an empty value returns "" rather
	// than defaultValue.
	if( null != propFile)
	{
	    return propFile.getProperty( propertyName, defaultValue );
	}
	return defaultValue;
    }

    /**
     * Given a property name and a default value a Property is looked up in Properties.
     * If it is not found defaultValue is used to return a boolean value.
     * @param propFile - to use to look for a property in. Can be null.
     * @param propertyName - name of the property.
     * @param defaultValue - default to use if property is not found.
     * @return turned on or off
     */    
    public static boolean getServerProperty( /* @Nullable */ Properties propFile, String propertyName, boolean defaultValue ) 
    {
	if( null != propFile)
	{
	    String val = propFile.getProperty( propertyName, null );
	    // A missing key and an empty value both fall back to defaultValue.
	    if (val == null || val.length() == 0) return defaultValue;
	    // Any other non-empty value gives false, even when defaultValue is true; for example "1"
	    // or "enabled" read as false.
	    return "true".equalsIgnoreCase( val ) ||
		"on".equalsIgnoreCase( val ) || "yes".equalsIgnoreCase( val ) || "y".equalsIgnoreCase(val);
	}
	return defaultValue;
    }

    /**
     * Check whether the feature if defined in a given Properties file.
     * @param prop - Properties to use to look for a property in. Can be null.
     * @param featureName - name of the property.
     * @return true, if the property was initialied and turned on (and when its value matches certain strings)
     */    
    public static boolean isFeatureOn(  /* @Nullable */ Properties prop,
					String featureName) 
    {
        // An absent or empty property means the feature is off.
        return getServerProperty( prop, featureName, false );
    }

}
