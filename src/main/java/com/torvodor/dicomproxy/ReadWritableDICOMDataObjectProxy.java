/*
 * Wraps a native DICOM data object handle so it can be loaded from a file with its pixel data left
 * as pending native streams, edited, and then written once to a file or sent by C-STORE. Loading
 * stores an array of native stream handles. Saving and cstore pass those handles back to native
 * code and then drop them, so each load feeds one write. Attribute lookups create VRProxy wrappers
 * that are kept in vrList, pruned by removeGroup and removeVR, and cleared in dispose. Every
 * public method except cstore first rejects a zero native handle.
 */
package com.torvodor.dicomproxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class supports reading, storing (with or without modification) and writing. The internal
 * streams are not preserved for other operations.
 * 
 */
public class ReadWritableDICOMDataObjectProxy extends DICOMDataObjectProxy {

    /**
     * Holds every VRProxy handed out by a getVR overload or adopted by replaceVR. Entries leave
     * only through removeGroup, removeVR and dispose, and a non-empty list at finalization
     * triggers the warning below.
     */
    private final List<VRProxy> vrList = new ArrayList<VRProxy>();
    /**
     * Holds the stream array returned by the last load, read by the private getters as slot 0
     * header, slot 1 input transfer syntax and slot 2 pixel data. It is null when nothing is
     * loaded, and after a save, cstore, freeHandle or dispose.
     */
    private long[] nativeStreamHandles = null;

    /**
     * Creates an empty in-memory DataSet.
     */
    public ReadWritableDICOMDataObjectProxy() throws DICOMProxyException {
        // The int literal 0 selects the int endian overload rather than the long handle one, so
        // this builds an empty data set with endian value 0 instead of wrapping a zero handle.
        this(0);
    }

    /**
     * Creates an empty in-memory DataSet.
     * 
     * @param theEndian
     *           {@link Constants#DICOM_BIG_ENDIAN} or
     *           {@link Constants#DICOM_LITTLE_ENDIAN}.
     */
    public ReadWritableDICOMDataObjectProxy(int theEndian)
            throws DICOMProxyException {
        super(theEndian);
    }

    /**
     * Creates a new instance wrapping the native instance referenced by the
     * specified handle.
     * 
     * @param theHandle
     *           the base and only native class-specific handle allowed
     *           to this instance.
     * @throws DICOMProxyException
     */
    public ReadWritableDICOMDataObjectProxy(long theHandle)
            throws DICOMProxyException {
        // Wraps the handle without taking ownership of the native object.
        this(theHandle, false);
    }

    public ReadWritableDICOMDataObjectProxy(long theHandle,
            boolean theNativeHandleOwned) throws DICOMProxyException {
        super(theHandle, theNativeHandleOwned);
    }

    /**
     * Creates a new instance by copying the content of the specified
     * instance.
     * 
     * @param theDICOMDataObjectProxyToBeCopied
     *           the instance used as the source of the copy operation.
     */
    public ReadWritableDICOMDataObjectProxy(DICOMDataObjectProxy theDICOMDataObjectProxyToBeCopied)
            throws DICOMProxyException {
        super(theDICOMDataObjectProxyToBeCopied);
    }

    /**
     * This is a safeguard to make sure that the native memory is reclaimed at some
     * point.
     */
    @Override
    protected void finalize() throws Throwable {
        if (!vrList.isEmpty()) {
            // Formats the identity hash in base 16 (for example 255 becomes "ff") so the warning
            // names this particular instance.
            String anObjectId = Long.toString(System.identityHashCode(this), 16);
            System.out.println("Warning: ReadWritableDICOMDataObjectProxy.finalize() has to reclaim native memory held by VRs that should have been reclaimed from freeInstance(). Offending object @"
                    + anObjectId);
        }

        // Releases the tracked VRs and stream handles before the superclass finalizer runs.
        dispose();
        super.finalize();
    }

    @Override
    protected synchronized void dispose() {
        // Superclass cleanup runs first. The VR wrappers and stream handles are then dropped so no
        // later call sees stale state.
        super.dispose();
        vrList.clear();
        nativeStreamHandles = null;
    }

    @Override
    protected synchronized void freeHandle() {
        // Drops the stream handles along with the native handle, so the private getters return 0
        // afterwards. vrList is kept.
        super.freeHandle();
        this.nativeStreamHandles = null;
    }

