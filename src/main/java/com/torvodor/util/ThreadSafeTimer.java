/*
 * Serializes reset and elapsed-time reads of the timer on one private lock object, so calls to
 * those two methods from different threads run one at a time.
 */
package com.torvodor.util;

public class ThreadSafeTimer extends SimpleTimer
{

    private final Object sync;

    public ThreadSafeTimer( )
    {
        super( );
        this.sync = new Object( );
    }

    public void reset( )
    {
        synchronized( sync )
        {
            super.reset( );
        }
    }

    public long getElapsedNanos( )
    {
        long retval;
        synchronized( sync )
        {
            retval = super.getElapsedNanos( );
        }
        return retval;
    }

}
