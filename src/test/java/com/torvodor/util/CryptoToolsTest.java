/*
 * Runs the command-line key and cipher tools through their main methods and checks what they
 * print. One helper points System.out and System.err at a single buffer during each call, and
 * another picks a value off a labelled line. Keys, ciphertexts and IVs printed by one tool are
 * then fed to the next as arguments. This gives round trips through generate, encrypt and decrypt,
 * and checks each usage or error message.
 */
package com.torvodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CryptoToolsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Lets a static main method be passed as a method reference that may throw.
     */
    interface Main
    {
        void run(String[] theArgs) throws Exception;
    }

    private static String run(Main theMain, String... theArgs) throws Exception
    {
        // Both streams go to one buffer so usage and error text is captured wherever it is
        // printed; the finally block restores the originals even if main throws.
        PrintStream anOut = System.out;
        PrintStream anErr = System.err;
        ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
        PrintStream aCapture = new PrintStream(aBytes, true, "UTF-8");
        System.setOut(aCapture);
        System.setErr(aCapture);
        try
        {
            theMain.run(theArgs);
        }
        finally
        {
            System.setOut(anOut);
            System.setErr(anErr);
        }
        return aBytes.toString("UTF-8");
    }

    /**
     * Returns the rest of the first line that starts with the prefix; \R matches any line break,
     * so output splits the same way on every platform.
     */
    private static String line(String theOut, String thePrefix)
    {
        for (String aLine : theOut.split("\\R"))
            if (aLine.startsWith(thePrefix))
                return aLine.substring(thePrefix.length());
        throw new AssertionError("no '" + thePrefix + "' in " + theOut);
    }

    @Test
    public void symmetricKeyToolsRoundTrip() throws Exception
    {
        File aKey = new File(folder.getRoot(), "aes.key");
        assertTrue(run(SymmetricKeyProcesses.GenerateKey::main, "AES", "128", aKey.getPath()).contains("Key generated and saved"));
        assertTrue(aKey.length() > 0);

        File aProperties = folder.newFile("key.properties");
        File aPropertyKey = new File(folder.getRoot(), "des.key");
        // Properties files treat a backslash as an escape, so a Windows path is written with
        // forward slashes.
        Files.writeString(aProperties.toPath(), "KeyAlgorithm=DESede\nKeyAlgorithmStrength=168\nKeyPathname=" + aPropertyKey.getPath().replace("\\", "/")
                + "\nCipherAlgorithm=DESede/CBC/PKCS5Padding\n");
        run(SymmetricKeyProcesses.GenerateKey::main, aProperties.getPath());
        assertTrue(aPropertyKey.length() > 0);

        // Each pass encrypts either with a cipher name and a key file or with the properties file
        // alone. The same trailing arguments follow the plaintext for encryption, and follow the
        // ciphertext and IV for decryption.
        for (String[] aCipher : new String[][] {{"AES/CBC/PKCS5Padding", aKey.getPath()}, {aProperties.getPath()}})
        {
            // The plaintext mixes a non-ASCII letter with URL-special characters to test both
            // encoding layers.
            String aPlain = "patient=Doe+John&ü=1 ?/";
            String[] anEncryptArgs = new String[aCipher.length + 1];
            anEncryptArgs[0] = aPlain;
            System.arraycopy(aCipher, 0, anEncryptArgs, 1, aCipher.length);
            String anEncrypted = run(SymmetricKeyProcesses.EncryptAndURLEncodeBase64String::main, anEncryptArgs);
            String aCiphertext = line(anEncrypted, "ciphertext: ");
            String anIv = line(anEncrypted, "iv: ");
            // The printed ciphertext is already URL-encoded, so decoding it and encoding it again
            // must give it back unchanged.
            assertEquals(aCiphertext, URLEncoderUTF8.encode(URLDecoderUTF8.decode(aCiphertext)));

            String[] aDecryptArgs = new String[aCipher.length + 2];
            aDecryptArgs[0] = aCiphertext;
            aDecryptArgs[1] = anIv;
            System.arraycopy(aCipher, 0, aDecryptArgs, 2, aCipher.length);
            assertEquals(aPlain, line(run(SymmetricKeyProcesses.DecryptURLEncodedBase64String::main, aDecryptArgs), "plaintext: "));
        }
    }

    @Test
    public void symmetricKeyToolsPrintUsageOnWrongArguments() throws Exception
    {
        assertTrue(run(SymmetricKeyProcesses.GenerateKey::main).contains("keyAlgorithmName keyAlgorithmStrength keyPathname"));
        assertTrue(run(SymmetricKeyProcesses.DecryptURLEncodedBase64String::main, "x").contains("Usage"));
        assertTrue(run(SymmetricKeyProcesses.EncryptAndURLEncodeBase64String::main, "x", "NoSuchCipher", "/nonexistent.key")
                .contains("Error occurred during encryption"));
    }

    @Test
    public void aesToolsRoundTripWithAndWithoutIvString() throws Exception
    {
        // The whole captured output of -genkey is the Base64 key; 16 asks for 16 key bytes.
        String aKey = run(AESKeyProcess.AESEncryptionTest::main, "-genkey", "16");
        assertEquals(16, java.util.Base64.getDecoder().decode(aKey).length);
        File aNoIv = folder.newFile("none.properties");
        File anIv = folder.newFile("iv.properties");
        Files.writeString(anIv.toPath(), "IvString=initial vector\n");

        // One properties file has no IvString and the other sets one, so both IV paths are
        // round-tripped.
        for (File aProperties : new File[] {aNoIv, anIv})
        {
            for (int i = 0; i < 12; i++)
            {
                String aPlain = "sécret " + i;
                String aCiphertext = line(run(AESKeyProcess.EncryptAndURLEncodeBase64String::main, aPlain, aProperties.getPath(), aKey), "Base64 Encoded Ciphertext: ");
                assertEquals(aPlain, line(run(AESKeyProcess.DecryptURLEncodedBase64String::main, aCiphertext, aProperties.getPath(), aKey), "Plaintext: "));
            }
        }
        assertTrue(run(AESKeyProcess.EncryptAndURLEncodeBase64String::main, "only one").contains("Usage"));
        // The library methods also round-trip when called directly, without main.
        assertEquals("sécret", AESKeyProcess.decodeWithBase64AndDecrypt(AESKeyProcess.encryptAndEncodeWithBase64("sécret", aKey, ""), aKey, ""));
    }

    @Test
    public void aesEncryptionTestDecryptsEachForm() throws Exception
    {
        String aKey = run(AESKeyProcess.AESEncryptionTest::main, "-genkey", "32");
        byte[] aKeyBytes = AESKeyProcess.getEncryptionKeyFromBase64String(aKey);

        // Each form below is built with the library's own encrypt methods, then read back through
        // the tool's -urlencoded, -f or -epic option.
        byte[] anIv = new byte[16];
        String aParam = AESKeyProcess.encryptEncodedBase64("study=1.2.3", aKeyBytes, anIv, true);
        String anUrl = "http://pacs/synopsis?eargs=" + URLEncoderUTF8.encode(aParam) + "&iv=" + URLEncoderUTF8.encode(Base64.encode(anIv));
        assertEquals("study=1.2.3", run(AESKeyProcess.AESEncryptionTest::main, "-urlencoded", anUrl, aKey));
        String aPrepended = AESKeyProcess.encryptPrependIvEncodedBase64("user=doe", aKeyBytes, new byte[16], true);
        assertEquals("user=doe", run(AESKeyProcess.AESEncryptionTest::main, "-urlencoded", "eargs=" + URLEncoderUTF8.encode(aPrepended), aKey));

        byte[] aLoginIv = new byte[16];
        String aLogin = AESKeyProcess.encryptEncodedBase64("doe", aKeyBytes, aLoginIv, true);
        // The login and the password share one IV, which is sent once in IVBase64.
        String aPassword = AESKeyProcess.encryptEncodedBase64("pässword", aKeyBytes, aLoginIv, false);
        File aLoginFile = folder.newFile("login.xml");
        Files.writeString(aLoginFile.toPath(), "<LoginEvent><Login>" + aLogin + "</Login><Password>" + aPassword + "</Password><IVBase64>"
                + Base64.encode(aLoginIv) + "</IVBase64></LoginEvent>", StandardCharsets.UTF_8);
        assertEquals("UserName: doe   Password: pässword", run(AESKeyProcess.AESEncryptionTest::main, "-f", aLoginFile.getPath(), aKey));

        byte[] anEpicIv = new byte[16];
        String anEpicData = AESKeyProcess.encryptEncodedBase64("token-42", aKeyBytes, anEpicIv, true);
        File anEpicFile = folder.newFile("epic.xml");
        // AuthenticationData is the Base64 IV followed directly by the encrypted data.
        Files.writeString(anEpicFile.toPath(), "<Launch><AuthenticationData>" + Base64.encode(anEpicIv) + anEpicData + "</AuthenticationData></Launch>");
        assertEquals("token-42", run(AESKeyProcess.AESEncryptionTest::main, "-epic", anEpicFile.getPath(), aKey));
    }

    @Test
    public void aesEncryptionTestReportsErrors() throws Exception
    {
        assertTrue(run(AESKeyProcess.AESEncryptionTest::main, "-unknown").contains("Usage"));
        // 20 is not accepted as a key size; only 16, 24 or 32 are.
        assertTrue(run(AESKeyProcess.AESEncryptionTest::main, "-genkey", "20").contains("Key length must be 16, 24, or 32 only."));
        assertTrue(run(AESKeyProcess.AESEncryptionTest::main, "-f", "/nonexistent.xml", "key").contains("File does not exist."));
        // A Base64 key of the wrong length is expected to be reported with the key length message.
        assertTrue(run(AESKeyProcess.AESEncryptionTest::main, "-urlencoded", "eargs=AAAA", "c2hvcnQ=").contains("The length of the key is not correct."));
    }
}
