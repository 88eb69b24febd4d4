package com.zennerel.rulesengine;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/**
 * Collects, once at construction, every rule reachable from one root rule and notes whether any
 * rule refers back to a rule still being walked.
 */
public class RuleDependencyTracker {

	
    /**
     * The list of Rules that the top level Rule depends on in one way or the other
     */
    private final Set<RuleInfo> itsDependencyList;
    
    
    /**
     * Used to track chain of Rule(s) being executed/evaluated.
     */
    private final Stack<RuleInfo> itsCallStack;
    
    
    /**
     * Never reset once set.
     */
    private boolean itsFoundCircularReference;
    
    
    /**
     * Constructor
     * 
     * @param theInputRule This is the main Rule we would like to get all the rules for.
     * @param theContext   Context through which we can get the list of rules
     */
    public RuleDependencyTracker(Rule theInputRule,RuleContext theContext)
    {
        itsDependencyList         = new HashSet<>();
        itsCallStack              = new Stack<>();
        itsFoundCircularReference = false;
       
        computeDependencies(theInputRule,theContext);
    }
    
    private void computeDependencies(Rule theInputRule,RuleContext theContext)
    {
        if (theInputRule != null)
        {
            // The root is pushed directly so that a condition referring back to it is caught as
            // circular. It therefore appears in getDependencies only through such a reference.
            itsCallStack.push(new RuleInfo(theInputRule.getName(),theInputRule.getType()));
            if (theInputRule.getCondition() != null)
            {
                theInputRule.getCondition().getDependencies(this,theContext);
            }

            // On a cycle the stack is left full, so prettyPrintCallStack can show the chain.
            if (!foundCircularReference())
            {       // if we detected a circular
                   // reference, don't pop the call
                   // stack. When the error is
                   // reported it will cause the
                   // stack to be displayed which
                   // helps when trying to fix the
                   // circular reference
                popCallStack();
            }
        }
    }
        
    /**
     * Pushes even when a cycle is found, so each caller must pop once per push. The set records
     * each rule only once.
     */
    public RuleInfo pushOntoCallStack(RuleInfo theRuleInfo)
    {
        if (itsCallStack.contains(theRuleInfo))
        {
            // Specified RuleInfo already exists on the Call
            // Stack, thus calling it again will cause a 
            // "circular reference".  
            itsFoundCircularReference = true; 
        }

        itsDependencyList.add(theRuleInfo);
    	return itsCallStack.push(theRuleInfo);
    }
    
    
    /**
     * This can be called by code that parses a Rule's condition in order to
     * check if we should continue parsing. A rule that is already in the
     * dependency list has already been parsed and can be skipped to avoid
     * unnecessary work.
     * @param theRuleInfo please check this information.
     * @return true if this rule info has already been tracked and is not
     *          currently on the call stack.
     */
    public boolean isAlreadyTracked(RuleInfo theRuleInfo) 
    {
    	// all rules that have already been tracked are in the dependency list
    	// so return true if this rule is already in the list and it is not
    	// in the call stack. If it is on the call stack, false is returned
    	// so that pushing it again reveals the circular reference.
    	return itsDependencyList.contains(theRuleInfo) &&
    		   !itsCallStack.contains(theRuleInfo);
    }
    
    public RuleInfo popCallStack()
    {
        // Throws EmptyStackException if more pops happen than pushes.
        return itsCallStack.pop();
    }
    
    
    
    /**
     * @return The entire "depedendency chain" for the 
     * Rule given during construction. The dependency chain is list of Rules 
     * directly or indirectly referenced by the top level Rule.
     */
    public Set<RuleInfo> getDependencies()
    {
        return Collections.unmodifiableSet(itsDependencyList);
    }
    
    public boolean foundCircularReference()
    {
    	return itsFoundCircularReference;
    }
    
    
    /**
     * @return Return the Rule(s) on the Call Stack in a 
     * very passable format.
     */
    public String prettyPrintCallStack()
    {
        StringBuilder aBuilder = new StringBuilder();
        
        if (!itsCallStack.isEmpty())
        {
	        // Stack A, B, C prints "A"  uses  "B", a newline, then which uses  "C". A single entry
	        // prints only "A" followed by two spaces.
	        aBuilder.append("\"" + itsCallStack.get(0).getName() + "\"  ");
	        
	
	        for (int i=1; i < itsCallStack.size(); i++)
	        {
	            // Add " which uses" after first level
	            aBuilder.append((i == 1) ? "uses  " : "which uses  ");
	            aBuilder.append("\"" + itsCallStack.get(i).getName() + "\"");
	            aBuilder.append("\n");
	        }  	        
        }

        return aBuilder.toString();
    }
}
