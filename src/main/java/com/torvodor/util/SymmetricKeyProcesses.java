package com.torvodor.util;

import com.sun.crypto.provider.SunJCE;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * A class that exercises symmetric key encryption/decryption.
 */

public class SymmetricKeyProcesses
{
	/**
	 * A static inner class to hold an array of encrypted ciphertext bytes
	 * and the initialization vector used.
	 */

	public static class CipherData
	{
		/**
		 * The array of encrypted ciphertext bytes.
		 */

		private final byte[] data;

		/**
		 * The initialization vector used to encrypt.
		 */

		private final byte[] initializationVector;

		/**
		 *  The constructor.
		 *
		 *  @param data An initialized array of ciphertext bytes.
		 *  @param initializationVector An initialized array containing
		 *                              the initialization vector (IV)
		 *                              used to encrypt.
		 */

		public CipherData( byte[] data, byte[] initializationVector )
		{
			// The arrays are kept as passed, not copied, so later changes by the caller show
			// through the getters.
			this.data                   = data;
			this.initializationVector   = initializationVector;
		}

		/**
		 * Return the initialization vector (IV).
		 *
		 * @return The initialization vector.
		 */

		public final byte[] getInitializationVector( )
		{
			// May be null. decryptByteArray always builds its result with a null IV, and
			// Cipher.getIV returns null for transformations that use no IV.
			return this.initializationVector;
		}

		/**
		 * Return the array of ciphertext bytes.
		 *
		 * @return The array of ciphertext bytes.
		 */

		public final byte[] getData( )
		{
			return this.data;
		}

	} // end of inner class CipherData.

    /**
     * All operations are static, and an instance holds no state.
     */
    public SymmetricKeyProcesses( )
    {
    }

    /**
      * Generate a symmetric key and save it to a file.
      * <p>
      * The following properties should be specified in
      * the <code>propertyFilename</code> properties file.
      * <ul>
      *   <li><code>KeyAlgorithm</code>
      *   <li><code>KeyAlgorithmStrength</code>
      *   <li><code>KeyPathname</code>
      * </ul>
      * <p>
      * @param propertyFilename The name of a properties file that contains
      *                         properties files that specify the name,
      *                         strength, and path of a key file for
      *                         generating a key.
      * @return <code>true</code> if the key was generated and saved,
      *         and <code>false</code> otherwise.
      * @exception IllegalArgumentException If a required property is
      *            missing or invalid.
      *
      */

    public static boolean generateKey( String propertyFilename )
            throws IllegalArgumentException
    {
        // These start with placeholder values. The catch clauses below either rethrow or return,
        // so the final call is reached only after all three have been read.
        String keyAlgorithm     = null;
        int keyAlgorithmStrength = -1;
        String keyPathname      = null;
        FileInputStream fis     = null;

        try
        {
            Properties properties = new Properties( );
            fis = new FileInputStream( propertyFilename );
            properties.load( fis );
            // The stream is closed and nulled as soon as loading succeeds, so the finally block
            // closes it only when opening or loading threw.
            fis.close( );
            fis = null;
            keyAlgorithm = properties.getProperty( "KeyAlgorithm" );
            if ( keyAlgorithm == null )
            {
                String errStr = "Property KeyAlgorithm in file " +
                    propertyFilename +
                    " is not specified.";
                // A missing property is reported as IllegalArgumentException and rethrown below,
                // not turned into a false result.
                throw new IllegalArgumentException( errStr );
            }
            String sKeyAlgorithmStrength =
                properties.getProperty( "KeyAlgorithmStrength" );
            if ( sKeyAlgorithmStrength == null )
            {
                String errStr = "Property KeyAlgorithmStrength in file " +
                    propertyFilename +
                    " is not specified.";
                throw new IllegalArgumentException( errStr );
            }
            // parseInt throws NumberFormatException, a subclass of IllegalArgumentException, so a
            // non-numeric strength is rethrown by the first catch instead of returning false.
            // Properties.load keeps trailing spaces in a value, so "128 " fails here.
            keyAlgorithmStrength =
                Integer.parseInt( sKeyAlgorithmStrength );
        
            keyPathname = properties.getProperty( "KeyPathname" );
            if ( keyPathname == null )
            {
                String errStr = "Property KeyPathname in file " +
                    propertyFilename +
                    " is not specified.";
                throw new IllegalArgumentException( errStr );
            }
        } // try
        catch ( IllegalArgumentException e )
        {
            // This clause must stay ahead of the general one. Otherwise argument errors would be
            // swallowed and reported as false.
            throw e;
        }
        catch ( Exception e )
        {
            // File problems, such as a missing or unreadable properties file, print a trace and
            // give false.
            e.printStackTrace( );
            return false;
        }
        finally
        {
            try
            {
                if ( fis != null )
                {
                    fis.close( );
                    fis = null;
                }
            } // try
            catch ( Exception e )
            {
                // print the stack trace.
                e.printStackTrace( );
            }

        } // finally

        // The overload checks the values again, so a strength of 0 or below is rejected there.
        return SymmetricKeyProcesses.generateKey(
            keyAlgorithm,
            keyAlgorithmStrength,
            keyPathname
        );

    }

    /**
     * Generate a symmetric key and save it to a file.
     *
     * @param keyAlgorithm The name of the Java JCE algorithm
     *                     to generate the key, e.g. "AES".
     * @param keyAlgorithmStrength The strength of the algorithm
     *                             used to generate a key, e.g., 128.
     * @param keyPathname The fully qualified path name of the file
     *                    to store the generated key.
     *
     * @return <code>true</code> if the key was generated and saved,
     *         and <code>false</code> otherwise.
     *
     * @exception IllegalArgumentException If an argument is not
     *            appropriately initialized.
     */

