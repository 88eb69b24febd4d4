package com.zennerel.service;

import java.io.DataInputStream;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Executes commands stored in a String array parameter as a sub-process and drains its output streams.
 */
class Exec

{
	private final static Logger	logger			= Logger.getLogger(Exec.class);
	private final String		itsProcessName;
	private Process				itsSubProcess;
	private final StreamDrainer	itsStdOutDrainer;
	private final StreamDrainer	itsStdErrorDrainer;
	private boolean				itsTerminated	= false;


	/**
	 * Exec file name specified.
	 * 
	 * @param theName
	 *            the name of the command, exe or whatever you want to run
	 * @param theCmdArray
	 *            the commands for the program
	 * @param ignoreMessages
	 *            the List of String containing messages to be ignored on reported events
	 * @throws Exception
	 *             thrown in all error conditions
	 */
	public Exec(String theName, String[] theCmdArray, List<String> ignoreMessages)
		throws Exception
	{
		itsProcessName = theName;
		logger.info("Starting process: " + theName);
		ProcessBuilder processbuilder = new ProcessBuilder(theCmdArray);
		// The process starts in the constructor, before the drainers exist. Its output is not read
		// until runCmd runs.
		itsSubProcess = processbuilder.start();

		// Create the std out and std error drainers, both sharing the list of messages to ignore
		itsStdOutDrainer = new StreamDrainer(itsProcessName, new DataInputStream(itsSubProcess.getInputStream()),
			false, ignoreMessages);
		itsStdErrorDrainer = new StreamDrainer(itsProcessName, new DataInputStream(itsSubProcess.getErrorStream()),
			true, ignoreMessages);
	}


	/**
	 * Attempts to stop whatever is running.
	 */
	synchronized void terminate()
	{
		// terminate is synchronized and guarded by this flag, so only the first call, including
		// the one from finalize, does any work.
		if (itsTerminated)
		{
			return;
		}
		itsTerminated = true;
		try
		{
			if (itsStdOutDrainer != null)
			{
				// Each drainer is asked to stop and then interrupted, so one blocked in a wait
				// also wakes and sees the request.
				itsStdOutDrainer.requestTermination();
				itsStdOutDrainer.interrupt();
			}
			if (itsStdErrorDrainer != null)
			{
				itsStdErrorDrainer.requestTermination();
				itsStdErrorDrainer.interrupt();
			}
			// Exceptions from stopping drainers or destroying the process are swallowed, but the
			// terminated message is always logged.
			itsSubProcess.destroy();
		}
		catch (Exception e)
		{
			// Ignore
		}
		finally
		{
			logger.info(itsProcessName + " process terminated.");
		}
	}


	/**
	 * Ends the process and what it started for good, when terminate() did not stop them.
	 */
	void kill()
	{
		// Descendants are killed while the parent is still alive. Once it exits, its children may
		// no longer be listed as its descendants.
		itsSubProcess.descendants().forEach(ProcessHandle::destroyForcibly);
		itsSubProcess.destroyForcibly();
	}


	/**
	 * Runs the command: drains std error on its own thread and std out on the calling thread.
	 */
	void runCmd()
	{
		logger.info("Starting stream drainer threads");

		// Both streams are drained at the same time, so the sub-process cannot block on a full
		// stderr or stdout pipe.
		itsStdErrorDrainer.start();

		// run() is called directly, so this blocks the caller until stdout is drained, and then
		// waits for the stderr thread.
		itsStdOutDrainer.run();

		try
		{
			itsStdErrorDrainer.join();
		}
		catch (InterruptedException ignore)
		{
		}
	}


	/**
	 * As a fallback, the process and drainers are stopped when this object is garbage collected
	 * without an explicit terminate.
	 */
	@Override
	protected void finalize()
		throws Throwable
	{
		terminate();
		super.finalize();
	}

}	// end class Exec
