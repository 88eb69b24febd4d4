package com.torvodor.io;

import com.torvodor.synch.Mutex;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * LogWriter manages log and trace output, delimiting entries with entry markers.
 *
 */
public class LogWriter extends PrintWriter
{
    protected String itsIndentString = null;
    protected String itsFilename = null;
    protected PrintWriter itsPrintWriter = null;
    /**
     * Counts characters passed to the write methods, not bytes. Line separators written by println
     * go straight to itsPrintWriter and are not counted.
     */
    protected long itsCharacterCount = 0;
    /**
     * Set only by the file-name constructor, so only logs opened by name are ever rolled.
     */
    protected LogRollingStrategy itsLogRollingStrategy = null;
    private static class BitBucketWriter extends Writer
    {
        /**
         * Constructor
         */
        public BitBucketWriter()
        {

        }  // constructor


        /**
         * API: Override of Writer method signature method.  Does nothing.
         */
        public void close()
        {

        }  // close


        /**
         * API: Override of Writer method signature method.  Does nothing.
         */
        public void flush()
        {

        }  // flush


        /**
         * API: Override of Writer method signature method.  Does nothing.
         */
        public void write(char[] buf) throws IOException
        {

        }  // write


        /**
         * API: Override of Writer method signature method.  Does nothing.
         */
        public void write(char[] buf, int off, int len) throws IOException
        {

        }  // write


        /**
         * API: Override of Writer method signature method.  Does nothing.
         */
        public void write(int c) throws IOException
        {

        }  // write


        /**
         * API: Override of Writer method signature method.  Does nothing.
         */
        public void write(String str) throws IOException
        {

        }  // write


        /**
         * API: Override of Writer method signature method.  Does nothing.
         */
        public void write(String str, int off, int len) throws IOException
        {

        }  // write

    }  // BitBucketWriter


    /**
     * One instance serves every LogWriter, since it keeps no state.
     */
    private static final BitBucketWriter itsBitBucket = new BitBucketWriter();
    private String itsEntryEndMarker = "<-------------------";
    private String itsEntryStartMarker = "------------------->";
    /**
     * Incremented once per startEntry(), while the entry lock is held.
     */
    private int itsEntryCounter = 0;
    private FileDescriptor itsFd = null;
    /**
     * Set once per entry, so the start and end markers carry the same time.
     */
    private GregorianCalendar itsCurrentEntryTime = new GregorianCalendar();
    private boolean itsOn = true;

    /**
     * Date formatter.
     */
    private SimpleDateFormat itsFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Mutex used to protect the LogWriter from overlapping log messages.
     */
    protected Mutex itsMutex = new Mutex();

    /**
     * Constructor associates log with an open file descriptor.
     *
     * @param theFileDescriptor file descriptor associated with a file open
     * for writing
     */
    public LogWriter(FileDescriptor theFileDescriptor)
    {
        // PrintWriter needs a Writer, but all output goes to itsPrintWriter, so the base class
        // gets a writer that discards everything.
        super(itsBitBucket);
        // No auto-flush; output reaches the file descriptor when flush() or endEntry() runs.
        itsPrintWriter = new PrintWriter(new FileOutputStream(theFileDescriptor));
        itsFd = theFileDescriptor;
    }  // constructor


    /**
     * Constructor associates a log with a file
     *
     * @param theFilename log filename.
     */
    public LogWriter(String theFilename) throws IOException
    {
        super(itsBitBucket);
        itsLogRollingStrategy = new DefaultLogRollingStrategy(theFilename);
        // nextLog() rolls an existing file over 1 MB before opening it for append.
        itsPrintWriter = new PrintWriter(itsLogRollingStrategy.nextLog());
    }  // constructor


    /**
     * Constructor associates a log with a ByteArrayOutputStream
     *
     * @param theStream ByteArrayOutputStream
     */
    public LogWriter(ByteArrayOutputStream theStream)
    {
        super(itsBitBucket);
        // A ByteArrayOutputStream argument picks this constructor ahead of the OutputStream one.
        // Both write without auto-flush.
        itsPrintWriter = new PrintWriter(theStream);
    }  // constructor


