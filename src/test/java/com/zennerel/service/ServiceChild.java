package com.zennerel.service;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import com.sun.net.httpserver.HttpServer;

/**
 * A child process for the ServiceShell tests. It appends its pid to the file of its first argument, then:
 * exit; run (until killed); http PORT (until GET /serverAction?command=SHUTDOWNGRACEFULLY);
 * until FILE (until the file exists); touch FILE.
 */
public class ServiceChild
{
    public static void main(String[] theArgs) throws Exception
    {
        File aPidFile = new File(theArgs[0]);
        // The pid is appended rather than overwritten, so each start adds one line and the tests
        // count lines as starts.
        Files.writeString(aPidFile.toPath(), ProcessHandle.current().pid() + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println("child " + theArgs[1] + " started");
        File aStopped = new File(theArgs[0] + ".stopped");
        switch (theArgs[1])
        {
            case "run":
                Thread.sleep(Long.MAX_VALUE);
                break;
            case "http":
                // The server listens on loopback only, on the port given as the third argument.
                HttpServer aServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(theArgs[2])), 0);
                aServer.createContext("/serverAction", anExchange -> {
                    // Records the request URI so the test can check which command was sent.
                    Files.writeString(aStopped.toPath(), anExchange.getRequestURI().toString());
                    anExchange.sendResponseHeaders(200, -1);
                    anExchange.close();
                    // Exits from another thread, after the exchange is closed, so the handler
                    // itself can return.
                    new Thread(() -> System.exit(0)).start();
                });
                // main returns here, but the server keeps the process running until a request
                // arrives.
                aServer.start();
                break;
            case "until":
                // Polls every 100 ms for the signal file.
                while (!new File(theArgs[2]).exists())
                    Thread.sleep(100);
                Files.writeString(aStopped.toPath(), "stopped");
                break;
            case "touch":
                new File(theArgs[2]).createNewFile();
                break;
            default:
                break;
        }
    }
}
