/*
 * Exercises the logging writers, the log4j bridge and the small I/O and locking helpers. Each test
 * builds its own writer or stream over a temporary file or an in-memory buffer, drives it, then
 * reads back the text or counts. The log4j tests change the root logger or install appenders and
 * undo that afterwards, so later tests see the usual configuration.
 */
package com.torvodor.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvodor.nativelogger.NativeLogger;
import com.torvodor.synch.Mutex;
import com.torvodor.util.ReferenceCounted;
import com.zennerel.logging.Log4JInitializerCommon;

public class LoggingAndIoTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public interface SampleTraceFlags
    {
        public static final short FLAG_SCAN = 1;
        public static final short FLAG_PARSE = 2;
        public static final short FLAG_EMIT = 3;
    }

    @Test
    public void logWriterMarksEntriesAndRollsOverAtOneMegabyte() throws Exception
    {
        File aLog = new File(folder.getRoot(), "server.log");
        LogWriter aWriter = new LogWriter(aLog.getPath());
        // 1100 entries of 1000 characters come to about 1,100,000 characters before markers, past
        // 1024 * 1024 = 1,048,576, so the writer must roll over at least once. The rolled file
        // gets a "1-" prefix and the current file restarts below the limit.
        String aLine = "x".repeat(1000);
        for (int i = 0; i < 1100; i++)
        {
            aWriter.startEntry();
            aWriter.println(aLine);
            aWriter.endEntry();
        }
        aWriter.close();
        File aRolled = new File(folder.getRoot(), "1-server.log");
        assertTrue(aRolled.exists());
        assertTrue(aRolled.length() > 1024 * 1024);
        String aCurrent = Files.readString(aLog.toPath());
        // Each entry is framed by an opening and a closing marker line, so the current file begins
        // with an opening marker.
        assertTrue(aCurrent.startsWith("-------------------> "));
        assertTrue(aCurrent.contains("<------------------- "));
        assertTrue(aCurrent.length() < 1024 * 1024);

        StringWriter aText = new StringWriter();
        LogWriter anOff = new LogWriter(aText);
        // Text printed while the writer is off is dropped, not held for later.
        anOff.off();
        anOff.println("hidden");
        anOff.on();
        anOff.println("shown");
        anOff.flush();
        assertEquals("shown" + System.lineSeparator(), aText.toString());
    }

    @Test
    public void simpleLogWriterWritesPlainLines() throws Exception
    {
        File aLog = new File(folder.getRoot(), "simple.log");
        SimpleLogWriter aWriter = new SimpleLogWriter(aLog.getPath());
        aWriter.startEntry();
        aWriter.println("one line");
        aWriter.endEntry();
        aWriter.close();
        assertTrue(Files.readString(aLog.toPath()).contains("one line"));
    }

    @Test
    public void traceWriterWritesOnlyActiveFlags() throws Exception
    {
        StringWriter aText = new StringWriter();
        TraceWriter aWriter = new TraceWriter(aText);
        assertTrue(aWriter.registerTraceFlags(SampleTraceFlags.class.getName()));
        assertEquals("FLAG_PARSE", aWriter.getName(SampleTraceFlags.FLAG_PARSE));
        // Names may be separated by commas or spaces; the unknown name is ignored and FLAG_PARSE
        // stays off.
        aWriter.setList("FLAG_SCAN, FLAG_EMIT UNKNOWN");
        assertTrue(aWriter.isTraced(SampleTraceFlags.FLAG_SCAN));
        assertFalse(aWriter.isTraced(SampleTraceFlags.FLAG_PARSE));
        assertTrue(aWriter.isTraced(Long.valueOf(1L << SampleTraceFlags.FLAG_EMIT)));

        aWriter.println("scanned", SampleTraceFlags.FLAG_SCAN);
        aWriter.println("parsed", SampleTraceFlags.FLAG_PARSE);
        // Clearing a flag by name stops its later lines, so only the first "scanned" line reaches
        // the text.
        aWriter.clear("FLAG_SCAN");
        aWriter.println("scanned again", SampleTraceFlags.FLAG_SCAN);
        aWriter.flush();
        assertEquals("scanned" + System.lineSeparator(), aText.toString());
    }

    @Test
    public void appenderSendsErrorsToTheErrorWriterAndTheRestToTheTraceWriter() throws Exception
    {
        ByteArrayOutputStream aTrace = new ByteArrayOutputStream();
        ByteArrayOutputStream anError = new ByteArrayOutputStream();
        LogWriterLog4jAppender anAppender = new LogWriterLog4jAppender();
        anAppender.setTraceLogWriter(new LogWriter(aTrace));
        anAppender.setErrorLogWriter(new LogWriter(anError));
        Logger aRoot = Logger.getRootLogger();
        Level aLevel = aRoot.getLevel();
        // DEBUG lets the info line reach the appender; the finally block restores the old level
        // and removes the appender so other tests keep the usual logging.
        aRoot.setLevel(Level.DEBUG);
        aRoot.addAppender(anAppender);
        try
        {
            Logger.getLogger("test").info("an info line");
            Logger.getLogger("test").error("an error line", new IllegalStateException("broken"));
            // NativeLogger output also reaches this appender; as a warning it lands in the trace
            // text, not the error text.
            NativeLogger.warn("a native warning");
        }
        finally
        {
            aRoot.removeAppender(anAppender);
            aRoot.setLevel(aLevel);
        }
        String aTraceText = aTrace.toString("UTF-8");
        String anErrorText = anError.toString("UTF-8");
        assertTrue(aTraceText.contains("an info line"));
        assertTrue(aTraceText.contains("a native warning"));
        assertFalse(aTraceText.contains("an error line"));
        assertTrue(anErrorText.contains("an error line"));
        // The error writer gets the exception class and its message as well as the log line.
        assertTrue(anErrorText.contains("java.lang.IllegalStateException: broken"));
    }

    @Test
    public void relativeLogFilesLandUnderTheLogRoot() throws Exception
    {
        Properties aProperties = new Properties();
        aProperties.setProperty("log4j.logger.init.test", "INFO, F");
        aProperties.setProperty("log4j.appender.F", "org.apache.log4j.FileAppender");
        aProperties.setProperty("log4j.appender.F.File", "init.log");
        aProperties.setProperty("log4j.appender.F.layout", "org.apache.log4j.PatternLayout");
        aProperties.setProperty("log4j.appender.F.layout.ConversionPattern", "%m%n");
        Log4JInitializerCommon.initializeTorvodorLogs(aProperties, folder.getRoot().getPath());
        File aLog = new File(folder.getRoot(), "log" + File.separator + "init.log");
        assertEquals(aLog.getPath(), aProperties.getProperty("log4j.appender.F.File"));
        Logger.getLogger("init.test").info("initialized");
        assertEquals("initialized" + System.lineSeparator(), Files.readString(aLog.toPath()));
        // Removes the file appender so the logger stops writing to the temporary file after the
        // test.
        LogManager.getLogger("init.test").removeAllAppenders();
    }

    @Test
    public void meteringAndSeekableStreamsCountSeekAndRead() throws Exception
    {
        MeteringInputStream aMetering = new MeteringInputStream(new ByteArrayInputStream(new byte[100]));
        aMetering.read();
        aMetering.read(new byte[10]);
        aMetering.skip(20);
        // 1 byte from read(), 10 from read(byte[10]) and 20 from skip(20) make 31, so skipped
        // bytes count as read.
        assertEquals(31, aMetering.getTotalBytesRead());
        assertFalse(aMetering.markSupported());

        File aFile = folder.newFile("data.bin");
        byte[] aData = new byte[64];
        for (int i = 0; i < aData.length; i++)
            aData[i] = (byte) i;
        Files.write(aFile.toPath(), aData);
        try (SeekableFileInputStream aStream = new SeekableFileInputStream(aFile))
        {
            // Byte i holds the value i, so each read shows the position. Seeking to 10 reads 10
            // and leaves position 11. Skipping 5 reaches 16, and reading four bytes gives 16 to 19
            // and leaves position 20. skip(100) stops at the end after 64 - 20 = 44 bytes, so the
            // next read returns -1.
            aStream.seek(10);
            assertEquals(10, aStream.read());
            assertEquals(5, aStream.skip(5));
            byte[] aBuffer = new byte[4];
            assertEquals(4, aStream.read(aBuffer));
            assertArrayEquals(new byte[] {16, 17, 18, 19}, aBuffer);
            assertEquals(44, aStream.skip(100));
            assertEquals(-1, aStream.read());
        }
    }

    @Test
    public void nameFiltersMatchIgnoringCase()
    {
        // Matching ignores case in both the name and the suffix; a null directory argument is
        // accepted here.
        assertTrue(new SuffixNameFilter(".dcm").accept(null, "IMAGE.DCM"));
        assertFalse(new SuffixNameFilter(".dcm").accept(null, "image.jpg"));
        PreAndSuffixNameFilter aFilter = new PreAndSuffixNameFilter("1-", ".log");
        // Both the prefix and the suffix must match; the second name fails on its prefix.
        assertTrue(aFilter.accept(null, "1-Server.LOG"));
        assertFalse(aFilter.accept(null, "2-server.log"));
    }

    @Test
    public void mutexIsReentrantAndOwned() throws Exception
    {
        // The same thread may lock again, so trylock succeeds and the hold count is two. Another
        // thread's trylock fails, and after two unlocks a later thread gets the mutex within its
        // timeout. That later thread ends without unlocking, so an unlock from this thread must
        // throw NotOwnerException.
        Mutex aMutex = new Mutex();
        aMutex.lock();
        assertTrue(aMutex.trylock());
        // A one-element array lets the lambdas report a result, since a lambda cannot assign a
        // local variable.
        boolean[] anOtherGot = new boolean[1];
        Thread anOther = new Thread(() -> anOtherGot[0] = aMutex.trylock());
        anOther.start();
        anOther.join();
        assertFalse(anOtherGot[0]);
        aMutex.unlock();
        aMutex.unlock();
        Thread aLater = new Thread(() -> {
            try
            {
                anOtherGot[0] = aMutex.trylock(1000);
            }
            catch (InterruptedException e)
            {
                anOtherGot[0] = false;
            }
        });
        aLater.start();
        aLater.join();
        assertTrue(anOtherGot[0]);
        try
        {
            aMutex.unlock();
            throw new AssertionError("unlocked a mutex another thread owns");
        }
        catch (Mutex.NotOwnerException e)
        {
            // expected
        }
    }

    /**
     * Counts dispose calls so the test can see when the reference count reaches zero.
     */
    static class Resource extends ReferenceCounted
    {
        private static final long serialVersionUID = 1L;
        int itsDisposals;

        protected void dispose()
        {
            itsDisposals++;
        }
    }

    @Test
    public void referenceCountedDisposesAtZero()
    {
        // The count starts at 1. Grabbing raises it to 2, and the first free drops it back to 1
        // without disposal. The second free reaches 0 and disposes once, after which a grab
        // throws.
        Resource aResource = new Resource();
        assertEquals(1, aResource.getReferenceCount());
        aResource.grabInstance();
        aResource.freeInstance();
        assertEquals(0, aResource.itsDisposals);
        aResource.freeInstance();
        assertEquals(1, aResource.itsDisposals);
        try
        {
            aResource.grabInstance();
            throw new AssertionError("grabbed a disposed instance");
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage().contains("too many calls to freeInstance()"));
        }
    }
}
