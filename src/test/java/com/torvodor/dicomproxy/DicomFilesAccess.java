package com.torvodor.dicomproxy;

import java.io.File;

/** The test files of DicomFiles, for the tests of other packages. */
public class DicomFilesAccess
{
    /**
     * These public wrappers let tests in other packages reach the package-private helpers of
     * DicomFiles.
     */
    public static File mr(File theDirectory) throws Exception
    {
        return DicomFiles.mr(theDirectory, "mr.dcm");
    }

    /** The .demo header of the MR image, written by DICOMHeaderReader. */
    public static File demo(File theDirectory) throws Exception
    {
        File aDemo = new File(theDirectory, "mr.demo");
        // The header is written only once per directory. Later calls return the existing file even
        // if mr.dcm has been rewritten.
        if (!aDemo.exists())
            java.nio.file.Files.write(aDemo.toPath(), DICOMHeaderReader.getDemoFileBytes(new java.io.FileInputStream(mr(theDirectory))));
        return aDemo;
    }

    public static File jpeg(File theDirectory) throws Exception
    {
        return DicomFiles.jpeg(theDirectory);
    }

    public static File jp2(File theDirectory) throws Exception
    {
        return DicomFiles.jp2(theDirectory);
    }

    /** Runs a tool in theDirectory and fails when it does. */
    public static void run(File theDirectory, String... theCommand) throws Exception
    {
        DicomFiles.run(theDirectory, theCommand);
    }
}
