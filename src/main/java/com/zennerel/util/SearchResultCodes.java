package com.zennerel.util;

import java.util.Collections;
import java.util.List;

/**
 * Codes that represent the Search Result Status 
 */
public class SearchResultCodes
{
    // Success
    public static final int QUERY_SUCCESS = 1;
    
    // Partial Results
    public static final int NO_OPTIONAL_KEY_SUPPORT = 101;
    public static final int PARTIAL_RESULTS = 102;
    public static final int MAXIMUM_RESULT_LIMIT_REACHED = 103;
    
    // Failures
    public static final int ASSOCIATION_ERROR = 201;
    public static final int UNABLE_TO_PROCESS = 202;
    public static final int INVALID_DATASET = 203;
    public static final int TIMEOUT = 204;
    public static final int INVALID_REQUEST = 205;
    
    /**
     * Numbered above every failure code, so it outranks all others in getFinalMessage.
     */
    public static final int UNKNOWN_ERROR = 401;
    
    /**
     * Returns the message for the highest of the given result codes
     * 
     * @param theErrorCodes
     * 			the result codes in the worklist responses (sorted in place, highest first)
     * @return the final message, or an empty string if there is none
     */
    public static String getFinalMessage(List<Integer> theErrorCodes)
    {
    	if(null == theErrorCodes || theErrorCodes.isEmpty())
    	{
    		return "";			// Nothing to be done
    	}
    	
    	// Sorts the caller's list in place, highest first, so its order changes. The highest code
    	// wins, e.g. [1, 103, 204] yields the timeout message, since failures (2xx) outrank
    	// partial results (1xx).
    	Collections.sort(theErrorCodes, Collections.reverseOrder());
    	switch(theErrorCodes.get(0))
    	{
    		case NO_OPTIONAL_KEY_SUPPORT:
    			return "Not all requested filters are supported by Extended Node. Returned results may contain unfiltered items!";
    		case PARTIAL_RESULTS:
    			return "Partial results are available!";
    		case MAXIMUM_RESULT_LIMIT_REACHED:
    			return "Partial result, maximum configured result count reached.";
    		case ASSOCIATION_ERROR:
    			return "Unable to establish association with Server for Extended search.";
    		case UNABLE_TO_PROCESS:
    			return "Unable to process the request. Please contact the Administrator.";
    		case INVALID_DATASET:
    			return "Invalid data from Extended node.";
    		case TIMEOUT:
    			return "Timeout occurred while performing the search.";
    		case INVALID_REQUEST:
    			return "Unsupported request to Extended node.";
    		case UNKNOWN_ERROR:
    			return "Error occurred while performing the search.";
    		// QUERY_SUCCESS and any code not listed give an empty string, so a success-only list
    		// produces no message.
    		default:
    			return "";
    	}
    }
}
