/*
 * Starts and stops a configured list of child processes for a service, reading their settings from
 * the properties file named by the first command-line argument. main loads the settings, sets up
 * Log4j, launches each listed process in order and then blocks until cleanup signals it to stop,
 * for example from the JVM shutdown hook. Processes configured with Restart=yes are kept in
 * processTable and processList, which doCleanup walks in reverse start order to stop each one. The
 * two lock objects carry this handshake: pTableLock guards launching and the run flag, and
 * pTermLock guards the shutdown flag that releases main.
 */
package com.zennerel.service;

import com.torvodor.util.TorvodorApplicationDirectoryLocator;
import com.torvodor.util.StringUtils;
import com.torvodor.util.mergedp.PasswordDecryptionException;
import com.zennerel.logging.Log4JInitializerCommon;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class ServiceShell
{
	static final String Service_Shell_Properties = "ServiceShell.properties";
	static final String Server_Properties = "TorvodorServer.properties";

	static final String Filtered_Message_Base_Key = "Filtered_Message";
	
	private static final Logger logger = Logger.getLogger(ServiceShell.class);
	
	/**
	 * Holds only processes whose Restart setting is "yes", in launch order, so shutdown can walk
	 * it backwards and stop the last-started process first.
	 */
	private static final List<String> processList = new ArrayList<String>(); // processes in order of startup

	/**
	 * Keyed by process name with the same entries as processList; procInfo and doCleanup read each
	 * watcher's ex state from here.
	 */
	private static final Map<String, watcher> processTable = new HashMap<String, watcher>();

	private static Properties properties;
	private static Properties shellProps;
	/**
	 * Filled from consecutive Filtered_Message.N keys and handed to every watcher so repeated
	 * output can be suppressed.
	 */
	private static final List<String> ignoreMessages = new ArrayList<String>();
	private static Properties serverProps;
	private static String serviceShellLogFilePath;
	
	/**
	 * Set only by initialize; when false, main launches nothing and the shell and server property
	 * files are never read.
	 */
	private static boolean log4jInitialized = false; 
	
	/**
	 * Stays true while main may keep launching; cleanup and main each clear it under pTableLock,
	 * and the first to do so decides whether cleanup must wait for main.
	 */
	private static volatile boolean run = true;
	private static volatile boolean shutdown = false;
	/**
	 * pTermLock pairs with shutdown to release main's final wait, while pTableLock pairs with run
	 * and also cuts short the per-process init pause in launchProcess.
	 */
	private static final Object pTermLock = new Object();
	private static final Object pTableLock = new Object();
	
	private static final Object logFileLock = new Object();
	
   private static final String VIEWER_INSTALLATION_FOLDER_PLACEHOLDER = "\\[VIEWER INSTALLATION FOLDER\\]";
	/**
	 * Computed once when the class loads, so every processProperty call substitutes the same
	 * folder.
	 */
	private static final File viewerInstallationFolder = getViewerInstallationFolder();
   
   private static boolean isViewerService = false;
   
   /**
    * Substitutes the install folder for every "[VIEWER INSTALLATION FOLDER]" token; with folder
    * /opt/app, "[VIEWER INSTALLATION FOLDER]/lib/a.jar" becomes "/opt/app/lib/a.jar". Null input
    * or an unknown folder returns the value untouched.
    */
   private static String processProperty(String propertyValue) {
      if (propertyValue == null || viewerInstallationFolder == null) {
         return propertyValue;
      } else {
         // quoteReplacement keeps backslashes or dollar signs in the path from being read as group
         // references by replaceAll.
         return propertyValue.replaceAll(VIEWER_INSTALLATION_FOLDER_PLACEHOLDER,
               Matcher.quoteReplacement(viewerInstallationFolder.getAbsolutePath()));
      }
   }
   
	private static void launchProcess(String name) throws PasswordDecryptionException
	{
		String type = properties.getProperty(name + ".Type");
		String JVM = processProperty(properties.getProperty(name + ".JVM"));
		String command = processProperty(properties.getProperty(name + ".Command"));
		String javaparams = processProperty(properties.getProperty(name + ".JavaParams"));
		String parameters = processProperty(properties.getProperty(name + ".Parameters"));
		String restart = properties.getProperty(name + ".Restart");

		// A process without its own Classpath falls back to the shared TorvodorService.Classpath
		// value.
		String path = processProperty(properties.getProperty(name + ".Classpath"));
		if (path == null)
		{
			path = processProperty(properties.getProperty("TorvodorService.Classpath"));
		}

		// A missing SecondsForInit means no pause, an unparsable one means a 20-second pause, and
		// "15" pauses 15000 ms before the next process is launched.
		String strSecondsForInit = properties.getProperty(name + ".SecondsForInit");
		int intSecondsForInit = 0;
		if (strSecondsForInit != null)
		{
			try
			{
				intSecondsForInit = Integer.parseInt(strSecondsForInit);
			}
			catch (NumberFormatException e)
			{
				intSecondsForInit = 20;
			}
		}
				

		// The literal text NULL in the configuration is treated the same as an absent key.
		if (JVM == null || JVM.equalsIgnoreCase("NULL")) JVM = null;
		if (parameters == null || parameters.equalsIgnoreCase("NULL")) parameters = null;
		if (path == null || path.equalsIgnoreCase("NULL")) path = null;
		if (javaparams == null || javaparams.equalsIgnoreCase("NULL")) javaparams = null;

		logToFile("JVM: " + JVM);
		logToFile("Classpath: " + path);
		logToFile("Command: " + command);
		logToFile("Java parameters: " + javaparams);
		
		watchedParameters wp = new watchedParameters(name, type, JVM, path, command, javaparams, parameters);
		// Restart must be present for every launched process, since equalsIgnoreCase is called on
		// it directly.
		watcher w = new watcher(wp, restart.equalsIgnoreCase("yes"), ignoreMessages);
		logger.info("Starting process: " + name +" ...");
		w.start();
		// Processes without Restart=yes are started but never recorded, so doCleanup and
		// procInfo's timing columns do not cover them.
		if (restart.equalsIgnoreCase("yes"))
		{
			processTable.put(name, w);
			processList.add(name);
			logger.info("Started process: " + name);
		}
		
		if (intSecondsForInit > 0)
		{
			synchronized (pTableLock)
			{
				try
				{
					// main calls this while holding pTableLock; wait releases it, so cleanup can
					// take the lock and notifyAll to end this pause early.
					pTableLock.wait(intSecondsForInit * 1000);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	static void shutdown(String name, watcher w)
	{
		String type = (String) properties.get(name + ".Shutdown");

		// The Shutdown value picks the method: CorbaEvent, anything beginning with HttpURL,
		// terminate, and any other value falls through to a plain w.terminate().
		if (type.equalsIgnoreCase("CorbaEvent"))
		{
			shutdownCorbaEvent(name, w);
		}
		else if (type.toLowerCase().startsWith("HttpURL".toLowerCase()))
		{
  			try
			{
				// The text after the first comma is the server property key holding the port, so
				// "HttpURL, ShutdownPort" looks up "ShutdownPort"; a failed request falls back to
				// terminating the process.
				shutdownHttpURL(name, w, type.substring(type.indexOf(',') + 1).trim());
			}
			catch (Exception e)
			{
				logger.error("Error shutdown", e);
				shutdownTerminate(name, w);
			}
		}
		else if (type.equalsIgnoreCase("terminate"))
		{
			shutdownTerminate(name, w);
		}
		else
		{
			w.terminate();
		}
	}
 
	  
	static void shutdownCorbaEvent(String name, watcher w)
	{
		logger.info("Shutdown " + name + " via win32 event");
		// Turning off retry first keeps the watcher from relaunching the process once it exits on
		// request.
		w.ex.setRetryOnFail(false);

		try
		{
			// Stops the process by launching a second configured entry whose name is "Terminate"
			// plus this name, e.g. TerminateServer, using the same property keys.
			launchProcess("Terminate" + name);
		}
        catch (PasswordDecryptionException e)
        {
			logger.error(e.getMessage(), e);
		}		
	}
    
    static void shutdownHttpURL(String name, watcher w, String port_var) throws Exception
    {
        // With no server properties or no port under that key, the process is terminated directly
        // instead.
        String port = (serverProps == null) ? null : (String)serverProps.get(port_var);
        if (port == null)
        {
            shutdownTerminate(name, w);            
            return;
        }
                      
        // The request goes to the local loopback address; any response other than 200 raises an
        // exception, which shutdown turns into a terminate.
        String url = "http://127.0.0.1:" + port + "/serverAction?command=SHUTDOWNGRACEFULLY";
        logger.info("Shutdown " + name + " via HTTP URL " + url);
        w.ex.setRetryOnFail(false);
        
        URL shutdownURL = new URL(url);
        HttpURLConnection c = (HttpURLConnection)shutdownURL.openConnection();
        try
        {
            c.connect();
            int resp = c.getResponseCode();
            if (resp != HttpURLConnection.HTTP_OK)
            {
                throw new Exception("Invalid HTTP response code from " + name + ", code: " + resp);
            }
        }
        finally
        {
            c.disconnect();
        }
    }

    static void shutdownTerminate(String name, watcher w)
    {
        logger.info("Shutdown " + name + " via Terminate Thread");
        w.terminate();        
    }

    
	/**
	 * Reads a properties file into a Properties object.
	 * 
	 * @param filename
	 *        - name of the properties file
	 * @throws FileNotFoundException
	 *         if the property file can not be found
	 * @throws IOException
	 *         if any IO operations with the file fails
	 */
	private static Properties readProperties(String filename) throws FileNotFoundException, IOException
	{
		File fPropertyFile = new File(filename);
		if (!fPropertyFile.exists()) { throw new FileNotFoundException(filename); }
		try (FileInputStream fileInput = new FileInputStream(fPropertyFile); BufferedInputStream buffInput = new BufferedInputStream(fileInput);) {
			Properties p = new Properties();

			p.load(buffInput);
			
			return p;
		}
	}

	/**
	 * Splits the comma-separated TorvodorService.processes value, trimming each name and keeping
	 * only the first occurrence of duplicates, so "A, B, A" yields [A, B].
	 */
	private static List<String> getProcesses()
	{
		String processesString = (String) properties.get("TorvodorService.processes");
		
		List<String> processes = new ArrayList<String>();
			
		StringTokenizer procTok = new StringTokenizer(processesString, ",");
		while (procTok.hasMoreElements())
		{
			String processName = procTok.nextToken().trim();
			if (!processes.contains(processName))
				processes.add(processName);
		}
		return processes;
	}

	/**
	 * Stops tracked processes in three passes, each walking processList from the end so
	 * later-started processes stop first: request shutdown, wait for exits, then force
	 * termination. Names are gathered in processesShutdown and removed after each pass, keeping
	 * indexes stable during the loop.
	 */
	private static void doCleanup()
	{
		logger.info("Shutting down processes ...");
		watcher w;
		List<String> processesShutdown = new ArrayList<String>();

		for (int i = (processList.size() - 1); i >= 0; i--)
		{
			String key = processList.get(i);
			w = processTable.get(key);
			shutdown(key, w);
			
			if (w.ex.stopped)
			{
				processTable.remove(key);
				processesShutdown.add(key);
			}
		}
		
		processList.removeAll(processesShutdown);
		
		logger.info("Waiting for processes to exit ...");
		processesShutdown.clear();
		long shutdownBeginTime = System.currentTimeMillis();
		// Second pass waits on each still-running process's ex monitor for at most 10 seconds, but
		// only while under 20 seconds have passed since the pass began; past that deadline the
		// rest are left for the forced pass.
		for (int i = (processList.size() - 1); i >= 0; i--)
		{
			String key = processList.get(i);
			w = processTable.get(key);
			synchronized (w.ex)
			{
				if (!w.ex.stopped)
				{
					long elapsedTime = System.currentTimeMillis() - shutdownBeginTime;
					if (elapsedTime <= 20 * 1000)  // allow 20 seconds for shutdown
					{
						try
						{
							w.ex.wait(10 * 1000);		
						}
						catch (InterruptedException e)
						{

						}
					}
				}
				else
				{
					processTable.remove(key);
					processesShutdown.add(key);
				}
			}
		}
		
		processList.removeAll(processesShutdown);
		logger.info("Force to shutdown processes ...");
		processesShutdown.clear();
		
		//
		// Kill every process
		//
		for (int i = (processList.size() - 1); i >= 0; i--)
		{
			String key = processList.get(i);
			w = processTable.get(key);
			// Forced pass: terminate and then kill, and if ex still reports running, wait with no
			// timeout until something notifies on w.ex.
			w.ex.terminate();
			w.ex.kill();
			synchronized (w.ex)
			{
				if (!w.ex.stopped)
				{
					try
					{
						w.ex.wait(0);
					}
					catch (InterruptedException e)
					{
					}
				}
				logger.info(
						key + " terminated in " + ((System.currentTimeMillis() - shutdownBeginTime) / 1000) + " sec");
				processTable.remove(key);
				processesShutdown.add(key);
			}
		}

		processList.removeAll(processesShutdown);
		logger.info("Shutdown completed.");
		
		// Any processList remaining must mean the process failed to shutdown
		// program will exit with remaining processes running and the remaining process
		// is noted here for troubleshooting purposes
		logger.info("Prcocesses still remaining: "+processList.size());
		if (processList.size() != 0)
		{
			for ( int index=0; index != processList.size(); index++ )
				logger.info("Remaining process name: " + processList.get(index));
		}
	}
	
	/**
	 * Clears run, wakes any init pause in launchProcess, then waits until main clears run and
	 * notifies, meaning the current launch has finished and no further one will begin. Only after
	 * that does it set shutdown so main leaves its wait and runs doCleanup.
	 */
	public static void cleanup()
	{
		synchronized(pTableLock)
		{
			if (run)
			{
				run = false;
				pTableLock.notifyAll();
				
				try
				{
					pTableLock.wait(0);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		synchronized(pTermLock)
		{
			shutdown = true;
			pTermLock.notify();			
		}
	}
	
	/**
	 * Lists every configured process, not only the tracked ones; untracked names print without
	 * times or exception text.
	 */
	public static String procInfo()
	{
		List<String> processList = getProcesses();
		
		StringBuffer pInfo = new StringBuffer();
		
		DateFormat df = new SimpleDateFormat("hh:mm:ss MM.dd");
		pInfo.append("TORVODOR process\t\tTime started\tTime stopped\tLast Exception\n\n");
		
		for (String process : processList)
		{
			StringBuffer pName = new StringBuffer();
			pName.append(process);
			// Pads names to a column: a 6-character name gets 18 spaces, because the pre-decrement
			// loop appends 24 minus the length, and names of 24 characters or more get none.
			int cnt = 25 - process.length();
			while (--cnt > 0) pName.append(' ');
			
			watcher w = processTable.get(process);
			if (w != null)
			{
				pName.append((w.ex.time_started != 0L) ? df.format(new Date(w.ex.time_started)) : "\t");
				pName.append("\t" + ((w.ex.time_stopped != 0L) ? df.format(new Date(w.ex.time_stopped)) : "\t"));
				pName.append("\t" + ((w.ex.lastException != null) ? w.ex.lastException.getMessage() : ""));
			}
			pInfo.append(pName.toString() + "\n");	
		}
			
		return pInfo.toString();
	}

	/**
	 * Initialize Log4j configuration
	 * @param log4jConfigFile - log4j configuration file 
	 * @return true if log4j is initialized successfully; otherwise, return false
	 */
	private static boolean initializeLog4j(String log4jConfigFile)
	{
		boolean Log4jInitialized = false;  
		try
		{
			File configFile = new File(log4jConfigFile);

			if (configFile.exists())
			{
	         // A viewer-model service roots its log files in the user-specific local settings
	         // folder, any other service in the directory from the AMICASDATA_ROOT environment
	         // variable.
	         if (isViewerService) {
	            Log4JInitializerCommon.initializeTorvodorLogs(readProperties(log4jConfigFile), TorvodorApplicationDirectoryLocator.getUserSpecificLocalSettingsPathFile().getAbsolutePath());
	            Log4jInitialized = true;
	         } else {
					String torvodorDataRoot = System.getenv("AMICASDATA_ROOT");
					Log4JInitializerCommon.initializeTorvodorLogs(readProperties(log4jConfigFile), torvodorDataRoot);
					Log4jInitialized = true;
	         }
			}
			else
			{
				String message = "Log4j is not initialized as the file does not exists: " + log4jConfigFile;
				logToFile(message);
			}

		}
		catch (Throwable e)
		{
			logToFile("Error initializing log4j from " + log4jConfigFile, e);
		}
		return Log4jInitialized;
	}

	private static void initialize(String servicePropsFilename)
	{
		try
		{
			properties = readProperties(servicePropsFilename);
		}
		catch (Exception e)
		{
			logToFile("Error loading " + servicePropsFilename, e);
		}
		if (properties != null)
		{
			// Initialize logging
			String serviceModel = (String)properties.get("TorvodorService.Model");
			if (!StringUtils.isNullOrEmpty(serviceModel) && "viewer".equalsIgnoreCase(serviceModel))
			{
				isViewerService = true;
			}

			// The service name is the properties file name without its last extension, so
			// MyService.properties gives MyService and the Log4j file MyServiceLog4j.properties.
			String serviceName = new File (servicePropsFilename).getName();
			if (serviceName.lastIndexOf(".") > 0)
				serviceName = serviceName.substring(0, serviceName.lastIndexOf("."));
         
			String configRoot = "";
			String log4jConfigFile = "";
         // Viewer services read configuration from config under the install folder; the others
         // read it from config under TORVODOR_ROOT, with Log4j files in a log4jConfig subfolder.
         if (isViewerService)
         {
            if (viewerInstallationFolder != null)
            {
               configRoot = viewerInstallationFolder.getAbsolutePath() + File.separator + "config";
               log4jConfigFile = configRoot + File.separator + serviceName + "Log4j.properties";
            }
         }
         else 
         {
				String appRoot = System.getenv("TORVODOR_ROOT");
				configRoot = appRoot + File.separator + "config";
				log4jConfigFile = configRoot + File.separator + "log4jConfig" + File.separator + serviceName + "Log4j.properties";
         }

			try
			{
				log4jInitialized = initializeLog4j(log4jConfigFile);
			}
			catch (Exception e)
			{
				logToFile("Error initializing log4j from file: " + log4jConfigFile, e);
			}
			
			// Shell and server property files are loaded only after Log4j is set up, because their
			// load failures are reported through logger.
			if (log4jInitialized)
			{
				
				String serviceShellPropertyFile = configRoot + File.separator + Service_Shell_Properties;
				try
				{
					shellProps = readProperties(serviceShellPropertyFile);
					if (shellProps != null)
					{
						populateFilteredMessages(shellProps);
					}
				}
				catch (Exception e)
				{
					logger.warn("Error loading " + serviceShellPropertyFile, e);
				}
				
				String serverPropertyFile = configRoot + File.separator + Server_Properties;
				try
				{
					serverProps = readProperties(serverPropertyFile);
				}
				catch (Exception e)
				{
					logger.warn("Error loading " + serverPropertyFile, e);
				}
			}		
		}
	}
	
	private static void populateFilteredMessages(Properties props)
	{
		if (props != null)
		{
			int index = 0;
			
			// Reads Filtered_Message.0, .1 and so on, stopping at the first missing index, so with
			// .0 and .2 defined only .0 is loaded.
			while (true)
			{
				String key = Filtered_Message_Base_Key + "." + index;
				if (props.containsKey(key))
				{
					ignoreMessages.add(props.getProperty(key));
					index++;
				}
				else
				{
					break;
				}
			}
		}
	}

	
	/**
	 * Works out the fallback log file once, with double-checked locking on logFileLock, creating
	 * its parent folder if needed; an empty path marks that no location was found.
	 */
	private static String getLogFilePath()
	{
		if (serviceShellLogFilePath == null)
		{
			synchronized (logFileLock)
			{
				if (serviceShellLogFilePath == null)
				{
					String dataRoot = System.getenv("AMICASDATA_ROOT");
					File logFile = null;
					if (!StringUtils.isNullOrEmpty(dataRoot))
					{
						logFile = new File(dataRoot + File.separator + "log" +File.separator+ "mergepacs_service.log");
					}
					else
					{
						try
						{
							logFile = new File(TorvodorApplicationDirectoryLocator.getLogPathFile(), "mergepacs_service.log");
						}
						catch (FileNotFoundException e)
						{
							logFile = null;
						}
					}
					if (logFile != null)
					{
						if (!logFile.getParentFile().exists())
						{
							logFile.getParentFile().mkdirs();
						}
						
						serviceShellLogFilePath = logFile.getAbsolutePath();
					}
					else
					{
						serviceShellLogFilePath = "";
					}
				}
			}
		}
		
		return serviceShellLogFilePath;
	}
	
	private static void logToFile(String message)
	{
		logToFile(message, null);
	}

	private static void logToFile(String message, Throwable e)
	{
		logToFile(getLogFilePath(), message, e);
	}

	/**
	 * Appends one timestamped line, plus any stack trace, to the fallback file, creating it if
	 * absent; an empty path or any write error is ignored so this logging never interrupts
	 * startup.
	 */
	private static void logToFile(String filepath, String message, Throwable e)
	{
		if (filepath.isEmpty())
			return;
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");

		try (StringWriter sWriter = new StringWriter();
				PrintWriter pWriter = new PrintWriter(sWriter))
		{
			pWriter.println(formatter.format(new Date()) + " " + message);
			if (e != null)
			{
				e.printStackTrace(pWriter);
				pWriter.println();
			}
			Path path = Paths.get(filepath);
			    
			Files.write(path, sWriter.toString().getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Startup driver method for the service shell
	 * 
	 * @param args
	 *        - command line arguments, the first parameter is expected to be the path of the properties file containing
	 *        the configuration for the processes to launch. in the form: <service Name>.<propertyname> i.e.
	 *        NGAService.Classpath=c:\amicas\amicasdata\config other properties are: processes=<process1>,<process2>,
	 *        etc <process1>.Classpath=c:\amicas\amicasdata\server.jar,.... <process1>.JVM=c:/jdk1.6.x/jre/bin/java.exe
	 *        <process1>.Parameters=com.torvodor.server.TorvodorServer <process1>.JavaParams=-Xms400m -Xmx400m
	 */
	@SuppressWarnings("resource")
	public static void main(String[] args)
	{
		if (args.length > 0)
		{
			// a stop signal (SIGTERM, Ctrl+C) stops the processes as the service host's stop does
			final Thread mainThread = Thread.currentThread();
			// The hook calls cleanup and then joins the main thread so the JVM does not exit
			// before doCleanup has stopped the child processes.
			Runtime.getRuntime().addShutdownHook(new Thread("ServiceShell stop")
			{
				public void run()
				{
					if (mainThread.isAlive())
					{
						cleanup();
						try
						{
							mainThread.join();
						}
						catch (InterruptedException e)
						{
						}
					}
				}
			});
			try
			{
				initialize(args[0]);
				if (log4jInitialized)
				{
					List<String> processList = getProcesses();
					for (String process : processList)
					{
						// Each launch happens under pTableLock with run checked first, so once
						// cleanup clears run no new process is started.
						synchronized (pTableLock)
						{
							if (run)
							{
								logToFile("Starting process: " + process);
								launchProcess(process);
							}
							else
							{
								break;
							}			
						}
					}
					
					// Clearing run and notifying here releases a cleanup that is already waiting
					// on pTableLock for launches to finish.
					synchronized (pTableLock)
					{
						run = false;
						pTableLock.notify();
					}
					// The shutdown check avoids waiting forever when cleanup has already set the
					// flag before main got here.
					synchronized (pTermLock)
					{
						if (!shutdown)
						{
							pTermLock.wait(0);								
						}
					}
				}				
			}
			catch (Exception e)
			{
				logger.error("Error in main", e);
			}
			finally
			{
				doCleanup();
			}
		}
		else
		{
			logToFile("No argument provided");
		}
	}
	
   /**
    * Takes the location of the code containing Log4JInitializerCommon, turns %20 back into spaces,
    * and returns the grandparent: for /opt/app/bin/x.jar that is /opt/app. Returns null when there
    * is no parent folder.
    */
   public static File getViewerInstallationFolder() {
      File binFolder = new File(Log4JInitializerCommon.class.getProtectionDomain().getCodeSource().getLocation().getPath().replace("%20", " ")).getParentFile();
      if (binFolder != null) {
         return binFolder.getParentFile();
      } else {
         return null;
      }
   }
   
    
}
