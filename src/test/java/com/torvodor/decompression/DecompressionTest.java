/*
 * Checks NDecompressor and Renderable against small images from DicomFilesAccess: a 16 by 8 ramp
 * as JPEG and JPEG 2000, a demo DICOM header and an uncompressed MR file, all written into a
 * per-test temporary folder. Most tests decode to DICOM files and read pixels back through
 * ReadWritableDICOMDataObjectProxy; others decode to in-memory Renderables or compare results with
 * the dcmdjpeg tool. The library is initialized once before any test, and each proxy or Renderable
 * is released with freeInstance or delete after use.
 */
package com.torvodor.decompression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvodor.dicomproxy.DICOMAttributeModification;
import com.torvodor.dicomproxy.DICOMLibProxy;
import com.torvodor.dicomproxy.DICOMUtils;
import com.torvodor.dicomproxy.DicomFilesAccess;
import com.torvodor.dicomproxy.ReadWritableDICOMDataObjectProxy;
import com.torvodor.dicomproxy.TransferSyntaxType;
import com.torvodor.io.SeekableFileInputStream;
import com.torvodor.util.ByteArrayInputBuffer;
import com.torvodor.util.InputBufferQueue;

/** Decompression with the native stand-in of target/native. */
public class DecompressionTest
{
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so files written by one test
     * do not reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void initialize() throws Exception
    {
        // Runs once for the whole class, before any test, pointing the library at the absolute
        // path of target/classes.
        DICOMLibProxy.initializeDICOMLib(new File("target/classes").getAbsolutePath());
    }

    /** The 16 x 8 gray ramp of the test images: x * 16. */
    private static void assertRamp(byte[] thePixels, int theTolerance)
    {
        // 16 columns by 8 rows at one byte per pixel give 128 bytes.
        assertEquals(128, thePixels.length);
        // Pixel i lies in column i % 16 and must be within the tolerance of column times 16; pixel
        // 17 sits in column 1 and expects 16, so with tolerance 8 any value from 8 to 24 passes.
        for (int i = 0; i < thePixels.length; i++)
            assertTrue(i + ": " + (thePixels[i] & 0xFF), Math.abs((thePixels[i] & 0xFF) - (i % 16) * 16) <= theTolerance);
    }

    private static byte[] pixelsOf(File theDicom) throws Exception
    {
        ReadWritableDICOMDataObjectProxy aDDO = new ReadWritableDICOMDataObjectProxy();
        aDDO.loadFromFile(theDicom.getPath(), 0, 0, false, null, true);
        // freeInstance sits in finally so the loaded object is released even when an assertion
        // throws.
        try
        {
            // The output must be explicit VR little endian with 8 rows, 16 columns and patient id
            // P100 before its pixel data is returned.
            assertEquals(TransferSyntaxType.TSLEExplicitUID, aDDO.getString(0x0002, 0x0010));
            assertArrayEquals(new int[] {8}, aDDO.getUINT16Array(0x0028, 0x0010));
            assertArrayEquals(new int[] {16}, aDDO.getUINT16Array(0x0028, 0x0011));
            assertEquals("P100", aDDO.getString(0x0010, 0x0020));
            return aDDO.getByteArray(0x7FE0, 0x0010);
        }
        finally
        {
            aDDO.freeInstance();
        }
    }

    @Test
    public void imagesWithADemoHeaderBecomeUncompressedDicom() throws Exception
    {
        File aDemo = DicomFilesAccess.demo(folder.getRoot());
        File aJpegOut = new File(folder.getRoot(), "jpeg.dcm");
        // Builds the output from the demo header plus the raw JPEG, asking to add accession number
        // A7 only where the header has none.
        NDecompressor.decompressImage(aDemo.getPath(), DicomFilesAccess.jpeg(folder.getRoot()).getPath(), aJpegOut.getPath(),
            new DICOMAttributeModification[] {new DICOMAttributeModification(0x0008, 0x0050, DICOMAttributeModification.ADD_IF_NOT_PRESENT, "A7")});
        // JPEG is lossy, so each pixel may be off by up to 8; the JPEG 2000 result below must
        // match the ramp exactly.
        assertRamp(pixelsOf(aJpegOut), 8);
        File aJp2Out = new File(folder.getRoot(), "jp2.dcm");
        NDecompressor.decompressImage(aDemo.getPath(), DicomFilesAccess.jp2(folder.getRoot()).getPath(), aJp2Out.getPath(), null);
        assertRamp(pixelsOf(aJp2Out), 0);
    }

