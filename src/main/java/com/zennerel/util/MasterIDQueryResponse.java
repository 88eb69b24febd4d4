package com.zennerel.util;

/**
 * This class holds information returned from IPID Query results 
 */
public class MasterIDQueryResponse
{
	// search arguments used
	public PatientIDPair sourcePair;
	
	// corresponding Master calculated
	public PatientIDPair masterPair;
}
