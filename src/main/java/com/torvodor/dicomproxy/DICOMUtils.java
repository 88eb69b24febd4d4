/*
 * Wraps a native DICOM library for building DICOM files from a demographics file plus a compressed
 * image, sending stored files over a PDU service, and copying files through a read-write data
 * object proxy. It also offers SOP Class UID checks and a rows-and-columns size read. The static
 * block runs when the class is first initialized, before any method here is called, so the native
 * library load happens ahead of the native declarations. The main method is a command-line driver
 * whose usage text lists four commands: combine, cstore, copy and copys. Each command validates
 * its arguments and then reaches the public methods through private helpers.
 */
package com.torvodor.dicomproxy;

import com.torvodor.util.NativeLibraryLoader;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/** Utility methods related to DICOM files.
 * 
 */
public class DICOMUtils {
	
	/**
	 * Shared by every method that logs; assigned only in the static block below, after the native
	 * library load.
	 */
	static final Logger itsLogger;
	
	/** The SOP Class UID corresponding to a Computed Radiography IOD. */
	private static final String SOP_CLASS_UID_CR = "1.2.840.10008.5.1.4.1.1.1";
	
	/** The SOP Class UID corresponding to a Digital X-Ray for Presentation IOD. */
	private static final String SOP_CLASS_UID_DX_FOR_PRESENTATION = "1.2.840.10008.5.1.4.1.1.1.1";
	
	/** The SOP Class UID corresponding to a Digital X-Ray for Processing IOD. */
	private static final String SOP_CLASS_UID_DX_FOR_PROCESSING = "1.2.840.10008.5.1.4.1.1.1.1.1";
	
	/** The SOP Class UID corresponding to a Mammography for Presentation IOD. */
	private static final String SOP_CLASS_UID_MG_FOR_PRESENTATION = "1.2.840.10008.5.1.4.1.1.1.2";

	/** The SOP Class UID corresponding to a Mammography for Processing IOD. */
	private static final String SOP_CLASS_UID_MG_FOR_PROCESSING = "1.2.840.10008.5.1.4.1.1.1.2.1";
	
	/** The SOP Class UID corresponding to a Breast Tomo IOD. */
	private static final String SOP_CLASS_UID_BREAST_TOMOSYNTHESIS = "1.2.840.10008.5.1.4.1.1.13.1.3";
	
	/** The SOP Class UID corresponding to an X-Ray Angiography IOD. */
	private static final String SOP_CLASS_UID_XA = "1.2.840.10008.5.1.4.1.1.12.1";
	
	static
	{
		// Placed before the logger assignment, so an error thrown by the load aborts class
		// initialization and leaves the class unusable.
		NativeLibraryLoader.loadLibrary("DICOMLibProxy");
		itsLogger = Logger.getLogger(DICOMUtils.class);
	}
	
	public static void constructDICOMFile(
		String theDemoFilename, String theCompressedImageFilename, String theDICOMFilename, String theTransferSyntax)
		throws DICOMProxyException
	{
		// Passes null for the modifications, so the native call gets no attribute changes to
		// apply.
		constructDICOMFile(theDemoFilename, theCompressedImageFilename, theDICOMFilename, theTransferSyntax, null);
	}
	
