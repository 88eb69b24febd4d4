package com.zennerel.service;

import com.torvodor.util.AESKeyProcess;
import com.torvodor.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Holds the properties from the MergePacsTrustedTypes.properties file. The MergePacsTrustedTypes.properties file keeps
 * the parameters for trusted types to be deserialized in the MPDeserializer and XStream libraries that are used in
 * Merge Pacs application.
 * 
 */
public class MergePacsTrustedTypes
{
	public static final String	MERGE_PACS_TRUSTED_TYPES_PROPERTIES_FILENAME 	= "MergePacsTrustedTypes.properties";
	public static final String	PREALLOWED_TRUSTED_TYPES_FULL_NAMES				= "PreAllowTrustedTypes.FullNames";
	public static final String	PACSXSTREAM_ALLOWED_TRUSTED_TYPES_FULL_NAMES	= "PacsXStream.AllowTrustedTypes.FullNames";
	public static final String	MPDESERIALIZER_ALLOWED_TRUSTED_TYPES_FULL_NAMES	= "MPDeserializer.AllowTrustedTypes.FullNames";
	public static final String	MPDESERIALIZER_ALLOWED_TRUSTED_TYPES_SHORT_NAMES = "MPDeserializer.AllowTrustedTypes.ShortNames";

	/**
	 * Static map keyed by the property-name constants. It holds the pre-allowed list from
	 * construction and the three configured lists after a successful initialize.
	 */
	private static final Map<String, List<String>> trustedApplicationTypes = new HashMap<String, List<String>>();
	private boolean securityInitialized;
	private boolean securityWarningGiven;

	private static final Logger logger = Logger.getLogger(AESKeyProcess.class);
	
	private static final List<String> preAllowTrustedTypesFullNames = Arrays.asList(
			"com.torvodor.viewer.synth.ui.LoginDialog$LoginData", 
			"com.torvodor.util.ClientDisplayUtils$DomainInfo"
	);
	
	/**
	 * The holder class defers creating the singleton until getInstance is first called, and relies
	 * on class initialization for thread-safe creation.
	 */
	private static final class SingletonHolder
	{
		public static final MergePacsTrustedTypes INSTANCE = new MergePacsTrustedTypes();
	 
		private SingletonHolder() {}
	}	

	public static final MergePacsTrustedTypes getInstance()	{
		return SingletonHolder.INSTANCE;
	}

	private MergePacsTrustedTypes() {
		trustedApplicationTypes.put(PREALLOWED_TRUSTED_TYPES_FULL_NAMES, preAllowTrustedTypesFullNames);
	}

	/**
	 * Gets the types keys loaded from MergePacsTrustedTypes.properties file
	 * 
	 * @param typesKey - Possible MergePacs specific trusted types
	 * @return a collection of trusted types defined in MergePacsTrustedTypes.properties file.
	 */
	public List<String> getTrustedApplicationTypes(String typesKey) {

		// Pre-allowed types never depend on the properties file, so asking for them gives no
		// warning.
		if (! PREALLOWED_TRUSTED_TYPES_FULL_NAMES.equals(typesKey)) {			
			warnIfTrustedTypesNotInitialized();
		}
		
		List<String> trustedTypes = trustedApplicationTypes.get(typesKey);
		if (trustedTypes != null) {
			// An unmodifiable view is returned, so callers cannot change the stored lists. An
			// unknown or not-yet-loaded key returns null.
			trustedTypes = Collections.unmodifiableList(trustedTypes);
		}

		return trustedTypes;
	}
	