    public static boolean generateKey(
        String keyAlgorithm,
        int keyAlgorithmStrength,
        String keyPathname )
        throws IllegalArgumentException
    {
        if ( keyAlgorithm == null )
        {
            String err = "generateKey: (keyAlgorithm == null)";
            throw new IllegalArgumentException( err );
        }

        // Only values below 1 are rejected here. A size the algorithm does not accept, such as 100
        // for AES, passes this check, fails in kg.init and gives false.
        if ( keyAlgorithmStrength < 1 )
        {
            String err = "generateKey: (keyAlgorithmStrength < 1)";
            throw new IllegalArgumentException( err );
        }

        if ( keyPathname == null )
        {
            String err = "generateKey: (keyPathname == null)";
            throw new IllegalArgumentException( err );
        }

        FileOutputStream fos    = null;
        ObjectOutputStream oos  = null;

        try
        {
            // Get a KeyGenerator object.
            KeyGenerator kg =
                KeyGenerator.getInstance( keyAlgorithm );
            // An unsupported size throws InvalidParameterException here, and the catch below turns
            // it into false.
            kg.init( keyAlgorithmStrength );
           
            // Generate the key.
            SecretKey secretKey = kg.generateKey( );
           
            // Save the generated key.
            fos = new FileOutputStream( keyPathname );
            // The key is stored with Java serialization, and getEncryptkey reads it back with
            // ObjectInputStream, so the file is only usable where the SecretKey class can be
            // deserialized. An existing file at keyPathname is overwritten.
            oos = new ObjectOutputStream( fos );
            oos.writeObject( secretKey );
            // Each stream is nulled once closed, so the finally block does not close it again.
            oos.close( );
            oos = null;
            fos.close();
            fos = null;
        }
        catch ( Exception e )
        {
            // print the stack trace.
            e.printStackTrace( );
            // Any failure gives false, including an unknown algorithm or a write error. A partly
            // written key file may be left behind.
            return false;
        }
        finally
        {
            try
            {
                // Only streams still open after a failure are closed here. Close errors are
                // printed and do not change the result.
                if ( oos != null )
                {
                    oos.close( );
                    oos = null;
                }
                if ( fos != null )
                {
                    fos.close();
                    fos = null;
                }
            } // try
            catch ( Exception e )
            {
                // print the stack trace.
                e.printStackTrace( );
            }

        } // finally

        // Reached only when the try block completed, because every failure returns false first.
        return true;

    }

    /**
     * Create a <code>CipherData</code> instance that maintains
     * an array of ciphertext bytes and the initialization vector
     * used to encrypt the array of plaintext bytes into ciphertext bytes.
     * <p>
     * The results of calling this method can be converted to Base64
     * Strings using the <code>encodeByteArray</code> method.
     * <p>
     * The following properties should be specified in
     * the <code>propertyFilename</code> properties file.
     * <ul>
     *   <li><code>CipherAlgorithm</code>
     *   <li><code>KeyPathname</code>
     * </ul>
     *
     * @param plainText The array of bytes to encrypt.
     * @param propertyFilename The name of a properties file that contains
     *                         properties files that specify the
     *                         name of the encryption/decryption algorithm
     *                         and the key path name.
     * @return A <code>CipherData</code> instance that maintains
     *         an array of ciphertext bytes and the initialization vector
     *         used to encrypt the array of plaintext bytes or
     *         <code>null</code> if an error occurs.
     * @exception IllegalArgumentException If a required property is
     *            not specified or an argument is not appropriately
     *            initialized.
     */

    public static CipherData encryptByteArray(
        byte[] plainText,
        String propertyFilename )
        throws IllegalArgumentException
    {
        // These start with placeholder values. The catches return or rethrow, so the delegated
        // call only sees values read from the file.
        String cipherAlgorithm = null;
        String keyPathname     = null;
        FileInputStream fis     = null;

        try
        {
            Properties properties = new Properties( );
            fis = new FileInputStream( propertyFilename );
            properties.load( fis );
            // The stream is closed and nulled on success, so the finally block closes it only when
            // opening or loading threw.
            fis.close( );
            fis = null;
            cipherAlgorithm = properties.getProperty( "CipherAlgorithm" );
            if ( cipherAlgorithm == null )
            {
                String errStr = "Property CipherAlgorithm in file " +
                    propertyFilename +
                    " is not specified.";
                throw new IllegalArgumentException( errStr );
            }
            keyPathname = properties.getProperty( "KeyPathname" );
            if ( keyPathname == null )
            {
                String errStr = "Property KeyPathname in file " +
                    propertyFilename +
                    " is not specified.";
                throw new IllegalArgumentException( errStr );
            }
        } // try
        catch ( IllegalArgumentException e )
        {
            // Must precede the general catch so that missing properties still surface as
            // IllegalArgumentException.
            throw e;
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
            // A missing or unreadable properties file gives null, not an exception.
            return null;
        }
        finally
        {
            try
            {
                if ( fis != null )
                {
                    fis.close( );
                    fis = null;
                }
            } // try
            catch ( Exception e )
            {
                // print the stack trace.
                e.printStackTrace( );
            }

        } // finally

        // plainText is checked further down, in the overload that takes a Key.
        return SymmetricKeyProcesses.encryptByteArray(
            plainText,
            cipherAlgorithm,
            keyPathname
        );

    }

	
    /**
     * Read the encryption key from a pathname of a file
     * containing the encryption key.
     *
     * @param keyPathname The pathname of a file containing
     *                    the encryption key.
     *
     * @return The encryption key.
     *
     * @exception java.io.IOException If reading encryption
     *                                key fails.
     * @exception java.lang.ClassNotFoundException If the class of a
     *                                             serialized object cannot be found.
     */
    public static Key getEncryptkey( String keyPathname )
        throws java.io.IOException,java.lang.ClassNotFoundException
    {
        FileInputStream fis     = null;
        ObjectInputStream ois   = null;

        try
        {
            // Callers check keyPathname for null before calling.
            fis = new FileInputStream( keyPathname );
            ois = new ObjectInputStream( fis );
            // A file holding an object that is not a Key throws ClassCastException here. Every
            // caller in this class catches it along with the other exceptions.
            Key key = ( Key )ois.readObject( );
            return key;
        } // try
        finally
        {
            // This runs after the key has been read. Close failures are ignored, so a successfully
            // read key is still returned.
            try
            {
                // ois stays null when the ObjectInputStream constructor fails, for example on a
                // file that is not a serialization stream. Then only fis is closed.
                if ( ois != null )
                {
                    ois.close( );
                    ois = null;
                }
                if ( fis != null )
                {
                    fis.close( );
                    fis = null;
                }
            } // try
            catch ( IOException e )
            {
                // failures on close are ignored
            }
        }// end of finally
    }
	
