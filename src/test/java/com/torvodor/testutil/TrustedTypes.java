/*
 * Loads the trusted-types properties resource from the test class path and passes it to the
 * MergePacsTrustedTypes singleton; call it before reading XML whose types must be allowed.
 */
package com.torvodor.testutil;

import java.io.InputStream;
import java.util.Properties;

import com.zennerel.service.MergePacsTrustedTypes;

/**
 * Hands the shipped trusted types to MergePacsTrustedTypes, as the library's caller does.
 */
public class TrustedTypes
{
    public static void initialize() throws Exception
    {
        Properties aProperties = new Properties();
        try (InputStream anIn = TrustedTypes.class.getClassLoader().getResourceAsStream(MergePacsTrustedTypes.MERGE_PACS_TRUSTED_TYPES_PROPERTIES_FILENAME))
        {
            aProperties.load(anIn);
        }
        MergePacsTrustedTypes.getInstance().initializeMergePacsTrustedTypes(aProperties);
    }
}
