package com.torvodor.dicomproxy;

import com.torvodor.util.TORVODOREnv;
import com.torvodor.util.DirectoryLocator;
import com.torvodor.util.NativeLibraryLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * This class acts as a proxy to access the DICOM library. It provides an
 * initialization routine which must be called before any other DICOM library
 * function can be called.
 */

public class DICOMLibProxy implements DICOMProxyInterface
{
	/** Track whether the DICOM Library has been initialized or not. */
	private static boolean itsDicomLibInitialized = false;

	/** Initialize the DICOM library being loaded */
	static
	{
		// Keeps DICOMLib loaded ahead of DICOMLibProxy, which holds the native methods declared
		// here.
		NativeLibraryLoader.loadLibrary("DICOMLib");
		NativeLibraryLoader.loadLibrary("DICOMLibProxy");		
	}

	/**
	 * Validate the Microsoft Windows CRT process heap
	 * 
	 * @param theThrowException
	 *            if true, a RuntimeException is thrown if the heap validation
	 *            fails.
	 * @return the results of HeapValidate() if theThrowException is false
	 */
	private static native boolean nativeValidateCRTHeap(
			boolean theThrowException);

	/**
	 * Validate the default Microsoft Windows heap
	 * 
	 * @param theThrowException
	 *            if true, a RuntimeException is thrown if the heap validation
	 *            fails.
	 * @return the results of HeapValidate() if theThrowException is false
	 */
	private static native boolean nativeValidateDefaultProcessHeap(
			boolean theThrowException);

	/**
	 * Sets the status of the low-fragmentation heap for the Microsoft Windows
	 * CRT heap
	 * 
	 * @param theValue
	 *            the value to set.
	 * @return the results of HeapSetInformation()
	 */
	private static native boolean nativeSetLowFragmentationHeapForCRTHeap(
			boolean theValue);


	/**
	 * Validate all Microsoft Windows heaps for the process. This interface
	 * should be used with discretion because the underlying validation can be
	 * timely.
	 * 
	 * @param theThrowException
	 *            if true, a RuntimeException is thrown if the heap validation
	 *            fails.
	 * @return the results of HeapValidate() if theThrowException is false
	 */
	private static native boolean nativeValidateAllHeaps(
			boolean theThrowException);

	/**
	 * Set the default data dictionary. A default data dictionary must be set to
	 * initialize the DICOM library.
	 * 
	 * @param theDataDict
	 *            the default data dictionary.
	 * @return DICOM_PROXY_SUCCESS if the default data dictionary was set properly.<br>
	 *         DICOM_PROXY_ERROR if theDataDict is null or does not exist or setting of the 
	 *         default data dictionary failed for some other reason.
	 */
	private native static int nativeSetDefaultDataDictionary(String theDataDict);

	/**
	 * Set the default UID dictionary. A default UID dictionary must be set to
	 * initialize the DICOM library.
	 * 
	 * @param theUidDict
	 *            the default UID dictionary.
	 * @return DICOM_PROXY_SUCCESS if the default UID dictionary was set properly.<br>
	 *         DICOM_PROXY_ERROR if theUidDict is null or does not exist or setting of the 
	 *         default UID dictionary failed for some other reason.
	 */
	private native static int nativeSetDefaultUIDDictionary(String theUidDict);

	/**
	 * Set the default max pdu send length.
	 * 
	 * @param thePduLength
	 *            the max pdu send length
	 *            
	 * @return DICOM_PROXY_SUCCESS if the default max pdu send length was set properly.<br>
	 *         DICOM_PROXY_ERROR if setting of the default max pdu send length failed
	 *         for some other reason.
	 */
	private native static int nativeSetDefaultMaxPDUSendLength(int thePduLength);

	/**
	 * Set the default private dictionary.
	 * 
	 * @param thePrivateDict
	 *            the default private dictionary.
	 *            
	 * @return DICOM_PROXY_SUCCESS if the default private dictionary was set properly.<br>
	 *         DICOM_PROXY_ERROR if thePrivateDict is null or does not exist or setting of the 
	 *         default private dictionary failed for some other reason.
	 */
	private native static int nativeSetDefaultPrivateDictionary(String thePrivateDict);
	
