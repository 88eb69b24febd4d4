/*
 * Gives subclasses manual reference counting: a new or deserialized instance starts at count 1,
 * grabInstance raises it, freeInstance lowers it and calls the subclass's dispose when it reaches
 * 0, and finalize disposes whatever is still held when the object is collected. Count changes
 * happen under the instance's monitor. When the tracing system property is true at class load,
 * each grab, free and dispose is saved as a stack-capturing record in one static list shared by
 * all instances. printTraceRecords sorts that list to show each object's history, and
 * checkDisposeCallChainOK inspects stack frames to reject dispose calls that come from anywhere
 * else.
 */
package com.torvodor.util;

import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Extend from this class to get reference counting ability.
 */

public abstract class ReferenceCounted implements ReferenceCountedI, Serializable
{
    //*****************************************************************
    // Construction, initialization, and finalization:

    public ReferenceCounted()
    {
        super();
        // The creator owns the first reference, so a single freeInstance with no grabInstance is
        // enough to dispose the object.
        initTransients();
    }

    
    //*****************************************************************
    // ReferenceCountedI interface:

    public synchronized void freeInstance()
    {
        if (itsReferenceCountTracing)
        {
            addTraceRecord(new ReferenceCountTraceRecord(this, ReferenceCountTraceRecord.FREE, itsReferenceCount));
        }
        // The decrement comes before the test, so dispose runs only on the step from 1 to 0.
        // Example: count 1, free gives 0 and disposes; a second free gives -1 and reaches the
        // underflow branch below with "1 excess calls" instead of disposing again.
        if (--itsReferenceCount == 0)
        {
            if (itsReferenceCountTracing)
            {
                addTraceRecord(new ReferenceCountTraceRecord(this, ReferenceCountTraceRecord.DISPOSE, itsReferenceCount));
            }
            dispose();
        }
        // Underflow is only logged, never thrown, and the count is left negative.
        if (itsReferenceCount < 0)
        {
            StringBuffer aBuffer = null;
            if (itsReferenceCountTracing)
            {
                aBuffer = new StringBuffer(1024);
                aBuffer.append("reference count < 0 in freeInstance() - too many calls to freeInstance() for object " + super.toString() + " (" + (-itsReferenceCount) + " excess calls).\n");
                aBuffer.append(getTraceRecords(this));
                itsLogger.error(aBuffer.toString());
            }
            else
            {
                itsLogger.error("reference count < 0 in freeInstance() - too many calls to freeInstance() for object " + super.toString() + " (" + (-itsReferenceCount) + " excess calls).",
                                new RuntimeException("reference count underflowed"));
            }
        }
    }

    
    public synchronized void grabInstance()
    {
        if (itsReferenceCountTracing)
        {
            addTraceRecord(new ReferenceCountTraceRecord(this, ReferenceCountTraceRecord.GRAB, itsReferenceCount));
        }
        // A result of 1 or less means the count was 0 or negative beforehand, so the object was
        // already disposed. Example: count 0 becomes 1 and the message reports 2-1 = 1 excess
        // call. The count stays incremented when the exception is thrown.
        if (++itsReferenceCount <= 1)
        {
            if (itsReferenceCountTracing)
            {
                StringBuffer aBuffer = new StringBuffer(1024);
            	aBuffer.append("Initial reference count <= 0 in grabInstance()"+ " - too many calls to freeInstance() for object " + super.toString() + " (" + (2-itsReferenceCount) + " excess calls).");
                aBuffer.append(getTraceRecords(this));
                itsLogger.warn(aBuffer.toString());
            }
            throw new RuntimeException("initial reference count <= 0 in grabInstance() - too many calls to freeInstance() for object " + super.toString() + " (" + (2-itsReferenceCount) + " excess calls).");
        }
    }

    //*****************************************************************
    // Command methods:

    /** Called to release resources held by this object
     *  This method calls automatically when reference count == 0
     */
    protected abstract void dispose();