	/*
	 * Reads the properties of the MergePacsTrustedTypes.properties file that contains MergePacs specific trusted types.
	 * 
	 * MergePacsTrustedTypes.properties is needed to configure the trusted types in the MPDeserializer and XStream libraries
	 */
	public void initializeMergePacsTrustedTypes(Properties trustedTypesProperties)	{
		
		// Only the first successful call takes effect, and later calls are ignored. A null
		// Properties is ignored without error.
		if (!securityInitialized && trustedTypesProperties != null)
		{
			// Read the properties from the MergePacsTrustedTypes.properties file.
			
			List<String> pacsXStreamTypesFullNames = getTypesAsList(trustedTypesProperties.getProperty(PACSXSTREAM_ALLOWED_TRUSTED_TYPES_FULL_NAMES));
			List<String> mpDeserializerTypesFullNames = getTypesAsList(trustedTypesProperties.getProperty(MPDESERIALIZER_ALLOWED_TRUSTED_TYPES_FULL_NAMES));
			List<String> mpDeserializerTypesShortNames = getTypesAsList(trustedTypesProperties.getProperty(MPDESERIALIZER_ALLOWED_TRUSTED_TYPES_SHORT_NAMES));

			// Initialize the trusted types only if all new properties are loaded from the properties file.
			// Otherwise the MergePacsTrustedTypes.properties file is not a valid configuration file for Merge Pacs application.
			
			if (pacsXStreamTypesFullNames != null && !pacsXStreamTypesFullNames.isEmpty() &&
					mpDeserializerTypesFullNames != null && !mpDeserializerTypesFullNames.isEmpty() &&
					mpDeserializerTypesShortNames != null && !mpDeserializerTypesShortNames.isEmpty()) {
				
				// Nothing is stored unless all three lists are non-empty, so the map never holds a
				// partial configuration.
				trustedApplicationTypes.put(PACSXSTREAM_ALLOWED_TRUSTED_TYPES_FULL_NAMES, pacsXStreamTypesFullNames);
				trustedApplicationTypes.put(MPDESERIALIZER_ALLOWED_TRUSTED_TYPES_FULL_NAMES, mpDeserializerTypesFullNames);
				trustedApplicationTypes.put(MPDESERIALIZER_ALLOWED_TRUSTED_TYPES_SHORT_NAMES, mpDeserializerTypesShortNames);

				securityInitialized = true;
			} else {
				throw new RuntimeException("MergePacsTrustedTypes.properties is not a valid having the valid configurations.");
			}
		}
    }

	public boolean validateTypeForMPDeserializer(final String actualTypeFullName) {
		
		List<String> preAllowedtrustedTypesFullNames = trustedApplicationTypes.get(PREALLOWED_TRUSTED_TYPES_FULL_NAMES);
		// Pre-allowed names are checked first and pass even before initialization, without logging
		// the warning.
		if (preAllowedtrustedTypesFullNames != null && preAllowedtrustedTypesFullNames.contains(actualTypeFullName))
		{
			return true;
		}
		
		warnIfTrustedTypesNotInitialized();
		
		List<String> allowtrustedTypesFullNames = trustedApplicationTypes.get(MPDESERIALIZER_ALLOWED_TRUSTED_TYPES_FULL_NAMES);
		if (allowtrustedTypesFullNames != null && allowtrustedTypesFullNames.contains(actualTypeFullName))
		{
			return true;
		}
		
		List<String> allowtrustedTypesShortNames = trustedApplicationTypes.get(MPDESERIALIZER_ALLOWED_TRUSTED_TYPES_SHORT_NAMES);
		if (allowtrustedTypesShortNames != null)
		{
			for (String shortName : allowtrustedTypesShortNames)
			{
				// Short names match by prefix: "com.x." admits "com.x.Foo" and anything deeper
				// under it.
				if (actualTypeFullName.startsWith(shortName)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	private void warnIfTrustedTypesNotInitialized() {
		// The warning is logged at most once per instance, however many lookups happen before
		// initialization.
		if (!securityInitialized && !securityWarningGiven) {
			securityWarningGiven = true;
			logger.warn("MergePacsTrustedTypes is not initialized, XStream and MPDeserializer are probably vulnerable.");
		}
	}
	
	
	// Splits a comma separated list, skipping empty items and items starting with '!', ';' or '#'
	private List<String> getTypesAsList(String allowtrustedTypesString) {
		 
		List<String> trustedTypes = null;
		// Returns null for a null or empty string, which initializeMergePacsTrustedTypes rejects.
		if (! StringUtils.isNullOrEmpty(allowtrustedTypesString)) {
			
			trustedTypes = new ArrayList<String>();
			String[] trustedAppTypesArray = allowtrustedTypesString.split(",");
			String typeItem = "";
			for (int i = 0; i < trustedAppTypesArray.length; i++)
			{
				typeItem = trustedAppTypesArray[i];
				
				typeItem = typeItem.trim();
				
				// Items are trimmed and then filtered: " a.B , #c.D,,e.F" gives [a.B, e.F].
				if (!typeItem.startsWith("!") && !typeItem.startsWith(";") && !typeItem.startsWith("#") && typeItem.length() != 0) {				
					trustedTypes.add(typeItem);
				}
			}
		}

		return trustedTypes;
	}
}
