package com.torvodor.util;

/**
 * Base64 encoding and decoding of byte arrays, over java.util.Base64.
 */
public class Base64
{
    public static String encode(byte[] theBytes)
    {
        // The basic encoder puts no line breaks in its output.
        return java.util.Base64.getEncoder().encodeToString(theBytes);
    }

    public static byte[] decode(String theString)
    {
        // The MIME decoder skips line breaks and other characters outside the alphabet, so wrapped
        // input decodes too.
        return java.util.Base64.getMimeDecoder().decode(theString);
    }
}
