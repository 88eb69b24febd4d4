/*
 * Loads a native library by first trying a .dll of that name in the native library directory with
 * System.load, then falling back to System.loadLibrary. Success is recorded in one class-wide flag
 * guarded by the class lock.
 */
package com.torvodor.util;

import java.io.File;

public class NativeLibraryLoader {
  private static boolean nativeLibraryLoaded;

  public static final void loadLibrary(String libraryName) throws UnsatisfiedLinkError {
    boolean libraryLoaded = false;

    String path = null;
    try {
      File nativeFile = DirectoryLocator.getNativeLibraryDirectory();

      try {
        // Only the .dll name is tried here. If the file is missing, control goes straight to the
        // fallback.
        File loadFile = new File(nativeFile, libraryName + ".dll");
        if (loadFile.exists()) {
          try {
            // The canonical path is preferred; the absolute path is used if canonicalization
            // throws.
            path = loadFile.getCanonicalPath();
          } catch (Exception e) {
            path = loadFile.getAbsolutePath();
          }
          System.load(path);
          libraryLoaded = true;
          return;
        }
      } catch (UnsatisfiedLinkError e) {
        // A failed System.load is only logged, so the fallback still runs.
        System.out.println("Unable to load native library " + path + " via System.load() - will try System.loadLibrary().");
        System.out.println("Native directory is: " + nativeFile);
        System.out.println("Path is: " + System.getenv("Path"));

        e.printStackTrace();
      }

      try {
        path = libraryName;
        // The JVM searches java.library.path using the platform's file name for the library.
        System.loadLibrary(libraryName);
        libraryLoaded = true;
      } catch (UnsatisfiedLinkError error) {
        System.out
            .println("Unable to load native library " + path + " via System.load() or via System.loadLibrary().");
        System.out.println("Native directory is: " + nativeFile);
        error.printStackTrace();
        // Only the fallback's failure reaches the caller.
        throw error;
      }
    } finally {
      // The finally block also runs after the early return, so a direct load sets the flag as
      // well.
      if (libraryLoaded) {
        synchronized (NativeLibraryLoader.class) {
          nativeLibraryLoaded = true;
        }
      }
    }
  }

  public static synchronized boolean isNativeLibraryLoaded() {
    return (nativeLibraryLoaded);
  }

  /**
   * Marks the flag without loading anything; the flag is one boolean covering all libraries.
   */
  public static synchronized void setNativeLibraryLoaded() {
    nativeLibraryLoaded = true;
  }

}