	/** Constructs a fully-formed DICOM file using the specified parameters.
	 * 
	 * @param theDemoFilename The demographcis filename which specifies the demographics for 
	 * 							the DICOM image.
	 * @param theCompressedImageFilename The location of the compressed image filename.
	 * @param theDICOMFilename The output DICOM filename to stored the completed DICOM object.
	 * @param theTransferSyntax The transfer syntax to use when creating the DICOM object.
	 * @param theModifications An optional array of modifications to make to the base DICOM file
	 * 								before storing it off to the file system.
	 * @throws DICOMProxyException Thrown if an error occurs creating the DICOM object.
	 * @throws IllegalArgumentException Thrown if any variant of null or "empty" values are passed 
	 * 								in for any of the required parameters.
	 */
	public static void constructDICOMFile(
		String theDemoFilename, String theCompressedImageFilename, String theDICOMFilename, String theTransferSyntax,
		DICOMAttributeModification[] theModifications)
		throws DICOMProxyException
	{
		// Only the three filenames are checked; theTransferSyntax and theModifications go to the
		// native call exactly as given.
		if ((theDemoFilename == null) || (theDemoFilename.length() == 0)) {
			throw new IllegalArgumentException("Parameter theDemoFilename is null or empty");
		}
		if ((theCompressedImageFilename == null) || (theCompressedImageFilename.length() == 0)) {
			throw new IllegalArgumentException("Parameter theCompressedImageFilename is null or empty");
		}
		if ((theDICOMFilename == null) || (theDICOMFilename.length() == 0)) {
			throw new IllegalArgumentException("Parameter theDICOMFilename is null or empty");
		}
		
		// The guard avoids building the debug strings when debug logging is off; the array is
		// logged by its default toString, not by its contents.
		if (itsLogger.isDebugEnabled()) {
			itsLogger.debug("theDemoFilename = " + theDemoFilename);
			itsLogger.debug("theCompressedIamgeFilename = " + theCompressedImageFilename);
			itsLogger.debug("theDICOMFilename = " + theDICOMFilename);
			itsLogger.debug("theTransferSyntax = " + theTransferSyntax);
			itsLogger.debug("theModifications = " + theModifications);
		}
		
		nativeConstructDICOMFile(
			theDemoFilename, theCompressedImageFilename, theDICOMFilename, theTransferSyntax, theModifications);
	}
	
	/** Validates both transfer syntaxes and constructs the DICOM file using the input transfer syntax. */
	public static void constructDICOMFile(
		String theDemoFilename, String theCompressedImageFilename, String theInputTransferSyntax,
		String theDICOMFilename, String theOutputTransferSyntax,
		DICOMAttributeModification[] theModifications)
		throws DICOMProxyException
	{
		// Repeats the filename checks of the five-argument overload and adds the two transfer
		// syntax checks, so any null or empty argument fails before any native work.
		if ((theDemoFilename == null) || (theDemoFilename.length() == 0)) {
			throw new IllegalArgumentException("Parameter theDemoFilename is null or empty");
		}
		if ((theCompressedImageFilename == null) || (theCompressedImageFilename.length() == 0)) {
			throw new IllegalArgumentException("Parameter theCompressedImageFilename is null or empty");
		}
		if ((theDICOMFilename == null) || (theDICOMFilename.length() == 0)) {
			throw new IllegalArgumentException("Parameter theDICOMFilename is null or empty");
		}
		if ((theInputTransferSyntax == null) || (theInputTransferSyntax.length() == 0)) {
			throw new IllegalArgumentException("Parameter theInputTransferSyntax is null or empty");
		}
		if ((theOutputTransferSyntax == null) || (theOutputTransferSyntax.length() == 0)) {
			throw new IllegalArgumentException("Parameter theOutputTransferSyntax is null or empty");
		}
		
		// Delegates with the input transfer syntax, so theOutputTransferSyntax takes part only in
		// the argument check above.
		constructDICOMFile(
			theDemoFilename, theCompressedImageFilename, theDICOMFilename, theInputTransferSyntax, theModifications);
	}
		
	private static native void nativeConstructDICOMFile(
		String theDemoFilename, 
		String theCompressedImageFilename, 
		String theDICOMFilename, 
		String theTransferSyntax,
		DICOMAttributeModification[] theModifications)
		throws DICOMProxyException;
	
