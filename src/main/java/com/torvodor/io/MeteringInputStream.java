package com.torvodor.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Filter stream that counts the total bytes read or skipped.
 *
 */
public class MeteringInputStream extends FilterInputStream
{
    /**
     * Total number of bytes read or skipped.
     */

    private long itsTotalBytesRead;

    /**
     * Constructor creates filter stream based on specified stream.
     */
    public MeteringInputStream(InputStream theStream)
    {
        super(theStream);

    }  // constructor


    /**
     * @return count of bytes read.
     */
    public long getTotalBytesRead()
    {
        return this.itsTotalBytesRead;
    }  // getTotalBytesRead


    /**
     * @return false
     */
    public boolean markSupported()
    {
        // Mark is refused, so reset cannot make bytes be read, and counted, twice.
        return false;
    }  // markSupported


    /**
     * Reads a byte.
     * @return -1 for end of file, else an int value in the range 0 to 255.
     */
    public int read() throws IOException
    {
        int aCount = super.read();

        // -1 marks end of stream and is not counted.
        if (aCount >= 0)
        {
            this.itsTotalBytesRead++;
        }

        return aCount;

    }  // read


    /**
     * Read bytes into a buffer.
     */
    public int read(byte[] theB, int theOff, int theLen) throws IOException
    {
        int count = 0;

        count = super.read(theB,theOff,theLen);

        // Only positive results are counted, so -1 at end of stream and 0 for a zero-length
        // request add nothing.
        if (count > 0)
        {
            this.itsTotalBytesRead += count;
        }

        return count;

    }  // read


    /**
     * Read bytes into a buffer.
     */
    public int read(byte[] buf) throws IOException
    {
        // super delegates to read(byte[], int, int), which does the counting
        return super.read(buf);

    }  // read


    /**
     * Skip bytes, counting them as read.
     */
    public long skip(long n) throws IOException
    {
        long theCount = super.skip(n);

        // Skipped bytes count as read, so the total is the stream position reached.
        if (theCount > 0)
        {

            this.itsTotalBytesRead += theCount;
        }

        return theCount;

    }  // skip


}  // MeteringInputStream
