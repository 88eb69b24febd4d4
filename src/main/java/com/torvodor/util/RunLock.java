/*
 * A stop flag with a timed wait: sleep waits up to the given time while active, and stop clears
 * the flag and wakes every sleeper.
 */
package com.torvodor.util;

public class RunLock
{
    public synchronized boolean isActive()
    {
	return active;
    }

    public synchronized void stop()
    {
	active = false;
	wakeup();
    }

    public synchronized boolean sleep(int milliseconds)
    {
	if (active) 
	{
	    try {wait(milliseconds);} catch (InterruptedException x) {}
	}
	return active;
    }

    public synchronized void wakeup()
    {
	notifyAll();
    }

    private boolean active = true;
}
