/*
 * Reads Log4j settings from a properties file, rewrites every appender file path so it lands in a
 * "log" folder under a given root, and then applies the result with Log4j's PropertyConfigurator.
 * Callers load a Properties object first and then pass it to initializeTorvodorLogs, which changes
 * that same object in place. A cluster id, when given, is worked into each log file name so that
 * several nodes can write side by side under one root.
 */
package com.zennerel.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class Log4JInitializerCommon {

    /**
     * Relative path "config", separator, "log4jConfig", separator, built with the platform
     * separator so it fits the running OS.
     */
    protected static final String CONFIG_DIRECTORY = String.format("config%slog4jConfig%s", File.separator, File.separator);
    protected static final String CLUSTER_ID_SUFFIX = "_";

    public static void initializeTorvodorLogs(Properties pProperties, String logRootFolder) throws IOException {
        // A cluster id of -1 means no cluster, so file names keep their dots unchanged.
        initializeTorvodorLogs(pProperties, -1, logRootFolder);
    }

    protected static void initializeTorvodorLogs(Properties pProperties,
                                               int clusterId, String logRootFolder) throws IOException {

        // The paths must be rewritten before configure, because Log4j opens the appender files as
        // it reads these values.
        expandLogPaths(pProperties, logRootFolder, clusterId);
        PropertyConfigurator.configure(pProperties);

    }



    /**
     * Reads the file in standard Java properties format and returns a new Properties object; a
     * missing file raises FileNotFoundException.
     */
    protected static Properties loadLogProperties(String pLogConfigurationFile) throws IOException {

        File logConfigurationFile = new File(pLogConfigurationFile);
        FileInputStream fileInputStream = new FileInputStream(logConfigurationFile);

        Properties result = new Properties();
        result.load(fileInputStream);
        fileInputStream.close();

        return result;

    }

    /**
     * Only keys ending in ".File" are changed. With root "/data", value "app.log" and cluster 2,
     * this gives "/data/log/app_2.log". Every dot is replaced, so "a.b.log" becomes "a_2.b_2.log".
     * A value that already starts with the log root is not written back, so its cluster tag is
     * also dropped. Any failure, such as a non-String key or a null value, is rethrown as a
     * NullPointerException that carries the cause's message.
     */
    static void expandLogPaths(Properties pProperties, String torvodorDataRoot, int clusterId) {

        try {
            Enumeration<Object> keys = pProperties.keys();
            String torvodorLogRoot = torvodorDataRoot + File.separator + "log" + File.separator;
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                if (key.endsWith(".File")) {
                    String value = (String) pProperties.get(key);
                    if (clusterId != -1) {
                        value = value.replace(".", CLUSTER_ID_SUFFIX + clusterId + ".");
                    }
                    if (!value.startsWith(torvodorLogRoot)) {
                        pProperties.put(key, torvodorLogRoot + value);
                    }
                }
            }
        } catch (Exception exc) {
            throw new NullPointerException("Cannot find TorvodorData Root. Root Exception:" + exc.getMessage());
        }
    }


    /**
     * Does the same work as loadLogProperties but declares the wider Exception type.
     */
    protected static Properties loadProperties(String pLogConfigurationFile) throws Exception {

        File logConfigurationFile = new File(pLogConfigurationFile);
        FileInputStream fileInputStream = new FileInputStream(logConfigurationFile);

        Properties result = new Properties();
        result.load(fileInputStream);
        fileInputStream.close();

        return result;

    }

}
