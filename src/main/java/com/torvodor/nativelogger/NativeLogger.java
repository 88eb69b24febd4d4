package com.torvodor.nativelogger;

import org.apache.log4j.Logger;

/**
 * Static logging methods backed by log4j, for use by native code.
 */
public class NativeLogger
{
	/**
	 * Log an informational message.
	 */
    public static void info( String msg)
    {
        // Every method forwards to one shared logger named after this class, so all native
        // messages fall under that single category and its configured level.
        m_logger.info( msg);
    }
	/**
	 * Log a warning message.
	 */
    public static void warn( String msg)
    {
        m_logger.warn( msg);
    }
	/**
	 * Log a debug message.
	 */
    public static void debug( String msg)
    {
        m_logger.debug( msg);
    }
	/**
	 * Log a fatal message.
	 */
    public static void fatal( String msg)
    {
        m_logger.fatal( msg);
    }
	/**
	 * Log an error message.
	 */
    public static void error( String msg)
    {
        m_logger.error( msg);
    }
	/**
	 * Log an informational message with a throwable.
	 */
    public static void info( String msg, Throwable t)
    {
        // The throwable is passed to log4j along with the message rather than folded into the
        // text.
        m_logger.info( msg, t);
    }
	/**
	 * Log a warning message with a throwable.
	 */
    public static void warn( String msg, Throwable t)
    {
        m_logger.warn( msg, t);
    }
	/**
	 * Log a debug message with a throwable.
	 */
    public static void debug( String msg, Throwable t)
    {
        m_logger.debug( msg, t);
    }
	/**
	 * Log a fatal message with a throwable.
	 */
    public static void fatal( String msg, Throwable t)
    {
        m_logger.fatal( msg, t);
    }
	/**
	 * Log an error message with a throwable.
	 */
    public static void error( String msg, Throwable t)
    {
        m_logger.error( msg, t);
    }
	/** Logger used to perform all the logging. */
    private static Logger m_logger = Logger.getLogger( NativeLogger.class);

}
