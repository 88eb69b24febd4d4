package com.torvodor.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides the interface a logging strategy for rolling the logs from one to
 * the next.
 *
 */
public interface LogRollingStrategy {
    /**
     * Indicates if the logs should be rolled over.
     *
     * @return boolean Returns true if the logs should be rolled over.
     */
    public boolean needsRolling();

    /**
     * Called when the logs should be rolled over.  This provides the next
     * available OutputStream where data should be logged to.
     *
     * @return OutputStream The OutputStream of the next log to use.
     * @exception IOException if there is an I/O error.
     */
    public OutputStream nextLog() throws IOException;
}
