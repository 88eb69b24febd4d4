package com.zennerel.util;

import com.torvodor.dicomproxy.DICOMAttributeModification;
import com.torvodor.util.StringUtils;
import com.zennerel.mcw.MC;
import com.zennerel.mcw.MCfile;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utility class for Mergecom operations
 * 
 */
public class MergecomUtils
{
	private static final Logger itsLogger = Logger.getLogger(MergecomUtils.class);
	
	/**
	 * MergeCOM license claim 
	 */
	private static final String LICENSE_KEY = "XXXX-XXXX-XXXX";
	/**
	 * remember what INI file (if any) was used.
	 */
	private static String iniFileName;
	
	/**
	 * Method that initializes the basic properties of the Merge COM Toolkit
	 */
	public static boolean initializeMergeCOM(String theMergeINIFile)
	{
		// Returns false only when initialization throws; a missing INI file is logged as an error
		// but still reaches the final return true.
		try
		{
			// (re)initialize MC in a proper way
			if (MC.isInitialized())
			{
				//  Already initialized - log the ini file used and return
				itsLogger.info("MergeCOM-3 will NOT be initialized again using: " + theMergeINIFile
						+ ". It has been initialized using file: " + iniFileName);
				// Once MC is initialized, later calls never re-initialize, even with a different
				// INI file, so the file from the first successful call stays in effect.
				return true;
			}
			
			// Read the Merge ini file 
			File mergeiniFile = new File(theMergeINIFile);
			if (mergeiniFile.exists())
			{
				MC.initialize(mergeiniFile, LICENSE_KEY);
				// Recorded only after MC.initialize returns, so the message in the early return
				// names the file that actually succeeded.
				iniFileName = theMergeINIFile;
				itsLogger.info("MergeCOM-3 Toolkit Initialized successfully using ini file: " + theMergeINIFile);
			}
			else
			{
				itsLogger.error("Unable to find the Merge INI file '" + theMergeINIFile + "' for initializing the MergeCOM-3 Toolkit");
			}
			
			return true;
		}
		catch (Exception anException)
		{
			itsLogger.error("Exception Occured while initializing MergeCOM-3 Toolkit", anException);
			return false;
		}
	}
	
	/**
	 * Applies the given modifications to the given MCFile.
	 * 
	 * @param theMCFile 
	 * 			the MCFile need to update
	 * @param theModifications 
	 * 			the modifications to apply to the above MCFile
	 */
	public static void applyModifications(MCfile theMCFile, List<DICOMAttributeModification> theModifications)
	{
		// A null or empty list leaves the file untouched.
		if(null == theModifications || theModifications.isEmpty())
		{
			return;
		}
		
		// Each tag puts the group in the high 16 bits and adds the element, e.g. group 0x0010 and
		// element 0x0021 give 0x00100021. Entries apply in list order, so a later entry for the
		// same tag overrides an earlier one.
		for(DICOMAttributeModification attr : theModifications)
		{
			// build the tag from group and element
			int aTag = (attr.getGroup() << 16) + attr.getElement(); 
			// modifying Issuer of Patient ID (0010,0021) drops the Issuer of Patient ID Qualifiers Sequence (0010,0024)
			if(0x00100021 == aTag)
			{
				// Runs before the new value is set and on every change to 0010,0021, including one
				// that clears it.
				theMCFile.removeAttribute(0x00100024);
			}
			if(StringUtils.isNullOrEmpty(attr.getNewValue()))
			{
				// remove the tag if empty modification value - NULL
				theMCFile.setValue(aTag, null);
				continue;
			}
			theMCFile.setValue(aTag, attr.getNewValue());
		}
	}
	
	/**
	 * Applies the given modifications to the given MCFile.
	 * 
	 * @param theMCFile 
	 * 			the MCFile need to update
	 * @param theModifications 
	 * 			the modifications to apply to the above MCFile
	 */
	public static void applyModifications(MCfile theMCFile, DICOMAttributeModification[] theModifications)
	{
		// Same steps and order as the List overload; a null or empty array changes nothing.
		if(null == theModifications || 0 == theModifications.length)
		{
			return;
		}
		
		for(DICOMAttributeModification attr : theModifications)
		{
			// build the tag from group and element
			int aTag = (attr.getGroup() << 16) + attr.getElement(); 
			// modifying Issuer of Patient ID (0010,0021) drops the Issuer of Patient ID Qualifiers Sequence (0010,0024)
			if(0x00100021 == aTag)
			{
				theMCFile.removeAttribute(0x00100024);
			}
			if(StringUtils.isNullOrEmpty(attr.getNewValue()))
			{
				// remove the tag if empty modification value - NULL
				theMCFile.setValue(aTag, null);
			}
			else
			{
				theMCFile.setValue(aTag, attr.getNewValue());
			}
		}
	}
	
}
