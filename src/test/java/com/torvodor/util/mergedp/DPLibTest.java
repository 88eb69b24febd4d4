/*
 * Runs DPLib's own main and the Tampered program in separate JVMs, with java.library.path set to
 * target/native and TORVODOR_ROOT set to a temporary folder. Each child's output is read through
 * the labelled values it prints. The first test checks that encryption round-trips both ASCII and
 * non-Latin text, produces Base64-style ciphertext that differs from the input, and leaves a key
 * file under the root's config folder. The second test checks that altered or malformed ciphertext
 * decrypts to null.
 */
package com.torvodor.util.mergedp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvodor.testutil.JavaRun;

/** Runs DPLib with the MergeDP stand-in that the build puts in target/native. */
public class DPLibTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Decrypts its argument with one character changed. */
    public static class Tampered
    {
        public static void main(String[] theArgs)
        {
            char[] aCipher = DPLib.encrypt(theArgs[0]).toCharArray();
            // Sets the character at index 20 to 'A', or to 'B' if it already was 'A', so the
            // ciphertext always changes. This needs a ciphertext longer than 20 characters.
            aCipher[20] = (aCipher[20] == 'A') ? 'B' : 'A';
            System.out.println("Tampered:>>" + DPLib.decrypt(new String(aCipher)) + "<<");
            System.out.println("Garbage:>>" + DPLib.decrypt("not a cipher text") + "<<");
        }
    }

    /**
     * Every run in a test gets the same temporary root, so a key file written by the first run is
     * still present for the next one in that test.
     */
    private JavaRun run(String theMainClass, String theText) throws Exception
    {
        Map<String, String> anEnv = new HashMap<String, String>();
        anEnv.put("TORVODOR_ROOT", folder.getRoot().getPath());
        return JavaRun.run(anEnv, null, Arrays.asList("-Djava.library.path=" + new File("target/native").getAbsolutePath()), theMainClass, theText);
    }

    private static String field(String theOut, String theName)
    {
        // Values are printed as Name:>>value<<. Adding the name's length plus 3 skips the name and
        // ":>>", and the value ends at the next "<<".
        int aStart = theOut.indexOf(theName + ":>>") + theName.length() + 3;
        return theOut.substring(aStart, theOut.indexOf("<<", aStart));
    }

    @Test
    public void mainEncryptsAndDecryptsAnyText() throws Exception
    {
        // The second text mixes umlauts, CJK characters and an accented letter to check that
        // decryption restores non-ASCII text exactly.
        for (String aText : new String[] {"s3cret-Passw0rd", "Grüße, 患者 \u00e9"})
        {
            JavaRun aRun = run("com.torvodor.util.mergedp.DPLib", aText);
            assertEquals(aRun.out, 0, aRun.exitCode);
            assertEquals(aText, field(aRun.out, "Original"));
            assertNotEquals(aText, field(aRun.out, "Cypher"));
            assertTrue(field(aRun.out, "Cypher").matches("[A-Za-z0-9+/=]+"));
            assertEquals(aText, field(aRun.out, "Decrypt"));
        }
        assertTrue(new File(folder.getRoot(), "config/MergeDP.key").exists());
    }

    @Test
    public void tamperedCiphertextsDecryptToNull() throws Exception
    {
        JavaRun aRun = run(Tampered.class.getName(), "some password");
        // The expected "null" is the text printed for a null result from decrypt.
        assertEquals(aRun.out, "null", field(aRun.out, "Tampered"));
        assertEquals("null", field(aRun.out, "Garbage"));
    }
}
