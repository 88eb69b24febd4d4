package com.torvodor.util;

import java.io.InterruptedIOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * A queue of input buffers passed between a producer and a consumer.  The
 * InputBufferQueue encapsulates logic for buffer queueing, end-of-file
 * conditions, autoflush, and recycling of buffers to a completion queue.
 * <p>
 */
public class InputBufferQueue implements Interruptible
{

    /**
     * Constructs an <code>InputBufferQueue</code>.
     *
     * @param theCompletionQueue
     *      the {@link InputBufferQueue} on which the flush
     *      operation must place the buffers on the
     *      <code>InputBufferQueue</code> that are removed from the
     *      incoming queue
     */
    public InputBufferQueue(InputBufferQueue theCompletionQueue)
    {
        // The completion queue may be null, in which case recycled and flushed buffers are
        // discarded. New queues start flushable, without autoflush.
        itsPendingQueue = new LinkedList<>();
        itsCompletedQueue = theCompletionQueue;
        itsFlushable = true;
        itsPutObservers = new LinkedList<>();
    }

    /**
     * Adds a put observer, to be notified of queue put operations,
     * before the buffer is actually queued.
     *
     * @param theObserver
     *      <code>PutObserver</code> instance
     */
    public void addPutObserver(PutObserver theObserver)
    {
        synchronized (itsPutObservers)
        {
            itsPutObservers.add(theObserver);
        }
    }

    /**
     * Removes the specified put observer.
     *
     * @param theObserver
     *      <code>PutObserver</code> instance
     */
    public void removePutObserver(PutObserver theObserver)
    {
        synchronized (itsPutObservers)
        {
            itsPutObservers.remove(theObserver);
        }
    }