    /**
     * Constructor associates a log with a Writer
     *
     * @param theWriter The writer to which to write log messages.
     */
    public LogWriter(Writer theWriter)
    {
        super(itsBitBucket);

        // No auto-flush; entries are flushed in endEntry().
        itsPrintWriter = new PrintWriter(theWriter, false);
    }  // constructor


    /**
     * Constructor associates a log with a Writer with autoflush option.
     *
     * @param theWriter The writer to which to write log messages.
     * @param theFlushFlag If true, the writer will flush after the log data
     *     has been written.
     */
    public LogWriter(Writer theWriter,
            boolean theFlushFlag)
    {
        super(itsBitBucket);

        itsPrintWriter = new PrintWriter(theWriter, theFlushFlag);
    }  // constructor


    /**
     * Constructor associates a log with an OutputStream
     *
     * @param theStream The OutputStream to which to write log messages.
     */
    public LogWriter(OutputStream theStream)
    {
        super(itsBitBucket);

        // As in the Writer single argument constructor, no auto-flush
        itsPrintWriter = new PrintWriter(theStream, false);
    }  // constructor


    /**
     * Constructor associates a log with an OutputStream with autoflush option.
     *
     * @param theStream The OutputStream to which to write log messages.
     * @param theFlushFlag If true, the writer will flush after the log data
     *     has been written.
     */
    public LogWriter(OutputStream theStream,
            boolean theFlushFlag)
    {
        super(itsBitBucket);

        itsPrintWriter = new PrintWriter(theStream, theFlushFlag);
    }  // constructor


    /**
     * Turn off writing.
     */
    public void off()
    {
        // Taking the mutex means the state does not change in the middle of another thread's
        // entry.
        internalLock();
        itsOn = false;
        internalUnlock();
    }  // off


    /**
     * Turn on writing.
     */
    public void on()
    {
        internalLock();
        itsOn = true;
        internalUnlock();
    }  // on


    /**
     * Get the state of log writing.
     *
     * @return true if log is on (writing)
     */
    public boolean isOn()
    {
        return itsOn;
    }  // isOn


    /**
     * Get a lock associated with the log writer.  A thread can execute a sequence
     * of LogWriter calls uninterrupted, starting with lock, putting data to the
     * log, and ending with unlock as follows.
     *
     * <pre>
     * try
     * {
     *   itsLog.lock();
     *   itsLog.println("some text");
     *   itsLog.writeStuff(anObject);
     * }
     * finally
     * {
     *   itsLog.unlock();
     * }
     * </pre>
     *
     * @exception RuntimeException if thread waiting for lock is interrupted
     */
    protected void lock()
    {
        // lock() and unlock() must be paired, in try/finally as shown above. startEntry() and
        // endEntry() use the same mutex.
        internalLock();
    }  // lock


    /**
     * Sister method to lock().
     */
    protected void unlock()
    {
        internalUnlock();
    }  // unlock


    /**
     * Starts an entry: locks the log, rolls it over if needed and writes the
     * start marker.
     */
    public void startEntry()
    {
        // The lock is held from here until endEntry(), so every startEntry() needs a matching
        // endEntry() or other threads block.
        this.lock();

        if (itsLogRollingStrategy != null)
        {
            // Rolling is checked only at the start of an entry, so one entry can carry the file
            // past 1 MB. The next entry then triggers the roll.
            if (itsLogRollingStrategy.needsRolling())
            {
                itsPrintWriter.flush();
                // The old stream is closed before nextLog() renames its file to 1-<name>.
                itsPrintWriter.close();

                try
                {
                    itsPrintWriter = new PrintWriter(itsLogRollingStrategy.nextLog());
                }
                catch (Exception anException)
                {
                    // A failure to open the next log is only printed. The entry continues, and
                    // endEntry() still releases the lock.
                    anException.printStackTrace();
                }
            }
        }

        itsCurrentEntryTime.setTime(new Date());
        itsEntryCounter++;
        markStart();
    }  // startEntry


    /**
     * Useful template method for ending an entry in a trace/log file.
     */
    public void endEntry()
    {
        markEnd();
        // flush() does nothing while the log is off, but the unlock still happens.
        flush();
        this.unlock();
    }


