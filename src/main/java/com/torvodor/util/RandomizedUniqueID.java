package com.torvodor.util;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

/**
 * <code>RandomizedUniqueID</code> generates IDs combining a unique timestamp
 * with random bits.
 */

public class RandomizedUniqueID
{
    //**********************************************************************
    // Constructors, initialization, and finalization:
    // The random generator is seeded from the local host address and the current time

    static
    {
	// Keeps the seed defined when the local host cannot be resolved; the seed then comes from the
	// clock alone.
	BigInteger aBigInteger = new BigInteger("0"); // forced initialize value to 0
	try
	{
	    InetAddress aLocalHost = InetAddress.getLocalHost();
	    byte[] anInetAddress = aLocalHost.getAddress();
	    // Signum 1 reads the address bytes as an unsigned value.
	    aBigInteger = new BigInteger(1, anInetAddress);
	}
	catch (UnknownHostException anUnknownHostException)
	{
	    /* Do nothing. Set aBigInteger to 0 to avoid NPE */
	}
	// Only the low 16 bits of this sum reach the seed. The OR with 1 keeps the seed odd and
	// therefore never 0.
	aBigInteger = aBigInteger.add(BigInteger.valueOf(System.currentTimeMillis()));
	// Because we are using the low order 16 bits, make sure that they are non-zero
	itsRandomGenerator = new Random((aBigInteger.longValue()&0xFFFFL)|1L);
    }

    //**********************************************************************
    // Methods:

    /**
     * getID
     *
     * @return long type ID
     *
     * Generate a value that is a combination of the following "zones":
     *
     * Bits 48-63: Random number
     *
     * Bits 0-47: Timestamp
     */
    public static long getID()
    {
	long aTimestamp = UniqueTimestamp.getTimestamp();
	// The timestamp must fit in the low 48 bits, or the random part would overwrite it.
	if ((aTimestamp&0xFFFF000000000000L) != 0L)
	{
	    throw new RuntimeException("RandomizedUniqueID::GetID(): not enough bits in long to contain result (year 2106 bug!)");
	}
	long aRandomPart = ((long)getRandomNumber()&0xFFFFL);
	// Example: timestamp 0x0000012345678ABC and random 0xBEEF give 0xBEEF012345678ABC. When the
	// random part's top bit is set, as here, the ID is negative.
	long anUniqueID = (aTimestamp&0x0000FFFFFFFFFFFFL) | (aRandomPart<<48);
	return anUniqueID;
    }

    //**********************************************************************
    // Internal methods:

    /** Generate a thread safe random number */
    private synchronized static int getRandomNumber() { return itsRandomGenerator.nextInt()&0x0000FFFF; }

    //**********************************************************************
    // Attributes:

    private final static Random itsRandomGenerator;
}
