package com.torvodor.dicomproxy;

import com.torvodor.util.NativeLibraryLoader;
import com.torvodor.util.ReferenceCounted;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * <p>
 * Abstract base class encapsulating a DICOMObject.
 * </p>
 */
public abstract class DICOMObjectProxy extends ReferenceCounted implements DICOMProxyInterface {

  private static final Logger logger = Logger.getLogger(DICOMObjectProxy.class);

  // Handle to the native DICOM object; access to it is synchronized.
  private long nativeHandle = 0;
  private boolean nativeHandleOwned = true;

  // Keep count of number of times this object is locked to use.
  private AtomicLong nativeHandleLocks = new AtomicLong(0);

  /**
   * Load the underlying native library.
   */
  static {
    NativeLibraryLoader.loadLibrary("DICOMLibProxy");
  }

  /**
   * Creates a new native DICOM object with the given endian type.
   *
   * @param endian
   *   The endian type of the new object.
   */
  protected DICOMObjectProxy(int endian) throws DICOMProxyException {
    // The subclass's nativeCreateInstance runs here, before the subclass constructor body and
    // field initializers, so an override must not depend on subclass fields.
    createInstance(endian);
  }

  /**Class constructor.
   * @param nativeHandle Native DICOM object handle; ownership stays with the caller.
   */
  protected DICOMObjectProxy(long nativeHandle) throws DICOMProxyException {
    // A borrowed handle is never passed to nativeFreeInstance; freeHandle only clears the field
    // and leaves freeing to the caller.
    this(nativeHandle, false);
  }

  /**Class constructor.
   * @param nativeHandle Native DICOM object handle.
   * @param nativeHandleOwned If true, ownership passes to DICOMObjectProxy class.
   */
  protected DICOMObjectProxy(long nativeHandle, boolean nativeHandleOwned) throws DICOMProxyException {
    // Zero means "no native object" throughout this class, so it cannot be accepted as a live
    // handle.
    if (nativeHandle == 0) {
      throw new DICOMProxyException("Invalid null native handle");
    }
    setHandle(nativeHandle, nativeHandleOwned);
  }

  /**Class constructor.
   *
   * This will create a copy of the underlying native DICOM object.
   */
  protected DICOMObjectProxy(DICOMObjectProxy from) throws DICOMProxyException {
    // This counts one lock on the source; the finally below releases it after the copy attempt.
    long handle = from.lockHandle();
    if (handle == 0) {
      throw new DICOMProxyException("Invalid null native handle");
    }
    try {
      // The copy is a separate native object that this proxy owns and frees independently of the
      // source.
      setHandle(nativeCopyInstance(handle), true);
    } finally {
      from.unlockHandle();
    }
  }

  /**Create native DICOM object.
   */
  protected void createInstance(int endian) throws DICOMProxyException {
    long nativeHandle = nativeCreateInstance(endian);
    if (nativeHandle == 0) {
      throw new DICOMProxyException("Attempt to create native handle resulted in a null object.");
    }
    // setHandle frees any handle already held, so calling createInstance on a live proxy replaces
    // and frees its previous owned object.
    setHandle(nativeHandle, true);
  }

  /**Non-native DICOMObjectProxy destructor.
   * If the native handle has not been freed yet, a warning is printed
   * and the native resources are released via dispose().
   */
  @Override
  protected void finalize() throws Throwable {
    // A nonzero handle here means freeHandle was never reached; the warning is only printed, and
    // dispose still frees the handle below.
    if (nativeHandle != 0) {
      String anObjectId = Long.toString(System.identityHashCode(this), 16);
      System.out.println("Warning: DICOMObjectProxy.finalize() has to reclaim native memory that " +
                         "should have been reclaimed from freeInstance(). " +
                         "Offending object@" + anObjectId);
    }
    dispose();
    super.finalize();
  }

  /**Dispose of native resources.
   */
  @Override
  protected synchronized void dispose() {
    // Outstanding locks do not block disposal; they are only logged, and the handle is freed
    // anyway.
    long locks = nativeHandleLocks.get();
    if (locks > 0) {
      String msg = "DICOMObjectProxy disposed with " + String.valueOf(locks) + " outstanding locks.";
      logger.warn(msg);
    }

    freeHandle();
  }

  /**Free the native handle.
   */
  protected synchronized void freeHandle() {
    // The zero check makes repeated frees do nothing, so dispose, finalize and setHandle can all
    // call this.
    if (nativeHandle != 0) {
      if (nativeHandleOwned) {
        // Open stream handles are released together with the object; the value is null when a
        // subclass has none.
        nativeFreeInstance(nativeHandle, getStreamHandles());
      }
      // Cleared even for borrowed handles, so isValid turns false and getEndian throws from now
      // on.
      nativeHandle = 0;
    }
  }

  /**Get the native handle.
   * Note the handle is invalid after freeHandle() is called.
   * <p>WARNING: must only be called after lockHandle()
   *
   * @return The native handle or 0 if it isn't available.
   */
  public synchronized long getHandle() {
    return nativeHandle;
  }