    protected void markStart()
    {
        String aName = Thread.currentThread().getName();
        // An empty or null thread name is shown as <UNKNOWN>, so the marker keeps the same number
        // of fields.
        if (aName == null || aName.length() == 0)
        {
            aName = "<UNKNOWN>";
        }
        // The line holds the marker, the timestamp, the entry number (e.g. 7), the thread name
        // (e.g. main) and the identity hash in base 16 (255 prints as ff).
        println(itsEntryStartMarker + " " + itsFormatter.format(itsCurrentEntryTime.getTime()) + " " + itsEntryCounter + " " + aName + " " + Long.toString(System.identityHashCode(Thread.currentThread()),16));
    }  // markStart


    protected void markEnd()
    {
        String aName = Thread.currentThread().getName();
        if (aName == null || aName.length() == 0)
        {
            aName = "<UNKNOWN>";
        }
        // Same fields as the start marker, so start and end lines with equal counter and hash
        // belong to one entry.
        println(itsEntryEndMarker + " " + itsFormatter.format(itsCurrentEntryTime.getTime()) + " " + itsEntryCounter + " " + aName + " " + Long.toString(System.identityHashCode(Thread.currentThread()),16));
    }  // markEnd


    /**
     * Set the indent string used when indenting log entries.
     */
    public void setIndent(String theString)
    {
        itsIndentString = theString;
    } // setIndent


    /**
     * Retrieve the indent current string.
     */
    public String getIndent()
    {
        return itsIndentString;
    } // getIndent



    /**
     * Indent the current log line with the itsIndentString.
     */
    public void indent()
    {
        if (getIndent() != null)
        {
            // Printed through print(), so no indent is written while the log is off.
            this.print(getIndent());
        }
    }


    /**
     * Log might be a graphical log and if so it needs leading HTML for entries.
     * @param theString String in <i>aClientStream.print(getEntryStartMarker());</i>
     */
    public void setEntryStartMarker(String theString)
    {
        itsEntryStartMarker = theString;
    } // setEntryStartMarker


    /**
     * Retrieve the current entry start marker.
     */
    public String getEntryStartMarker()
    {
        return itsEntryStartMarker;
    } // getEntryStartMarker


    /**
     * Log might be a graphical log and if so it needs trailing HTML for entries.
     * @param theString String in <i>aClientStream.print(getEntryEndMarker());</i>
     */
    public void setEntryEndMarker(String theString)
    {
        itsEntryEndMarker = theString;
    } // setEntryEndMarker


    /**
     * Retrieve the ending marker string.
     */
    public String getEntryEndMarker()
    {
        return itsEntryEndMarker;
    }  // getEntryEndMarker


    /**
     * API: Override of PrintWriter method.  Does nothing if log off.
     */
    public void flush()
    {
        if (this.isOn())
        {
            itsPrintWriter.flush();
        }
    }  // flush


    /**
     * Close the stream used in the constructor.  This is important because with a
     * raw stream, this object must be told to release the resources in order to
     * release control of the associated file.
     */
    public void close()
    {
        // Held while the writer is closed and cleared, so a println cannot run between those two
        // steps.
        synchronized (this)
        {
            // After this the writer is null. off() below makes later write, print and println
            // calls return without touching it.
            itsPrintWriter.close();
            itsPrintWriter = null;
            itsFd = null;
            this.off();
        }
    }  // close


