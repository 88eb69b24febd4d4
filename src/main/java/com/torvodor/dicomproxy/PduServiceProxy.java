package com.torvodor.dicomproxy;

import com.torvodor.util.NativeLibraryLoader;

import java.util.ArrayList;

/**
 * <p>A <i>PduServiceProxy</i> is a java proxy to a C++ PDU_Service.  
 * <p>A PDU_Service is a service class used to configure and connect to a dicom PACS 
 * or store server using the underlying dicom toolkit.
 * <p>The PDU_Service has functions for setting proposed presentation context, checking the 
 * state of proxy, and setting/getting the current presentation context.  In addition,
 * the PDU_Service has functions for setting up the local hostip launching a connection with
 * a store server and closing a connection with a store server. 
 * <p><b>Usage:</b><br>
 * <code>PduServiceProxy proxy =  new PduServiceProxy();</code>  This calls
 * the native create function to create the C++ object.
 * <p>Best practice for ensuring that the C++ object associated with the PduServiceProxy is 
 * properly deallocated is to <i>invoke freeInstance()</i> before removing all references to 
 * the PduServiceProxy instance. 
 * <code>proxy.freeInstance();</code>This function calls the native free function and  
 *  freeInstance() needs to be called before we remove all references to the PduServiceProxy instance.  
 * */
public class PduServiceProxy implements DICOMProxyInterface{
	/**
	 * Address of the native PDU_Service. Zero means it was never created or has already been
	 * freed.
	 */
	private long itsNativeHandle;

	
	static {
		// Runs once, when the class loads, so the native methods below resolve before any instance
		// exists.
		NativeLibraryLoader.loadLibrary("DICOMLibProxy");

	}
	
	public PduServiceProxy() throws DICOMProxyException {
		itsNativeHandle = nativeCreateInstance();
		// A zero handle means native creation failed. Throwing here means no proxy escapes without
		// a native object.
		if (itsNativeHandle == 0)
			throw new DICOMProxyException("Failed to create native instance of PDU_Service.");

	}
	
	public boolean isAlive() {
		return (itsNativeHandle != 0);
	}

	
	public void addPresentationContextProposal(String theAbstractSyntaxUID,  String theTransferSyntaxUID) throws DICOMProxyException {
		if (itsNativeHandle == 0)
			throw new DICOMProxyException("Invalid PDU_Service instance (null itsNativeHandle)");
		
		// Native calls report failure by returning zero; any other value is taken as success.
		int rc = nativeAddPresentationContextProposal(itsNativeHandle, theAbstractSyntaxUID, theTransferSyntaxUID);
		if (rc == 0)
			throw new DICOMProxyException("Failed to add abstract syntax.");
	}

	
	public void addAbstractSyntax(String abstractSyntax) {
		
	}
	
	public void setRemoteAddress(String remoteAddress) throws DICOMProxyException {
		if (itsNativeHandle == 0)
			throw new DICOMProxyException("Invalid PDU_Service instance (null itsNativeHandle)");
		
		int rc = nativeSetRemoteAddress(itsNativeHandle, remoteAddress);
		if (rc == 0)
			throw new DICOMProxyException("Failed to set remote address.");
	}
	
	
	public void setLocalAddress(String localAddress) throws DICOMProxyException {
		if (itsNativeHandle == 0)
			throw new DICOMProxyException("Invalid PDU_Service instance (null itsNativeHandle)");
		
		int rc = nativeSetLocalAddress(itsNativeHandle, localAddress);
		if (rc == 0)
			throw new DICOMProxyException("Failed to set remote address.");		
	}
	
	public void connect(String host, String port) throws DICOMProxyException {
		if (itsNativeHandle == 0)
			throw new DICOMProxyException("Invalid PDU_Service instance (null itsNativeHandle)");
		
		int rc = nativeConnect(itsNativeHandle, host, port);
		if (rc == 0)
			throw new DICOMProxyException("PduServiceProxy: failed to open connection to port: " + port + " on host: " + host);		
	}
	
