package com.torvodor.decompression;

import com.torvodor.dicomproxy.DICOMAttributeModification;
import com.torvodor.dicomproxy.DICOMLibProxy;
import com.torvodor.dicomproxy.ReadWritableDICOMDataObjectProxy;
import com.torvodor.dicomproxy.TransferSyntaxType;
import com.torvodor.io.SeekableFileInputStream;
import com.torvodor.io.SeekableInputStream;
import com.torvodor.util.InputBufferQueue;
import com.torvodor.util.NativeLibraryLoader;

/** Wrapper for the native functions used for image decompression.
 */
public class NDecompressor  {
	
	/**
	 * Each option is a single bit, so several can be ORed into a request's options mask.
	 */
	public final static int OPTION_NODEMO        = 0x0001;	// Don't use demographics file
	public final static int OPTION_NOWARNING   	 = 0x0002;	// No warning
	public final static int OPTION_ORIGINALSOP   = 0x0004;	// Use original SOP instance UID and Series UID
	public final static int OPTION_NOFIXUP   	 = 0x0008;	// Disable image fixup if present in image
	public final static int OPTION_NOPIXELVR		= 0x0010;	// Force Pixel data VR to US
	
    /**
     * A type of 0 is invalid, and DecompressionRequest always rejects it.
     */
    public final static int IMAGETYPE_INVALID    = 0x0000;	// Invalid image type
    public final static int IMAGETYPE_JPEG       = 0x0001;	// JPEG
    public final static int IMAGETYPE_JPEG2000   = 0x0002;	// JPEG2000
    public final static int IMAGETYPE_DICOM      = 0x0003;	// DICOM
    public final static int IMAGETYPE_AWARE      = 0x0004;	// Aware
    public final static int IMAGETYPE_LURATECH   = 0x0005;	// Luratech
    public final static int IMAGETYPE_RAW        = 0x0006;	// Raw data
    public final static int IMAGETYPE_JPEG2000LL  = 0x0007;	// JPEG2000 Loss-less

    static  {
		// Load the decompression library
		NativeLibraryLoader.loadLibrary("TorvodorDecompLib");
		
		// Load the DICOM lib
		NativeLibraryLoader.loadLibrary("DICOMLib");
	}


	/** Converts a file name extension to a decompressor image type
	 * 
	 * @param theMimeType
	 * @return  decompressor image type
	 */
	public static int mimeTypeToImageType(String theMimeType) {
		// Matching ignores case and expects the extension without its dot; "ddr" also maps to
		// DICOM, and IMAGETYPE_JPEG2000LL is never returned here.
		int aType = IMAGETYPE_INVALID;
		if ("jp2".equalsIgnoreCase(theMimeType))
			// JPEG 2000
			aType = IMAGETYPE_JPEG2000;
		else if ("jpg".equalsIgnoreCase(theMimeType))
			// JPEG
			aType = IMAGETYPE_JPEG;
		else if ("dcm".equalsIgnoreCase(theMimeType))
			// DICOM
			aType = IMAGETYPE_DICOM;
		else if ("ddr".equalsIgnoreCase(theMimeType))
			// DDR
			aType = IMAGETYPE_DICOM;
		else if ("ard".equalsIgnoreCase(theMimeType))
			// Aware
			aType = IMAGETYPE_AWARE;
		else if ("lwf".equalsIgnoreCase(theMimeType))
			// LuraTech
			aType = IMAGETYPE_LURATECH;
		else if ("raw".equalsIgnoreCase(theMimeType))
			// Raw Data
			aType = IMAGETYPE_RAW;
		return aType;
	}

	/**
	 * Creates a new NDecompressor with the given scale in the image decoding.
	 *
	 * @param[in] scale  factor by which to downscale images
	 */
	public NDecompressor(int scale) {
		// Stored as given; zero or negative scales are not checked.
		scaleFactor = scale;
	}

	/**
	 * Results for the decode*() methods: the DICOM library result code,
	 * the system error code and a decompressor message.
	 */
	public static class DecomprResult {
		/** result code **/
		public int    DLResultCode;
		/** system error code **/
		public int    SystemError;
		/** Decompressor message **/
		public String Message;

		/**
		 * Only one listener is kept; addListener replaces any earlier one.
		 */
		private RenderableListener itsListener;
		
		public void addListener(RenderableListener theListener) {
			itsListener = theListener;
		}

		/** Calls the RenderableListener to notify of new renderable
		 * 
		 * @param theFrameNumber  the frame that was renderable
		 * @param theRenderable  the renderable image object
		 * @return the listener's answer, or false if no listener is set
		 */
		public boolean renderableAvailable(int theFrameNumber, Renderable theRenderable) {
			if (itsListener != null) {
				return itsListener.renderableAvailable(theFrameNumber, theRenderable);
			} else  {
				return false;
			}
		}
		