    /**
     * API: Override of PrintWriter method signature method.
     * Returns the error state of the underlying writer.
     */
    public boolean checkError()
    {
        return itsPrintWriter.checkError();
    }  // checkError


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void write(int c)
    {
        if (this.isOn())
        {
            itsCharacterCount++;
            itsPrintWriter.write(c);
        }
    }  // write


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void write(char[] cbuf, int off, int len)
    {
        if (this.isOn())
        {
            itsCharacterCount += len;
            itsPrintWriter.write(cbuf, off, len);
        }
    }  // write


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void write(char[] cbuf)
    {
        if (this.isOn())
        {
            itsCharacterCount += cbuf.length;
            itsPrintWriter.write(cbuf);
        }
    }  // write


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void write(String s, int off, int len)
    {
        if (this.isOn())
        {
            itsCharacterCount += len;
            itsPrintWriter.write(s, off, len);
        }
    }  // write


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void write(String s)
    {
        if (this.isOn())
        {
            itsCharacterCount += s.length();
            itsPrintWriter.write(s);
        }
    }  // write


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void print(boolean b)
    {
        if (this.isOn())
        {
            // The print methods route through write(String), so the text is counted once and
            // checked against isOn() again.
            write(b ? "true" : "false");
        }
    }  // print


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void print(char c)
    {
        if (this.isOn())
        {
            write(String.valueOf(c));
        }
    }  // print


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void print(int i)
    {
        if (this.isOn())
        {
            write(String.valueOf(i));
        }
    }  // print


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void print(long l)
    {
        if (this.isOn())
        {
            write(String.valueOf(l));
        }
    }  // print


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void print(float f)
    {
        if (this.isOn())
        {
            write(String.valueOf(f));
        }
    }  // print


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void print(double d)
    {
        if (this.isOn())
        {
            write(String.valueOf(d));
        }
    }  // print


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void print(char[] s)
    {
        // write() itself checks whether the log is on
        write(s);
    }  // print


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void print(String s)
    {
        if (this.isOn())
        {
            // write(String) reads s.length(), so null is printed as the text null instead.
            if (s == null)
            {
                s = "null";
            }
            write(s);
        }
    }  // print


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void print(Object obj)
    {
        if (this.isOn())
        {
            write(String.valueOf(obj));
        }
    }  // print


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void println()
    {
        if (this.isOn())
        {
            itsPrintWriter.println();
        }
    }  // println


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void println(boolean x)
    {
        if (this.isOn())
        {
           // synchronized (this) only excludes close() and other println calls on this object.
           // Whole entries are kept apart by the mutex taken in startEntry().
           synchronized (this)
            {
                print(x);
                itsPrintWriter.println();
            }
        }
    }  // println


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void println(char x)
    {
        if (this.isOn())
        {
           synchronized (this)
            {
                print(x);
                itsPrintWriter.println();
            }
        }
    }  // println


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void println(int x)
    {
        if (this.isOn())
        {
           synchronized (this)
            {
                print(x);
                itsPrintWriter.println();
            }
        }
    }  // println


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void println(long x)
    {
        if (this.isOn())
        {
           synchronized (this)
            {
                print(x);
                itsPrintWriter.println();
            }
        }
    }  // println


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void println(float x)
    {
        if (this.isOn())
        {
           synchronized (this)
            {
                print(x);
                itsPrintWriter.println();
            }
        }
    }  // println


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void println(double x)
    {
        if (this.isOn())
        {
           synchronized (this)
            {
                print(x);
                itsPrintWriter.println();
            }
        }
    }  // println


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     * @param x array to be printed, and newline added
     */
    public void println(char[] x)
    {
        if (this.isOn())
        {
           synchronized (this)
            {
                // print(char[]) reads the array length, so a null array throws
                // NullPointerException.
                print(x);
                itsPrintWriter.println();
            }
        }
    }  // println


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     * @param x string to be printed, and newline added
     */
    public void println(String x)
    {
        if (this.isOn())
        {
           synchronized (this)
            {
                print(x);
                itsPrintWriter.println();
            }
        }
    }  // println


    /**
     * API: Override of PrintWriter method signature method.  Does nothing if log off.
     */
    public void println(Object x)
    {
        if (this.isOn())
        {
           synchronized (this)
            {
                print(x);
                itsPrintWriter.println();
            }
        }
    }  // println


    /**
     * Lock the log.
     */
    protected void internalLock()
    {
        try
        {
            itsMutex.lock();
        }
        catch (InterruptedException anException)
        {
            // Interruption is turned into an unchecked exception, so lock() and the entry methods
            // need not declare InterruptedException.
            throw new RuntimeException("LogWriter interrupted while waiting for lock");
        }
    }  // internalLock


    /**
     * Unlock the log.
     */
    protected void internalUnlock()
    {
        itsMutex.unlock();
    }  // internalUnlock


}