    /** Called to perform cleanup on the object
     *  Simulate a dispose call if freeInstance() wasn't previously done
     * @throws Throwable
     */
    protected void finalize() throws Throwable
    {
        try
        {
            synchronized(this)
            {
                // Any non-zero count, positive or negative, is logged as a possible leak.
                if (itsReferenceCount != 0L)
                {
                    if (itsReferenceCountTracing )
                    {
                        String aBuffer = "Possible native resource leak: finalize() called on " + super.toString() + " with itsReferenceCount = " + itsReferenceCount + " (should be 0)\n" + getTraceRecords(this);
                        itsLogger.warn(aBuffer);
                    }
                    else
                    {
                        itsLogger.warn("Possible native resource leak: finalize() called on " + super.toString() + " with itsReferenceCount = " + itsReferenceCount + " (should be 0)");
                    }
                }
            }
        }
        finally
        {
            synchronized(this)
            {
                // Only a positive count is cleaned up here, inside finally so it runs even if the
                // logging above fails. With tracing on, freeInstance is repeated so every step is
                // recorded and dispose runs once at 0; without tracing, the count is zeroed and
                // dispose is called directly.
                if (itsReferenceCount > 0)
                {
                    if (itsReferenceCountTracing)
                    {
                        while (itsReferenceCount > 0)
                        {
                            freeInstance();
                        }
                    }
                    else
                    {
                        itsReferenceCount = 0;
                        dispose();
                    }
                }
            }
        }
        super.finalize();
    }


    //*****************************************************************
    // Query methods:

    public synchronized long getReferenceCount()
    {
        return itsReferenceCount;
    }


    //*****************************************************************
    // Internal methods:

    public Object readResolve()
        throws ObjectStreamException
    {
        // The count is transient, so a deserialized instance arrives with 0; this resets it to 1
        // just as the constructor does.
        initTransients();
        return this;
    }


    private void initTransients()
    {
        // The GRAB record is added only for a fresh count of 0, which is the case both in the
        // constructor and after deserialization.
        if (itsReferenceCount == 0L && itsReferenceCountTracing)
        {
            addTraceRecord(new ReferenceCountTraceRecord(this, ReferenceCountTraceRecord.GRAB, itsReferenceCount));
        }
        itsReferenceCount = 1L;
    }


    public synchronized String toString()
    {
        StringBuffer aBuffer = new StringBuffer(64);
        aBuffer.append(super.toString());
        aBuffer.append( "[itsReferenceCount = ").append(itsReferenceCount).append("]");
        return aBuffer.toString();
    }


    /**
     * This method is called by derived.dispose()
     * in dispose() we assume that it is called only by
     * ReferenceCounted methods freeInstance() or finalize().
     * As this prevents people from coding it WRONG !!!
     */
    public void checkDisposeCallChainOK()
    {
        // With tracing off, every call passes without any stack inspection.
        if (! itsReferenceCountTracing) return;
        RuntimeException anException = new RuntimeException("dispose() invoked directly instead of through ReferenceCounted's freeInstance or finalize methods");
        // Frame 0 is this method, frame 1 is the dispose that called it, and frame 2 is whatever
        // invoked that dispose.
        StackTraceElement[] aTrace = anException.getStackTrace();
        if (aTrace.length > 2)
        {
            StackTraceElement aDisposeCaller = aTrace[2];
            StackTraceElement aDisposeImpl = aTrace[1];
            if ("dispose".equals(aDisposeImpl.getMethodName()))
            {
				String aDisposeCallerClassName = aDisposeCaller.getClassName();
				try
				{
						Class aDisposeCallerClass = Class.forName(aDisposeCallerClassName);
				    Class aDisposeCallerSuperClass = aDisposeCallerClass.getSuperclass();
				    // This accepts a subclass's dispose calling super.dispose(): the calling
				    // class's superclass is the class whose dispose made this check, and the
				    // calling method is also named dispose.
				    if(aDisposeImpl.getClassName().equals(aDisposeCallerSuperClass.getName()))
				    {
						if ("dispose".equals(aDisposeCaller.getMethodName()))
						{
						    return;
						}
				    }
				}
				catch (Exception aForNameException)
				{
                    // Ignore - means we couldn't check the class.
				}
            }
        }
        if (aTrace.length > 2)
        {
			String aLine = aTrace[2].toString();
			// Otherwise the call is accepted when dispose was reached from ReferenceCounted's
			// freeInstance or finalize, matched on the text form of the stack frame.
			if (aLine != null && aLine.startsWith("com.torvodor.util.ReferenceCounted.freeInstance")
				|| aLine.startsWith("com.torvodor.util.ReferenceCounted.finalize"))
			{
				return;
			}
        }
        // The exception was built at the start of this method, so its stack trace shows the direct
        // caller.
        throw anException;
    }