    /**
     * Create a <code>CipherData</code> instance that maintains
     * an array of ciphertext bytes and the initialization vector
     * used to encrypt the array of plaintext bytes into ciphertext bytes.
     * <p>
     * The results of calling this method can be converted to Base64
     * Strings using the <code>encodeByteArray</code> method.
     *
     * @param plainText The array of bytes to encrypt.
     * @param cipherAlgorithm The name of the encryption/decryption algorithm.
     * @param keyPathname The fully qualified pathname of the
     *                    encryption/decryption key.
     * @return A <code>CipherData</code> instance that maintains
     *         an array of ciphertext bytes and the initialization vector
     *         used to encrypt the array of plaintext bytes or
     *         <code>null</code> if an error occurs.
     *
     * @exception IllegalArgumentException If an argument is not
     *            appropriately initialized.
     */

    public static CipherData encryptByteArray(
        byte[] plainText,
        String cipherAlgorithm,
        String keyPathname )
        throws IllegalArgumentException
    {
        // Only keyPathname is checked here.
        if ( keyPathname == null )
        {
            String err = "encryptByteArray: (keyPathname == null)";
            throw new IllegalArgumentException( err );
        }

        try
        {
           // The Key overload's argument errors (null or empty plainText, null algorithm) are
           // thrown inside this try. They therefore come back as null here, not as
           // IllegalArgumentException.
           Key key = getEncryptkey( keyPathname );
           return SymmetricKeyProcesses.encryptByteArray(
            plainText,
            cipherAlgorithm,
            key
          );

        }
        catch ( Exception e )
        {
            // print the stack trace.
            e.printStackTrace( );
            return null;
        }
    }

    /**
     * Create a <code>CipherData</code> instance that maintains
     * an array of ciphertext bytes and the initialization vector
     * used to encrypt the array of plaintext bytes into ciphertext bytes.
     * <p>
     * The results of calling this method can be converted to Base64
     * Strings using the <code>encodeByteArray</code> method.
     *
     * @param plainText The array of bytes to encrypt.
     * @param cipherAlgorithm The name of the encryption/decryption algorithm.
     * @param key The encryption/decryption key.
     * @return A <code>CipherData</code> instance that maintains
     *         an array of ciphertext bytes and the initialization vector
     *         used to encrypt the array of plaintext bytes or
     *         <code>null</code> if an error occurs.
     *
     * @exception IllegalArgumentException If an argument is not
     *            appropriately initialized.
     */

    public static CipherData encryptByteArray(
        byte[] plainText,
        String cipherAlgorithm,
        Key key )
        throws IllegalArgumentException
    {
        // These checks run before the try, so they reach the caller as exceptions and not as a
        // null result.
        if ( key == null )
        {
            String err = "encryptByteArray: (key == null)";
            throw new IllegalArgumentException( err );
        }

        if ( plainText == null )
        {
            String err = "encryptByteArray: (plainText == null)";
            throw new IllegalArgumentException( err );
        }

        // Empty input is rejected. As a result, no ciphertext produced here decrypts to an empty
        // plaintext.
        if ( plainText.length == 0 )
        {
            String err = "encryptByteArray: (plainText.length == 0)";
            throw new IllegalArgumentException( err );
        }

        if ( cipherAlgorithm == null )
        {
            String err = "encryptByteArray: (cipherAlgorithm == null)";
            throw new IllegalArgumentException( err );
        }

        try
        {
            Cipher c = null;

            try
            {
                // The transformation string, for example "AES/CBC/PKCS5Padding", decides whether
                // init generates an IV.
                c = Cipher.getInstance( cipherAlgorithm );
            }
            catch ( NoSuchAlgorithmException e )
            {
                // Stack trace.
                e.printStackTrace( );

                // The installed providers are written to standard error to show which ones were
                // searched.
                Provider[] providers = Security.getProviders( );

                if ( providers != null && providers.length > 0 )
                {
                    int leni = providers.length;
                    for ( int i = 0; i < leni; i++ )
                    {
                        System.err.println(
                            "encryptByteArray listed providers name(" +
                            i + "): " + providers[i].getName( )
                        );
                    }
                }

                // An attempt to initialize the SunJCE provider
                // from "package com.sun.crypto.provider;"

                SunJCE jce = new SunJCE( );
                if( jce == null )
                {
                    String err =
                        "Provider com.sun.crypto.provider.SunJCE not found";
                    throw new NullPointerException( err );
                }

                // An attempt to dynamically install the SunJCE provider.

                Security.addProvider( jce );
            }

            // Without explicit parameters, a mode that needs an IV gets a random one from the
            // provider. A mode without an IV gets none.
            c.init( Cipher.ENCRYPT_MODE, key );
            // The whole array is processed in a single doFinal call, including padding.
            byte[] cipherText = c.doFinal( plainText );
            // getIV must be called after init, because the IV does not exist before it. The result
            // is null for modes without an IV.
            byte[] initializationVector =  c.getIV( );
            return new SymmetricKeyProcesses.CipherData(
                cipherText,
                initializationVector
            );
        }
        catch ( Exception e )
        {
            // print the stack trace.
            e.printStackTrace( );
            // Crypto failures give null, for example a key that does not fit the algorithm or an
            // input length the mode does not accept.
            return null;
        }
    }

