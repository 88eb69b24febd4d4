/*
 * Exposes a native encrypt and decrypt pair for strings. Its library is loaded when the class is
 * initialized, first from a bin folder under the directory named by the TORVODOR_ROOT environment
 * variable, then through the JVM library search path. A main method round-trips its first argument
 * through both calls.
 */
package com.torvodor.util.mergedp;

import java.io.File;

public class DPLib {

    static {
        // Any failure here, including the RuntimeException for an unset TORVODOR_ROOT, makes class
        // initialization fail, so encrypt and decrypt cannot be used afterwards.
        loadLibrary("MergeDP");
    }

    public static native String encrypt(String encryptString);

    public static native String decrypt(String decryptString);

    /**
     * Returns true on either success and never returns false: a missing file or a failing
     * System.load falls through to System.loadLibrary, and a failure there is rethrown.
     */
    private static boolean loadLibrary(String libraryName) throws UnsatisfiedLinkError {

        String path = null;
        String torvodorRoot = getTorvodorRoot();
        File nativeFileDir = new File(torvodorRoot + "bin" + File.separator);

        /**
         * First try System.load().
         */
        try {
            // With TORVODOR_ROOT set to "/opt/tv", the file checked is "/opt/tv/bin/MergeDP.dll".
            File loadFile = new File(nativeFileDir, libraryName + ".dll");
            if (loadFile.exists()) {
                //Prefer the canonical path, fall back to the absolute one:
                try {
                    path = loadFile.getCanonicalPath();
                } catch (Exception x) {
                    path = loadFile.getAbsolutePath();
                }

                System.load(path);
                return true;
            }
        } catch (UnsatisfiedLinkError x) {
            System.out.println("Unable to load native library " + path + " via System.load() - will try System.loadLibrary().");
            System.out.println("Native directory is: " + nativeFileDir);
            System.out.println("Path is: " + System.getenv("Path"));
            x.printStackTrace();
        }

        /**
         * Otherwise try System.loadLibrary() - using the
         * java.library.path.
         */
        try {
            path = libraryName;
            System.loadLibrary(libraryName);
            return true;
        } catch (UnsatisfiedLinkError x) {
            System.out.println("Unable to load native library " + path + " via System.load() or via System.loadLibrary().");
            System.out.println("Native directory is: " + nativeFileDir);
            x.printStackTrace();
            throw x;
        }
    }

    private static String getTorvodorRoot() {
        String torvodorRootVal = System.getenv("TORVODOR_ROOT");

        if (torvodorRootVal == null) {
            throw new RuntimeException("TORVODOR_ROOT environment variable is not configured");
        } else if (!torvodorRootVal.endsWith("/") && !torvodorRootVal.endsWith("\\")) {
            torvodorRootVal += File.separator;
        }

        return torvodorRootVal;
    }

    public static void main(String args[]) {

        System.out.println("Original:>>" + args[0] + "<<");
        String enc = DPLib.encrypt(args[0]);
        System.out.println("Cypher:>>" + enc + "<<");
        String dec = DPLib.decrypt(enc);
        System.out.println("Decrypt:>>" + dec + "<<");
    }
}
