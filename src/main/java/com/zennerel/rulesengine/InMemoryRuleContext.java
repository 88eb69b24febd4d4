/*
 * Holds rule definitions as RuleInfo entries in a HashMap, each mapped to itself, and serves
 * lookup, add and update by rule name and type. Each method builds a probe RuleInfo from name and
 * type alone, so finding an entry depends on RuleInfo equality matching that probe. Condition XML
 * stays as text until getRule parses it.
 */
package com.zennerel.rulesengine;

import com.zennerel.rulesengine.conditions.Condition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class InMemoryRuleContext implements RuleContext {

    private static final Logger itsLogger = Logger.getLogger(InMemoryRuleContext.class);

    private final Map<RuleInfo, RuleInfo> itsRuleMap;

    public InMemoryRuleContext(List<RuleInfo> theRuleInfoList) {
        itsRuleMap = new HashMap<>();
        
        // A null list gives an empty context; for entries that compare equal, the later one's
        // value is kept.
        if (theRuleInfoList != null) {
            for (RuleInfo aRuleInfo: theRuleInfoList) {
                itsRuleMap.put(aRuleInfo, aRuleInfo);
            }
        }
    }

    @Override
    public Rule getRule(String theRuleName, Rule.Type theRuleType) {

        RuleInfo aKey = new RuleInfo(theRuleName, theRuleType);
        RuleInfo aStoredRuleInfo = itsRuleMap.get(aKey);

        Rule aRule = null;
        if (aStoredRuleInfo != null)
        {
            try {
                // Parsed on every call, so each call returns a new Rule; a parse failure is logged
                // and reported as null, the same as a missing rule.
                Condition aCondition = Condition.fromXml(aStoredRuleInfo.getConditionXml());
                aRule = new Rule(theRuleName, theRuleType, aCondition);
            }
            catch(Exception ex)
            {
                itsLogger.error("Failed to instantiate Rule " + theRuleName, ex);
                aRule = null;
            }
        }
        return aRule;
    }

    @Override
    public boolean ruleExists(String theRuleName, Rule.Type theRuleType)
    {
        RuleInfo aKey = new RuleInfo(theRuleName, theRuleType);
        return null != itsRuleMap.get(aKey);
    }
    
    @Override
    public String getConditionXml(String theRuleName, Rule.Type theRuleType)
    {
        RuleInfo aKey = new RuleInfo(theRuleName, theRuleType);
        RuleInfo aStoredRuleInfo = itsRuleMap.get(aKey);
        
        return aStoredRuleInfo == null ? "" : aStoredRuleInfo.getConditionXml(); 
    }

    @Override
    public boolean updateRule(String theRuleName, String theConditionXml, Rule.Type theRuleType) {
        
        if(ruleExists(theRuleName, theRuleType))
        {
            RuleInfo aRuleInfo = new RuleInfo(theRuleName, theRuleType, theConditionXml);
            // HashMap keeps the existing key object and replaces only the value, which is what the
            // lookups return.
            itsRuleMap.put(aRuleInfo, aRuleInfo);
            return true;
        }
        
        return false;
    }

    @Override
    public boolean addRule(String theRuleName, String theConditionXml, Rule.Type theRuleType) {
        
        RuleInfo aKey = new RuleInfo(theRuleName, theRuleType);
        if(itsRuleMap.containsKey(aKey))
        {
            return false;
        }

        // The probe becomes the stored entry once it carries the XML.
        aKey.setConditionXml(theConditionXml);
        itsRuleMap.put(aKey, aKey);
       
        return true;
    }

}
