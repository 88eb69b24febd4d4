package com.zennerel.service;

import java.util.List;

import org.apache.log4j.Logger;

public class persistentExec extends Thread
{
	static final int QUICK_RETRY_LIMIT = 10;
	static final int SECOND = 1000;
	static final int MINUTE = 60 * SECOND;
	static final long SHORT_FAILURE_DURATION = 1 * MINUTE;
	static final long LONG_FAILURE_DURATION = 30 * MINUTE;
	
	private static final Logger logger = Logger.getLogger(persistentExec.class);
	
	private Exec exec;
	private watchedParameters wParameters;
	private final List<String> ignoreMessages;
	int retry_count = 0;
	int recent_retry_count = 0;
	private boolean _retryOnFail = false;
	private long timeOfLastException = 0;

	Exception lastException = null;
	long time_started, time_stopped;
	volatile boolean stopped = false;
	final Object waitLock = new Object();  

	public persistentExec(watchedParameters wParameters, List<String> ignoreMessages)
	{
		super(wParameters.name);
		this.wParameters = wParameters;
		this.ignoreMessages = ignoreMessages;
		// The first failure is measured from construction.
		timeOfLastException = System.currentTimeMillis();
	}

   /**
    * Tracks the times at which this process encountered a fatal error. 
    * A failure more than a minute after the previous one allows a quick restart;
    * a failure more than 30 minutes after the previous one also resets the recent retry count.
    * 
    * @return boolean value indicating whether a failed process should be restarted quickly
    */
	boolean retryImmediately()
	{
      // time since the previous failure; the current time becomes the new reference
		long duration = System.currentTimeMillis() - timeOfLastException;
		timeOfLastException = System.currentTimeMillis();
		
		// A failure 45 s after the last gives false, 5 minutes gives true, and 40 minutes gives
		// true and resets the quick-retry count.
		if (LONG_FAILURE_DURATION < duration) {
			recent_retry_count = 0;
			return true;
		}
		if (SHORT_FAILURE_DURATION < duration) {
			return true;
		}
		return false;
	}
	
	public synchronized void setRetryOnFail(boolean bool)
	{
		_retryOnFail = bool;
	}
	
	public void run()
	{
		// The first launch always runs; later ones run only while retry stays on.
		while (retry_count == 0 || _retryOnFail)
		{ 
			// keep relaunching this crashed TORVODOR process, waiting longer after
			// too many quick retries
			try
			{
				logger.info("Exec: " + wParameters.getCommandLine());
				exec = new Exec(wParameters.name, wParameters.commandElements, ignoreMessages);
				time_started = System.currentTimeMillis();
				// Placeholder shown by procInfo while the process runs.
				lastException = new Exception("Running");
				exec.runCmd();

				time_stopped = System.currentTimeMillis();
				// With retry on, any exit counts as a crash and is relaunched.
				if (_retryOnFail)
				{
					logger.error(wParameters.name + " stopped");
					throw new Exception("Stopped");
				}

				logger.info(wParameters.name + " successfully stopped ");
				break;
			}
			catch (Exception failure)
			{ // something unforseen happened	
				// wait 2 seconds before deciding how to retry
				logger.error("Unexpected exception  " + wParameters.name, failure);
				lastException = failure;
				try
				{
					sleepFor(2 * SECOND);
				}
				catch (Exception e)
				{
				}
			}
			finally
			{
				if (exec != null)
					exec.terminate();
			}
			
			// have we already attempted to restart
			if (!retryImmediately())
			{ 
				// no then try again shortly after failing again
				if (recent_retry_count > QUICK_RETRY_LIMIT)
				{ // too many attempts this quickly? then
					// sleep for 10 minutes
					logger.warn("Sleeping for 10 minutes before retrying : " + wParameters.command);
					sleepFor(10 * MINUTE);
					recent_retry_count = 0;
				}
				else
				{              
					logger.warn("Sleeping for 30 seconds before retrying : " + wParameters.command);
					sleepFor(30 * SECOND);
				}
			}
			else
			{
				logger.warn("Restarting " + wParameters.command + " in 10 sec...");
				sleepFor(10 * SECOND);				
			}
			retry_count++;
			recent_retry_count++;
		}
		synchronized(this)
		{
			stopped = true;
			notify();
		}
	}
	/**
	 * Waits on waitLock so terminate() can end a back-off early. Interrupts and early wakeups
	 * shorten the sleep.
	 */
	private void sleepFor(long millis)
	{
		synchronized(waitLock)
		{
			try
			{
				waitLock.wait(millis);
			}
			catch (Exception e)
			{
			}			
		}
	}
	void terminate()
	{
		// The field is read once, so the null check and the call use the same object.
		Exec exec = this.exec;
		if (exec != null)
			exec.terminate();
		synchronized(waitLock)
		{
			waitLock.notifyAll();
		}
	}
	void kill()
	{
		Exec exec = this.exec;
		if (exec != null)
			exec.kill();
	}
}
