package com.torvodor.io;

import java.io.PrintStream;

import org.apache.log4j.Appender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OnlyOnceErrorHandler;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.OptionHandler;

/**
 * LogWriterLog4jAppender is an implementation of a Log4j Appender that directs  Log4j output to log and/or trace outputs.
 *
 */
public class LogWriterLog4jAppender implements Appender, OptionHandler
{
    /**
     * Filters form a singly linked chain from itsFirstFilter to itsLastFilter, in the order they
     * were added.
     */
    protected Filter itsFirstFilter;
    protected Filter itsLastFilter;
    protected String itsName;
    Level itsThreshold;
    protected ErrorHandler itsErrorHandler;
    protected Layout itsLayout;
    protected LogWriter itsErrorLogWriter;
    protected LogWriter itsTraceLogWriter;
    boolean itsClosed = false;

    /**
     * The default constructor sets up an appender with no log writers,
     * filters, layout or threshold.
     *
     */
    public LogWriterLog4jAppender()
    {
        this.itsThreshold = null;
        // OnlyOnceErrorHandler reports only the first error it is given.
        this.itsErrorHandler = new OnlyOnceErrorHandler();
        this.itsErrorLogWriter = null;
        this.itsTraceLogWriter = null;
        this.itsFirstFilter = null;
        this.itsLastFilter = null;
        // Defaults to the identity string from toString() until setName() is called.
        this.itsName = this.toString();
        this.itsLayout = null;
    }  // constructor()


    /**
     * Set the trace log writer.
     * @param theLogWriter
     *
     */
    public void setTraceLogWriter(LogWriter theLogWriter) 
    {
        this.itsTraceLogWriter = theLogWriter;
    }  // setTraceLogWriter


    /**
     * Set the error log writer.
     * @param theLogWriter
     *
     */
    public void setErrorLogWriter(LogWriter theLogWriter) 
    {
        this.itsErrorLogWriter = theLogWriter;
    }  // setErrorLogWriter


    /**
     * Add a filter to the end of the filter list.
     * @param theFilter
     *
     */
    public void addFilter(Filter theFilter) 
    {
        // itsLastFilter keeps the tail, so a new filter is linked through its next field without
        // walking the chain.
        if (this.itsFirstFilter == null)
        {
            this.itsLastFilter = theFilter;
            this.itsFirstFilter = theFilter;
        }
        else
        {
            this.itsLastFilter.next = theFilter;
            this.itsLastFilter = theFilter;
        }
    }  // addFilter


    /**
     * Returns the head Filter.
     * @return Filter
     *
     */
    public Filter getFilter() 
    {
        return this.itsFirstFilter;
    }  // getFilter


    /**
     * Clear the filters chain.
     *
     */
    public void clearFilters() 
    {
        this.itsFirstFilter = null;
        this.itsLastFilter = null;
    }  // clearFilters


    /**
     * Release any resources allocated within the appender such as file
     * handles, network connections, etc.
     * Does nothing.
     *
     */
    public void close() 
    {
    }  // close


    /**
     * Applies the threshold and the filter chain, then appends the event.
     * @param theEvent The event to log.
     *
     */
    public synchronized void doAppend(LoggingEvent theEvent) 
    {
        // A null threshold lets every level through.
        if (this.itsThreshold != null)
        {
            if (!theEvent.getLevel().isGreaterOrEqual(this.itsThreshold)) 
            {
                return;
            }
        }

        Filter aFilter = this.itsFirstFilter;

        while (aFilter != null) 
        {
            // DENY drops the event, ACCEPT skips the remaining filters and appends, and NEUTRAL
            // asks the next filter. An empty chain appends.
            switch(aFilter.decide(theEvent)) 
            {
                case Filter.DENY: return;
                case Filter.NEUTRAL: aFilter = aFilter.next; break;
                case Filter.ACCEPT: aFilter = null; break;
                default: break;
            }
        }

        // Write to the trace or error stream
        this.append(theEvent);
    }  // doAppend


    /**
     * The append method branches to trace or error LogWriter based on
     * event level.
     * @param theEvent
     *
     */
    public void append(LoggingEvent theEvent)
    {
        // ERROR and any higher level go to the error log; all lower levels go to the trace log.
        if (theEvent.getLevel().isGreaterOrEqual(Level.ERROR))
        {
            this.appendError(theEvent);
        }
        else
        {
            this.appendTrace(theEvent);
        }
    }  // append


