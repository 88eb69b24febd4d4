/*
 * Wraps one native DICOM value representation (VR) object, reached through a long handle, so Java
 * code can set its tag and move typed values in and out of it. Setters turn Java values into
 * big-endian bytes with DataOutputStream, reverse each value's bytes when the native endian is 1,
 * and pass the bytes to the native side. Getters read the native bytes, apply the same reversal,
 * and decode them with DataInputStream. Group, element and endian are copied into Java fields so
 * reads of them avoid native calls. The static getVR factories create a VR from a data object's
 * endian, set its tag, then set its data, and finalize frees only native objects this class
 * created itself.
 */
package com.torvodor.dicomproxy;

import com.torvodor.util.NativeLibraryLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Each instance either owns its native VR (built by the private constructor, freed in finalize) or
 * only borrows a handle passed in by package code, which it never frees.
 */
public class VRProxy implements DICOMProxyInterface {
	
    static {
        // Runs once when the class is initialised, so the native methods below are bound before
        // any constructor or static call can reach them.
        NativeLibraryLoader.loadLibrary("DICOMLibProxy");
    }
	
	/**
	 * Byte widths of the encoded values; they also fix the buffer sizes and the group size the
	 * swab methods reverse.
	 */
	private static final int TWO_BYTES_DATA 			= 2;
	private static final int FOUR_BYTES_DATA 			= 4;
	private static final int EIGHT_BYTES_DATA 			= 8;
	
	/**
	 * Zero means no native object, and every data accessor below checks it and throws
	 * DICOMProxyException instead of calling native code.
	 */
	private long 	nativeHandle;
	/**
	 * Java-side copies of the tag halves; they change only after the native setter reports
	 * success, so they match the native object.
	 */
	private int 	itsGroup;
	private int 	itsElement;
	
	/**
	 * Copied from the native object at construction; when it is 1, every multi-byte value is
	 * byte-reversed between Java's big-endian order and the stored order.
	 */
	private int itsEndian = 0;

	private String 	itsTypeCode 	= null;
	/**
	 * True only for instances built by the private constructor; finalize checks it so borrowed
	 * handles are never freed here.
	 */
	boolean 			isNeedToFree	= false;
	
	/**
	 * Builds a VR with the data object's endian and the given tag, then stores the buffer's
	 * remaining bytes; the tag is set first so the data is attached to an already tagged VR.
	 */
	public static VRProxy getVR(ReadWritableDICOMDataObjectProxy theDDO, int theTag, ByteBuffer theData)   	throws DICOMProxyException {
        VRProxy vr =getVR(theDDO,theTag);
        vr.setData(theData);
        return vr;
	}
	
	public static VRProxy getVR(ReadWritableDICOMDataObjectProxy theDDO, int theTag, String theData)   	throws DICOMProxyException {
        VRProxy vr =getVR(theDDO,theTag);
        vr.setData(theData);
        return vr;
	}

	public static VRProxy getVR(ReadWritableDICOMDataObjectProxy theDDO, int theTag, int theData)   	throws DICOMProxyException {
        VRProxy vr =getVR(theDDO,theTag);
        vr.setData(theData);
        return vr;
	}

	public static VRProxy getVR(ReadWritableDICOMDataObjectProxy theDDO, int theTag, short theData)   	throws DICOMProxyException {
        VRProxy vr =getVR(theDDO,theTag);
        vr.setData(theData);
        return vr;
	}

    /**
     * Base of the getVR overloads: it takes its endian from the data object, so data written later
     * is encoded in that object's byte order, and the new VR owns its native instance.
     */
    public static VRProxy getVR(ReadWritableDICOMDataObjectProxy theDDO,  int theTag)   	throws DICOMProxyException {
        VRProxy vr =new VRProxy(theDDO.getEndian());
        vr.setTagNumber(theTag);
        return vr;
    }
    
    public VRProxy() throws DICOMProxyException {       
        // Endian 0 is passed; ownership is true, so finalize frees the native object.
        this(true, 0);  // a vr allocated with no parent ddo is defaulted to Big endian
    }

	
    public VRProxy(int theEndian) throws DICOMProxyException {
        this(true, theEndian);
    }

    /**
     * Hands this VR to the data object, which does the replacing; the tag must be set first
     * because that is what identifies the element.
     */
    public void replace(ReadWritableDICOMDataObjectProxy theDDO)  throws DICOMProxyException {
        theDDO.replaceVR(this);
    }

