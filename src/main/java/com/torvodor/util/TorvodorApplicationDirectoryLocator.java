package com.torvodor.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Static locator for the viewer's directories. Most getters resolve on first use, create missing
 * directories, and check them through ApplicationDirectoryLocator before returning them.
 */
public class TorvodorApplicationDirectoryLocator
{

	/**
	 * The presence of this file under Program Files marks an installed viewer; see
	 * isViewerMSIInstalled.
	 */
	public final static String VERSION_FILENAME = "version.txt";

	private static final String CACHE_DIRECTORY_FLAG_FILE_NAME = "CacheOverrideDirectory.txt";

	/**
	 * Lazily resolved directories. Each stays null until its getter first succeeds and is then
	 * reused for the life of the class. A getter that throws leaves its field null, so the next
	 * call tries again.
	 */
	private static File itsUserSpecificLocalSettingsPathFile;

	private static File itsUserSpecificElevatedLocalSettingsPathFile;
	
	private static File itsUserSpecificLocalDocumentsPathFile;
	
	private static File itsUserSpecificRoamingSettingsPathFile;

	private static File itsDDRCachePathFile;
	private static File itsCDViewerCachePathFile;
	private static File itsEFilmViewerCachePathFile;
	private static File itsGSPSPathFile;

	private static File itsImageCachePathFile;

	private static File itsOrthoViewImageCachePathFile;

	private static File itsLogPathFile;
	
	private static File itsUserSpecificLocalConfigPathFile;
	
	private static File itsUserSpecificLocalLogPathFile;
	
	private static File itsUserSpecificLocalTempPathFile;

	private static File itsUserSpecificRoamingConfigPathFile;
		
	private static File itsSharedLocalConfigPathFile;

	private static File itsHangingProtocolsCachePathFile;

	private static File itsProgramFilesPathFile;
	
	private static File itsReadOnlyProgramFilesPathFile;

	private static File itsPluginProfilePathFile;
	
	private static File itsSharedOrPrivateDocumentSubdirectory;

	private static File itsSharedOrPrivateSettingsSubdirectory;

	private static File itsCdUploadTempPathfile;
	private static File itsQcCachePathFile;
	private static File itsNonDcmTempDir;
	
	/**
	 * Returns the folder to maintain DICOM directory (except the basic directory)
	 * @return
	 * @throws FileNotFoundException if the cache path cannot be found
	 */
	public static synchronized File getDicomDirCachePathFile()
	throws FileNotFoundException
	{
		if (itsDDRCachePathFile == null)
		{
			itsDDRCachePathFile = getDirectory("dicomdircache");
		}
		return itsDDRCachePathFile;
	}

	/**
	 * Builds the named subdirectory under the user documents application directory and creates it
	 * if needed. Exceptions from checkDirectory reach the caller unchanged. The getters that use
	 * this store the result, so a directory deleted later is not recreated by them.
	 */
	private synchronized static File getDirectory(String theDirectoryName)
			throws FileNotFoundException {
		File aDirectory = getUserSpecificLocalDocumentsPathFile();
		aDirectory = new File(aDirectory, theDirectoryName);
		if (!aDirectory.exists() && !aDirectory.mkdirs())
		{
			// this may return false even if the directory was successfully
			// created because another thread created it after the call to exists() was performed.
			if (!aDirectory.exists())
				throw new FileNotFoundException("Unable to create directory \""
						+ aDirectory.getAbsolutePath());
		}
		// directory exists or was created. lets check if it's usable
		ApplicationDirectoryLocator.checkDirectory(aDirectory);
		return aDirectory;
	}

	/**
	 * Returns the path of the file and/or folders to maintain CD viewer cache
	 * @return
	 * @throws FileNotFoundException
	 */
	public static synchronized File getCDViewerCachePathFile() throws FileNotFoundException
	{
		if (itsCDViewerCachePathFile == null)
		{
			itsCDViewerCachePathFile = getDirectory("cdviewercache");
		}
		return itsCDViewerCachePathFile;
		
	}
	
	/**
	 * Returns the path of the file and/or folders to maintain eFilm viewer cache
	 * @return
	 * @throws FileNotFoundException
	 */
	public static synchronized File getEFilmViewerCachePathFile() throws FileNotFoundException
	{
		if (itsEFilmViewerCachePathFile == null)
		{
			itsEFilmViewerCachePathFile = getDirectory("eFilmViewerCache");
		}
		return itsEFilmViewerCachePathFile;
		
	}
	
