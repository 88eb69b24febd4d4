/*
 * A VR proxy that also carries a private creator ID; replace and remove pass this object to the
 * data object's replaceVR and removeVR rather than acting on it directly.
 */
package com.torvodor.dicomproxy;

public class PrivateVR extends VRProxy {
	
	private String creatorID;
	
	public PrivateVR(String creatorID) throws DICOMProxyException {
		this(creatorID, 0);	
	}
	
	public PrivateVR(String creatorID, int endian) throws DICOMProxyException {
		super(endian);
		this.creatorID = creatorID;
	}
	
	@Override
	public void replace(ReadWritableDICOMDataObjectProxy ddo)  throws DICOMProxyException {
		ddo.replaceVR(this);
	}
	
	@Override
	public void remove(ReadWritableDICOMDataObjectProxy ddo) throws DICOMProxyException {
		ddo.removeVR(this);
	}
	
	public String getCreatorID() {
		return creatorID;
	}
	
	/**
	 * Package-private, built from an existing handle plus group and element instead of an endian
	 * value.
	 */
	PrivateVR(String creatorID, long handle, int group, int element) {
		super(handle, group, element);
		this.creatorID = creatorID;
	}
}
