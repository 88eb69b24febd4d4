package com.torvodor.dicomproxy;

import com.torvodor.util.NativeLibraryLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Extracts the DICOM header from an input stream, up to a given stop group
 * and element, optionally changing the transfer syntax to uncompressed and
 * removing the pixel data.
 */
public class DICOMHeaderReader
{
	/**
	 * nativeReadDICOMHeader is bound from this library, so it loads with the class.
	 */
	static
	{
		NativeLibraryLoader.loadLibrary("DICOMLibProxy");
	}

	/**
	 * The native reader is an instance method, so the static entry points all go through this one
	 * shared instance.
	 */
	static final DICOMHeaderReader itsInstance = new DICOMHeaderReader();
	static final String NEWLINE = System.getProperty("line.separator");

	/**
	 * Read the given stream and return a ".demo" byte sequence containing the
	 * uncompressed DICOM header without the pixel data.
	 *
	 * @param theStream
	 *            the stream to read from.
	 *
	 * @throws DICOMHeaderReaderException
	 *             if the header could not be read.
	 *
	 * @return A ".demo" format byte sequence.
	 */
	public static byte[] getDemoFileBytes(InputStream theStream) throws DICOMHeaderReaderException{
		// The 2048-byte buffer is only the read buffer handed to native code. 8192 is the output's
		// starting capacity, and it grows as needed.
		final byte[] aBuffer = new byte[2048];
		final ByteArrayOutputStream anOutputStream = new ByteArrayOutputStream(8192);

		// Stop group 32736 and element 16 are given in decimal. Output ends before that tag, and
		// true converts to uncompressed and drops the pixel data.
		DICOMHeaderReader.readDICOMHeader(theStream, aBuffer, 32736, 16, anOutputStream, true); // stop
																								// group/element

		return anOutputStream.toByteArray();
	}

	/**
	 * Read a DICOM file header and write it to the specified output stream. The
	 * header will include only the tags up to but not including the specified
	 * stop group and stop element values.
	 *
	 * @param theInputStream
	 *            the stream to read from. Must contain a valid DICOM header.
	 * @param theByteBuffer
	 *            the buffer to use for reading.
	 * @param theStopAtGroup
	 *            stop reading tags at this group.
	 * @param theStopAtElement
	 *            stop reading tags of the stop group at this element
	 * @param theOutputStream
	 *            the stream to which the DICOM header is output (in .demo
	 *            format).
	 * @param theChangeToUncompressedTransferSyntax
	 *            if true, change the transfer syntax to uncompressed and remove
	 *            the pixel data.
	 * @throws DICOMHeaderReaderException
	 */
	public static void readDICOMHeader(InputStream theInputStream,
			byte[] theByteBuffer, int theStopAtGroup, int theStopAtElement,
			OutputStream theOutputStream,
			boolean theChangeToUncompressedTransferSyntax) throws DICOMHeaderReaderException
	{
		itsInstance.nativeReadDICOMHeader(theInputStream, theByteBuffer,
				theStopAtGroup, theStopAtElement, theOutputStream,
				theChangeToUncompressedTransferSyntax);
	}

	/**
	 * Read a DICOM file header and write it to the specified output stream. The
	 * header will include only the tags up to but not including the specified
	 * stop group and stop element values.
	 *
	 * @param theInputStream
	 *            the stream to read from. Must contain a valid DICOM header.
	 * @param theByteBuffer
	 *            the buffer to use for reading.
	 * @param theStopAtGroup
	 *            stop reading tags at this group.
	 * @param theStopAtElement
	 *            stop reading tags of the stop group at this element
	 * @param theOutputStream
	 *            the stream to which the DICOM header is output (in .demo
	 *            format).
	 * @param theChangeToUncompressedTransferSyntax
	 *            if true, change the transfer syntax to uncompressed and remove
	 *            the pixel data.
	 * @throws DICOMHeaderReaderException
	 */
	native void nativeReadDICOMHeader(InputStream theInputStream,
			byte[] theByteBuffer, int theStopAtGroup, int theStopAtElement,
			OutputStream theOutputStream,
			boolean theChangeToUncompressedTransferSyntax) throws DICOMHeaderReaderException;

	/**
	 * Reads the DICOM header from each given URL and saves it to a file in the
	 * output directory.
	 */
	public static void main(String[] theArgs)
	{
		// Needs an output directory and at least one URL. Otherwise it prints usage and exits with
		// status 1.
		if (theArgs.length < 2)
		{
			System.out
					.println("java com.torvodor.dicomproxy.DICOMHeaderReader <OutputDirectory> <URL> [...]");
			System.out
					.println("    <OutputDirectory>: The output directory of files. The file names will be test-<index>.demo");
			System.out.println("    <URL>: URLs to DICOM or demo files.");
			System.exit(1);
		}

		try
		{
			String anOutputDirectoryName = theArgs[0];

			// Ensures a trailing separator so file names can be appended directly.
			if (!anOutputDirectoryName.endsWith(File.separator))
			{
				anOutputDirectoryName += File.separator;
			}

			for (int anIndex = 1; anIndex < theArgs.length; ++anIndex)
			{
				final URL aURL = new URL(theArgs[anIndex]);
				final URLConnection aConnection = aURL.openConnection();
				// Caching is off and the connection is input-only, so each URL is fetched fresh
				// and read, never written.
				aConnection.setUseCaches(false);
				aConnection.setDoOutput(false);
				aConnection.setDoInput(true);
				InputStream aStream = aConnection.getInputStream();

				final byte[] aDemoContent = getDemoFileBytes(aStream);
				aStream.close();
				// The index is the argument position, so the first URL is written to test1.demo
				// and the second to test2.demo.
				final String anOutputFilename = anOutputDirectoryName
						+ "test" + anIndex + ".demo";
				final FileOutputStream anOutputStream = new FileOutputStream(
						anOutputFilename);

				anOutputStream.write(aDemoContent);
				anOutputStream.close();
				System.out.println("Copied " + aDemoContent.length
						+ " bytes of .demo content from:" + NEWLINE + aURL
						+ NEWLINE + "to:" + NEWLINE + anOutputFilename);
			}
		}
		catch (Exception anException)
		{
			anException.printStackTrace();
		}
	}
}
