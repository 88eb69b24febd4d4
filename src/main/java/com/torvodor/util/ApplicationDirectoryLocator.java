package com.torvodor.util;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Utility class used to find locations for various application specific
 * directories on various operating systems.
 *
 * Path methods return <code>File</code> objects and throw a
 * <code>FileNotFoundException</code> if the requested path is not available
 * on the current OS.
 *
 */
public class ApplicationDirectoryLocator {

  private String itsApplicationName;

  /**
  * Returns a default instance of this class. This method never returns 'null'.
  */
	public static synchronized ApplicationDirectoryLocator getDefaultInstance() { return itsDefaultInstance; }
	/**
	 * Replaces the shared instance returned by getDefaultInstance. Instances handed out earlier
	 * stay separate objects and keep their own cached paths.
	 */
	public static synchronized void initDefaultInstance(String applicationName) {
		itsDefaultInstance = new ApplicationDirectoryLocator(applicationName);
	}
	
  // Cache File object instances for directories

  private File itsSharedLocalDocumentPathFile;
  private File itsUserSpecificDocumentPathFile;
  private File itsSharedLocalSettingsPathFile;
  private File itsUserSpecificRoamingSettingsPathFile;
  private File itsUserSpecificLocalSettingsPathFile;
  private File itsUserSpecificLocalLowSettingsPathFile;
  private File itsUserSpecificLocalDocumentsPathFile;
  private File itsPluginProfilePathFile;
  private File itsProgramFilesPathFile;
  private File itsX86ProgramFilesPathFile;
  private File itsX64ProgramFilesPathFile;

  private static String itsOSName;
  private static String itsSharedRootPath;
  private static String itsUserSpecificRootPath;
  
  private static boolean its64BitOS;
  private static boolean itsWow64Process;
  private static boolean itsIsVs2008CrtInstalled;
  
  /**
   * Creates a new instance of <code>ApplicationDirectoryLocator</code>.
   * @param theApplicationName The name of the application.
   */
  public ApplicationDirectoryLocator(String theApplicationName) {
    itsApplicationName = theApplicationName;
  }

  /**
   * Returns the Local (Low) User Settings path, falling back to the Local User Documents path.
   * This is typically something like
   * C:\Documents and Settings\<i>username</i>\Local Settings\Application Data.
   */
  public synchronized File getUserSpecificLocalSettingsPathFile() throws FileNotFoundException {
    // Each path is resolved once per instance and then cached. Later changes reported by the OS
    // locator are not seen by this instance. The method is synchronized so two threads cannot
    // resolve and store the same path at once.
    if (itsUserSpecificLocalLowSettingsPathFile == null) {
      String aPath = itsOSDirectoryLocator.getUserSpecificLocalLowSettingsPath();
      // A null or blank LocalLow path falls back to the local documents path.
      // FileNotFoundException is thrown only when both are null or blank.
      if ((aPath == null) || (aPath.trim().length() == 0))
        aPath = itsOSDirectoryLocator.getUserSpecificLocalDocumentsPath();
      if ((aPath == null) || (aPath.trim().length() == 0))
        throw new FileNotFoundException("Unable to retrieve UserSpecificLocalSettingsPath");
      itsUserSpecificLocalLowSettingsPathFile = new File(aPath);
    }
    return itsUserSpecificLocalLowSettingsPathFile;
  }

  /**
   * Returns the Local User Settings path, falling back to the Local User Documents path.
   * This is typically something like
   * C:\Documents and Settings\<i>username</i>\Local Settings\Application Data.
   */
  public synchronized File getUserSpecificElevatedLocalSettingsPathFile() throws FileNotFoundException {
    // Same fallback as the LocalLow getter, but it starts from the plain local settings path and
    // is cached in a separate field.
    if (itsUserSpecificLocalSettingsPathFile == null) {
      String aPath = itsOSDirectoryLocator.getUserSpecificLocalSettingsPath();
      if ((aPath == null) || (aPath.trim().length() == 0))
        aPath = itsOSDirectoryLocator.getUserSpecificLocalDocumentsPath();
      if ((aPath == null) || (aPath.trim().length() == 0))
        throw new FileNotFoundException("Unable to retrieve UserSpecificLocalSettingsPath");
      itsUserSpecificLocalSettingsPathFile = new File(aPath);
    }
    return itsUserSpecificLocalSettingsPathFile;
  }

