package com.torvodor.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The DefaultLogRollingStrategy rolls logs over to the next log (<file> is renamed
 * to 1-<file>, and each existing <n>-<file> is renamed to <n+1>-<file>), keeping
 * DEFAULT_LOGS_TO_RETAIN previous logs.  When this number of logs is reached
 * the oldest rolled log is deleted.
 *
 * <p>Note that whether something needs rolling is determined solely by the size
 * of the log file.  Currently hard coded to roll logs that are greater than
 * 1MB.
 *
 * <p>The default number of logs to retain is currently 30, which can be changed
 * by setting the System property "torvodor.defaultlogrollingstrategy.numlogstoretain"
 * to a non-negative integer.
 *
 */
public class DefaultLogRollingStrategy implements LogRollingStrategy {
    /**
     * The name of the currect log file.
     */
    protected String itsFilename;

    /**
     * The current log file.
     */
    protected File itsFile;

    /**
     * The number of logs to retain
     */
    public static int DEFAULT_LOGS_TO_RETAIN = 30;

    static {
        try {
            String aProperty = System.getProperty("torvodor.defaultlogrollingstrategy.numlogstoretain");
            if (aProperty != null) {
                // A value that is not an integer makes parseInt throw, and the catch below turns
                // that into 30. A negative value is reset to 30 here. Zero is kept and means no
                // rolled logs are retained.
                DEFAULT_LOGS_TO_RETAIN = Integer.parseInt(aProperty);
                if (DEFAULT_LOGS_TO_RETAIN < 0) {
                    DEFAULT_LOGS_TO_RETAIN = 30;
                }
            }
        } catch (Exception anException) {
            DEFAULT_LOGS_TO_RETAIN = 30;
        }
    }

    DefaultLogRollingStrategy(String theFilename) throws IOException {
        itsFilename = theFilename;
        itsFile = new File(theFilename);
        // Creates an empty file only if none exists, so an existing log is kept and appended to.
        itsFile.createNewFile();
    }

    /**
     * Determines if logs should be rolled due to size.
     *
     * @return Returns true if the file should be rolled.
     */
    public boolean needsRolling() {
        // The file must be strictly more than 1,048,576 bytes, so a file of exactly 1 MB is not
        // rolled.
        return (itsFile.length() > (1024 * 1024));
    }

    /**
     * Provides the next log.  This rolls the old logs over and handles
     * opening the next log.
     *
     * @return OutputStream The next log to write to.
     * @exception IOException if there is an I/O error.
     */
    public OutputStream nextLog() throws IOException {
        // createNewFile returns true only when the file did not exist, and a new empty file never
        // needs rolling.
        if (!itsFile.createNewFile()) {
            if (needsRolling()) {
                // prune excess files and rename this one
                doRollLogs();

                // now create a new file and use it
                itsFile.createNewFile();
            }
        }

        return new FileOutputStream(itsFile.getAbsolutePath(), true);
    }

    /**
     * Does the actual rolling of the logs.  Renames the current log as 1-foo
     * and moves any previous logs up by numbers.  Discards the oldest log if
     * there are DEFAULT_LOGS_TO_RETAIN logs.
     */
    protected void doRollLogs() {
        File aParent = itsFile.getParentFile();
        String aName = itsFile.getName();
        // With 3 logs to retain, 3-foo is deleted, 2-foo becomes 3-foo, 1-foo becomes 2-foo, then
        // foo becomes 1-foo. Each rename target was freed by the step before it.
        File aRenameToFile = new File(aParent, DEFAULT_LOGS_TO_RETAIN + "-" + aName);

        // remove the last log
        aRenameToFile.delete();

        // rename the previous logs
        for (int aCount = DEFAULT_LOGS_TO_RETAIN - 1; aCount > 0; aCount--) {
            File aRenameFromFile = new File(aParent, String.valueOf(aCount) + "-" + aName);
            aRenameFromFile.renameTo(aRenameToFile);
            aRenameToFile = aRenameFromFile;
        }

        // now we can rename the current log
        if (DEFAULT_LOGS_TO_RETAIN > 0) {
            itsFile.renameTo(aRenameToFile);
        } else {
            // but if logs to retain is zero, just remove the current log
            itsFile.delete();
        }
    }

}