	/**
	 * Loads one stored file and sends it through the given PDU service, with the retry count and
	 * delay handed straight to the data object's cstore. The caller owns thePDUService, which is
	 * not null-checked, closed or freed here.
	 */
	public static void cstoreDICOMObject(
		PduServiceProxy thePDUService, String theHostname, String thePort, int theRetryCount, int theRetryDelay,
		String theDICOMFilename, DICOMAttributeModification[] theModifications)
		throws DICOMProxyException
	{
		if ((theHostname == null) || (theHostname.length() == 0)) {
			throw new IllegalArgumentException("Parameter theHostname is null or empty");
		}
		
		if ((thePort == null) || (thePort.length() == 0)) {
			throw new IllegalArgumentException("Parameter thePort is null or empty");
		}
			
		if ((theDICOMFilename == null) || (theDICOMFilename.length() == 0)) {
			throw new IllegalArgumentException("Parameter theDICOMFilename is null or empty");
		}
		
		if (itsLogger.isDebugEnabled()) {
			itsLogger.debug("theHostname = " + theHostname);
			itsLogger.debug("thePort = " + thePort);
			itsLogger.debug("theRetryCount = " + theRetryCount);
			itsLogger.debug("theRetryDelay = " + theRetryDelay);
			itsLogger.debug("theDICOMFilename = " + theDICOMFilename);
			itsLogger.debug("theModifications = " + theModifications);
		}
		
		// A new native-backed object is created for each call; the finally block frees it whether
		// loading or sending fails.
		ReadWritableDICOMDataObjectProxy aDDO = new ReadWritableDICOMDataObjectProxy();
		try {
			// The file is loaded with a pending pixel data stream rather than loaded whole.
			aDDO.loadFromFileWithPendingPixelDataStream(theDICOMFilename);
			aDDO.cstore(thePDUService, theHostname, thePort, theRetryCount, theRetryDelay, theModifications);
		}
		finally {
			aDDO.freeInstance();
		}
	}
	
	private static void printUsage()
	{
		System.out.println("DICOMUtils <options>");
		System.out.println("  Options:");
		System.out.println("    -combine <demofilename> <compressedfilename> <dicomfilename> <ll or ls>");
		System.out.println("    -cstore -i <dicomfilename> <localaetitle> <remoteaetitle> <hostname> <port>");
		System.out.println("    -cstore -l <dicomfilenamelistfile> <localaetitle> <remoteaetitle> <hostname> <port>");
		System.out.println("    -copy -i <dicomfilename> <outputfilename> <delete or keep>");
		System.out.println("    -copy -l <dicomfilenamelistfile> <outputdirectory> <delete or keep>");
		System.out.println("    -copys -i <dicomfilename> <outputfilename> <delete or keep>");
		System.out.println("    -copys -l <dicomfilenamelistfile> <outputdirectory> <delete or keep>");
	}
	
	/**
	 * Chooses the image type from the compressed file's extension, compared in lower case, and
	 * combines it with the compression type to get the transfer syntax UID. For example,
	 * "SCAN.JP2" with LOSSLESS resolves JPEG2000 plus LOSSLESS.
	 */
	private static void combine(
		String theDemoFilename, 
		String theCompressedFilename, 
		String theDICOMFilename, 
		TransferSyntaxType.CompressionType theCompressionType)
		throws Exception
	{
		TransferSyntaxType.ImageType anImageType = null;
		if (theCompressedFilename.toLowerCase().endsWith(".jp2")) {
			anImageType = TransferSyntaxType.ImageType.JPEG2000;				
		}
		else if (theCompressedFilename.toLowerCase().endsWith(".jpg")) {
			anImageType = TransferSyntaxType.ImageType.JPEG;
		}
		else if (theCompressedFilename.toLowerCase().endsWith(".awd")) {
			anImageType = TransferSyntaxType.ImageType.AWARE;
		}
		else if (theCompressedFilename.toLowerCase().endsWith(".lwf")) {
			anImageType = TransferSyntaxType.ImageType.LURATECH;			
		}
		else {
			// Any other extension stops here, before any file is built.
			throw new Exception("Unknown image type");
		}
		
		String aTransferSyntax = TransferSyntaxType.getTransferSyntaxUID(anImageType, theCompressionType);
		constructDICOMFile(
			theDemoFilename, theCompressedFilename, theDICOMFilename, aTransferSyntax);
	}
	
