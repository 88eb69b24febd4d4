/*
 * Copies one stream of a child process into the log on its own thread, writing stderr output at
 * error level and stdout at info level. Each read of up to 2048 bytes becomes one log message, so
 * a single output line may be split across messages.
 */
package com.zennerel.service;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

class StreamDrainer extends Thread
{
	private static final Logger logger = Logger.getLogger(StreamDrainer.class);

	static final int MAXBUFFER_SIZE = 2048;

	/**
	 * Checked only after read returns, so a drainer blocked in read stays there until data arrives
	 * or the stream ends.
	 */
	private volatile boolean terminationRequested;
	
	private final String processName;
	private final DataInputStream inputStream;
	private final boolean isErrorStream;
	private final List<String> ignoreMessages; 
	/**
	 * Filters already seen once by this drainer; later matches are removed from the message.
	 */
	private final List<String> ignoredMessages = new ArrayList<String>();
	
	StreamDrainer(String processName, DataInputStream inputStream, boolean isErrorStream, List<String> ignoreMessages)
	{
		this.processName = processName;
		this.inputStream = inputStream;
		this.isErrorStream = isErrorStream;
		this.ignoreMessages = ignoreMessages; 
	}

	void requestTermination()
	{
		terminationRequested = true;
	}

	public void run()
	{
		logger.info(this.processName + (this.isErrorStream ? " stderr" : " stdout")  + " drainer started");
		byte[] aBuffer = new byte[MAXBUFFER_SIZE];
		int aBytesRead = 0;

		do
		{
			try
			{
				aBytesRead = inputStream.read(aBuffer);
				if (!terminationRequested && aBytesRead > -1)
				{
					// Bytes are decoded with the platform default charset.
					String message = new String(aBuffer, 0, aBytesRead);
					message = filter(message);
					
					if (message != null)
					{
						if (isErrorStream)
							logger.error(message);
						else
							logger.info(message);
					}
				}
			}
			catch (Throwable t)
			{
				logger.error("Error in reading from stream " + this.processName + (this.isErrorStream ? " stderr" : " stdout"), t);
				aBytesRead = -1;
			}
		} while (!terminationRequested && aBytesRead > -1);

		try
		{
			inputStream.close();
		}
		catch (Exception e)
		{
		}
		
		logger.info(this.processName + (this.isErrorStream ? " stderr" : " stdout") + " drainer exit");
	}
	
	private String filter(String message)
	{
		// drop specific messages after shown first time
		if (this.ignoreMessages != null && !this.ignoreMessages.isEmpty())
		{
			for (String filter : this.ignoreMessages)
			{
				if (message.indexOf(filter) > -1)
				{
					if (!this.ignoredMessages.contains(filter))
					{
						this.ignoredMessages.add(filter);
					}
					else
					{
						// replaceAll treats the filter text as a regular expression.
						message = message.replaceAll(filter, "");
					}						
				}
			}
		}
		
		// Chunks that are blank after filtering are not logged.
		if (message.trim().isEmpty())
		{
			message = null; // do not log
		}
		
		return message;
	}
}