	/**
	 * 
	 * @return a String representation of the calculated heap sizes.
	 */
	private native static String nativeCalculateHeapSizes();
	
	/**
	 * 
	 * @return a String representation of the native heap handles.
	 */
	private native static String nativeGetHeapHandles();
	
	/**
	 * Sets the default time to wait in seconds for a file lock.
	 * 
	 * @param theDefaultFileLockWaitTime
	 *            the default time to wait file lock.
	 *            
	 * @return DICOM_PROXY_SUCCESS if the default time to wait for a file lock was set properly.<br>
	 *         DICOM_PROXY_ERROR if setting of the default time to wait for a file lock failed
	 *         for some other reason.
	 */
	private native static int nativeSetDefaultFileLockWaitTime(int theDefaultFileLockWaitTime);	

	/**
	 * Get the tag name for the given tag number.
	 * 
	 * @param theTagNumber
	 *            the tag number 
	 *            
	 * @return The tag name or null if the tag could not be found.
	 */
	private native static String nativeGetTagName(int theTagNumber);

	/**
	 * Get the tag number for the given tag name.
	 * 
	 * @param theTagName
	 *            the tag name
	 *            
	 * @return The tag number or zero if the tag could not be found.
	 */
	private native static int nativeGetTagByName(String theTagName);

	/**
	 * Returns the native heap handles in a String representation.
	 * 
	 * @return the native heap handles
	 */
	public static String getNativeHeaphandles()
	{
		return nativeGetHeapHandles();
	}

	/**
	 * Calculates the heap sizes from the heap blocks returned by HeapWalk
	 * 
	 * @return the heap sizes in a String representation.
	 */
	public static String calculateHeapSizes()
	{
		return nativeCalculateHeapSizes();
	}

	/**
	 * Validates the Microsoft Windows CRT process heap.
	 * 
	 * @param theThrowException
	 *            if true, a RuntimeException is thrown if the heap validation
	 *            fails.
	 *            
	 * @return the results of HeapValidate() if theThrowException is false
	 */
	public static boolean validateCRTHeap(boolean theThrowException)
	{
		return nativeValidateCRTHeap(theThrowException);
	}

	/**
	 * Validates the default Microsoft Windows process heap.
	 * 
	 * @param theThrowException
	 *            if true, a RuntimeException is thrown if the heap validation
	 *            fails.
	 * @return the results of HeapValidate() if theThrowException is false
	 */
	public static boolean validateDefaultProcessHeap(
			boolean theThrowException)
	{
		return nativeValidateDefaultProcessHeap(theThrowException);
	}

	/**
	 * Validate all Microsoft Windows heaps for the process. This interface
	 * should be used with discretion because the underlying validation can be
	 * timely.
	 * 
	 * @param theThrowException
	 *            if true, a RuntimeException is thrown if the heap validation
	 *            fails.
	 * @return true if all heaps are valid
	 */
	public static boolean validateAllHeaps(boolean theThrowException)
	{
		return nativeValidateAllHeaps(theThrowException);
	}

	/**
	 * Sets the status of the low-fragmentation heap for the Microsoft Windows
	 * CRT heap
	 * 
	 * @param theValue
	 *            the value to set.
	 * @return the results of HeapSetInformation()
	 */
	public static boolean setLowFragmentationHeapForCRTHeap(boolean theValue)
	{
		return nativeSetLowFragmentationHeapForCRTHeap(theValue);
	}

	/**
	 * Initialize the DICOM library. This method must be called before any other
	 * DICOM library operations can be called. Does nothing if the library has
	 * already been initialized.
	 * 
	 * @param theRoot
	 *            the path of the file system root of the application; if null,
	 *            the TORVODOR_ROOT environment value or the installation
	 *            directory is used
	 * @throws DICOMProxyException
	 *             if a DICOM error occurs during initialization of the DICOM
	 *             library.
	 */
	