	/**
	 * Sends a single file, or in list mode each non-blank line of a list file, through one PDU
	 * service set up with the local and remote AE titles.
	 */
	private static void cstore(
		String theDicomFilename, String theLocalAETitle, String theRemoteAETitle, 
		String theHostname, String thePort,
		boolean theListFileFlag)
		throws Exception
	{
		// Fixed values handed to every cstoreDICOMObject call in both modes.
		int aRetryCount = 240;
		int aRetryDelay = 15;
		
		if (!theListFileFlag)
		{
			// The finally block closes and frees the service even when the send throws, and that
			// exception then reaches the caller.
			PduServiceProxy aPDUService = new PduServiceProxy();
			aPDUService.setLocalAddress(theLocalAETitle);
			aPDUService.setRemoteAddress(theRemoteAETitle);
			try {
				cstoreDICOMObject(aPDUService, theHostname, thePort, aRetryCount, aRetryDelay, theDicomFilename, null);
			}
			finally {
				aPDUService.close();
				aPDUService.freeInstance();
			}
		}
		else
		{
			PduServiceProxy aPDUService = new PduServiceProxy();
			aPDUService.setLocalAddress(theLocalAETitle);
			aPDUService.setRemoteAddress(theRemoteAETitle);
			
			// In list mode, one service instance is reused for every file in the list.
			BufferedReader aReader = new BufferedReader(new FileReader(theDicomFilename));
			String aLine = null;
			int aTotalNumber = 0;
			int aNumberSucceeded = 0;
			try {
				while ((aLine = aReader.readLine()) != null)
				{
					// Blank or whitespace-only lines are skipped and not counted. Other lines are
					// used untrimmed, so surrounding spaces stay part of the filename.
					if (aLine.trim().length() != 0)
					{
						aTotalNumber++;
					
						// The entire line is the DICOM filename
						String aRealDicomFilename = aLine;
					
						System.out.print(aTotalNumber + ": " + aRealDicomFilename + ": ");
						
						// A failure here is caught, printed and left out of the success count, so
						// one bad file does not stop the rest of the list.
						try {
							cstoreDICOMObject(aPDUService, theHostname, thePort, aRetryCount, aRetryDelay, aRealDicomFilename, null);
							aNumberSucceeded++;
							System.out.println("OK");
						}						
						catch (Exception anException)
						{
							System.out.println("FAILED");
							anException.printStackTrace(System.out);
						}
					}
				}
			}
			finally {
				// Runs even if reading the list throws, which releases the service and the reader;
				// the totals below are then not printed.
				aPDUService.close();
				aPDUService.freeInstance();
				aReader.close();				
			}				

			System.out.println("Total number of images attempted: " + aTotalNumber);
			System.out.println("Total number of images succeeded: " + aNumberSucceeded);
		}
	}
	
