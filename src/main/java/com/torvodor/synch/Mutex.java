package com.torvodor.synch;

/**
* Provides mutual exclusion at the thread level.
* Functionality provided is similar to a recursive mutex, as
* defined in POSIX thread routines.
* Note: lock() throws InterruptedException; unlock() does not.
*/
public class Mutex
{
	/**
	* Obtains a lock for this Mutex.
	* Returns immediately if the lock is not available at the time of the call.
	* @return The <code>true</code> if a lock could be obtained.
	*/
	public synchronized boolean trylock( )
	{
		if ( itsOwner == null )
		{
			itsLockCount = 1;
			itsOwner = Thread.currentThread( );
		}
		else
		{
			// A re-entrant call by the owner only raises the count; every successful lock needs a
			// matching unlock.
			if ( itsOwner != Thread.currentThread( ) )
				return ( false );
			else
				itsLockCount++;
		}

		return ( true );
	}

	/**
	* Obtains a lock for this Mutex object.
	*
	* @param theMilliseconds Maximum time to wait before returning, if the
	*   lock could not be obtained.
	* @return The <code>true</code> if a lock could be obtained.
	*/
	public synchronized boolean trylock( long theMilliseconds )
   	throws
		InterruptedException
	{
        // Thread.interrupted() clears the flag, so the interrupt is reported only by this
        // exception.
        if( Thread.interrupted( ) )
            throw new InterruptedException( );

        if( trylock( ))
            return( true );

		long aWaitTime = theMilliseconds;
		long aStartTime = System.currentTimeMillis( );

        try
        {
            while( aWaitTime > 0 )
            {
                wait( aWaitTime );

                if( trylock( ))
                    return( true );
                else
                    aWaitTime = theMilliseconds - (System.currentTimeMillis( ) - aStartTime);
            }

            return( false );
        }
        catch( InterruptedException ex )
        {
            // unlock() wakes only one waiter, and this thread may have consumed that wakeup, so it
            // passes it on.
            notify( );
            throw( ex );
        }
	}

	/**
	* Obtains a lock for this Mutex object, waiting until it is available.
	*/
	public synchronized void lock( )
    throws
		InterruptedException
	{
        if( Thread.interrupted( ))
            throw new InterruptedException( );

        while( !trylock( ))
        {
            try
            {
                wait( );
            }
            catch( InterruptedException ex )
            {
                notify( );
                throw( ex );
            }
        }
	}

	/**
	* Releases a lock for this Mutex object.
	*/
	public synchronized void unlock( )
	{
		// This also throws when the mutex has no owner.
		if ( itsOwner != Thread.currentThread( ) )
		{
			throw new NotOwnerException
			(
				itsOwner == null ? null : itsOwner.toString( ),
				Thread.currentThread( ).toString( ),
				itsLockCount
			);
		}

		// The mutex is released only when the count returns to zero.
		if ( --itsLockCount <= 0 )
		{
			itsOwner = null;
			itsLockCount = 0;
			notify( );
		}
	}

	/** Handles error condition where non-owner tries to free this lock. */
	public static class NotOwnerException extends RuntimeException
	{
		/** Ctor. */
		private NotOwnerException
		(
			String theCurrentOwner,
			String theViolater,
			int theLockCount
		)
		{
			super
			(
				"Thread calling Mutex.unlock() is not owner of Mutex: " +
				"Owner = " +
				(theCurrentOwner == null ? "null" : theCurrentOwner) +
				" " +
				"Current thread = " +
				(theViolater == null ? "null" : theViolater) +
				" " +
				"lock count = " +
				theLockCount
			);
		}
	}

	/**
	 * Internal recursive lock count.
	 */
	private int itsLockCount = 0;

	/**
	 * Thread currently owning the lock.
	 */
	private Thread itsOwner = null;
}