	public void close() throws DICOMProxyException {
		if (itsNativeHandle == 0)
			throw new DICOMProxyException("Invalid PDU_Service instance (null itsNativeHandle)");
		
		int rc = nativeClose(itsNativeHandle);
		if (rc == 0)
			throw new DICOMProxyException("PduServiceProxy: failed to close connection.");		
	}

	/**
	 * Zeroing the handle under the monitor means repeated calls free the native object only once,
	 * and a later finalize() sees zero and skips the free.
	 */
	public synchronized void freeInstance() throws DICOMProxyException {
		if (itsNativeHandle != 0) {
			nativeFreeInstance(itsNativeHandle);
			itsNativeHandle = 0;
		}
	}
	

	/**
	 * Package-private, so the raw handle is visible only to classes in this package.
	 */
	long getHandle() {
		return itsNativeHandle;
	}

	/**
	 * Backstop for instances dropped without freeInstance(). The same zero check keeps an already
	 * freed handle from being freed again.
	 */
	protected void finalize() throws Throwable {
		if (itsNativeHandle != 0) {
			nativeFreeInstance(itsNativeHandle);
			itsNativeHandle = 0;
		}
		super.finalize();
	}

	native private long nativeCreateInstance();
	native private int nativeFreeInstance(long handle);
	native private int nativeAddPresentationContextProposal(long itsNativeHandle, String abstractSyntaxUID, String transferSyntaxUID);
	native private int nativeSetRemoteAddress(long itsNativeHandle, String remoteAddress);
	native private int nativeSetLocalAddress(long itsNativeHandle, String localAddress);
	native private int nativeConnect(long itsNativeHandle, String remoteAddress, String port);
	native private int nativeClose(long itsNativeHandle);
	
	
	/**
	 * These forwarders pass the handle without checking it for zero. Callers must not use them
	 * after freeInstance().
	 */
	public boolean SetCurrentPresentationContextID(int theContextID)
	{
	  return NativeSetCurrentPresentationContextID(itsNativeHandle, theContextID);
	}

	public int GetCurrentPresentationContextID()
	{
	  return NativeGetCurrentPresentationContextID(itsNativeHandle);
	}

	public int GetBestPresentationContextID(String theAbstractSyntaxUID, String thePreferredTransferSyntax)
	{
	  return NativeGetBestPresentationContextID(itsNativeHandle, theAbstractSyntaxUID, thePreferredTransferSyntax);
	}

	/**
	 * Results are written into the three lists the caller supplies; nothing is returned.
	 */
	public void GetUsablePresentationContexts(ArrayList<Integer> thePCIDs, ArrayList<String> theAbstractSyntaxes, ArrayList<String> theTransferSyntaxes)
	{
	  NativeGetUsablePresentationContexts(itsNativeHandle, thePCIDs, theAbstractSyntaxes, theTransferSyntaxes);
	}

	public int GetProposedPresentationContextCount()
	{
	  return NativeGetProposedPresentationContextCount(itsNativeHandle);
	}

	public void ClearProposedPresentationContexts()
	{
	  NativeClearProposedPresentationContexts(itsNativeHandle);
	}

	
	native private boolean NativeSetCurrentPresentationContextID(long handle, int contextID);
	native private int NativeGetCurrentPresentationContextID(long handle);
	native private int NativeGetBestPresentationContextID(long handle, String abstractSyntaxUID, String preferredTransferSyntax);
	native private void NativeGetUsablePresentationContexts(long itsNativeHandle, ArrayList<Integer> thePCIDs, ArrayList<String> theAbstractSyntaxes, ArrayList<String> theTransferSyntaxes);
	native private int NativeGetProposedPresentationContextCount(long handle);
	native private void NativeClearProposedPresentationContexts(long handle);


}
