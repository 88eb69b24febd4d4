package com.torvodor.io;

/**
 * An object implementing the LoggingServiceProviderI API will provide
 * the ability to write message into its own logging system.
 */
public interface LoggingServiceProviderI
{
    /**
     * Place a tracing message into the logging system.
     * @param theMessage trace message
     * @param theLevel trace level.
     */
    void logTraceMessage(String theMessage, short theLevel);


    /**
     * Place an error message into a the logging system.
     * @param theMessage error message
     * @param theErrorCode standard error code for this system
     */
    void logErrorMessage(String theMessage, int theErrorCode);
}
