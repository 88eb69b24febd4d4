package com.torvodor.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

/**
 * SeekableFileInputStream implements a SeekableInputStream with a RandomAccessFile.
 *
 */
public class SeekableFileInputStream extends RandomAccessFile implements SeekableInputStream
{
    private int itsIOPriority;

    private static final Logger itsLogger = Logger.getLogger(SeekableFileInputStream.class);
    
    
    /**
     * Constructor creates file input stream with default priority.
     */
    public SeekableFileInputStream(String theName) throws FileNotFoundException
    {
        // Captures the constructing thread's priority now; it is not re-read on later calls from
        // other threads.
        this(theName, Thread.currentThread().getPriority());

    }  // SeekableFileInputStream()


    /**
     * Constructor creates file input stream with default priority.
     */
    public SeekableFileInputStream(File theFile) throws FileNotFoundException
    {
        this(theFile, Thread.currentThread().getPriority());

    }  // SeekableFileInputStream()


    /**
     * Constructor creates file input stream with specified priority.
     */
    public SeekableFileInputStream(String theName, int theIOPriority) throws FileNotFoundException
    {
        super(theName, "r");
        itsIOPriority = theIOPriority;

    }  // SeekableFileInputStream()


    /**
     * Constructor creates file input stream with specified priority.
     */
    public SeekableFileInputStream(File theFile, int theIOPriority) throws FileNotFoundException
    {
        super(theFile, "r");
        itsIOPriority = theIOPriority;

    }  // SeekableFileInputStream()


    /**
     * @return count of bytes skipped.
     */
    public int skip(int theCount) throws IOException
    {
        // Saved first so the finally block can put it back.
        int oldPriority = Thread.currentThread().getPriority();

        try
        {
            long pos = this.getFilePointer();
            long len = this.length();

            // pos + theCount is computed as a long, so it cannot overflow. With pos 90, length 100
            // and theCount 20, the method returns 10 and leaves the pointer at 100.
            if (pos + theCount >= len)
            {
                // Cannot skip more than the number of remaining bytes.
                // Just put the file pointer at the end.
                theCount = (int)(len - pos);

                // The I/O priority is applied only for the seek, so reading the pointer and length
                // runs at the caller's priority.
                Thread.currentThread().setPriority(itsIOPriority);
                this.seek(len);
            }
            else
            {
                Thread.currentThread().setPriority(itsIOPriority);
                this.seek(pos + theCount);
            }

            return theCount;
        }
        catch(IOException anException)
        {
            // The failure is logged and rethrown unchanged, as in every method here.
            itsLogger.error("Caught exception: skip count = " + theCount, anException);
            throw anException;
        }
        finally
        {
            // Restored even when the call throws, so the caller's thread does not keep the I/O
            // priority.
            Thread.currentThread().setPriority(oldPriority);
        }

    }  // skip


    /**
     * Reads a byte.
     * @return -1 for end of file, else an int value in the range 0 to 255.
     */
    public int read() throws IOException
    {
        int oldPriority = Thread.currentThread().getPriority();

        try
        {
            // setPriority throws IllegalArgumentException outside Thread.MIN_PRIORITY to
            // Thread.MAX_PRIORITY, so itsIOPriority must lie in that range. It is also capped at
            // the thread group's maximum.
            Thread.currentThread().setPriority(itsIOPriority);
            return super.read();
        }
        catch(IOException anException)
        {
            itsLogger.error("Caught exception", anException);
            throw anException;
        }
        finally
        {
            Thread.currentThread().setPriority(oldPriority);
        }

    }  // read


    /**
     * Read bytes into a buffer.
     */
    public int read(byte[] theB, int theOff, int theLen) throws IOException
    {
        int oldPriority = Thread.currentThread().getPriority();

        try
        {
            Thread.currentThread().setPriority(itsIOPriority);
            return super.read(theB,theOff,theLen);
        }
        catch(IOException anException)
        {
            itsLogger.error("Caught exception: theB.length = " + theB.length + ", theOff = " + theOff + ", theLen = " + theLen, anException);
            throw anException;
        }
        finally
        {
            Thread.currentThread().setPriority(oldPriority);
        }

    }  // read


    /**
     * Read bytes into a buffer.
     */
    public int read(byte[] theB) throws IOException
    {
        int oldPriority = Thread.currentThread().getPriority();

        try
        {
            Thread.currentThread().setPriority(itsIOPriority);
            return super.read(theB);
        }
        catch(IOException anException)
        {
            itsLogger.error("Caught exception: theB.length = " + theB.length, anException);
            throw anException;
        }
        finally
        {
            Thread.currentThread().setPriority(oldPriority);
        }

    }  // read


    /**
     * Skip bytes.
     */
    public int skipBytes(int theN) throws IOException
    {
        int oldPriority = Thread.currentThread().getPriority();

        try
        {
            Thread.currentThread().setPriority(itsIOPriority);
            return super.skipBytes(theN);
        }
        catch(IOException anException)
        {
            itsLogger.error("Caught exception: skip count = " + theN, anException);
            throw anException;
        }
        finally
        {
            Thread.currentThread().setPriority(oldPriority);
        }

    }  // skipBytes


    public int getIOPriority()
    {
        return itsIOPriority;

    }  // getIOPriority


    public void setIOPriority(int thePriority)
    {
        // Takes effect on the next read or skip, and no range check is made here.
        itsIOPriority = thePriority;

    }  // setIOPriority


}  // SeekableFileInputStream