	/**
	 * Returns the directory to store the un-zipped non-dicom files
	 * @return
	 * @throws FileNotFoundException
	 */
	public static synchronized File getNonDcmTempFolder()
	throws FileNotFoundException
	{
		if (itsNonDcmTempDir == null)
		{
			itsNonDcmTempDir = getDirectory("nondcmtemp");
		}
		return itsNonDcmTempDir;
	}
	
	/**
	 * Returns the path of the file and/or folders to maintain GSPS cache
	 * @return
	 * @throws FileNotFoundException
	 */
	public static synchronized File getGSPSPathFile() throws FileNotFoundException
	{
		if (itsGSPSPathFile == null)
		{
			itsGSPSPathFile = getDirectory("presentation");
		}
		return itsGSPSPathFile;
		
	}

	/**
	 * Returns the path of the file and/or folders to maintain image cache
	 * @return
	 * @throws FileNotFoundException if the cache path cannot be found
	 */
	public static synchronized File getImageCachePathFile()
	throws FileNotFoundException
	{
		if (itsImageCachePathFile == null)
		{
			itsImageCachePathFile = getCachePathFile();
		}
		return itsImageCachePathFile;
	}

	/**
	 * Checks if the application needs to be run off programs directory
	 * and returns the cache directory accordingly.
	 */
	public static synchronized File getCachePathFile()
	throws FileNotFoundException
	{
		// Resolution order is as follows. If CacheOverrideDirectory.txt exists in the user local
		// config directory, or else in the config folder under the viewer jar path, the file's
		// last line names the base directory. If that base fails, the jar path itself is the base.
		// If both fail, or if there is no override file and no existing image cache is already
		// set, the user documents directory is used. Every base gets a "cache" subdirectory. The
		// result is not stored here; getImageCachePathFile stores it.
		File aDirectory=null;
		File aConfigFile=new File(getUserSpecificLocalConfigPathFile().getAbsolutePath()+File.separatorChar+
				"CacheOverrideDirectory.txt");
		boolean aUseProgramsDirectory=aConfigFile.exists();
		if (!aUseProgramsDirectory)
		{
			aConfigFile=new File(getViewerJarPath()+File.separatorChar+"config"+File.separatorChar+"CacheOverrideDirectory.txt");
			aUseProgramsDirectory=aConfigFile.exists();
		}
		boolean aFound=false;
		String aCacheDirLocation=null;
		if (aUseProgramsDirectory)
		{
			//pick up the location from config file
			BufferedReader anInput=null;
			try
			{
				anInput=new BufferedReader(new FileReader(aConfigFile));
				String aLine=null;
				// Each line overwrites the previous one, so only the last line counts. A trailing
				// blank line leaves an empty value, which the length test below rejects. A read
				// error keeps whatever was read so far and never fails the lookup.
				while ((aLine = anInput.readLine()) != null)
				{
					aCacheDirLocation=aLine.trim();
				}
			}
			catch (IOException e)
			{
				//do nothing
			}
			finally
			{
				if (anInput!=null)
				{
					try
					{
						anInput.close();
					}
					catch (IOException e)
					{
						//do nothing
					}
				}
			}
			//try first using the directory from file
			if (aCacheDirLocation!=null && aCacheDirLocation.length()>1)
			{
				// Only a value of two or more characters is tried, so a single-character line is
				// ignored. A location that cannot be created or fails the check falls through to
				// the jar path.
				try
				{
					aDirectory=new File(aCacheDirLocation);
					aDirectory=createImageCacheDirectory(aDirectory, true);
					aFound=true; 
				}
				catch(FileNotFoundException fe)
				{
					//dont care
				}
			}
			if (!aFound)
			{
				//now try using the cache directory under jar dir
				try
				{
					// The jar directory serves as a base only when an override file exists. Its
					// "cache" subdirectory is checked with writability testing on, like the
					// override location.
					aDirectory=new File(getViewerJarPath());
					aDirectory=createImageCacheDirectory(aDirectory, true);
					aFound=true;
				}
				catch(FileNotFoundException fe)
				{
					//dont care
					aFound=false;
				}
			}
		}
		else
		{
			//only reuse the image cache path if it has already been set
			if (itsImageCachePathFile!=null && itsImageCachePathFile.exists())
			{
				// Without an override file, a cache directory set earlier is kept as long as it
				// still exists on disk. This branch matters when getCachePathFile is called
				// directly, since getImageCachePathFile only calls it while the field is null.
				aDirectory=itsImageCachePathFile;
				aFound=true;
			}
		}
		if (!aFound)
		{
			//default to use user specific directory
			aDirectory=getUserSpecificLocalDocumentsPathFile();
			// This is the last resort, checked with theTestWritabilityFlag false. A failure here
			// reaches the caller as FileNotFoundException.
			aDirectory=createImageCacheDirectory(aDirectory, false);
		}
		
		return aDirectory;
	}

