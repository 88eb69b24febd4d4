package com.torvodor.client.comet;

/**
 * An enum for property names use in the Comet mechanism
 */
public enum CometProperties
{
    /** Comet Client ID property */
    CLIENT_ID("ClientID"),
    /** Comet Client Timeout property */
    CLIENT_TIMEOUT("ClientTimeout");

    private String name;   // The name of the property

    /**
     * Constructor
     * 
     * @param propertyName The name of the property
     */
    CometProperties(String propertyName)
    {
        name = propertyName;
    }


    /**
     * ToString method
     * 
     * @return The property name
     */
    @Override
    public String toString()
    {
        // Returns the property name rather than the constant name, so CLIENT_ID prints as
        // "ClientID".
        return name;
    }
}
