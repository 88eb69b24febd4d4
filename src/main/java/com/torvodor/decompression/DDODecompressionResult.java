package com.torvodor.decompression;

import com.torvodor.dicomproxy.DICOMDataObjectProxy;

/**
 * Specialized result-class for decompression to a DICOM data object
 * 
 *
 */
public class DDODecompressionResult extends DecompressionResult
{
    
    /**
     * Constructor
     * 
     * @param ddo The DDO
     */
	public DDODecompressionResult(DICOMDataObjectProxy ddo)
	{
		// The proxy is stored as given; a null ddo is accepted and later returned by getDDO.
		this.ddo = ddo;
	}

	/**
	 * Gets the DDO
	 * 
	 * @return The DDO
	 */
	public DICOMDataObjectProxy getDDO()
	{
		return ddo;
	}

	// Set in constructor
	DICOMDataObjectProxy  ddo = null;
}
