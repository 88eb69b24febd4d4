/*
 * Starts a java process with this JVM's launcher and class path, waits for it to end, and keeps
 * its exit code and merged output. The short overload passes no environment changes, no working
 * directory and no extra JVM arguments.
 */
package com.torvodor.testutil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs a main class in a child JVM on the test class path, as the README starts it.
 */
public class JavaRun
{
    public final int exitCode;
    public final String out;

    private JavaRun(int theExitCode, String theOut)
    {
        exitCode = theExitCode;
        out = theOut;
    }

    public static JavaRun run(Map<String, String> theEnv, File theDirectory, List<String> theJvmArgs, String theMainClass, String... theArgs) throws IOException, InterruptedException
    {
        List<String> aCommand = new ArrayList<String>();
        aCommand.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        aCommand.add("-cp");
        aCommand.add(System.getProperty("java.class.path"));
        // JVM arguments go before the main class and program arguments after it, as the java
        // launcher requires.
        aCommand.addAll(theJvmArgs);
        aCommand.add(theMainClass);
        aCommand.addAll(Arrays.asList(theArgs));
        // Merging stderr into stdout lets one read collect all output; a null directory leaves the
        // child in the current working directory.
        ProcessBuilder aBuilder = new ProcessBuilder(aCommand).redirectErrorStream(true).directory(theDirectory);
        if (theEnv != null)
            for (Map.Entry<String, String> anEntry : theEnv.entrySet())
                if (anEntry.getValue() == null)
                    aBuilder.environment().remove(anEntry.getKey());
                else
                    aBuilder.environment().put(anEntry.getKey(), anEntry.getValue());
        Process aProcess = aBuilder.start();
        // Closing stdin gives the child end of input at once, so a child that reads from it cannot
        // wait forever.
        aProcess.getOutputStream().close();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe.
        String anOut = new String(aProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JavaRun(aProcess.waitFor(), anOut);
    }

    public static JavaRun run(String theMainClass, String... theArgs) throws IOException, InterruptedException
    {
        return run(null, null, new ArrayList<String>(), theMainClass, theArgs);
    }
}
