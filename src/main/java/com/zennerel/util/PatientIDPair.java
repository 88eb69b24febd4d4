package com.zennerel.util;

/**
 * Class that represents a pair of PID-IPID
 */
public class PatientIDPair
{
	/**
	 *  pid
	 */
	public String pid;
	
	/**
	 *  ipid
	 */
	public String ipid;
	
	/**
	 *  Constructor with the init pid and ipid
	 */
	public PatientIDPair(String thePid, String theIpid)
	{
		this.pid = thePid;
		this.ipid = theIpid;
	}
	
	/**
	 *  Constructor that supports reflection.
	 */
	public PatientIDPair()
	{}
	
	/**
	 *  copy Constructor 
	 */	
	public PatientIDPair(PatientIDPair other)
	{
		// References are shared, not copied; a null other throws NullPointerException.
		this.pid = other.pid;
		this.ipid = other.ipid;
	}
	
	/**
	 * Returns the pid.
	 * 
	 * @return the pid
	 */
	public String getPid()
	{
		return pid;
	}

	/**
	 * Returns the ipid.
	 * 
	 * @return the ipid
	 */
	public String getIpid()
	{
		return ipid;
	}	
	
	/**
	 * ToString Method
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// The ipid comes first, the reverse of the constructor order, e.g. pid "A" and ipid "B"
		// print as "(B,A)".
		return "(" + ipid + "," + pid + ")";
	}
	
	/**
	 * 
	 * Method to compare two objects
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other)
	{
		boolean pidIsEqual = false;
		boolean ipidIsEqual = false;
		// Two nulls count as equal, null against a value does not, and any non-PatientIDPair gives
		// false.
		if (other != null && other instanceof PatientIDPair)
		{
			PatientIDPair otherPair = (PatientIDPair) other;
			pidIsEqual = (otherPair.getPid() == null && this.pid == null)||
					(otherPair.getPid() != null && this.pid != null && otherPair.getPid().equals(this.pid));
			ipidIsEqual = (otherPair.getIpid() == null && this.ipid == null)||
					(otherPair.getIpid() != null && this.ipid != null && otherPair.getIpid().equals(this.ipid));
		}
		return pidIsEqual && ipidIsEqual;
	}
	
	
	@Override
 	public int hashCode() {
		// Matches equals: a null field adds 0, and pid is scaled by 37 so swapped pid and ipid
		// values usually hash apart.
		return ((pid == null) ? 0 : pid.hashCode() * 37) + ((ipid == null) ? 0 : ipid.hashCode());
	}

}