    /**
     * Removes all put observers.
     */
    public void removePutObservers()
    {
        synchronized (itsPutObservers)
        {
            itsPutObservers.clear();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvodor.util.Interruptible#interrupt()
     */
    @Override
    public void interrupt()
    {
        synchronized (itsPendingQueue)
        {
            itsInterrupted = true;
            itsPendingQueue.notifyAll();
        }

    }

    /**
     * Adds a buffer to this queue.
     *
     * @param theBuffer
     *      the buffer to be added to the queue
     */
    public void put(InputBuffer theBuffer)
    {
        // Observers run before the lock is taken and see every put, including EOF markers and
        // buffers that are then dropped, rejected or passed straight on by autoflush.
        firePutNotification(theBuffer);
        synchronized (itsPendingQueue)
        {
            // if we are placing EOF on the input queue
            if (theBuffer == null)
            {
                // EOF markers are ignored when the queue is configured
                // not to use them
                if (itsNoEOFMarkers)
                {
                    // With EOF markers disabled, a null put is dropped without setting the EOF
                    // flag, so a get on an empty queue keeps blocking.
                    return;
                }

                // if we have already placed EOF on the input queue
                if (itsEOFReceivedOnInput)
                {
                    // A second EOF is ignored, so the queue never holds more than one null entry.
                    return;
                }
                // Once set, this stays true until reset, even after flush. From then on, any
                // non-null put throws and every blocking get returns EOF after the queue drains.
                itsEOFReceivedOnInput = true;

                // if we are configured to auto-flush
                if (itsFlushable && itsAutoFlush)
                {
                    // notify the completion queue
                    if (itsCompletedQueue != null)
                    {
                        // This queue's lock is still held while the completion queue's put takes
                        // that queue's lock.
                        itsCompletedQueue.put(theBuffer);
                    }

                    // short-circuit memory queue
                    return;
                }
            }
            // if we are placing a non-null buffer on the input queue
            else
            {
                // if we have already placed EOF on the input queue
                if (itsEOFReceivedOnInput)
                {
                    // getBytesProcessed takes the same monitor again, which Java locks allow.
                    throw new RuntimeException("Attempted input (buffer == "
                            + theBuffer + ") after EOF on input signaled after "
                            + getBytesProcessed() + " bytes processed - "
                            + "thread = " + Thread.currentThread());
                }

                // if we are configured to auto-flush
                if (itsFlushable && itsAutoFlush)
                {
                    // notify the completion queue
                    if (itsCompletedQueue != null)
                    {
                        itsCompletedQueue.put(theBuffer);
                    }

                    // short-circuit memory queue
                    return;
                }
            }

            if (itsLogger.isDebugEnabled())
            {
                if (theBuffer == null)
                {
                    itsLogger.debug("put EOF");
                }
                else
                {
                    // Non-null buffers must be ByteArrayInputBuffer instances, since the debug log
                    // and the byte counting in get and tryGet cast to it.
                    itsLogger.debug("put buffer with ID "
                            + theBuffer.getID() + " of length "
                            + ((ByteArrayInputBuffer) theBuffer)
                                    .getBytesAvailable());
                }
            }

            // add the buffer to the queue
            itsPendingQueue.add(theBuffer);

            // notify any queue waiters that we've put something on the queue
            if (itsPendingQueue.size() == 1)
            {
                itsPendingQueue.notify();
            }
        }
    }

    /**
     * Retrieves the next buffer from the queue, blocking indefinitely.
     *
     * @return
     *      the next buffer from the queue, or <code>null</code> if EOF
     * 
     * @throws InterruptedIOException
     */
    public InputBuffer get() throws InterruptedIOException
    {
        synchronized (itsPendingQueue)
        {
            // Under autoflush nothing is queued, because put forwards buffers and setAutoFlush has
            // already flushed, so EOF is returned without blocking.
            if (itsFlushable && itsAutoFlush)
            {
                if (itsLogger.isDebugEnabled())
                {
                    itsLogger.debug("get returns EOF due to autoflush");
                }

                return null;
            }

            while (true)
            {
                // if there's anything on the queue
                if (itsPendingQueue.size() != 0)
                {
                    // retrieve the first item on the queue
                    InputBuffer aBuffer = itsPendingQueue.removeFirst();
                    // A null taken from the queue is the EOF marker. Later calls also return null,
                    // because the EOF flag stays set.
                    if (aBuffer != null)
                    {
                        itsBytesProcessed += ((ByteArrayInputBuffer) aBuffer)
                                .getBytesAvailable();
                        if (itsLogger.isDebugEnabled())
                        {
                            itsLogger.debug("get returns buffer with ID "
                                    + aBuffer.getID() + " of length "
                                    + ((ByteArrayInputBuffer) aBuffer)
                                            .getBytesAvailable());
                        }
                    }
                    else if (itsLogger.isDebugEnabled())
                    {
                        itsLogger.debug("get returns EOF (from queue)");
                    }

                    // return the buffer from the queue
                    return aBuffer;
                }
                else
                {
                    // if we're at EOF
                    if (itsEOFReceivedOnInput)
                    {
                        if (itsLogger.isDebugEnabled())
                        {
                            itsLogger.debug("get returns EOF "
                                    + "(previously received)");
                        }

                        // return the EOF signal
                        return null;
                    }
                    else
                    {
                        // The interrupted flag fails only a get that would block. Buffers already
                        // queued are still handed out after interrupt(). The flag stays set until
                        // reset.
                        if (itsInterrupted)
                        {
                            throw new InterruptedIOException(
                                    "Blocked get() operation interrupted");
                        }

                        try
                        {
                            // Registering the thread lets flush interrupt it while it waits. The
                            // finally block takes it out again however the wait ends.
                            itsPendingQueueWaiters.add(Thread.currentThread());
                            // wait for something else to go on the queue
                            itsPendingQueue.wait();
                        }
                        catch (InterruptedException anIgnored)
                        {
                            throw new InterruptedIOException(
                                    "Blocked get() operation interrupted");
                        }
                        finally
                        {
                            itsPendingQueueWaiters
                                    .remove(Thread.currentThread());
                        }

                        // The flag is checked again after waking, because interrupt() uses
                        // notifyAll to release every waiter, including one that was woken with the
                        // queue still empty. Looping back also covers spurious wakeups.
                        if (itsInterrupted)
                        {
                            throw new InterruptedIOException(
                                    "Blocked get() operation interrupted");
                        }
                    }
                }
            }
        }
    }

    /**
     * Retrieves the next block of buffers from the queue, blocking indefinitely
     * until at least one buffer is available, but returning quickly with any
     * buffers that are already available above and beyond one.
     *
     * @param theList
     *      a linked list onto which the retrieved list of buffers will be added
     *
     * @return
     *      the number of buffers added to the list, which is zero if EOF was
     *      previously detected
     *
     * @throws InterruptedIOException
     */
    public int get(LinkedList<InputBuffer> theList) throws InterruptedIOException
    {
        // Everything queued is drained in one call. A queued EOF is added to the list as null and
        // counted, so a positive count can include the marker. Zero means autoflush is on or EOF
        // was already consumed.
        int aReturnCount = 0;
        synchronized (itsPendingQueue)
        {
            if (itsFlushable && itsAutoFlush)
            {
                // return zero buffers
                return 0;
            }

            while (true)
            {
                // if there's anything on the queue
                if (itsPendingQueue.size() != 0)
                {
                    // for each item in the queue
                    while (itsPendingQueue.size() > 0)
                    {
                        // retrieve the first item on the queue
                        ByteArrayInputBuffer aBuffer = (ByteArrayInputBuffer) itsPendingQueue
                                .removeFirst();
                        // Nothing can follow a null in the queue, so an EOF added here is always
                        // last in the list.
                        if (aBuffer != null)
                        {
                            itsBytesProcessed += aBuffer.getBytesAvailable();
                            if (itsLogger.isDebugEnabled())
                            {
                                itsLogger.debug("get returns buffer with ID "
                                        + aBuffer.getID() + " of length "
                                        + aBuffer.getBytesAvailable());
                            }
                        }
                        else if (itsLogger.isDebugEnabled())
                        {
                            itsLogger.debug("get returns EOF");
                        }

                        // add the buffer (or EOF marker) to the list
                        theList.add(aBuffer);

                        // increment the return count
                        ++aReturnCount;
                    }

                    // return from the operation indicating how many buffers
                    // are in the list
                    return aReturnCount;
                }
                else
                {
                    // if we're at EOF
                    if (itsEOFReceivedOnInput)
                    {
                        // return zero
                        return 0;
                    }
                    else
                    {
                        if (itsInterrupted)
                        {
                            throw new InterruptedIOException(
                                    "Blocked get() operation interrupted");
                        }

                        try
                        {
                            itsPendingQueueWaiters.add(Thread.currentThread());
                            // wait for something else to go on the queue
                            itsPendingQueue.wait();
                        }
                        catch (InterruptedException anIgnored)
                        {
                            throw new InterruptedIOException(
                                    "Blocked get() operation interrupted");
                        }
                        finally
                        {
                            itsPendingQueueWaiters
                                    .remove(Thread.currentThread());
                        }

                        if (itsInterrupted)
                        {
                            throw new InterruptedIOException(
                                    "Blocked get() operation interrupted");
                        }

                    }

                }
            }
        }
    }

    /**
     * Attempts to retrieve a buffer from the queue, returning immediately.
     *
     * @return
     *      the first available buffer from the queue, <code>null</code> if
     *      there are no buffers available, or an instance of the
     *      {@link #EOF} marker if there are no more buffers ever coming
     *      to the queue
     */
    public InputBuffer tryGet()
    {
        synchronized (itsPendingQueue)
        {
            // Null means only that the queue is empty right now. This method never blocks and
            // ignores autoflush and the interrupted flag.
            if (itsPendingQueue.size() == 0)
            {
                return null;
            }

            InputBuffer aBuffer = itsPendingQueue.removeFirst();
            if (aBuffer != null)
            {
                itsBytesProcessed += ((ByteArrayInputBuffer) aBuffer)
                        .getBytesAvailable();
            }
            else
            {
                // The sentinel lets callers tell EOF apart from an empty queue. Compare it with ==
                // against EOF.
                aBuffer = EOF;
            }

            return aBuffer;
        }
    }

    /**
     * Returns the number of items on the queue.
     *
     * @return
     *      the number of queued items, including a queued EOF marker
     */
    public int size()
    {
        synchronized (itsPendingQueue)
        {
            return itsPendingQueue.size();
        }
    }

    /**
     * Places a buffer onto the <i>completed queue</i>, which recycles it to
     * the incoming queue of another <code>InputBufferQueue</code> instance.
     *
     * @param theBuffer
     *      the buffer that was completed
     */
    public void completed(InputBuffer theBuffer)
    {
        if (itsCompletedQueue != null)
        {
            itsCompletedQueue.put(theBuffer);
        }
    }

    /**
     * Flushes (or empties) the queue.
     * <p>
     * Any threads blocked waiting on the queue are interrupted, and all
     * queued buffers are recycled to the completion queue, if there is one.
     * Nothing happens if the queue is not flushable.
     */
    public void flush()
    {
        synchronized (itsPendingQueue)
        {
            if (!itsFlushable)
            {
                return;
            }

            // Waiters are woken with Thread.interrupt, which makes their wait throw
            // InterruptedException and leave get with InterruptedIOException. Clearing the set
            // here turns the waiters' own removal in finally into a no-op.
            for (Thread aThread : itsPendingQueueWaiters)
            {
                aThread.interrupt();
            }

            itsPendingQueueWaiters.clear();

            // retrieve all of the buffers from the queue; the iteration
            // ends either when we reach the end of the queue (in which
            // case the buffer reference will be null) or when we retrieve
            // the EOF marker from the queue
            InputBuffer aBuffer;
            // Buffers are taken through tryGet, so flushed buffers still add to the processed byte
            // count. Nothing can follow a queued EOF, because put rejects buffers after EOF.
            while ((aBuffer = tryGet()) != null && aBuffer != EOF)
            {
                // recycle the buffer, if we have a completion queue
                if (itsCompletedQueue != null)
                {
                    itsCompletedQueue.put(aBuffer);
                }
            }

            // if EOF was dequeued, pass it on, if we have a completion queue
            if (aBuffer == EOF && itsCompletedQueue != null)
            {
                // EOF is forwarded as null so the completion queue also sees end of input. The
                // local EOF flag is left unchanged.
                itsCompletedQueue.put(null);
            }
        }
    }

    /**
     * Returns whether the queue is being automatically flushed.
     *
     * @return
     *      <code>true</code> if the input buffer queue is being automatically
     *      flushed, <code>false</code> otherwise
     */
    public boolean isAutoFlush()
    {
        synchronized (itsPendingQueue)
        {
            return itsAutoFlush;
        }
    }

    /**
     * Sets whether the queue is being automatically flushed.
     * <p>
     * While autoflush is on (and the queue is flushable), buffers put on the
     * queue are passed straight to the completion queue and <code>get</code>
     * operations return EOF immediately.
     *
     * @param theAutoFlush
     *      <code>true</code> if the input buffer queue should be automatically
     *      flushed, <code>false</code> otherwise
     */
    public void setAutoFlush(boolean theAutoFlush)
    {
        synchronized (itsPendingQueue)
        {
            // Flushing runs whether autoflush is turned on or off. Turning it on empties the queue
            // into the completion queue.
            itsAutoFlush = theAutoFlush;

            // flush the queue to reflect any changes made to the autoflush
            // state
            flush();
        }
    }

    /**
     * Resets the input buffer queue to a default state, flushing the queue
     * and resetting relevant attributes for reuse of the queue.
     */
    public void reset()
    {
        synchronized (itsPendingQueue)
        {
            // flush the queue
            flush();

            // reset all necessary items
            itsEOFReceivedOnInput = false;
            // Flushable, the no-EOF-marker setting and the put observers survive a reset. If the
            // queue is not flushable, the flush above does nothing and queued buffers remain.
            itsAutoFlush = false;
            itsBytesProcessed = 0;
            itsInterrupted = false;
        }
    }

    /**
     * Returns the number of bytes processed by this queue.
     *
     * @return
     *      the number of bytes processed
     */
    public int getBytesProcessed()
    {
        synchronized (itsPendingQueue)
        {
            // The total is held in an int, so it wraps negative after Integer.MAX_VALUE bytes.
            return itsBytesProcessed;
        }
    }

    /**
     * Returns whether EOF has been received.  Note that there may be data
     * in the incoming queue that has yet to be processed.
     *
     * @return
     *      <code>true</code> if the input queue has received EOF,
     *      <code>false</code> otherwise
     */
    public boolean isEOF()
    {
        synchronized (itsPendingQueue)
        {
            return itsEOFReceivedOnInput;
        }
    }

    /**
     * Sets whether this queue is flushable.  A non-flushable queue ignores
     * autoflush and is never emptied by {@link #flush()}.
     *
     * @param theFlushableState
     *     <code>true</code> if the queue is to be flushable,
     *     <code>false</code> otherwise
     */
    public void setFlushable(boolean theFlushableState)
    {
        synchronized (itsPendingQueue)
        {
            itsFlushable = theFlushableState;
        }
    }

    /**
     * When true, null puts are discarded instead of being queued as EOF.
     */
    public void setNoEOFMarkers(boolean theValue)
    {
        synchronized (itsPendingQueue)
        {
            itsNoEOFMarkers = theValue;
        }
    }

    /**
     * An interface for recipients of put notifications for buffer queues,
     * triggered by buffers before they are placed on the queue.
     */
    public interface PutObserver
    {
        public void put(InputBuffer theBuffer);
    }

    private void firePutNotification(InputBuffer theBuffer)
    {
        LinkedList aCopy;
        synchronized (itsPutObservers)
        {
            // Observers are called on a snapshot, so they can add or remove observers during
            // notification. The observer list is not locked while they run.
            aCopy = (LinkedList) itsPutObservers.clone();
        }

        Iterator aList = aCopy.iterator();
        PutObserver anObserver = null;

        while (aList.hasNext())
        {
            // An exception from one observer is logged and does not stop the remaining observers
            // or the put.
            try
            {
                anObserver = (PutObserver) aList.next();
                anObserver.put(theBuffer);
            }
            catch (Exception anException)
            {
                itsLogger.error(
                        "Caught unhandled exception while notifying PutObserver "
                                + anObserver, anException);
            }
        }
    }

    /**
     * This list is the monitor for all queue state: the flags, the byte count and the waiter set.
     * Null entries in it are EOF markers.
     */
    private final LinkedList<InputBuffer> itsPendingQueue;

    /**
     * This set holds the threads currently blocked in either get, so that flush can interrupt
     * them.
     */
    private final LinkedHashSet<Thread> itsPendingQueueWaiters = new LinkedHashSet<>();

    private final InputBufferQueue itsCompletedQueue;

    private boolean itsNoEOFMarkers;

    /**
     * a flag indicating whether the queue is being automatically flushed
     */
    private boolean itsAutoFlush;

    /**
     * a flag indicating whether the queue may be flushed
     */
    private boolean itsFlushable;

    /**
     * a flag indicating whether EOF has been put on the queue
     */
    private boolean itsEOFReceivedOnInput;

    /**
     * a counter, indicating the number of bytes processed by the queue
     */
    private int itsBytesProcessed;

    /**
     * flag indicating whether the queue is shutting down and should not allow
     * waiting reads to continue
     */
    private boolean itsInterrupted;

    private LinkedList<PutObserver> itsPutObservers;

    /**
     * A marker returned by {@link #tryGet()} when EOF is taken from the queue.
     */
    public static InputBuffer EOF = new InputBuffer()
    {
        // The sentinel has a fixed ID of 0 and ignores setID.
        @Override
        public synchronized void setID(long theID)
        {
        }

        @Override
        public synchronized long getID()
        {
            return 0;
        }
    };

    private static final Logger itsLogger = Logger
            .getLogger(InputBufferQueue.class);
}