	private synchronized static File createImageCacheDirectory(
			File theDirectory, boolean theTestWritabilityFlag)
			throws FileNotFoundException {
		// Always appends "cache", so callers pass the base and not the cache directory itself. Any
		// exception from checkDirectory is turned into FileNotFoundException, so each fallback
		// step above needs only one catch.
		File aDirectory = new File(theDirectory, "cache");
		if (!aDirectory.exists() && !aDirectory.mkdirs())
		{
			// this may return false even if the directory was successfully
			// created because another thread created it after the call to exists() was performed.
			if (!aDirectory.exists())
				throw new FileNotFoundException("Unable to create directory "
						+ aDirectory.getAbsolutePath());
		}
		try
		{
			ApplicationDirectoryLocator.checkDirectory(aDirectory, theTestWritabilityFlag);
		}
		catch (Exception anException)
		{
			throw new FileNotFoundException("Directory is not usable "
					+ aDirectory.getAbsolutePath());
		}
		return aDirectory;
	}
	
	public synchronized static void setImageCachePathFile(File theImageCachePathFile)
	throws FileNotFoundException 
	{
		// Null clears the stored cache, so the next getImageCachePathFile call resolves it again
		// through getCachePathFile.
		if (theImageCachePathFile == null) 
		{
			itsImageCachePathFile = null;
		} 
		else 
		{
			// A false mkdirs is accepted when the directory has appeared in the meantime. The
			// field is assigned only after the check passes, so a failed call keeps the previous
			// value.
			if (!theImageCachePathFile.exists()
					&& !theImageCachePathFile.mkdirs() && !theImageCachePathFile.exists()) 
			{
				throw new FileNotFoundException("Unable to create directory \""
						+ theImageCachePathFile.getAbsolutePath());
			}
			ApplicationDirectoryLocator.checkDirectory(theImageCachePathFile);
			itsImageCachePathFile = theImageCachePathFile;
		}
	}
	

	/**
	 * Returns the path of the file and/or folders to maintain orthoview image cache
	 * @return
	 * @throws FileNotFoundException if the cache path cannot be found
	 */
	public static synchronized File getOrthoViewImagePathFile()
	throws FileNotFoundException
	{
		if (itsOrthoViewImageCachePathFile == null)
		{
			itsOrthoViewImageCachePathFile=getDirectory("orthoview");
		}
		return itsOrthoViewImageCachePathFile;

	}

	public synchronized static void setOrthoviewImageCachePathFile(
			File theOrthoViewImageCachePathFile) throws FileNotFoundException {
		// Null clears the stored value, so the next getOrthoViewImagePathFile call rebuilds
		// "orthoview" under the documents directory. A failed create or check keeps the previous
		// value.
		if (theOrthoViewImageCachePathFile == null) {
			itsOrthoViewImageCachePathFile = null;
		} else {
			if (!theOrthoViewImageCachePathFile.exists()
					&& !theOrthoViewImageCachePathFile.mkdirs()
					&& !theOrthoViewImageCachePathFile.exists()) {
				throw new FileNotFoundException("Unable to create directory \""
						+ theOrthoViewImageCachePathFile.getAbsolutePath());
			}
			ApplicationDirectoryLocator.checkDirectory(theOrthoViewImageCachePathFile);
			itsOrthoViewImageCachePathFile = theOrthoViewImageCachePathFile;
		}
	}

	/**
	 * Returns the path of the file and/or folders to maintain log files
	 * @return
	 * @throws FileNotFoundException if the log file path cannot be found
	 */
	public synchronized static File getLogPathFile()
			throws FileNotFoundException {
		// Resolves to the same directory as getUserSpecificLocalLogPathFile, stored in its own
		// field.
		if (itsLogPathFile == null) {
			itsLogPathFile = getUserSpecificLocalLogPathFile();
		}
		return itsLogPathFile;
	}

