package com.torvodor.util;

/**
 * An object whose blocking operations can be interrupted.
 */
public interface Interruptible
{
    /*
     * Interrupt a method that might be blocking.
     */
    public void interrupt();
}