	public static synchronized void initializeDICOMLib(String theRoot)
			throws DICOMProxyException
	{
		// The class lock covers the whole setup, and the flag is set only at the end. A throw from
		// any dictionary step leaves the library uninitialized, and the next call starts over,
		// setting every dictionary again.
		if (! itsDicomLibInitialized)
		{

			// The PDU send length is fixed here and not read from the properties file.
			final int aDefaultMaxPDUSendLength = 100000;

			// The root is chosen in this order: the explicit argument, then the TORVODOR_ROOT
			// environment value, then the installation directory.
			String anTorvodorRoot = theRoot == null ? TORVODOREnv.getEnv("TORVODOR_ROOT") : theRoot;
			if (anTorvodorRoot == null)
			{
				anTorvodorRoot = DirectoryLocator.getApplicationInstallationDirectory().getAbsolutePath();
			}
			// All configuration files are expected under <root>/config, such as
			// <root>/config/DICOM.dct.
			final String aDefaultDataDictionary = anTorvodorRoot
				+ File.separator + "config" + File.separator + "DICOM.dct";
			final String aDefaultUIDDictionary = anTorvodorRoot
				+ File.separator + "config" + File.separator + "UID.dct";
			final String aDefaultPrivateDictionary = anTorvodorRoot
				+ File.separator + "config" + File.separator + "TORVODOR0.dct";

			// Data, UID and private dictionaries are set before the PDU length and the file-lock
			// wait. Each throws DICOMProxyException when the native call returns 0, and that skips
			// every later step.
			setDefaultDataDictionary(aDefaultDataDictionary);
			setDefaultUIDDictionary(aDefaultUIDDictionary);
			setDefaultPrivateDictionary(aDefaultPrivateDictionary);
			setDefaultMaxPDUSendLength(aDefaultMaxPDUSendLength);

			final String aDicomLibPropertiesFile = anTorvodorRoot
				+ File.separator + "config" + File.separator + "DICOMLibProxy.properties";

			final Properties aDicomLibProperties = new Properties();

			final String theDefaultFileLockWaitTime;

			// A missing or unreadable properties file is only reported on standard output. Setup
			// continues, and the wait falls back to 240.
			try
			{
				aDicomLibProperties.load(new FileInputStream(new File(
						aDicomLibPropertiesFile)));
			}
			catch (final IOException anException)
			{
				System.out.println("Error loading property file " + aDicomLibPropertiesFile);
			}

			// An absent property yields "240". An unparseable one, such as "4m", also ends up as
			// 240 after a printed message. Any integer that parses, negative included, is passed
			// through unchanged.
			theDefaultFileLockWaitTime = aDicomLibProperties.getProperty("com.torvodor.dicomproxy.DefaultMaxFileLockingWait", "240");

			int aDefaultMaxFileLockingWait = 240;

			try
			{
				aDefaultMaxFileLockingWait = Integer
						.parseInt(theDefaultFileLockWaitTime);
			}
			catch (final NumberFormatException aNumberFormatException)
			{
				System.out.println("Error in parsing a property com.torvodor.dicomproxy.DefaultMaxFileLockingWait to int value "
						+ theDefaultFileLockWaitTime + " root cause " + aNumberFormatException.getMessage());
			}

			setDefaultFileLockWaitTime(aDefaultMaxFileLockingWait);

			// Set last, so only a fully completed setup is recorded.
			itsDicomLibInitialized = true;
		}
	}

	/**
	 * Returns whether the DICOM library has been initialized.
	 * 
	 * @return true if the DICOM library has been initialized
	 */
	public static synchronized boolean isDICOMLibInitialized()
	{
		// Synchronized so the reader sees the flag as written under the same class lock.
		return itsDicomLibInitialized;
	}

	/**
	 * Initialize the DICOM library. This method must be called before any other
	 * DICOM library operations can be called.
	 * 
	 * Equivalent to initializeDICOMLib(null).
	 * 
	 * @throws DICOMProxyException
	 *             if a DICOM error occurs during initialization of the DICOM
	 *             library.
	 */
	public static synchronized void initializeDICOMLib()
			throws DICOMProxyException
	{
		// The nested call re-enters the class lock it already holds, which Java monitors allow.
		initializeDICOMLib(null);
	}

