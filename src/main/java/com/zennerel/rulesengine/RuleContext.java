package com.zennerel.rulesengine;

/**
 * A place from where you can obtain access to Rules.
 * Could be anywhere - from an RDBMS to an XML file
 * to an in memory collection, and anything in between.
 */

public interface RuleContext {

    /**
     * Returns the rule for the given information.
     * 
     * @return The rule, if it exists. Otherwise {@code null} is returned.
     */
    public Rule getRule(String theRuleName, Rule.Type theRuleType);
    
    
    /**
     * Returns {@code true} if a rule already exists with the given input.
     * 
     * @return {@code true} if a rule already exists with the given input,
     *          {@code false} otherwise.
     */
    public boolean ruleExists(String theRuleName, Rule.Type theRuleType);
    
    /**
     * Returns the XML String of the condition for the given input.
     * 
     * @return The stringified XML of the condition, if the condition exists.
     * Otherwise "" is returned.
     */
    public String getConditionXml(String theRuleName, Rule.Type theRuleType);
    
    /**
     * Adds a new rule with the given information.
     * 
     * @return {@code true} if the rule was added succesfully, {@code false otherwise}.
     */
    public boolean addRule(String theRuleName, String theConditionXml, Rule.Type theRuleType);
    
    /**
     * Updates the rule with the given information.
     * 
     * @return {@code true} if the rule was updated succesfully, {@code false otherwise}.
     */
    public boolean updateRule(String theRuleName, String theConditionXml, Rule.Type theRuleType);
}