	/**
	 * Copies through the proxy, by full load and save or by pending-pixel-stream load and save
	 * when theStreamFlag is set. The output keeps the source's base name inside the target
	 * directory: "/data/a/img1.dcm" with target "out" becomes "out/img1.dcm".
	 */
	private static void copy(
							 String theDicomFilename, File theTargetDirFile, 
							 boolean theListFileFlag, boolean theDeleteFlag,
							 boolean theStreamFlag)
		throws Exception
	{
		if (!theListFileFlag)
		{
			String aDicomFilename = new File(theDicomFilename).getName();
			File anOutputFile = new File(theTargetDirFile, aDicomFilename);
			
			ReadWritableDICOMDataObjectProxy aDDO = new ReadWritableDICOMDataObjectProxy();
			try {
				if (!theStreamFlag)
				{
					aDDO.loadFromFile(theDicomFilename);
					aDDO.saveToFile(anOutputFile.getAbsolutePath());					
				}
				else
				{
					aDDO.loadFromFileWithPendingPixelDataStream(theDicomFilename);
					aDDO.saveToFileWithPendingPixelDataStream(anOutputFile.getAbsolutePath());					
				}
			}
			finally {
				aDDO.freeInstance();
				// With the delete flag set, the output is removed after the proxy is freed, on
				// success or failure, so only the load and save are exercised and no copy is kept.
				if  (theDeleteFlag)
				{
					// In single-file mode any load or save exception still reaches the caller
					// after this cleanup.
					anOutputFile.delete();
				}
			}
		}
		else
		{
			BufferedReader aReader = new BufferedReader(new FileReader(theDicomFilename));
			String aLine = null;
			int aTotalNumber = 0;
			int aNumberSucceeded = 0;
			try {
				while ((aLine = aReader.readLine()) != null)
				{
					// Same rules as the cstore list: blank lines are skipped and uncounted, and
					// other lines are taken as whole, untrimmed filenames.
					if (aLine.trim().length() != 0)
					{
						aTotalNumber++;

						// The entire line is the DICOM filename
						String aRealDicomFilename = aLine;

						System.out.print(aTotalNumber + ": " + aRealDicomFilename + ": ");
						
						// Compute the target filename from the source
						String anOutputFilename = new File(aRealDicomFilename).getName();
						File anOutputFile = new File(theTargetDirFile, anOutputFilename);
						
						ReadWritableDICOMDataObjectProxy aDDO = new ReadWritableDICOMDataObjectProxy();
						// Each file gets its own proxy. A failure is printed and not counted, the
						// loop goes on, and the finally block frees the proxy and applies the
						// delete flag.
						try {
							if (!theStreamFlag)
							{
								aDDO.loadFromFile(aRealDicomFilename);							
								aDDO.saveToFile(anOutputFile.getAbsolutePath());	
							}
							else
							{
								aDDO.loadFromFileWithPendingPixelDataStream(aRealDicomFilename);							
								aDDO.saveToFileWithPendingPixelDataStream(anOutputFile.getAbsolutePath());	
							}
							aNumberSucceeded++;
							System.out.println("OK");
						}
						catch (Exception anException)
						{
							System.out.println("FAILED");
							anException.printStackTrace(System.out);
						}
						finally {
							aDDO.freeInstance();
							if  (theDeleteFlag)
							{
								anOutputFile.delete();
							}
						}
					}
				}
			}
			finally {
				aReader.close();
			}	

			System.out.println("Total number of images attempted: " + aTotalNumber);
			System.out.println("Total number of images succeeded: " + aNumberSucceeded);
		}		
	}
	
	/**
	 * Calling equals on the constants makes a null argument return false instead of throwing; the
	 * same holds for the other UID checks.
	 */
	public static boolean isMGSOP(String theSOPClassUID)
	{
		boolean isMGSOP = false;
		if (SOP_CLASS_UID_MG_FOR_PRESENTATION.equals(theSOPClassUID) ||
				SOP_CLASS_UID_MG_FOR_PROCESSING.equals(theSOPClassUID))
		{
			isMGSOP = true;
		}
		
		return isMGSOP;
	}
	
	/**
	 * True only for the processing mammography UID; the presentation UID returns false.
	 */
	public static boolean isForProcessingMG(String theSOPClassUID)
	{
		boolean isForProcessingMG = false;
		if (SOP_CLASS_UID_MG_FOR_PROCESSING.equals(theSOPClassUID))
		{
			isForProcessingMG = true;
		}
		
		return isForProcessingMG;
	}
	
