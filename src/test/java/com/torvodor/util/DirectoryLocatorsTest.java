/*
 * Checks where the application's folders end up by starting Probe in a separate JVM through
 * JavaRun, passing LocalDirectoryLocatorFactory and then Probe's class name as the program to
 * start. The environment variables and system properties given to the child decide the folders, so
 * each test sets them before the run. The child's key=value output is then parsed line by line.
 * TemporaryFolder gives each test fresh roots that are deleted afterwards.
 */
package com.torvodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvodor.testutil.JavaRun;

public class DirectoryLocatorsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Prints the folders, started through the locator stand-in as the README starts a program. */
    public static class Probe
    {
        /**
         * Prints one key=value line per folder so that the parent test can read each path back
         * with line(). The keys used here must match the ones the tests look up.
         */
        public static void main(String[] theArgs) throws Exception
        {
            System.out.println("config=" + TorvodorApplicationDirectoryLocator.getUserSpecificLocalConfigPathFile());
            System.out.println("log=" + TorvodorApplicationDirectoryLocator.getLogPathFile());
            System.out.println("temp=" + TorvodorApplicationDirectoryLocator.getUserSpecificLocalTempPathFile());
            System.out.println("dicomdircache=" + TorvodorApplicationDirectoryLocator.getDicomDirCachePathFile());
            System.out.println("imagecache=" + TorvodorApplicationDirectoryLocator.getImageCachePathFile());
            System.out.println("install=" + DirectoryLocator.getApplicationInstallationDirectory());
            System.out.println("native=" + DirectoryLocator.getNativeLibraryDirectory());
        }
    }

    /**
     * Returns the text after "key=" on the first line that starts with it. Splitting on \R accepts
     * both \n and \r\n line ends, so output from any platform parses.
     */
    private String line(String theOut, String theKey)
    {
        for (String aLine : theOut.split("\\R"))
            if (aLine.startsWith(theKey + "="))
                return aLine.substring(theKey.length() + 1);
        // The failure message includes the whole output, so a missing key shows what the child
        // actually printed.
        throw new AssertionError(theKey + " missing in " + theOut);
    }

    @Test
    public void foldersAreCreatedUnderThisMachinesFolders() throws Exception
    {
        File aData = folder.newFolder("data");
        File aRoot = folder.newFolder("torvodor");
        Map<String, String> anEnv = new HashMap<String, String>();
        // Both the XDG data root and, further down, user.home point into the temporary folder for
        // the child JVM.
        anEnv.put("XDG_DATA_HOME", aData.getPath());
        anEnv.put("TORVODOR_ROOT", aRoot.getPath());
        JavaRun aRun = JavaRun.run(anEnv, null, Arrays.asList("-Duser.home=" + folder.getRoot()),
                "com.torvodor.util.LocalDirectoryLocatorFactory", Probe.class.getName());
        // The child's output is the assertion message, so a non-zero exit shows what it printed.
        assertEquals(aRun.out, 0, aRun.exitCode);

        File anApplication = new File(aData, "TORVODOR");
        // Each of these four folders is expected under aData/TORVODOR, named after its key, and it
        // must exist as a directory after the run.
        for (String aName : new String[] {"config", "log", "temp", "dicomdircache"})
        {
            assertEquals(new File(anApplication, aName).getPath(), line(aRun.out, aName));
            assertTrue(new File(anApplication, aName).isDirectory());
        }
        // The imagecache key maps to a folder named "cache", and only its path is checked, not
        // whether it exists.
        assertEquals(new File(anApplication, "cache").getPath(), line(aRun.out, "imagecache"));
        // The installation folder is TORVODOR_ROOT itself, and native libraries sit in its bin
        // subfolder.
        assertEquals(aRoot.getPath(), line(aRun.out, "install"));
        assertEquals(new File(aRoot, "bin").getPath(), line(aRun.out, "native"));
    }

    @Test
    public void installationFolderComesFromMpacsAppFolder() throws Exception
    {
        File anApp = folder.newFolder("app");
        Map<String, String> anEnv = new HashMap<String, String>();
        // TORVODOR_ROOT is mapped to null so that, as this test expects, the installation folder
        // comes from the MPACS_APP_FOLDER system property instead.
        anEnv.put("TORVODOR_ROOT", null);
        JavaRun aRun = JavaRun.run(anEnv, null, Arrays.asList("-DMPACS_APP_FOLDER=" + anApp),
                "com.torvodor.util.LocalDirectoryLocatorFactory", Probe.class.getName());
        assertEquals(anApp.getPath(), line(aRun.out, "install"));
        assertEquals(new File(anApp, "bin").getPath(), line(aRun.out, "native"));
    }
}
