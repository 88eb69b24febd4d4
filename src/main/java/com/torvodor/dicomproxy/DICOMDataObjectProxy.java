package com.torvodor.dicomproxy;

import java.util.List;

/** Parent class for DICOM files and simple DICOM objects, containing the methods that operate on data fields.
  * @see com.torvodor.dicomproxy.DICOMFileProxy 
  * @see com.torvodor.dicomproxy.DICOMObjectProxy 
  */
public abstract class DICOMDataObjectProxy extends DICOMObjectProxy {

  /** 
    * Construct an instance from a native handle.
    * @param handle a pointer to the native instance 
    * @param ownership true if the Java object will own the handle, meaning it will deallocate it when finalized or 
    *   when the application invokes finalize.
    */
  protected DICOMDataObjectProxy(long handle, boolean ownership) throws DICOMProxyException {
    // Ownership decides whether finalizing this object frees the native instance. Passing true for
    // a handle owned elsewhere would mean two parties free it.
    super(handle,ownership);
  }
  
  /**
    * For subclasses to call the superclass constructor that creates a new DICOM object. No data fields are populated.
    */
  protected DICOMDataObjectProxy(int endian) throws DICOMProxyException {
    super(endian);
  }

/** Equivalent to DICOMDataObjectProxy(0).
  */
  protected DICOMDataObjectProxy() throws DICOMProxyException {
    // Passes endian 0 to the endian constructor.
    super(0);
  }
  
  /**
    * Wraps an existing native handle that is not owned by the Java object.
    * @see #DICOMDataObjectProxy(DICOMDataObjectProxy)
    */
  protected DICOMDataObjectProxy(long handle) throws DICOMProxyException {
    // Ownership is false, so by the two-argument constructor's contract this object will not
    // deallocate the native instance. Whoever created the handle must keep it alive for as long as
    // this wrapper is used.
    super(handle,false);
  }
  
  /**
    * This constructor is required of subclasses so that the public DICOMObjectProxy can construct copies
    * of results from the owner subclass nativeClone functions
    */
  protected DICOMDataObjectProxy(DICOMDataObjectProxy from) throws DICOMProxyException {
    // Used so that the base class can build copies from the results of nativeClone. Every subclass
    // must provide a constructor with this shape.
    super(from);
  }
  
  /**
   * Loads a DICOM from a file. This can be used to reconstitute an object that may
   * have been saved via #saveToFile(String). Not all DICOM information may be contained
   * within the instance since it may be loaded from an image file that does not contain
   * all DICOM tags.
   * @param fname the name of the file to load from
   * @see #loadFromFile(String,int,int)
   * @see #loadFromFile(String,int,int,boolean)
   * @see #loadFromFile(String,int,int,boolean,DICOMClusterProxy)
   * @see #loadFromFile(String,int,int,boolean,DICOMClusterProxy,boolean)
   * @return number of elements successfully loaded
   */
  public synchronized long loadFromFile(String fname) throws DICOMProxyException {
    // All load overloads funnel into the six-argument form. That form does the handle check and
    // the failure check, so those rules hold for every overload. The stop group and stop element
    // passed here are 0 and 0.
    return loadFromFile(fname,0,0);
  }
  /**
   * Loads a DICOM from a file but stop after a certain element in the file has been loaded.
   * This can be used to reconstitute an object that may
   * have been saved via #saveToFile(String,String). The caller should specify the point at which the load should stop, this
   * can save a lot of memory if only the header information is desired.
   * Unknown private tags are ignored according to areUnknownPrivateTagsAlwaysIgnored().
   * @param fname the name of the file to load from
   * @param stopGroup the group tag of the element at which loading should stop
   * @param stopElement the element tag at which loading should stop
   * @see #loadFromFile(String,int,int,boolean)
   * @see #loadFromFile(String,int,int,boolean,DICOMClusterProxy)
   * @see #loadFromFile(String,int,int,boolean,DICOMClusterProxy,boolean)
   * @return number of elements successfully loaded
   */
  public synchronized long loadFromFile(String fname,int stopGroup, int stopElement) throws DICOMProxyException {
    // The static flag is read when this overload is called. Changing it later does not affect a
    // load that has already passed this point.
    return loadFromFile(fname,stopGroup,stopElement,alwaysIgnoreUnknownPrivateTags);
  }
  
/** Loads a DICOM from a file and optionally ignores private elements that have no dictionary entry.
  * Private tags have unpredictable names and VR types since they are dependent on the manufacturer of the source device.
  */
  public synchronized long loadFromFile(String fname,int stopGroup, int stopElement,boolean ignoreUnknownPrivateEntries) throws DICOMProxyException{
    // The cluster is null and group 0002 elements are excluded, through the five-argument
    // overload.
    return loadFromFile(fname,stopGroup,stopElement,ignoreUnknownPrivateEntries,(DICOMClusterProxy)null);
  }
  