    public void remove(ReadWritableDICOMDataObjectProxy theDDO)  throws DICOMProxyException {
        theDDO.removeVR(this);
    }

    /**
     * Splits a 32-bit tag into its upper and lower 16 bits, e.g. 0x00100010 gives group 0x0010 and
     * element 0x0010. The group is set first, so if setting the element fails the group has
     * already changed.
     */
    public synchronized void setTagNumber(int tagNumber) throws DICOMProxyException {
        setGroup((tagNumber >> 16) & 0xFFFF);
        setElement(tagNumber & 0xFFFF);
    }

	/**
	 * A native result code of 0 means failure; in that case itsGroup keeps its old value.
	 */
	public synchronized void setGroup(int theGroup) throws DICOMProxyException {		
        if (nativeHandle!=0) {
            int aResultCode = nativeSetGroup(nativeHandle, theGroup);        
            if (aResultCode == 0) throw new DICOMProxyException("VRProxy: failed to set group.");
            itsGroup = theGroup;
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}
	public synchronized void setElement(int theElement) throws DICOMProxyException
	{
        if (nativeHandle!=0) {		 
            int aResultCode = nativeSetElement(nativeHandle, theElement);		
            if (aResultCode == 0) throw new DICOMProxyException("VRProxy: failed to set element.");		
            itsElement = theElement;
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }		
	}

	/**
	 * Encodes as ISO-8859-1, one byte per char, so theData.length() equals the byte count handed
	 * to the native side; a null string throws NullPointerException.
	 */
	public synchronized void setData(String theData) throws DICOMProxyException
	{		
        if (nativeHandle!=0) {		
            try {
                nativeSetData(theData.getBytes("ISO-8859-1"), 0, theData.length());
            } catch (UnsupportedEncodingException anException) {
                throw new DICOMProxyException("ISO-8859-1 charset not supported: " + anException.getMessage());
            }
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}

	public synchronized void setData(byte[] theData) throws DICOMProxyException
	{		
        if (nativeHandle!=0) {
            nativeSetData(theData, 0, theData.length);
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}

	/**
	 * Heap buffers pass their backing array with position and remaining count; direct buffers have
	 * no accessible array and go through nativeDirectSetData instead. Unlike the other setters
	 * this method is not synchronized.
	 */
	public void setData(ByteBuffer theData) throws DICOMProxyException
	{
	    if (nativeHandle!=0) {		
	        if (theData.isDirect()==false)
	            nativeSetData(theData.array(), theData.position(), theData.remaining());
	        else
	            nativeDirectSetData(theData, theData.position(), theData.remaining());   
	    } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }        
	}


	/**
	 * Encodes the short as two big-endian bytes, e.g. 0x1234 gives 12 34, which become 34 12 when
	 * itsEndian is 1.
	 */
	public synchronized void setData(short theData) throws DICOMProxyException
	{
        if (nativeHandle!=0) {
            // Use a ByteArrayOutputStream to auto-sizing buffer to accomodate the size (default is 32 bytes)  
            ByteArrayOutputStream aByteArrayOutputStream = new ByteArrayOutputStream(TWO_BYTES_DATA);
            try {
                new DataOutputStream(aByteArrayOutputStream).writeShort(theData);
            } catch (IOException anException)
            {
                throw new DICOMProxyException(anException.getMessage());
            }
            byte [] aDataBytes = aByteArrayOutputStream.toByteArray();
            if (itsEndian == 1) swab(aDataBytes);
            nativeSetData(aDataBytes, 0, TWO_BYTES_DATA);
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }        
	}

	/**
	 * Same scheme as the short setter with four bytes: 0x01020304 is written as 01 02 03 04, or 04
	 * 03 02 01 when itsEndian is 1.
	 */
	public synchronized void setData(int theData) throws DICOMProxyException
	{     
	    if (nativeHandle!=0) {	
            // Use a ByteArrayOutputStream to auto-sizing buffer to accomodate the size (default is 32 bytes)  
            ByteArrayOutputStream aByteArrayOutputStream = new ByteArrayOutputStream(FOUR_BYTES_DATA);
            try {
                new DataOutputStream(aByteArrayOutputStream).writeInt(theData);
            } catch (IOException anException)
            {
                throw new DICOMProxyException(anException.getMessage());
            }
            byte [] aDataBytes = aByteArrayOutputStream.toByteArray();
            if (itsEndian == 1) swab4(aDataBytes);
            nativeSetData(aDataBytes, 0, FOUR_BYTES_DATA);
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}

	/**
	 * writeFloat stores the IEEE 754 bit pattern in four big-endian bytes; swab4 then reverses
	 * them as one unit when itsEndian is 1.
	 */
	public synchronized void setData(float theData) throws DICOMProxyException
	{
        if (nativeHandle!=0) {	
            // Use a ByteArrayOutputStream to auto-sizing buffer to accomodate the size (default is 32 bytes)  
            ByteArrayOutputStream aByteArrayOutputStream = new ByteArrayOutputStream(FOUR_BYTES_DATA);
            try {
                new DataOutputStream(aByteArrayOutputStream).writeFloat(theData);
            } catch (IOException anException)
            {
                throw new DICOMProxyException(anException.getMessage());
            }
            byte[] aDataBytes = aByteArrayOutputStream.toByteArray();
            if (itsEndian == 1) swab4(aDataBytes);
            nativeSetData(aDataBytes, 0, FOUR_BYTES_DATA);
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}
	/**
	 * writeDouble stores eight big-endian bytes, reversed as a whole by swab8 when itsEndian is 1.
	 */
	public synchronized void setData(double theData) throws DICOMProxyException
	{
        if (nativeHandle!=0) {		
            // Use a ByteArrayOutputStream to auto-sizing buffer to accomodate the size (default is 32 bytes)  
            ByteArrayOutputStream aByteArrayOutputStream = new ByteArrayOutputStream(EIGHT_BYTES_DATA);
            try {
                new DataOutputStream(aByteArrayOutputStream).writeDouble(theData);
            } catch (IOException anException)
            {
                throw new DICOMProxyException(anException.getMessage());
            }
            byte[] theDataBytes = aByteArrayOutputStream.toByteArray();
            if (itsEndian == 1) swab8(theDataBytes);
            nativeSetData(theDataBytes, 0, EIGHT_BYTES_DATA);
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}
	/**
	 * Takes an int so callers can pass 0 to 65535; writeShort keeps only the low 16 bits, e.g.
	 * 65535 is written as FF FF, so larger values silently lose their upper bits.
	 */
	public synchronized void setUShort(int theData) throws DICOMProxyException
	{	
        if (nativeHandle!=0) {		
                // Use a ByteArrayOutputStream to auto-sizing buffer to accomodate the size (default is 32 bytes)  
            ByteArrayOutputStream aByteArrayOutputStream = new ByteArrayOutputStream(TWO_BYTES_DATA);
            try {
                new DataOutputStream(aByteArrayOutputStream).writeShort(theData);
            } catch (IOException anException)
            {
                throw new DICOMProxyException(anException.getMessage());
            }		
            byte[] aDataBytes = aByteArrayOutputStream.toByteArray();;        
            if (itsEndian == 1) swab(aDataBytes);
            nativeSetData(aDataBytes, 0, TWO_BYTES_DATA);
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}
	/**
	 * Takes a long so values up to 4294967295 fit; the int cast keeps the low 32 bits, e.g.
	 * 4294967295L becomes -1, written as FF FF FF FF, which getUInt reads back as 4294967295.
	 */
	public synchronized void setUInt  (long theData) throws DICOMProxyException
	{
      if (nativeHandle!=0) {		  
                // Use a ByteArrayOutputStream to auto-sizing buffer to accomodate the size (default is 32 bytes)  
            ByteArrayOutputStream aByteArrayOutputStream = new ByteArrayOutputStream(FOUR_BYTES_DATA);
            try {
                // only the low 32 bits carry the unsigned value
                new DataOutputStream(aByteArrayOutputStream).writeInt((int) theData);
            } catch (IOException anException)
            {
                throw new DICOMProxyException(anException.getMessage());
            }
            byte[] aDataBytes = aByteArrayOutputStream.toByteArray();;                
            if (itsEndian == 1) swab4(aDataBytes);
            nativeSetData(aDataBytes, 0, FOUR_BYTES_DATA);
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}	

	/**
	 * Decodes only the first four bytes as a float, but swab4 runs over the whole native array, so
	 * a length that is not a multiple of 4 throws RuntimeException when itsEndian is 1.
	 */
	public synchronized float getFloat() throws DICOMProxyException
	{
        if (nativeHandle!=0) {
            try {			
                byte[] aNativeBytes = nativeGetData();
                if (itsEndian == 1) swab4(aNativeBytes);
                ByteArrayInputStream aByteArrayInputStream = new ByteArrayInputStream(aNativeBytes);				
                float aReturnValue = new DataInputStream(aByteArrayInputStream).readFloat();
                return aReturnValue;
            } catch (IOException anException) {
                throw new DICOMProxyException(anException.getMessage());
            }
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}
	/**
	 * Result length is the byte count divided by 4, and each 4-byte group is swapped separately
	 * and decoded in order, e.g. 8 bytes give two floats.
	 */
	public synchronized float[] getFloatArray() throws DICOMProxyException
	{
        if (nativeHandle!=0) {		
            int aCount = 0;		
            byte[] aNativeBytes = nativeGetData();		
            float[] aReturnValue = new float[aNativeBytes.length / 4];
            try {
                ByteArrayInputStream aByteArrayInputStreamMain = new ByteArrayInputStream(aNativeBytes);				
                byte[] aReturnBytes = new byte[FOUR_BYTES_DATA];
                // read returns -1 only once the stream is exhausted, which ends the loop after the
                // last group.
                while (aByteArrayInputStreamMain.read(aReturnBytes, 0, FOUR_BYTES_DATA) != -1)
                {
                    if (itsEndian == 1) swab4(aReturnBytes);
                    ByteArrayInputStream aByteArrayInputStreamSub = new ByteArrayInputStream(aReturnBytes);
                    try (DataInputStream aDataInputStream  = new DataInputStream(aByteArrayInputStreamSub)) {
                        aReturnValue[aCount++] = aDataInputStream.readFloat();
                    } catch (Exception anException) {
                        throw new DICOMProxyException(anException.getMessage());
                    }		
                    // Zeroes the scratch buffer so no bytes from the previous value can remain in
                    // it for the next read.
                    Arrays.fill(aReturnBytes, (byte) 0);
                }
            } catch (Exception anException) {
                throw new DICOMProxyException(anException.getMessage());
            }
            return aReturnValue;
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}

	/**
	 * Reads the first eight bytes as a double; swab8 over the whole array requires a multiple of 8
	 * bytes when itsEndian is 1.
	 */
	public synchronized double getDouble() throws DICOMProxyException
	{
        if (nativeHandle!=0) {
            try {
                byte[] aNativeBytes = nativeGetData();
                if (itsEndian == 1) swab8(aNativeBytes);
                ByteArrayInputStream aByteArrayInputStream = new ByteArrayInputStream(aNativeBytes);				
                double aReturnValue = new DataInputStream(aByteArrayInputStream).readDouble();
                return aReturnValue;
            } catch (IOException anException) {
                throw new DICOMProxyException(anException.getMessage());
            }
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }        
	}
	/**
	 * Same group-by-group decoding as getFloatArray with 8-byte groups; the array length is byte
	 * count divided by 8.
	 */
	public synchronized double[] getDoubleArray() throws DICOMProxyException
	{
        if (nativeHandle!=0) {		
            int aCount = 0;		
            byte[] aNativeBytes = nativeGetData();		
            double[] aReturnValue = new double[aNativeBytes.length / 8];
            try {
                ByteArrayInputStream aByteArrayInputStreamMain = new ByteArrayInputStream(aNativeBytes);
                byte[] aReturnBytes = new byte[EIGHT_BYTES_DATA];
                while (aByteArrayInputStreamMain.read(aReturnBytes, 0, EIGHT_BYTES_DATA) != -1) {
                    if (itsEndian == 1) swab8(aReturnBytes);					
                    ByteArrayInputStream aByteArrayInputStreamSub = new ByteArrayInputStream(aReturnBytes);
                    try (DataInputStream aDataInputStream = new DataInputStream(aByteArrayInputStreamSub)) {
                        aReturnValue[aCount++] = aDataInputStream.readDouble();
                    } catch (Exception anException) {
                        throw new DICOMProxyException(anException.getMessage());
                    }
                    Arrays.fill(aReturnBytes, (byte) 0);
                }
            } catch (Exception anException) {
                throw new DICOMProxyException(anException.getMessage());
            }
            return aReturnValue;
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}
	
	
	/**
	 * Decodes only the first two bytes; swab covers the whole array, so an odd byte count throws
	 * RuntimeException when itsEndian is 1.
	 */
	public synchronized short getShort() throws DICOMProxyException
	{
        if (nativeHandle!=0) {
            try {
                byte[] aNativeBytes = nativeGetData();
                if (itsEndian == 1) swab(aNativeBytes);
                ByteArrayInputStream aByteArrayInputStream = new ByteArrayInputStream(aNativeBytes);				
                short aReturnValue = new DataInputStream(aByteArrayInputStream).readShort();
                return aReturnValue;
            }  catch (IOException anException)
            {
                throw new DICOMProxyException(anException.getMessage());
            }
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}
	/**
	 * Reads the first four bytes as a signed int; the whole array is byte-reversed in groups of
	 * four first when itsEndian is 1.
	 */
	public synchronized int getInt() throws DICOMProxyException
	{
        if (nativeHandle!=0) {	
            try {
                byte[] aNativeBytes = nativeGetData();            
                if (itsEndian == 1) swab4(aNativeBytes);
                ByteArrayInputStream aByteArrayInputStream = new ByteArrayInputStream(aNativeBytes);				
                int aReturnValue = new DataInputStream(aByteArrayInputStream).readInt();
                return aReturnValue;
            } catch (IOException anException)
            {
                throw new DICOMProxyException(anException.getMessage());
            }
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}
	
	/**
	 * Copies just the first two native bytes before swapping, so longer values need no even length
	 * here. Example: bytes FF FE decode as -2, and adding 65536 gives 65534.
	 */
	public synchronized int getUShort() throws DICOMProxyException {
        if (nativeHandle!=0) {	            
            try {
                byte[] aReturnBytes = new byte[TWO_BYTES_DATA];
                new ByteArrayInputStream(nativeGetData()).read(aReturnBytes, 0, TWO_BYTES_DATA);
                if (itsEndian == 1) swab(aReturnBytes);
                ByteArrayInputStream aByteArrayInputStream = new ByteArrayInputStream(aReturnBytes);
                int aReturnValue = new DataInputStream(aByteArrayInputStream).readShort();
                if (aReturnValue < 0) aReturnValue += 65536; // 2^16 == 65536, which converts a negative 16 bit int to its unsigned representation
                return aReturnValue;
            } catch (IOException anException) {
                throw new DICOMProxyException(anException.getMessage());
            }
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}

	/**
	 * Returns ints so each unsigned 16-bit value fits; the array holds byte count / 2 entries,
	 * decoded pair by pair.
	 */
	public synchronized int[] getUShortArray() throws DICOMProxyException
	{
        if (nativeHandle!=0) {
            int aCount = 0;		
            byte[] aNativeBytes = nativeGetData();		
            int[] aReturnValues = new int[aNativeBytes.length / 2];
            try {
                ByteArrayInputStream aByteArrayInputStreamMain = new ByteArrayInputStream(aNativeBytes);				
                byte[] aReturnBytes = new byte[TWO_BYTES_DATA];
                while (aByteArrayInputStreamMain.read(aReturnBytes, 0, TWO_BYTES_DATA) != -1) {
                    if (itsEndian == 1) swab(aReturnBytes);
                    ByteArrayInputStream aByteArrayInputStreamSub = new ByteArrayInputStream(aReturnBytes);
                    try (DataInputStream aDataInputStream = new DataInputStream(aByteArrayInputStreamSub)) {
                        aReturnValues[aCount] = aDataInputStream.readShort();
                        if (aReturnValues[aCount] < 0) aReturnValues[aCount] += 65536; // 2^16 == 65536, which converts a negative 16 bit int to its unsigned representation
                        aCount++;
                    } catch (Exception anException) {
                        throw new DICOMProxyException(anException.getMessage());
                    }
                    Arrays.fill(aReturnBytes, (byte) 0);
                }
            } catch (Exception anException) {
                throw new DICOMProxyException(anException.getMessage());
            }
            return aReturnValues;
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }        
	}
	
	/**
	 * Copies only the first four bytes. Example: FF FF FF FE decodes as -2, and adding 2^32 gives
	 * 4294967294, which needs the long return type.
	 */
	public synchronized long getUInt() throws DICOMProxyException
	{
		long aReturnValue = 0;
        if (nativeHandle!=0) {	
            try {
                byte[] aReturnBytes = new byte[FOUR_BYTES_DATA];
                new ByteArrayInputStream(nativeGetData()).read(aReturnBytes, 0, FOUR_BYTES_DATA);
                if (itsEndian == 1) swab4(aReturnBytes);
                ByteArrayInputStream aByteArrayInputStream = new ByteArrayInputStream(aReturnBytes);
                aReturnValue = new DataInputStream(aByteArrayInputStream).readInt();
                if (aReturnValue < 0) aReturnValue += 4294967296L; // 2^32 == 4294967296L, which converts a negative 32 bit int to its unsigned representation
                return aReturnValue;
            } catch (IOException anException)
            {
                throw new DICOMProxyException(anException.getMessage());
            }
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }
	}
	
	/**
	 * Each 4-byte group becomes one long in 0 to 4294967295, using the same sign correction as
	 * getUInt; array length is byte count / 4.
	 */
	public synchronized long[] getUIntArray() throws DICOMProxyException
	{
        if (nativeHandle!=0) {
            int aCount = 0;		
            byte[] aNativeBytes = nativeGetData();		
            long[] aReturnValues = new long[aNativeBytes.length / 4];
            try {
                ByteArrayInputStream aByteArrayInputStreamMain = new ByteArrayInputStream(aNativeBytes);				
                byte[] aReturnBytes = new byte[FOUR_BYTES_DATA];
                while(aByteArrayInputStreamMain.read(aReturnBytes, 0, FOUR_BYTES_DATA) != -1)  {
                    if (itsEndian == 1) swab4(aReturnBytes);
                    ByteArrayInputStream aByteArrayInputStreamSub = new ByteArrayInputStream(aReturnBytes);
                    try (DataInputStream aDataInputStream = new DataInputStream(aByteArrayInputStreamSub)) {
                        aReturnValues[aCount] = aDataInputStream.readInt();
                        if (aReturnValues[aCount] < 0) aReturnValues[aCount] += 4294967296L; // 2^32 == 4294967296L, which converts a negative 32 bit int to its unsigned representation
                        aCount++;
                    } catch (Exception anException) {
                        throw new DICOMProxyException(anException.getMessage());
                    }
                    Arrays.fill(aReturnBytes, (byte) 0);
                }
            } catch (Exception anException) {
                throw new DICOMProxyException(anException.getMessage());
            }
            return aReturnValues;
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }        
	}

	/**
	 * Returns the native bytes as they are, with no byte swapping, whatever itsEndian is.
	 */
	public synchronized byte[] getByteArray() throws DICOMProxyException
    {
        if (nativeHandle!=0) {
            return nativeGetData();
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }        
    }
	
	/**
	 * The buffer comes straight from the native side; no swapping or copying is done here.
	 */
	public synchronized ByteBuffer getDirectByteBuffer() throws DICOMProxyException
    {
        if (nativeHandle!=0) {		
            return nativeGetDirectByteBuffer();
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }        
    }

	/**
	 * Only types in itsStringTypeList are allowed; others throw. Trailing spaces and NUL bytes are
	 * stripped, e.g. bytes "CT " give "CT", while all-padding data gives an empty string. Null
	 * native data returns null.
	 */
	public synchronized String getString() throws DICOMProxyException
	{
        if (nativeHandle!=0) {		
            if (isStringType() == false) throw new DICOMProxyException("The VR type (" + getTypeCode() + ") is not compatible with getString()");
            byte[] aDataBytes = nativeGetData();
            if (aDataBytes == null)
                return null;
            else {
                // Walks back from the last byte to the last byte that is neither space nor zero;
                // anOffset ends at -1 when every byte is padding.
                int anOffset = aDataBytes.length - 1;
                while(anOffset >= 0 && 
                     (aDataBytes[anOffset] == ' ' 
                   || aDataBytes[anOffset] == 0))
                    anOffset--;          
                try {
                    return new String(aDataBytes, 0, anOffset + 1, "ISO-8859-1");
                } catch (UnsupportedEncodingException anException) {
                    throw new DICOMProxyException("ISO-8859-1 charset not supported: " + anException.getMessage());
                }
            }
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }        
	}

    /**
     * Trims the native text, removes one leading and one trailing double quote if present, and
     * trims again only if a quote was removed. Example: `  "ABC "  ` trims to `"ABC "`, loses its
     * quotes to `ABC `, and trims to `ABC`.
     */
    public String getPrintableString() throws DICOMProxyException {
        if (nativeHandle!=0) {	
            String aPrintableString = nativeGetPrintableString(nativeHandle);
            if (aPrintableString != null) {
                aPrintableString = aPrintableString.trim();
                boolean isTrimDone = true;
                if (aPrintableString.length() > 0 && aPrintableString.charAt(0) == '"') {
                    aPrintableString = aPrintableString.substring(1);
                    isTrimDone     = false;
                }
                if (aPrintableString.length() > 0 && aPrintableString.charAt(aPrintableString.length() - 1) == '"') {
                    aPrintableString = aPrintableString.substring(0, aPrintableString.length() - 1);
                    isTrimDone       = false;
                }
                if (isTrimDone == false) aPrintableString = aPrintableString.trim();
            }
            return aPrintableString;
        } else {
            throw new DICOMProxyException("Native VR not available (null handle)");	
        }         
    }


	/**
	 * Returns the cached value, not a native query.
	 */
	public int getGroup() {
		return itsGroup;
	}
	
	public int getElement() {
		return itsElement;
	}
	
	/**
	 * Frees the native object only if this instance owns it; clearing the handle afterwards stops
	 * a second free. A failure is printed rather than thrown, so cleanup errors never escape the
	 * finalizer.
	 */
	@Override
	protected void finalize() throws Throwable {	
        if (isNeedToFree && nativeHandle!=0) {
            try {
                nativeFreeInstance(nativeHandle);
                nativeHandle=0;
            } catch (Throwable aThrowable) {
                System.out.println("VRProxy cleanup failed: " + aThrowable.getMessage());
            }
        }
     super.finalize();
	}	

    /**
     * Package-level access to the raw handle for code that passes this VR to native data objects.
     */
    synchronized long getHandle() {
        return nativeHandle;
    }

	/**
	 * Replaces the handle without freeing the old one and without updating the cached group,
	 * element or endian.
	 */
	synchronized void setHandle(long theHandle) {
	    nativeHandle=theHandle;
	}

	/**
	 * Asks the native object each time, unlike the setters and getters, which use the itsEndian
	 * copy made at construction.
	 */
	public int getEndian() { 
	    return nativeGetEndian(nativeHandle); 
	}
	
	/**
	 * Static lookup of the type code for a group and element pair, with no instance or handle
	 * needed.
	 */
	public static String getVRType(int theGroup, int theElement) {
	     return nativeGetVRType(theGroup, theElement);
	}
	
	/**
	 * Native entry points; those taking a handle act on that object, and nativeSetData,
	 * nativeGetData and the direct-buffer pair take no handle argument.
	 */
	private native long nativeCreateInstance(int theEndian);
	private native int 	nativeFreeInstance(long theHandle);
	private native int 	nativeGetEndian(long theHandle);
	private native int 	nativeSetGroup(long theHandle, int theGroup);
	private native int 	nativeSetElement(long theHandle, int theElement);
	private native int  nativeGetGroup(long theHandle);
	private native int  nativeGetElement(long theHandle);
	private native String	    nativeGetTypeCode(long theHandle);
	private native void	nativeSetData(byte[] theData, int theOffset, int theLength);
	private native byte[]  nativeGetData();
	private native String  nativeGetPrintableString(long theHandle);
    private synchronized native void nativeDirectSetData(ByteBuffer theData, int theOffset, int theLength);
    private synchronized native ByteBuffer nativeGetDirectByteBuffer();
    private static native String nativeGetVRType(int theGroup, int theElement);
	
	/**
	 * Swaps each adjacent byte pair in place, e.g. 12 34 56 78 becomes 34 12 78 56; an odd length
	 * throws before any byte moves.
	 */
	private void swab(byte[] theData)
	{
    	if (theData.length % 2 != 0)  throw new RuntimeException("swab requires an input buffer that contains a multiple of 2 bytes");
    	for (int anIndex = 0; anIndex < theData.length; anIndex += 2)
    	{
    		byte aTempByte = theData[anIndex];
			theData[anIndex]     = theData[anIndex + 1];
			theData[anIndex + 1] = aTempByte;
    	}
	}
	
	/**
	 * Reverses each 4-byte group in place by swapping the outer pair then the inner pair, e.g. 01
	 * 02 03 04 becomes 04 03 02 01.
	 */
	private void swab4(byte[] theData)
	{
    	if (theData.length % FOUR_BYTES_DATA != 0)  throw new RuntimeException("swab4 requires an input buffer that contains a multiple of 4 bytes");
    	for (int anIndex = 0; anIndex < theData.length; anIndex += FOUR_BYTES_DATA)
    	{
    		byte aTempByte = theData[anIndex];
			theData[anIndex]     = theData[anIndex + 3];
			theData[anIndex + 3] = aTempByte;
			aTempByte = theData[anIndex + 1];
			theData[anIndex + 1] = theData[anIndex + 2];
			theData[anIndex + 2] = aTempByte;
    	}
	}
	
	/**
	 * Reverses each 8-byte group in place with four mirrored swaps, 0 with 7, 1 with 6, 2 with 5
	 * and 3 with 4.
	 */
	private void swab8(byte[] theData)
	{
    	if (theData.length % EIGHT_BYTES_DATA != 0)  throw new RuntimeException("swab8 requires an input buffer that contains a multiple of 8 bytes");
    	for (int anIndex = 0; anIndex < theData.length; anIndex += EIGHT_BYTES_DATA)
    	{
    		byte aTempByte = theData[anIndex];
			theData[anIndex]     = theData[anIndex + 7];
			theData[anIndex + 7] = aTempByte;
			aTempByte = theData[anIndex + 1];
			theData[anIndex + 1] = theData[anIndex + 6];
			theData[anIndex + 6] = aTempByte;
			aTempByte = theData[anIndex + 2];
			theData[anIndex + 2] = theData[anIndex + 5];
			theData[anIndex + 5] = aTempByte;
			aTempByte = theData[anIndex + 3];
			theData[anIndex + 3] = theData[anIndex + 4];
			theData[anIndex + 4] = aTempByte;
    	}
	}
	
	/*
	 * isNeedToFree calls for a native object deallocation on finalize 
	 */
    private VRProxy(boolean theNeedToFree, int theEndian) throws DICOMProxyException {   
        // A zero handle means the native side could not create the object, so construction fails
        // rather than leaving an unusable instance.
        nativeHandle= nativeCreateInstance(theEndian);
        if (nativeHandle==0) throw new DICOMProxyException("Native VR not available (null theHandle)");
        // The endian is read back from the native object rather than copied from theEndian, so
        // itsEndian holds whatever value the native side reports.
        itsEndian = nativeGetEndian(nativeHandle); 
        isNeedToFree=theNeedToFree; 
    }

	/**
	 * Wraps an existing native VR with a tag already known to the caller; the handle is borrowed,
	 * so finalize will not free it.
	 */
	VRProxy(long theHandle, int theGroup, int theElement) {
	    nativeHandle=theHandle;
		itsGroup   =theGroup;
		itsElement =theElement;
        isNeedToFree=false;
        itsEndian     = nativeGetEndian(nativeHandle); 
	}

	/**
	 * Wraps a borrowed handle and reads group and element from the native object, so the cached
	 * fields start out matching it.
	 */
	VRProxy(long theHandle) {
		nativeHandle=theHandle;
		itsGroup   =nativeGetGroup(theHandle);
		itsElement =nativeGetElement(theHandle);
		isNeedToFree=false;
		itsEndian     = nativeGetEndian(nativeHandle); 
	}


	/**
	 * Caches the native type code on first use; a null result is not cached, so it is queried
	 * again on the next call.
	 */
	synchronized String getTypeCode() {
		if (itsTypeCode == null) itsTypeCode = nativeGetTypeCode(nativeHandle);
		return itsTypeCode;
	}
	

	/**
	 * A null type code counts as not a string type, so getString throws for it.
	 */
	public boolean isStringType() {
		String aTypeCode = getTypeCode();
		if (aTypeCode != null)
			return itsStringTypeList.contains(aTypeCode);
    	else
    		return false;
	}
	
  /**
   * The fifteen type codes getString accepts as text.
   */
  private static final HashSet<String> itsStringTypeList = new HashSet<String>(24);
  /**
   * Fills the set once at class initialisation; it is never changed afterwards.
   */
  static
  {
	  itsStringTypeList.add("AE");
	  itsStringTypeList.add("AS");
	  itsStringTypeList.add("CS");
	  itsStringTypeList.add("DA");
	  itsStringTypeList.add("DS");
	  itsStringTypeList.add("DT");
	  itsStringTypeList.add("IS");
	  itsStringTypeList.add("LO");
	  itsStringTypeList.add("LT");
	  itsStringTypeList.add("PN");
	  itsStringTypeList.add("SH");
	  itsStringTypeList.add("ST");
	  itsStringTypeList.add("TM");
	  itsStringTypeList.add("UI");
	  itsStringTypeList.add("UT");
	}
}