  /**
   * Returns the Local User Documents path.
   */
  public synchronized File getUserSpecificLocalDocumentsPathFile() throws FileNotFoundException {
    if (itsUserSpecificLocalDocumentsPathFile == null) {
      String aPath = itsOSDirectoryLocator.getUserSpecificLocalDocumentsPath();
      // Only null is rejected here. A blank path is wrapped as is, unlike the settings getters.
      if (aPath == null)
        throw new FileNotFoundException("Unable to retrieve UserSpecificLocalDocumentsPath");
      itsUserSpecificLocalDocumentsPathFile = new File(aPath);
    }
    return itsUserSpecificLocalDocumentsPathFile;
  }

  /**
   * Returns the Roaming User Settings path. This is typically something like
   * C:\Documents and Settings\<i>username</i>\Application Data.
   */
  public synchronized File getUserSpecificRoamingSettingsPathFile() throws FileNotFoundException {
    if (itsUserSpecificRoamingSettingsPathFile == null) {
      String aPath = itsOSDirectoryLocator.getUserSpecificRoamingSettingsPath();
      if (aPath == null)
        throw new FileNotFoundException("Unable to retrieve UserSpecificRoamingSettingsPath");
      itsUserSpecificRoamingSettingsPathFile = new File(aPath);
    }
    return itsUserSpecificRoamingSettingsPathFile;
  }

  /**
   * Returns the Shared Local Settings path. This is typically something like
   * C:\Documents and Settings\AllUsers\Application Data.
   */
  public synchronized File getSharedLocalSettingsPathFile() throws FileNotFoundException {
    if (itsSharedLocalSettingsPathFile == null) {
      String aPath = itsOSDirectoryLocator.getSharedLocalSettingsPath();
      if (aPath == null)
        throw new FileNotFoundException("Unable to retrieve SharedLocalSettingsPath");
      itsSharedLocalSettingsPathFile = new File(aPath);
    }
    return itsSharedLocalSettingsPathFile;
  }

  /**
   * Returns the Local User Document path. This is typically something like
   * C:\Documents and Settings\<i>username</i>\Documents.
   */
  public synchronized File getUserSpecificDocumentPathFile() throws FileNotFoundException {
    if (itsUserSpecificDocumentPathFile == null) {
      String aPath = itsOSDirectoryLocator.getUserSpecificDocumentPath();
      if (aPath == null)
        throw new FileNotFoundException("Unable to retrieve UserSpecificDocumentPath");
      itsUserSpecificDocumentPathFile = new File(aPath);
    }
    return itsUserSpecificDocumentPathFile;
  }

  /**
   * Returns the Shared Document path. This is typically something like
   * C:\Documents and Settings\AllUsers\Documents.
   */
  public synchronized File getSharedLocalDocumentPathFile() throws FileNotFoundException {
    if (itsSharedLocalDocumentPathFile == null) {
      String aPath = itsOSDirectoryLocator.getSharedLocalDocumentPath();
      if (aPath == null)
        throw new FileNotFoundException("Unable to retrieve SharedLocalDocumentPath");
      itsSharedLocalDocumentPathFile = new File(aPath);
    }
    return itsSharedLocalDocumentPathFile;
  }

  /**
   * Returns the Java deployment directory. This is typically something like
   * C:\Documents and Settings\<i>username</i>\Application Data\Sun\Java\Deployment.
   */
  public synchronized File getPluginProfilePathFile() throws FileNotFoundException {
    if (itsPluginProfilePathFile == null) {
      String aPath = itsOSDirectoryLocator.getUserJpiProfilePath();
      // When there is no explicit profile path, Sun/Java/Deployment is placed under the roaming
      // settings directory. The roaming getter throws FileNotFoundException itself when that
      // directory is unavailable. For example, a roaming root R gives R/Sun/Java/Deployment.
      if (aPath == null) {
        File aFile = getUserSpecificRoamingSettingsPathFile();
        if (aFile != null)
          itsPluginProfilePathFile = new File(aFile, Sun + File.separator + Java + File.separator + Deployment);
      }
      else {
        itsPluginProfilePathFile = new File(aPath + File.separator + Sun + File.separator + Java + File.separator + Deployment);
      }
      if (itsPluginProfilePathFile == null) {
        throw new FileNotFoundException("Unable to retrieve PluginProfilePath");
      }
    }
    return itsPluginProfilePathFile;
  }

  /**
   * Returns the OS's Program Files (x64) path. This is typically something like
   * C:\Program Files. If the path is not available, a FileNotFoundException is thrown.
   */
  public synchronized File getX64ProgramFilesPath() throws FileNotFoundException {
    if (itsX64ProgramFilesPathFile == null) {
      String aPath = itsOSDirectoryLocator.getX64ProgramFilesPath();
      if (aPath == null)
        throw new FileNotFoundException("Unable to retrieve program files (x64) path");
      itsX64ProgramFilesPathFile = new File(aPath);
    }
    return itsX64ProgramFilesPathFile;
  }