    /**
     * A trace record extends Exception so that constructing it captures the stack at the grab,
     * free or dispose site; toString prints that stack starting after its first frame.
     */
    private static class ReferenceCountTraceRecord extends Exception
        implements Comparable
    {
        public ReferenceCountTraceRecord(ReferenceCounted theObject,
                                         byte theType,
                                         long theCurrentReferenceCount)
        {
            super();
            itsObjectID = createObjectID(theObject);
            itsType = theType;
            itsCurrentReferenceCount = theCurrentReferenceCount;
            itsTimestamp = System.currentTimeMillis();
            synchronized (ReferenceCountTraceRecord.class)
            {
                // The sequence number is taken under the class lock, which gives a strict order
                // between records that share a millisecond timestamp.
                itsSequenceNumber = itsTraceSequenceNumberCounter++;
            }
        }

        public String getObjectID()
        {
            return itsObjectID;
        }

        public static String createObjectID(Object theObject)
        {
            return theObject == null ? null : (theObject.getClass().getName() + "@" + Long.toString(System.identityHashCode(theObject), 16));
        }

        /**
         * Records are ordered by object ID, then timestamp, then sequence number. This groups each
         * object's records together in time order, and because sequence numbers differ, a TreeSet
         * never treats two records as duplicates.
         */
        public int compareTo(Object theObject)
        {
            ReferenceCountTraceRecord aCompareTo = (ReferenceCountTraceRecord)theObject;
            int anIDCompare = itsObjectID.compareTo(aCompareTo.itsObjectID);
            if (anIDCompare < 0)
            {
                return -1;
            }
            if (anIDCompare > 0)
            {
                return 1;
            }
            if (itsTimestamp < aCompareTo.itsTimestamp)
            {
                return -1;
            }
            if (itsTimestamp > aCompareTo.itsTimestamp)
            {
                return 1;
            }
            if (itsSequenceNumber < aCompareTo.itsSequenceNumber)
            {
                return -1;
            }
            if (itsSequenceNumber > aCompareTo.itsSequenceNumber)
            {
                return 1;
            }
            return 0;
        }

        public static String typeToTypeDisplayString(byte theType)
        {
            switch (theType)
            {
            case GRAB: return "GRAB INSTANCE";
            case FREE: return "FREE INSTANCE";
            case DISPOSE: return "DISPOSE";
            }
            return "UNKNOWN TYPE (" + theType + ")";
        }

        public static String typeToMethodString(byte theType)
        {
            switch (theType)
            {
            case GRAB: return "grabInstance()";
            case FREE: return "freeInstance()";
            case DISPOSE: return "dispose()";
            }
            return "Unknown";
        }

        public String toString()
        {
            StringBuffer aBuffer = new StringBuffer(64);
            aBuffer.append("*** ");
            aBuffer.append(typeToTypeDisplayString(itsType));
            aBuffer.append(":\n\n");
            aBuffer.append(itsObjectID);
            aBuffer.append(".");
            aBuffer.append(typeToMethodString(itsType));
            aBuffer.append(" Ref Count = ");
            aBuffer.append(itsCurrentReferenceCount);
            if (itsType != DISPOSE)
            {
                aBuffer.append(" => ");
                // Shows the count after the operation: FREE subtracts one and GRAB adds one, for
                // example "Ref Count = 2 => 1".
                aBuffer.append(itsType == FREE ? itsCurrentReferenceCount - 1 : itsCurrentReferenceCount + 1);
            }
            aBuffer.append(" at ");
            aBuffer.append(formatTimestamp(itsTimestamp));
            aBuffer.append(" called from:\n");
            StackTraceElement[] aTrace = getStackTrace();
            for (int anIndex = 1; anIndex < aTrace.length; anIndex++)
            {
                aBuffer.append("\t");
                aBuffer.append(aTrace[anIndex].toString());
                aBuffer.append("\n");
            }
            return aBuffer.toString();
        }

        /**
         * SimpleDateFormat is not thread-safe, so the shared formatter is used only while holding
         * the class lock.
         */
        private static final synchronized String formatTimestamp(long theTimestamp)
        {
            return itsTimestampFormat.format(new Date(theTimestamp));
        }
        
        private static final SimpleDateFormat itsTimestampFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS");
        private final String itsObjectID;
        private final byte itsType;
        private final long itsCurrentReferenceCount;
        private long itsTimestamp;
        private long itsSequenceNumber;
        public static final byte GRAB = 0;
        public static final byte FREE = 1;
        public static final byte DISPOSE = 2;
        private static long itsTraceSequenceNumberCounter;
        private static final long serialVersionUID = 2958393262657022813L;
    }