	/**
	 * Returns the path of the file and/or folders to maintain config files away
	 * from the log files
	 * 
	 * @return
	 * @throws FileNotFoundException if the config file path cannot be found
	 */
	public synchronized static File getUserSpecificLocalConfigPathFile()
	throws FileNotFoundException
	{
		// The local settings base plus "config". This is kept apart from the roaming config
		// directory, which has its own base.
		if (itsUserSpecificLocalConfigPathFile == null)
		{
			File aDirectory = getUserSpecificLocalSettingsPathFile();
			aDirectory = new File(aDirectory, "config");
			if (!aDirectory.exists() && !aDirectory.mkdirs())
			{
				// this may return false even if the directory was successfully
				// created because another thread created it after the call to exists() was performed.
				if (!aDirectory.exists())
					throw new FileNotFoundException("Unable to create directory \""
							+ aDirectory.getAbsolutePath());
			}
			ApplicationDirectoryLocator.checkDirectory(aDirectory);
			itsUserSpecificLocalConfigPathFile = aDirectory;
		}
		return itsUserSpecificLocalConfigPathFile;
	}

	/**
	 * Returns the path of the file and/or folders to maintain log files away
	 * from the config files
	 * 
	 * @return
	 * @throws FileNotFoundException if the log file path cannot be found
	 */
	public synchronized static File getUserSpecificLocalLogPathFile()
			throws FileNotFoundException {
		if (itsUserSpecificLocalLogPathFile == null) {
			File aDirectory = getUserSpecificLocalSettingsPathFile();
			aDirectory = new File(aDirectory, "log");
			if (!aDirectory.exists() && !aDirectory.mkdirs())
			{
				// this may return false even if the directory was successfully
				// created because another thread created it after the call to exists() was performed.
				if (!aDirectory.exists())
					throw new FileNotFoundException("Unable to create directory \""
							+ aDirectory.getAbsolutePath());
			}
			ApplicationDirectoryLocator.checkDirectory(aDirectory);
			itsUserSpecificLocalLogPathFile = aDirectory;
		}
		return itsUserSpecificLocalLogPathFile;
	}

	/**
	 * Returns the path of the file and/or folders to maintain temporary files away
	 * from the config and log files
	 * 
	 * @return
	 * @throws FileNotFoundException if the temp file path cannot be found
	 */
	public synchronized static File getUserSpecificLocalTempPathFile()
			throws FileNotFoundException {
		if (itsUserSpecificLocalTempPathFile == null) {
			File aDirectory = getUserSpecificLocalSettingsPathFile();
			aDirectory = new File(aDirectory, "temp");
			if (!aDirectory.exists() && !aDirectory.mkdirs())
			{
				// this may return false even if the directory was successfully
				// created because another thread created it after the call to exists() was performed.
				if (!aDirectory.exists())
					throw new FileNotFoundException("Unable to create directory \""
							+ aDirectory.getAbsolutePath());
			}
			ApplicationDirectoryLocator.checkDirectory(aDirectory);
			itsUserSpecificLocalTempPathFile = aDirectory;
		}
		return itsUserSpecificLocalTempPathFile;
	}

	/**
	 * Returns the path of the file and/or folders to maintain config in a roaming directory
	 * 
	 * @return
	 * @throws FileNotFoundException if the roaming config path cannot be found
	 */
	public synchronized static File getUserSpecificRoamingConfigPathFile()
			throws FileNotFoundException {
		if (itsUserSpecificRoamingConfigPathFile == null) {
			File aDirectory = getUserSpecificRoamingSettingsPathFile();
			aDirectory = new File(aDirectory, "config");
			if (!aDirectory.exists() && !aDirectory.mkdirs())
			{
				// this may return false even if the directory was successfully
				// created because another thread created it after the call to exists() was performed.
				if (!aDirectory.exists())
					throw new FileNotFoundException("Unable to create directory \""
							+ aDirectory.getAbsolutePath());
			}
			ApplicationDirectoryLocator.checkDirectory(aDirectory);
			itsUserSpecificRoamingConfigPathFile = aDirectory;
		}
		return itsUserSpecificRoamingConfigPathFile;
	}