    public synchronized void loadFromFileWithPendingPixelDataStream(
            String theFileName) throws DICOMProxyException {
        long aHandle = this.getHandle();
        if (aHandle == 0)
            throw new DICOMProxyException(
                    "Invalid DICOMObject instance (null native handle)");
        // Replaces any earlier stream array. The result needs at least three entries for the
        // private getters to index.
        this.nativeStreamHandles = nativeLoadFromFileWithPendingPixelStream(
                aHandle, theFileName);
    }

    public synchronized void loadFromFileWithPendingPixelDataStream(
            String theFileName, boolean lenient) throws DICOMProxyException {
        long aHandle = this.getHandle();
        if (aHandle == 0)
            throw new DICOMProxyException(
                    "Invalid DICOMObject instance (null native handle)");
        // Behaves like the one-argument load, with the lenient flag passed through to the native
        // loader.
        this.nativeStreamHandles = nativeLoadFromFileWithPendingPixelStream2(
                aHandle, theFileName, lenient);
    }

    public synchronized void saveToFileWithPendingPixelDataStream(
            String theFileName) throws DICOMProxyException {
        long aHandle = this.getHandle();
        if (aHandle == 0)
            throw new DICOMProxyException(
                    "Invalid DICOMObject instance (null native handle)");
        try {
            // Passes the stored stream array, which is null if no load happened since the last
            // write. A return of 0 means failure.
            if (nativeSaveToFileWithPendingPixelStream(aHandle,
                    this.nativeStreamHandles, theFileName) == 0) {
                throw new DICOMProxyException(
                        "Failed to save DICOM Object to file " + theFileName);
            }
        } finally {
            // Runs on success and failure alike, so a second save without a new load passes null
            // streams.
            this.nativeStreamHandles = null;
        }
    }

    @Override
    protected long[] getStreamHandles() {
        // May return null, and hands out the live field rather than a copy.
        return nativeStreamHandles;
    }

    private long getHeaderHandle() {
        // Yields 0 when nothing is loaded. A non-null array is assumed to have at least three
        // slots, and the same holds for the two getters below.
        return nativeStreamHandles == null ? 0 : nativeStreamHandles[0];
    }

    private long getInputTransferSyntaxHandle() {
        return nativeStreamHandles == null ? 0 : nativeStreamHandles[1];
    }

    private long getPixelDataHandle() {
        return nativeStreamHandles == null ? 0 : nativeStreamHandles[2];
    }

    public synchronized void applyModifications(
            DICOMAttributeModification[] modifications)
            throws DICOMProxyException {
        long aHandle = getHandle();
        if (aHandle == 0)
            throw new DICOMProxyException(
                    "Invalid DICOMObject instance (null native handle)");
        // Hands the modification array to native code unchanged. Nothing in vrList is updated.
        nativeApplyModifications(aHandle, modifications);
    }

    public synchronized void removeGroup(int theGroup)
            throws DICOMProxyException {
        long aHandle = this.getHandle();
        if (aHandle == 0)
            throw new DICOMProxyException(
                    "Native DICOMObject not available (null handle)");
        // A return of 0 means the native removal failed. The exception then leaves vrList
        // untouched.
        if (nativeRemoveGroup(aHandle, theGroup) == 0) {
            throw new DICOMProxyException(
                    "DICOMObjectProxy: failed to remove group: " + theGroup);
        }

        // Drops every tracked wrapper in the removed group. For example, with theGroup 0x0010, any
        // VR reporting group 0x0010 leaves the list and all others stay.
        for (Iterator<VRProxy> i = vrList.iterator(); i.hasNext();) {
            VRProxy aVR = i.next();
            if (aVR.getGroup() == theGroup) {
                i.remove();
            }
        }
    }

    public synchronized VRProxy getVR(int theGroup, int theElement)
            throws DICOMProxyException {
        VRProxy aVR = null;
        long aHandle = this.getHandle();
        if (aHandle == 0)
            throw new DICOMProxyException(
                    "Native DICOMObject not available (null handle)");
        // A zero result makes the method return null without tracking anything.
        long aNativeVRHandle = nativeGetVR(aHandle, theGroup, theElement);
        if (aNativeVRHandle != 0) {
            aVR = new VRProxy(aNativeVRHandle, theGroup, theElement);
            // Each call makes and tracks a new wrapper, so two lookups of the same tag add two
            // entries holding the same native handle.
            vrList.add(aVR);
        }
        return aVR;
    }