    /**
     * Return a cipherText and (optional) initializationVector
     * as URLEncoded Base64 strings.
     *
     * @param plainText The String to encrypt.
     * @param propertyFilename The name of a properties file that contains
     *                         properties files that specify the
     *                         name of the encryption/decryption algorithm
     *                         and the key path name.
     * @return An I/O ready String of URLEncoded, Base64 strings using
     *         the &iv= notation.
     * @exception IllegalArgumentException If <code>propertyFilename</code> is
     *            <code>null</code> or encryption fails.
     */

    public static String encryptAndURLEncodeBase64String(
        String plainText,
        String propertyFilename )
        throws IllegalArgumentException
    {
        // getBytes uses the platform default charset, and decryption rebuilds the text with new
        // String(bytes). Both ends therefore need the same default charset. A null plainText
        // throws NullPointerException here.
        CipherData c = encryptByteArray(
            plainText.getBytes( ),
            propertyFilename
        );

        // A null result from encryptByteArray means a file or crypto failure. It is raised here as
        // IllegalArgumentException.
        if ( c == null )
        {
            String err = "encryptAndURLEncodeBase64String: (c == null)";
            throw new IllegalArgumentException( err );
        }

        byte[] d = c.getData( );
        if ( d == null )
        {
            String err = "encryptAndURLEncodeBase64String: (d == null)";
            throw new IllegalArgumentException( err );
        }

        byte[] iv = c.getInitializationVector( );
        // With no IV, the output is the encoded ciphertext alone, with no "&iv=" part.
        if ( iv == null || iv.length == 0 )
        {
            String b64Str   = SymmetricKeyProcesses.encodeByteArray( d );
            String cipherText   = SymmetricKeyProcesses.encode( b64Str );
            return cipherText;
        }
        else // ( iv != null )
        {
            // The bytes are Base64 encoded and then URL encoded so that '+', '/' and '=' survive
            // in a query string. For example, "ab+/=" becomes "ab%2B%2F%3D".
            StringBuffer cipherText =
                new StringBuffer(
                    SymmetricKeyProcesses.encode(
                        SymmetricKeyProcesses.encodeByteArray( d )
                    )
                );
            // The result has the form "<ciphertext>&iv=<iv>". URL encoding turns any '&' into %26,
            // so splitting at "&iv=" is unambiguous.
            cipherText.append( "&iv=" );
            cipherText.append(
                SymmetricKeyProcesses.encode( encodeByteArray( iv ) )
            );
            return cipherText.toString();
        }
    }

    /**
     * Return a cipherText and (optional) initializationVector
     * as URLEncoded Base64 strings.
     *
     * @param plainText The String to encrypt.
     * @param cipherAlgorithm The name of the encryption/decryption algorithm.
     * @param keyPathname The fully qualified pathname of
     *                    the encryption/decryption key.
     * @return An I/O ready String of URLEncoded, Base64 strings using
     *         the &iv= notation or <code>null</code> if
     *         an error occurs.
     * @exception IllegalArgumentException If <code>keyPathname</code> is
     *            <code>null</code>.
     */
    public static String encryptAndURLEncodeBase64String(
        String plainText,
        String cipherAlgorithm,
        String keyPathname )
        throws IllegalArgumentException
    {
        if ( keyPathname == null )
        {
            // A null keyPathname is the only error thrown from this method. Everything after it is
            // caught.
            String err ="encryptAndURLEncodeBase64String: (keyPathname == null)";
            throw new IllegalArgumentException( err );
        }

        try
        {
            Key key = getEncryptkey( keyPathname );
            // Errors from here on come back as null, including the IllegalArgumentException the
            // Key overload throws when encryption fails.
            return encryptAndURLEncodeBase64String( plainText,
                                                    cipherAlgorithm,
                                                    key
                                                    );
        } // try
        catch ( Exception e )
        {
            e.printStackTrace( );
            return null;
        }// end of catch
    }


    /**
     * Return a cipherText and (optional) initializationVector
     * as URLEncoded Base64 strings.
     *
     * @param plainText The String to encrypt.
     * @param cipherAlgorithm The name of the encryption/decryption algorithm.
     * @param key The encryption/decryption key.
     * @return An I/O ready String of URLEncoded, Base64 strings using
     *         the &iv= notation.
     * @exception IllegalArgumentException If an argument is not
     *            appropriately initialized or encryption fails.
     */

    public static String encryptAndURLEncodeBase64String(
        String plainText,
        String cipherAlgorithm,
        Key key )
        throws IllegalArgumentException
    {
        CipherData c = encryptByteArray(
                        plainText.getBytes( ),
                        cipherAlgorithm,
                        key
                     );

        if ( c == null )
        {
            String err = "encryptAndURLEncodeBase64String: (c == null)";
            throw new IllegalArgumentException( err );
        }

        byte[] d = c.getData( );
        if ( d == null )
        {
            String err = "encryptAndURLEncodeBase64String: (d == null)";
            throw new IllegalArgumentException( err );
        }

        byte[] iv = c.getInitializationVector( );
        if ( iv == null || iv.length == 0 )
        {
            String b64Str   = SymmetricKeyProcesses.encodeByteArray( d );
            String cipherText   = SymmetricKeyProcesses.encode( b64Str );
            return cipherText;
        }
        else // ( iv != null )
        {
            StringBuffer cipherText =
                new StringBuffer(
                    SymmetricKeyProcesses.encode(
                        SymmetricKeyProcesses.encodeByteArray( d )
                    )
                );
            cipherText.append( "&iv=" );
            cipherText.append(
                SymmetricKeyProcesses.encode( encodeByteArray( iv ) )
            );
            return cipherText.toString( );
        }

    }