	public static boolean isForPresentationMG(String theSOPClassUID)
	{
		boolean isForPresentationMG = false;
		if (SOP_CLASS_UID_MG_FOR_PRESENTATION.equals(theSOPClassUID))
		{
			isForPresentationMG = true;
		}
		
		return isForPresentationMG;
	}	
	
	/**
	 * True for either mammography UID through isMGSOP, and for CR, either DX variant, XA and
	 * breast tomosynthesis. Any other UID, or null, gives false.
	 */
	public static boolean isPlanarXRay(String theSOPClass)
	{
		return (isMGSOP(theSOPClass) ||
		        (SOP_CLASS_UID_CR.equals(theSOPClass)) ||
		        (SOP_CLASS_UID_DX_FOR_PRESENTATION.equals(theSOPClass)) ||
		        (SOP_CLASS_UID_DX_FOR_PROCESSING.equals(theSOPClass)) ||
				(SOP_CLASS_UID_XA.equals(theSOPClass)) ||
				(SOP_CLASS_UID_BREAST_TOMOSYNTHESIS.equals(theSOPClass)));
	}

	/**
	 * Each dimension falls back to 0 when the attribute is absent, the read throws, or the value
	 * is negative. The Dimension takes columns as width and rows as height, so Rows 2048 and
	 * Columns 1664 give Dimension(1664, 2048).
	 */
	public static Dimension getImageSize(DICOMDataObjectProxy theDicomObjectProxy)
	{
		int aRows = 0;
		int aColumns = 0;
		// A one-element out-parameter reused for both reads; a value is copied out only when
		// getUINT16 returns true, so a Columns miss cannot pick up the Rows value left in it.
		int[] anIntValueList = new int[1];			
		
		/**
		 * Parse the rows
		 */
		try {
			if (theDicomObjectProxy.getUINT16("Rows", anIntValueList)) {
				aRows = anIntValueList[0];
			}
			if (aRows < 0) {
				aRows = 0;
			}
		} 
		catch (DICOMProxyException anException) {
			aRows = 0;
		}

		/**
		 * Parse the columns
		 */
		try {
			if (theDicomObjectProxy.getUINT16("Columns", anIntValueList)) {
				aColumns = anIntValueList[0];
			}
			if (aColumns < 0) {
				aColumns = 0;
			}
		} 
		catch (DICOMProxyException anException) {
			aColumns = 0;
		}
		
		return new Dimension(aColumns, aRows);
	}
	
	/**
	 * Frees each non-null proxy and nulls its slot, so a second call on the same array frees
	 * nothing twice. A null array or null entries are skipped.
	 */
	public static void freeInstances(DICOMObjectProxy[] theProxies)
	{
		if (theProxies != null)
		{
			for (int i = 0; i < theProxies.length; i++) {
				if (theProxies[i] != null) {
					theProxies[i].freeInstance();
					theProxies[i] = null;
				}
			}
		}
	}	
	
