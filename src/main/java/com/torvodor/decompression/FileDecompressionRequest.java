package com.torvodor.decompression;

/**
 *	Information needed to decompress an image stored in a file.
 */
public class FileDecompressionRequest extends DecompressionRequest 
{
	/** Tries to guess the image type from the file extension
	 * 
	 * @return  image type, or {@value NDecompressor#IMAGETYPE_INVALID} if unknown
	 */
	static private int getImageTypeFromName(String theFileName) {
		int imageType = NDecompressor.IMAGETYPE_INVALID;
		// The match is case-sensitive, unlike NDecompressor.mimeTypeToImageType, so "scan.JPG"
		// gives IMAGETYPE_INVALID and the request is rejected.
		if (theFileName.endsWith(".jp2"))
			// JPEG 2000
			imageType = NDecompressor.IMAGETYPE_JPEG2000;
		else if (theFileName.endsWith(".jpg"))
			// JPEG
			imageType = NDecompressor.IMAGETYPE_JPEG;
		else if (theFileName.endsWith(".dcm"))
			// DICOM
			imageType = NDecompressor.IMAGETYPE_DICOM;
		else if (theFileName.endsWith(".ard"))
			// Aware
			imageType = NDecompressor.IMAGETYPE_AWARE;
		else if (theFileName.endsWith(".lwf"))
			// Luratech
			imageType = NDecompressor.IMAGETYPE_LURATECH;
		return imageType;
	}

	/** Constructor
	 * @param imageFile  name of the image file
	 * @param thePixelPaddingValue  value of pad pixel
	 */
	public FileDecompressionRequest(String imageFile, int thePixelPaddingValue, long[] theMinMaxReturn) 
	{
		// A null name throws NullPointerException in getImageTypeFromName, and an unknown
		// extension makes the base constructor throw an Error.
		this(imageFile, getImageTypeFromName(imageFile), thePixelPaddingValue, theMinMaxReturn);
	}

	/** Constructor
	 * 
	 * @param imageFile  name of the image file
	 * @param demoFile  name of the DICOM demographics file
	 */
	public FileDecompressionRequest(String imageFile, String demoFile) {
		// Uses pad value 0 and no min/max array.
		this(imageFile, 0, null);
		this.demoFile = demoFile;
	}

	/** Constructor
	 * 
	 * @param imageFile  name of the image file
	 * @param demoFile  name of the DICOM demographics file
	 */
	public FileDecompressionRequest(String imageFile, String demoFile,	int thePixelPaddingValue, long[] theMinMaxReturn) {
		// Delegates first so the name and type checks run before demoFile is set.
		this(imageFile, thePixelPaddingValue, theMinMaxReturn);
		this.demoFile = demoFile;
	}
	
	/** Constructor
	 * 
	 * @param imageFile  name of the image file
	 * @param imageType  type, e.g. JPEG, JPEG2000 (see NDecompressor constants); unknown if {@value NDecompressor#IMAGETYPE_INVALID}
	 * @param thePixelPaddingValue  integer that represents value of pad pixel
	 */
	public FileDecompressionRequest(String imageFile, int imageType, int thePixelPaddingValue, long[] theMinMaxReturn) 
	{
		super(imageType, thePixelPaddingValue, theMinMaxReturn);
		// Only an explicitly typed call gets here with a null name; the name-guessing constructors
		// have already failed on it.
		if (imageFile == null)
			throw new Error("FileDecompressionRequest: null string for file name");
		this.imageFile = imageFile;
	}

	/** Constructor
	 * 
	 * @param imageFile  name of the image file
	 * @param demoFile  name of the DICOM demographics file
	 * @param imageType  type, e.g. JPEG, JPEG2000 (see NDecompressor constants); unknown if {@value NDecompressor#IMAGETYPE_INVALID}
	 * @param thePixelPaddingValue  integer that represents value of pad pixel
	 */
	public FileDecompressionRequest(String imageFile, String demoFile,
									 int imageType,
									 int thePixelPaddingValue, long[] theMinMaxReturn) {
		// Delegates first so the type and null-name checks run before demoFile is set.
		this(imageFile, imageType, thePixelPaddingValue, theMinMaxReturn);
		this.demoFile = demoFile;
	}

	// Set in constructor
	String imageFile   = null;
	String demoFile    = null;
}
