/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, in two families. One
 * family takes the key and IV as strings and turns each into 16 bytes with generateAESKeyHash; the
 * other takes raw key and IV bytes. When no IV is supplied, both families use a fresh random IV
 * carried as the first 16 bytes of the output, and the matching decrypt paths split those bytes
 * off again, so an encrypt and decrypt pair must agree on whether the IV travels inline. Results
 * move as Base64 text, and the string-key wrappers log failures and return null rather than throw.
 * Nested classes supply command-line entry points that read a properties file, XML file or URL,
 * pick a mode from their arguments and print the result.
 */
package com.torvodor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AESKeyProcess {
    private static final Logger logger = Logger.getLogger(AESKeyProcess.class);

    /**
     * Every Cipher here is built from this one transformation, so changing it changes encryption
     * and decryption together; PKCS5 padding rounds output up to the next multiple of 16 bytes,
     * e.g. 5 bytes of text become 16 bytes of ciphertext and 16 bytes become 32.
     */
    private static final String DEFAULT_CIPHER = "AES/CBC/PKCS5Padding";

    /**
     * encrypts and encodes clear text data using base 64 encoding
     *
     * @param clearText
     *            plain text stream to be encyrpted
     * @param key
     *            encryption key
     * @param ivString
     *            initialization vector string
     * @return encrypted and encoded data
     */
    public static String encryptAndEncodeWithBase64(String clearText, String key, String ivString) {
        // Empty key or text yields an empty string, while any exception from encrypt yields null,
        // so callers must treat both values as failure.
        if (StringUtils.isNullOrEmpty(key)) {
            logger.warn("Invalid parameter 'key' occured while encrypting the data for Epic");
            return "";
        }
        if (StringUtils.isNullOrEmpty(clearText)) {
            logger.warn("Invalid parameter 'clearText' occured while encrypting the data for Epic");
            return "";
        }
        try {
            // With an empty ivString the returned bytes already start with the 16-byte random IV,
            // so the Base64 text carries it; decodeWithBase64AndDecrypt with an empty ivString
            // reverses exactly this layout.
            byte[] cipherData = encrypt(clearText, key, ivString);
            return new String(java.util.Base64.getEncoder().encode(cipherData));
        } catch (Exception exp) {
            logger.error("Error while encrypting the code", exp);
        }
        return null;
    }

    /**
     * encrypts the string using encryption key and initialization vector
     *
     * @param plainText         string to be encrypted
     * @param encryptionKey     string representing the key
     * @param ivString          initialization vector
     * @return byte array of encrypted data
     * @throws Exception        if the encryption fails
     */
    public static byte[] encrypt(String plainText, String encryptionKey, String ivString) throws Exception {
        // A new Cipher is created per call, so concurrent callers never share cipher state.
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER);

        // key Spec must be 128 bits, 192 bits or 256 bits otherwise exception
        // will be thrown
        byte[] generatedAESKey = generateAESKeyHash(encryptionKey);
        // generateAESKeyHash returns 16 bytes, so the key is AES-128 whatever the length of
        // encryptionKey.
        SecretKeySpec key = new SecretKeySpec(generatedAESKey, "AES");
        if (!StringUtils.isNullOrEmpty(ivString)) {
            // The IV goes through the same derivation, so a given ivString always yields the same
            // 16 bytes, which is the length CBC requires.
            byte[] generatedIVString = generateAESKeyHash(ivString);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(generatedIVString));
        } else {
            // Without parameters the cipher creates a random IV itself, which getIV then reads
            // back.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // the generated IV is prepended to the encrypted data
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Layout is IV then ciphertext, e.g. 16 + 16 = 32 bytes for text of up to 15 UTF-8
            // bytes; decrypt reads the IV from offsets 0 to 16 in that case.
            return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
        }

        // Reached only with a caller-supplied ivString; the IV is not stored in the output, so the
        // decrypting side needs the same ivString.
        return cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns only the ciphertext; when generateIV is true the random IV is written into iv, and
     * the caller must keep that array to decrypt.
     */
    public static String encryptEncodedBase64(String plainText, byte[] encryptionKey, byte[] iv, boolean generateIV)
            throws Exception {
        byte[] ciphertext = encryptAES(plainText.getBytes(StandardCharsets.UTF_8), encryptionKey, iv, generateIV);

        return new String(java.util.Base64.getEncoder().encode(ciphertext));
    }

    public static String encryptPrependIvEncodedBase64(String plainText, byte[] encryptionKey, byte[] iv, boolean generateIV)
            throws Exception {
        // encryptAES may overwrite iv in place, so iv has to be read after this call for the
        // prepended bytes to match the IV actually used.
        byte[] ciphertext = encryptAES(plainText.getBytes(StandardCharsets.UTF_8), encryptionKey, iv, generateIV);

        // put iv + cipher text into one array
        ByteBuffer byteBuffer = ByteBuffer.allocate(iv.length + ciphertext.length);
        byteBuffer.put(iv);
        byteBuffer.put(ciphertext);

        // The output decodes to 16 IV bytes followed by ciphertext, the layout that
        // DecryptURLEncodedBase64String and decryptUrlParam split at offset 16.
        return new String(java.util.Base64.getEncoder().encode(byteBuffer.array()));
    }

    /**
     * Shared core of the byte-array encryptors: it checks sizes, then either uses iv as given or
     * lets the cipher generate an IV and copies it into iv.
     */
    private static byte[] encryptAES(byte[] clearText, byte[] encryptionKey, byte[] iv, boolean generateIV)
            throws Exception {

        if (encryptionKey == null || !(encryptionKey.length == 16 || encryptionKey.length == 24 || encryptionKey.length == 32)) {
            throw new Exception("invalid key size. the size needs to be 16, 24 or 32 bytes");
        }

        // iv is checked even when generateIV is true because it is the 16-byte buffer that
        // receives the generated IV.
        if (iv == null || iv.length != 16) {
            throw new Exception("invalid iv. IV can not be null, and its size needs to be 16.");
        }

        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER);
        SecretKeySpec key = new SecretKeySpec(encryptionKey, "AES");

        if (!generateIV) {
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] generatedIv = cipher.getIV();
            // AES-CBC IVs are 16 bytes, so the copy fills the caller's array exactly.
            System.arraycopy(generatedIv, 0, iv, 0, generatedIv.length);
        }

        return cipher.doFinal(clearText);
    }

    /**
     * There are no size checks here; a key that is not 16, 24 or 32 bytes, or an IV that is not 16
     * bytes, makes init throw.
     */
    public static String decryptAES(byte[] encryptedBytes, byte[] encryptionKey, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER);
        SecretKeySpec key = new SecretKeySpec(encryptionKey, "AES");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        return new String(cipher.doFinal(encryptedBytes), StandardCharsets.UTF_8);
    }

    /**
     * Derives 16 bytes from text: the 20-byte SHA-1 digest of the UTF-8 text is XORed into two
     * 64-byte blocks filled with 0x36 and 0x5c, each block is hashed again, and the first 16 of
     * the 40 concatenated bytes are returned. The same text always gives the same bytes.
     */
    public static byte[] generateAESKeyHash(String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // keysize is in bits; 128 / 8 = 16 is the returned length, which fits both an AES-128 key
        // and a CBC IV.
        int keysize = 128;
        int blocksize = 64;
        // digest resets the instance after each call, so this one local instance serves all three
        // digests in turn.
        MessageDigest instance = MessageDigest.getInstance("SHA-1");
        byte[] hash1 = instance.digest(key.getBytes(StandardCharsets.UTF_8));
        byte temp1[] = new byte[blocksize];
        byte temp2[] = new byte[blocksize];

        for (int i = 0; i < blocksize; i++) {
            temp1[i] = (byte) 0x36;
            temp2[i] = (byte) 0x5c;

            // Only the first 20 positions, the SHA-1 length, are mixed with the hash; positions 20
            // to 63 keep their fill byte because XOR with 0 leaves them unchanged.
            if (i < hash1.length) {
                temp1[i] = (byte) ((int) temp1[i] ^ (int) hash1[i]);
                temp2[i] = (byte) ((int) temp2[i] ^ (int) hash1[i]);
            } else {
                temp1[i] = (byte) ((int) temp1[i] ^ 0);
                temp2[i] = (byte) ((int) temp2[i] ^ 0);
            }
        }

        byte[] buf1 = instance.digest(temp1);
        byte[] buf2 = instance.digest(temp2);
        byte[] XORhash = new byte[buf1.length + buf2.length];
        System.arraycopy(buf1, 0, XORhash, 0, buf1.length);
        System.arraycopy(buf2, 0, XORhash, buf1.length, buf2.length);

        // Returns the first keysize / 8 = 16 bytes of the 40-byte buf1 + buf2 concatenation.
        return Arrays.copyOf(XORhash, keysize / 8);
    }

    /**
     * Unlike encryptAndEncodeWithBase64, empty inputs throw IllegalArgumentException here; Base64
     * or decryption failures are logged and return null.
     */
    public static String decodeWithBase64AndDecrypt(String base64EncodedCipherText, String key, String ivString) {
        if (StringUtils.isNullOrEmpty(base64EncodedCipherText)) {
            throw new IllegalArgumentException("Parameter base64EncodedCipherText cannot " + "be null");
        }

        if (StringUtils.isNullOrEmpty(key)) {
            throw new IllegalArgumentException("Parameter key cannot be null");
        }

        try {
            // Invalid Base64 makes decode throw IllegalArgumentException, which the catch below
            // also absorbs.
            return decrypt(java.util.Base64.getDecoder().decode(base64EncodedCipherText), key, ivString);
        } catch (Exception exp) {
            logger.error("Error while decrypting the code", exp);
        }
        return null;
    }

    /**
     * Decrypts the encrypted message using AES128 cipher algorithm
     *
     * @param cipherText     the message to be decrypted
     * @param encryptionKey  key used for encryption
     * @param ivString       initialization vector
     * @return decrypted message
     * @throws Exception     due to invalid key
     */
    public static String decrypt(byte[] cipherText, String encryptionKey, String ivString) throws Exception {
        // The SunJCE provider is named explicitly, so getInstance throws NoSuchProviderException
        // on a runtime without it; encrypt uses the default provider.
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER, "SunJCE");

        // key spec must be 128 bits, 192 bits or 256 bits otherwise exception
        // will be thrown
        byte[] generatedAESKey = generateAESKeyHash(encryptionKey);
        SecretKeySpec key = new SecretKeySpec(generatedAESKey, "AES");
        // Must match the choice made in encrypt: a non-empty ivString means the IV is derived, not
        // read from the data.
        if (!StringUtils.isNullOrEmpty(ivString)) {
            byte[] generatedIVString = generateAESKeyHash(ivString);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(generatedIVString));
        } else {
            // the IV is prepended to the encrypted data
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(cipherText, 0, 16));
            // Drops the 16 IV bytes, e.g. 32 decoded bytes leave 16 of ciphertext; input shorter
            // than 16 bytes makes IvParameterSpec throw first.
            cipherText = Arrays.copyOfRange(cipherText, 16, cipherText.length);
        }

        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }

    /**
     * Accepts a Base64 key only if it decodes to an AES-128, -192 or -256 key; e.g. 44 Base64
     * characters decode to 32 bytes. Invalid Base64 throws IllegalArgumentException from the
     * decoder before the length check.
     */
    public static byte[] getEncryptionKeyFromBase64String(String base64Key) throws Exception {
        // the length of the key must be: 16, 24, or 32
        byte[] byteKey = java.util.Base64.getDecoder().decode(base64Key);
        int length = byteKey.length;
        if (length != 16 && length != 24 && length != 32) {
            throw new Exception("The length of the key is not correct. the key length must be 16, 24, or 32 bytes.");
        }
        return byteKey;
    }

    /**
     * This main routine is provided to test the encrypt routine. The arguments it
     * takes are the plain text, the path of the properties file that may contain the
     * iv string, and the key string.
     */
    public static class EncryptAndURLEncodeBase64String {
        /**
         * Expects exactly three arguments: plaintext, properties file path and key. A missing
         * properties file leaves cipherText null and prints the error line rather than throwing.
         */
        public static void main(String[] args) {
            try {
                String cipherText = null;
                if (args.length != 3) {
                    throw new IllegalArgumentException("Wrong number of arguments");
                }
                Properties properties = AESKeyProcess.getProperties(args[1]);
                if (properties != null) {
                    String ivString = properties.getProperty("IvString");
                    String keyString = args[2]; // base64 encoded bytes used for enc
                    // Without IvString the key argument is Base64-decoded into raw key bytes and a
                    // random IV is prepended; with IvString the key text itself goes to
                    // generateAESKeyHash, so the same argument means different keys in the two
                    // branches.
                    if (StringUtils.isNullOrEmpty(ivString)) {
                        // Only a zero-filled buffer; encryptAES overwrites it with the generated
                        // IV because generateIV is true.
                        byte[] iv = new byte[16];
                        byte[] key = java.util.Base64.getDecoder().decode(keyString);
                        cipherText = AESKeyProcess.encryptPrependIvEncodedBase64(args[0], key, iv, true);
                        cipherText = URLEncoderUTF8.encode(cipherText);
                    } else {
                        cipherText = AESKeyProcess.encryptAndEncodeWithBase64(args[0], keyString, ivString);
                        cipherText = URLEncoderUTF8.encode(cipherText);
                    }
                }
                if (cipherText != null) {
                    System.out.println("Plaintext: " + args[0]);
                    System.out.println("Base64 Encoded Ciphertext: " + cipherText);
                } else {
                    System.out.println("Error occurred during encryption");
                }
            } catch (Exception e) {
                AESKeyProcess.printUsage();
                e.printStackTrace();
            }
        }
    }

    /**
     * This main routine is provided to test the decrypt routine. The arguments it
     * takes are the URL encoded base64 ciphertext, the path of the properties file that
     * may contain the iv string, and the key string.
     */
    public static class DecryptURLEncodedBase64String {
        /**
         * Mirrors EncryptAndURLEncodeBase64String: args[0] is the URL-encoded Base64 ciphertext,
         * and the IvString property again selects between the raw Base64 key with inline IV and
         * the derived-key path.
         */
        public static void main(String[] args) {
            try {
                String plainText = null;
                if (args.length != 3) {
                    throw new IllegalArgumentException("Wrong number of arguments");
                }
                Properties properties = AESKeyProcess.getProperties(args[1]);
                if (properties != null) {
                    String ivString = properties.getProperty("IvString");
                    String keyString = args[2]; // base64 encoded bytes used for enc
                    if (StringUtils.isNullOrEmpty(ivString)) {
                        byte[] iv = new byte[16];
                        byte[] encrypted = java.util.Base64.getDecoder().decode(URLDecoderUTF8.decode(args[0]));
                        byte[] key = java.util.Base64.getDecoder().decode(keyString);
                        // The first 16 decoded bytes are the IV written by
                        // encryptPrependIvEncodedBase64, and the rest is ciphertext, e.g. 48 - 16
                        // = 32 bytes; fewer than 16 bytes makes arraycopy throw, which lands in
                        // the catch.
                        System.arraycopy(encrypted, 0, iv, 0, 16);
                        byte[] param = new byte[encrypted.length - 16];
                        System.arraycopy(encrypted, 16, param, 0, param.length);

                        plainText = AESKeyProcess.decryptAES(param, key, iv);
                    } else {
                        // Returns null on a decryption failure, which leads to the error line
                        // below.
                        plainText = AESKeyProcess.decodeWithBase64AndDecrypt(URLDecoderUTF8.decode(args[0]), keyString,
                                ivString);
                    }
                }
                if (plainText != null) {
                    System.out.println("Ciphertext: " + args[0]);
                    System.out.println("Plaintext: " + plainText);

                } else {
                    System.out.println("Error occurred during encryption");
                }
            } catch (Exception exp) {
                AESKeyProcess.printUsage();
                exp.printStackTrace();
            }
        }
    }

    /**
     * This main routine is provided to test AES encryption associated with launch of patientSynopsis or Viewer XML Integration
     */
    public static class AESEncryptionTest {
        /**
         * The first argument picks the mode, -f, -urlencoded, -genkey or -epic, and anything else
         * prints usage. Missing arguments raise ArrayIndexOutOfBoundsException, which is caught
         * and shown through usage with its message.
         */
        public static void main(String[] args) {
            try {
                if ("-f".equals(args[0])) {
                    String loginTag = "Login";
                    String passwordTag = "Password";
                    String ivTag = "IVBase64";
                    String extAuthTag = "ExternalAuthenticationData";

                    // Optional arguments 3 to 6 replace the default element names in order, so a
                    // password tag can only be given together with a login tag.
                    if (args.length > 3) {
                        loginTag = args[3];
                    }
                    if (args.length > 4) {
                        passwordTag = args[4];
                    }
                    if (args.length > 5) {
                        ivTag = args[5];
                    }
                    if (args.length > 6) {
                        extAuthTag = args[6];
                    }

                    System.out.print(decryptFromXMLfile(args[1], args[2], loginTag, passwordTag, ivTag, extAuthTag));
                } else if ("-urlencoded".equals(args[0])) {
                    System.out.print(decryptUrlEncryption(args[1], args[2]));
                } else if ("-genkey".equals(args[0])) {
                    // A non-numeric length makes parseInt throw NumberFormatException, reported
                    // through usage.
                    System.out.print(getEncryptionKey(Integer.parseInt(args[1])));
                } else if ("-epic".equals(args[0])) {
                    String extAuthTag = "AuthenticationData";
                    // Only exactly four arguments override the tag; a fifth argument leaves the
                    // default in place.
                    if (args.length == 4) {
                        extAuthTag = args[3];
                    }
                    System.out.print(epicAesDecryption(args[1], args[2], extAuthTag));
                } else {
                    usage("");
                }
            } catch (Exception exp) {
                usage(exp.getMessage());
            }
        }

        /**
         * Prints every mode's syntax, then errMsg, which is empty when no error occurred.
         */
        private static void usage(String errMsg) {
            System.out.println(
                    "Usage: java -cp $CLASSPATH com.torvodor.util.AESKeyProcesses$AESEncryptionTest "
                            + "-f fullPathToXmlFile KeyHexString [Login] [Password] [IVBase64] [ExternalAuthData]");
            System.out.println("or");
            System.out.println("Usage: java -cp $CLASSPATH com.torvodor.util.AESKeyProcesses$AESEncryptionTest "
                    + "-urlencoded encodedUrlParam EncryptKeyHexString");
            System.out.println("or");
            System.out.println("Usage: java -cp $CLASSPATH com.torvodor.util.AESKeyProcesses$AESEncryptionTest "
                    + "-genkey intKeyLength");
            System.out.println("Usage: java -cp $CLASSPATH com.torvodor.util.AESKeyProcesses$AESEncryptionTest "
                    + "-epic fullPathToXmlFile base64Key");
            System.out.print(" NOTE: fullPathToXmlFile is the xml file dropped by viewer for Login Event for Viewer XML Integration. \n"
                    + " Login, Password, IVBase64, ExternalAuthData are the xml Elements where the values are encrypted.  \n"
                    + " KeyHexString is the byte array of the key used by AES encryption in Hex string format. Two digits represents for one byte. \n"
                    + " Base64Key is the Base64 encoded byte array key used by AES . \n"
                    + " encodedUrlParam is the encrypted url parameter, i.e., eargs=encryptedstring, which is used for patientSynopsis url launch \n"
                    + " -genkey is to generate a Base64 encoded key, the length must be 16, 24, or 32  \n "
                    + " the key used for AES encryption configured in Management page External Apps \n ");
            System.out.println(errMsg);
        }

        /**
         * Reads the first element named authenTag, whose text is 24 Base64 characters of IV
         * followed by the Base64 ciphertext, and decrypts it with the raw Base64 key. A missing
         * file or any error comes back as text rather than as an exception.
         */
        private static String epicAesDecryption(String filepath, String base64Key, String authenTag) {
            String result = "";
            try {
                if (Files.exists(Paths.get(filepath))) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // do not resolve external entities or DTDs
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document aDocument = builder.parse(new File(filepath));
                    Element aRoot = aDocument.getDocumentElement();
                    NodeList aList = aRoot.getElementsByTagName(authenTag);
                    String encryptedAuthenData = getEncryptedNodeValue(aList);

                    byte[] encryptionkey = AESKeyProcess.getEncryptionKeyFromBase64String(base64Key);
                    // get IV from Authentication Data
                    byte[] iv = java.util.Base64.getDecoder().decode(encryptedAuthenData.substring(0, 24));
                    result = AESKeyProcess.decryptAES(java.util.Base64.getDecoder().decode(encryptedAuthenData.substring(24)), encryptionkey, iv);
                } else {
                    result = " file does not exist:  " + Paths.get(filepath);
                }
            } catch (Exception e) {
                result = " Error: " + e.getMessage();
            }
            return result;
        }

        /**
         * Accepts a full URL or just its query. Two parameters are read as ciphertext then IV, and
         * one parameter as ciphertext with the IV prepended; parameter names are ignored.
         */
        private static String decryptUrlEncryption(String encryptedUrlParam, String key) {
            String result = "";
            try {
                int index = encryptedUrlParam.indexOf("?");
                // The ? itself is kept, so the first element looks like ?eargs=...; splitting on =
                // still yields the value at index 1. Without a ? the whole string is treated as
                // the query. The value is URL-decoded only after the split, so Base64 padding must
                // arrive as %3D.
                encryptedUrlParam = encryptedUrlParam.substring((index == -1) ? 0 : index);
                String[] elements = encryptedUrlParam.split("&");
                byte[] encryptionkey = AESKeyProcess.getEncryptionKeyFromBase64String(key);
                // Three or more parameters lead to the message branch.
                if (elements.length == 2) {
                    String base64param = URLDecoderUTF8.decode(elements[0].split("=")[1]);
                    String base64iv = URLDecoderUTF8.decode(elements[1].split("=")[1]);
                    result = decryptUrlParam(base64param, encryptionkey, base64iv);
                } else if (elements.length == 1) {
                    String base64param = URLDecoderUTF8.decode(elements[0].split("=")[1]);
                    result = decryptUrlParam(base64param, encryptionkey, null);
                } else {
                    result = "The URL should contain at least one parameter. ";
                }
            } catch (Exception e) {
                result = "Error: " + e.getMessage();
            }
            return result;
        }

        /**
         * A null or empty base64IV means the IV is the first 16 bytes of the decoded parameter,
         * e.g. 32 decoded bytes give a 16-byte IV and 16 bytes of ciphertext.
         */
        private static String decryptUrlParam(String base64Param, byte[] encryptionKey, String base64IV)
                throws Exception {
            byte[] iv = null;
            if (!StringUtils.isNullOrEmpty(base64IV)) {
                iv = java.util.Base64.getDecoder().decode(base64IV);
            }
            byte[] encrypted = java.util.Base64.getDecoder().decode(base64Param);
            byte[] param = encrypted;
            if (iv == null) {
                // the IV is prepended to the encrypted data
                iv = new byte[16];
                System.arraycopy(encrypted, 0, iv, 0, 16);
                param = new byte[encrypted.length - 16];
                System.arraycopy(encrypted, 16, param, 0, param.length);
            }
            return AESKeyProcess.decryptAES(param, encryptionKey, iv);
        }

        /**
         * Returns the trimmed text of the first text child of the first node, or an empty string
         * when the list is empty, that node is not an element or it has no text child. Only the
         * first text child is read, so a whitespace node before other content yields an empty
         * string.
         */
        private static String getEncryptedNodeValue(NodeList nodes) {
            String encrypted = "";
            if (nodes != null && nodes.getLength() > 0) {
                Node node = nodes.item(0);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element anElement = (Element) node;
                    String aTextValue = "";
                    NodeList valueElements = anElement.getChildNodes();
                    for (int anInnerIndex = 0; anInnerIndex < valueElements.getLength(); anInnerIndex++) {
                        Node aTextNode = valueElements.item(anInnerIndex);
                        if (aTextNode.getNodeType() == Node.TEXT_NODE) {
                            aTextValue = aTextNode.getNodeValue();
                            if (aTextValue != null) {
                                encrypted = aTextValue.trim();
                                break;
                            }
                        }
                    }
                }
            }
            return encrypted;
        }

        /**
         * Decrypts either a user name and password pair or, when the login element is empty or
         * absent, the external authentication data, all under one IV and the raw Base64 key. The
         * IV comes from the IV element when present, otherwise from the first 16 bytes of the user
         * name or external data. Failures are returned as a message.
         */
        private static String decryptFromXMLfile(String filepath, String key, String loginTag, String passwordTag,
                                                 String ivTag, String extAuthDataTag) {
            String result = "";
            try {
                if (Files.exists(Paths.get(filepath))) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // do not resolve external entities or DTDs
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document aDocument = builder.parse(new File(filepath));
                    Element aRoot = aDocument.getDocumentElement();
                    NodeList aList = aRoot.getElementsByTagName(loginTag);

                    // get user name
                    String encryptedUserName = getEncryptedNodeValue(aList);

                    // get password
                    aList = aRoot.getElementsByTagName(passwordTag);
                    String encryptedPassword = getEncryptedNodeValue(aList);

                    aList = aRoot.getElementsByTagName(ivTag);
                    // get IV
                    String ivBase64 = getEncryptedNodeValue(aList);

                    // get external authentication data
                    aList = aRoot.getElementsByTagName(extAuthDataTag);
                    String encryptedExtAuth = getEncryptedNodeValue(aList);

                    // get byte array for IV, encryptedUserName and encryptedPassword
                    byte[] iv = new byte[16];
                    byte[] encryptedUserNameBytes = null;
                    byte[] encryptedPasswordBytes = null;
                    byte[] encryptedExtAuthBytes = null;

                    // Whole values are decoded first; when there is no IV element these arrays are
                    // replaced below by copies without the 16-byte prefix.
                    if (!StringUtils.isNullOrEmpty(encryptedUserName)) {
                        encryptedUserNameBytes = java.util.Base64.getDecoder().decode(encryptedUserName);
                        encryptedPasswordBytes = java.util.Base64.getDecoder().decode(encryptedPassword);
                    } else if (!StringUtils.isNullOrEmpty(encryptedExtAuth)) {
                        encryptedExtAuthBytes = java.util.Base64.getDecoder().decode(encryptedExtAuth);
                    }

                    if (StringUtils.isNullOrEmpty(ivBase64)) {
                        if (!StringUtils.isNullOrEmpty(encryptedUserName)) {
                            byte[] userName = java.util.Base64.getDecoder().decode(encryptedUserName);
                            byte[] password = java.util.Base64.getDecoder().decode(encryptedPassword);
                            encryptedUserNameBytes = new byte[userName.length - 16];
                            encryptedPasswordBytes = new byte[password.length - 16];
                            // The IV is read only from the user name, and the password's first 16
                            // bytes are skipped without being read, so both values decrypt under
                            // the user name's IV.
                            System.arraycopy(userName, 0, iv, 0, 16);
                            System.arraycopy(userName, 16, encryptedUserNameBytes, 0, userName.length - 16);
                            System.arraycopy(password, 16, encryptedPasswordBytes, 0, password.length - 16);
                        } else if (!StringUtils.isNullOrEmpty(encryptedExtAuth)) {
                            byte[] extAuthByte = java.util.Base64.getDecoder().decode(encryptedExtAuth);
                            encryptedExtAuthBytes = new byte[extAuthByte.length - 16];
                            System.arraycopy(extAuthByte, 0, iv, 0, 16);
                            System.arraycopy(extAuthByte, 16, encryptedExtAuthBytes, 0, extAuthByte.length - 16);
                        }
                    } else {
                        // An IV element whose text decodes to anything but 16 bytes makes
                        // decryptAES throw, which ends in the Error result.
                        iv = java.util.Base64.getDecoder().decode(ivBase64);
                    }

                    // The key argument is Base64 and must decode to 16, 24 or 32 bytes, or the
                    // exception ends in the Error result.
                    byte[] keybytes = AESKeyProcess.getEncryptionKeyFromBase64String(key);

                    if (!StringUtils.isNullOrEmpty(encryptedUserName)) {
                        String userName = AESKeyProcess.decryptAES(encryptedUserNameBytes, keybytes, iv);
                        String password = AESKeyProcess.decryptAES(encryptedPasswordBytes, keybytes, iv);

                        result = "UserName: " + userName + "   Password: " + password;
                    } else if (!StringUtils.isNullOrEmpty(encryptedExtAuth)) {
                        String userName = AESKeyProcess.decryptAES(encryptedExtAuthBytes, keybytes, iv);
                        result = "External Authentication: " + userName;
                    } else {
                        result = "Could not get UserName and External Authentication data.";
                    }
                } else {
                    result = "File does not exist.";
                }
            } catch (Exception e) {
                result = "Error: " + e.getMessage();
            }
            return result;
        }

        /**
         * Produces a random key as Base64, e.g. 16 bytes give 24 characters, 24 bytes give 32 and
         * 32 bytes give 44; this is the form getEncryptionKeyFromBase64String accepts.
         */
        private static String getEncryptionKey(int keyLengthByte) throws Exception {
            if (keyLengthByte != 16 && keyLengthByte != 24 && keyLengthByte != 32) {
                throw new Exception("Key length must be 16, 24, or 32 only.");
            }
            SecureRandom sRandom = new SecureRandom();
            byte[] key = new byte[keyLengthByte];
            sRandom.nextBytes(key);

            return java.util.Base64.getEncoder().encodeToString(key);
        }
    }

    /**
     * Returns null for an empty name or a path that is not a regular file; a file that fails to
     * load still returns the Properties object, possibly empty or partly filled, after printing
     * the stack trace.
     */
    public static Properties getProperties(String propertyFilename) {
        Properties properties = null;
        if (!StringUtils.isNullOrEmpty(propertyFilename)) {
            File propertyFile = new File(propertyFilename);
            if (propertyFile.isFile() && propertyFile.exists()) {
                properties = new Properties();
                try (FileInputStream fis = new FileInputStream(propertyFilename)) {
                    properties.load(fis);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
        return properties;
    }

    /**
     * Called from the catch blocks of both nested mains, before the stack trace is printed.
     */
    private static void printUsage() {
        System.out.println(
                "Usage: java -cp $CLASSPATH com.torvodor.util.AESKeyProcesses$EncryptAndURLEncodeBase64String"
                        + " plainOrEncyptedString propertyFilename keyString \n"
                        + " keyString: The base64 encoded bytes used for encryption. It needs to be set as Integration.Encryptor.AESCRYPTO.Password in Manage Password\n");
    }
}
