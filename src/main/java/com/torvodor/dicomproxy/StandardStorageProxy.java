package com.torvodor.dicomproxy;

import com.torvodor.util.NativeLibraryLoader;

/**
 * Proxy for ApplicationEntity::StandardStorage.
 * Provides storage services for the SOP class specified at construction.
 * 
 */
public class StandardStorageProxy implements DICOMProxyInterface {
  
  private long nativeHandle;
  
  static {
      // Loaded in the static initializer so the native methods are bound before any instance is
      // created.
      NativeLibraryLoader.loadLibrary("DICOMLibProxy");
  }
  
  /**
   * Constructor.
   * 
   * @param sopClass a valid SOP class UID
   * @throws DICOMProxyException
   */
  public StandardStorageProxy(String sopClass) throws DICOMProxyException {
    // A null SOP class is rejected before the native call. A 0 handle from native creation becomes
    // a DICOMProxyException.
    if (sopClass == null)
        throw new IllegalArgumentException("Sopclass is null.");
    nativeHandle = nativeCreateInstance(sopClass);
    if (nativeHandle == 0)
        throw new DICOMProxyException("Failed to create native instance of RunTimeClassStorageProxy.");
  }
  
  /**
   * Send an image to SCP via DIMSE-C STORE.
   * 
   * @param pdu an open channel to the SCP
   * @param ddo the data to be sent
   * @throws DICOMProxyException
   */
  public void write(PduServiceProxy pdu, ReadWritableDICOMDataObjectProxy ddo) throws DICOMProxyException {
    // A return code of 0 means the store failed.
    int rc = nativeWrite(nativeHandle, pdu.getHandle(), ddo.getHandle());
    if (rc == 0)
        throw new DICOMProxyException("Failed to write the dcm file to target.");
  }
  
  /* (non-Javadoc)
   * @see com.torvodor.dicomproxy.DICOMProxyInterface#freeInstance()
   */
  public void freeInstance() {
     // Zeroing the handle makes repeated calls and the later finalize() do nothing.
     if (nativeHandle != 0) {
        nativeFreeInstance(nativeHandle);
        nativeHandle = 0;
     }
  }
  
  private native int nativeWrite(long handle, long pduHandle, long ddoHandle);
  private native long nativeCreateInstance(String sopClass);
  private native int nativeFreeInstance(long handle);
  
  @Override
  protected void finalize() throws Throwable {
     // Frees the native instance only if freeInstance() was never called.
     if (nativeHandle != 0) {
        nativeFreeInstance(nativeHandle);
        nativeHandle = 0;
     }
     super.finalize();
  }
  


}
