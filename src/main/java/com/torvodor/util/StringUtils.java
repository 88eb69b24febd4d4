package com.torvodor.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.CharacterIterator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Provides convenience methods for interacting with Strings.
 */
public class StringUtils
{

   /**
    * Empty String variable.
    */
   public static final String EMPTYSTR = "";

   /**
    * Null String variable.
    */
   public static final String NULLSTR = "null";

   /**
    * Undefined String variable.
    */
   private static final String UNDEFINEDSTR = "undefined";
   /**
    * Constructor.
    */
   public StringUtils()
   {
   }

   /**
    * Returns a long value of a string.
    * @param s the string.
    * @return the long value.
    */
   public static long stringToLong(String s)
   {
      return Long.parseLong(s);
   }

   /**
    * Returns an int value of a string.
    * @param s the string.
    * @return the int value.
    */
   public static int stringToInt(String s)
   {
      return Integer.parseInt(s);
   }

   /**
    * Returns a short value of a string.
    * @param s the string.
    * @return the short value.
    */
   public static short stringToShort(String s)
   {
      return Short.parseShort(s);
   }

   /**
    * Returns a byte value of a string.
    * @param s the string.
    * @return the byte value.
    */
   public static byte stringToByte(String s)
   {
      return Byte.parseByte(s);
   }

   /**
    * Returns a float value of a string.
    * @param s the string.
    * @return the float value.
    */
   public static float stringToFloat(String s)
   {
      return Float.parseFloat(s);
   }

   /**
    * Returns a double value of a string..
    * @param s the string.
    * @return the double value.
    */
   public static double stringToDouble(String s)
   {
      return Double.parseDouble(s);
   }

   /**
    * Convert a String into an SQL Timestamp object.
    * @param s the timestamp string. A null or blank string gives null.
    * @return the Timestamp object.
    */
   public static Timestamp stringToTimestamp(String s)
   {
      try
      {
         if (s == null || s.trim().length() == 0)
         {
            return null;
         }
         return Timestamp.valueOf(s);
      } catch (IllegalArgumentException e)
      {
         throw new RuntimeException("Failed to parse string to timestamp: " + s + ", exception is " + e);
      }

   }

