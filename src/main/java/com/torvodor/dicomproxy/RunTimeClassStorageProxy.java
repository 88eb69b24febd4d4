package com.torvodor.dicomproxy;

/**
 * Proxy for ApplicationEntity::RunTimeClassStorage.
 * Provides storage services for the SOP class specified at construction.
 */
public class RunTimeClassStorageProxy extends StandardStorageProxy {
    
  /**
   * All behaviour, including the null check on sopClass, comes from StandardStorageProxy.
   */
  public RunTimeClassStorageProxy(String sopClass) throws DICOMProxyException {
    super(sopClass);
  }
  

}
