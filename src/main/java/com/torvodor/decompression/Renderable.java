package com.torvodor.decompression;

import com.torvodor.util.NativeLibraryLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Renderable 
{
	private long nativeHandle;	// Handle to the native C/C++ object

	private boolean nativeTakeOwnership;	// Flag indicating if we can delete the memory owned by the native object

	/**
	 * Held only on the Java side; the native object, delete() and toString() never touch it.
	 */
	private long itsDecompressionTime;
	
	static
	{
		// Must run before any native call, including setIOBufferSize below and the native code
		// lookups in PhotometricInterpretationType.
		NativeLibraryLoader.loadLibrary("TORVODORDecompLib");
		
		// Starts at the default so that a missing or malformed property leaves 512000 in place.
		int ioBufferSize = Renderable.DEFAULT_IO_BUFFER_SIZE;
		// The empty catch also takes a NumberFormatException from a non-integer value and a
		// SecurityException from getProperty; either way the default is kept.
		try
		{
			String ioBufferSizeProperty = System.getProperty("com.torvodor.decompression.Renderable.IOBufferSize", Renderable.DEFAULT_IO_BUFFER_SIZE_STRING);
			ioBufferSize = Integer.parseInt(ioBufferSizeProperty);
		}
		catch(Exception e)
		{
		}
		
		// Enforce a minimum
		ioBufferSize = Math.max(ioBufferSize, Renderable.MIN_IO_BUFFER_SIZE);
		
		// Enforce a maximum
		ioBufferSize = Math.min(ioBufferSize, Renderable.MAX_IO_BUFFER_SIZE);
		
		// The value is clamped to 4096..1048576 before it reaches native code, e.g. "100" becomes
		// 4096, "2000000" becomes 1048576 and "abc" stays 512000.
		setIOBufferSize(ioBufferSize);
	}
	
	/**
	* Java container class for wrapping the various native values for PhotometricInterpretation.
	*/
	public static final class PhotometricInterpretationType
	{
		/**
		 * Must stay declared above the constants: static fields initialize in textual order, and
		 * each constructor call below adds itself to this list.
		 */
		private static final List<PhotometricInterpretationType> types = new ArrayList<PhotometricInterpretationType>();
		
		/**
		 * Each code is read from the native library. Calling a static method of Renderable first
		 * runs Renderable's static block, so the library is loaded before these lookups.
		 */
		public static final PhotometricInterpretationType INVALID = new PhotometricInterpretationType("INVALID", nativeGetPitInvalid());
		public static final PhotometricInterpretationType MONOCHROME1 = new PhotometricInterpretationType("MONOCHROME1", nativeGetPitMonochrome1());
		public static final PhotometricInterpretationType MONOCHROME2 = new PhotometricInterpretationType("MONOCHROME2", nativeGetPitMonochrome2());
		public static final PhotometricInterpretationType RGB = new PhotometricInterpretationType("RGB", nativeGetPitRgb());
		public static final PhotometricInterpretationType PALETTE_COLOR = new PhotometricInterpretationType("PALETTE COLOR", nativeGetPitPaletteColor());
		public static final PhotometricInterpretationType YBR_FULL = new PhotometricInterpretationType("YBR_FULL", nativeGetPitYbrFull());
		public static final PhotometricInterpretationType YBR_FULL_422 = new PhotometricInterpretationType("YBR_FULL_422", nativeGetPitYbrFull422());
		public static final PhotometricInterpretationType YBR_PARTIAL_422 = new PhotometricInterpretationType("YBR_PARTIAL_422", nativeGetPitYbrPartial422());
		public static final PhotometricInterpretationType YBR_PARTIAL_420 = new PhotometricInterpretationType("YBR_PARTIAL_420", nativeGetPitYbrPartial420());
		public static final PhotometricInterpretationType YBR_ICT = new PhotometricInterpretationType("YBR_ICT", nativeGetPitYbrIct());
		public static final PhotometricInterpretationType YBR_RCT = new PhotometricInterpretationType("YBR_RCT", nativeGetPitYbrRct());
		
		private String name;
		private int value;
		
		/**
		 * Private, so the list holds exactly the constants declared above, in declaration order.
		 */
		private PhotometricInterpretationType(String name, int value)
		{
			this.name = name;
			this.value = value;
			
			types.add(this);
		}
		
		public final int toValue()
		{
			return value;
		}
		
		public String toString()
		{
			return name;
		}
		
		/**
		 * Linear search over the constants. Returns null for a code none of them carries, and if
		 * two constants share a code the one declared first wins.
		 */
		public static PhotometricInterpretationType getFromValue(int value)
		{
			PhotometricInterpretationType result = null;

			for (PhotometricInterpretationType pit : types)
			{
				if (pit.value == value)
				{
					result = pit;
					break;
				}
			}
			
			return result;
		}
	}
	
	/**
	* Standard constructor.  Creates a new Renderable.
	*/
	public Renderable()
	{
		// The new native object is owned by this instance, so delete() or finalization frees it.
		this(nativeCreateRenderable(), true);
	}
	
	/**
	* Constructor used by the native code.
	*/
	public Renderable(long nativeHandle, boolean nativeTakeOwnership) 
	{
		this.nativeHandle = nativeHandle;
		this.nativeTakeOwnership = nativeTakeOwnership;
	}	
	
	/**
	* This function is mainly used internally in the various native-java data transport classes and should not be called directly.
	*
	* @return the pointer to the underlying native Renderable object as a long
	*/
	public long getNativePtr()
	{
		// Returns 0 once delete() has run, whether or not this instance owned the object.
		return nativeHandle;
	}
	
	public short getBitsAllocated()
	{
		return nativeGetBitsAllocated(nativeHandle);
	}
		
	public void setBitsAllocated(short bitsAllocated)
	{
		nativeSetBitsAllocated(nativeHandle, bitsAllocated);
	}
	
	public short getBitsStored()
	{
		return nativeGetBitsStored(nativeHandle);
	}

	public void setBitsStored(short bitsStored)
	{
		nativeSetBitsStored(nativeHandle, bitsStored);
	}

	public short getHighBit()
	{
		return nativeGetHighBit(nativeHandle);
	}

	public void setHighBit(short highBit)
	{
		nativeSetHighBit(nativeHandle, highBit);
	}
	
	public int getRows()
	{
		return nativeGetRows(nativeHandle);
	}

	public void setRows(int rows)
	{
		nativeSetRows(nativeHandle, rows);
	}
	
	public int getColumns()
	{
		return nativeGetColumns(nativeHandle);
	}

	public void setColumns(int columns)
	{
		nativeSetColumns(nativeHandle, columns);
	}
	
	/**
	* Return the compression ratio achieved in previous loadFromFile requests, if any.
	*
	* @return an int, the compression ratio
	*/
	public int getCompressionRatio()
	{
		return nativeGetCompressionRatio(nativeHandle);
	}

	public void setCompressionRatio(int compressionRatio)
	{
		nativeSetCompressionRatio(nativeHandle, compressionRatio);
	}
	
	public boolean isLossyImageCompression()
	{
		return nativeGetLossyImageCompression(nativeHandle);
	}

	public void setLossyImageCompression(boolean lossyImageCompression)
	{
		nativeSetLossyImageCompression(nativeHandle, lossyImageCompression);
	}	
	
	public PhotometricInterpretationType getPhotometricInterpretation()
	{
		// Returns null if the native code matches none of the PhotometricInterpretationType
		// constants.
		return PhotometricInterpretationType.getFromValue(nativeGetPhotometricInterpretation(nativeHandle));
	}

	public void setPhotometricInterpretation(PhotometricInterpretationType photometricInterpretation)
	{
		// A null argument throws NullPointerException before any native call.
		nativeSetPhotometricInterpretation(nativeHandle, photometricInterpretation.toValue());
	}
	
	public int getPixelAspectRatioHorizontal()
	{
		return nativeGetPixelAspectRatioHorizontal(nativeHandle);
	}

	public void setPixelAspectRatioHorizontal(int pixelAspectRatioHorizontal)
	{
		nativeSetPixelAspectRatioHorizontal(nativeHandle, pixelAspectRatioHorizontal);
	}
	
	public int getPixelAspectRatioVertical()
	{
		return nativeGetPixelAspectRatioVertical(nativeHandle);
	}

	public void setPixelAspectRatioVertical(int pixelAspectRatioVertical)
	{
		nativeSetPixelAspectRatioVertical(nativeHandle, pixelAspectRatioVertical);
	}
	
	/**
	* Set the pixel byte ordering (native layer only)
	*
	* @param pixelDataLittleEndian - Set this to true if the pixel data samples are stored from least significant byte to most significant, or false when pixel data samples are stored most signicant byte first
	*/
	public void setPixelDataLittleEndian(boolean pixelDataLittleEndian)
	{
		nativeSetPixelDataLittleEndian(nativeHandle, pixelDataLittleEndian);
	}
	
	/**
	* Return the size, in bytes, of the internally buffered pixel data, or zero if pixel data has not been buffered.
	*
	* @return a long value indicating the number of bytes of pixel data stored in the object.
	*/
	public long getPixelDataSize()
	{
		return nativeGetPixelDataSize(nativeHandle);
	}
	
	public void setPlanarConfiguration(boolean planarConfiguration)
	{
		nativeSetPlanarConfiguration(nativeHandle, planarConfiguration);
	}
	
	public int getSamplesPerPixel()
	{
		return nativeGetSamplesPerPixel(nativeHandle);
	}

	public void setSamplesPerPixel(int samplesPerPixel)
	{
		nativeSetSamplesPerPixel(nativeHandle, samplesPerPixel);
	}
	
	public short getScaleFactor()
	{
		return nativeGetScaleFactor(nativeHandle);
	}

	public void setScaleFactor(short scaleFactor)
	{
		nativeSetScaleFactor(nativeHandle, scaleFactor);
	}
	
	public boolean isSigned()
	{
		return nativeGetSigned(nativeHandle);
	}
	
	public void setSigned(boolean isSigned)
	{
		nativeSetSigned(nativeHandle, isSigned);
	}
	
	/**
	* Return the amount of memory required for the buffer where decompressed pixel data will be written to if loadFromFile is later called, or zero if pixel data has already been buffered.
	*
	* @return a size, in bytes.
	*/
	public long getRequiredPixelDataBufferSize()
	{
		return nativeGetRequiredPixelDataBufferSize(nativeHandle);	
	}
	
	/**
	* Load this Renderable object from the named file contained in the local filesystem.
	*
	* @param filename  A String containing the file name, in standard operating system format
	*
	* @return a boolean value.
	*/	
	public boolean loadFromFile(String filename) throws IOException
	{
		// The native result is returned unchanged.
		return nativeLoadFromFile(nativeHandle, filename);
	}	
	
	/**
	* Load this Renderable object from the named file contained in the local filesystem, using the requested scale factor.
	*
	* @param filename  A String containing the file name, in standard operating system format
	* @param requestedScaleFactor A short integer that sets the scale factor
	*
	* @return a boolean value.
	*/	
	public boolean loadFromFile(String filename, short requestedScaleFactor) throws IOException
	{
		// Same as loadFromFile(String), but the requested scale factor is passed to the native
		// load.
		return nativeLoadFromFile(nativeHandle, filename, requestedScaleFactor);
	}

	/**
	* Save this Renderable object to a native file in the local filesystem.
	*
	* @param filename  A String containing the file name, in standard operating system format
	*/
	public void saveToFile(String filename) throws IOException
	{
		nativeSaveToFile(nativeHandle, filename);
	}

	/**
	* Save this Renderable object to a native file in the local filesystem.
	* Locks this renderable as it's being saved.
	*
	* @param filename  A String containing the file name, in standard operating system format
	*/
	public void saveToFileLocked(String filename) throws IOException
	{
		nativeSaveToFileLocked(nativeHandle, filename);
	}
	
	/**
	* Allocate a buffer for pixel data, if one has not already been allocated.
	* This routine is used internally.
	*/
	public void allocatePixelData()
	{
		nativeAllocatePixelData(nativeHandle);
	}
	
	/**
	* Get the size, in bytes, of the internal I/O buffer that is used for reading/writing compressed data.
	*
	* @return the IO buffer size
	*/
	public static int getIOBufferSize()
	{
		// Static and takes no handle, so the size applies to every Renderable rather than to one
		// object.
		return nativeGetIOBufferSize();
	}

	/**
	* Set the size, in bytes, of the internal I/O buffer that is used for reading/writing compressed data.
	*
	* @param ioBufferSize The new I/O buffer size
	*/
	public static void setIOBufferSize(int ioBufferSize)
	{
		// Values passed here are not clamped; only the startup value read from the system property
		// is limited to 4096..1048576.
		nativeSetIOBufferSize(ioBufferSize);
	}
	
	/**
	* Return the number of seconds to load and decompress this renderable object.
	*
	* @return the number of seconds to load and decompress this renderable object.
	*/
	public double getTotalTimeTakenToLoad()
	{
		return nativeGetTotalTimeTakenToLoad(nativeHandle);
	}
	
	/**
	* Return the number of seconds to load and decode the header of this renderable object.
	*
	* @return the number of seconds to load and decode the header of this renderable object.
	*/
	public double getTimeTakenToLoadHeader()
	{
		return nativeGetTimeTakenToLoadHeader(nativeHandle);
	}

	/**
	* Return the number of seconds to load and decompress the pixel data of this renderable object.
	*
	* @return the number of seconds to load and decompress the pixel data of this renderable object.
	*/
	public double getTimeTakenToLoadPixelData()
	{
		return nativeGetTimeTakenToLoadPixelData(nativeHandle);	
	}
	
	/**
	* Return the number of seconds to allocate memory for the decompressed data of this renderable object.
	*
	* @return the number of seconds to allocate memory for the decompressed data of this renderable object.
	*/
	public double getTimeTakenToAllocateMemmory()
	{
		return nativeGetTimeTakenToAllocateMemmory(nativeHandle);	
	}	
	
	/**
	 * The unit is whatever the caller of setDecompressionTime used; nothing here converts it.
	 */
	public long getDecompressionTime()
	{
		return itsDecompressionTime;
	}
	
	public void setDecompressionTime(long theDecompressionTime)
	{
		itsDecompressionTime = theDecompressionTime;
	}
	
	/**
	 * Frees the native object during garbage collection. This does no harm after an explicit
	 * delete(), because the handle is then 0.
	 */
	protected void finalize() throws Throwable
	{
		delete();

		super.finalize();
	}

	/**
	* Delete the underlying object and any memory it owns.
	* <p><i>Note:</i> Attempting to use an object after calling this method will result in undefined behavior - possibly a program crash</p>
	*/
	public void delete()
	{
		// Locked so that an explicit delete() and the finalizer cannot both free the same native
		// object.
		synchronized(this)
		{
			if (nativeHandle != 0 && nativeTakeOwnership)
			{
				// Cleared before the native delete so that a repeated call skips the free.
				nativeTakeOwnership = false;
				nativeDeleteRenderable(nativeHandle);
			}
			// Zeroed even when the object was not owned, so getNativePtr() returns 0 and
			// toString() reports the object as unallocated.
			nativeHandle = 0;
		}
	}

	public String toString()
	{
		// 512 is only the starting capacity; the builder grows if the text is longer.
		StringBuilder buffer = new StringBuilder(512);

		// Only this method checks for a deleted handle. After delete() it prints a fixed message
		// instead of calling into native code.
		if (nativeHandle != 0)
		{
			buffer.append("SamplesPerPixel            = ");
			buffer.append(getSamplesPerPixel());
			buffer.append("\n");
			buffer.append("PhotometricInterpretation  = ");
			buffer.append(getPhotometricInterpretation());
			buffer.append("\n");
			buffer.append("Rows                       = ");
			buffer.append(getRows());
			buffer.append("\n");
			buffer.append("Columns                    = ");
			buffer.append(getColumns());
			buffer.append("\n");
			buffer.append("BitsAllocated              = ");
			buffer.append(getBitsAllocated());
			buffer.append("\n");
			buffer.append("BitsStored                 = ");
			buffer.append(getBitsStored());
			buffer.append("\n");
			buffer.append("HighBit                    = ");
			buffer.append(getHighBit());
			buffer.append("\n");
			buffer.append("Signed                     = ");
			buffer.append(isSigned());
			buffer.append("\n");
			buffer.append("PixelDataSize              = ");
			buffer.append(getPixelDataSize());
			buffer.append("\n");
			buffer.append("PixelAspectRatioVertical   = ");
			buffer.append(getPixelAspectRatioVertical());
			buffer.append("\n");
			buffer.append("PixelAspectRatioHorizontal = ");
			buffer.append(getPixelAspectRatioHorizontal());
			buffer.append("\n");
			buffer.append("LossyImageCompression      = ");
			buffer.append(isLossyImageCompression());
			buffer.append("\n");
			buffer.append("CompressionRatio           = ");
			buffer.append(getCompressionRatio());
			buffer.append("\n");
			buffer.append("ScaleFactor                = ");
			buffer.append(getScaleFactor());
			buffer.append("\n");
			buffer.append("TimeTotalTakenToLoad       = ");
			buffer.append(getTotalTimeTakenToLoad());
			buffer.append("\n");	
			buffer.append("TimeTakenToLoadHeader      = ");
			buffer.append(getTimeTakenToLoadHeader());
			buffer.append("\n");
			buffer.append("TimeTakenToAllocateMemmory = ");
			buffer.append(getTimeTakenToAllocateMemmory());
			buffer.append("\n");
			buffer.append("TimeTakenToLoadPixelData   = ");
			buffer.append(getTimeTakenToLoadPixelData());
			buffer.append("\n");
			buffer.append("Native Object Handle       = 0x");
			buffer.append(Long.toString(nativeHandle, 16));
		}
		else
		{
			buffer.append("Underlying native object is not allocated");
		}

		return buffer.toString();
	}
	
	protected final static native long nativeCreateRenderable();
	protected final static native void nativeDeleteRenderable(long nativeHandle);
	
	/** Native partial implementation of the PhotometricInterpretationType Java class */
	protected final static native int nativeGetPitInvalid();
	protected final static native int nativeGetPitMonochrome1();
	protected final static native int nativeGetPitMonochrome2();
	protected final static native int nativeGetPitRgb();
	protected final static native int nativeGetPitPaletteColor();
	protected final static native int nativeGetPitYbrFull();
	protected final static native int nativeGetPitYbrFull422();
	protected final static native int nativeGetPitYbrPartial422();
	protected final static native int nativeGetPitYbrPartial420();
	protected final static native int nativeGetPitYbrIct();
	protected final static native int nativeGetPitYbrRct();
	
	/** Native partial implementation of the buffer size methods */
	protected final static native int nativeGetIOBufferSize();
	protected final static native void nativeSetIOBufferSize(int ioBufferSize);
	
	/** Native partial implementation of the Renderable methods */
	protected final static native short nativeGetBitsAllocated(long nativeHandle);
	protected final static native void nativeSetBitsAllocated(long nativeHandle, short bitsAllocated);
	protected final static native short nativeGetBitsStored(long nativeHandle);
	protected final static native void nativeSetBitsStored(long nativeHandle, short bitsStored);
	protected final static native int nativeGetRows(long nativeHandle);
	protected final static native void nativeSetRows(long nativeHandle, int rows);
	protected final static native int nativeGetColumns(long nativeHandle);
	protected final static native void nativeSetColumns(long nativeHandle, int columns);
	protected final static native int nativeGetCompressionRatio(long nativeHandle);
	protected final static native void nativeSetCompressionRatio(long nativeHandle, int compressionRatio);
	protected final static native short nativeGetHighBit(long nativeHandle);
	protected final static native void nativeSetHighBit(long nativeHandle, short highBit);
	protected final static native boolean nativeGetLossyImageCompression(long nativeHandle);
	protected final static native void nativeSetLossyImageCompression(long nativeHandle, boolean lossyImageCompression);
	protected final static native int nativeGetPhotometricInterpretation(long nativeHandle);
	protected final static native void nativeSetPhotometricInterpretation(long nativeHandle, int photometricInterpretation);
	protected final static native int nativeGetPixelAspectRatioHorizontal(long nativeHandle);
	protected final static native void nativeSetPixelAspectRatioHorizontal(long nativeHandle, int pixelAspectRatioHorizontal);
	protected final static native int nativeGetPixelAspectRatioVertical(long nativeHandle);
	protected final static native void nativeSetPixelAspectRatioVertical(long nativeHandle, int pixelAspectRatioVertical);
	protected final static native void nativeSetPixelDataLittleEndian(long nativeHandle, boolean pixelDataLittleEndian);
	protected final static native long nativeGetPixelDataSize(long nativeHandle);
	protected final static native void nativeSetPlanarConfiguration(long nativeHandle, boolean planarConfiguration);
	protected final static native int nativeGetSamplesPerPixel(long nativeHandle);
	protected final static native void nativeSetSamplesPerPixel(long nativeHandle, int samplesPerPixel);
	protected final static native short nativeGetScaleFactor(long nativeHandle);
	protected final static native void nativeSetScaleFactor(long nativeHandle, short scaleFactor);
	protected final static native boolean nativeGetSigned(long nativeHandle);
	protected final static native void nativeSetSigned(long nativeHandle, boolean isSigned);
	protected final static native long nativeGetRequiredPixelDataBufferSize(long nativeHandle);
	protected final static native boolean nativeLoadFromFile(long nativeHandle, String filename);
	protected final static native boolean nativeLoadFromFile(long nativeHandle, String filename, short requestedScaleFactor);
	protected final static native void nativeSaveToFile(long nativeHandle, String filename);
	protected final static native void nativeSaveToFileLocked(long nativeHandle, String filename);
	protected final static native void nativeAllocatePixelData(long nativeHandle);
	
	protected final static native double nativeGetTotalTimeTakenToLoad(long nativeHandle);
	protected final static native double nativeGetTimeTakenToLoadHeader(long nativeHandle);
	protected final static native double nativeGetTimeTakenToLoadPixelData(long nativeHandle);
	protected final static native double nativeGetTimeTakenToAllocateMemmory(long nativeHandle);
	
	/**
	 * Must equal DEFAULT_IO_BUFFER_SIZE_STRING, since the string is the fallback that getProperty
	 * hands to parseInt when the property is absent.
	 */
	private static final int DEFAULT_IO_BUFFER_SIZE = 0x7D000;		// 512000 512KB
	private static final String DEFAULT_IO_BUFFER_SIZE_STRING = "512000";
	/**
	 * Lower and upper bounds for the startup clamp in the static block.
	 */
	private static final int MIN_IO_BUFFER_SIZE = 0x1000;			// 4096 4KB
	private static final int MAX_IO_BUFFER_SIZE = 0x100000;			// 1048576 1MB
}