  /** Loads data from a file into the current instance and returns the number 
    * of elements successfully loaded. 
    * @param fname The name of the file
    * @param stopGroup Stop reading at the first occurance of this group
    * @param stopEl Stop reading at the first occurance of this element
    * @param ignoreUnknownPrivateEntries Do not add private tags that cannot be found in the private dictionary
    * @param cluster If non-null, the cluster passed to the native loader
    */
  public synchronized long loadFromFile(String fname,int stopGroup, int stopEl,boolean ignoreUnknownPrivateEntries,DICOMClusterProxy cluster) throws DICOMProxyException {
    // includeGroup2 is false for every overload except the six-argument one.
    return loadFromFile(fname,stopGroup,stopEl,ignoreUnknownPrivateEntries,cluster,false);
  }
  
  /**
    * Loads data from a file into the current instance.
    *
    * @param fname the file name to load from.
    * @param stopGroup stop at the first element with the given group tag value
    * @param stopEl stop at the first element with the given element tag value
    * @param ignoreUnknownPrivateEntries if true, ignore private tag elements that contain no entry in the dictionary for their name
    * @param cluster if non-null, the cluster passed to the native loader
    * @param includeGroup2 whether group 0002 elements are included
    * @return number of elements successfully loaded
    * @throws DICOMProxyException if there is no native handle or nothing could be loaded
    */
  public synchronized long loadFromFile(String fname,int stopGroup, int stopEl,boolean ignoreUnknownPrivateEntries,DICOMClusterProxy cluster,boolean includeGroup2) throws DICOMProxyException {
    // The handle is read once into a local, so the zero check and the native call use the same
    // value. The method is synchronized, so no other synchronized method of this instance runs in
    // between.
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Invalid DICOMObject instance (null native handle)");
    }
    // A null cluster is passed to the native loader as handle 0L. includeGroup2 and the stop tag
    // are forwarded unchanged.
    long result = nativeLoadFromFile(hand,fname,stopGroup,stopEl,ignoreUnknownPrivateEntries,cluster==null ? 0L : cluster.getHandle(),includeGroup2);
    // A count of zero or below becomes an exception, so a normal return from here is always at
    // least 1. Callers never see 0.
    if (result <= 0L) {
      throw new DICOMProxyException("DICOMObjectProxy: failed to load from file "+fname);
    }
    return result;
  }

  /**
    * This works like saveToFile(String,String,String), but with an empty AE Title and the "DICOM_CHAPTER_10_IMPLICIT" format.
    @param fname the filename to save as.
    @see #saveToFile(String,String,String)
    */
  public synchronized void saveToFile(String fname) throws DICOMProxyException {
    // The AET is empty and the format is "DICOM_CHAPTER_10_IMPLICIT". An empty AET is the value
    // the three-argument form expects when no title is used.
    saveToFile(fname,"","DICOM_CHAPTER_10_IMPLICIT");
  }
  