	/**
	 * Every usage error prints the usage text and exits with status 1. On success the program
	 * waits for ENTER before returning.
	 */
	public static void main(String[] theArgs) throws Exception
	{
		// Sets up log4j with its basic console configuration so the debug and error output above
		// has somewhere to go.
		BasicConfigurator.configure();		
		
		if (theArgs.length == 0)
		{
			printUsage();
			System.exit(1);
		}
		
		String anOption = theArgs[0];
		if (anOption.equals("-combine")) {
			// Five arguments are required: the option, three filenames and the compression code.
			if (theArgs.length != 5) {
				printUsage();
				System.exit(1);
			}
			
			String aDemoFilename = theArgs[1];
			String aCompressedFilename = theArgs[2];
			String aDICOMFilename = theArgs[3];
			TransferSyntaxType.CompressionType aCompressionType = TransferSyntaxType.CompressionType.LOSSY;
			// Only "ll", in any case, selects lossless; any other value, "ls" included, stays
			// lossy.
			if (theArgs[4].equalsIgnoreCase("ll")) {
				aCompressionType = TransferSyntaxType.CompressionType.LOSSLESS;
			}
			
			combine(aDemoFilename, aCompressedFilename, aDICOMFilename, aCompressionType);
		}
		else if (anOption.equals("-cstore")) {
			// Seven arguments are required: the option, -i or -l, the file or list file, both AE
			// titles, the host and the port.
			if (theArgs.length != 7) {
				printUsage();
				System.exit(1);
			}
			
			String aSuboption = theArgs[1];
			String aDicomFilename = theArgs[2];
			String aLocalAETitle = theArgs[3];
			String aRemoteAETitle = theArgs[4];
			String aHostname = theArgs[5];
			String aPort = theArgs[6];
			
			boolean aListFileFlag = false;
			if (aSuboption.equals("-i")) {
				aListFileFlag = false;
			}
			else if (aSuboption.equals("-l")) {
				aListFileFlag = true;
			}
			else {
				printUsage();
				System.exit(1);
			}
			
			cstore(
				aDicomFilename, aLocalAETitle, aRemoteAETitle, aHostname, aPort, aListFileFlag);
		}		
		else if (anOption.equals("-copy"))
		{
			if (theArgs.length != 5) {
				printUsage();
				System.exit(1);
			}
			
			String aSuboption = theArgs[1];
			String aDicomFilename = theArgs[2];
			String aTargetDirName = theArgs[3];
			File aTargetDir = new File(aTargetDirName);
			// The target directory is created before the suboption and delete-or-keep values are
			// checked, so a later usage error can still leave it on disk.
			aTargetDir.mkdirs();
			String aDeleteOrKeep = theArgs[4];
			
			boolean aListFileFlag = false;
			if (aSuboption.equals("-i")) {
				aListFileFlag = false;
			}
			else if (aSuboption.equals("-l")) {
				aListFileFlag = true;
			}
			else {
				printUsage();
				System.exit(1);
			}
			
			boolean aDeleteFlag = true;
			// Matching is case-sensitive: only "delete" or "keep" is accepted, and anything else
			// is a usage error.
			if (aDeleteOrKeep.equals("delete")) {
				aDeleteFlag = true;
			}
			else if (aDeleteOrKeep.equals("keep")) {
				aDeleteFlag = false;
			}
			else {
				printUsage();
				System.exit(1);
			}
			
			// The final false selects the full load and save path; copys below passes true for the
			// streaming path.
			copy(aDicomFilename, aTargetDir, aListFileFlag, aDeleteFlag, false);
		}
		else if (anOption.equals("-copys"))
		{
			if (theArgs.length != 5) {
				printUsage();
				System.exit(1);
			}
			
			String aSuboption = theArgs[1];
			String aDicomFilename = theArgs[2];
			String aTargetDirName = theArgs[3];
			File aTargetDir = new File(aTargetDirName);
			aTargetDir.mkdirs();
			String aDeleteOrKeep = theArgs[4];
			
			boolean aListFileFlag = false;
			if (aSuboption.equals("-i")) {
				aListFileFlag = false;
			}
			else if (aSuboption.equals("-l")) {
				aListFileFlag = true;
			}
			else {
				printUsage();
				System.exit(1);
			}
			
			boolean aDeleteFlag = true;
			if (aDeleteOrKeep.equals("delete")) {
				aDeleteFlag = true;
			}
			else if (aDeleteOrKeep.equals("keep")) {
				aDeleteFlag = false;
			}
			else {
				printUsage();
				System.exit(1);
			}
			
			// Identical argument handling to -copy; only the stream flag differs.
			copy(aDicomFilename, aTargetDir, aListFileFlag, aDeleteFlag, true);
		}		
		else {
			printUsage();
			System.exit(1);
		}
		
		System.out.println("Press the ENTER key to exit...");
		// Blocks until a byte arrives on standard input, so the console output stays visible
		// before the program ends.
		System.in.read();
	}
}
