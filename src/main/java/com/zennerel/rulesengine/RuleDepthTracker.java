/*
 * Counts nesting depth during rule evaluation: callers pair incrementDepth with decrementDepth,
 * and passing the limit sets a flag that stays set.
 */
package com.zennerel.rulesengine;

import org.apache.log4j.Logger;

public class RuleDepthTracker {

    private static final Logger itsLogger = Logger.getLogger(RuleDepthTracker.class);
    
    private static final int  itsMaxAllowedDepth = 100;
    
    /**
     * Starts at 1, so the 100th increment, taking depth from 100 to 101, sets the flag.
     */
    private int itsRecursionDepth = 1;
    
    private boolean itsMaxDepthExceededFlag = false; 
    
    public RuleDepthTracker()
    {   
    }
    
    public void incrementDepth()
    {
        itsRecursionDepth++;
        
        if (itsRecursionDepth > itsMaxAllowedDepth)
        {
        	// Never cleared, even after decrementDepth lowers the depth again.
        	itsMaxDepthExceededFlag = true;
        }
    }
    
    public void decrementDepth()
    {
    	// the depth should never drop below zero; warn if it does
        itsRecursionDepth--;

        if (itsRecursionDepth < 0)
        {
            itsLogger.warn("Recursion depth set to illegal value");
        }
    }
    
    public int getRecursionDepth()
    {
        return itsRecursionDepth;
    }
    
    public boolean maxRecursionDepthExceeded()
    {
        return itsMaxDepthExceededFlag;
    }
}
