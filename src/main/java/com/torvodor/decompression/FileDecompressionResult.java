package com.torvodor.decompression;

/**
 * Specialized result class for decompression to file
 * 
 *
 */
public class FileDecompressionResult extends DecompressionResult
{
    
    /**
     * Constructor
     * 
     * @param dicomFile The DICOM file
     * @param AETitle The AE title
     */
	public FileDecompressionResult(String dicomFile, String AETitle)
	{
		// Both values are stored as given; no null or format check is made.
		this.dicomFile = dicomFile;
		this.AETitle   = AETitle;
	}

	// Set in constructor
	String dicomFile = null;
	String AETitle   = null;
}
