/*
 * Runs ServiceShell in a separate JVM against generated configuration and checks how it launches,
 * relaunches and shuts down its child processes. Each test writes a log4j file and server
 * properties under a temporary TORVODOR_ROOT and a service properties file naming the children,
 * and sets AMICASDATA_ROOT to a data folder where each ServiceChild start appends one pid line.
 * Tests poll those pid files to know a child has run, send SIGTERM to the shell, then check that
 * the recorded pids are gone and read the service logs. The last test builds watchedParameters
 * directly to check how command lines are split.
 */
package com.zennerel.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvodor.testutil.JavaRun;

public class ServiceShellTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File itsRoot;
    private File itsData;

    private String child(String theName, String theShutdown, boolean theRestart, String theArgs)
    {
        // Property lines for one ServiceChild run on this JVM's classpath; the first parameter
        // after the class name is the child's pid file, and theArgs gives its mode and any extra
        // argument.
        return theName + ".Type=Java\n"
            + theName + ".Classpath=" + System.getProperty("java.class.path") + "\n"
            + theName + ".JavaParams=-Xmx32m\n"
            + theName + ".Parameters=" + ServiceChild.class.getName() + " " + new File(itsData, theName + ".pid") + " " + theArgs + "\n"
            + theName + ".Restart=" + (theRestart ? "yes" : "no") + "\n"
            + theName + ".Shutdown=" + theShutdown + "\n";
    }

    @Before
    public void folders() throws IOException
    {
        // TemporaryFolder gives each test fresh root and data folders, so pid files and logs never
        // carry over between tests.
        itsRoot = folder.newFolder("root");
        itsData = folder.newFolder("data");
    }

    private Process startService(String theProcesses, String theServerProperties) throws IOException
    {
        // The tests later read test_service.log from the log folder under the data root, not from
        // this config folder.
        File aConfig = new File(itsRoot, "config");
        new File(aConfig, "log4jConfig").mkdirs();
        Files.writeString(new File(aConfig, "log4jConfig/TestServiceLog4j.properties").toPath(),
            "log4j.rootLogger=INFO, F\nlog4j.appender.F=org.apache.log4j.FileAppender\nlog4j.appender.F.File=test_service.log\n"
            + "log4j.appender.F.layout=org.apache.log4j.PatternLayout\nlog4j.appender.F.layout.ConversionPattern=%p [%t] %m%n\n");
        Files.writeString(new File(aConfig, "TorvodorServer.properties").toPath(), theServerProperties);
        File aService = new File(folder.getRoot(), "TestService.properties");
        Files.writeString(aService.toPath(), theProcesses);

        List<String> aCommand = new ArrayList<String>();
        aCommand.add(System.getProperty("java.home") + "/bin/java");
        aCommand.add("-cp");
        aCommand.add(System.getProperty("java.class.path"));
        aCommand.add(ServiceShell.class.getName());
        aCommand.add(aService.getPath());
        // Output goes to a file so the shell never blocks on a full pipe that nobody reads.
        ProcessBuilder aBuilder = new ProcessBuilder(aCommand).redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "service.out"));
        // The shell finds its config through TORVODOR_ROOT and writes logs under AMICASDATA_ROOT.
        aBuilder.environment().put("TORVODOR_ROOT", itsRoot.getPath());
        aBuilder.environment().put("AMICASDATA_ROOT", itsData.getPath());
        return aBuilder.start();
    }

    private List<Long> pids(String theName) throws IOException
    {
        List<Long> aPids = new ArrayList<Long>();
        File aFile = new File(itsData, theName + ".pid");
        // A missing file means no start yet; each line holds the pid of one start.
        if (aFile.exists())
            for (String aLine : Files.readAllLines(aFile.toPath()))
                aPids.add(Long.valueOf(aLine.trim()));
        return aPids;
    }

    private void waitFor(String theName, int theStarts, int theSeconds) throws Exception
    {
        long anEnd = System.currentTimeMillis() + theSeconds * 1000L;
        // Polls every 200 ms until theStarts lines appear or theSeconds pass, then asserts so that
        // a timeout fails with the count in its message.
        while (pids(theName).size() < theStarts && System.currentTimeMillis() < anEnd)
            Thread.sleep(200);
        assertTrue(theName + " started " + pids(theName).size() + " times", pids(theName).size() >= theStarts);
    }

    private void stop(Process theService) throws Exception
    {
        // destroy sends SIGTERM on Unix-like systems; the 60-second wait leaves time for the shell
        // to stop its own children first.
        theService.destroy();
        assertTrue("the service did not stop", theService.waitFor(60, TimeUnit.SECONDS));
    }

    private boolean alive(long thePid)
    {
        // A pid with no process handle counts as not alive.
        return ProcessHandle.of(thePid).map(ProcessHandle::isAlive).orElse(false);
    }

    @Test
    public void launchesRelaunchesAndStopsOnSigterm() throws Exception
    {
        // Flaky exits at once and has Restart=yes, so the shell must start it again; Steady runs
        // until killed.
        Process aService = startService("TorvodorService.processes=Flaky,Steady\n"
            + child("Flaky", "terminate", true, "exit") + child("Steady", "terminate", true, "run"), "");
        try
        {
            waitFor("Steady", 1, 30);
            // Two pid lines for Flaky prove at least one relaunch; the longer wait allows for any
            // delay before restarting.
            waitFor("Flaky", 2, 90);
            // Steady must not be restarted while it is still running.
            assertEquals(1, pids("Steady").size());
            assertTrue(alive(pids("Steady").get(0)));
        }
        finally
        {
            stop(aService);
        }
        // After shutdown no recorded pid may remain alive, including those of earlier Flaky
        // instances.
        for (String aName : new String[] {"Flaky", "Steady"})
            for (long aPid : pids(aName))
                assertFalse(aName + " " + aPid + " is still running", alive(aPid));

        String aLog = Files.readString(new File(itsData, "log/test_service.log").toPath());
        // These lines show that the children's standard output is copied into the service's log4j
        // log.
        assertTrue(aLog.contains("child exit started"));
        assertTrue(aLog.contains("child run started"));
        assertTrue(aLog.contains("Shutdown Steady via Terminate Thread"));
        assertTrue(aLog.contains("Shutdown completed."));
        // mergepacs_service.log holds the shell's own start messages, apart from the log4j file.
        assertTrue(Files.readString(new File(itsData, "log/mergepacs_service.log").toPath()).contains("Starting process: Flaky"));
    }

    /** Starts the service with theProcesses, waits for theStarted to run, stops it, and checks that all are gone. */
    private void runAndStop(String theProcesses, String theServerProperties, String... theStarted) throws Exception
    {
        // Only theStarted are listed as processes; any other process defined in theProcesses, such
        // as a terminate helper, is configured but not listed.
        Process aService = startService("TorvodorService.processes=" + String.join(",", theStarted) + "\n" + theProcesses, theServerProperties);
        try
        {
            for (String aName : theStarted)
                waitFor(aName, 1, 30);
            // The extra second lets each child get past its start before shutdown begins.
            Thread.sleep(1000);
        }
        finally
        {
            stop(aService);
        }
        for (String aName : theStarted)
        {
            // Exactly one start each shows that no relaunch happened during or after shutdown.
            assertEquals(1, pids(aName).size());
            assertFalse(aName + " is still running", alive(pids(aName).get(0)));
        }
    }

    @Test
    public void terminateShutdownEndsTheProcess() throws Exception
    {
        runAndStop(child("Killed", "terminate", true, "run"), "", "Killed");
        // A child in "run" mode that is terminated never gets to write its .stopped file.
        assertFalse(new File(itsData, "Killed.pid.stopped").exists());
    }

    @Test
    public void httpUrlShutdownAsksTheServerToShutDownGracefully() throws Exception
    {
        int aPort;
        // Binding port 0 lets the system pick a free port, which is released here for the child to
        // use.
        try (ServerSocket aSocket = new ServerSocket(0))
        {
            aPort = aSocket.getLocalPort();
        }
        // The Shutdown value names the server property WebPort, set to the same port, so the shell
        // is expected to send the graceful-shutdown request to that port.
        runAndStop(child("Web", "HttpURL, WebPort", true, "http " + aPort), "WebPort=" + aPort + "\n", "Web");
        assertEquals("/serverAction?command=SHUTDOWNGRACEFULLY", Files.readString(new File(itsData, "Web.pid.stopped").toPath()));
    }

    @Test
    public void corbaEventShutdownLaunchesTheTerminateProcess() throws Exception
    {
        File aSignal = new File(folder.getRoot(), "corba.signal");
        // TerminateCorba is not in the process list and has Restart=no; it only touches the signal
        // file, which ends Corba's until loop and makes it write its .stopped file.
        runAndStop(child("Corba", "CorbaEvent", true, "until " + aSignal) + child("TerminateCorba", "terminate", false, "touch " + aSignal), "", "Corba");
        // One pid line shows the terminate helper ran exactly once during shutdown.
        assertEquals(1, pids("TerminateCorba").size());
        assertTrue(new File(itsData, "Corba.pid.stopped").exists());
    }

    @Test
    public void killStepEndsAProcessThatIgnoresSigterm() throws Exception
    {
        File aScript = new File(folder.getRoot(), "stubborn.sh");
        // The script ignores SIGTERM and records its own pid as ServiceChild would, so stopping it
        // needs a forcible kill step.
        Files.writeString(aScript.toPath(), "trap '' TERM\necho $$ >> " + new File(itsData, "Stubborn.pid") + "\nwhile :; do sleep 1; done\n");
        runAndStop("Stubborn.Type=Native\nStubborn.Command=/bin/sh\nStubborn.Parameters=" + aScript + "\nStubborn.Restart=yes\nStubborn.Shutdown=terminate\n", "", "Stubborn");
        assertTrue(Files.readString(new File(itsData, "log/test_service.log").toPath()).contains("Stubborn terminated in "));
    }

    /**
     * The timeout keeps the test from hanging if a shell that stops early does not exit.
     */
    @Test(timeout = 60000)
    public void startsThatEndEarlyStillExit() throws Exception
    {
        Map<String, String> anEnv = new HashMap<String, String>();
        // Without AMICASDATA_ROOT the log is expected under XDG_DATA_HOME in a TORVODOR folder.
        anEnv.put("AMICASDATA_ROOT", null);
        anEnv.put("XDG_DATA_HOME", itsData.getPath());
        JavaRun aNoArgument = JavaRun.run(anEnv, null, Arrays.asList(), "com.torvodor.util.LocalDirectoryLocatorFactory", ServiceShell.class.getName());
        // With no service file argument, the shell is expected to log "No argument provided" and
        // still exit 0.
        assertEquals(aNoArgument.out, 0, aNoArgument.exitCode);
        assertTrue(Files.readString(new File(itsData, "TORVODOR/log/mergepacs_service.log").toPath()).contains("No argument provided"));

        File aService = new File(folder.getRoot(), "NoLog.properties");
        Files.writeString(aService.toPath(), "TorvodorService.processes=Steady\n" + child("Steady", "terminate", true, "run"));
        anEnv.put("AMICASDATA_ROOT", itsData.getPath());
        anEnv.put("TORVODOR_ROOT", itsRoot.getPath());
        // No log4j file was written under TORVODOR_ROOT in this test, so the shell is expected to
        // log that Log4j is not initialized, exit 0 and start no child.
        JavaRun aNoLog4j = JavaRun.run(anEnv, null, Arrays.asList(), ServiceShell.class.getName(), aService.getPath());
        assertEquals(aNoLog4j.out, 0, aNoLog4j.exitCode);
        assertTrue(Files.readString(new File(itsData, "log/mergepacs_service.log").toPath()).contains("Log4j is not initialized"));
        assertTrue(pids("Steady").isEmpty());
    }

    @Test
    public void javaAndCommandProcessesGetTheirArgv()
    {
        watchedParameters aJava = new watchedParameters("Server", "Java", "/opt/jdk/bin/java", "a.jar:b.jar", null, "-Xms64m  -Xmx512m", "com.example.Main --port 80");
        // JavaParams are split on runs of spaces, then come -classpath and the classpath, then the
        // parameters split into words.
        assertArrayEquals(new String[] {"/opt/jdk/bin/java", "-Xms64m", "-Xmx512m", "-classpath", "a.jar:b.jar", "com.example.Main", "--port", "80"}, aJava.commandElements);
        assertEquals("/opt/jdk/bin/java -Xms64m -Xmx512m -classpath a.jar:b.jar com.example.Main --port 80", aJava.getCommandLine());

        // The type matches in any case; with no JVM path the java under java.home is used, and
        // with no classpath no -classpath option is added.
        watchedParameters aDefaultJvm = new watchedParameters("Tool", "java", null, null, null, null, "com.example.Tool");
        assertArrayEquals(new String[] {System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "com.example.Tool"}, aDefaultJvm.commandElements);

        // A Native process uses only its command and parameters; the JVM path, classpath and Java
        // options are ignored.
        watchedParameters aCommand = new watchedParameters("Sleeper", "Native", "/opt/jdk/bin/java", "a.jar", "/bin/sleep", "-Xmx1g", "3600");
        assertArrayEquals(new String[] {"/bin/sleep", "3600"}, aCommand.commandElements);
        assertEquals("Sleeper", aCommand.name);
    }
}