    @Test
    public void compressedDicomIsDecodedAndUncompressedDicomCopied() throws Exception
    {
        File aDemo = DicomFilesAccess.demo(folder.getRoot());
        // Each raw image is first wrapped into a compressed DICOM file, then decoded with no
        // separate header.
        for (File anImage : new File[] {DicomFilesAccess.jp2(folder.getRoot()), DicomFilesAccess.jpeg(folder.getRoot())})
        {
            File aCompressed = new File(folder.getRoot(), anImage.getName() + ".dcm");
            // The transfer syntax comes from the last three characters of the name, such as jpg or
            // jp2, with lossy chosen only for names ending in jpg.
            DICOMUtils.constructDICOMFile(aDemo.getPath(), anImage.getPath(), aCompressed.getPath(),
                TransferSyntaxType.getTransferSyntaxUIDFromExtension(anImage.getName().substring(anImage.getName().length() - 3),
                    anImage.getName().endsWith("jpg") ? TransferSyntaxType.CompressionType.LOSSY : TransferSyntaxType.CompressionType.LOSSLESS));
            File anOut = new File(folder.getRoot(), "decoded-" + anImage.getName() + ".dcm");
            NDecompressor.decompressImage(null, aCompressed.getPath(), anOut.getPath(), null);
            assertRamp(pixelsOf(anOut), anImage.getName().endsWith("jpg") ? 8 : 0);
        }
        // An uncompressed input is expected to come through as a copy whose pixel data keeps its
        // 16 bytes.
        File anUncompressed = DicomFilesAccess.mr(folder.getRoot());
        File aCopy = new File(folder.getRoot(), "copy.dcm");
        NDecompressor.decompressImage(null, anUncompressed.getPath(), aCopy.getPath(), null);
        ReadWritableDICOMDataObjectProxy aDDO = new ReadWritableDICOMDataObjectProxy();
        aDDO.loadFromFile(aCopy.getPath());
        assertEquals(16, aDDO.getByteArray(0x7FE0, 0x0010).length);
        aDDO.freeInstance();
    }

    @Test
    public void losslessAndTwelveBitJpegDecodeAsDcmdjpegDoes() throws Exception
    {
        // Builds a dcmtk text dump of an 8 by 16 image with 16 bits allocated, 12 stored, high bit
        // 11 and unsigned pixels.
        StringBuilder aDump = new StringBuilder("(0008,0016) UI =MRImageStorage\n(0008,0018) UI [1.2.3.4.5.6.7.9]\n(0028,0002) US 1\n"
            + "(0028,0004) CS [MONOCHROME2]\n(0028,0010) US 8\n(0028,0011) US 16\n(0028,0100) US 16\n(0028,0101) US 12\n(0028,0102) US 11\n(0028,0103) US 0\n(7fe0,0010) OW ");
        for (int i = 0; i < 128; i++)
            aDump.append(i == 0 ? "" : "\\").append(String.format("%04x", (i % 16) * 256 + (i / 16) * 16 + 3));
        Files.writeString(folder.getRoot().toPath().resolve("mr16.dump"), aDump + "\n");
        DicomFilesAccess.run(folder.getRoot(), "dump2dcm", "+te", "-q", "mr16.dump", "mr16.dcm");
        // Three inputs: the 12-bit file with the default option +e1, the same file with +ee, and
        // the MR file with +e1.
        String[][] aCases = {{"mr16.dcm"}, {"mr16.dcm", "+ee"}, {DicomFilesAccess.mr(folder.getRoot()).getName()}};
        for (int i = 0; i < aCases.length; i++)
        {
            // Each case is compressed by dcmcjpeg, decoded once by dcmdjpeg and once by
            // NDecompressor, and the two pixel data arrays must match byte for byte, with the case
            // named in the failure message.
            DicomFilesAccess.run(folder.getRoot(), "dcmcjpeg", aCases[i].length > 1 ? aCases[i][1] : "+e1", aCases[i][0], i + ".dcm");
            DicomFilesAccess.run(folder.getRoot(), "dcmdjpeg", i + ".dcm", i + "-dcmtk.dcm");
            NDecompressor.decompressImage(null, new File(folder.getRoot(), i + ".dcm").getPath(), new File(folder.getRoot(), i + "-out.dcm").getPath(), null);
            assertArrayEquals(String.join(" ", aCases[i]), pixelData(i + "-dcmtk.dcm"), pixelData(i + "-out.dcm"));
        }
    }