  /**Inform the java side of validity of the native data
   * @return Returns the native handle. It is invalid after freeHandle() is called.
   */
  public synchronized long lockHandle() {
    // The count rises even when the handle is 0, so every call must be paired with unlockHandle.
    nativeHandleLocks.incrementAndGet();
    long handle = getHandle();
    return handle;
  }

  /**Inform the java side that we are finished using the native data.
   */
  public synchronized void unlockHandle() {
    // Ensure that unlockHandle has not been called too many times.
    if (nativeHandleLocks.decrementAndGet() < 0) {
      // The counter is not reset; after one lock and two unlocks it stays at -1, and the next
      // lockHandle brings it back to 0.
      logger.warn("unlockHandle() called too many times.");
    }
  }

  /**
   * @return Returns the number of outstanding calls to {@link #lockHandle()}.
   */
  public long getNumHandleLocks() {
    return nativeHandleLocks.get();
  }

  /**Return the validity of the native data
   */
  public synchronized boolean isValid() {
    return nativeHandle != 0;
  }

  /**Set the native handle.
   * The current handle, if any, is released (if the handle was previously owned).
   * @param nativeHandle Native DICOM object handle.
   * @param nativeHandleOwned If true, the handle is owned by DICOMObjectProxy and will be freed.
   */
  protected synchronized void setHandle(long nativeHandle, boolean nativeHandleOwned) {
    // Precondition: do not pass the owned handle this proxy already holds, because it is freed
    // here before being stored again.
    freeHandle();
    this.nativeHandle = nativeHandle;
    this.nativeHandleOwned = nativeHandleOwned;
  }

  /**Get the handles of open streams to release along with the native object.
   * Derived classes should override this method if they have input and output streams.
   * If not overridden in a derived class, this method returns null.
   * @return IDs of all open streams or null if no streams are open.
   */
  protected long[] getStreamHandles() {
    return null;
  }

