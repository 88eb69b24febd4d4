/*
 * STAND-IN for the com.zennerel.mcw DICOM toolkit, which is not available. Only the
 * members that this project calls; the work is handed on to PixelMed
 * (/usr/share/java/pixelmed.jar). Not part of the product; see README.md, "Stand-ins".
 */
package com.zennerel.mcw;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.DicomOutputStream;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.SpecificCharacterSet;
import com.pixelmed.dicom.TextAttribute;

/**
 * A DICOM data set with its transfer syntax, read from and written to Part 10 files.
 */
public class MCfile extends MCattributeSet
{
    private static final String SOURCE_AE = "MCWSTANDIN";

    private String itsTransferSyntaxUid = MCtransferSyntax.EXPLICIT_LE.getUid();

    public MCfile()
    {
        super(new AttributeList());
    }

    public MCfile(String theServiceName)
    {
        this();
    }

    /** Reads a Part 10 file: the meta information and the data set in the file's transfer syntax. */
    public void readP10File(String thePath)
    {
        try
        {
            AttributeList aList = new AttributeList();
            aList.read(thePath);
            String aTransferSyntax = Attribute.getSingleStringValueOrNull(aList, new AttributeTag(0x0002, 0x0010));
            aList.removeMetaInformationHeaderAttributes();
            itsList = aList;
            if (aTransferSyntax != null)
                itsTransferSyntaxUid = aTransferSyntax;
        }
        catch (IOException | DicomException e)
        {
            throw new MCexception(6, "Cannot read " + thePath + ": " + e.getMessage());
        }
    }

    public void setTransferSyntax(MCtransferSyntax theTransferSyntax)
    {
        itsTransferSyntaxUid = theTransferSyntax.getUid();
    }

    public String getSOPClassUID()
    {
        return getStringValue(0x00080016, 0, null);
    }

    /** Writes the file with its meta information, in the file's transfer syntax. */
    public void writeP10File(WritableByteChannel theChannel)
    {
        write(itsTransferSyntaxUid, theChannel, true);
    }

    /** Writes the bare data set. */
    public void writeToStream(MCtransferSyntax theTransferSyntax, WritableByteChannel theChannel)
    {
        write(theTransferSyntax.getUid(), theChannel, false);
    }

    private void write(String theTransferSyntaxUid, WritableByteChannel theChannel, boolean theP10)
    {
        try
        {
            SpecificCharacterSet aCharacterSet = new SpecificCharacterSet(Attribute.getStringValues(itsList, new AttributeTag(0x0008, 0x0005)));
            for (AttributeList aList : nestedLists(itsList))
            {
                aList.setSpecificCharacterSet(aCharacterSet);
                // ST, LT and UT keep the character set they were made with: make them anew in this one
                for (Attribute anAttribute : new ArrayList<Attribute>(aList.values()))
                    if (anAttribute instanceof TextAttribute)
                    {
                        Attribute aText = AttributeFactory.newAttribute(anAttribute.getTag(), anAttribute.getVR(), aCharacterSet);
                        for (String aValue : anAttribute.getStringValues())
                            aText.addValue(aValue);
                        aList.put(aText);
                    }
            }
            OutputStream anOut = Channels.newOutputStream(theChannel);
            AttributeList aList = itsList;
            if (theP10)
            {
                aList = (AttributeList) itsList.clone();
                FileMetaInformation.addFileMetaInformation(aList, theTransferSyntaxUid, SOURCE_AE);
            }
            DicomOutputStream aDicomOut = new DicomOutputStream(anOut, theP10 ? "1.2.840.10008.1.2.1" : null, theTransferSyntaxUid);
            aList.write(aDicomOut, true);
            aDicomOut.flush();
        }
        catch (IOException | DicomException e)
        {
            throw new MCexception(7, "Cannot write the data set: " + e.getMessage());
        }
    }

    /** Streams the bytes of an OB/OW element, such as the Encapsulated Document. */
    public void getBulkValue(int theTag, WritableByteChannel theChannel)
    {
        try
        {
            Channels.newOutputStream(theChannel).write((byte[]) getValue(theTag, 0));
        }
        catch (IOException | ClassCastException e)
        {
            throw new MCexception(7, "Cannot stream " + Integer.toHexString(theTag) + ": " + e.getMessage());
        }
    }
}
