package com.torvodor.dicomproxy;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * ReadOnlyDICOMDataObjectProxy keeps the parameters it was loaded with so that
 * its native header can be freed and later rebuilt from the file when it is needed.
 * This comes at a minor performance cost in return for alowing the creation of many
 * Dicom header proxies in memory at one time.
 * 
 * <p>The native header data is allocated outside the Java heap and not visible to the
 * garbage collector.  This is a substantial memory cost.  The DicomHeaderPool guards the
 * max memory that may be used for headers.  If this is exceeded then it will instruct this
 * proxy to conserve memory.  When conserving memory it frees its state (freeHandle()).  
 */
public class ReadOnlyDICOMDataObjectProxy
	extends DICOMDataObjectProxy
{
  //
  // Logging
  //
  private static final Logger logger = Logger.getLogger(ReadOnlyDICOMDataObjectProxy.class);
	
  // If a header has been loaded and can be restored from its file
	private boolean isValid = false;
  // Used for pooled instance: the total native memory size
	private AtomicLong nativeSize = new AtomicLong(0);
	// Indication that this proxy has a header loaded.  This instance may not be loaded but still useful for its filename
	private boolean inMemory = false;
	// If this instance is in the pool
	private boolean inPool = false;
	// If this instance is being tracked by DicomHeaderPool.  For accounting between multiple instances.
	private boolean counted = false;
	// When was this instance used last.  Set when the handle is successfully retrieved.
	private AtomicLong lastAccessed = new AtomicLong(new Date().getTime());
	// File name of the DICOM object.  Needed for lazy loading and re-loading
	private String filename = null;
	// The group to use in the call loadFromFile()
	private int stopGroup = 0;
    // The element to use in the call to loadFromFile() 
	private int stopElement = 0;
	// The ignoreUnknownPrivateTags to use in the call to loadFromFile() 
	private boolean ignoreUnknownPrivateTags = false;
	// The cluster to use in the call to loadFromFile() 
	private DICOMClusterProxy cluster = null;
	// The includeGroup2 to use in the call to loadFromFile() 
	private boolean includeGroup2 = true;

	//
	// API
	//
	
	public ReadOnlyDICOMDataObjectProxy(String filename, int stopGroup, int stopElement,
            boolean ignoreUnknownPrivateTags, DICOMClusterProxy cluster, boolean includeGroup2)
			throws DICOMProxyException
	{
		super(0);
		loadFromFile(filename, stopGroup, stopElement, ignoreUnknownPrivateTags,
                     cluster, includeGroup2);
		// The header is counted only after a successful load. A failed load throws first, so
		// counted stays false and dispose() will not decrement.
		DicomHeaderPool.getInstance().incrementTotalHeaderCount();
		counted = true;
	}
	
	protected void finalize()
			throws Throwable
	{
    	// Need to release its state
    	if (isValid)
    	{
    		String message = "ReadOnlyDICOMDataObjectProxy.finalize() has to clear private data " +
    				"that should have been reclaimed from freeInstance(). Offending object @" +
    				Long.toString(System.identityHashCode(this), 16);
    		System.out.println(message);
    		logger.warn(message);
     	}
    	// Free ta local data
		dispose();
		
        super.finalize();
	}
    
    synchronized 
	protected void dispose()
	{
		// Native state goes first. reset() then clears the reload parameters so getHandle() cannot
		// rebuild it, and the counted flag makes the pool decrement happen once.
		super.dispose();
		
		reset();
		
		// Update pool if needed
		if (counted)
		{
			DicomHeaderPool.getInstance().decrementTotalHeaderCount();
			counted = false;
		}
	}

    //
	// Property Accessors
	//
    
    synchronized void reset()
	{
		// Clearing isValid is what stops getHandle() from reloading. Pool membership (inPool) is
		// left as it is.
		isValid = false;
		nativeSize.set(0);
		inMemory = false;
		filename = null;
		stopGroup = 0;
		stopElement = 0;
		ignoreUnknownPrivateTags = false;
		cluster = null;
		includeGroup2 = true;
	}
	
	synchronized
	protected void freeHandle()
	{
		// Frees only the native header. The filename and load parameters stay, so getHandle() can
		// rebuild it later, and leaving the pool stops its bytes from counting.
		super.freeHandle();
		inMemory = false;
		if (inPool)
		{
			DicomHeaderPool.getInstance().removeFromPool(this);
			inPool = false;
		}
	}
	
    /**
     * Rebuilds a header that was freed to save memory from the saved load parameters. lastAccessed
     * is stamped only for a nonzero handle, and that time drives the pool's least-recently-used
     * order.
     */
    synchronized
	public long getHandle()
	{
    	// Lazy load the head as needed
    	if (super.getHandle() == 0 && isValid())
    	{
    		try
    		{
				createInstance(0);
				loadFromFile(filename, stopGroup, stopElement, ignoreUnknownPrivateTags,
                             cluster, includeGroup2);
    		}
			catch (DICOMProxyException e)
			{
				// loadFromFile() has already called reset(), so isValid is now false and later
				// calls will not retry. Callers must cope with a zero handle.
				logger.warn("getHandle(): Could not restore state from.");
				// We need to free the empty structures created(excpetion is gobbled by loader)
				freeHandle();
			}
    	}
    	
    	long handle = super.getHandle();
    	
    	// The only time the native code should not have a pointer to a 
    	// valid c++ object is if an error occured
    	if (handle != 0)
    	{
    		lastAccessed.set(new Date().getTime());
    	}
		return handle;
	}

	public void unlockHandle()
	{
		boolean allReleased;
		synchronized (this)
		{
			// The lock count is read under the same monitor as the unlock, so the value belongs to
			// this release.
			super.unlockHandle();
			allReleased = getNumHandleLocks() == 0;
		}
		
		// When unlocking, check the size of the pool.  This is a very good location to instigate a check of the pool's memory
		// Check pool size only when all locks are released
		if (allReleased)
			DicomHeaderPool.getInstance().checkPoolSize(null);
	}

	//
	// Public Methods
	//
    
    /**
     * Used to indicate if this instance can be used again after the handle has been freed.
     * I.e. does it still have an associated file name.
     */
    synchronized
    public boolean isValid()
    {
    	return isValid;
    }
	
    // Memory will be maintained on the heap
    synchronized
    public long loadFromFile(String filename, int stopGroup, int stopElement,
            boolean ignoreUnknownPrivateTags, DICOMClusterProxy cluster, boolean theIncludeGroup2)
			throws DICOMProxyException
	{
		long size = 0;
		long inMemorySize = 0;
	
	    try
	    {
	    	// Header size is measured only when pooling is on (max pool size > 0). Otherwise
	    	// nativeSize stays 0.
	    	size = super.loadFromFile(filename, stopGroup, stopElement, ignoreUnknownPrivateTags,
                                      cluster, theIncludeGroup2);
		    DicomHeaderPool aHeaderPool = DicomHeaderPool.getInstance();
		    // If we are not pooling then no need to calculate the size on the heap
		    if (aHeaderPool.getMaxPoolSize() > 0)
		    {
		    	List<?> elems = getAllDICOMElements();
		    	inMemorySize = calculateSize(elems);
		    	if (logger.isDebugEnabled())
		    		logger.debug(filename + " file size:" + size + "; header size:" + inMemorySize);
		    }
	    }
	    catch (DICOMProxyException e) 
	    {
	    	logger.warn("loadFromFile() encountered a problem.", e);
	    	// We need to free the empty structures created(excpetion is gobbled by loader)
	    	reset();
	    	throw e;
	    }
        
        // State is recorded only after a successful load. These fields are what getHandle()
        // replays.
        isValid = true;
		nativeSize.set(inMemorySize);
		inMemory = true;
		this.filename = filename;
    	this.stopGroup = stopGroup;
		this.stopElement = stopElement;
		this.ignoreUnknownPrivateTags = ignoreUnknownPrivateTags;
		this.cluster = cluster;
		this.includeGroup2 = theIncludeGroup2;
		// On a reload, the old pool entry is dropped first so bytesInPool does not count this
		// proxy twice.
		if (inPool)
		{
			DicomHeaderPool.getInstance().removeFromPool(this);
		}
		// Add this instance to the pool (the pool does not track it if max size is 0)
		DicomHeaderPool.getInstance().addToPool(this);
		// Set even when the pool did not track the proxy (max size 0). removeFromPool() then finds
		// no entry and does nothing.
		inPool = true;
		
		return size;
		
		
	}
	
	private long getSize()
	{
		return nativeSize.get();
	}
	
	private long getLastAccessed()
	{
		return lastAccessed.get();
	} 
	
	public String getFilename()
	{
		return filename;
	}
	
	//
	// Implementation
	//

	/**
	 * Sums the size of all elements located in the input list.
	 * If it encounters a sequence it will process them recursivley.
	 */
	private long calculateSize(List theElems)
	{
		long size = 0;
		// Iterate over outer list
		Iterator<?> aList = theElems.iterator();
		while (aList.hasNext())
		{
			Object anObject = aList.next();
			if (anObject instanceof DICOMElement)
			{
				DICOMElement aDicomElement = (DICOMElement)anObject;
				if (aDicomElement.getByteArray() != null)
				{
					// Size measured by number of bytes in the element content
					size += aDicomElement.getByteArray().length;
					// Fixed per-element overhead, only counted if we are counting some data
					size += 8;
				}
			}
			else if (anObject instanceof List)
			{
				size += calculateSize((List) anObject);
			}
		}
		
		return size;
	}

	protected
	native DICOMDataObjectProxy[] nativeGetSequenceAttribute(long handle, String name);	

    /**
     * Singleton which maintains references of all preloaded dicom headers
     * 
     * Tracks the total number of headers.  Headers are preloaded by default
     * and as the max pool size is decreased they are conserved least recently
     * useed first.
     */
	public static class DicomHeaderPool
	{
		/** Singleton variable */
		private static final DicomHeaderPool singleton = new DicomHeaderPool();
		
		/** Used to mark headers when they are freed by the garbage collector */ 
		private final ReferenceQueue<ReadOnlyDICOMDataObjectProxy> queue = new ReferenceQueue<ReadOnlyDICOMDataObjectProxy>();
		
		/** The headers being held in the pool */
		private final List<PoolMemberReference> pool = new ArrayList<PoolMemberReference>();
		private final List<PoolMemberReference> ejected = new ArrayList<PoolMemberReference>();

		/** Used as lock object in synchronized()  */
		private final Object lock = new Object();
		
		/** Maximum size of the pool in bytes */
		private long maxPoolSize = 0;
		/** The size in bytes of the headers held in the pool  */
		private long bytesInPool = 0;
		/** The number of headers either in the pool or held by a thread */
		private int totalHeaders = 0;
		
		/** Used to clean the pool when references are GCd */
		private final Thread reaper = new Thread()
		{
			public void run()
			{
				reap();
			}
		};
		
		public static DicomHeaderPool getInstance()
		{
			return singleton;
		}
		
		private DicomHeaderPool()
		{
			// Starts with pooling off: addToPool() tracks nothing and checkPoolSize() does
			// nothing. Because the value is already 0, nothing is logged.
			setMaxPoolSize(0);
			
			reaper.setName("DicomHeaderPool reaper");
			reaper.setDaemon(true);
			reaper.start();
		}
		
		public void setMaxPoolSize(long maxPoolSize)
		{
			boolean changed = false;
			synchronized (lock)
			{
				// Only a real change triggers a check. The check runs after the lock is released,
				// because eviction calls freeHandle(), which takes a proxy's monitor and then this
				// lock.
				if (this.maxPoolSize != maxPoolSize)
				{
					this.maxPoolSize = maxPoolSize;
					changed = true;
				}
			}
			// Push down through the pool if it probably needs to remove something
			// checkPoolSize only grabs items that no one else is currently hanging on to (i.e. locked under a thread)
			if (changed)
			{
				logger.info("setMaxPoolSize() set to [" + String.valueOf(maxPoolSize) + "].");
				checkPoolSize(null);
			}
		}
		
		public synchronized long getMaxPoolSize()
		{
			return maxPoolSize;
		}
		
		public synchronized long getBytesInPool()
		{
			return bytesInPool;
		}
		
		public synchronized int getHeadersInPool()
		{
			return pool.size();
		}
		
		public synchronized int getTotalHeaders()
		{
			return totalHeaders;
		}

		/**
		 * Fills at most min(array length, pool size) slots and leaves the rest untouched. Every
		 * proxy returned has had grabInstance() called.
		 */
		public void getHeaderDetails(DICOMDataObjectProxy[] ddos, long[] sizes)
		{
			if (ddos.length != sizes.length)
				throw new IllegalArgumentException("getHeaderDetails() requires the array parameters to be of the same length.");
			
			synchronized (lock)
			{
				for (int i = 0; i < ddos.length && i < pool.size(); i++)
				{
					PoolMemberReference member = pool.get(i);
					ddos[i] = member.get();
					// Appease the eventual call to freeInstance.  I.e. to make it think we
					// are a ProxyPool...which we basically are.
					ddos[i].grabInstance();
					
					sizes[i] = member.getSize();
				}
			}
		}
				
		synchronized
		private void incrementTotalHeaderCount()
		{
			totalHeaders++;
		}
		synchronized
		private void decrementTotalHeaderCount()
		{
			totalHeaders--;
		}
		
		private void addToPool(ReadOnlyDICOMDataObjectProxy proxy)
		{
			synchronized (lock)
			{
				// If the max size is 0 then we are not pooling any headers
				// Do not track objects
				if (maxPoolSize > 0)
				{
					// The size is copied when the member is added, so later removals subtract
					// exactly what was added here.
					PoolMemberReference member = new PoolMemberReference(proxy, queue);
					pool.add(member);
					bytesInPool += member.getSize();
					
					if (logger.isDebugEnabled())
						logger.debug("addToPool() added " + String.valueOf(member.getSize()) + " bytes to pool." +
								"  Pool now consists of " + String.valueOf(bytesInPool) + " bytes.");
				}
			}
			
			// Check the pool, never evicting the proxy that was just added
			checkPoolSize(proxy);
		}
		
		/**
		 * Matches by identity. A proxy that is not in the pool is a no-op, so a repeated call is
		 * harmless.
		 */
		private void removeFromPool(ReadOnlyDICOMDataObjectProxy proxy)
		{
			// Remove from pool
			synchronized (lock)
			{
				PoolMemberReference member = null;
				
				// Find the PoolMemember that refers to the desired ReadOnlyDICOMDataObjectProxy
				for (PoolMemberReference aMember : pool)
				{
					if (aMember.get() == proxy)
					{
						member = aMember;
						break;
					}
				}
				
				if (member != null)
				{
					pool.remove(member);
					bytesInPool -= member.getSize();
					if (logger.isDebugEnabled())
						logger.debug("removeFromPool() removed " + String.valueOf(member.getSize()) + " bytes from pool." +
								"  Pool now consists of " + String.valueOf(bytesInPool) + " bytes.");
				}
			}
		}
		
		/**
		 * @param proxyJustAdded Don't check this proxy for removal from the pool
		 */
	private void checkPoolSize(ReadOnlyDICOMDataObjectProxy proxyJustAdded)
		{
			// If this a pool that should have items get rid of them
			if (bytesInPool >= maxPoolSize && maxPoolSize > 0)
			{
				if (logger.isDebugEnabled())
					logger.debug("checkPoolSize() has detected pool has risen to "
							+ String.valueOf(bytesInPool) + " bytes which exceeds the maxium size of "
							+ String.valueOf(maxPoolSize) + " bytes.");
				
				List<PoolMemberReference> toremove = new ArrayList<PoolMemberReference>();
				synchronized (lock)
				{
					if (bytesInPool >= maxPoolSize)
					{
						logger.debug("checkPoolSize() acting upon high level.");
						
						// Sort ascending based off last accessed time for all members currently in pool
						// The first item always being the least recently used
						// put nulls at the head of the list (also prefer nulls to be the least recently used as the pool is in pain)
						Collections.sort(pool, new Comparator<PoolMemberReference>()
								{
									public int compare(PoolMemberReference m1, PoolMemberReference m2)
									{
										int result = 0;
										// Needs to account for nulls
										long m1LastAccessed = (m1.get() == null ? Long.MIN_VALUE : m1.get().getLastAccessed());
										long m2LastAccessed = (m2.get() == null ? Long.MIN_VALUE : m2.get().getLastAccessed());
										if (m1LastAccessed < m2LastAccessed)
											result = -1;
										else if (m1LastAccessed > m2LastAccessed)
											result = +1;
										return result;
									}
								});
						
										
						// Find some items to remove from pool so that it will be reduced to less than
						// the max
						long bytesToRelease = bytesInPool - maxPoolSize + 1;
						long bytesFoundToRelease = 0l;
						
					    for (int i = 0; (bytesFoundToRelease < bytesToRelease) && (i < pool.size()); i++)
					    {
					    	PoolMemberReference member = pool.get(i);
							ReadOnlyDICOMDataObjectProxy proxy = member.get();
							// Do not consider locked objects or objects just added
							if ((proxy == null || proxy.getNumHandleLocks() == 0) && (proxyJustAdded == null || proxy != proxyJustAdded)) 
							{
								bytesFoundToRelease += member.getSize();
								toremove.add(member);
							}
					    }
					    if (bytesFoundToRelease < bytesToRelease)
					    {
					    	if (bytesFoundToRelease == 0)
					    		logger.warn("checkPoolSize() was not able to find any objects to release from the pool." +
					    				"  Likely all objects were locked or just added.");
					    	else
					    		logger.warn("checkPoolSize() was only able to find " + String.valueOf(bytesFoundToRelease) + " bytes of the desired " + String.valueOf(bytesToRelease) + " bytes to release from the pool." +
					    				"  Likely many objects were locked or just added.");
					    }
					}
					else if (logger.isDebugEnabled())
					{
						logger.debug("checkPoolSize() will take no action because during acquisition of lock the level of the pool has fallen to an acceptable level of "
								+ String.valueOf(bytesInPool) + " bytes.");
					} 
				}
				
				// Remove the marked items
				for (PoolMemberReference member : toremove)
				{
					if (member.get() == null)
					{
						if (logger.isDebugEnabled())
							logger.debug("checkPoolSize() is removing a garbage collected member of "
								+ String.valueOf(member.getSize()) + "bytes from pool.");
						synchronized (lock)
						{
							// The reaper may already have removed this member. Bytes are
							// subtracted only when this call did the removal, so they are never
							// subtracted twice.
							if (pool.remove(member))
								bytesInPool -= member.getSize();
						}
					}
					// This will end up calling removeFromPool()
					else
					{
						logger.debug("checkPoolSize() is requesting a member remove itself from the pool.");
						member.get().freeHandle();
					}
				}
			}
		}
		
		
		/**
		 * Loops for the life of the daemon thread. Any exception is logged and the loop carries
		 * on.
		 */
		private void reap()
		{
			while (true)
			{
				try
				{
					// This will block until a reference is enqueued
					PoolMemberReference member = (PoolMemberReference) queue.remove();
					
					// remove this item from the pool
					// This object was already GCd
					synchronized (lock)
					{
						// False when checkPoolSize() already dropped this member, so its bytes are
						// subtracted once.
						if (pool.remove(member))
						{
							if (logger.isDebugEnabled())
								logger.debug("reap() has found a garbage collected member of "
									+ String.valueOf(member.getSize()) + " bytes  that it has removed from the pool.");
							bytesInPool -= member.getSize();
						}
						else
						{
							logger.debug("reap() has found a garbage collected member  that had already been removed from the pool.");
						}
					}
				}
				catch (Exception e)
				{
					logger.warn("reap() has detected an error but will continue.", e);
				}
			}
		}
		
		/**
		 * Weak, so the pool never keeps a proxy alive, and a collected proxy is queued for reap().
		 * The size is copied at construction because get() returns null after collection, yet the
		 * bytes must still leave bytesInPool.
		 */
		private class PoolMemberReference extends WeakReference<ReadOnlyDICOMDataObjectProxy>
		{
			private long size;
			
			public PoolMemberReference(ReadOnlyDICOMDataObjectProxy proxy, ReferenceQueue<ReadOnlyDICOMDataObjectProxy> queue)
			{
				super(proxy, queue);
				size = proxy.getSize();
			}
			/**
			 * Returns the size in bytes of the object referred to by this weak reference.
			 */
			public long getSize()
			{
				return size;
			}
		}
	}
}