    /**
     * Decrypt an array of ciphertext and return a
     * <code>CipherData</code> instance that maintains
     * an array of plaintext bytes.
     * <p>
     * The following properties should be specified in
     * the <code>propertyFilename</code> properties file.
     * <ul>
     *   <li><code>CipherAlgorithm</code>
     *   <li><code>KeyPathname</code>
     * </ul>
     *
     * @param cipherDataInput An instance of <code>CipherData<code>
     *                        class that maintains an array of ciphertext
     *                        bytes and the initialization vector used
     *                        used to decrypt that array of ciphertext bytes.
     *                        <code>cipherDataInput<code> may not
     *                        be <code>null<code>.
     * @param propertyFilename The name of a properties file that contains
     *                         properties files that specify the
     *                         name of the encryption/decryption algorithm
     *                         and the key path name.
     * @return A <code>CipherData</code> instance that maintains
     *         an array of plaintext bytes, or <code>null</code>
     *         if an error occurs.
     * @exception IllegalArgumentException If a required property is
     *            not specified or an argument is not appropriately
     *            initialized.
     */

    public static CipherData decryptByteArray(
        CipherData cipherDataInput,
        String propertyFilename )
        throws IllegalArgumentException
    {
        // These start with placeholder values, and the catches return or rethrow before the
        // delegated call.
        String cipherAlgorithm = null;
        String keyPathname     = null;
        FileInputStream fis     = null;

        try
        {
            Properties properties = new Properties( );
            fis = new FileInputStream( propertyFilename );
            properties.load( fis );
            // The stream is closed and nulled on success, so the finally block closes it only when
            // opening or loading threw.
            fis.close( );
            fis = null;
            cipherAlgorithm = properties.getProperty( "CipherAlgorithm" );
            if ( cipherAlgorithm == null )
            {
                String errStr = "Property CipherAlgorithm in file " +
                    propertyFilename +
                    " is not specified.";
                throw new IllegalArgumentException( errStr );
            }
            keyPathname = properties.getProperty( "KeyPathname" );
            if ( keyPathname == null )
            {
                String errStr = "Property KeyPathname in file " +
                    propertyFilename +
                    " is not specified.";
                throw new IllegalArgumentException( errStr );
            }
        } // try
        catch ( IllegalArgumentException e )
        {
            // Must precede the general catch so that missing properties still surface as
            // IllegalArgumentException.
            throw e;
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
            // A missing or unreadable properties file gives null.
            return null;
        }
        finally
        {
            try
            {
                if ( fis != null )
                {
                    fis.close( );
                    fis = null;
                }
            } // try
            catch ( Exception e )
            {
                // print the stack trace.
                e.printStackTrace( );
            }

        } // finally

        return SymmetricKeyProcesses.decryptByteArray(
            cipherDataInput,
            cipherAlgorithm,
            keyPathname
        );

    }

    /**
     * Decrypt an array of ciphertext and return a
     * <code>CipherData</code> instance that maintains
     * an array of plaintext bytes.
     *
     * @param cipherDataInput An instance of <code>CipherData<code>
     *                        class that maintains an array of ciphertext
     *                        bytes and the initialization vector used
     *                        used to decrypt that array of ciphertext bytes.
     *                        <code>cipherDataInput<code> may not
     *                        be <code>null<code>.
     * @param cipherAlgorithm The name of the encryption/decryption algorithm.
     * @param keyPathname The fully qualified pathname of the
     *                    encryption/decryption key.
     * @return A <code>CipherData</code> instance that maintains
     *         an array of plaintext bytes, or <code>null</code>
     *         if an error occurs.
     * @exception IllegalArgumentException If an argument is not
     *            appropriately initialized.
     */

    public static CipherData decryptByteArray(
        CipherData cipherDataInput,
        String cipherAlgorithm,
        String keyPathname )
        throws IllegalArgumentException
    {
        // Only keyPathname is checked here.
        if ( keyPathname == null )
        {
            String err = "decryptByteArray: (keyPathname == null)";
            throw new IllegalArgumentException( err );
        }

        try
        {
           // The Key overload's argument errors are thrown inside this try, so they come back as
           // null. A null or empty cipherText is one example.
           Key key = getEncryptkey( keyPathname );
           return SymmetricKeyProcesses.decryptByteArray(
            cipherDataInput,
            cipherAlgorithm,
            key
          );

        }
        catch ( Exception e )
        {
            // print the stack trace.
            e.printStackTrace( );
            return null;
        }
    }

    /**
     * Decrypt an array of ciphertext and return a
     * <code>CipherData</code> instance that maintains
     * an array of plaintext bytes.
     *
     * @param cipherDataInput An instance of <code>CipherData<code>
     *                        class that maintains an array of ciphertext
     *                        bytes and the initialization vector used
     *                        used to decrypt that array of ciphertext bytes.
     *                        <code>cipherDataInput<code> may not
     *                        be <code>null<code>.
     * @param cipherAlgorithm The name of the encryption/decryption algorithm.
     * @param key The encryption/decryption key.
     * @return A <code>CipherData</code> instance that maintains
     *         an array of plaintext bytes, or <code>null</code>
     *         if decryption fails.
     * @exception IllegalArgumentException If an argument is not
     *            appropriately initialized.
     */