/** This works like saveToFile(String,String,String), but uses the "DICOM_CHAPTER_10_IMPLICIT" format.
  */
  public synchronized void saveToFile(String fname,String AET) throws DICOMProxyException {
    // Same format default as saveToFile(String). Only the AET comes from the caller.
    saveToFile(fname,AET,"DICOM_CHAPTER_10_IMPLICIT");
  }
  
  /** Saves data in the current object to the named file using the given format and AET 
    * of the source. The AET parameter should be set
    * to empty if not used.
    * @see #loadFromFile(String)
    */
  public synchronized void saveToFile(String fname,String AET,String xfersyn) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    }
    // The public signature takes (fname, AET, xfersyn), but the native call takes xfersyn before
    // AET. Both are Strings, so swapping them here would still compile and would pass the format
    // name as the title. Any nonzero return counts as success; only 0 throws.
    if (nativeSaveToFile(hand,fname,xfersyn,AET) == 0) {
      throw new DICOMProxyException("DICOMObjectProxy: failed to save to file "+fname);
    }
  }

  
  /**
    * Returns a list of the data elements contained in this object, or null if there is no native handle.
    * See DICOMElement for more information.
    */
  public synchronized List<DICOMElement> getAllDICOMElements() {
    // Unlike the other getters, a zero handle returns null here instead of throwing. Callers must
    // check for null.
    List<DICOMElement> ret = null;
    long hand = this.getHandle();
    if (hand != 0L) {
      // The native method returns a raw List that is assigned to List<DICOMElement> without any
      // check of its contents. The element type depends entirely on what the native side puts in
      // the list.
      ret = nativeGetAllDICOMElements(hand);
    }
    return ret;
  }
  
  
  // --------------------- Retrieve  basic Java scalar values from the data fields
  
  
  /** Return the Value Representation constant as a string for the given group and 
    * element. These are the official DICOM type codes, such as "IS", 
    * for integer strings, or "OB" for OtherByte.
    */
  public synchronized String getVRTypeCode(int g,int e) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    }
    // The VR code can be read first to choose the matching typed getter, since this code applies
    // no VR check before calling one.
    return nativeGetVRTypeCode(hand,g,e);
  }
  /** Return the Value Representation constant as a string for the element 
    * with the given name.
    */
  public synchronized String getVRTypeCode(String name) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L)  {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    }
    return nativeGetVRTypeCode(hand,name);
  }
  
  /** Return the Value Representation constant as a string for the given tag.
    * These are the official DICOM type codes, such as "IS", for integer strings,
    * "OB" for OtherByte.
    */
  public synchronized String getVRTypeCode(int tag) throws DICOMProxyException {
    // The packed tag holds the group in the upper 16 bits and the element in the lower 16. The
    // mask after the shift is needed because >> is a signed shift: for a group of 0x8000 or more
    // the int is negative and the shift copies the sign bit into the top. For example, 0xFFFEE000
    // shifts to 0xFFFFFFFE, and the mask turns that into group 0xFFFE with element 0xE000.
    // 0x00080050 splits into group 0x0008 and element 0x0050.
    return getVRTypeCode((tag >> 16) & 0xffff,tag & 0xffff);
  }

  /**
    * Returns a Java String corresponding to the given tag, with the group in the upper
    * 16 bits and the element in the lower 16 bits.
    * @see #getString(int,int)
    */
  public synchronized String getString(int tag) throws DICOMProxyException { 
    // Same split as getVRTypeCode(int): 0x00080050 becomes getString(0x0008, 0x0050). Every
    // int-tag overload below uses this split and keeps the mask for the same reason.
    return getString((tag >> 16) & 0xffff,tag & 0xffff);
  }

  /**
    * Returns a Java String corresponding to the element.
    * In order to determine which data elements
    * are strings ahead of time, see the getVRTypeCode(group,element)/getVRTypeCode() 
    * methods above.
    * The group and element numbers are always list in "Hex Hex" format
    * as in (0008,0050) for the name of the accession number field.
    * @see #getString(String)
    * @see #getVRTypeCode
    */
  public synchronized String getString(int g,int e) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    }
    // This code only checks the handle. What comes back for an absent element or a non-string
    // element is left entirely to the native side.
    return nativeGetString(hand,g,e);
  }
  /**
    * The same as getString(int,int) except using the 
    * standard (official) DICOM name for the field.
    * @see #getString(int,int)
    */
  public synchronized String getString(String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    // The name-based form uses the official DICOM field name, not the (gggg,eeee) pair.
    return nativeGetStringAttribute(hand,nom);
  }

  /**
    * Return a string entry for the given private creator. Different manufacturers
    * of devices use different private groups and elements to store information
    * specific to that manufacturer.
    *
    * @param creator the name of the private creator
    * @param offset the offset of the element within the creator's private block
    * @see #getString(String)
    */
  public synchronized String getPrivateString(String creator,int offset) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    // The offset is relative to the creator's private block, not a full group and element pair.
    return nativeGetPrivateString(hand,creator,offset);
  }
  /** Retrieves a string private element using its name rather than a tag offset.
    * @see #getPrivateString(String,int)
    */
  public synchronized String getPrivateString(String creator,String nom) throws DICOMProxyException { 
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateStringAttribute(hand,creator,nom);
  }
 
  /**
    * Retrieves a value from the given tag as a scalar into the out array.
    * The boolean result comes from the native lookup.
    */
  public synchronized boolean getUINT16(int element,int[] out) throws DICOMProxyException {
    // The scalar getters report the native lookup result as a boolean and never turn false into an
    // exception. Only a zero handle throws. The caller provides the out array, and this code
    // passes it to the native side without checking its length or whether it is null.
    return getUINT16((element >> 16) & 0xffff, element & 0xffff,out);
  }
  /**
    * Retreives the UINT16 associated with the given group and element. Used 
    * for integer fields that are 2 bytes in size.
    */
  public synchronized boolean getUINT16(int g,int e,int[] out) throws DICOMProxyException {
    // Unsigned 16-bit values go into an int[] because Java has no unsigned short. The range 0 to
    // 65535 fits in an int without sign problems.
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetUINT16(hand,g,e,out);
  }
  /**
    * Retrieves the UINT16 associated with the element with the given
    * official field name, as with the getString(String) method above.
    * @param nom the official DICOM string name for the element 
    * @param out array to hold the value retrieved.
    * @see #getString(String)
    */
  public synchronized boolean getUINT16(String nom,int[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetUINT16Attribute(hand,nom,out);
  }
  /** 
    * Retrieves a private element that has an unsigned integer within it.
    @see #getPrivateString(String,int)
    */
  public synchronized boolean getPrivateUINT16(String creator,int offset,int[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateUINT16(hand,creator,offset,out);
  }
  /** 
    * Retrieves a private element that has an unsigned integer within it.
    @see #getPrivateString(String,String)
    */
  public synchronized boolean getPrivateUINT16(String creator,String nom,int[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateUINT16Attribute(hand,creator,nom,out);
  }

  /**
   * Same split as getUINT16(int, int[]); returns whatever array the (group, element) overload
   * returns.
   */
  public synchronized int[] getUINT16Array(int tag) throws DICOMProxyException {
    return getUINT16Array((tag >> 16) & 0xffff,tag & 0xffff);
  }
  /** Grab an array of UINT16s inside , such as image pixel data or
    * color lookup table data. */
  public synchronized int[] getUINT16Array(int g,int e) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    // Array getters return the native result directly, with no length or null check here.
    return nativeGetUINT16Array(hand,g,e);
  }
  /** Grab the UINT16 array after locating the given
    * field by name, such as image pixel data or color lookup table data, 
    *@see #getString(String)
    */
  public synchronized int[] getUINT16Array(String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetUINT16ArrayAttribute(hand,nom);
  }
  public synchronized int[] getPrivateUINT16Array(String creator,int offset) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) { 
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateUINT16Array(hand,creator,offset);
  }
  public synchronized int[] getPrivateUINT16Array(String creator,String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateUINT16ArrayAttribute(hand,creator,nom);
  }
  /**
    * Similar to getUINT16 methods, but for signed integer fields of 2 bytes in width
    */


  public synchronized boolean getINT16(int i,int[] out) throws DICOMProxyException {
    // Same split as getUINT16(int, int[]): 0x00280010 becomes group 0x0028 and element 0x0010.
    return getINT16((i >> 16) & 0xffff, i & 0xffff,out);
  }
  /**
    * Retreives the INT16 associated with the given group and element
    */
  public synchronized boolean getINT16(int g,int e,int[] out) throws DICOMProxyException {
    // Signed 16-bit values also use an int[], so the same array type serves both INT16 and UINT16
    // getters.
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetINT16(hand,g,e,out);
  }
  /**
    * Retrieves the INT16 associated with the element with the given
    * official field name, as with the getString(String) method above.
    * @param nom the official DICOM string name for the element 
    * @param out array to hold the value retrieved.
    * @see #getString(String)
    */
  public synchronized boolean getINT16(String nom,int[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetINT16Attribute(hand,nom,out);
  }
  /** Retrieves signed int16 elements from private elements.
    */
  public synchronized boolean getPrivateINT16(String creator,int offset,int[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateINT16(hand,creator,offset,out);
  }
  /** Retrieves signed int16 elements from private elements.
    */
  public synchronized boolean getPrivateINT16(String creator,String nom,int[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateINT16Attribute(hand,creator,nom,out);
  }
  /** Grab an array of INT16s inside , such as image pixel data or
    * color lookup table data. 
    */
  public synchronized int[] getINT16Array(int tag) throws DICOMProxyException {
    return getINT16Array((tag >> 16) & 0xffff, tag & 0xffff);
  }
  /** Grab an array of INT16s inside , such as image pixel data or
    * color lookup table data. 
    */
  public synchronized int[] getINT16Array(int g,int e) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetINT16Array(hand,g,e);
  }
  /** Grab an array of INT16s inside , such as image pixel data or
    * color lookup table data.
    */
  public synchronized int[] getINT16Array(String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetINT16ArrayAttribute(hand,nom);
  }
  public synchronized int[] getPrivateINT16Array(String creator,int offset) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateINT16Array(hand,creator,offset);
  }
  public synchronized int[] getPrivateINT16Array(String creator,String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateINT16ArrayAttribute(hand,creator,nom);
  }






/** UINT32 - The scalar getters use an array 'out' parameter because it provides a place to put the data, 
    while the 'boolean' return value is the result of the native lookup.
    */

  public synchronized boolean getUINT32(int tag,long[] out) throws DICOMProxyException {
    // Same tag split as the other int-tag overloads.
    return getUINT32((tag >> 16) & 0xffff,tag & 0xffff,out);
  }
  /**
   * Unsigned 32-bit values need a long[] because values above 2147483647, up to 4294967295, do not
   * fit in a Java int.
   */
  public synchronized boolean getUINT32(int g,int e,long[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetUINT32(hand,g,e,out);
  }
  /** Grab an unsigned 32 bit integer from the given field
    */
  public synchronized boolean getUINT32(String nom,long[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetUINT32Attribute(hand,nom,out);
  }
  /** Grab an unsigned 32 bit integer from the given private field
    */
  public synchronized boolean getPrivateUINT32(String creator,int offset,long[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateUINT32(hand,creator,offset,out);
  }
  /** Grab an unsigned 32 bit integer from the given private field
    */
  public synchronized boolean getPrivateUINT32(String creator,String nom,long[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateUINT32Attribute(hand,creator,nom,out);
  }
  /**
   * Returns long[] for the same reason getUINT32 uses long[]: unsigned 32-bit values can exceed
   * Integer.MAX_VALUE.
   */
  public synchronized long[] getUINT32Array(int tag) throws DICOMProxyException {
    return getUINT32Array((tag >> 16) & 0xffff, tag & 0xffff);
  }
  /**  Retrieve the element's values as an array
    */ 
  public synchronized long[] getUINT32Array(int g,int e) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetUINT32Array(hand,g,e);
  }
  /** Retrieve the named element's values as an array
    */
  public synchronized long[] getUINT32Array(String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetUINT32ArrayAttribute(hand,nom);
  }
  public synchronized long[] getPrivateUINT32Array(String creator,int offset) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateUINT32Array(hand,creator,offset);
  }
  public synchronized long[] getPrivateUINT32Array(String creator,String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateUINT32ArrayAttribute(hand,creator,nom);
  }
  
  /**  Grab an integer from the given element, where the integer will be stored as a long 8 byte value.
    */
  public synchronized boolean getINT32(int tag,long[] out) throws DICOMProxyException {
    return getINT32((tag >> 16) & 0xffff,tag & 0xffff,out);
  }
  /** Grab an integer from the given element, where the integer will be stored as a long 8 byte value.
    */
  public synchronized boolean getINT32(int g,int e,long[] out) throws DICOMProxyException {
    // Signed 32-bit values also use long[], which matches the UINT32 getters but is wider than
    // needed.
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetINT32(hand,g,e,out);
  }
  /**  Grab a signed 32 bit integer from the named element
    */
  public synchronized boolean getINT32(String nom,long[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetINT32Attribute(hand,nom,out);
  }
  /** Grab a signed 32 bit integer from the given private element
    */
  public synchronized boolean getPrivateINT32(String creator,int offset,long[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateINT32(hand,creator,offset,out);
  }
  /** Grab a signed 32 bit integer from the given private element
    */
  public synchronized boolean getPrivateINT32(String creator,String nom,long[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateINT32Attribute(hand,creator,nom,out);
  }
  public synchronized long[] getINT32Array(int tag) throws DICOMProxyException {
    return getINT32Array((tag >> 16) & 0xffff, tag & 0xffff);
  }
  /** Get the integers associated with the given field. Handles 4 byte integers as 8 byte values
    */
  public synchronized long[] getINT32Array(int g,int e) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetINT32Array(hand,g,e);
  }
  public synchronized long[] getINT32Array(String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetINT32ArrayAttribute(hand,nom);
  }
  public synchronized long[] getPrivateINT32Array(String creator,int offset) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateINT32Array(hand,creator,offset);
  }
  public synchronized long[] getPrivateINT32Array(String creator,String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateINT32ArrayAttribute(hand,creator,nom);
  }
  /** IEEE 4 byte float values
    * @see #getFLOATArray(int)
    */
  public synchronized boolean getFLOAT(int i,float[] out) throws DICOMProxyException {
    // Same tag split as the other int-tag overloads; the value comes back as a 4-byte IEEE float.
    return getFLOAT((i >> 16) & 0xffff,i & 0xffff,out);
  }
  public synchronized boolean getFLOAT(int g,int e,float[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetFLOAT(hand,g,e,out);
  }
  public synchronized boolean getFLOAT(String nom,float[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    }
    return nativeGetFLOATAttribute(hand,nom,out);
  }
  public synchronized boolean getPrivateFLOAT(String creator,int offset,float[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    }
    return nativeGetPrivateFLOAT(hand,creator,offset,out);
  }
  public synchronized boolean getPrivateFLOAT(String creator,String nom,float[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateFLOATAttribute(hand,creator,nom,out);
  }
  public synchronized float[] getFLOATArray(int tag) throws DICOMProxyException {
    return getFLOATArray((tag >> 16) & 0xffff,tag & 0xffff);
  }
  public synchronized float[] getFLOATArray(int g,int e) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetFLOATArray(hand,g,e);
  }
  public synchronized float[] getFLOATArray(String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetFLOATArrayAttribute(hand,nom);
  }
  public synchronized float[] getPrivateFLOATArray(String creator,int offset) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateFLOATArray(hand,creator,offset);
  }
  public synchronized float[] getPrivateFLOATArray(String creator,String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateFLOATArrayAttribute(hand,creator,nom);
  }
  /** Retrieve a DOUBLE 64 bit IEEE float from the given tag.
    */
  public synchronized boolean getDOUBLE(int i,double[] out) throws DICOMProxyException {
    // Same tag split; the value comes back as an 8-byte IEEE double.
    return getDOUBLE((i >> 16) & 0xffff,i & 0xffff,out);
  }
  /** Retrieve a DOUBLE 64 bit IEEE float from the given element. Doubles are and will only be stored as IEEE doubles and never as integers or strings of characters.
    */
  public synchronized boolean getDOUBLE(int g,int e,double[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetDOUBLE(hand,g,e,out);
  }
  /**
    Retrieve a DOUBLE 64 bit IEEE float from the given element. Doubles are and will only be stored as IEEE doubles and never as integers or strings of characters.
    */
  public synchronized boolean getDOUBLE(String nom,double[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetDOUBLEAttribute(hand,nom,out);
  }
  
  public synchronized boolean getPrivateDOUBLE(String creator,int offset,double[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateDOUBLE(hand,creator,offset,out);
  }

  public synchronized boolean getPrivateDOUBLE(String creator,String nom,double[] out) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    }
    return nativeGetPrivateDOUBLEAttribute(hand,creator,nom,out);
  }
  
  public synchronized double[] getDOUBLEArray(int tag) throws DICOMProxyException {
    return getDOUBLEArray((tag >> 16) & 0xffff,tag & 0xffff);
  }
  public synchronized double[] getDOUBLEArray(int g, int e) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetDOUBLEArray(hand,g,e);
  }
  public synchronized double[] getDOUBLEArray(String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetDOUBLEArrayAttribute(hand,nom);
  }
  public synchronized double[] getPrivateDOUBLEArray(String creator,int offset) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateDOUBLEArray(hand,creator,offset);
  }
  public synchronized double[] getPrivateDOUBLEArray(String creator,String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    return nativeGetPrivateDOUBLEArrayAttribute(hand,creator,nom);
  }
  /** Returns the element's data as a byte array.
    */
  public synchronized byte[] getByteArray(int e) throws DICOMProxyException {
    // Same tag split as the other int-tag overloads; here the parameter named e carries the whole
    // packed tag.
    return getByteArray((e >> 16) & 0xffff, e & 0xffff);
  }
    /** Returns the data of the given group and element as a byte array.
    */
  public synchronized byte[] getByteArray(int g,int e) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native VR not available (null handle)");
    } 
    // The bytes are returned as the native side produces them, with no interpretation of the VR
    // here.
    return nativeGetBYTEArray(hand,g,e);
  }
  public synchronized byte[] getByteArray(String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native VR not available (null handle)");
    } 
    return nativeGetBYTEArrayAttribute(hand,nom);
  }
  public synchronized byte[] getPrivateByteArray(String creator,int offset) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native VR not available (null handle)");
    } 
    return nativeGetPrivateBYTEArray(hand,creator,offset);
  }
  public synchronized byte[] getPrivateByteArray(String creator,String nom) throws DICOMProxyException {
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native VR not available (null handle)");
    } 
    return nativeGetPrivateBYTEArrayAttribute(hand,creator,nom);
  }

