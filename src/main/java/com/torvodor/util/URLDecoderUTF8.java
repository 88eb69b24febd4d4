/*
 * Decodes URL-encoded text as UTF-8, falling back to the platform default decode if UTF-8 is
 * refused.
 */
package com.torvodor.util;

public class URLDecoderUTF8 {

  public static String decode( String s )
  {
    try
    {
        return java.net.URLDecoder.decode( s, "UTF-8" );
    }
    catch ( java.io.UnsupportedEncodingException enc )
    {
        return java.net.URLDecoder.decode( s );
    }
  }

}