    /**
     * Append message to error logger.
     * @param theEvent
     *
     */
    private void appendError(LoggingEvent theEvent)
    {
        if (this.itsErrorLogWriter != null)
        {
            this.logEvent(theEvent, this.itsErrorLogWriter);
        }
        else
        {
            // Without a LogWriter the event is printed to System.err, with no entry markers or
            // locking.
            this.logEvent(theEvent, System.err);
        }
    }  // appendError


    /**
     * Append message to trace logger.
     * @param theEvent
     *
     */
    private void appendTrace(LoggingEvent theEvent)
    {
        if (this.itsTraceLogWriter != null)
        {
            this.logEvent(theEvent, this.itsTraceLogWriter);
        }
        else
        {
            this.logEvent(theEvent, System.err);
        }
    }  // appendTrace


    /**
     * Handle logging of messages within a log entry by locking LogWriter.
     * @param theEvent
     * @param theLog
     *
     */
    private void logEvent(LoggingEvent theEvent, LogWriter theLog)
    {
        // startEntry() and endEntry() bracket the message and throwable lines, so they stay
        // together between markers and lines from other threads cannot fall between them.
        theLog.startEntry();
        if (this.itsLayout == null)
        {
            // Without a layout, the message's toString() is printed on its own line.
            theLog.println(theEvent.getMessage().toString());
        }
        else
        {
            // Layout output is printed as is, with no line separator added.
            theLog.print(this.itsLayout.format(theEvent));
        }


        // Throwable lines are printed here only when there is no layout or the layout does not
        // render them itself.
        if ((this.itsLayout == null) || this.itsLayout.ignoresThrowable())
        {
            String[] aStringList = theEvent.getThrowableStrRep();
            if (aStringList != null)
            {
                for (int anIndex = 0; anIndex < aStringList.length; ++anIndex)
                {
                    theLog.println(aStringList[anIndex]);
                }
            }
        }
        theLog.endEntry();
    }  // logEvent


    /**
     * Send event directly to stream.
     * @param theEvent
     * @param theStream
     *
     */
    private void logEvent(LoggingEvent theEvent, PrintStream theStream)
    {
        if (this.itsLayout == null)
        {
            theStream.println(theEvent.getMessage().toString());
        }
        else
        {
            theStream.print(this.itsLayout.format(theEvent));
        }


        if ((this.itsLayout == null) || this.itsLayout.ignoresThrowable())
        {
            String[] aStringList = theEvent.getThrowableStrRep();
            if (aStringList != null)
            {
                for (int anIndex = 0; anIndex < aStringList.length; ++anIndex)
                {
                    theStream.println(aStringList[anIndex]);
                }
            }
        }
    }  // logEvent


    /**
     * Set error handler.
     * @param theErrorHandler
     *
     */
    public synchronized void setErrorHandler(ErrorHandler theErrorHandler) 
    {
        // A null handler is refused with a warning, and the current one is kept.
        if(theErrorHandler != null)
        {
            this.itsErrorHandler = theErrorHandler;
        }
        else
        {
            LogLog.warn("Parameter theErrorHandler must be non-null");
        }
    }  // setErrorHandler


    /**
     * Returns the current error handler.
     * @return ErrorHandler
     *
     */
    public ErrorHandler getErrorHandler() 
    {
        return this.itsErrorHandler;
    }  // getErrorHandler


    /**
     * Set the layout.
     * @param theLayout
     *
     */
    public void setLayout(Layout theLayout) 
    {
        this.itsLayout = theLayout;
    }  // setLayout


    /**
     * Get the current layout.
     * @return Layout
     *
     */
    public Layout getLayout() 
    {
        return this.itsLayout;
    }  // getLayout


    /**
     * Set the appender name.
     * @param theName
     *
     */
    public void setName(String theName) 
    {
        this.itsName = theName;
    }  // setName


    /**
     * Get the appender name.
     * @return String
     *
     */
    public String getName() 
    {
        return this.itsName;
    }  // getName


    /**
     * Activate options
     *
     */
    public void activateOptions() 
    {
    }  // activateOptions


    /**
     * Returns true since a writer requires a layout.
     * @return boolean
     *
     */
    public boolean requiresLayout() 
    {
        // Returns true, although append also handles a null layout by printing the bare message.
        return true;
    }  // requiresLayout


    /**
     * Set the Appender threshold.
     * @param theLevel
     *
     */
    public void setThreshold(Level theLevel) 
    {
        this.itsThreshold = theLevel;
    }  // setThreshold


    /**
     * Get the Appender threshold.
     * @return Level
     *
     */
    public Level getThreshold() 
    {
        return this.itsThreshold;
    }  // getThreshold


}
