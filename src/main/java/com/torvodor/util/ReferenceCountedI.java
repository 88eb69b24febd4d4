package com.torvodor.util;

/**
 * This is the reference counting interface.
 */
public interface ReferenceCountedI
{
    /** This call increments the reference count held for this object */
     void grabInstance();

    /** This call releases the object, still maintaining a reference count.
     *  when reference count reaches zero, the object resources can safely be released.
     */
    void freeInstance();

    /** Returns the current reference count of this object */
    long getReferenceCount();
}