	/**
	 * Returns the path of the file and/or folders to maintain shared config files away
	 * from the log files
	 * 
	 * @return
	 * @throws FileNotFoundException if the config file path cannot be found
	 */
	public synchronized static File getSharedLocalConfigPathFile()
	throws FileNotFoundException
	{
		if (itsSharedLocalConfigPathFile == null)
		{
			// The shared settings base plus the application name, with "config" below it.
			File aDirectory = 
				getCreateCheckApplicationDirectory(ApplicationDirectoryLocator.getDefaultInstance().getSharedLocalSettingsPathFile());
			aDirectory = new File(aDirectory, "config");
				if (!aDirectory.exists() && !aDirectory.mkdirs())
				{
					// this may return false even if the directory was successfully
					// created because another thread created it after the call to exists() was performed.
					if (!aDirectory.exists())
						throw new FileNotFoundException("Unable to create directory \""
								+ aDirectory.getAbsolutePath());
				}
				ApplicationDirectoryLocator.checkDirectory(aDirectory);
				itsSharedLocalConfigPathFile = aDirectory;
		}

		return itsSharedLocalConfigPathFile;
	}
	
	public synchronized static File getHangingProtocolsCachePathFile()
	throws FileNotFoundException
	{
		if (itsHangingProtocolsCachePathFile == null)
		{
			itsHangingProtocolsCachePathFile=getDirectory("hangingprotocols");
		}
		return itsHangingProtocolsCachePathFile;
	}
	
	public synchronized static File getCDUploadTempPathFile()
	throws FileNotFoundException
	{
		// Unlike the other getters, this one also rebuilds when the stored directory has been
		// deleted from disk.
		if (itsCdUploadTempPathfile == null || !itsCdUploadTempPathfile.exists())
		{
			itsCdUploadTempPathfile = getDirectory("cdUploadTemp");
		}

		return itsCdUploadTempPathfile;
	}

	/**
	 * Return true if the Viewer MSI has been installed in the directory.
	 * The presence of the Torvodor\Phoenix\Viewer\{@link #VERSION_FILENAME version.txt} file is checked
	 * to determine if the MSI has been installed in the directory.
	 * @param aProgramFilesPath
	 * @return true if the MSI install has occured, false otherwise
	 */
	private synchronized static boolean isViewerMSIInstalled(File aProgramFilesPath)
	{

		// The path is joined with backslashes, so the test matches only on Windows. The version
		// file is only tested for existence, not read.
		String aVersionFileName = aProgramFilesPath.getAbsolutePath()+"\\Amicas\\Phoenix\\Viewer\\"+VERSION_FILENAME;

		try
		{
			File aVersionFile = new File(aVersionFileName);
			return aVersionFile.exists();
		}
		catch (SecurityException anException)
		{
			// Rethrown with the tested path in the message. SecurityException is unchecked, so it
			// reaches callers that do not declare it.
			throw new SecurityException("Security Error while testing file existence: " + aVersionFileName, anException);
		}
	}
	/**
	 * Returns the Program Files directory that holds the installed viewer, checking the x86 one
	 * before the x64 one. Returns null on a 32-bit OS.
	 */
	private synchronized static File getViewerMSILocation64BitOS()
	{
		//ensure this is 64 bit machine
		if (!ApplicationDirectoryLocator.is64BitOS())
		{
			return null;
		}

		File aDirectory=null;
		try
		{
			aDirectory  = ApplicationDirectoryLocator.getDefaultInstance().getX86ProgramFilesPath();
			boolean aMSIInstalled = isViewerMSIInstalled(aDirectory);
			if (!aMSIInstalled)
			{
				// Check 64 bit Program files for MSI install
				aDirectory  = ApplicationDirectoryLocator.getDefaultInstance().getX64ProgramFilesPath();
				aMSIInstalled = isViewerMSIInstalled(aDirectory);
			}
			aDirectory = aMSIInstalled ? aDirectory : null;
		}
		catch (FileNotFoundException anException)
		{
			// the directory is not available; the caller
			// falls back to the default location.
			anException.printStackTrace();
		}
		return aDirectory;
	}

	/**
	 * Returns the path of the file and/or folders to maintain programs files
	 * 
	 * @return
	 * @throws FileNotFoundException
	 */
	public synchronized static File getProgramFilesPathFile()
	throws FileNotFoundException
	{
		return getProgramFilesPathFile(false);
	}