    private static void addTraceRecord(ReferenceCountTraceRecord theRecord)
    {
        if (itsReferenceCountTracing)
        {
            // The list is shared by all instances, so adds and printing both lock on it.
            synchronized(itsReferenceCountTraceRecords)
            {
            	itsReferenceCountTraceRecords.add(theRecord);
            }
        }
    }


    public static String getTraceRecords(ReferenceCounted theObject)
    {
        StringWriter aWriter = new StringWriter(1024);
        printTraceRecords(theObject, new PrintWriter(aWriter));
        return aWriter.toString();
    }


    public static void printTraceRecords(PrintWriter theWriter)
    {
        printTraceRecords(null, theWriter);
    }


    public static void printTraceRecords(ReferenceCounted theObject,
                                         PrintWriter theWriter)
    {
        if (itsReferenceCountTracing)
        {
            // A null object means records for every object are printed.
            String anID = (theObject == null ? null : ReferenceCountTraceRecord.createObjectID(theObject));
            synchronized (itsReferenceCountTraceRecords)
            {
                // The records are copied into a sorted set while the list lock is held, so
                // printing sees a consistent snapshot.
                TreeSet aSet = new TreeSet(itsReferenceCountTraceRecords);
                theWriter.println("ReferenceCounted operation history:\n");
                Iterator aList = aSet.iterator();
                boolean anObjectStarted = false;
                while (aList.hasNext())
                {
                    ReferenceCountTraceRecord aRecord = (ReferenceCountTraceRecord)aList.next();
                    // When an ID is given, records belonging to other objects are skipped.
                    if (anID == null || anID.equals(aRecord.getObjectID()))
                    {
                        theWriter.println(aRecord);
                    }
                    else
                    {
                        continue;
                    }
                    if (anID == null)
                    {
                        continue;
                    }
                    if (anID.equals(aRecord.getObjectID()))
                    {
                        anObjectStarted = true;
                    }
                    else if (anObjectStarted)
                    {
                        break;
                    }
                }
            }
        }
    }

    //*****************************************************************
    // Attributes:
	
    private static LinkedList itsReferenceCountTraceRecords = new LinkedList();
    /**
     * The count is held per instance and read and written under the instance lock, except in
     * initTransients.
     */
    private transient long itsReferenceCount;
    private static final Logger itsLogger = Logger.getLogger(ReferenceCounted.class);
    public static final String REFERENCE_COUNT_TRACING_PROPERTY_NAME = "com.torvodor.util.ReferenceCounted.tracing";
    /**
     * Read once at class load; Boolean.getBoolean is true only when the system property's value
     * equals "true", ignoring case.
     */
    public static final boolean itsReferenceCountTracing = Boolean.getBoolean(REFERENCE_COUNT_TRACING_PROPERTY_NAME);
    private static final long serialVersionUID = 3690472713423609379L;
}
