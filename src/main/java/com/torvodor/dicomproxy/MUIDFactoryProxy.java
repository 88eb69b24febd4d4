package com.torvodor.dicomproxy;

import com.torvodor.util.NativeLibraryLoader;

/** A native factory class for getting a UID.
 * 
 */
public class MUIDFactoryProxy
{
	/**
	 * nativeGetUID depends on this library, which loads once when the class is initialized.
	 */
	static
	{
		NativeLibraryLoader.loadLibrary("DICOMLibProxy");
	}
	
	public static String getUID()
	{
		return nativeGetUID();
	}
	
	private native static String nativeGetUID();
}