	/**
	 * Returns the path of the file and/or folders to maintain programs files
	 * 
	 * @return
	 * @throws FileNotFoundException if the program files path cannot be found
	 */
	public synchronized static File getProgramFilesPathFile(boolean theReadOnlyFlag)
	throws FileNotFoundException
	{
		// On first resolution, the 64-bit install location is used if one is found, otherwise the
		// platform default program files path. Both go through getCreateCheckApplicationDirectory
		// with the virtualization check on.
		if (itsProgramFilesPathFile == null)
		{
			File a64BitPFDirectory=getViewerMSILocation64BitOS();
			File aDirectory = null;

			// If there is an installed version in 64 bit, use that.
			// Else use the default program files location
			if (a64BitPFDirectory != null)
			{
				aDirectory = getCreateCheckApplicationDirectory(a64BitPFDirectory, theReadOnlyFlag, true);
			}
			else
			{
				aDirectory = getCreateCheckApplicationDirectory(ApplicationDirectoryLocator.getDefaultInstance().getProgramFilesPathFile(), theReadOnlyFlag, true);
			}
			itsProgramFilesPathFile = aDirectory;
		}

		return itsProgramFilesPathFile;
	}
	
	/**
	 * Returns the path of the file and/or folders to maintain programs files
	 * 
	 * @return
	 * @throws FileNotFoundException if the program files path cannot be found
	 */
	public synchronized static File getReadOnlyProgramFilesPathFile()
	throws FileNotFoundException
	{
		if (itsReadOnlyProgramFilesPathFile == null)
		{
			itsReadOnlyProgramFilesPathFile = getProgramFilesPathFile(true);
		}
		return itsReadOnlyProgramFilesPathFile;
	}
	
	/**
	 * Returns the path of the file and/or folders to maintain plugin interface
	 * information
	 * 
	 * @return
	 * @throws FileNotFoundException if the plugin profile path cannot be found
	 */
	public synchronized static File getPluginProfilePathFile()
			throws FileNotFoundException {
		if (itsPluginProfilePathFile == null) {
			File aDirectory = 
				ApplicationDirectoryLocator.getDefaultInstance().getPluginProfilePathFile();
			if (!aDirectory.exists() && !aDirectory.mkdirs())
				throw new FileNotFoundException("Unable to create directory \""
						+ aDirectory.getAbsolutePath());
			ApplicationDirectoryLocator.checkDirectory(aDirectory);
			itsPluginProfilePathFile = aDirectory;
		}

		return itsPluginProfilePathFile;
	}

	public synchronized static String getViewerJarPath()
	{
		return DirectoryLocator.getApplicationInstallationDirectory().
				toString();
	}

	/**
	 * Only builds the path under the installation directory and does not create the directory.
	 */
	public synchronized static File getCommunicatorApplicationDirectory() {
		return new File(
				DirectoryLocator.getApplicationInstallationDirectory(),
				"TorvodorCommunicator");
	}

	public synchronized static File getNativeLibraryDirectory() {
		return DirectoryLocator.getNativeLibraryDirectory();
	}

	public synchronized static void setNativeLibrarySubDirectory(String theSubdirectory)
	{
		DirectoryLocator.setNativeLibrarySubDirectory(theSubdirectory);
	}
	public synchronized static String getNativeLibrarySubDirectory()
	{
		return DirectoryLocator.getNativeLibrarySubDirectory();
	}
	/**
	 * 
	 * @return the local user specific app data directory for the application. 
	 * @throws FileNotFoundException that could be due to a security exception
	 */
	public static File getUserSpecificLocalSettingsPathFile()
	throws FileNotFoundException
	{
		if (itsUserSpecificLocalSettingsPathFile == null)
		{
			itsUserSpecificLocalSettingsPathFile = 
				getCreateCheckApplicationDirectory(ApplicationDirectoryLocator.getDefaultInstance().getUserSpecificLocalSettingsPathFile()); 
		}

		return itsUserSpecificLocalSettingsPathFile;
	}
	
	public static File getUserSpecificElevatedLocalSettingsPathFile()
	throws FileNotFoundException
	{
		if (itsUserSpecificElevatedLocalSettingsPathFile == null)
		{
			itsUserSpecificElevatedLocalSettingsPathFile = 
				getCreateCheckApplicationDirectory(ApplicationDirectoryLocator.getDefaultInstance().getUserSpecificElevatedLocalSettingsPathFile()); 
		}

		return itsUserSpecificElevatedLocalSettingsPathFile;
	}
	
