package com.torvodor.dicomproxy;

/**
 * <p>
 * Exception class for DICOM Proxy exceptions.
 * </p>
 */
public class DICOMProxyException extends Exception {

  /**
   * Fixed so serialized instances stay compatible while the class is unchanged.
   */
  private static final long serialVersionUID = 7751522525204626759L;

  public DICOMProxyException(String message) {
    super(message);
  }
}