  /**
   * Returns the OS's Program Files (x86) path. This is typically something like
   * C:\Program Files (x86). If the path is not available, a FileNotFoundException is thrown.
   */
  public synchronized File getX86ProgramFilesPath() throws FileNotFoundException {
    if (itsX86ProgramFilesPathFile == null) {
      String aPath = itsOSDirectoryLocator.getX86ProgramFilesPath();
      if (aPath == null)
        throw new FileNotFoundException("Unable to retrieve program files (x86) path");
      itsX86ProgramFilesPathFile = new File(aPath);
    }
    return itsX86ProgramFilesPathFile;
  }

  /**
   * Returns the OS's Program Files path, using the x64 path on a 64-bit OS. This is typically something like
   * C:\Program Files.
   */
  public synchronized File getProgramFilesPathFile() throws FileNotFoundException {
    if (itsProgramFilesPathFile == null) {
      String aPath = itsOSDirectoryLocator.getProgramFilesPath();
      // On a 64-bit OS the x64 path replaces the generic one. A null x64 path then throws, even
      // when the generic path was available.
      if (itsOSDirectoryLocator.is64BitOS())
      	aPath = itsOSDirectoryLocator.getX64ProgramFilesPath();
      if (aPath == null)
        throw new FileNotFoundException("Unable to retrieve program files path");
      itsProgramFilesPathFile = new File(aPath);
    }
    return itsProgramFilesPathFile;
  }

  /**
   * Returns true if this OS is Windows.
   */
  public static synchronized boolean isOsWindows() {
    // The OS name is read once and cached for all the isOs* checks. If reading the property
    // throws, the check returns false and the next call tries again.
    if (itsOSName == null) {
      try {
        itsOSName = System.getProperty("os.name");
      }
      catch (Exception anException) {
        return false;
      }
    }
    return itsOSName.startsWith("Windows");
  }

  /**
   * Returns true if this OS is Windows 9x.
   */
  public static synchronized boolean isOsWindows9x() {
    if (itsOSName == null) {
      try {
        itsOSName = System.getProperty("os.name");
      }
      catch (Exception anException) {
        return false;
      }
    }
    // Matches names starting with "Windows 9", such as "Windows 95" and "Windows 98", plus the
    // exact name "Windows Me".
    return (itsOSName.startsWith("Windows 9") || itsOSName.equals("Windows Me"));
  }

  /**
   * Returns true if this OS is Windows NT.
   */
  public static synchronized boolean isOsWindowsNT() {
    if (itsOSName == null) {
      try {
        itsOSName = System.getProperty("os.name");
      }
      catch (Exception anException) {
        return false;
      }
    }
    return (itsOSName.equals("Windows NT"));
  }

  /**
   * Returns true if this OS is Windows 2000, XP, or 2003.
   */
  public static synchronized boolean isOsWindows2KXP03() {
    if (itsOSName == null) {
      try {
        itsOSName = System.getProperty("os.name");
      }
      catch (Exception anException) {
        return false;
      }
    }
    // Only these exact names match. Any other Windows version returns false.
    return ((itsOSName.equals("Windows 2000")) || (itsOSName.equals("Windows XP")) || (itsOSName.equals("Windows 2003")));
  }

  /**
   * Returns the shared root path for the application.
   */
  public static synchronized String getSharedRootPath() {
    // The shared root is derived from the user-specific root. It is the root's parent, unless the
    // root has no parent or no grandparent, in which case the root itself is used. For example,
    // "/home/user" gives "/home", and "/home" gives "/home" because "/" has no parent.
    if (itsSharedRootPath == null) {
      final String aRootPath = getUserSpecificRootPath();
      File aFile = new File(aRootPath);
      aFile = aFile.getParentFile();
      if (aFile == null)
        aFile = new File(aRootPath);
      File aGrandparent = aFile.getParentFile();
      if (aGrandparent == null)
        aFile = new File(aRootPath);
      // Stays cached until setSharedRootPath or setUserSpecificRootPath replaces or clears it.
      itsSharedRootPath = aFile.getPath();
    }
    return itsSharedRootPath;
  }

  /**
   * Sets the shared root path for the application.
   */
  public static synchronized void setSharedRootPath(String thePath) {
    // An explicit value persists until setUserSpecificRootPath clears it. Passing null makes the
    // next getSharedRootPath derive it again.
    itsSharedRootPath = thePath;
  }

  /**
   * Returns the user specific root path for the application.
   */
  public static synchronized String getUserSpecificRootPath() {
    if (itsUserSpecificRootPath == null)
      itsUserSpecificRootPath = System.getProperty("user.home");
    return itsUserSpecificRootPath;
  }