	private static File getUserSpecificLocalDocumentsPathFile()
	throws FileNotFoundException
	{
		if (itsUserSpecificLocalDocumentsPathFile == null)
		{
			itsUserSpecificLocalDocumentsPathFile = 
				getCreateCheckApplicationDirectory(ApplicationDirectoryLocator.getDefaultInstance().getUserSpecificLocalDocumentsPathFile()); 
		}
		
		return itsUserSpecificLocalDocumentsPathFile;
	}

	private final static File getUserSpecificRoamingSettingsPathFile()
	throws FileNotFoundException
	{
		if (itsUserSpecificRoamingSettingsPathFile == null)
		{
			itsUserSpecificRoamingSettingsPathFile = 
				getCreateCheckApplicationDirectory(ApplicationDirectoryLocator.getDefaultInstance().getUserSpecificRoamingSettingsPathFile());
		}
		
		return itsUserSpecificRoamingSettingsPathFile;
	}
	
	/**
	 * Appends the application name to the base directory and makes sure the result exists. With
	 * theReadOnlyFlag set, a missing directory is never created and is reported as not found. With
	 * theCheckVirtualizationMode set, it also detects Windows file virtualization, where writes
	 * under a protected folder land in the user's VirtualStore copy instead; such a directory is
	 * rejected.
	 */
	private final static File getCreateCheckApplicationDirectory(File theBaseDirectory, boolean theReadOnlyFlag, boolean theCheckVirtualizationMode)
	throws FileNotFoundException
	{
		File aDirectory = new File(theBaseDirectory, ApplicationDirectoryLocator.getDefaultInstance().getApplicationName());
		 String vspath = null;
			long modified = 0;
			if (theCheckVirtualizationMode){
				try {
				// Drops the drive prefix so the path can be rebuilt under VirtualStore. For
				// example "C:\Program Files\X" becomes "\Program Files\X", and vspath becomes the
				// elevated local settings path followed by "\VirtualStore\Program Files\X". A
				// failure before vspath is built leaves it null, and the later check is skipped.
				String relativePath = aDirectory.getAbsolutePath().substring(2);
				File local = ApplicationDirectoryLocator.getDefaultInstance()
						.getUserSpecificElevatedLocalSettingsPathFile();
				vspath = local.getAbsolutePath() + File.separator + "VirtualStore"
						+ relativePath;
				File testFile = new File(vspath);
				if (testFile.exists()) {
					// Takes the VirtualStore copy's timestamp before any create or check, so a
					// change afterwards shows that this call's activity was redirected there. If
					// the copy does not exist yet, modified stays 0.
					modified = testFile.lastModified();
				}
				}catch(Exception e){
					// do nothing. 
				}
			}
		// A missing directory fails at once when read-only. Otherwise mkdirs is tried, and a false
		// result is accepted if the directory exists by now, because another thread or process may
		// have created it in between.
		if (!aDirectory.exists() && (theReadOnlyFlag || (!aDirectory.mkdirs() && !aDirectory.exists())))
		{
			throw new FileNotFoundException("Unable to create directory \""
					+ aDirectory.getAbsolutePath() + "\"");
		}
		ApplicationDirectoryLocator.checkDirectory(aDirectory, !theReadOnlyFlag);
		// Throws if the VirtualStore copy exists now and its timestamp differs from the one taken
		// earlier. A copy that was missing before (0) and is present now counts as a change.
		if (theCheckVirtualizationMode && vspath != null)
		{
			File testFile = new File(vspath);
			long lastModified = testFile.lastModified();
			if (testFile.exists() && (lastModified != modified))
			{
				throw new FileNotFoundException("Directory \""
						+ aDirectory.getAbsolutePath() + "\" created in VirtualStore");
			}
		}
		
		return aDirectory;
	}
	
	
	private final static File getCreateCheckApplicationDirectory(File theBaseDirectory)
	throws FileNotFoundException
	{
		return getCreateCheckApplicationDirectory(theBaseDirectory,false,false);
	}
	
