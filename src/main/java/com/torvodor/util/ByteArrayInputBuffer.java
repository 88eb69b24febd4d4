package com.torvodor.util;

/**
 * A fixed-size byte array plus a count of valid bytes and an ID. getArray returns the live array,
 * not a copy. Callers fill it directly and then record how much they wrote with setBytesAvailable.
 */
public class ByteArrayInputBuffer implements InputBuffer {
  
  /**
   * Creates a new instance of <code>ByteArrayInputBuffer</code>.
   * @param theSize The size of the input buffer in bytes.
   */
  public ByteArrayInputBuffer(int theSize) {
    itsBuffer = new byte[theSize];
  } 

  /**
   * Returns the underlying byte array.
   */
  public synchronized byte[] getArray() {
    return itsBuffer;
  }

  /**
   * Returns the number of valid bytes in the buffer.
   */
  synchronized public int getBytesAvailable() {
    return itsBytesAvailable;
  }

  /**
   * Sets the number of valid bytes in the buffer.
   */
  synchronized public void setBytesAvailable(int theBytesAvailable) {
    itsBytesAvailable = theBytesAvailable;
  }

  /**
   * See InputBuffer.setID()
   */
  @Override
  synchronized public void setID(long theID) {
    itsID = theID;
  }

  /**
   * See InputBuffer.getID()
   */
  @Override
  synchronized public long getID() {
    return itsID;
  }

  // Private data.
  private byte[] itsBuffer;
  private int itsBytesAvailable;
  private long itsID;
}