		/** Returns a very nice string representation of the results
		 * 
		 * @return a string that represents the entire object
		 */
		@Override
		public String toString() {
			return "DICOM Library result code: " + DLResultCode + "\nSystem error code: " + 
					SystemError + "\nDecompressor message: " + Message;
		}

	}

	/** Uses the TorvodorDecompLib decompression library to decode the
	 *  data of an input buffer queue.
	 *
	 * @param[in] inputQueue       	initialized decompression stream
	 * @param[in] ddoHandle			handle to DICOM data object
	 * @param[in] imageType        	type, e.g. JPEG, JPEG2000 (see IMAGETYPE constants)
	 * @param[in] invertGrayScale 	true if grayscale image is to be inverted
	 * @param[in] frameNumber		the frame number to decompress
	 * @param[out] result          	returns result code and error message
	 * @return the decoded renderable image
	 */
	public native Renderable decodeInputBufferQueueToMemory
		(InputBufferQueue inputQueue,
		 long ddoHandle,
		 int imageType,
		 boolean invertGrayScale,
		 int frameNumber,
		 DecomprResult result);


	/**
	 * Decodes the image from the specified stream to memory.
	 *
	 * @param inSS a SeekableInputStream
	 * @param[in] ddoHandle			handle to DICOM data object
	 * @param invertGrayScale true if grayscale image is to be inverted
	 * @param depth the depth of resulting pixels
	 * @param[in] frameNumber		the frame number to decompress
	 * @param scale the scale factor
	 * @param result the result object
	 * @return the decoded renderable image
	 */
	public native Renderable decodeSeekableInputStreamToMemory
		(SeekableInputStream inSS,
		 long ddoHandle,
		 boolean invertGrayScale,
		 int depth,
		 int frameNumber,
		 int     scale,
		 DecomprResult result);

	public class JP2TilePartHandler {
		private boolean availableModifications = false;
		private long position = -1;
		/**
		 * getValue hands out this array itself, so changes made by a caller show up here.
		 */
		private byte[] value = new byte[4];
		public void setForModification(long thePosition, byte[] theValue) {
			// Exactly four bytes are copied; a null or shorter array ends the copy with an ignored
			// exception, leaving hasToBeModified false although position has already changed.
			try {
				this.position = thePosition;						
				for (int i=0; i<4; i++) {
					this.value[i] = theValue[i];
				}
				this.availableModifications = true;
			} catch (Exception e) {
			}
		}
		public boolean hasToBeModified() {
			return availableModifications;
		}
		public long getPosition() { return position; }
		public byte[] getValue() { return value; }
	}
	public native boolean checkTilePartHeader(String filename, JP2TilePartHandler theTilePartInfo);
	
	/** Calls the decompressor to decompress a multi-frame image to memory.
	 *  
	 * @param inSS  stream object representing the input source
	 * @param ddoHandle				  handle to DICOM data object
	 * @param imageType               type, e.g. JPEG, JPEG2000 (see IMAGETYPE constants)
	 * @param result                  returns result code and error message
	 * @return true if successful 
	 */
	public native boolean decodeMultiFrameImageToMemory
		(SeekableInputStream inSS,
		 long     ddoHandle,
		 int      imageType,
		 DecomprResult result);

	/** Marks the DICOM data object as reconstituted from a compressed image.
	 *  
	 * @param ddoHandle				handle to DICOM data object
	 * @return true if successful
	 */
	public native boolean markReconstituted(long ddoHandle);


	/** Uses the TorvodorDecompLib decompression library to decode the image
	 *  into the given DICOM data object.
	 *
	 * @param[in]  inSS            initialized decompression stream
	 * @param[in]  imageType       type, e.g. JPEG, JPEG2000 (see IMAGETYPE constants)
	 * @param[in]  invertGrayScale true if grayscale image is to be inverted
	 * @param[in]  ddoHandle			    Handle to DICOM data object
	 * @param[in]  demographicsFile path to the demographics file
	 * @param[in]  frameNumber		frame number to decompress
	 * @param[out] result          returns result code and error message
	 * @return true if successful
	 */
	public native boolean decodeOrtho
		(SeekableInputStream inSS,
		 int    imageType,
		 boolean invertGrayScale,
		 long ddoHandle,
		 String demographicsFile,
		 int	frameNumber,
		 DecomprResult result);


	/** Gets the scale factor for this instance, used to scale images. */
	public int getScaleFactor() {
		return scaleFactor;
	}

	// The scale factor with which to downscale the images
	private int scaleFactor = 1;