	/**
	 * Tries the shared document directory first. Any failure there, including a failed check,
	 * falls back to the user's own documents directory, and only a failure of the fallback reaches
	 * the caller.
	 */
	private final static File getCreateCheckSharedOrPrivateDocumentSubdirectory(String theSubdirectory)
	throws FileNotFoundException
	{
		if (itsSharedOrPrivateDocumentSubdirectory == null)
		{
			try
			{
				File aDirectory = 
					getCreateCheckApplicationDirectory(ApplicationDirectoryLocator.getDefaultInstance().getSharedLocalDocumentPathFile());
				aDirectory = new File(aDirectory, theSubdirectory);
				if (!aDirectory.exists() && !aDirectory.mkdirs())
				{
					// this may return false even if the directory was successfully
					// created because another thread created it after the call to exists() was performed.
					if (!aDirectory.exists())
						throw new FileNotFoundException("Unable to create directory \""
								+ aDirectory.getAbsolutePath());
				}
				ApplicationDirectoryLocator.checkDirectory(aDirectory);
				itsSharedOrPrivateDocumentSubdirectory = aDirectory;
			}
			catch (Exception anException)
			{
				File aDirectory = getUserSpecificLocalDocumentsPathFile();
				aDirectory = new File(aDirectory, theSubdirectory);
				if (!aDirectory.exists() && !aDirectory.mkdirs())
				{
					// this may return false even if the directory was successfully
					// created because another thread created it after the call to exists() was performed.
					if (!aDirectory.exists())
						throw new FileNotFoundException("Unable to create directory \""
								+ aDirectory.getAbsolutePath());
				}
				ApplicationDirectoryLocator.checkDirectory(aDirectory);
				itsSharedOrPrivateDocumentSubdirectory = aDirectory;
			}
		}
		
		return itsSharedOrPrivateDocumentSubdirectory;
	}
	
	/**
	 * Same as the document variant, but the shared base is the shared settings directory and the
	 * fallback is the user's local settings directory.
	 */
	private final static File getCreateCheckSharedOrPrivateSettingsSubdirectory(String theSubdirectory)
	throws FileNotFoundException
	{
		if (itsSharedOrPrivateSettingsSubdirectory == null)
		{
			try
			{
				File aDirectory = 
					getCreateCheckApplicationDirectory(ApplicationDirectoryLocator.getDefaultInstance().getSharedLocalSettingsPathFile());
				aDirectory = new File(aDirectory, theSubdirectory);
				if (!aDirectory.exists() && !aDirectory.mkdirs())
				{
					// this may return false even if the directory was successfully
					// created because another thread created it after the call to exists() was performed.
					if (!aDirectory.exists())
						throw new FileNotFoundException("Unable to create directory \""
								+ aDirectory.getAbsolutePath());
				}
				ApplicationDirectoryLocator.checkDirectory(aDirectory);
				itsSharedOrPrivateSettingsSubdirectory = aDirectory;
			}
			catch (Exception anException)
			{
				File aDirectory = getUserSpecificLocalSettingsPathFile();
				aDirectory = new File(aDirectory, theSubdirectory);
				if (!aDirectory.exists() && !aDirectory.mkdirs())
				{
					// this may return false even if the directory was successfully
					// created because another thread created it after the call to exists() was performed.
					if (!aDirectory.exists())
						throw new FileNotFoundException("Unable to create directory \""
								+ aDirectory.getAbsolutePath());
				}
				ApplicationDirectoryLocator.checkDirectory(aDirectory);
				itsSharedOrPrivateSettingsSubdirectory = aDirectory;
			}
		}
		
		return itsSharedOrPrivateSettingsSubdirectory;
	}
	
	/**
	 * @return the location to store the uncompressed dicom files in tempprogress state for QC operations
	 * @throws FileNotFoundException
	 */
	public synchronized static File getQCOperationsTempPathFile() throws FileNotFoundException
	{
		if (itsQcCachePathFile == null)
		{
			itsQcCachePathFile=getDirectory("qccache");
		}
		return itsQcCachePathFile;
	}
	
	/**
	 * On a 64-bit OS, R3D64 is preferred when present, otherwise R3D32. The directory is neither
	 * created nor checked, so the result may not exist.
	 */
	public static File get3DserverExecutableDirectory()
	{
		File aNativeLibDirectory = getNativeLibraryDirectory();
		File a3DExecutableDirectory=null;
		if(ApplicationDirectoryLocator.is64BitOS())
		{
			a3DExecutableDirectory=new File(aNativeLibDirectory,"R3D64");
			
			if(!a3DExecutableDirectory.exists())
				a3DExecutableDirectory=new File(aNativeLibDirectory,"R3D32");
		}
		else
		{
			a3DExecutableDirectory=new File(aNativeLibDirectory,"R3D32");
		}
		return a3DExecutableDirectory;
	}
}
