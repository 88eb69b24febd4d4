/*
 * Runs the command-line entry points of the DICOM tools in separate JVMs through JavaRun, each
 * pointed at the native library under target/native and at target/classes as its root, and checks
 * their output text, exit codes and the files they write. Results are reloaded in this JVM with
 * ReadWritableDICOMDataObjectProxy and freed in finally blocks. Inputs come from DicomFiles, and
 * the C-STORE tests start DCMTK's storescp as the receiving archive on a free local port.
 */
package com.torvodor.dicomproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvodor.testutil.JavaRun;

/** The DICOM tools with the native DICOM stand-in that the build puts in target/native. */
public class DicomToolsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static JavaRun tool(String theMainClass, String... theArgs) throws Exception
    {
        // the shipped config/ of initializeDICOMLib is in target/classes
        java.util.Map<String, String> anEnv = new java.util.HashMap<String, String>();
        anEnv.put("TORVODOR_ROOT", new File("target/classes").getAbsolutePath());
        // The returned JavaRun carries the child's output and exit code, which the tests assert
        // on.
        return JavaRun.run(anEnv, null, Arrays.asList("-Djava.library.path=" + new File("target/native").getAbsolutePath()), theMainClass, theArgs);
    }

    private static ReadWritableDICOMDataObjectProxy load(File theFile) throws Exception
    {
        // The caller owns the returned proxy and must call freeInstance on it.
        ReadWritableDICOMDataObjectProxy aDDO = new ReadWritableDICOMDataObjectProxy();
        aDDO.loadFromFile(theFile.getPath());
        return aDDO;
    }

    @Test
    public void headerReaderWritesDemoHeaders() throws Exception
    {
        File anImage = DicomFiles.mr(folder.getRoot(), "mr.dcm");
        File anOut = folder.newFolder("out");
        // The output folder comes first and each URI after it; with two URIs the second input is
        // read back from test2.demo.
        JavaRun aRun = tool("com.torvodor.dicomproxy.DICOMHeaderReader", anOut.getPath(), anImage.toURI().toString(), anImage.toURI().toString());
        assertTrue(aRun.out, aRun.out.contains("bytes of .demo content"));
        ReadWritableDICOMDataObjectProxy aDemo = load(new File(anOut, "test2.demo"));
        try
        {
            assertEquals("P100", aDemo.getString(0x0010, 0x0020));
            // The .demo header keeps the patient ID but holds no pixel data.
            assertEquals(null, aDemo.getByteArray(0x7FE0, 0x0010));
        }
        finally
        {
            aDemo.freeInstance();
        }
        // Called with only the output folder and no URI, the reader exits with code 1.
        assertEquals(1, tool("com.torvodor.dicomproxy.DICOMHeaderReader", anOut.getPath()).exitCode);
    }

    @Test
    public void copyAndStreamedCopyOfOneFileAndOfAList() throws Exception
    {
        File anImage = DicomFiles.mr(folder.getRoot(), "mr.dcm");
        File aSecond = DicomFiles.mr(folder.getRoot(), "second.dcm");
        File aList = folder.newFile("list.txt");
        // The list file names one input per line.
        Files.writeString(aList.toPath(), anImage + "\n" + aSecond + "\n");
        // Both copy modes run the same three cases, each into folders named after the mode, since
        // newFolder fails on a name that already exists.
        for (String aMode : new String[] {"-copy", "-copys"})
        {
            File anOut = folder.newFolder("out" + aMode);
            // Arguments are the mode, -i for a single file or -l for a list, the input, the output
            // folder and keep or delete; the copy keeps the input's file name.
            tool("com.torvodor.dicomproxy.DICOMUtils", aMode, "-i", anImage.getPath(), anOut.getPath(), "keep");
            File aCopy = new File(anOut, "mr.dcm");
            ReadWritableDICOMDataObjectProxy aDDO = load(aCopy);
            try
            {
                assertEquals("MR", aDDO.getString(0x0008, 0x0060));
                assertEquals(16, aDDO.getByteArray(0x7FE0, 0x0010).length);
            }
            finally
            {
                aDDO.freeInstance();
            }
            File aListOut = folder.newFolder("list" + aMode);
            JavaRun aRun = tool("com.torvodor.dicomproxy.DICOMUtils", aMode, "-l", aList.getPath(), aListOut.getPath(), "keep");
            assertTrue(aRun.out, new File(aListOut, "second.dcm").exists());
            assertTrue(aRun.out, new File(aListOut, "mr.dcm").exists());
            File aDeleted = folder.newFolder("deleted" + aMode);
            // With delete, no copy named mr.dcm appears in the target folder.
            tool("com.torvodor.dicomproxy.DICOMUtils", aMode, "-i", anImage.getPath(), aDeleted.getPath(), "delete");
            assertFalse(new File(aDeleted, "mr.dcm").exists());
        }
    }

    @Test
    public void combineWrapsJpegAndJpeg2000Images() throws Exception
    {
        File anImage = DicomFiles.mr(folder.getRoot(), "mr.dcm");
        File anOut = folder.newFolder("demo");
        // One URI gives one header, test1.demo, which serves as the header for both combined
        // images.
        tool("com.torvodor.dicomproxy.DICOMHeaderReader", anOut.getPath(), anImage.toURI().toString());
        File aDemo = new File(anOut, "test1.demo");
        // Each case is image file, compression argument and expected transfer syntax UID: ls with
        // a JPEG gives the JPEG baseline UID, and ll with a JPEG 2000 file gives the JPEG 2000
        // lossless UID.
        Object[][] aCases = {{DicomFiles.jpeg(folder.getRoot()), "ls", "1.2.840.10008.1.2.4.50"},
            {DicomFiles.jp2(folder.getRoot()), "ll", "1.2.840.10008.1.2.4.90"}};
        for (Object[] aCase : aCases)
        {
            File aDicom = new File(folder.getRoot(), "combined-" + aCase[1] + ".dcm");
            tool("com.torvodor.dicomproxy.DICOMUtils", "-combine", aDemo.getPath(), ((File) aCase[0]).getPath(), aDicom.getPath(), (String) aCase[1]);
            ReadWritableDICOMDataObjectProxy aDDO = new ReadWritableDICOMDataObjectProxy();
            aDDO.loadFromFile(aDicom.getPath(), 0, 0, false, null, true);
            try
            {
                // The file meta transfer syntax shows which syntax combine chose, and the patient
                // ID shows the header was carried over.
                assertEquals(aCase[2], aDDO.getString(0x0002, 0x0010));
                assertEquals("P100", aDDO.getString(0x0010, 0x0020));
            }
            finally
            {
                aDDO.freeInstance();
            }
        }
    }

    @Test
    public void headerReaderRefusesAStreamThatEndsInsideAnElement() throws Exception
    {
        // A private creator and one private OB value of 5000 bytes: 01 followed by 4999 more \01,
        // which makes a single dump line of about 15000 characters.
        StringBuilder aDump = new StringBuilder("(0008,0016) UI =MRImageStorage\n(0008,0018) UI [1.2.3.9]\n(0029,0010) LO [CREATOR]\n(0029,1001) OB 01");
        for (int i = 1; i < 5000; i++)
            aDump.append("\\01");
        File aDumpFile = folder.newFile("private.dump");
        Files.writeString(aDumpFile.toPath(), aDump + "\n");
        File aFull = new File(folder.getRoot(), "private.dcm");
        // +l 20000 raises dump2dcm's maximum line length so the long OB line can be read.
        DicomFiles.run(folder.getRoot(), "dump2dcm", "-q", "+l", "20000", aDumpFile.getPath(), aFull.getPath());
        File aCut = new File(folder.getRoot(), "cut.dcm");
        // Keeping only the first 2000 bytes ends the file inside the 5000-byte private value.
        Files.write(aCut.toPath(), Arrays.copyOf(Files.readAllBytes(aFull.toPath()), 2000));
        File anOut = folder.newFolder("out");
        JavaRun aRun = tool("com.torvodor.dicomproxy.DICOMHeaderReader", anOut.getPath(), aCut.toURI().toString());
        // The reader reports the exception in its output and writes no .demo file for the cut
        // input.
        assertTrue(aRun.out, aRun.out.contains("DICOMHeaderReaderException"));
        assertFalse(new File(anOut, "test1.demo").exists());

        byte[] aRandom = new byte[300];
        // The fixed seed 7 makes the 300 random bytes the same on every run, and they must be
        // refused as a premature end of stream rather than read as a header.
        new java.util.Random(7).nextBytes(aRandom);
        try
        {
            DICOMHeaderReader.getDemoFileBytes(new java.io.ByteArrayInputStream(aRandom));
            org.junit.Assert.fail("random bytes were read as a header");
        }
        catch (DICOMHeaderReaderException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("premature end of stream"));
        }
    }

    @Test
    public void combineRefusesAwareImages() throws Exception
    {
        File anImage = DicomFiles.mr(folder.getRoot(), "mr.dcm");
        File anAware = folder.newFile("image.awd");
        // combine refuses the transfer syntax that the .awd extension maps to and writes no
        // output; here the .dcm itself serves as the header input.
        Files.write(anAware.toPath(), new byte[] {1, 2, 3, 4});
        File aDicom = new File(folder.getRoot(), "aware.dcm");
        JavaRun aRun = tool("com.torvodor.dicomproxy.DICOMUtils", "-combine", anImage.getPath(), anAware.getPath(), aDicom.getPath(), "ls");
        assertTrue(aRun.out, aRun.out.contains("Transfer syntax not supported: 1.2.840.113837.1.2.1.100"));
        assertFalse(aDicom.exists());
    }

    @Test(timeout = 120000)
    public void cstoreSendsOneFileAndAList() throws Exception
    {
        File anImage = DicomFiles.mr(folder.getRoot(), "mr.dcm");
        File aSecond = DicomFiles.mr(folder.getRoot(), "second.dcm");
        File aList = folder.newFile("list.txt");
        Files.writeString(aList.toPath(), anImage + "\n" + aSecond + "\n");
        File aReceived = folder.newFolder("received");
        int aPort = port();
        // +B has storescp keep the received data as it was sent.
        Process aScp = storescp(aReceived, aPort, "+B");
        try
        {
            // After -i and the file come the calling AE title, the called AE title, host and port;
            // one received file confirms the single send.
            JavaRun aRun = tool("com.torvodor.dicomproxy.DICOMUtils", "-cstore", "-i", anImage.getPath(), "VIEWER", "ARCHIVE", "127.0.0.1", String.valueOf(aPort));
            assertEquals(aRun.out, 1, aReceived.list().length);
            aRun = tool("com.torvodor.dicomproxy.DICOMUtils", "-cstore", "-l", aList.getPath(), "VIEWER", "ARCHIVE", "127.0.0.1", String.valueOf(aPort));
            // The list run is checked through the tool's summary line, which must count 2
            // successes.
            assertTrue(aRun.out, aRun.out.contains("Total number of images succeeded: 2"));
        }
        finally
        {
            aScp.destroy();
            aScp.waitFor(10, TimeUnit.SECONDS);
        }
    }

    private static int port() throws Exception
    {
        // Closing the socket at once frees the port for storescp.
        try (ServerSocket aSocket = new ServerSocket(0))
        {
            return aSocket.getLocalPort();
        }
    }

    /** DCMTK's storescp on thePort, writing what it receives to theReceived. */
    private Process storescp(File theReceived, int thePort, String theOption) throws Exception
    {
        // +uf and the caller's option go to storescp before the port; the log file takes its
        // output so no pipe can fill up.
        Process aScp = new ProcessBuilder("storescp", "-aet", "ARCHIVE", "-od", theReceived.getPath(), theOption, "+uf", String.valueOf(thePort))
            .redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "storescp.log")).start();
        // One second for storescp to start listening before any tool connects.
        Thread.sleep(1000);
        return aScp;
    }

    @Test(timeout = 120000)
    public void cstoreListSendsEachFileInItsOwnTransferSyntax() throws Exception
    {
        File anImage = DicomFiles.mr(folder.getRoot(), "mr.dcm");
        File aJpeg = new File(folder.getRoot(), "jpeg.dcm");
        // dcmcjpeg +eb encodes the MR object as baseline JPEG, and combine wraps the JPEG 2000
        // ramp with mr.dcm as header, so the list holds three different transfer syntaxes.
        DicomFiles.run(folder.getRoot(), "dcmcjpeg", "+eb", anImage.getPath(), aJpeg.getPath());
        File aJ2k = new File(folder.getRoot(), "j2k.dcm");
        tool("com.torvodor.dicomproxy.DICOMUtils", "-combine", anImage.getPath(), DicomFiles.jp2(folder.getRoot()).getPath(), aJ2k.getPath(), "ll");
        File aList = folder.newFile("list.txt");
        Files.writeString(aList.toPath(), anImage + "\n" + aJpeg + "\n" + aJ2k + "\n");
        File aReceived = folder.newFolder("received");
        int aPort = port();
        // +xa makes storescp accept all the transfer syntaxes it supports, so none of the three
        // has to be converted.
        Process aScp = storescp(aReceived, aPort, "+xa");
        try
        {
            long aStart = System.currentTimeMillis();
            JavaRun aRun = tool("com.torvodor.dicomproxy.DICOMUtils", "-cstore", "-l", aList.getPath(), "VIEWER", "ARCHIVE", "127.0.0.1", String.valueOf(aPort));
            assertTrue(aRun.out, aRun.out.contains("Total number of images succeeded: 3"));
            // All three sends must finish within 15 seconds.
            assertTrue(aRun.out, System.currentTimeMillis() - aStart < 15000);
        }
        finally
        {
            aScp.destroy();
            aScp.waitFor(10, TimeUnit.SECONDS);
        }
        // A sorted set of the received meta transfer syntaxes must equal the three that were sent,
        // which shows each file kept its own syntax.
        java.util.Set<String> aSyntaxes = new java.util.TreeSet<String>();
        for (File aFile : aReceived.listFiles())
        {
            ReadWritableDICOMDataObjectProxy aDDO = new ReadWritableDICOMDataObjectProxy();
            aDDO.loadFromFile(aFile.getPath(), 0, 0, false, null, true);
            aSyntaxes.add(aDDO.getString(0x0002, 0x0010));
            aDDO.freeInstance();
        }
        assertEquals(new java.util.TreeSet<String>(Arrays.asList(TransferSyntaxType.TSLEExplicitUID, TransferSyntaxType.TSJPEG50UID, TransferSyntaxType.TSJPEG2KLosslessUID)), aSyntaxes);
    }

    @Test
    public void objectProxyMainCopiesItsInputRepeatedly() throws Exception
    {
        File anImage = DicomFiles.mr(folder.getRoot(), "mr.dcm");
        File aPrefix = new File(folder.newFolder("copies"), "copy");
        // Given an input and a prefix, the entry point writes numbered copies under the prefix;
        // the test expects exit code 0, a copy named prefix-4999, and pixel data in it equal to
        // the input's.
        JavaRun aRun = tool("com.torvodor.dicomproxy.DICOMObjectProxy", anImage.getPath(), aPrefix.getPath());
        assertEquals(aRun.out, 0, aRun.exitCode);
        File aLast = new File(aPrefix.getPath() + "-4999");
        assertTrue(aLast.exists());
        ReadWritableDICOMDataObjectProxy aDDO = load(aLast);
        try
        {
            assertArrayEquals(load(anImage).getByteArray(0x7FE0, 0x0010), aDDO.getByteArray(0x7FE0, 0x0010));
        }
        finally
        {
            aDDO.freeInstance();
        }
    }

    @Test
    public void editorAppliesChanges() throws Exception
    {
        File anImage = DicomFiles.mr(folder.getRoot(), "mr.dcm");
        File anEdited = new File(folder.getRoot(), "edited.dcm");
        DICOMDataObjectEditor anEditor = new DICOMDataObjectEditor();
        // ADD_IF_NOT_PRESENT replaces the existing patient name, DELETE_ATTRIBUTE removes the
        // modality, DONT_ADD_IF_NOT_PRESENT leaves the absent accession number absent, and the
        // private entry overwrites STATION9 at offset 0x22 in the creator's block with STATION1.
        anEditor.setModifications(new DICOMAttributeModification[] {
            new DICOMAttributeModification(0x0010, 0x0010, DICOMAttributeModification.ADD_IF_NOT_PRESENT, "Roe^Jane"),
            new DICOMAttributeModification(0x0008, 0x0060, DICOMAttributeModification.DELETE_ATTRIBUTE, null),
            new DICOMAttributeModification(0x0008, 0x0050, DICOMAttributeModification.DONT_ADD_IF_NOT_PRESENT, "A1"),
            new DICOMAttributeModification("TORVODOR0", 0x0023, 0x22, DICOMAttributeModification.ADD_IF_NOT_PRESENT, "STATION1")});
        // applyChanges reads the first file and writes the edited object to the second.
        anEditor.applyChanges(anImage, anEdited);
        ReadWritableDICOMDataObjectProxy aDDO = load(anEdited);
        try
        {
            assertEquals("Roe^Jane", aDDO.getString(0x0010, 0x0010));
            assertEquals(null, aDDO.getString(0x0008, 0x0060));
            assertEquals(null, aDDO.getString(0x0008, 0x0050));
            assertEquals("STATION1", aDDO.getPrivateString("TORVODOR0", 0x22));
        }
        finally
        {
            aDDO.freeInstance();
        }
    }
}