    public static CipherData decryptByteArray(
        CipherData cipherDataInput,
        String cipherAlgorithm,
        Key key )
        throws IllegalArgumentException
    {
        // These checks run before the try, so they reach the caller as exceptions.
        if ( cipherDataInput == null )
        {
            String err = "decryptByteArray: (cipherDataInput == null)";
            throw new IllegalArgumentException( err );
        }

        byte[] cipherText = cipherDataInput.getData( );

        if ( cipherText == null )
        {
            String err = "decryptByteArray: (cipherText == null)";
            throw new IllegalArgumentException( err );
        }

        if ( cipherText.length == 0 )
        {
            String err = "decryptByteArray: (cipherText.length == 0)";
            throw new IllegalArgumentException( err );
        }

        if ( cipherAlgorithm == null )
        {
            String err = "decryptByteArray: (cipherAlgorithm == null)";
            throw new IllegalArgumentException( err );
        }

        // The IV must be the one produced at encryption, and for block modes its length is the
        // block size, for example 16 bytes for AES.
        byte[] iv = cipherDataInput.getInitializationVector( );

        try
        {
            Cipher c = Cipher.getInstance( cipherAlgorithm );
            byte[] plainText = null;
            // A null IV means decrypting without parameters. That fits modes without an IV. A mode
            // that needs one fails at init, and the method returns null.
            if ( iv == null )
            {
                c.init( Cipher.DECRYPT_MODE, key );
                plainText = c.doFinal( cipherText );
            }
            else
            {
                IvParameterSpec ivs = new IvParameterSpec( iv);
                c.init( Cipher.DECRYPT_MODE, key, ivs );
                plainText = c.doFinal( cipherText );
            }

            // Need this constructor, for iv maybe null,
            // and will only look at the data 
            return new SymmetricKeyProcesses.CipherData(
                plainText,
                null
            );
        }
        catch ( Exception e )
        {
            // print the stack trace.
            e.printStackTrace( );
            // A wrong key or a wrong IV usually shows up as a padding failure here and gives null.
            return null;
        }
    }

    /**
     * Return the plainText String of a URLEncoded Base64 ciphertext.
     *
     * @param cipherText A URLEncoded ciphertext.
     * @param iv The URLEncoded initialization vector, or null.
     * @param propertyFilename The name of a properties file that contains
     *                         properties files that specify the
     *                         name of the encryption/decryption algorithm
     *                         and the key path name.
     * @return The plaintext String, or <code>null</code> if
     *         decryption fails.
     * @exception IllegalArgumentException If any argument is not
     *            properly specified.
     */

    public static String decryptURLEncodedBase64String(
        String cipherText,
        String iv,
        String propertyFilename )
        throws IllegalArgumentException
    {

        if ( cipherText == null)
        {
            // cipherText is checked here because URLDecoder cannot decode null. The other
            // arguments are checked further down.
            String err = "decryptURLEncodedBase64String: (cipherText == null)";
            throw new IllegalArgumentException( err );
        }

        //Convert the cipherText String and the optionally specified
        //iv String to the form needed for decryption.

        String b64CipherStr = SymmetricKeyProcesses.decode( cipherText );

        // decodeString returns null on bad Base64. The null then fails the cipherText check
        // downstream, and the result is null.
        byte[] cipherBytes =
            SymmetricKeyProcesses.decodeString( b64CipherStr );

        byte[] ivBytes = null;
        // If the IV fails to decode, ivBytes is null and decryption proceeds as if no IV had been
        // given.
        if(iv != null)
        {
            String b64IVStr = SymmetricKeyProcesses.decode( iv );
            ivBytes = SymmetricKeyProcesses.decodeString( b64IVStr );
        }

        CipherData cipherDataInput = null;

        cipherDataInput = new SymmetricKeyProcesses.CipherData(
            cipherBytes,
            ivBytes
        );

        CipherData cipherDataOutput =
            decryptByteArray( cipherDataInput, propertyFilename );

        byte[] b = null;
        // Null means a properties, key or decryption failure along the chain.
        if ( cipherDataOutput != null && ( b = cipherDataOutput.getData( ) ) != null )
        {
            // Uses the platform default charset, matching getBytes at encryption.
            return new String( b );
        }
        else
        {
            return null;
        }
    }

    /**
     * Return the plainText String of a URLEncoded Base64 ciphertext.
     *
     * @param cipherText A URLEncoded ciphertext.
     * @param iv The URLEncoded initialization vector, or null.
     * @param cipherAlgorithm The name of the encryption/decryption algorithm.
     * @param keyPathname The fully qualified pathname of the
     *                    encryption/decryption key.
     * @return The plaintext String, or an empty String if
     *         an error occurs.
     * @exception IllegalArgumentException If <code>keyPathname</code> is
     *            <code>null</code>.
     */
    public static String decryptURLEncodedBase64String(
        String cipherText,
        String iv,
        String cipherAlgorithm,
        String keyPathname )
        throws IllegalArgumentException
    {
        if ( keyPathname == null )
        {
            // A null keyPathname is the only error thrown from this method.
            String err =
                "decryptURLEncodedBase64String: (keyPathname == null)";
            throw new IllegalArgumentException( err );
        }

        try
        {
           Key key = getEncryptkey( keyPathname );
           return SymmetricKeyProcesses.decryptURLEncodedBase64String(
            cipherText,
            iv,
            cipherAlgorithm,
            key
          );

        } // try
        catch ( Exception e )
        {
            e.printStackTrace( );
            // Failures return an empty string, not null. Because encryption here rejects empty
            // input, a successful decryption of this class's output is never empty.
            return "";
        }
    }

    /**
     * Return the plainText String of a URLEncoded Base64 ciphertext.
     *
     * @param cipherText A URLEncoded ciphertext.
     * @param iv The URLEncoded initialization vector, or null.
     * @param cipherAlgorithm The name of the encryption/decryption algorithm.
     * @param key The encryption/decryption key.
     * @return The plaintext String.
     * @exception IllegalArgumentException If any argument is not
     *            properly specified or decryption fails.
     */