    public synchronized VRProxy getVR(String theName)
            throws DICOMProxyException {
        VRProxy aVR = null;
        long aHandle = this.getHandle();
        if (aHandle == 0)
            throw new DICOMProxyException(
                    "Native DICOMObject not available (null handle)");
        long aNativeVRHandle = nativeGetVRByAttributeName(aHandle, theName);
        if (aNativeVRHandle != 0) {
            // Builds the wrapper from the handle alone, since only the attribute name is known
            // here.
            aVR = new VRProxy(aNativeVRHandle);
            vrList.add(aVR);
        }
        return aVR;
    }

    public synchronized PrivateVR getVR(String theCreatorID, int theElement)
            throws DICOMProxyException {
        PrivateVR aVR = null;
        long aHandle = this.getHandle();
        if (aHandle == 0)
            throw new DICOMProxyException(
                    "Native DICOMObject not available (null handle)");
        long aNativeVRHandle = nativeGetPrivateVR(aHandle, theCreatorID,
                theElement);
        if (aNativeVRHandle != 0) {
            // The caller gives only the creator and element, so the group is read back from the
            // native VR.
            aVR = new PrivateVR(theCreatorID, aNativeVRHandle,
                    nativeGetVRGroup(aNativeVRHandle), theElement);
            vrList.add(aVR);
        }
        return aVR;
    }

    public synchronized PrivateVR getVR(String theCreatorID, int theElement,
            int theGroup) throws DICOMProxyException {
        PrivateVR aVR = null;
        long aHandle = this.getHandle();
        if (aHandle == 0)
            throw new DICOMProxyException(
                    "Native DICOMObject not available (null handle)");
        // Passes the caller's group to the native lookup (element before group), yet the wrapper's
        // group is still read from the returned VR.
        long aNativeVRHandle = nativeGetPrivateVREx(aHandle, theCreatorID,
                theElement, theGroup);
        if (aNativeVRHandle != 0) {
            aVR = new PrivateVR(theCreatorID, aNativeVRHandle,
                    nativeGetVRGroup(aNativeVRHandle), theElement);
            vrList.add(aVR);
        }
        return aVR;
    }

    /**
     * Overloads are chosen by static type, so a PrivateVR held in a VRProxy variable comes here
     * and its creator ID is not passed.
     */
    public synchronized void replaceVR(VRProxy theVR)
            throws DICOMProxyException {
        long aHandle = this.getHandle();
        if (aHandle == 0)
            throw new DICOMProxyException(
                    "Native DICOMObject not available (null handle)");
        // Only a wrapper with isNeedToFree set can be inserted. Inserting the same instance a
        // second time fails here.
        if (!theVR.isNeedToFree)
            throw new DICOMProxyException("VR instance already owned");
        if (theVR.getHandle() == 0)
            throw new DICOMProxyException("Invalid VR instance");
        nativeReplaceVR(aHandle, theVR.getHandle());
        // Cleared once the native call has taken the VR, so the wrapper will not free it itself.
        // It is then tracked like a looked-up VR.
        theVR.isNeedToFree = false;
        vrList.add(theVR);
    }

    public synchronized void replaceVR(PrivateVR theVR)
            throws DICOMProxyException {
        long aHandle = this.getHandle();
        if (aHandle == 0)
            throw new DICOMProxyException(
                    "Native DICOMObject not available (null handle)");
        if (!theVR.isNeedToFree)
            throw new DICOMProxyException("VR instance already owned");
        if (theVR.getHandle() == 0)
            throw new DICOMProxyException("Invalid VR instance");
        // Mirrors the VRProxy overload, but also passes the creator ID to native code.
        nativeReplacePrivateVR(aHandle, theVR.getHandle(), theVR.getCreatorID());
        theVR.isNeedToFree = false;
        vrList.add(theVR);
    }

