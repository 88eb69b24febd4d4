package com.torvodor.io;

/**
 * An object implementing the log provider interface returns discrete LogWriter objects
 * for tracing and error logging.
 */
public interface LogProviderI {
    /**
     * Get the LogWriter for trace messages.
     *
     * @return trace log file
     */
    TraceWriter getTraceLog();

    /**
     * Get the LogWriter for error messages.
     *
     * @return error log file
     */
    LogWriter getErrorLog();

}