    public static String decryptURLEncodedBase64String(
        String cipherText,
        String iv,
        String cipherAlgorithm,
        Key key )
        throws IllegalArgumentException
    {

        if ( cipherText == null)
        {
            String err = "decryptURLEncodedBase64String: (cipherText == null)";
            throw new IllegalArgumentException( err );
        }

        //Convert the cipherText String and the optionally specified
        //iv String to the form needed for decryption.

        String b64CipherStr = SymmetricKeyProcesses.decode( cipherText );
        // Only the URL layer is removed here. Base64 decoding happens in decryptBase64String.
        String b64IVStr = null;
        if(iv != null)
        {
            b64IVStr = SymmetricKeyProcesses.decode( iv );
        }

        return decryptBase64String(
            b64CipherStr,
            b64IVStr,
            cipherAlgorithm,
            key
        );
    }


    /**
     * Return a plainText String.
     *
     * @param cipherText A Base64 ciphertext.
     * @param iv The Base64 initialization vector, or null.
     * @param cipherAlgorithm The name of the encryption/decryption algorithm.
     * @param key The encryption/decryption key.
     * @return The plaintext String.
     * @exception IllegalArgumentException If any argument is not
     *            properly specified or decryption fails.
     */

    public static String decryptBase64String(
        String cipherText,
        String iv,
        String cipherAlgorithm,
        Key key )
        throws IllegalArgumentException
    {

        if ( cipherText == null)
        {
            String err = "decryptBase64String: (cipherText == null)";
            throw new IllegalArgumentException( err );
        }

        //Convert the cipherText String and the optionally specified
        //iv String to the form needed for decryption.

        byte[] cipherBytes =
            SymmetricKeyProcesses.decodeString( cipherText );

        byte[] ivBytes = null;
        if(iv != null)
        {
            // An IV that fails to decode stays null, and decryption proceeds without an IV.
            ivBytes = SymmetricKeyProcesses.decodeString( iv );
        }

        CipherData cipherDataInput = null;

        cipherDataInput = new SymmetricKeyProcesses.CipherData(
            cipherBytes,
            ivBytes
        );

        CipherData cipherDataOutput = decryptByteArray(
            cipherDataInput,
            cipherAlgorithm,
            key
        );

        // A null result means decryption failed. It is raised here as an exception rather than
        // returned.
        if ( cipherDataOutput == null )
        {
            String err =
                "decryptURLEncodedBase64String: (cipherDataOutput == null)";
            throw new IllegalArgumentException( err );
        }
        byte[] b = cipherDataOutput.getData( );
        if ( b == null )
        {
            String err = "decryptURLEncodedBase64String: (b == null)";
            throw new IllegalArgumentException( err );
        }
        // Uses the platform default charset, matching getBytes at encryption.
        return new String( b );

    }

    /**
     * Return a URLEncoded String. This is a wrapper of a call to the
     * <code>java.net.URLEncoder.encode</code> method, and it catches
     * the <code>UnsupportedEncodingException</code>.
     *
     * @param aString A String for example in the form of a Base64 value.
     * @return The URLEncoded String value.
     */
    public static String encode( String aString )
    {
        try
        {
            // Form encoding turns a space into '+' and '&' into %26. For example, "a b&c" becomes
            // "a+b%26c".
            return java.net.URLEncoder.encode( aString, "UTF-8" );
        }
        catch ( java.io.UnsupportedEncodingException enc )
        {
            return java.net.URLEncoder.encode( aString );
        }
    }

    /**
     * Return a decoded String. This is a wrapper of a call to the
     * <code>java.net.URLDecoder.decode</code> method, and it catches
     * the <code>UnsupportedEncodingException</code>.
     *
     * @param aString A URLEncoded String.
     * @return The URLDecoded String value.
     */
    public static String decode( String aString )
    {
        try
        {
            // Reverses encode: '+' becomes a space and %XX becomes the byte it names. Illegal '%'
            // sequences throw IllegalArgumentException.
            return java.net.URLDecoder.decode( aString, "UTF-8" );
        }
        catch ( java.io.UnsupportedEncodingException dec )
        {
            return java.net.URLDecoder.decode( aString );
        }
    }
    
    /**
     * A wrapper that handles the exception of Base64 decoding
     * and returns a byte array.
     *
     * @param theString A Base64 encoded String to decode.
     *
     * @return The decoded bytes, or <code>null</code> if decoding fails.
     */
    public static byte[] decodeString( String theString )
    {
        try
        {
            // Every decoding failure, whatever its type, becomes null with a printed trace.
            return Base64.decode( theString );
        }
        catch( Exception anException )
        {
            anException.printStackTrace( );
            return null;
        }
    }

    /**
     * A wrapper for Base64 encoding that returns a String.
     *
     * @param theByteArray An array of bytes to Base64 encode.
     *
     * @return A String of Base64 encoded data.
     */
    public static String encodeByteArray( byte[] theByteArray )
    {
        return Base64.encode( theByteArray );
    }

    /**
     * A test driver class to generate a symmetric key.
     */

