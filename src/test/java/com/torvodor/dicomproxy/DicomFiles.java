/*
 * Writes test inputs into a caller-given directory: an MR DICOM object built from a text dump by
 * dump2dcm, a JPEG written by ImageIO, and a JPEG 2000 file made from a PGM by opj_compress. mr
 * and jp2 both go through run, so dump2dcm and opj_compress must be on the PATH, and a failing
 * tool surfaces as an IOException that carries its output. gray and the PGM in jp2 hold the same
 * 16 x 8 ramp, so the JPEG and JPEG 2000 inputs show one picture.
 */
package com.torvodor.dicomproxy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * DICOM files and images for the native DICOM stand-in tests, made with DCMTK's dump2dcm,
 * ImageIO and OpenJPEG's opj_compress.
 */
public class DicomFiles
{
    /**
     * The private creator in (0023,0010) reserves block 10 of group 0023, so (0023,1017) and
     * (0023,1022) are reached by that creator plus offsets 0x17 and 0x22. Rows and Columns are 4
     * with 8 bits allocated, so the 16 pixel bytes 00 to 0f fill the image exactly and give a
     * minimum of 0 and a maximum of 15. The sequence holds two undefined-length items, each with
     * one code value.
     */
    static final String MR_DUMP = String.join("\n",
        "(0008,0005) CS [ISO_IR 100]",
        "(0008,0008) CS [ORIGINAL\\PRIMARY]",
        "(0008,0016) UI =MRImageStorage",
        "(0008,0018) UI [1.2.3.4.5.6.7.8]",
        "(0008,0060) CS [MR]",
        "(0008,2218) SQ (Sequence with undefined length #=2)",
        "  (fffe,e000) na (Item with undefined length #=1)",
        "    (0008,0100) SH [T-A0100]",
        "  (fffe,e00d) na (ItemDelimitationItem)",
        "  (fffe,e000) na (Item with undefined length #=1)",
        "    (0008,0100) SH [T-A0200]",
        "  (fffe,e00d) na (ItemDelimitationItem)",
        "(fffe,e0dd) na (SequenceDelimitationItem)",
        "(0010,0010) PN [M\u00fcller^J\u00f6rg]",
        "(0010,0020) LO [P100]",
        "(0010,1010) AS [045Y]",
        "(0018,1050) DS [1.25\\2.5]",
        "(0020,000d) UI [1.2.3.4]",
        "(0020,000e) UI [1.2.3.4.5]",
        "(0020,0013) IS [7]",
        "(0023,0010) LO [TORVODOR0]",
        "(0023,1017) UL 12345",
        "(0023,1022) LO [STATION9]",
        "(0028,0002) US 1",
        "(0028,0004) CS [MONOCHROME2]",
        "(0028,0010) US 4",
        "(0028,0011) US 4",
        "(0028,0100) US 8",
        "(0028,0101) US 8",
        "(0028,0102) US 7",
        "(0028,0103) US 0",
        "(0028,1050) DS [40]",
        "(7fe0,0010) OB 00\\01\\02\\03\\04\\05\\06\\07\\08\\09\\0a\\0b\\0c\\0d\\0e\\0f",
        "");

    /** Runs a tool and fails when it does. */
    static void run(File theDirectory, String... theCommand) throws IOException, InterruptedException
    {
        // Merging standard error into the output lets one readAllBytes drain everything the tool
        // prints before waitFor, so the tool cannot stall on a full pipe and all its messages end
        // up in the exception text.
        Process aProcess = new ProcessBuilder(theCommand).directory(theDirectory).redirectErrorStream(true).start();
        String anOut = new String(aProcess.getInputStream().readAllBytes());
        if (aProcess.waitFor() != 0)
            throw new IOException(String.join(" ", theCommand) + ": " + anOut);
    }

    /** An uncompressed MR image, explicit VR little endian. */
    static File mr(File theDirectory, String theName) throws Exception
    {
        File aDump = new File(theDirectory, theName + ".dump");
        // ISO-8859-1 matches the ISO_IR 100 character set declared in the dump, so the umlauts in
        // the patient name are written as single bytes that the DICOM reader decodes back.
        Files.write(aDump.toPath(), MR_DUMP.getBytes("ISO-8859-1"));
        File aFile = new File(theDirectory, theName);
        run(theDirectory, "dump2dcm", "+te", "-q", aDump.getPath(), aFile.getPath());
        return aFile;
    }

    /** A 16 x 8 gray image whose pixels are x * 16. */
    static BufferedImage gray()
    {
        // x * 16 runs from 0 in column 0 to 240 in column 15, so every sample fits the 8-bit gray
        // band; all 8 rows are identical.
        BufferedImage anImage = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 16; x++)
                anImage.getRaster().setSample(x, y, 0, x * 16);
        return anImage;
    }

    static File jpeg(File theDirectory) throws Exception
    {
        // The name is fixed, so a second call in the same directory overwrites the first file.
        File aFile = new File(theDirectory, "image.jpg");
        ImageIO.write(gray(), "jpg", aFile);
        return aFile;
    }

    static File jp2(File theDirectory) throws Exception
    {
        File aPgm = new File(theDirectory, "image.pgm");
        // Binary PGM header: width 16, height 8, maximum value 255, followed directly by one byte
        // per pixel.
        String aHeader = "P5\n16 8\n255\n";
        byte[] aPixels = new byte[16 * 8];
        for (int i = 0; i < aPixels.length; i++)
            aPixels[i] = (byte) ((i % 16) * 16);
        byte[] aHead = aHeader.getBytes("US-ASCII");
        byte[] aAll = new byte[aHead.length + aPixels.length];
        System.arraycopy(aHead, 0, aAll, 0, aHead.length);
        System.arraycopy(aPixels, 0, aAll, aHead.length, aPixels.length);
        Files.write(aPgm.toPath(), aAll);
        File aFile = new File(theDirectory, "image.jp2");
        // -n 2 asks opj_compress for two resolution levels, a count that an image only 8 rows high
        // can carry.
        run(theDirectory, "opj_compress", "-n", "2", "-i", aPgm.getPath(), "-o", aFile.getPath());
        return aFile;
    }
}
