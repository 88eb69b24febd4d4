/*
 * Builds an XStream with default security, then whitelists class names read from the shared
 * MergePacsTrustedTypes singleton under two keys.
 */
package com.zennerel.xstream;

import com.zennerel.service.MergePacsTrustedTypes;
import com.thoughtworks.xstream.XStream;

import java.util.List;

public class PacsXStream extends XStream
{
	public PacsXStream()
	{
		super();
		// Runs before the allowTypes calls because it resets permissions, which would discard
		// names whitelisted earlier.
		setupDefaultSecurity(this);

		allowTypes(MergePacsTrustedTypes
			.getInstance()
			.getTrustedApplicationTypes("PreAllowTrustedTypes.FullNames")
			.stream()
			.toArray(String[]::new));

		List<String> allowedTrustedTypesFullNames = MergePacsTrustedTypes
			.getInstance()
			.getTrustedApplicationTypes("PacsXStream.AllowTrustedTypes.FullNames");

		// A null or empty second list adds nothing, leaving only the defaults and the pre-allowed
		// names.
		if (allowedTrustedTypesFullNames != null && !allowedTrustedTypesFullNames.isEmpty())
		{
			allowTypes(
				allowedTrustedTypesFullNames
					.stream()
					.toArray(String[]::new));
		}
	}
}