	/**
	 * Sets the default data dictionary. A default data dictionary must be set
	 * to initialize the DICOM library.
	 * 
	 * @param theDataDict
	 *            the default data dictionary.
	 * 
	 * @throws DICOMProxyException
	 *             if the dictionary object could not be created properly,
	 *             typically this is because the file does not exist.
	 */
	public static void setDefaultDataDictionary(String theDataDict)
			throws DICOMProxyException
	{
		// The native call returns 0 on failure. Any other value counts as success.
		if (nativeSetDefaultDataDictionary(theDataDict) == 0)
		{
			throw new DICOMProxyException(
					"DICOMLibProxy: failed to set default data dictionary from file \""
							+ theDataDict + "\"");
		}
	}

	/**
	 * Sets the default UID dictionary. A default UID dictionary must be set to
	 * initialize the DICOM library.
	 * 
	 * @param theUidDict
	 *            the default UID dictionary.
	 * 
	 * @throws DICOMProxyException
	 *             if the dictionary object could not be created properly,
	 *             typically this is because the file does not exist.
	 */
	public static void setDefaultUIDDictionary(String theUidDict)
			throws DICOMProxyException
	{
		// The native call returns 0 on failure. Any other value counts as success.
		if (nativeSetDefaultUIDDictionary(theUidDict) == 0)
		{
			throw new DICOMProxyException(
					"DICOMLibProxy: failed to set default UID dictionary from file \""
							+ theUidDict + "\"");
		}
	}

	/**
	 * Sets the default private dictionary.
	 * 
	 * @param thePrivateDict
	 *            the default private dictionary.
	 * 
	 * @throws DICOMProxyException
	 *             if the dictionary object could not be created properly,
	 *             typically this is because the file does not exist.
	 */
	public static void setDefaultPrivateDictionary(String thePrivateDict)
			throws DICOMProxyException
	{
		// The native call returns 0 on failure. Any other value counts as success.
		if (nativeSetDefaultPrivateDictionary(thePrivateDict) == 0)
		{
			throw new DICOMProxyException(
					"DICOMLibProxy: failed to set default private dictionary from file \""
							+ thePrivateDict + "\"");
		}
	}

	/**
	 * Sets the default max pdu send length.
	 * 
	 * @param thePduLength
	 *            the max pdu send length
	 * 
	 * @throws DICOMProxyException
	 */
	public static void setDefaultMaxPDUSendLength(int thePduLength)
			throws DICOMProxyException
	{
		// The native call returns 0 on failure. Any other value counts as success.
		if (nativeSetDefaultMaxPDUSendLength(thePduLength) == 0)
		{
			throw new DICOMProxyException(
					"DICOMLibProxy: failed to set default MaxPDUSendLength to "
							+ thePduLength);
		}
	}

	/**
	 * Sets the default time to wait in seconds for a file lock.
	 * 
	 * @param theDefaultFileLockWaitTime
	 *            the default time to wait file lock.
	 * 
	 * @throws DICOMProxyException
	 */
	public static void setDefaultFileLockWaitTime(
			int theDefaultFileLockWaitTime) throws DICOMProxyException
	{
		// The native call returns 0 on failure. Any other value counts as success.
		if (nativeSetDefaultFileLockWaitTime(theDefaultFileLockWaitTime) == 0)
		{
			throw new DICOMProxyException(
					"DICOMLibProxy: failed to set default DefaultFileLockWaitTime to "
							+ theDefaultFileLockWaitTime);
		}
	}

	/**
	 * Get the tag name for the given tag number.
	 * 
	 * @param tagNumber
	 *            the tag number 
	 *            
	 * @return The tag name or null if the tag could not be found.
	 */
	public static String getTagName(int tagNumber)
	{
		return nativeGetTagName(tagNumber);
	}

	/**
	 * Get the tag number for the given tag name.
	 * 
	 * @param tagName
	 *            the tag name
	 *            
	 * @return The tag number or zero if the tag could not be found.
	 */
	public static int getTagByName(String tagName)
	{
		// Zero means the name was not found, so check for it before using the result as a tag.
		return nativeGetTagByName(tagName);
	}	
}
