/*
 * Signals PDU service failures; the message goes straight to DICOMProxyException.
 */
package com.torvodor.dicomproxy;

public class PDUServiceException extends DICOMProxyException {
	private static final long serialVersionUID = 1819864265101659098L;

	public PDUServiceException(String message) {
		super(message);
	}
	

}
