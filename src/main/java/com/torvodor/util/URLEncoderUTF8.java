/*
 * Builds URL query strings in which each key and value is UTF-8 form-encoded, either from a map or
 * by re-encoding an existing raw query. Pairs are joined with '&', and a key whose value is null
 * or empty is written without '='.
 */
package com.torvodor.util;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.StringTokenizer;

public class URLEncoderUTF8 {
  private static final String PARSE_PARAMETER_SEPARATORS = "&;";

  public static String encode( String s )
  {
    try
    {
        return java.net.URLEncoder.encode( s, "UTF-8" );
    }
    catch ( java.io.UnsupportedEncodingException enc )
    {
        // Runs only if UTF-8 is reported as unsupported; it falls back to the deprecated
        // platform-default encoder.
        return java.net.URLEncoder.encode( s );
    }
  }

    public static String getEncodedUrlArguments( Map<String, String> params )
    {
        StringBuilder encodedParams = new StringBuilder( );
        if ( params != null )
        {
            for ( String key : params.keySet() ) {
                // A separator is added only once the builder already holds a pair, so none leads
                // the result.
                if ( encodedParams.length( ) > 0 )
                    encodedParams.append( "&" );
                encodedParams.append( encode( key ) );

                String value = params.get( key );
                if ( !StringUtils.isNullOrEmpty( value ) )
                    encodedParams.append( "=" ).append( encode( value ) );
            }
        }
        return encodedParams.toString( );
    }

    public static String getEncodedUrlArguments( String urlQuery ) throws MalformedURLException
    {
        StringBuilder encodedParams = new StringBuilder( );
        if ( !StringUtils.isNullOrEmpty( urlQuery ) )
        {
            // Both '&' and ';' split pairs, but the output always uses '&'; the tokenizer skips
            // empty segments such as the one in "a=1&&b".
            StringTokenizer tokenizer = new StringTokenizer( urlQuery, PARSE_PARAMETER_SEPARATORS );
            while ( tokenizer.hasMoreTokens( ) )
            {
                if ( encodedParams.length( ) > 0 )
                    encodedParams.append( "&" );

                String parameter = tokenizer.nextToken( );
                // Splitting at the first '=' only turns "a=b=c" into key "a" and value "b=c";
                // "flag" becomes a bare key.
                int indexOf = parameter.indexOf( '=' );
                String key;
                String value;
                if ( indexOf == -1 )
                {
                    key = parameter;
                    value = null;
                }
                else
                {
                    key = parameter.substring( 0, indexOf );
                    value = parameter.substring( indexOf + 1 );
                }

                encodedParams.append( encode( key ) );
                if ( !StringUtils.isNullOrEmpty( value ) )
                    encodedParams.append( "=" ).append( encode( value ) );
            }
        }
        return encodedParams.toString( );
    }

}
