package com.torvodor.dicomproxy;

import com.torvodor.util.NativeLibraryLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * The class to modify the attributes of a DICOM dataset.
 */
public class DICOMDataObjectEditor
{
	/** Initialize the libraries we need being loaded */
	static
	{
		// nativeApplyChanges is bound from this library, so it loads with the class, before any
		// instance exists.
		NativeLibraryLoader.loadLibrary("DICOMLibProxy");
	}

	private DICOMAttributeModification[] modifications;

	/**
	 * Sets the modifications to make on a DICOM file
	 *
	 * @param modifications
	 *            the modifications to make on a DICOM file.
	 */
	public void setModifications(List<DICOMAttributeModification> modifications)
	{
		// A null or empty list leaves any earlier modifications in place instead of clearing them.
		// The array overload accepts null.
		if (modifications == null || modifications.size() == 0)
		{
			return;
		}

		// The list is copied into an array, so later edits to the list do not reach the editor.
		this.modifications = modifications
				.toArray(new DICOMAttributeModification[modifications.size()]);
	}

	/**
	 * Sets the modifications to make on a DICOM file
	 *
	 * @param modifications
	 *            the modifications to make on a DICOM file.
	 */
	public void setModifications(DICOMAttributeModification[] modifications)
	{
		// The array is kept as given, so later edits to it change what applyChanges sends.
		this.modifications = modifications;
	}

	/**
	 * Gets the modifications to make on a DICOM file
	 *
	 * @return the modifications to make on a DICOM file.
	 */
	public DICOMAttributeModification[] getModifications()
	{
		return modifications;
	}

	/**
	 * Applies the modifications to input DICOM data file and output to output
	 * DICOM Data File
	 *
	 * @param inputDICOMDataFile
	 *            the input DICOM data file
	 * @param outputDICOMDataFile
	 *            the output DICOM data file.
	 * @throws FileNotFoundException
	 *             if the inputDICOMDataFile does not exist
	 * @throws IOException
	 *             if there is an error writing to output DICOM data file
	 * @throws DICOMProxyException
	 *             if a DICOM error occurred
	 * @throws IllegalArgumentException
	 *             if either inputDICOMDataFile is null or outputDICOMDataFile
	 *             is null
	 */
	public void applyChanges(File inputDICOMDataFile, File outputDICOMDataFile)
			throws FileNotFoundException, IOException, DICOMProxyException
	{
		if (inputDICOMDataFile == null)
		{
			throw new IllegalArgumentException("inputDICOMDataFile is null");
		}

		if (outputDICOMDataFile == null)
		{
			throw new IllegalArgumentException("outputDICOMDataFile is null");
		}

		if (!inputDICOMDataFile.exists())
		{
			throw new FileNotFoundException(inputDICOMDataFile
					+ " does not exist");
		}

		if (!inputDICOMDataFile.isFile())
		{
			throw new FileNotFoundException(inputDICOMDataFile
					+ " is not a file");
		}

		// getParentFile is null for a bare file name, and then no directory is created. A failed
		// mkdirs stops the call before any native work.
		final File outputDICOMDataFileParentDirectory = outputDICOMDataFile
				.getParentFile();
		if (outputDICOMDataFileParentDirectory != null
				&& !outputDICOMDataFileParentDirectory.exists())
		{
			final boolean directoryCreated = outputDICOMDataFileParentDirectory
					.mkdirs();

			if (!directoryCreated)
			{
				throw new IOException("Failed to create output file directory "
						+ outputDICOMDataFileParentDirectory);
			}
		}

		// modifications is null if neither setter stored anything.
		nativeApplyChanges(inputDICOMDataFile.getAbsolutePath(),
				outputDICOMDataFile.getAbsolutePath(), modifications);
	}

	private native void nativeApplyChanges(String inputPath,
			String outputPath,
			DICOMAttributeModification[] changes);
}