    private byte[] pixelData(String theName) throws Exception
    {
        ReadWritableDICOMDataObjectProxy aDDO = new ReadWritableDICOMDataObjectProxy();
        aDDO.loadFromFile(new File(folder.getRoot(), theName).getPath());
        byte[] aPixels = aDDO.getByteArray(0x7FE0, 0x0010);
        aDDO.freeInstance();
        return aPixels;
    }

    @Test
    public void awareImagesFailWithTheDecoderMessage() throws Exception
    {
        File anAware = new File(folder.getRoot(), "image.ard");
        // Four arbitrary bytes are enough, since the .ard input is expected to be refused rather
        // than decoded.
        Files.write(anAware.toPath(), new byte[] {1, 2, 3, 4});
        try
        {
            NDecompressor.decompressImage(DicomFilesAccess.demo(folder.getRoot()).getPath(), anAware.getPath(), new File(folder.getRoot(), "aware.dcm").getPath(), null);
            // fail throws an AssertionError, which is not an Exception, so the catch below does
            // not swallow it.
            fail("an Aware image was decoded");
        }
        catch (Exception e)
        {
            // Only the decoder text inside the message is checked, so wording around it may
            // differ.
            assertTrue(e.getMessage(), e.getMessage().contains("Decompressor message: Aware images are not supported"));
        }
    }

    @Test
    public void inMemoryDecodersGiveRenderables() throws Exception
    {
        NDecompressor aDecompressor = new NDecompressor(1);
        NDecompressor.DecomprResult aResult = new NDecompressor.DecomprResult();
        Renderable aRenderable;
        try (SeekableFileInputStream anIn = new SeekableFileInputStream(DicomFilesAccess.jp2(folder.getRoot())))
        {
            // The JPEG 2000 file is decoded from a seekable stream that the try block closes once
            // the call returns.
            aRenderable = aDecompressor.decodeSeekableInputStreamToMemory(anIn, 0, false, 8, 1, 1, aResult);
        }
        assertNotNull(aResult.toString(), aRenderable);
        assertEquals(8, aRenderable.getRows());
        assertEquals(16, aRenderable.getColumns());
        assertEquals(8, aRenderable.getBitsStored());
        assertEquals(128, aRenderable.getPixelDataSize());
        assertEquals(Renderable.PhotometricInterpretationType.MONOCHROME2, aRenderable.getPhotometricInterpretation());
        aRenderable.delete();

        InputBufferQueue aQueue = new InputBufferQueue(null);
        byte[] aJpeg = Files.readAllBytes(DicomFilesAccess.jpeg(folder.getRoot()).toPath());
        // Feeds the JPEG in 100-byte buffers; the last holds the remainder, so 250 bytes would
        // give 100, 100 and 50, with setBytesAvailable recording how much of each array is filled.
        for (int anOffset = 0; anOffset < aJpeg.length; anOffset += 100)
        {
            ByteArrayInputBuffer aBuffer = new ByteArrayInputBuffer(100);
            int aLength = Math.min(100, aJpeg.length - anOffset);
            System.arraycopy(aJpeg, anOffset, aBuffer.getArray(), 0, aLength);
            aBuffer.setBytesAvailable(aLength);
            aQueue.put(aBuffer);
        }
        // The queue gets a null entry after the last buffer, before decoding starts.
        aQueue.put(null);
        Renderable aQueued = aDecompressor.decodeInputBufferQueueToMemory(aQueue, 0, NDecompressor.IMAGETYPE_JPEG, false, 1, aResult);
        assertNotNull(aResult.toString(), aQueued);
        assertEquals(16, aQueued.getColumns());
        // The JPEG source must be flagged as lossy compression.
        assertTrue(aQueued.isLossyImageCompression());
        aQueued.delete();

        ReadWritableDICOMDataObjectProxy aDDO = new ReadWritableDICOMDataObjectProxy();
        File aCompressed = new File(folder.getRoot(), "multi.dcm");
        // Wraps the JPEG 2000 image as a lossless DICOM file, then decodes it straight into the
        // proxy through its locked handle.
        DICOMUtils.constructDICOMFile(DicomFilesAccess.demo(folder.getRoot()).getPath(), DicomFilesAccess.jp2(folder.getRoot()).getPath(), aCompressed.getPath(),
            TransferSyntaxType.TSJPEG2KLosslessUID);
        try (SeekableFileInputStream anIn = new SeekableFileInputStream(aCompressed))
        {
            assertTrue(aResult.toString(), aDecompressor.decodeMultiFrameImageToMemory(anIn, aDDO.lockHandle(), NDecompressor.IMAGETYPE_DICOM, aResult));
            aDDO.unlockHandle();
        }
        assertRamp(aDDO.getByteArray(0x7FE0, 0x0010), 0);
        aDDO.freeInstance();
    }

