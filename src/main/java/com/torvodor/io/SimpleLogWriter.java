package com.torvodor.io;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SimpleLogWriter extends LogWriter {

    public SimpleLogWriter(FileDescriptor theFileDescriptor) {
        super(theFileDescriptor);
    }
    
    public SimpleLogWriter(String theFilename) throws IOException, FileNotFoundException {
        super(theFilename);
    }

    /**
     * Useful template method for starting an entry in a trace/log file.
     */
    public void startEntry()
    {
        // Only takes the lock, so there is no rolling check, no entry counter and no start or end
        // marker.
        this.lock();
    }  // startEntry


    /**
     * Useful template method for ending an entry in a trace/log file.
     */
    public void endEntry()
    {
        this.flush();
        this.unlock();
    }  // endEntry

}
