/*
 * Pairs an id with a list of integer group ids. The list starts empty rather than null, but
 * setGroups can replace it with any list, null included.
 */
package com.zennerel.worklist.definition;

import com.torvodor.util.MPSerializer;

import java.util.ArrayList;
import java.util.List;

@MPSerializer.FieldsDefaultNull
public class WorklistGroups
{
	private int itsId;
	private List<Integer> itsGroups = new ArrayList<Integer>();
	
	public int getId()
	{
		return itsId;
	}
	
	public void setId(int id)
	{
		itsId = id;
	}
	
	public List<Integer> getGroups()
	{
		return itsGroups;
	}
	
	public void setGroups(List<Integer> theGroups)
	{
		itsGroups = theGroups;
	}
}
