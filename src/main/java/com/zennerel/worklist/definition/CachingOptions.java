package com.zennerel.worklist.definition;

import com.torvodor.util.MPSerializer;
import com.zennerel.util.ArrayUtils;
import com.zennerel.worklist.filter.StatusFilterItem;

@MPSerializer.FieldsDefaultNull 
public class CachingOptions
{
	// Constants
	public static final int NO_CACHING = 0;
	public static final int CACHE_ALL = -1;
	
	// Definition
	private StatusFilterItem[] precacheStatuses;
	/**
	 * An unset maximum reads as 0, the same value as NO_CACHING.
	 */
	private int maxMGPriorsCached;
	private int maxAssignedPriorsCached;
	
	/**
	 * @return the precacheStatuses
	 */
	public StatusFilterItem[] getPrecacheStatuses()
	{
		return precacheStatuses;
	}
	
	/**
	 * @param stats the precacheStatuses to set
	 */
	public void setPrecacheStatuses(StatusFilterItem[] stats)
	{
		this.precacheStatuses = stats;
	}
	
	/**
	 * @return the maxMGPriorsCached
	 */
	public int getMaxMGPriorsCached()
	{
		return maxMGPriorsCached;
	}

	/**
	 * @param maxMGPriorsCached the maxMGPriorsCached to set
	 */
	public void setMaxMGPriorsCached(int maxMGPriorsCached)
	{
		this.maxMGPriorsCached = maxMGPriorsCached;
	}


	/**
	 * @return the maxAssignedPriorsCached
	 */
	public int getMaxAssignedPriorsCached()
	{
		return maxAssignedPriorsCached;
	}


	/**
	 * @param maxAssignedPriorsCached the maxAssignedPriorsCached to set
	 */
	public void setMaxAssignedPriorsCached(int maxAssignedPriorsCached)
	{
		this.maxAssignedPriorsCached = maxAssignedPriorsCached;
	}
	
	/**
	 * Determine if this is equal to the passed object
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		
		if(obj == null)
		{
			return false;
		}
		
		// instanceof lets subclasses pass, so the check is not limited to the exact class. Both
		// limits must match, and the status arrays are compared through
		// ArrayUtils.areElementsIdentical.
		if(obj instanceof CachingOptions)
		{
			CachingOptions cachingOptions = (CachingOptions) obj;
			return maxMGPriorsCached == cachingOptions.getMaxMGPriorsCached()
				&& maxAssignedPriorsCached == cachingOptions.getMaxAssignedPriorsCached()
				&& ArrayUtils.areElementsIdentical(precacheStatuses, cachingOptions.getPrecacheStatuses());
		}
		
		return false;
	}
}
