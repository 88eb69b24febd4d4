package com.torvodor.decompression;

/**
 * Information needed to decompress an in-memory image at a particular address.  
 *
 */
public class BufferDecompressionRequest extends DecompressionRequest
{
	/**
	 * Constructor
	 * @param imageBuffer  address of the buffer containing the image (to be freed on exit)
	 * @param bufferSize  size of the image in bytes
	 * @param imageType  type, e.g. JPEG, JPEG2000 (see NDecompressor constants)
	 * @param thePixelPaddingValue  integer that represents value of padded pixel
	 */
	public BufferDecompressionRequest(long imageBuffer, long bufferSize, int imageType,
			long thePixelPaddingValue, long[] theMinMaxReturn)
	{
		// The base constructor throws an Error when imageType is IMAGETYPE_INVALID, so no buffer
		// fields are set for such a request.
		super(imageType, thePixelPaddingValue, theMinMaxReturn);
		this.imageBuffer = imageBuffer;
		this.bufferSize  = bufferSize;
	}

	/**
	 * Constructor
	 * @param imageBuffer  address of the buffer containing the image (to be freed on exit)
	 * @param bufferSize  size of the image in bytes
	 * @param imageType  type, e.g. JPEG, JPEG2000 (see NDecompressor constants)
	 * @param demoFile  name of the DICOM demographics file
	 * @param thePixelPaddingValue  integer that represents value of padded pixel
	 */
	public BufferDecompressionRequest(long imageBuffer, long bufferSize, int imageType, String demoFile,
			long thePixelPaddingValue, long[] theMinMaxReturn)
	{
		// Delegates first so the type check runs before demoFile is stored; the other constructor
		// leaves demoFile null.
		this(imageBuffer, bufferSize, imageType, thePixelPaddingValue, theMinMaxReturn);
		this.demoFile = demoFile;
	}

	long   imageBuffer = 0;
	long   bufferSize  = 0;
	String demoFile  = null;
}
