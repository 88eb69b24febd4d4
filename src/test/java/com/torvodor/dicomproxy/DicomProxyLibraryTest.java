/*
 * Exercises the DICOM data-object proxy classes against the native DICOM library, which is loaded
 * once for the class from the configuration under target/classes. Most tests build the MR object
 * with DicomFiles.mr in a temporary folder, load it into a ReadWritableDICOMDataObjectProxy and
 * free every proxy in a finally block, because each holds a native instance that is released only
 * by freeInstance. Coverage runs from tag dictionary lookups and typed reads, through editing,
 * saving in each transfer syntax and the header pool, to a C-STORE against DCMTK's storescp and
 * rule conditions evaluated on a loaded object.
 */
package com.torvodor.dicomproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zennerel.rulesengine.conditions.ConditionTargetUtils;
import com.zennerel.rulesengine.conditions.DicomTag;
import com.zennerel.rulesengine.valuetypes.TargetValue;

/** The data-object proxy as a library, over the native DICOM stand-in of target/native. */
public class DicomProxyLibraryTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() throws Exception
    {
        // Runs once before any proxy is created, since every test here calls into the initialised
        // library.
        DICOMLibProxy.initializeDICOMLib(new File("target/classes").getAbsolutePath());
    }

    private ReadWritableDICOMDataObjectProxy load(File theFile) throws Exception
    {
        // The caller owns the returned proxy and must call freeInstance on it.
        ReadWritableDICOMDataObjectProxy aDDO = new ReadWritableDICOMDataObjectProxy();
        aDDO.loadFromFile(theFile.getPath());
        return aDDO;
    }

    @Test
    public void initializationAndTagNames() throws Exception
    {
        assertTrue(DICOMLibProxy.isDICOMLibInitialized());
        // Lookups work both ways; an unknown private tag gives a null name and an unknown keyword
        // gives 0 rather than an exception.
        assertEquals("PatientName", DICOMLibProxy.getTagName(0x00100010));
        assertEquals(0x00280010, DICOMLibProxy.getTagByName("Rows"));
        assertNull(DICOMLibProxy.getTagName(0x00091234));
        assertEquals(0, DICOMLibProxy.getTagByName("NoSuchKeyword"));
        // Generated UIDs are 10 to 64 digits and dots, and two consecutive calls differ.
        assertTrue(MUIDFactoryProxy.getUID().matches("[0-9.]{10,64}"));
        assertNotEquals(MUIDFactoryProxy.getUID(), MUIDFactoryProxy.getUID());
    }

    @Test
    public void valuesByTagNameAndPrivateCreator() throws Exception
    {
        ReadWritableDICOMDataObjectProxy aDDO = load(DicomFiles.mr(folder.getRoot(), "mr.dcm"));
        try
        {
            // 1 stands for little endian; the save test below expects 2 for big endian.
            assertEquals(1, aDDO.getEndian());
            assertEquals("M\u00fcller^J\u00f6rg", aDDO.getString(0x0010, 0x0010));
            // A multi-valued string comes back whole, with its backslash separator.
            assertEquals("ORIGINAL\\PRIMARY", aDDO.getString("ImageType"));
            assertEquals("CS", aDDO.getVRTypeCode(0x0008, 0x0008));
            assertArrayEquals(new int[] {4}, aDDO.getUINT16Array(0x0028, 0x0010));
            // The scalar reader fills element 0 of this one-element array and reports success
            // through its boolean result.
            int[] aRows = new int[1];
            assertTrue(aDDO.getUINT16("Rows", aRows));
            assertEquals(4, aRows[0]);
            // The decimal string 1.25\2.5 is parsed into two doubles; both are exact in binary, so
            // the comparison uses a delta of 0.
            assertArrayEquals(new double[] {1.25, 2.5}, aDDO.getDOUBLEArray(0x0018, 0x1050), 0);
            assertArrayEquals(new long[] {7}, aDDO.getINT32Array(0x0020, 0x0013));
            // An absent tag gives null, and asking for a US value of the PN patient name gives
            // false.
            assertNull(aDDO.getUINT16Array(0x0028, 0x0030));
            assertFalse(aDDO.getUINT16(0x0010, 0x0010, aRows));
            // The creator string sits in (0023,0010), so offset 0x22 lands on (0023,1022) and 0x17
            // on (0023,1017); an unknown creator gives null.
            assertEquals("STATION9", aDDO.getPrivateString("TORVODOR0", 0x22));
            assertArrayEquals(new long[] {12345}, aDDO.getPrivateUINT32Array("TORVODOR0", 0x17));
            // The private keyword resolves to the same (0023,1017) element as offset 0x17.
            assertArrayEquals(new long[] {12345}, aDDO.getPrivateUINT32Array("TORVODOR0", "TorvodorCompressedImageLength"));
            assertNull(aDDO.getPrivateString("NOBODY", 0x22));
            assertEquals(16, aDDO.getByteArray(0x7FE0, 0x0010).length);
            // The 16 pixel bytes run from 0 to 15, giving these two extremes.
            assertArrayEquals(new long[] {0, 15}, aDDO.getMinPixelAndMaxPixel());

            // Each item comes back as its own proxy, here two, and the array must be freed with
            // DICOMUtils.freeInstances; an absent sequence gives null instead of an empty array.
            DICOMDataObjectProxy[] anItems = aDDO.getSequence("AnatomicRegionSequence");
            assertEquals(2, anItems.length);
            assertEquals("T-A0200", anItems[1].getString(0x0008, 0x0100));
            DICOMUtils.freeInstances(anItems);
            assertNull(aDDO.getSequence("ReferencedImageSequence"));

            int aCount = 0;
            int aNested = 0;
            // Entries that are not DICOMElement are counted as nested and must number 2. PatientID
            // adds 100 instead of 1, and the file has far fewer than 120 elements, so the bound
            // holds only when PatientID is listed and more than 20 other elements come back.
            for (Object anElement : (List<?>) aDDO.getAllDICOMElements())
            {
                if (anElement instanceof DICOMElement)
                    aCount += ("PatientID".equals(((DICOMElement) anElement).getName())) ? 100 : 1;
                else
                    aNested++;
            }
            assertEquals(2, aNested);
            assertTrue(String.valueOf(aCount), aCount > 120);
        }
        finally
        {
            aDDO.freeInstance();
        }
    }

    @Test
    public void vrsAreReadSetReplacedAndRemoved() throws Exception
    {
        ReadWritableDICOMDataObjectProxy aDDO = load(DicomFiles.mr(folder.getRoot(), "mr.dcm"));
        try
        {
            // The VRProxy is tied to the loaded object, so the set calls below change what the
            // object itself returns.
            VRProxy aRows = aDDO.getVR(0x0028, 0x0010);
            assertEquals(4, aRows.getUShort());
            // Both buffers expose bytes 0 and 1 through position 2 and limit 4, once as an offset
            // view of a heap array and once as a direct buffer; read little endian that is 0 + 1 *
            // 256 = 256, so setData must take only the remaining bytes of either kind.
            ByteBuffer aDirect = ByteBuffer.allocateDirect(6).put(new byte[] {9, 9, 0, 1, 7, 7});
            for (ByteBuffer aData : new ByteBuffer[] {ByteBuffer.wrap(new byte[] {9, 9, 0, 1, 7, 7}, 2, 2), aDirect.position(2).limit(4)})
            {
                aRows.setData(aData);
                assertArrayEquals(new int[] {256}, aDDO.getUINT16Array(0x0028, 0x0010));
            }
            aRows.setUShort(512);
            assertArrayEquals(new int[] {512}, aDDO.getUINT16Array(0x0028, 0x0010));

            // replaceVR inserts the element when it is absent; the VR of the accession number, SH,
            // comes from the dictionary, and a tag whose VR depends on context is reported as
            // US_or_SS.
            VRProxy aNew = new VRProxy();
            aNew.setGroup(0x0008);
            aNew.setElement(0x0050);
            aNew.setData("ACC42");
            aDDO.replaceVR(aNew);
            assertEquals("ACC42", aDDO.getString(0x0008, 0x0050));
            assertEquals("SH", VRProxy.getVRType(0x0008, 0x0050));
            assertEquals("US_or_SS", VRProxy.getVRType(0x0028, 0x0106));

            // The private element is given by creator and offset 0x65 and placed in that creator's
            // block, then found again both by private string and by private VR.
            PrivateVR aPrivate = new PrivateVR("TORVODOR0");
            aPrivate.setGroup(0x0023);
            aPrivate.setElement(0x65);
            aPrivate.setData("CUSTOM-7");
            aDDO.replaceVR(aPrivate);
            assertEquals("CUSTOM-7", aDDO.getPrivateString("TORVODOR0", 0x65));
            assertEquals("CUSTOM-7", aDDO.getVR("TORVODOR0", 0x65).getString());

            // removeVR drops one element; removeGroup drops the whole 0018 group, so the decimal
            // string in it is gone from both readers.
            aDDO.removeVR(aNew);
            assertNull(aDDO.getString(0x0008, 0x0050));
            aDDO.removeGroup(0x0018);
            assertNull(aDDO.getString(0x0018, 0x1050));
            assertNull(aDDO.getVR(0x0018, 0x1050));

            // DONT_ADD_IF_NOT_PRESENT overwrites the existing patient ID P100 with P200 but does
            // not create the absent birth date, and DELETE_ATTRIBUTE removes the modality.
            aDDO.applyModifications(new DICOMAttributeModification[] {
                new DICOMAttributeModification(0x0010, 0x0020, DICOMAttributeModification.DONT_ADD_IF_NOT_PRESENT, "P200"),
                new DICOMAttributeModification(0x0010, 0x0030, DICOMAttributeModification.DONT_ADD_IF_NOT_PRESENT, "20000101"),
                new DICOMAttributeModification(0x0008, 0x0060, DICOMAttributeModification.DELETE_ATTRIBUTE, null)});
            assertEquals("P200", aDDO.getString(0x0010, 0x0020));
            assertNull(aDDO.getString(0x0010, 0x0030));
            assertNull(aDDO.getString(0x0008, 0x0060));
        }
        finally
        {
            aDDO.freeInstance();
        }
    }

    @Test
    public void savedInEachTransferSyntaxAndCopiedWithAPendingPixelStream() throws Exception
    {
        File anImage = DicomFiles.mr(folder.getRoot(), "mr.dcm");
        ReadWritableDICOMDataObjectProxy aDDO = load(anImage);
        // Pixel data is read before the saves so it can be compared with the streamed copy at the
        // end.
        byte[] aPixels = aDDO.getByteArray(0x7FE0, 0x0010);
        try
        {
            for (String aSyntax : new String[] {DICOMProxyInterface.DICOM_CHAPTER_10_IMPLICIT, DICOMProxyInterface.DICOM_CHAPTER_10_EXPLICIT_LITTLE_ENDIAN,
                DICOMProxyInterface.DICOM_CHAPTER_10_EXPLICIT_BIG_ENDIAN, DICOMProxyInterface.ACRNEMA_VR_DUMP})
            {
                // Each syntax goes to its own file named after the constant; the reload must give
                // back the patient ID, and the endian check expects 2 only when the syntax string
                // contains BIG.
                File aSaved = new File(folder.getRoot(), aSyntax + ".dcm");
                aDDO.saveToFile(aSaved.getPath(), "VIEWER", aSyntax);
                ReadWritableDICOMDataObjectProxy aCopy = load(aSaved);
                assertEquals(aSyntax, "P100", aCopy.getString(0x0010, 0x0020));
                assertEquals(aSyntax, aSyntax.contains("BIG") ? 2 : 1, aCopy.getEndian());
                // Each reloaded copy is freed inside the loop, while the original stays until the
                // finally block.
                aCopy.freeInstance();
            }
        }
        finally
        {
            aDDO.freeInstance();
        }

        ReadWritableDICOMDataObjectProxy aStreamed = new ReadWritableDICOMDataObjectProxy();
        // The streamed load and save must together reproduce the original 16 pixel bytes in the
        // copy.
        aStreamed.loadFromFileWithPendingPixelDataStream(anImage.getPath());
        File aCopy = new File(folder.getRoot(), "streamed.dcm");
        aStreamed.saveToFileWithPendingPixelDataStream(aCopy.getPath());
        aStreamed.freeInstance();
        ReadWritableDICOMDataObjectProxy aRead = load(aCopy);
        assertArrayEquals(aPixels, aRead.getByteArray(0x7FE0, 0x0010));
        aRead.freeInstance();
    }

    @Test
    public void headerPoolKeepsHeadersLoaded() throws Exception
    {
        File anImage = DicomFiles.mr(folder.getRoot(), "mr.dcm");
        // The pool singleton is enlarged so the header can stay cached, and set back to 0 in
        // finally so the larger size does not carry into later tests.
        ReadOnlyDICOMDataObjectProxy.DicomHeaderPool.getInstance().setMaxPoolSize(1000000);
        // The constructor is given the pixel data tag (7FE0,0010), and the test expects that
        // element to be absent while the other header fields and the sequence are present.
        ReadOnlyDICOMDataObjectProxy aHeader = new ReadOnlyDICOMDataObjectProxy(anImage.getPath(), 0x7FE0, 0x0010, false, null, true);
        try
        {
            assertEquals("MR", aHeader.getString(0x0008, 0x0060));
            // The file meta group is readable too and holds the explicit VR little endian UID that
            // dump2dcm wrote.
            assertEquals("1.2.840.10008.1.2.1", aHeader.getString(0x0002, 0x0010));
            assertNull(aHeader.getByteArray(0x7FE0, 0x0010));
            assertEquals(2, aHeader.getSequence("AnatomicRegionSequence").length);
            assertTrue(ReadOnlyDICOMDataObjectProxy.DicomHeaderPool.getInstance().getTotalHeaders() >= 1);
        }
        finally
        {
            aHeader.freeInstance();
            ReadOnlyDICOMDataObjectProxy.DicomHeaderPool.getInstance().setMaxPoolSize(0);
        }
    }

    @Test(timeout = 60000)
    public void storageServiceSendsOverAnAssociation() throws Exception
    {
        File anImage = DicomFiles.mr(folder.getRoot(), "mr.dcm");
        File aReceived = folder.newFolder("received");
        int aPort;
        // Binding port 0 lets the OS choose a free port; the socket is closed at once so storescp
        // can listen on it.
        try (ServerSocket aSocket = new ServerSocket(0))
        {
            aPort = aSocket.getLocalPort();
        }
        // storescp answers as ARCHIVE and writes each received object into the received folder;
        // its output goes to a log file so no pipe can fill up.
        Process aScp = new ProcessBuilder("storescp", "-aet", "ARCHIVE", "-od", aReceived.getPath(), String.valueOf(aPort))
            .redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "storescp.log")).start();
        PduServiceProxy aPdu = new PduServiceProxy();
        ReadWritableDICOMDataObjectProxy aDDO = load(anImage);
        try
        {
            // Gives storescp a second to start listening before the association is opened.
            Thread.sleep(1000);
            aPdu.setLocalAddress("VIEWER");
            aPdu.setRemoteAddress("ARCHIVE");
            // Proposes MR Image Storage in explicit VR little endian, the syntax the file was
            // written in; a positive context ID shows storescp accepted it.
            aPdu.addPresentationContextProposal("1.2.840.10008.5.1.4.1.1.4", "1.2.840.10008.1.2.1");
            aPdu.connect("127.0.0.1", String.valueOf(aPort));
            assertTrue(aPdu.GetBestPresentationContextID("1.2.840.10008.5.1.4.1.1.4", "1.2.840.10008.1.2.1") > 0);
            StandardStorageProxy aStorage = new StandardStorageProxy("1.2.840.10008.5.1.4.1.1.4");
            // One C-STORE sends the object, so exactly one file must appear once the association
            // is closed.
            aStorage.write(aPdu, aDDO);
            aStorage.freeInstance();
            aPdu.close();
            assertEquals(1, aReceived.list().length);
        }
        finally
        {
            aDDO.freeInstance();
            aPdu.freeInstance();
            // destroy is followed by a bounded wait so a storescp that does not stop cannot hold
            // the test.
            aScp.destroy();
            aScp.waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void ruleConditionsReadADataObject() throws Exception
    {
        ReadWritableDICOMDataObjectProxy aDDO = load(DicomFiles.mr(folder.getRoot(), "mr.dcm"));
        try
        {
            // The last DicomTag argument indexes values from 0, so 1 picks PRIMARY, the second
            // value of ORIGINAL\PRIMARY; numbers such as Rows come back in string form.
            assertEquals("PRIMARY", value(aDDO, new DicomTag(0x0008, 0x0008, "ImageType", 1)));
            assertEquals("4", value(aDDO, new DicomTag(0x0028, 0x0010, "Rows")));
            assertEquals("045Y", value(aDDO, new DicomTag(0x0010, 0x1010, "PatientAge")));
            // On a sequence the index selects item 1, the second item, and the sub-tag reads
            // CodeValue inside it, giving T-A0200.
            DicomTag aSequence = new DicomTag(0x0008, 0x2218, "AnatomicRegionSequence", 1);
            aSequence.setSubTag(new DicomTag(0x0008, 0x0100, "CodeValue"));
            assertEquals("T-A0200", value(aDDO, aSequence));
        }
        finally
        {
            aDDO.freeInstance();
        }
    }

    private static String value(DICOMDataObjectProxy theDDO, DicomTag theTag)
    {
        // Each condition must yield exactly one value; the tag's text becomes the failure message.
        List<TargetValue> aValues = ConditionTargetUtils.getDicomAttrValues(theDDO, theTag);
        assertEquals(theTag.toString(), 1, aValues.size());
        return aValues.get(0).getValueAsString();
    }
}