    public synchronized void removeVR(VRProxy theVR)
            throws DICOMProxyException {
        long aHandle = this.getHandle();
        if (aHandle == 0)
            throw new DICOMProxyException(
                    "Native DICOMObject not available (null handle)");
        if (theVR.getHandle() == 0)
            throw new DICOMProxyException("Invalid VR instance");
        // theVR itself is left unchanged here.
        nativeRemoveVR(aHandle, theVR.getHandle());

        // Matches by native handle, so all duplicate wrappers from repeated lookups are removed,
        // including theVR if it was tracked.
        for (Iterator<VRProxy> i = vrList.iterator(); i.hasNext();) {
            VRProxy aVR = i.next();
            if (aVR.getHandle() == theVR.getHandle()) {
                i.remove();
            }
        }
    }

    public synchronized void removeVR(PrivateVR theVR)
            throws DICOMProxyException {
        long aHandle = this.getHandle();
        if (aHandle == 0)
            throw new DICOMProxyException(
                    "Native DICOMObject not available (null handle)");
        if (theVR.getHandle() == 0)
            throw new DICOMProxyException("Invalid VR instance");
        // The native removal also takes the creator ID. The pruning below matches by handle, as in
        // the VRProxy overload.
        nativeRemovePrivateVR(aHandle, theVR.getHandle(), theVR.getCreatorID());

        for (Iterator<VRProxy> i = vrList.iterator(); i.hasNext();) {
            VRProxy aVR = i.next();
            if (aVR.getHandle() == theVR.getHandle()) {
                i.remove();
            }
        }
    }

    @Override
    protected native DICOMDataObjectProxy[] nativeGetSequenceAttribute(
            long theHandle, String theAttributeName);

    private native long[] nativeLoadFromFileWithPendingPixelStream(
            long theHandle, String theFileName);

    private native long[] nativeLoadFromFileWithPendingPixelStream2(
            long theHandle, String theFileName, boolean lenient);

    /**
     * A 0 result is treated as failure by saveToFileWithPendingPixelDataStream.
     */
    private native int nativeSaveToFileWithPendingPixelStream(long theHandle,
            long[] theNativeStreamHandles, String theFileName);

    private native void nativeApplyModifications(long theHandle,
            DICOMAttributeModification[] modifications);

    private native void nativeReplaceVR(long theHandle, long theVRHandle);

    private native void nativeReplacePrivateVR(long theHandle, long theVRHandle,
            String theCreatorID);

    private native void nativeRemoveVR(long theHandle, long theVRHandle);

    private native void nativeRemovePrivateVR(long theHandle, long theVRHandle,
            String theCreatorID);

    /**
     * A 0 result makes the getVR overloads return null.
     */
    private native long nativeGetVR(long theHandle, int theGroup,
            int theElement);

    private native long nativeGetVRByAttributeName(long theHandle,
            String theName);

    private native long nativeGetPrivateVR(long theHandle,
            String theCreatorID, int theElement);

    private native long nativeGetPrivateVREx(long theHandle,
            String theCreatorID, int theElement, int theGroup);

    /**
     * A 0 result makes removeGroup throw.
     */
    private native int nativeRemoveGroup(long theHandle, int theGroup);

    private native int nativeGetVRGroup(long theVRHandle);

    private native void nativeCStoreDICOMObject(long theServiceHandle,
            String theHostname, String thePort, int theRetryCount,
            int theRetryDelay, long theDICOMObjectHandle,
            long theHeaderStreamHandle, long theInputTransferSytaxStreamHandle,
            long thePixelDataStreamHandle,
            DICOMAttributeModification[] modifications);

    /**
     * Sends the data object through the given PDU service. It passes the header, transfer syntax
     * and pixel data stream handles (each 0 when nothing was loaded) together with the
     * modifications.
     */
    public void cstore(PduServiceProxy thePduService, String theHostname,
            String thePort, int theRetryCount, int theRetryDelay,
            DICOMAttributeModification[] theModifications)
            throws DICOMProxyException {
        try {
            nativeCStoreDICOMObject(thePduService.getHandle(), theHostname,
                    thePort, theRetryCount, theRetryDelay, getHandle(),
                    getHeaderHandle(), getInputTransferSyntaxHandle(),
                    getPixelDataHandle(), theModifications);
        } finally {
            // Streams are dropped whether or not the send threw, so a retry needs a fresh load.
            this.nativeStreamHandles = null;
        }
    }

}