  /**Get the endian type of this object.
   * @return One of UNKNOWN_ENDIAN, LITTLE_ENDIAN or BIG_ENDIAN.
   */
  public synchronized int getEndian() throws DICOMProxyException {
    // Checking and calling under the same monitor as freeHandle keeps the handle from being freed
    // between these two steps.
    if (nativeHandle == 0) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    }
    return nativeGetEndian(nativeHandle);
  }

  /** Interactive test: view and edit VRs of a DICOM file and save the result. */
  public static void main2(String[] args) throws Exception {
    if (args.length == 0) {
      System.out.println("Usage: DICOMObjectProxy <dicom_file>\n");
      System.exit(1);
    }
    // The library must be initialized before any proxy is created.
    DICOMLibProxy.initializeDICOMLib();

    ReadWritableDICOMDataObjectProxy ddo;

    if (args.length == 1) {
      ddo = new ReadWritableDICOMDataObjectProxy();
    } else {
      ddo = new ReadWritableDICOMDataObjectProxy(Integer.parseInt(args[1]));
    }
    ddo.loadFromFile(args[0]);
    System.out.println("Loaded dicom file from: " + args[0]);
    BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
    String line = null;
    boolean privateVR = false;
    String creator = null;
    while (true) {
      System.out.print("Specify VR ([p<rivate> creator] group,element [type]): ");
      line = in.readLine();
      if ((line == null) || (line.trim().length() == 0)) {
        break;
      }
      line = line.trim();
      // Input looks like "p CREATOR 0009,0010 LO" or "0010,0010 PN"; a line without a creator
      // after "p" is skipped.
      privateVR = line.startsWith("p ");
      if (privateVR) {
        line = line.substring(2).trim();
        int space = line.indexOf(' ');
        if (space == -1) {
          continue;
        }
        creator = line.substring(0, space);
        line = line.substring(space).trim();
      }
      int comma = line.indexOf(',');
      if (comma == -1) {
        continue;
      }
      // Group and element are hex, so "0010,0010" gives group 16 and element 16.
      int group = Integer.parseInt(line.substring(0, comma).trim(), 16);
      line = line.substring(comma + 1).trim();
      int element;
      String type = null;
      int space = line.indexOf(' ');
      if (space == -1) {
        element = Integer.parseInt(line, 16);
      } else {
        element = Integer.parseInt(line.substring(0, space), 16);
        type = line.substring(space + 1).trim();
      }

      VRProxy vr = null;
      if(privateVR) {
        // Private VRs are looked up by creator and element only; the typed group is not used.
        vr = ddo.getVR(creator, element);
      } else {
        vr = ddo.getVR(group, element);
      }
      if(vr != null) {
        System.out.print("(present) ");
        // For a present VR, the type comes from its tag and replaces any type that was typed.
        type = VRProxy.getVRType(vr.getGroup(), vr.getElement());
      } else {
        if (privateVR) {
          vr = new PrivateVR(creator, ddo.getEndian());
        } else {
          vr = new VRProxy(ddo.getEndian());
        }
        vr.setGroup(group);
        vr.setElement(element);
        System.out.print("(new) ");
        // A new VR is inserted into the object before any data is set on it.
        vr.replace(ddo);
      }
      if (type == null) {
        // This exception ends the program.
        throw new DICOMProxyException("Invalid VR data encountered: specify type");
      } else if ("".equals(type)) {
        type = "UN";
      }

      if (type.equals("FL")) {
        System.out.println("(" + vr.getGroup() + "," + vr.getElement() + ")" + " " + type + " '" + vr.getFloat() + "'");
      } else if (type.equals("FD")) {
        System.out.println("(" + vr.getGroup() + "," + vr.getElement() + ")" + " " + type + " '" + vr.getDouble() + "'");
      } else if (type.equals("US")) {
        System.out.println("(" + vr.getGroup() + "," + vr.getElement() + ")" + " " + type + " '" + vr.getUShort() + "'");
      } else if (type.equals("UL")) {
        System.out.println("(" + vr.getGroup() + "," + vr.getElement() + ")" + " " + type + " '" + vr.getUInt() + "'");
      } else if (type.equals("SL")) {
        System.out.println("(" + vr.getGroup() + "," + vr.getElement() + ")" + " " + type + " '" + vr.getInt() + "'");
      } else if (type.equals("SS")) {
        System.out.println("(" + vr.getGroup() + "," + vr.getElement() + ")" + " " + type + " '" + vr.getShort() + "'");
      } else {
        System.out.println("(" + vr.getGroup() + "," + vr.getElement() + ")" + " " + type + " '" + vr.getString() + "'");
      }
      // A blank line keeps the value, "!" removes the VR, "f path" loads the file's bytes, and
      // anything else uses the line itself.
      System.out.print("Set VR data ([f<ile>] data|filename|!): ");
      line = in.readLine();
      if ((line == null) || (line.trim().length() == 0)) {
        continue;
      }
      line = line.trim();
      if (line.startsWith("!")) {
        vr.remove(ddo);
        continue;
      }
      byte[] bytes = null;
      if (line.startsWith("f ")) {
        int size = (int) new File(line.substring(2).trim()).length();
        bytes = new byte[size];
        new FileInputStream(line.substring(2).trim()).read(bytes);
      } else {
        // getBytes uses the platform default charset.
        bytes = line.getBytes();
      }
      if (type.equals("FL")) {
        vr.setData(Float.parseFloat(new String(bytes)));
      } else if (type.equals("FD")) {
        vr.setData(Double.parseDouble(new String(bytes)));
      } else if (type.equals("US")) {
        // Unsigned values are widened: US up to 65535 exceeds short, and UL up to 4294967295
        // exceeds int.
        vr.setUShort(Integer.parseInt(new String(bytes)));
      } else if (type.equals("UL")) {
        vr.setUInt(Long.parseLong(new String(bytes)));
      } else if (type.equals("SL")) {
        vr.setData(Integer.parseInt(new String(bytes)));
      } else if (type.equals("SS")) {
        vr.setData(Short.parseShort(new String(bytes)));
      } else {
        vr.setData(bytes);
      }
    }
    File tempDicom = File.createTempFile("dcm", null, new File(args[0]).getParentFile());
    // Any endian other than LITTLE_ENDIAN, including UNKNOWN_ENDIAN, is saved as explicit big
    // endian.
    ddo.saveToFile(tempDicom.getName(), "", ddo.getEndian() == LITTLE_ENDIAN ? DICOM_CHAPTER_10_EXPLICIT_LITTLE_ENDIAN : DICOM_CHAPTER_10_EXPLICIT_BIG_ENDIAN);
    ddo.freeInstance();
    System.out.println("Saved modified dicom file to: " + tempDicom.getName());
  }

  public static void main(String[] args) throws Exception {
    DICOMLibProxy.initializeDICOMLib();    

    // Each pass frees its object before the next, and each output goes to a file named args[1]
    // followed by "-" and the pass index.
    for(int i = 0; i < 5000; i++) {
      ReadWritableDICOMDataObjectProxy ddo = new ReadWritableDICOMDataObjectProxy();
      ddo.loadFromFileWithPendingPixelDataStream(args[0]);
      ddo.saveToFileWithPendingPixelDataStream(args[1] + "-" + i);    
      ddo.freeInstance();
    }    

  }

  /**Create a new empty DICOM object.
   * @param endian The endian type to use for the new object.
   * @return Handle to the native DICOM object.
   */
  protected abstract long nativeCreateInstance(int endian);

  /**Create a copy of native DICOM object.
   * @param from Handle to native DICOM object to copy.
   * @return Handle to the new native DICOM object.
   */
  protected abstract long nativeCopyInstance(long from);

  /**Free the native DICOM object.
   * @param nativeHandle Handle to native DICOM object to free.
   * @param streams Handles of open streams, or null.
   */
  protected native int nativeFreeInstance(long nativeHandle, long[] streams);

  /**Get the endian type of a DICOM object.
   * @param nativeHandle Handle to native DICOM object.
   * @return One of UNKNOWN_ENDIAN, LITTLE_ENDIAN or BIG_ENDIAN.
   */
  private native int nativeGetEndian(long nativeHandle);
}
