package com.torvodor.util;

public class TORVODOREnv {

    static {
        // Runs at class initialization, so the native library is loaded before any native method
        // here can be called.
        NativeLibraryLoader.loadLibrary("TORVODOREnv");
    }

    /**
     * Only static members, so no instances are created.
     */
    private TORVODOREnv() {
    }

    public static native int putEnv(String environmentVar);

    public static native String getEnv(String environmentVar);

    public static native String getRegistryValue(String rootKey, String keyName, String propertyName);

    public static native String[] getRegistrySubKeys(String rootKey, String keyName);

    public static native int createRegistryKey(String rootKey, String keyName);

    public static native int createRegistryValue(String rootKey, String keyName, String propertyName,
                                                 String propertyValue);

    public static native int updateRegistryValue(String rootKey, String keyName, String propertyName,
                                                 String propertyValue);

    public static native int deleteRegistryKey(String rootKey, String keyName);

    public static native int deleteRegistryValue(String rootKey, String keyName, String propertyName);

    public static native int isRegistryKeyExists(String rootKey, String keyName);

    /* Returns identifier of current user's Windows session */
    public static native long getWSessionID();

    /* Gets the number of instances of specified process started by current user. */
    public static native int getUserProcessCount(String moduleName);

    /* Gets the identifier of a Windows session which is associated with specified client connection */
    public static native long getSessionIDByConnection(int clientType, int port);

    private static native String verifyFileSignature(String executablePath);

    /* Checks whether Windows executable is signed by the expected signer */
    public static void verifyExecutableSignature(String filePath, String expectedSigner)
            throws Exception {
        // Checked before the native call, so a missing signer fails without the file being
        // examined.
        if (expectedSigner == null)
            throw new Exception("Expected signer not specified");

        String signer = verifyFileSignature(filePath);
        // The native call reports failure as null or as text starting with "ERROR:". Any other
        // value is the signer name, which must match exactly, including case.
        if (signer == null || signer.startsWith("ERROR:"))
            throw new Exception("Signature verification failed. " + signer);

        if (!signer.equals(expectedSigner))
            throw new Exception("Signer does not match the expected value: " + signer);
    }
}