    public static class GenerateKey
    {
        public static void main( String[] args )
        {
            try
            {
                boolean b;
                // One argument is a properties file. Three arguments are the algorithm, the
                // strength and the key path.
                if ( args.length == 1 )
                {
                    b = SymmetricKeyProcesses.generateKey( args[0] );
                }
                else if( args.length == 3 )
                {
                    // A non-numeric strength throws NumberFormatException, which prints the usage
                    // below.
                    b = SymmetricKeyProcesses.generateKey(
                        args[0],
                        Integer.parseInt( args[1] ),
                        args[2]
                    );
                }
                else
                {
                    throw new IllegalArgumentException(
                        "Wrong number of arguments"
                    );
                }
                            
                // False means a key generation or write failure. Argument errors go to the catch
                // instead.
                if ( b )
                {
                    System.out.println( "Key generated and saved" );
                }
                else
                {
                    System.out.println(
                        "Error occurred during key " +
                        "generation or saving"
                    );
                }
            } // try
            catch ( Exception e )
            {
                System.out.println(
                    "Usage: java" +
                    " -cp $CLASSPATH" +
                    " com.torvodor.servlet.integration." +
                    "SymmetricKeyProcesses$GenerateKey" +
                        " propertyFilename"
                );
                System.out.println( "or" );
                System.out.println(
                    "Usage: java" +
                    " -cp $CLASSPATH" +
                    " com.torvodor.servlet.integration." +
                    "SymmetricKeyProcesses$GenerateKey" +
                        " keyAlgorithmName" +
                        " keyAlgorithmStrength" +
                        " keyPathname"
                );
                e.printStackTrace( );
            } // Catch the error.

        } // end of main( ).

    } // end of static class GenerateKey

    /**
     * A test driver class to encrypt and URL encode a String.
     * <p>
     * Note that no space follows the iv tag in appending it.
     */

    public static class EncryptAndURLEncodeBase64String
    {
        public static void main( String[] args )
        {
            try
            {
                String s;
                // Two arguments are the plaintext and a properties file. Three are the plaintext,
                // the cipher algorithm and the key path.
                if ( args.length == 2 )
                {
                    s = SymmetricKeyProcesses.encryptAndURLEncodeBase64String(
                        args[0],
                        args[1]
                    );
                }
                else if ( args.length == 3 )
                {
                    s = SymmetricKeyProcesses.encryptAndURLEncodeBase64String(
                        args[0],
                        args[1],
                        args[2]
                    );
                }
                else
                {
                    throw new IllegalArgumentException(
                        "Wrong number of arguments"
                    );
                }

                // The two-argument path throws rather than returning null, so null comes only from
                // the three-argument path.
                if ( s != null )
                {
                    // Both parts are URL encoded and contain no '&', so the last "&iv=" is the
                    // separator.
                    int indexi =  s.lastIndexOf( "&iv=" );
                    if ( indexi != -1)
                    {
                        System.out.println( "plaintext: " + args[0] );
                        System.out.println( "full ciphertext: " + s );
                        System.out.println( "ciphertext: " + s.substring( 0, indexi ) );
                        System.out.println(
                            "iv: " +
                            s.substring( indexi + "&iv=".length( ) )
                        );
                    }
                    else
                    {
                        System.out.println( "plaintext: " + args[0] );
                        System.out.println( "ciphertext: " + s );
                    }
                }
                else
                {
                    System.out.println(
                        "Error occurred during encryption"
                    );
                }
            } // try
            catch ( Exception e )
            {
                System.out.println(
                    "Usage: java" +
                    " -cp $CLASSPATH" +
                    " com.torvodor.servlet.integration." +
                    "SymmetricKeyProcesses" +
                        "$EncryptAndURLEncodeBase64String" +
                        " plaintextString propertyFilename"
                );
                System.out.println( "or" );
                System.out.println(
                    "Usage: java" +
                    " -cp $CLASSPATH" +
                    " com.torvodor.servlet.integration." +
                        "SymmetricKeyProcesses" +
                            "$EncryptAndURLEncodeBase64String" +
                            " plaintextString cipherAlgorithm keyPathname"
                );
                e.printStackTrace( );
            } // Catch the error.

        } // end of main( ).

    } // end of static class EncryptAndURLEncodeBase64String

    /**
     * A test driver class to decrypt a URLEncoded Base64 String.
     */

    public static class DecryptURLEncodedBase64String
    {
        public static void main( String[] args )
        {
            try
            {
                String s;
                // The IV argument is always passed, so it is never null here. Three arguments end
                // with a properties file, and four end with the algorithm and the key path.
                if ( args.length == 3 )
                {
                    s = SymmetricKeyProcesses.decryptURLEncodedBase64String(
                        args[0],
                        args[1],
                        args[2]
                    );
                }
                else if ( args.length == 4 )
                {
                    s = SymmetricKeyProcesses.decryptURLEncodedBase64String(
                        args[0],
                        args[1],
                        args[2],
                        args[3]
                    );
                }
                else
                {
                    throw new IllegalArgumentException(
                        "Wrong number of arguments"
                    );
                }

                // The four-argument path returns an empty string on failure. That is not null, so
                // it prints as an empty plaintext.
                if ( s != null )
                {
                    System.out.println( "URLEncoded Base64 ciphertext: " + args[0] );
                    System.out.println( "URLEncoded Base64 iv: " + args[1] );
                    System.out.println( "plaintext: " + s );
                }
                else
                {
                    System.out.println(
                        "Error occurred during encryption"
                    );
                }
            } // try
            catch ( Exception e )
            {
                System.out.println(
                    "Usage: java" +
                    " -cp $CLASSPATH" +
                    " com.torvodor.servlet.integration." +
                    "SymmetricKeyProcesses$" +
                        "DecryptURLEncodedBase64String" +
                        " URLEncodedBase64CiphertextString" +
                        " URLEncodedBase64InitializationVector" +
                        " propertyFilename"
                );
                System.out.println( "or" );
                System.out.println(
                    "Usage: java" +
                    " -cp $CLASSPATH" +
                    " com.torvodor.servlet.integration." +
                    "SymmetricKeyProcesses$" +
                        "DecryptURLEncodedBase64String" +
                        " URLEncodedCiphertextString" +
                        " URLEncodedBase64InitializationVector" +
                        " cipherAlgorithm keyPathname"
                );
                e.printStackTrace( );
            } // Catch the error.

        } // end of main( ).

    } // end of static class DecryptURLEncodedBase64String.

} // end of class SymmetricKeyProcesses
