package com.zennerel.rulesengine.conditions;

import com.zennerel.rulesengine.RuleContext;
import com.zennerel.rulesengine.RuleDependencyTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An AtomicCondition is an abstract Condition subclass representing an "atomic"
 * or "leaf" Condition.
 * 
 */
public abstract class AtomicCondition extends Condition
{
    public static final String CONDITION_TYPE_TAG = "atom";  // XML element name for this Condition type.

    
    /**
     * Get the dependencies for this Condition and add them to the specified tracker.
     * 
     * @param theTracker - the tracker that will keep track of any dependencies.
     */
    @Override
    public void getDependencies(RuleDependencyTracker theTracker, RuleContext theRuleContext)
    {
        // The default implementation doesn't add any dependencies. Subclasses should override if needed.
    }
    
    
    /**
     * Get a list of all the Sub-Conditions contained within this one.
     * 
     * @return a list of all Sub-Conditions.
     */
    public List<Condition> getAllSubConditions() 
    {
        // A leaf contributes only itself, so subclasses holding a nested tree (such as
        // ConditionSet) do not list its contents here. The result is a new mutable list, so
        // callers may change it freely.
        return new ArrayList<Condition>( Arrays.asList(this) );
    }
    
}