/** Returns an array of DICOM Objects, used for sequenced DICOM fields.
  * @param nom the name of the sequence field
  */
  public synchronized DICOMDataObjectProxy[] getSequence(String nom) throws DICOMProxyException{
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native DICOMObject not available (null handle)");
    } 
    // No null-handle logic beyond the check above; the result comes straight from the subclass's
    // nativeGetSequenceAttribute.
    return nativeGetSequenceAttribute(hand,nom);
  }
  /**
  Returns an array of length 2 holding the min pixel value and the max pixel value.
  */
  public synchronized long[] getMinPixelAndMaxPixel() throws DICOMProxyException {
    // This check is the same zero-handle check as the other getters. Only the message differs.
    long hand = this.getHandle();
    if (hand == 0L) {
      throw new DICOMProxyException("Native handle has already been freed");
    }
    // The result array is allocated here with exactly two slots and filled by the native call. A
    // zero return throws, so a partly filled array is never returned. The two slots hold the
    // minimum and the maximum, per the method comment.
    long[] resultArray = new long[2];
    int val = nativeGetMinPixelAndMaxPixel(hand,resultArray);
    if (val == 0) {
      throw new DICOMProxyException("DICOMProxyObject: Failed to calculate min and max pixel");
    }
    return resultArray;
  }
  
  /** If set true, then loadFromFile calls that do not specify it
    * will ignore all private tags for those VR that do not have an entry in the
    * DICOM dictionary. Like all good things, this will save CPU and
    * memory consumption, but you better make damned sure that you don't care about private tags.
    */
 public static void setAlwaysIgnoreUnknownPrivateTags(boolean flag) {
    // The flag is static, so it applies to every instance of this class and its subclasses at
    // once. It is volatile, so a change made on one thread is seen by loads started on other
    // threads. It only affects overloads that do not take an explicit ignoreUnknownPrivateEntries
    // argument.
    alwaysIgnoreUnknownPrivateTags = flag;
  }
  
  /**
    * Is this DICOMObjectProxy (and any/all of it's subclasses)
    * going to ignore unknown private tags.
    */
 public static boolean areUnknownPrivateTagsAlwaysIgnored() {
   // The default is false until setAlwaysIgnoreUnknownPrivateTags changes it.
   return alwaysIgnoreUnknownPrivateTags;
 }
 
 
  /**
   * Each subclass supplies this, so the runtime type of the array elements returned by getSequence
   * depends on the subclass.
   */
  protected abstract DICOMDataObjectProxy[] nativeGetSequenceAttribute(long hand,String name);
  
  // --------------------------- JNI references ------------------------------

  /** Create a new native DICOM object with the given endianness 
    */
  @Override
  protected native long nativeCreateInstance(int endian);
  /** Copy the native object 
    */
  @Override
  protected native long nativeCopyInstance(long handle);
  /** Load data from disk of a file, returning the number of data chunks that were loaded.
    * If zero, then most likely the file wasn't in DICOM format.
    * @param handle the native handle 
    * @param fname the name of the file to load values from 
    * @param stopGroup stop reading from the file when the groupTag/element match given below
    * @param stopElement stop reading at the given element
    * @param ignoreUnknownPrivateTags skip private tags with no dictionary entry
    * @param cluster native cluster handle, or 0
    * @param includeGroup2 whether group 0002 elements are included
    */
  private native long nativeLoadFromFile(long handle,String fname,
    int stopGroup, int stopElement,boolean ignoreUnknownPrivateTags,long cluster,boolean includeGroup2);
  /**
   * Takes the format before the AET, the reverse of saveToFile(String,String,String). The int
   * result is tested only against 0.
   */
  private native int nativeSaveToFile(long handle,String fname,String xfersyn,String AET);

  /** Returns a list of the DICOM data element headers contained in this object.
    */
  private native List nativeGetAllDICOMElements(long handle);
  private native String nativeGetString(long handle,int g,int e);
  private native String nativeGetStringAttribute(long handle,String field);
  /** Return a private string from the given private creator and offset.
    * @param handle a DICOMProxyObject native handle
    * @param creator The name of the creator of the private tag
    * @param offset The offset within the private tags section
    */
  private native String nativeGetPrivateString(long handle,String creator,int offset);
  private native String nativeGetPrivateStringAttribute(long handle,String creator, String entryName);
  private native boolean nativeGetUINT16(long handle,int g,int e,int[] out);
  private native boolean nativeGetUINT16Attribute(long handle,String field,int[] out);
  /**
   * The int parameter here is the private-block offset passed by getPrivateUINT16, not a group or
   * element number.
   */
  private native boolean nativeGetPrivateUINT16(long handle,String creator,int e,int[] out);
  private native boolean nativeGetPrivateUINT16Attribute(long handle,String creator,String nom,int[] out);
  private native int[] nativeGetUINT16Array(long handle,int g,int e);
  /** Get a field's values, where 2 byte unsigned integers are represented as a single array. 
    */
  private native int[] nativeGetUINT16ArrayAttribute(long handle,String nom);
  private native int[] nativeGetPrivateUINT16Array(long handle,String creator,int e);
  private native int[] nativeGetPrivateUINT16ArrayAttribute(long handle,String creator,String nom);

  private native boolean nativeGetINT16(long handle,int g,int e,int[] out);
  private native boolean nativeGetINT16Attribute(long handle,String field,int[] out);
  private native boolean nativeGetPrivateINT16(long handle,String creator,int offset,int[] out);
  private native boolean nativeGetPrivateINT16Attribute(long handle,String creator,String field,int[] out);
  private native int[] nativeGetINT16Array(long handle,int g,int e);
  
  /** Get a field's values, where 2 byte signed integers are represented as a single array.
    */
  private native int[] nativeGetINT16ArrayAttribute(long handle,String nom);
  /** Grab an array of 2 byte signed integers associated with a private tag and creatorName within the given native item.
    */
  private native int[] nativeGetPrivateINT16Array(long handle,String creatorName,int offset);
  /** 
    @param creatorName the name of the private creator 
    * @see #getPrivateString(String,int)
    */
  private native int[] nativeGetPrivateINT16ArrayAttribute(long handle,String creatorName,String entryName);


  /** UINT32 - The scalar getters use an array 'out' parameter because it provides a place to put the data, 
    * while the 'boolean' return value is the result of the lookup. */
  private native boolean nativeGetUINT32(long handle,int g,int e,long[] out);
  /** Retrieve an unsigned int 32 from the given field name
    */
  private native boolean nativeGetUINT32Attribute(long handle,String field,long[] out);
  /** Retrieve an unsigned integer from the given private tag creatorName and offset.
    */
  private native boolean nativeGetPrivateUINT32(long handle,String creatorName,int offset,long[] out);
  private native boolean nativeGetPrivateUINT32Attribute(long handle,String creatorName, String field,long[] out);
  /**
   * The returned long[] holds 4-byte unsigned values widened to 8 bytes.
   */
  private native long[] nativeGetUINT32Array(long handle,int g,int e);
  /** Get a field's values, where 4 byte unsigned integers are represented as a single array. 
    */
  private native long[] nativeGetUINT32ArrayAttribute(long handle,String nom);
  private native long[] nativeGetPrivateUINT32Array(long handle,String creatorName,int offset);
  /** 
    * The whole array of values is returned for the given private creator and entry name.
    @param creatorName the name of the private creator 
    */
  private native long[] nativeGetPrivateUINT32ArrayAttribute(long handle,String creatorName,String entryName);

  /**  Grab an integer from the given element, where the integer will be stored as a long 8 byte value.
    */
  private native boolean nativeGetINT32(long handle,int g,int e,long[] out);
  /**  Grab an integer from the given element, where the integer will be stored as a long 8 byte value.
    */
  private native boolean nativeGetINT32Attribute(long handle,String field,long[] out);
  private native boolean nativeGetPrivateINT32(long handle,String creatorName,int offset,long[] out);
  private native boolean nativeGetPrivateINT32Attribute(long handle,String creatorName, String field,long[] out);
  private native long[] nativeGetINT32Array(long handle,int g,int e);
  private native long[] nativeGetINT32ArrayAttribute(long handle,String nom);
  private native long[] nativeGetPrivateINT32Array(long handle,String creatorName,int offset);
  private native long[] nativeGetPrivateINT32ArrayAttribute(long handle,String creatorName,String entryName);

  /** FLOAT - single precision float (4 bytes)
    */
  private native boolean nativeGetFLOAT(long handle,int g,int e,float[] out);
  /** FLOAT - single precision float (4 bytes)
    */
  private native boolean nativeGetFLOATAttribute(long handle,String field,float[] out);
  /** Get a non-array value from a private tag indicated by the given creator name and offset value of the element within the private tags section.
    */
  private native boolean nativeGetPrivateFLOAT(long handle,String creatorName,int offset,float[] out);
  private native boolean nativeGetPrivateFLOATAttribute(long handle,String creatorName, String field,float[] out);
  private native float[] nativeGetFLOATArray(long handle,int g,int e);
  /**  Retrieve the named field's values as an array of floats
    */
  private native float[] nativeGetFLOATArrayAttribute(long handle,String field);
  /**  Get a float or array of floats from a private creator and offset value.
    */
  private native float[] nativeGetPrivateFLOATArray(long handle,String creatorName,int offset);
  /** An array of float is returned from the given private creator and entry Name.
    */
  private native float[] nativeGetPrivateFLOATArrayAttribute(long handle,String creatorName, String entryName);

  /** DOUBLES, 8 byte float values which are always represented as doubles and not as integers/strings.
    */
  private native boolean nativeGetDOUBLE(long handle,int g,int e,double[] out);
  /** DOUBLES, 8 byte float values which are always represented as doubles and not as integers/strings.
    */
  private native boolean nativeGetDOUBLEAttribute(long handle,String field,double[] out);
  /** DOUBLE - double precision (8 bytes)
    */
  private native boolean nativeGetPrivateDOUBLE(long handle,String creatorName,int offset,double[] out);
  /** DOUBLE - double precision float (8 bytes)
    */
  private native boolean nativeGetPrivateDOUBLEAttribute(long handle,String creatorName, String field,double[] out);
  /** Returns the DOUBLE values of the given group and element
    */
  private native double[] nativeGetDOUBLEArray(long handle,int g,int e);
  private native double[] nativeGetDOUBLEArrayAttribute(long handle,String field);
  private native double[] nativeGetPrivateDOUBLEArray(long handle,String creatorName,int offset);
  private native double[] nativeGetPrivateDOUBLEArrayAttribute(long handle,String creatorName, String entryName);
  /** Calculate the min and max pixel values into resultArray. Returns 0 on failure.
  */
  private native int nativeGetMinPixelAndMaxPixel(long handle,long[] resultArray);
  private native String nativeGetVRTypeCode(long handle,int g,int e);
  private native String nativeGetVRTypeCode(long handle,String field);
  private native byte[] nativeGetBYTEArray(long handle,int g,int e);
  private native byte[] nativeGetBYTEArrayAttribute(long handle,String field);
  private native byte[] nativeGetPrivateBYTEArray(long handle,String creatorName,int offset);
  private native byte[] nativeGetPrivateBYTEArrayAttribute(long handle,String creatorName,String entryName);
  // ----------------- private data --------------------------------------------------
  
  // static variables
 private static volatile boolean alwaysIgnoreUnknownPrivateTags = false;


}
