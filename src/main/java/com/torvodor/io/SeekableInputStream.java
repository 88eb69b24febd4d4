package com.torvodor.io;

import java.io.IOException;

/**
 * SeekableInputStream is an input stream that can seek to any position.
 * The native decoder calls back through these names.
 */
public interface SeekableInputStream
{
    /**
     * Keep the names and signatures unchanged, since the native decoder calls back through them.
     */
    public int read() throws IOException;

    public int read(byte[] theB) throws IOException;

    public int read(byte[] theB, int theOff, int theLen) throws IOException;

    public int skip(int theCount) throws IOException;

    public int skipBytes(int theN) throws IOException;

    /**
     * Positions are absolute byte offsets held as long, like getFilePointer and length.
     */
    public void seek(long thePos) throws IOException;

    public long getFilePointer() throws IOException;

    public long length() throws IOException;

    public void close() throws IOException;

    public int getIOPriority();

    public void setIOPriority(int thePriority);
}
