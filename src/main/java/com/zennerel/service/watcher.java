package com.zennerel.service;

import java.util.List;

/**
 * Watches a process of the ServiceShell: its persistentExec runs the process and,
 * when restart is set, relaunches it whenever it dies.
 */
class watcher
{
	final persistentExec ex;

	watcher(watchedParameters wParameters, boolean restart, List<String> ignoreMessages)
	{
		ex = new persistentExec(wParameters, ignoreMessages);
		ex.setRetryOnFail(restart);
	}

	void start()
	{
		ex.start();
	}

	/**
	 * Stops the process for good: no relaunch follows.
	 */
	void terminate()
	{
		// Retry is cleared before terminate, so the dying process is not relaunched.
		ex.setRetryOnFail(false);
		ex.terminate();
	}
}
