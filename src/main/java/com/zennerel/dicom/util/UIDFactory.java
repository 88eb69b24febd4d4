package com.zennerel.dicom.util;

import java.util.Random;

/**
 * Builds DICOM UIDs from a root plus random, time and counter parts, kept within the 64-character
 * UID limit.
 */
public class UIDFactory {
	
	// a Random instance

    private static Random random = new Random(System.nanoTime() ^ System.currentTimeMillis());
	
    // the default DICOM root
    private final static String itsDefaultRoot = "1.2.840.113837";
	
	// random key xored with the timestamp part of the UID
	private final static long randomTimestampKey = random.nextLong() & 0xFFFFFFFFL;

	// a counter used to disambiguate in case there are UIDs requested before the
	// currentTimeMillis change
	private static int counter = 0;
	
	public static String getDICOMUID() {
		return getDICOMUID(itsDefaultRoot);
	}
	
	/**
     * Method to crate a DICOM UID.
     * It is created using a root, a random, a timestamp, a counter and some other values.
	 *
     * @return The DICOM UID requested.
     */
    public synchronized static String getDICOMUID(String theRoot) {
		String uid;
    	do {
    		// The mask gives an unsigned value from 0 to 4294967295, so this part never has a
    		// minus sign and has at most 10 digits.
    		long hostPart = random.nextInt() & 0xFFFFFFFFL;
    		
    		// get the current time in millis and xor it with the key
    		long timestampPart = System.currentTimeMillis() ^ randomTimestampKey;
    		
    		// The counter also increments on retries.
    		counter++;
    		
    		// low 16 bits of System.nanoTime()
    		long anotherRandomPart = System.nanoTime() & 0x000000000000FFFFL;
    		
    		// aggregate all of them
    		uid = theRoot + "." + hostPart +  "." + timestampPart + "." + counter + "." + anotherRandomPart;
    		
    		// stop when even the shortest possible random parts cannot fit in 64 octets
    		if (theRoot.length() + Long.toString(timestampPart).length() + Integer.toString(counter).length() + 6 > 64) {
    			throw new IllegalArgumentException("UID root too long: " + theRoot);
    		}
    		
    		// make sure that it is no longer than 64 octets
    	} while (uid.length() > 64);
    	
        return uid;
    }  
}