    /**
     * Decompresses an image file into a DICOM file. Uncompressed and
     * multi-frame images are copied instead of decompressed.
     * 
     * @param demoFileName path to the demographics file
     * @param imageFileName path to the image file
     * @param outFileName path to the output dicom file
     * @param modifications Optional DICOMAttributeModification array
     * @throws Exception on failure
     */
    public static void decompressImage(String demoFileName,
                                       String imageFileName,
                                       String outFileName,
                                       DICOMAttributeModification[] modifications) throws Exception
    {
    	DICOMLibProxy.initializeDICOMLib();

        // Guess the image type from the filename ending
        int imageType = NDecompressor.IMAGETYPE_DICOM;
        // The type stays DICOM when there is no dot after the first character, as in ".dcm"; an
        // unknown extension gives IMAGETYPE_INVALID.
        int pos = imageFileName.lastIndexOf('.');
        if (pos > 0) {
        	imageType = NDecompressor.mimeTypeToImageType(imageFileName.substring(pos+1));
        }

        ReadWritableDICOMDataObjectProxy ddo = new ReadWritableDICOMDataObjectProxy();
        SeekableFileInputStream pixelStream = null;
        long ddoHandle = 0;

        try {

        	// Find out if file is compressed or not
        	boolean copyOnly = false;
        	String lossyCompVal = null;
        	// The header is read only when no demographics file is given; with one, copyOnly stays
        	// false and the image is always decoded.
        	if (demoFileName == null) {
				// Only header needed:
				ddo.loadFromFile(imageFileName,
								 0x7FE0,
					    		 16,
					    		 false,	//Strict check not requred
					    		 null,	//No SOP Class
					    		 true);	//Read only header = true
				
				// Transfer syntax (0002,0010)
				String transferSyntax = ddo.getString(0x00020010);
				if (!TransferSyntaxType.isCompressed(transferSyntax))
					copyOnly = true;
				else
				{
					// Number of frames (0028,0008)
					String frameCountVal = ddo.getString(0x00280008);
					// An unparsable frame count is treated as a single frame, so the image is
					// decoded rather than copied.
					if (frameCountVal != null && frameCountVal.length() > 0) {
						long frames = 1;
						try {
							frames = Long.parseLong(frameCountVal);
						} catch (NumberFormatException ex) {
						}
						// Compressed multi-frame images are copied unchanged; the decode path
						// below requests frame 1 only.
						copyOnly = (frames > 1);
					}
				}
				lossyCompVal = ddo.getString("LossyImageCompression");
				// The header-only object is freed and replaced, so the copy or decode step starts
				// from a fresh proxy.
				ddo.freeInstance();
				ddo = new ReadWritableDICOMDataObjectProxy();
			}
        	
			if (copyOnly) {
				ddo.loadFromFileWithPendingPixelDataStream(imageFileName);
				// Modifications are applied on this path as well, so copied and decoded outputs
				// both carry them.
				if (modifications != null && modifications.length > 0)
				{
					ddo.applyModifications(modifications);
				}
				ddo.saveToFileWithPendingPixelDataStream(outFileName);
			} else {

	            // we need to determine what kind of compression was used
	            // Check LossyImageCompression attribute
	            if (lossyCompVal == null)
	            	lossyCompVal = ddo.getString("LossyImageCompression");
	            // Only the exact value "01" counts as lossy; a missing or different value is
	            // treated as lossless.
	            boolean lossyComp = "01".equals(lossyCompVal);

	            if (!lossyComp)
	            {
	                // check if we have a JPEG 2000 lossless image 
	                if (imageType == NDecompressor.IMAGETYPE_JPEG2000)
	                    imageType = NDecompressor.IMAGETYPE_JPEG2000LL;
	            }
	
	            NDecompressor aDecompressor = new NDecompressor(1);
	            DecomprResult decResult = new DecomprResult();
	            pixelStream = new SeekableFileInputStream(imageFileName);
	
	            // Reconsistitute this into an actual DICOM object
	            ddoHandle = ddo.lockHandle();
	            // decodeOrtho writes into the locked object for frame 1; on failure the result
	            // text goes into the exception.
	            if (!aDecompressor.decodeOrtho(pixelStream, imageType, !lossyComp, ddoHandle, demoFileName, 1, decResult))
	            	throw new Exception("Failed to decompress image file: " + imageFileName +
	                                    "  Result: " + decResult);
	    		// Modifications are applied after decoding, on top of what decodeOrtho wrote into
	    		// the object.
	    		if (modifications != null && modifications.length > 0)
	    		{
	    			ddo.applyModifications(modifications);
	    		}
	            ddo.saveToFile(outFileName, 
	            			   "EXAMPLECO",
	            			   "DICOM_CHAPTER_10_EXPLICIT_LITTLE_ENDIAN");
			}
        } finally {
        	// Unlocks only if the handle was taken; it stays 0 on the copy path or when a failure
        	// came before the lock.
        	if (ddoHandle != 0) {
        		ddo.unlockHandle();
        		ddoHandle = 0;
        	}
        	// Runs on every path, including after a failed load or decode.
        	ddo.freeInstance();
            // pixelStream is created only on the decode path, so it can still be null here.
            if (pixelStream != null)
            	pixelStream.close();
        }
    }

}
