package com.torvodor.dicomproxy;

public class DICOMClusterProxy extends DICOMObjectProxy
{
	/**
	 * Creates a DICOM object to represent a DICOM cluster.
	 *
	 * @throws DICOMProxyException
	 */
	public DICOMClusterProxy() throws DICOMProxyException
	{
		super(0);
	}

	/**
	 * Creation and copy return the native object as a long handle.
	 */
	protected native long nativeCreateInstance(int valueType);

	protected native long nativeCopyInstance(long nativeInstance);
}
