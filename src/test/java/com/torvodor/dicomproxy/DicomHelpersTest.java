/*
 * Checks helpers that run in plain Java without the native DICOM library: the UID factory, the
 * mappings between file extensions, image types, compression types and transfer syntax UIDs,
 * parsing of the QC attribute dictionary file, finding a compressed image beside its .demo header,
 * and equality of attribute modifications. Each file-based test writes its inputs into a fresh
 * temporary folder.
 */
package com.torvodor.dicomproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvodor.dicom.QCDicomAttributes;
import com.torvodor.dicom.QCDicomAttributes.AttributeDefinition;
import com.torvodor.dicom.QCDicomAttributes.AttributeLevel;
import com.zennerel.dicom.util.UIDFactory;

public class DicomHelpersTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uidFactoryMakesDistinctUidsUnderTheRoot()
    {
        Set<String> aUids = new HashSet<String>();
        // A thousand UIDs under one root must all stay within the 64-character DICOM limit and
        // contain only digits and dots; a set size of 1000 at the end proves that none repeated.
        for (int i = 0; i < 1000; i++)
        {
            String aUid = UIDFactory.getDICOMUID("1.2.3.4.5.6.7.8.9.10.11.12.13");
            assertTrue(aUid.startsWith("1.2.3.4.5.6.7.8.9.10.11.12.13."));
            assertTrue(aUid.length() <= 64);
            assertTrue(aUid.matches("[0-9.]+"));
            aUids.add(aUid);
        }
        assertEquals(1000, aUids.size());
        // Without an argument the factory falls back to its built-in root.
        assertTrue(UIDFactory.getDICOMUID().startsWith("1.2.840.113837."));
    }

    @Test
    public void transferSyntaxTypesMapIntoOneAnother()
    {
        // Extension lookup ignores case, since "JP2" and "jp2" both resolve; the compression type
        // then picks between the lossless and the lossy UID of the same image type.
        assertEquals(TransferSyntaxType.ImageType.JPEG2000, TransferSyntaxType.getImageTypeFromExtension("JP2"));
        assertEquals(TransferSyntaxType.TSJPEG2KLosslessUID, TransferSyntaxType.getTransferSyntaxUIDFromExtension("jp2", TransferSyntaxType.CompressionType.LOSSLESS));
        assertEquals(TransferSyntaxType.TSJPEG50UID, TransferSyntaxType.getTransferSyntaxUIDFromExtension("jpg", TransferSyntaxType.CompressionType.LOSSY));
        assertEquals(TransferSyntaxType.TSJPEG70UID, TransferSyntaxType.getTransferSyntaxUID(TransferSyntaxType.ImageType.JPEG, TransferSyntaxType.CompressionType.LOSSLESS));
        assertEquals(TransferSyntaxType.TS_TORVODOR_AWARE_LOSSY, TransferSyntaxType.getTransferSyntaxUIDFromExtension("awd", TransferSyntaxType.CompressionType.LOSSY));
        assertEquals(TransferSyntaxType.TS_TORVODOR_LURATECH_LOSSLESS, TransferSyntaxType.getTransferSyntaxUIDFromExtension("lwf", TransferSyntaxType.CompressionType.LOSSLESS));
        // A null compression type yields the uncompressed explicit little endian syntax instead of
        // a JPEG one.
        assertEquals(TransferSyntaxType.TSLEExplicitUID, TransferSyntaxType.getTransferSyntaxUID(TransferSyntaxType.ImageType.JPEG, null));
        // Implicit little endian counts as uncompressed and RLE as compressed.
        assertFalse(TransferSyntaxType.isCompressed(TransferSyntaxType.TSLEImplicitUID));
        assertTrue(TransferSyntaxType.isCompressed(TransferSyntaxType.TSRLEUID));
    }

    @Test(expected = RuntimeException.class)
    public void unknownImageExtensionIsRefused()
    {
        TransferSyntaxType.getImageTypeFromExtension("png");
    }

    /**
     * An empty extension must fail with the narrower IllegalArgumentException, while an unknown
     * one such as png only has to raise some RuntimeException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void emptyImageExtensionIsRefused()
    {
        TransferSyntaxType.getImageTypeFromExtension("");
    }

    /**
     * Subclass through which the test builds a dictionary from a file of its own.
     */
    private static class QCAttributes extends QCDicomAttributes
    {
        QCAttributes(File theFile)
        {
            super(theFile);
        }
    }

    @Test
    public void qcDictionaryIsLookedUpByTagNameAndLevel() throws Exception
    {
        File aDictionary = folder.newFile("QCDICOMAttributes.dct");
        // Each entry is group, element, keyword, level and editable flag; the // comment line and
        // the blank line are skipped, and the level is matched regardless of case, as the
        // lower-case "series" shows.
        Files.writeString(aDictionary.toPath(), "// QC attributes\n\n0x0010, 0x0010, PatientName, Patient, true\n"
                + "0x0008, 0x1030, StudyDescription, Study, false\n0x0020, 0x0011, SeriesNumber, series, true\n");
        QCDicomAttributes anAttributes = new QCAttributes(aDictionary);

        AttributeDefinition aName = anAttributes.getAttributeDefinition(0x00100010);
        assertEquals("PatientName", aName.attributeDicomName);
        assertEquals(AttributeLevel.PATIENT, aName.attributeLevel);
        assertTrue(aName.editableInQC);
        assertEquals(0x00081030, anAttributes.getAttributeDefinition("StudyDescription").dicomTagValue);
        assertEquals("SeriesNumber", anAttributes.getAttributeDefinition("0x0020", "0x0011").attributeDicomName);
        // Only StudyDescription is at study level and it is not editable, so the boolean narrows
        // the list to editable entries: false gives 1, true gives 0.
        assertEquals(1, anAttributes.getAttributeDefinitionsForLevel(AttributeLevel.STUDY, false).size());
        assertEquals(0, anAttributes.getAttributeDefinitionsForLevel(AttributeLevel.STUDY, true).size());
        assertEquals(0, anAttributes.getAttributeDefinitionsForLevel(AttributeLevel.INSTANCE, false).size());
        // An unknown keyword gives null rather than an exception.
        assertNull(anAttributes.getAttributeDefinition("Missing"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void qcDictionaryRefusesAnUnknownLevel() throws Exception
    {
        File aDictionary = folder.newFile("bad.dct");
        // Hospital is not an attribute level, so the constructor itself throws while parsing the
        // line.
        Files.writeString(aDictionary.toPath(), "0x0010, 0x0010, PatientName, Hospital, true\n");
        new QCAttributes(aDictionary);
    }

    @Test
    public void getBytesReadsTheCompressedImageBesideTheHeader() throws Exception
    {
        // 250000 bytes with the pattern (byte) (i * 7) do not repeat within short spans, so a
        // truncated, shifted or reordered read would not match.
        byte[] anImage = new byte[250000];
        for (int i = 0; i < anImage.length; i++)
            anImage[i] = (byte) (i * 7);
        File aHeader = folder.newFile("image.demo");
        Files.write(new File(folder.getRoot(), "image.jp2").toPath(), anImage);

        // The header path image.demo is turned into its sibling image.jp2, whose bytes come back
        // whole; the .demo file itself is empty.
        assertArrayEquals(anImage, DicomProxyUtils.getBytes(aHeader.getPath()));
        // other.dcm has no image beside it, so the result is null rather than an exception.
        assertNull(DicomProxyUtils.getBytes(new File(folder.getRoot(), "other.dcm").getPath()));
    }

    @Test
    public void attributeModificationsAreEqualByTag()
    {
        // Equality compares group and element only: the same tag with a different action and no
        // value is equal, while a different element is not.
        DICOMAttributeModification aModification = new DICOMAttributeModification(0x0010, 0x0010, DICOMAttributeModification.ADD_IF_NOT_PRESENT, "Doe^John");
        assertEquals(aModification, new DICOMAttributeModification(0x0010, 0x0010, DICOMAttributeModification.DELETE_ATTRIBUTE, null));
        assertFalse(aModification.equals(new DICOMAttributeModification(0x0010, 0x0020, DICOMAttributeModification.ADD_IF_NOT_PRESENT, "Doe^John")));
        // With group -1, two otherwise identical modifications are expected to be unequal.
        assertFalse(new DICOMAttributeModification(-1, 0x0010, 0, "x").equals(new DICOMAttributeModification(-1, 0x0010, 0, "x")));
    }
}