    @Test
    public void renderablesLoadSaveAndLoadAgain() throws Exception
    {
        Renderable aRenderable = new Renderable();
        assertEquals(Renderable.PhotometricInterpretationType.INVALID, aRenderable.getPhotometricInterpretation());
        assertTrue(aRenderable.loadFromFile(DicomFilesAccess.jp2(folder.getRoot()).getPath()));
        assertEquals(16, aRenderable.getColumns());
        assertEquals(128, aRenderable.getPixelDataSize());
        // A Renderable loaded from a file reports 0 here, while the hand-built one below reports
        // 32.
        assertEquals(0, aRenderable.getRequiredPixelDataBufferSize());
        // The value 3 is set so the reload below can check that saving keeps it.
        aRenderable.setPixelAspectRatioHorizontal(3);
        File aSaved = new File(folder.getRoot(), "image.rnd");
        aRenderable.saveToFile(aSaved.getPath());
        aRenderable.delete();

        Renderable aCopy = new Renderable();
        assertTrue(aCopy.loadFromFile(aSaved.getPath()));
        assertEquals(8, aCopy.getRows());
        assertEquals(3, aCopy.getPixelAspectRatioHorizontal());
        assertEquals(128, aCopy.getPixelDataSize());
        aCopy.delete();

        Renderable aJpeg = new Renderable();
        // With the short argument 2 the 16-column image loads with 8 columns.
        assertTrue(aJpeg.loadFromFile(DicomFilesAccess.jpeg(folder.getRoot()).getPath(), (short) 2));
        assertEquals(8, aJpeg.getColumns());
        aJpeg.delete();

        Renderable anEmpty = new Renderable();
        anEmpty.setRows(4);
        anEmpty.setColumns(4);
        anEmpty.setBitsAllocated((short) 16);
        anEmpty.setSamplesPerPixel(1);
        // 4 rows times 4 columns times 2 bytes per 16-bit sample times 1 sample gives 32 bytes,
        // which allocatePixelData then provides.
        assertEquals(32, anEmpty.getRequiredPixelDataBufferSize());
        anEmpty.allocatePixelData();
        assertEquals(32, anEmpty.getPixelDataSize());
        File aNotAnImage = folder.newFile("text.txt");
        Files.writeString(aNotAnImage.toPath(), "not an image");
        // A text file holds no image, so loadFromFile must return false instead of throwing.
        assertTrue(!anEmpty.loadFromFile(aNotAnImage.getPath()));
        anEmpty.delete();
    }
}