  /**
   * Sets the user specific root path for the application. A null path selects the user.home property.
   */
  public static synchronized void setUserSpecificRootPath(String thePath) {
    if (thePath == null)
      thePath = System.getProperty("user.home");
    itsUserSpecificRootPath = thePath;
    // Clears the cached shared root so it is derived again from the new user root on next access.
    itsSharedRootPath = null;
  }

  /**
   * Returns true if this OS is 64-bit.
   */
  public static boolean is64BitOS() {
    // Set once in the static initializer and never changed afterwards. It is false when the OS
    // locator could not be created.
    return its64BitOS;
  }

  public static boolean isWow64Process() {
    return itsWow64Process;
  }

  public static boolean isVs2008CrtInstalled() {
    return itsIsVs2008CrtInstalled;
  }

  /**
   * Tests whether a directory exists and is readable and writable.
   */
  public static synchronized void checkDirectory(File theFile) throws FileNotFoundException, SecurityException {
    checkDirectory(theFile, true);
  }

  /**
   * Tests whether a directory exists and is accessible.
   * @param theFile The <code>File</code> object of the directory.
   * @param theTestWritabilityFlag If <code>true</code>, it tests whether the directory is writable by
   * attempting to create an entry there. Otherwise, it only tests whether the file exist and has read
   * access.
   */
  public static synchronized void checkDirectory(File theFile, boolean theTestWritabilityFlag) throws FileNotFoundException, SecurityException {
    // The checks run in order: exists, isDirectory, canRead. The first failing condition decides
    // the exception. FileNotFoundException is thrown for the first two and SecurityException when
    // the directory is unreadable.
    if (! theFile.exists())
      throw new FileNotFoundException("Directory \"" + theFile.toString() + "\" not found");
    if (! theFile.isDirectory())
      throw new FileNotFoundException("Path \"" + theFile.toString() + "\" is not a directory");
    if (! theFile.canRead())
      throw new SecurityException("Directory \"" + theFile.toString() + "\" is not readable");
    if (theTestWritabilityFlag) {
      // Writability is probed by creating an entry named "_IS-Test_". If an entry with that name
      // already exists, it is left alone and the directory is treated as writable.
      File aTestFile = new File(theFile, "_IS-Test_");
      try {
        if (aTestFile.exists())
          aTestFile = null;
        else {
          // The result of mkdir is not used. The exists() test below decides whether the directory
          // is writable.
          aTestFile.mkdir();
          // This SecurityException is caught by the handler below and rethrown, so callers see it
          // as the cause of the outer exception.
          if (! aTestFile.exists())
            throw new SecurityException("Directory \"" + theFile.toString() + "\" is not writeable");
          // After the test directory is removed, a plain file with the same name is created and
          // then removed in finally. This exercises both directory and file creation.
          try {
            aTestFile.delete();
          }
          catch (Exception anIgnored) {
            aTestFile = null;
          }
          if (aTestFile != null)
            aTestFile.createNewFile();
        }
      }
      catch (Exception anException) {
        // Any exception during the probe is rethrown as SecurityException with the original as its
        // cause.
        throw new SecurityException("Directory \"" + theFile.toString() + "\" is not writeable", anException);
      }
      finally {
        // Removes whatever test entry remains. Failures here are ignored so they cannot replace
        // the exception being thrown.
        if (aTestFile != null) {
          try {
            aTestFile.delete();
          }
          catch (Exception anIgnored2) {
          }
        }
      }
    }
  }

  /**
   * Returns the application name that was passed to the constructor of this object.
   */
  public String getApplicationName() {
    return itsApplicationName;
  }

  /**
   * The singleton instance of this class.
   */
  private static ApplicationDirectoryLocator itsDefaultInstance = 
  	new ApplicationDirectoryLocator("TORVODOR");

  // private CONSTANTS
  private static final String Deployment = "Deployment";
  private static final String Java = "Java";
  private static final String Sun = "Sun";

  private static final OSDirectoryLocator itsOSDirectoryLocator;

  // Initialize class objects.
  static {
    // If the factory throws, the stack trace is printed and the locator stays null. The platform
    // flags then default to false.
    OSDirectoryLocator aLocator = null;
    try {
      aLocator = OSDirectoryLocatorFactory.newInstance().getOSDirectoryLocator();
    }
    catch (Exception anException) {
      anException.printStackTrace();
    }
    itsOSDirectoryLocator = aLocator;
    if (aLocator != null) {
      its64BitOS = aLocator.is64BitOS();
      itsWow64Process = aLocator.isWow64Process();
      itsIsVs2008CrtInstalled = aLocator.isVs2008CrtInstalled();
    }
    else {
      its64BitOS = false;
      itsWow64Process = false;
      itsIsVs2008CrtInstalled = false;
    }
  }

}
