/*
 * Contract for objects carrying a settable, readable long ID.
 */
package com.torvodor.util;

public interface InputBuffer
{
    public void setID(long l);
    public long getID();
}
