package com.zennerel.rulesengine;

import com.zennerel.rulesengine.conditions.Condition;
import com.zennerel.rulesengine.conditions.ConditionTarget;

import org.apache.log4j.Logger;

/**
 * High level container class that associates a
 * name and type with a Condition.
 */
public class Rule {

	
    public static final int MAX_NAME_LENGTH = 256;
    
    /**
     * Defines different types of rules for looking up conditions of the desired
     * type in a RuleContext.
     */
    public enum Type
    {
        BASIC,
        IMAGE,
        SERIES,
        STUDY,
        ELSE,
        MATCH,
        SELECT,
        SORT;  

        /**
         * Compares Rule Type for the rules ordered list.
         * A null Type is placed before non-null Types.
         * All other values are just compared based on Enum order.
         *
         * @param theArg1 May be null.
         * @param theArg2 May be null.
         * @return a negative, zero or positive value as theArg1 orders
         *          before, equal to or after theArg2.
         */
        public static int compare(Rule.Type theArg1, Rule.Type theArg2)
        {
             // Null sorts first. Otherwise the ordinal difference is returned, e.g. STUDY vs BASIC
             // gives 3.
             if(theArg1 == null)
             {
                 return (theArg2 == null) ? 0 : -1;
             }
              
             return (theArg2 == null) ? 1 : theArg1.ordinal() - theArg2.ordinal();
        }
    }
    
    private static final Logger itsLogger =
            Logger.getLogger(Rule.class);
    
    private final String itsName;

    private final Type itsType;
    
    /**
     * Not final, because setCondition can replace it after construction.
     */
    private      Condition  itsCondition;
    
    
    public Rule(String theName, Rule.Type theType, Condition theCondition)
    {
        itsName = theName;
        itsType = theType;
        itsCondition = theCondition;
    }
    
    public String getName() {
        return itsName;
    }
    public Rule.Type getType() {
        return itsType;
    }
    
    public Condition getCondition()
    {
        return itsCondition;
    }
    
    
    public void setCondition(Condition theCondition)
    {
        itsCondition = theCondition;
    }
    
    /**
     * Calls the Condition's evaluate() method, passing through the 
     * ConditionTarget.  
     * 
     * Catches any exceptions that evaluate() might throw and logs them.
     * 
     * @param theTarget ConditionTarget containing all the variables
     * that the Condition requests.
     *  
     * @param theContext Context through which the Condition can look up
     * other Rules.
     * 
     * @param theDepthTracker Tracks the recursion depth of nested Rule evaluation.
     * 
     * @return An integer value indicating whether the Condition was true or
     * false for the ConditionTarget.  Typically this will be 0 or 1, but 
     * some Condition evaluate() methods return larger values.  Also, there 
     * is always the possibility that some Condition evaluate() returns a 
     * negative number.  0 will mean "false" in all cases.
     * 
     */
    public int evaluate(ConditionTarget    theTarget,
                        RuleContext  theContext,
                        RuleDepthTracker theDepthTracker)
    {
        if(itsLogger.isDebugEnabled())
        {
            itsLogger.debug("Starting to evaluate Rule \"" + itsName + "\"");
        }
        
        // A missing condition is treated as false rather than as an error.
        if(itsCondition == null)
        {
            itsLogger.error("Rule \"" + itsName + "\" returned 0 " +
                            "because its Condition is null.");
            return 0;
        }
        try {
            int aReturnValue =
                    itsCondition.evaluate(theTarget,theContext,theDepthTracker);
            
            // Check if recursion caused max exceeded situation	
            
            if(theDepthTracker.maxRecursionDepthExceeded())
            {
                itsLogger.error("Rule \"" + itsName + "\" returned 0 " +
                                "because the maximum recursion depth was exceeded.");
                // All the rules up to this point return 0.  Thus I too have to return 0
                return 0;
            }
            
            if(itsLogger.isDebugEnabled())
            {
                // The target may be null; it is only read here, for the log message.
                String aTargetId = (theTarget == null) ?
                                       "NULL" :
                                       theTarget.getIdentifier();
                String aMsg = "Rule \"" + itsName + "\" returned " +
                               aReturnValue + ", for " + aTargetId;
                itsLogger.debug(aMsg);
            }
            
            return aReturnValue;
        }
        catch(Exception ex)
        {
            itsLogger.error("Rule \"" + itsName + "\" returned 0 " +
                            "because evaluate() threw an exception.",ex);
            return 0;
        }
    }
}
