package com.zennerel.rulesengine;

import java.util.Comparator;

/**
 * Class for encapsulating information about a Rule: its name, type and,
 * optionally, its condition xml. This class is for passing around information
 * about a rule without actually retrieving the full Rule.
 *
 */
public class RuleInfo
{

    private final String itsName;
    private final Rule.Type itsType;
    /**
     * Not part of equality or the hash, so changing it leaves the object's place in a hash set
     * unchanged.
     */
    private String itsConditionXml;

    /**
     * Creates new RuleInfo with the specified name and type, and having a
     * null condition xml.
     * @param theName the rule name.
     * @param theType the rule type.
     */
    public RuleInfo(String theName, Rule.Type theType)
    {
        // A null name becomes empty so equals and hashCode never fail on it. The type is stored as
        // given and must be non-null before the object is hashed.
        itsName = ((theName == null) ? "" : theName);
        itsType = theType;
        itsConditionXml = null;
    }

    /**
     * Creates new RuleInfo with the specified name, type, and condition xml.
     * @param theName the rule name.
     * @param theType the rule type.
     * @param theConditionXml the condition xml. Not validated.
     */
    public RuleInfo(String theName, Rule.Type theType, String theConditionXml)
    {
        itsName = ((theName == null) ? "" : theName);
        itsType = theType;
        itsConditionXml = theConditionXml;
    }

    /**
     * Returns the name.
     * @return the name.
     */
    public String getName()
    {
        return itsName;
    }

    /**
     * Returns the rule type.
     * @return the rule type.
     */
    public Rule.Type getType()
    {
        return itsType;
    }

    /**
     * Returns the condition xml.
     * @return the condition xml.
     */
    public String getConditionXml()
    {
        return itsConditionXml;
    }

    /**
     * Sets the condition xml.
     * @param theConditionXml the condition xml.
     */
    public void setConditionXml(String theConditionXml)
    {
        itsConditionXml = theConditionXml;
    }

    @Override
    public int hashCode()
    {
        // Built from the same two fields equals compares, so equal objects get equal hash codes.
        return (itsName.hashCode() + itsType.hashCode());
    }

    @Override
    public boolean equals(Object theOther)
    {
        if (theOther == null)
        {
            return false;
        }
        if (theOther == this)
        {
            return true;
        }
        if (!(theOther instanceof RuleInfo))
        {
            return false;
        }
        RuleInfo anOther = (RuleInfo) theOther;
        return ((itsType == anOther.itsType) && (itsName.equals(anOther.itsName)));
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Inner Classes
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Comparator class for comparing RuleInfo objects by rule type and name.
     * Within each distinct rule type, all objects are sorted by name.
     *
     */
    public static class RuleInfoComparator implements Comparator<RuleInfo>
    {

        @Override
        public int compare(RuleInfo theArg1, RuleInfo theArg2)
        {
            if (theArg1 == null && theArg2 == null)
            {
                return 0;
            }
            if (theArg1 == null)
            {
                // Nulls sort before any RuleInfo.
                return -1;
            }
            if (theArg2 == null)
            {
                return 1;
            }

            int aTypeCompare = Rule.Type.compare(theArg1.getType(), theArg2.getType());
            if (aTypeCompare != 0)
            {
                return aTypeCompare;
            }

            // Names compare with String.compareTo, which is case-sensitive: within one type "Zeta"
            // sorts before "alpha".
            return theArg1.getName().compareTo(theArg2.getName());
        }

    }
}