   /**
    * Convert a given timestamp string to a Java Date object.
    *
    * @param theString - the timestampString.  This should be of the form "yyyy-MM-dd HH:mm:ss.SSS"
    * @return The Date object corresponding to the given String.
    */
   public static Date timestampStringToDate(final String theString)
   {
      try
      {
         return Date.from(LocalDateTime.parse(theString, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")).atZone(ZoneId.systemDefault()).toInstant());
      }
      catch (final DateTimeParseException anException)
      {
         try
         {
            return Date.from(LocalDateTime.parse(theString, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS")).atZone(ZoneId.systemDefault()).toInstant());
         }
         catch (final DateTimeParseException anException2)
         {
            try
            {
               return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(theString);
            }
            catch (final ParseException anException3)
            {
               return null;
            }
         }
      }
   }

   /**
    * Convert a Java Date object to a timestamp-style string.  This method assumes that
    * the value of the Date parameter is in the local timezone.  See SQL timestamp specs
    * for more information.
    *
    * @param theDate - the Date object representing the local timezone time.
    * @return a mysql timestamp for the Date parameter - i.e., "yyyy-MM-dd HH:mm:ss.SSS"
    */
   public static String dateToTimestampString(final Date theDate)
   {
      try
      {
         return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(theDate);
      }
      catch (Exception e)
      {
         return null;
      }
   }

   /**
    *
    * Splits a String into tokens using the provided delim String. Uses a
    * String tokenizer to split the string into an array of String tokens.
    * The delimiter is entirely consumed with this call, meaning that
    * empty tokens will be swallowed. For example: "ab.cd......Ef." split by
    * "." would yield and array of size 3 containing "ab","cd","Ef".
    *
    * @param s the String to split.
    * @param delim the delimeter used to break s into tokens
    * @return an array of String tokens. If s is null, null will be returned.
    */
   public static String [] split(String s, String delim)
   {
      if (s == null)
      {
         return null;
      }

      List<String> tokens = new ArrayList<String>();
      StringTokenizer tokenizer = new StringTokenizer(s, delim);
      while (tokenizer.hasMoreTokens())
      {
         tokens.add(tokenizer.nextToken().trim());
      }

      return tokens.toArray(new String[tokens.size()]);
   }

   /**
    *
    * Splits a String into tokens using the provided delim String. Each
    * character in the delim string is used as a delimiter. Empty tokens
    * are preserved by this method - a consecutive sequence of delimiter
    * characters will yeild one empty String token.
    *
    * @param s the String to split.
    * @param delim the delimeter used to break s into tokens, with each character in the
    * string used as an instance of a delimiter. For example, "FOO " will cause split to be
    * broken up based on the characters "F","O", and " ".
    * @return an array of String tokens. If s is null, null will be returned.
    * If delim is an empty string or null, then s is returned, wrapped in a String array.
    */
   public static String[]  split2(String s, String delim)
   {
      if (s == null)
      {
         return null;
      }

      if ((delim == null) || (delim.length() ==0))
      {
         return new String[] {s};
      }

      List<String> tokens = new ArrayList<String>();

      char[] characters = s.toCharArray();
      char[] delimiterCharacters = delim.toCharArray();
      int start = 0;
      // Seek for delimiter characters in the string.  When one is found, grab the token
      // between the previous token and this delim.
      for (int i = 0; i < characters.length; i++)
      {
         if (charInCharArray(delimiterCharacters, characters[i]))
         {
            String tokenString = new String(characters, start, i - start);
            tokens.add(tokenString.trim());
            start = i + 1; // increment to the next character so we don't catch delim
         }
      }
      // Catch the last token in characters that doesn't have a delimiter after it.
      if (start < characters.length)
      {
         String tokenString = new String(characters, start, characters.length - start);
         tokens.add(tokenString.trim());
      }
      else if (characters.length > 0 && charInCharArray(delimiterCharacters, characters[characters.length - 1]))
      {
         // If there is a delimiter at the end of characters, add an empty String.  This
         // allows splits to normally create an array of n tokens when there are n-1 delimiters
         // in a character array, even when the last token is empty.
         tokens.add("");
      }

      return tokens.toArray(new String[tokens.size()]);
   }

   /** Private method used by split2 to determine if a character is inside a character array.  It would
    * be better if this were a convenience method in the java.lang.Character class!
    * @param characterArray the character array
    * @param character the character for which to seek
    * @return true if character is in characterArray, false if it is not, or if characterArray is null.
    *
    */
   private static boolean charInCharArray(char[] characterArray, char character)
   {
      if (characterArray == null)
      {
         return false;
      }

      for (int i = 0; i < characterArray.length; i++)
      {
         if (characterArray[i] == character)
         {
            return true;
         }
      }

      return false;
   }


   /**
    * Returns the String representation of the passed byte in hex format.
    * Neat!
    * @param data the byte
    * @return the String
    */
   public static String toHexString(byte data)
   {
      return leadingZeros(Integer.toHexString(data),2);
   }

   /**
    * Returns the String representation of the passed short in hex format.
    * @param data the short
    * @return the String
    */
   public static String toHexString(short data)
   {
      return leadingZeros(Integer.toHexString(data),4);
   }

   /**
    *
    * Returns the String representation of the passed int in hex format.
    * @param data the int
    * @return the String
    */
   public static String toHexString(int data)
   {
      return leadingZeros(Integer.toHexString(data),8);
   }

   /**
    * Returns "0x" followed by the last four hex digits of the given value,
    * padded with leading zeros, e.g. 8 gives 0x0008.
    * @param data the value
    * @return a string
    */
   public static String toDICOMHexString(int data)
   {
      return "0x" + (leadingZeros(Integer.toHexString(data),4));
   }

   /**
    * Leading zeros.
    * @param val the val
    * @param length the length
    * @return the string
    */
   private static String leadingZeros(String val, int length)
   {
      String s= "0000000000000000000" + val;
      return s.substring(s.length()-length);
   }
   
   /**
     * This method converts long to a string representation, up to
     * the totalLength value provided.
     * @param val the val
     * @param totalLength the total length
     * @return the string
     */
	public static String leadingZeros(long val, int totalLength)
	{
		  String aResult;
		  // build our own leading 0 string, a bit easier to use.
		  StringBuilder aZeroBuilder = new StringBuilder();
		  for (int i = 0; i < totalLength; i++)
		  {
			  // if our value is negative, replace our 0's with 9's
			  if (val < 0)
			     aZeroBuilder.append("9");
			  else
				 aZeroBuilder.append("0");
		  }
		  int index = Math.max((val + "").length(), totalLength);

		  if (val < 0)
		  {
			  // negative values start after our negative sign, so
			  // just find the last x chars from our ten's complement string.
			  aResult = aZeroBuilder.toString() + (-val) + "";
			  aResult = "-" + aResult.substring(aResult.length() - index + 1);
		  }
		  else
		  {
			  aResult = aZeroBuilder.toString() + val + "";
			  aResult = aResult.substring(aResult.length() - index);
		  }
		  return aResult;
	}
	
	/** 
	 * Get the nines' complement of the given value, using as many nines as the value
	 * has digits.  For negative values the sign counts as a digit, so one nine fewer
	 * is used and the result stays negative.
	 * @param val - the value we need the complement of.
	 * @return - the complement as a string
	 */
	public static String getNineComplement(long val)
	{
	  int length = Long.toString(val).length();
	  // Negative values: the sign takes one of the counted characters
	  if (val < 0)
	  {
		  return (long)(-( Math.pow(10, (length-1)) - 1)-val) + "";
	  }
      
	  // For positive values, we'll do a 9's (or 99's, 999's, etc.) complement
	  return (long)(Math.pow(10, length) - 1 - val) + "";
	}


   /**
    * This method escapes the specified character, {@code c} (really any character, though
    * {@code c} is designed to be a delimeter) in the specified string, {@code s}, by putting
    * the escape character {@code esc} immediately in front of each found instance.
    *
    * This method is designed to be used in conjunction with the {@code split2} method such that
    * you would use {@code escape} to escape data, then {@code split2} to split it up using a
    * delimiter which was used in the {@code escape} call. Note that this string should be un-escaped
    * using {@code unescape}, below.
    *
    * @param s String containing text to escape
    * @param c Character to escape in the text
    * @param esc the escape character
    * @return The escaped string, or {@code s} unchanged if {@code null} or empty string {@code ""} are input.
    */
   public static String escape(String s, char c, char esc)
   {
      if ((s == null) || (s.equals("")))
      {
         return s;
      }

      // There are two loops in this method - we need to use the second loop to increase
      // the size of our character array to accomodate the arraycopy to a larger size than the original
      // array.
      char[] inputChars = s.toCharArray();
      char[] outputChars = new char[inputChars.length + (inputChars.length / 2) + 100];
      // 'i' is our index into the inputChars, 'o' is our index into the outputChars.
      int i = 0;
      int o = 0;
      while (i < inputChars.length)
      {
         // Always check to ensure there is enough room in outputChars to add more characters.
         while (o + 1 >= outputChars.length)
         {
            char[] newOutputChars = new char[outputChars.length +
                                             (outputChars.length / 2) + 100];
            System.arraycopy(outputChars, 0, newOutputChars, 0, o);
            outputChars = newOutputChars;
         }

         if (inputChars[i] == c)
         {
            // Found our char, put the escape character in front of it.
            outputChars[o++] = esc;
            outputChars[o++] = inputChars[i++];
         }
         else
         {
            outputChars[o++] = inputChars[i++];
         }
      }

      // Turn our character buffer into a string and return it.
      return new String(outputChars, 0, o);
   }

   /**
    * This method complements {@code escape}. It replaces each occurrence of {@code esc}
    * immediately followed by {@code c} with {@code c}.
    *
    * @param s The input string, which may have {@code esc} followed by {@code c} in it.
    * @param c The character which always represents what should be replaced in the string
    * @param esc The character used to escape {@code c}.
    * @return A String with any occurrence of {@code esc} followed by {@code c} replaced with {@code c}
    */
   public static String unescape(String s, char c, char esc)
   {
      if (s == null)
      {
         return null;
      }

      StringBuilder result = new StringBuilder();
      int length = s.length();

      for (int i = 0; i < length; i++)
      {
         char ch = s.charAt(i);
         if (i + 1 < length)
         {
            char next = s.charAt(i + 1);
            if (ch == esc && next == c)
            {
               result.append(next);
               i++;
               continue;
            }
         }
         result.append(ch);
      }

      return result.toString();
   }


   /**
    * @param s a String containing a match s1,
    * @param s1 a String containing a suspected String to replace with s2,
    * @param s2 a String to replace s1 with in the String s
    * @return If the String s contains the String s1, a new String with all occurrences of s1 replaced by s2. If the
    * string s does not contain s1,  or s, s1, or s2 are null, s is unchanged.
    */
   public static String replace(String s, String s1, String s2)
   {
      if ((s == null) || (s1 == null) || (s2 == null)
            || (s.length() == 0) || (s1.length() == 0) || (s.length() < s1.length()))
      {
         return s;
      }

      // Convert all of our strings to character arrays since we like dem. : )
      char[] inputChars = s.toCharArray();
      char[] s1Chars = s1.toCharArray();
      char[] s2Chars = s2.toCharArray();

      int maxLength = Math.max(inputChars.length, s2Chars.length);
      char[] outputChars = new char[maxLength + (maxLength / 2) + 100];

      // 'i' is our index into s, 'o' is our index into outputChars
      int i = 0;
      int o = 0;
      while (i + s1Chars.length <= inputChars.length)
      {
         // Always check to ensure there is enough room in outputChars to add more characters.
         while (o + s2Chars.length >= outputChars.length)
         {
            char[] newOutputChars = new char[outputChars.length +
                                             (outputChars.length / 2) + 100];
            System.arraycopy(outputChars, 0, newOutputChars, 0, o);
            outputChars = newOutputChars;
         }

         // compare each char to see if the s1 chars match
         boolean match = true;
         for (int j = 0; j < s1Chars.length; j++)
         {
            // Don't need to check to see if i+j < inputChars.length since we'd never get
            // here if that were true
            if (inputChars[i + j] != s1Chars[j])
            {
               match = false;
               break;
            }
         }

         if (match)
         {
            // replace s1 with s2
            System.arraycopy(s2Chars, 0, outputChars, o, s2Chars.length);
            i += s1Chars.length;
            o += s2Chars.length;
         }
         else
         {
            // copy over the current character in inputChars to outputChars
            outputChars[o] = inputChars[i];
            i++;
            o++;
         }
      }

      // Increase our output character buffer again since we could be adding up to s1Chars.length-1
      // chars to the output string
      while (o + s2Chars.length >= outputChars.length)
      {
         char[] newOutputChars = new char[outputChars.length +
                                          (outputChars.length / 2) + 100];
         System.arraycopy(outputChars, 0, newOutputChars, 0, o);
         outputChars = newOutputChars;
      }

      // Add the leftover chars from inputChars to outputChars
      for (; i < inputChars.length; i++, o++)
      {
         outputChars[o] = inputChars[i];
      }
      return new String(outputChars, 0, o);
   }

   /**
    * Replaces newlines with string, s.
    * @param s the String to operate on
    * @param with the String to replace with
    * @return a String with newlines replaced with s.
    */
   public static String replaceNL(String s, String with)
   {
      return replace(s,"\n",with);
   }

   /**
    * Replaces carriage returns with string, s.
    * @param s the String to operate on
    * @param with the String to replace with
    * @return a String with carriage returns replaced with s.
    */
   public static String replaceCR(String s, String with)
   {
      return replace(s,"\r",with);
   }

   /**
    *
    * Replaces newlines with the string "\n" and carriage returns with the string "\r"
    * @param s the String to operate on
    * @return a String with carriage returns and newlines replaced with their escaped forms.
    */
   public static String replaceCRNL(String s)
   {
      return replaceCR(replaceNL(s, "\\n"), "\\r");
   }

   /**
    * Determines if a string contains only digits.
    * @param s the string to test.
    * @return true, if it does, otherwise false. false is returned if
    * length is 0 or string is null.
    */
   public static boolean isDigitString(String s)
   {
      if (s == null)
      {
         return false;
      }

      int len = s.length();
      if (len == 0)
      {
         return false;
      }

      for (int i = 0; i < len; i++)
      {
         if (!Character.isDigit(s.charAt(i)))
         {
            return false;
         }
      }
      return true;
   }


   /**
    * Determines if a string is alpha-numeric.
    * @param s the string to test.
    * @return true, if it does, otherwise false. false is returned if
    * length is 0 or string is null.
    */
   public static boolean isAlphaNumeric(String s)
   {
      if (s == null)
      {
         return false;
      }

      int len = s.length();
      if (len == 0)
      {
         return false;
      }

      for (int i = 0; i < len; i++)
      {
         if (!Character.isLetterOrDigit(s.charAt(i)))
         {
            return false;
         }
      }
      return true;
   }

   /**
    * Determines if a string is alpha-numeric plus an additional list of character.
    * @param s the string to test.
    * @param otherChars the additional characters allowed other than letters and digits. May be null.
    * @return true, if it does, otherwise false. false is returned if
    * length is 0 or string is null.
    */
   public static boolean isAlphaNumericPlus(String s, char[] otherChars)
   {
      if (s == null)
      {
         return false;
      }

      int len = s.length();
      if (len == 0)
      {
         return false;
      }

      for (int i = 0; i < len; i++)
      {
         if (!Character.isLetterOrDigit(s.charAt(i)))
         {
            // substring is not alphanumeric so seek whether or not it is in the additional set of characters.
            // If it is, then continue the for loop.  The following boolean is used to either signal an invalid
            // character (in which case false is returned from isAlphaNumeric), or that the current position's
            // character was in otherChars and the valid method should continue.
            boolean inOthers = false;
            if (otherChars != null && otherChars.length != 0)
            {
               for (int j = 0; j < otherChars.length; j++)
               {
                  if (s.charAt(i) == otherChars[j])
                  {
                     inOthers = true;
                     break;
                  }
               }
            }
            // Didn't find char in otherChars - fail the test
            if (!inOthers)
            {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Pass-through to the digest method in the Java Security's MessageDigest class.
    * Calls <pre>MessageDigest.getInstance(algorithm)</pre>, updates with the bytes of the String parameter d,
    * and returns the digest.
    *
    * @param d - the String to digest
    * @param algorithm - the algorithm type, such as "MD5"
    * @return - a byte array containing the digested String
    */
   public static byte[] digest(String d, String algorithm) throws NoSuchAlgorithmException
   {
      MessageDigest md = MessageDigest.getInstance(algorithm);
      byte[] buffer = d.getBytes();
      md.update(buffer);
      return md.digest();
   }


   /**
    * Make a string safe to use as a filesystem file name.  It will use a base64
    * encoded version of the string as the file name.  Note - the filenames produced by this
    * method may be equivalent to the original string with different case
    *
    * @param theUnsafeFilename - the (potentially) unsafe filename.
    * @param theExtension - the extension on the file, if any. Will be prepended with a "."
    * @return - the safe filename or null.
    */
   public static String makeSafeFilename(String theUnsafeFilename, String theExtension)
   {
      // Base64 conversion as return value.
      Charset aCharset = Charset.forName("UTF-16LE");
      ByteBuffer aBuffer = aCharset.encode(theUnsafeFilename);
      byte[] aByteString = aBuffer.array();

      // Encode the UTF-16 string
      String aResult = Base64.encode(aByteString);
      aResult = aResult.replace("/", "%");

      // If we have an extension, append it to the file name.
      if (theExtension != null)
         aResult += '.' + theExtension;

      // 255 is the max possible file length on linux.  Return null if too long.
      return ((aResult.length() > 255) ? null : aResult);
   }

   /**
    * Truncate a string to a given length.  If the string is longer than
    * maxLength, it is cut so that it ends with "..." within maxLength.
    * @param s - the string to truncate
    * @param maxLength the max length to truncate to.
    * @return - an empty string if s is null, else the truncated string.
    */
   public static String truncate(String s, int maxLength)
   {
      if (s == null)
      {
         return EMPTYSTR;
      }

      int len = s.length();

      // Check to see if length is OK.
      if (len <= maxLength)
      {
         return s;
      }
      int nToTrim = (len + 3) - maxLength;

      return s.substring(0, len - nToTrim) + "...";
   }

   /**
    * escape HTML chars of portions of <b>input</b>that have
    * special meaning to HTML.
    *
    * @param input the string to escape
    * @return the input string unchanged if it is null or empty, or html
    * escaped characters if not.
    */
   public static String escapeHTMLChars(String input)
   {
      return escapeHTMLChars(input, false);
   }

   /**
    * escape HTML chars of portions of <b>input</b>that have
    * special meaning to HTML and to the W3C
    *
    * @param input the string to escape
    * @return the input string unchanged if it is null or empty, or html
    * escaped characters if not.
    */
   public static String escapeHTML(String input)
   {
      return escapeHTMLChars(input, true);
   }

   /**
    * escape HTML chars of portions of <b>input</b>that have
    * special meaning to HTML.
    *
    * @param input the string to escape
    * @param theW3CStrict - boolean value - true if escaping according to W3C rules.
    * @return the input string unchanged if it is null or empty, or html
    * escaped characters if not.
    */
   public static String escapeHTMLChars(String input, boolean theW3CStrict)
   {
      if ((input == null) || (input.length() == 0))
      {
         return input;
      }

      char[] inputChars = input.toCharArray();
      char[] outputChars = new char[inputChars.length + (inputChars.length / 2) + 100];

      // 'o' is our index into the outputChar array and is used to keep its position
      int o = 0;
      for (int i = 0; i < inputChars.length; i++)
      {
         // Always check to ensure there is enough room in outputChars to add more characters.
         while (o + 5 >= outputChars.length)
         {
            char[] newOutputChars = new char[outputChars.length +
                                             (outputChars.length / 2) + 100];
            System.arraycopy(outputChars, 0, newOutputChars, 0, o);
            outputChars = newOutputChars;
         }

         switch (inputChars[i])
         {
            case '&':
               outputChars[o++] = '&';
               outputChars[o++] = 'a';
               outputChars[o++] = 'm';
               outputChars[o++] = 'p';
               outputChars[o++] = ';';
               break;

            case '<':
               outputChars[o++] = '&';
               outputChars[o++] = 'l';
               outputChars[o++] = 't';
               outputChars[o++] = ';';
               break;

            case '>':
               outputChars[o++] = '&';
               outputChars[o++] = 'g';
               outputChars[o++] = 't';
               outputChars[o++] = ';';
               break;

            case '\'':
               if (theW3CStrict == true)
                  outputChars[o++] = inputChars[i];
               else
               {
                  outputChars[o++] = '&';
                  outputChars[o++] = 'a';
                  outputChars[o++] = 'p';
                  outputChars[o++] = 'o';
                  outputChars[o++] = 's';
                  outputChars[o++] = ';';
               }
               break;

            case '"':
               outputChars[o++] = '&';
               outputChars[o++] = 'q';
               outputChars[o++] = 'u';
               outputChars[o++] = 'o';
               outputChars[o++] = 't';
               outputChars[o++] = ';';
               break;

            case ' ':
               outputChars[o++] = '&';
               outputChars[o++] = 'n';
               outputChars[o++] = 'b';
               outputChars[o++] = 's';
               outputChars[o++] = 'p';
               outputChars[o++] = ';';
               break;

            default:
               outputChars[o++] = inputChars[i];
         }
      }
      // Create the string from the character buffer and return it
      return new String(outputChars, 0, o);
   }

   /**
    * Escape HTML chars of portions of <b>input</b>that have
    * special meaning to HTML. The ' char is not escaped in this method.
    *
    * @param input the string to escape
    * @return the input string unchanged if it is null or empty, or html
    * escaped characters if not.
    */
   public static String escapeHTMLCharsX(String input)
   {
      if (input == null || input.equals(""))
      {
         return input;
      }

      char[] inputChars = input.toCharArray();
      char[] outputChars = new char[inputChars.length +
                                    (inputChars.length / 2) + 100];

      // 'o' is our index into the outputChar array and is used to keep its position
      int o = 0;
      for (int i = 0; i < inputChars.length; i++)
      {
         // Always check to ensure there is enough room in outputChars to add more characters.
         while (o + 5 >= outputChars.length)
         {
            char[] newOutputChars = new char[outputChars.length +
                                             (outputChars.length / 2) + 100];
            System.arraycopy(outputChars, 0, newOutputChars, 0, o);
            outputChars = newOutputChars;
         }

         switch (inputChars[i])
         {
            case '&':
               outputChars[o++] = '&';
               outputChars[o++] = 'a';
               outputChars[o++] = 'm';
               outputChars[o++] = 'p';
               outputChars[o++] = ';';
               break;

            case '<':
               outputChars[o++] = '&';
               outputChars[o++] = 'l';
               outputChars[o++] = 't';
               outputChars[o++] = ';';
               break;

            case '>':
               outputChars[o++] = '&';
               outputChars[o++] = 'g';
               outputChars[o++] = 't';
               outputChars[o++] = ';';
               break;

            case '"':
               outputChars[o++] = '&';
               outputChars[o++] = 'q';
               outputChars[o++] = 'u';
               outputChars[o++] = 'o';
               outputChars[o++] = 't';
               outputChars[o++] = ';';
               break;

            case ' ':
               outputChars[o++] = '&';
               outputChars[o++] = 'n';
               outputChars[o++] = 'b';
               outputChars[o++] = 's';
               outputChars[o++] = 'p';
               outputChars[o++] = ';';
               break;

            default:
               outputChars[o++] = inputChars[i];
         }
      }
      // Create the string from the character buffer and return it
      return new String(outputChars, 0, o);
   }

   /**
    * Encodes the given string as Base64.  This is an encoding, not real encryption.
    *
    * @param clearText - passed-in string to be encoded
    * @return - the Base64 encoded text
    */
   public String encrypt(String clearText)
   {
      return Base64.encode(clearText.getBytes());
   }

   /**
    * Decodes a Base64 string produced by {@code encrypt}.
    *
    * @param encryptedText - passed-in Base64 string to be decoded
    * @return - the decoded text
    */
   public String decrypt(String encryptedText)
   {
      return new String(Base64.decode(encryptedText));
   }


   /**
    * Escape a string for SQL.  This method escapes all the '\'' characters
    * with a "''".
    *
    * @param theToken the string to escape.
    * @return the preceived SQL safe string.
    */
   public static String escapeSQLCharacters(String theToken)
   {
      if (theToken == null)
      {
         return null;
      }
      StringBuilder anSB = new StringBuilder();
      for (StringCharacterIterator anIterator =
            new StringCharacterIterator(theToken); anIterator.current() != CharacterIterator.DONE;
           anIterator.next())
      {
         if (anIterator.current() == '\'')
         {
            anSB.append('\''); // append another single quote
         }
         anSB.append(anIterator.current());
      }
      return anSB.toString();
   }

   /**
    * This function returns empty string when string is null or string is "null".
    * Otherwise return the parameter.
    *
    * @param str - string
    * @return - String
    */
   public static String HTMLFormatString(String str)
   {
      if ((str == null) || ((str.length() == 4) && NULLSTR.equalsIgnoreCase(str)))
      {
         return EMPTYSTR;
      }
      return str;
   }

   /**
    * Escape a string for Java Scripts. This method escapes all the '\'' characters with a "\\'".
    * Suppose a script tag takes a param with XML encoding:<script>scriptHandler(param)</script>
    * where param was previous HTML encoded on the server. It may
    * contain a single quote character (') in it, which would break the java script.
    * We can use this function to encode param before it is passed to the script handler i.e.
    * <script>scriptHandler('param')</script>.
    *
    * @param theToken the string to escape.
    * @return the preceived JavaScript safe string.
    */
   public static String escapeJavaScriptCharacters(String theToken)
   {
      if (theToken == null)
      {
         return null;
      }
      StringBuilder anSB = new StringBuilder();
      for (StringCharacterIterator anIterator =
            new StringCharacterIterator(theToken); anIterator.current() != CharacterIterator.DONE;
           anIterator.next())
      {
         if (anIterator.current() == '\'')
         {
            anSB.append('\\'); // append \ to escape this single quote '
         }
         anSB.append(anIterator.current());
      }
      return anSB.toString();
   }

   /**
    * Removes a trailing incomplete entity (such as "&amp;am") from a string.  The last
    * ampersand in the string is located; if no semicolon follows it before the next
    * whitespace or the end of the string, that ampersand and all characters after it
    * are removed.
    *
    * @param theString the String
    * @return the string
    */
   public static String truncateStringOnIncompleteEntityBoundary(String theString)
   {
      if (theString == null)
      {
         return null;
      }

      int i, indexi, leni;
      char c;

      // find the index of the last ampersand in the string
      indexi = theString.lastIndexOf('&');
      if (indexi == -1)
      {
         return theString;
      }

      // Look forward from the apersand for a semicolon.
      leni = theString.length();
      for (i = indexi; i < leni; i++)
      {
         c = theString.charAt(i);
         if (c == ';')
         {
            return theString;
         }
         if (Character.isWhitespace(c))
         {
            break;
         }
      }

      // Apersand not ended, strip all chars from the apersand and on..
      return theString.substring(0, indexi);
   }

   /**
    * Compares two strings, where two nulls are considered to be equal
    * @param s1 the first string (can be null)
    * @param s2 the second string (can be null)
    * @return true if they are equal (or both null), false otherwise
    */
   public static boolean equals(String s1, String s2)
   {
      if (s1 == null && s2 == null)
      {
         return true;
      }
      if (s1 == null)
      {
         return false;
      }
      if (s2 == null)
      {
         return false;
      }
      return (s1.equals(s2));
   }

   /**
    * Compare two strings ignoring case, where two nulls are considered
    * to be equal
    * @param s1 the first string (can be null)
    * @param s2 the second string (can be null)
    * @return true if they are equal (or both null), ignoring case,
    *         false otherwise
    */
   public static boolean equalsIgnoreCase(String s1, String s2)
   {
      if (s1 == null && s2 == null)
      {
         return true;
      }
      if (s1 == null)
      {
         return false;
      }
      if (s2 == null)
      {
         return false;
      }
      return (s1.equalsIgnoreCase(s2));
   }


   /**
    * If there is a number at the beginning of the string, then extract that number and return
    * it as an int. Otherwise, return at null.
    *
    * @param str - string to be extracted
    * @return Integer
    */
   public static Integer extractFirstIntFromMixedString(String str)
   {
      if (str != null)
      {
         str = str.trim();
         StringBuilder sb = new StringBuilder();
         for (int i = 0, leni = str.length(); i < leni; i++)
         {
            if (!Character.isDigit(str.charAt(i)))
            {
               break;
            }

            sb.append(str.charAt(i));
         }

         if (sb.length() > 0)
         {
            return stringToInt(sb.toString());
         }
         else
         {
            return null;
         }
      }
      else
      {
         return null;
      }
   }


   /**
    * Method that parses two dotted-version strings and compares them to determine
    * which is later.  These version strings are in the form of
    * "Major.Minor.Maintenence.Build".  This method first splits the versions
    * on the period characters, and then compares each part by their integer
    * value.
    *
    * @param version1	 String representing a built-in (non-product) version such as "5.0.1106.0"
    * @param version2	 String representing another built-in version such as "6.0.11.02"
    * @return int - 0 if version1 and version2 are identical,
    *				 positive number if version1 is greater than version2,
    *				 and negative number if version1 is less than version2.
    * @exception IllegalArgumentException if either String parameter is malformed.
    */
   public static int compareVersions(final String version1, final String version2)
   {
      // Split our versions on the "." char and into to check each part
      String[] v1Parts = version1.split("\\.");
      String[] v2Parts = version2.split("\\.");

      // Verify that we only have 4 parts in each and then convert all of the parts to numbers and do the math
      if ((v1Parts.length == 4) && (v2Parts.length == 4))
      {
         int v1Major = Integer.parseInt(v1Parts[0]);
         int v1Minor = Integer.parseInt(v1Parts[1]);
         int v1Maint = Integer.parseInt(v1Parts[2]);
         int v1Build = Integer.parseInt(v1Parts[3]);
         int v2Major = Integer.parseInt(v2Parts[0]);
         int v2Minor = Integer.parseInt(v2Parts[1]);
         int v2Maint = Integer.parseInt(v2Parts[2]);
         int v2Build = Integer.parseInt(v2Parts[3]);

         if (v1Major != v2Major) return  (v1Major - v2Major);
         if (v1Minor != v2Minor) return  (v1Minor - v2Minor);
         if (v1Maint != v2Maint) return  (v1Maint - v2Maint);
         return (v1Build - v2Build);
      }
      else
      {
         // We didn't have all 4 parts, so throw an exception
         throw new IllegalArgumentException("Wrong version format. version1 = " + version1 + ", version2 = " + version2);
      }
   }

   /**
    * Determine if a given string is null or empty, meaning that it contains only whitespace characters.
    *
    * @param theString - the string to check
    * @return true if the String parameter is null, empty or contains only whitespace - i.e., it has no semantic meaning.
    *         False otherwise.
    */
   public static boolean isNullOrEmpty(final String theString)
   {
      return (theString == null || theString.trim().length() == 0);
   }


   /**
    * Returns a delimited string from a collection of objects.  The string is produced
    * by calling toString() on every item in the collection, separated by the char
    * parameter.
    * @param theCollection - the collection which we will turn into a delimited string.
    * @param theDelim - the delimiter - e.g., the comma for a comma-separated string
    * @param theAddSpace - add a space character after delimiter or not.
    * @return A delimited string containing the String representations of the collection objects.
    */
   public static String toDelimitedString(final Collection<?> theCollection, final char theDelim,
                                          final boolean theAddSpace)
   {
      if (theCollection == null || theCollection.size() == 0)
      {
         return EMPTYSTR;
      }

      // Walk through the collection of objects and add to the StringBuilder
      StringBuilder aResult = new StringBuilder();
      Iterator<?> anIter = theCollection.iterator();
      for (int i = 0; anIter.hasNext(); i++)
      {
         Object anItem = anIter.next();

         // Insert delimiter char - first if needed.
         if (i != 0)
         {
            aResult.append(theDelim);
            if (theAddSpace)
               aResult.append(' ');
         }


         aResult.append((anItem == null) ? EMPTYSTR : anItem.toString());
      }

      // Return our results
      return aResult.toString();
   }

   /**
    * Returns a comma separated string from a collection of objects.  The string is produced
    * by calling toString() on every item in the collection and separating the results with
    * the comma character, optionally followed by a space.
    * @param theCollection - the collection which we will turn into a comma separated string.
    * @param theAddSpace - boolean value indicating if we should insert a space after each comma.
    * @return A comma separated string containing the String representations of the collection objects.
    */
   public static String toCommaSeparatedString(final Collection<?> theCollection, final boolean theAddSpace)
   {
      return toDelimitedString(theCollection, ',', theAddSpace);
   }

   /**
    * Trims a string of whitespace, unless the string is null or blank in which case it is returned unchanged.
    * @param str the string to be trimmed
    * @return the trimmed string, or the passed string if it is null or blank
    */
   public static String trimString(String str)
   {
      return isNullOrEmpty(str) ? str : str.trim();
   }

   /**
    * Parse a String to determine if it represents a boolean value.  The value it returns defaults
    * to false and when true, it will be true (case insesnitive) for any String parameter of "yes", "Yes",
    * "true",  "y", "  y",  "1", "True", "ON", etc.
    *
    * @param theBooleanString - the String representation of the boolean value
    * @return boolean value
    */
   public static boolean stringToBoolean(String theBooleanString)
   {
      boolean answer = false;
      if (theBooleanString != null)
      {
         String trimBool = theBooleanString.trim();
         if (trimBool.equalsIgnoreCase("yes") || trimBool.equalsIgnoreCase("y") ||
             trimBool.equalsIgnoreCase("true") || trimBool.equalsIgnoreCase("t") ||
             trimBool.equalsIgnoreCase("1") || trimBool.equalsIgnoreCase("on"))
         {
            answer = true;
         }
      }
      return answer;
   }

   /**
    * Joins the pieces into a list sentence such as "a, b and c".
    *
    * @param pieces - pieces to put together to form sentence.
    * @param insertAnd - should and be inserted before last piece
    * @return - sentence
    */
   public static String conjunctionSentenceBuilder(final List<String> pieces, final boolean insertAnd)
   {
      StringBuilder conjunction = new StringBuilder();
      int pieceIndex;
      final int numPieces = pieces.size();

      for (pieceIndex = 0; pieceIndex < numPieces -1; pieceIndex++)
      {
         conjunction.append(pieces.get(pieceIndex));
         // Add commas for all but the last two pieces
         if (pieceIndex < numPieces - 2)
         {
            conjunction.append(", ");
         }
      }

      // last piece(s)
      if (numPieces > 1)
      {
         if (insertAnd)
            conjunction.append(" and ");
         else
            conjunction.append(", ");
      }
      conjunction.append(pieces.get(pieceIndex));

      return conjunction.toString();
   }

   /**
    * Invokes trim() on all elements of a String array.  Null elements throw a 
    * {@code NullPointerException}!
    * @param strings the array
    */
   public static void trimStrings(String[] strings)
   {
      for (int i = 0; i < strings.length; i++)
      {
         strings[i] = strings[i].trim();
      }
   }

    /**
     * Compare two strings.  Null or empty strings are equivalent.
     * Checks for null as well.
     * @param theFirst the first string
     * @param theSecond the second string
     * @return true if the strings are equal
     */
   public static boolean areEqual(String theFirst, String theSecond)
   {
      if (theFirst == null)
      {
         return "".equals(theSecond != null ? theSecond.trim() : "");
      }

      final String anInternalFirst = theFirst.trim();
      final String anInternalSecond = ((theSecond != null) ? theSecond.trim() : "");
      return anInternalFirst.equals(anInternalSecond);
   }
   /**
    * Replaces double quotes with &amp;quot; and single quotes with &amp;apos; in the string
    * @param theReplaceString the string to escape.
    * @return the string that contains the quotes escaped.
    */

   public static String replaceSpecialChar(String theReplaceString)
   {
      if (!isNullOrEmpty(theReplaceString) && (theReplaceString.contains("\"") || theReplaceString.contains("'")))
      {
              theReplaceString = theReplaceString.replaceAll("\"", "&quot;");
              theReplaceString = theReplaceString.replaceAll("'", "&apos;");
      }

      return theReplaceString;
   }

   /**
    * If the string is null - return empty string.
    * @param theString the string to check.
    * @return the string if not null, otherwise empty string
    */
   public static String getEmptyStringForNull(final String theString)
   {
      if (theString == null)
      {
        return EMPTYSTR;
      }

      return theString;
   }

   /**
    * Test harness.
    *
    * @param args the args
    */
   public static void main(String[] args)
   {
      Date aDate = timestampStringToDate("2004-08-10 11:14:52.703");
      System.out.println("2004-08-10 11:14:52.703 => " +
                         new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate));

      aDate = timestampStringToDate("2004-08-10 11:14:52");
      System.out.println("2004-08-10 11:14:52 => " +
                         new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(aDate));
   }

   public static boolean isPathTraversalAttempt(String fileName)
   {
      if (isNullOrEmpty(fileName))
         return false;

      return fileName.contains("..");
   }
   
   /** 
    * Checks if the passed string value can be considered defined, i.e. contains an actual value.
    * 
    * <p>A value is undefined if it is 'null', 'undefined' or an empty string.
    * @param value the value to test
    * @return true if the value is defined (an actual value)
    */
   public static boolean isStringDefined(String value) {
      return !isNullOrEmpty(value) && !value.equalsIgnoreCase(NULLSTR) && !value.equalsIgnoreCase(UNDEFINEDSTR);
   }

   /**
    * A very simple class for thread safe access/change of a string.
    * This is just a thin wrapper with synchronized accesses.
    * But it ensures threadsafe operations.
    * No attempt at a protocol has been made.
    */
   public static class SynchronizedString {
      /*
       * The string value.
       */
      private String string;

      /**
       * Constructor.
       * @param string The initial string value.
       */
      public SynchronizedString(String string) {
         this.string = string;
      }

      /**
       * Threadsafe retrieval of the current value.
       *
       * @return The current value.
       */
      synchronized public String getString() {
         return string;
      }

      /**
       * Threadsafe set of the current value.
       * @param string The new value to be set.
       */
      synchronized public void setString(String string) {
         this.string = string;
      }
   }
}
