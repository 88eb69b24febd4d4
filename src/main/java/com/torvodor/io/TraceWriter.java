package com.torvodor.io;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

/***
 *  A LogWriter that adds conditional output based on named trace flags.
 *  Trace points are registered under names and can be switched on or off by name;
 *  output methods taking a flag only write when that flag is active.
 */
public class TraceWriter extends LogWriter
{
	public TraceWriter(FileDescriptor theFileDescriptor) {
		super(theFileDescriptor);
	}

	public TraceWriter(String theFilename)  throws IOException {
		super(theFilename);
	}

	public TraceWriter(ByteArrayOutputStream theStream) {
		super(theStream);
	}

	public TraceWriter(Writer theWriter) {
		super(theWriter);
	}

	public TraceWriter(Writer theWriter, boolean theFlushFlag) {
		super(theWriter, theFlushFlag);
	}

	public TraceWriter(OutputStream theStream) {
		super(theStream);
	}

	public TraceWriter(OutputStream theStream, boolean theFlushFlag) {
		super(theStream, theFlushFlag);
	}

	public TraceWriter(LogWriter theWriter)	{
		super(theWriter);
	}

	/***
	 *  Scans the specified interface class and registers each public static short constant
	 *  declared within it as a trace flag, using the field's value as index and its name as flag name.
	 *  For example:
	 *  <pre>
	 * 	public interface SampleTraceFlags
	 * 	{
	 *		public static final short FLAG_SCAN = 1;
	 *		public static final short FLAG_PARSE = 2;
	 * 	};
	 *  </pre>
	 *  Returns <code>false</code> if a field value could not be read, otherwise <code>true</code>.
	 */
	public boolean registerTraceFlags(String theDefiningInterfaceName) throws ClassNotFoundException {
		// Every public static short field declared directly in the named class becomes a flag.
		// Inherited fields are not scanned.
		Class aClass = null;

		aClass = Class.forName(theDefiningInterfaceName);

		Field[] aFieldList = aClass.getDeclaredFields();

		for (int anIndex = 0 ; anIndex < aFieldList.length; anIndex++) {
			Field aField = aFieldList[anIndex];
			if (aField != null) {
				Class aFieldType = aField.getType();

				int aFieldModifierList = aField.getModifiers();

				// Only fields of primitive type short qualify; int or Short constants are skipped
				// without error.
				if (aFieldType.equals(short.class)) {
					if (Modifier.isStatic(aFieldModifierList) && Modifier.isPublic(aFieldModifierList)) {
						try {
							// The instance argument is ignored for a static field. It can be this
							// even though the field belongs to another class.
							short aValue = aField.getShort(this);
							String aName  = aField.getName();
							put(aValue, aName);
						} catch (Exception anException) {
							// One unreadable field stops the scan. Flags registered before it stay
							// registered and later fields are not read.
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/***
	 *  Add the specifed name to the list of valid tracing flags. The index in the first argument is used so that
	 *  getName(short) may be called to map these back to the registered names. Indices outside 0..255 are ignored.
	 *  Successive put's override earlier ones with the same index; the name previously registered for that
	 *  index is removed from the name lookup mapping.
	 */
	public void put(short theIndex, String theName) {
		if ((theIndex <0) || (theIndex > 0x00FF)) {
			return;
		}

		Short anIndex = new Short(theIndex);

		// Dropping the old name first keeps the two tables inverse, so each index maps to at most
		// one name.
		String aName = (String) itsTraceFlagNames.remove(anIndex);

		if (aName != null) {
			itsTraceFlagIndices.remove(aName);
		}

		// A null name only unregisters the index; any bit already set for it stays set.
		if (theName != null)
		{
			itsTraceFlagNames.put(anIndex, theName);
			itsTraceFlagIndices.put(theName, anIndex);
		}
	}

	/***
	* Returns <code>true</code> if the specified trace point <tt>theFlag</tt> is marked as being active otherwise <code>false</code>.
	* Out of range indices return <code>false</code>. Note that this checks the bit index only and does not look at the trace point's name.
	*/
	public boolean isTraced(short theFlag) {
		// BitSet.get throws for a negative index, which lands here. An index past the last set bit
		// simply reads false.
		try {
			return itsTraceFlags.get(theFlag);
		}
		catch (IndexOutOfBoundsException anException) {}
		return false;
	}

	/***
	* Returns <code>true</code> if any trace point in the bit mask <tt>theFlags</tt> is marked as being active otherwise <code>false</code>.
	* Bits beyond the currently set trace flags are ignored.
	*/
	public boolean isTraced(Long theFlags)
	{
		// Bit n of the mask tests flag n. Mask 0b101 tests flags 0 and 2.
		int anIndex = 0;
		long aFlagSet = theFlags.longValue();

		while (aFlagSet != 0)
		{
			// No flag at or beyond length() can be set, so the scan stops there.
			if (anIndex >= itsTraceFlags.length())
				break;
			try
			{
				if (((aFlagSet & 0x0001) != 0) && itsTraceFlags.get(anIndex))
					return true;
			}
			catch (IndexOutOfBoundsException anException)
			{
				break;
			}
			++anIndex;
			// The unsigned shift lets a mask with the sign bit set reach zero after at most 64
			// steps.
			aFlagSet = aFlagSet >>> 1;
		}
		return false;
	}

	public boolean get(short theFlag) {
		return isTraced(theFlag);
	}

	public void set(short theFlag) {
		lock();
		// Only registered indices can be switched on, so negative or unknown values are ignored.
		if (itsTraceFlagNames.containsKey(new Short(theFlag))) {
			itsTraceFlags.set(theFlag);
		}
		unlock();
	}

	/*** Get the key (16 bit int) associated with the specified named tracing flag.	*/
	short getIndex(String theName) {
		if (theName == null) {
			// -1 means "unknown"; put(short, String) never registers a negative index, so it
			// cannot collide.
			return -1;
		}

		Short anIndex = (Short) itsTraceFlagIndices.get(theName);
		if (anIndex == null) {
			return -1;
		}

		return anIndex.shortValue();
	}

	/*** Get the name associated with the specified key. */
	public String getName(short theIndex) {
		return (String) itsTraceFlagNames.get(new Short(theIndex));
	}

	public synchronized void set( String theName) {
		if (theName == null)
			return;

		lock();

		Short anIndex = (Short) itsTraceFlagIndices.get(theName);

		// Unknown names are ignored silently.
		if (anIndex != null) {
			set(anIndex.shortValue());
		}

		unlock();
	}

	public synchronized void clear(short theFlag) {
		lock();
		itsTraceFlags.clear(theFlag);
		unlock();
	}

	/**
	 * Unlike set(String), there is no null check, and Hashtable.get throws NullPointerException on
	 * a null key.
	 */
	public synchronized void clear( String theName) {
		lock();
		Short anIndex = (Short) itsTraceFlagIndices.get(theName);

		if (anIndex != null) {
			clear(anIndex.shortValue());
		}

		unlock();
	}

	public void clear() {
		lock();
		// XOR with itself clears every bit. Registered names stay in place, so flags can be set
		// again by name.
		itsTraceFlags.xor(itsTraceFlags);
		unlock();
   	}

	/***
	 * Parse and set the valid tracing flags that comprise the argument list.
	 * Argument values can be separated by spaces, commas, tabs and the usual
	 * linefeed characters.
	 */
	public void setList(String theList) {
		if (theList == null) {
			return;
		}

		// Unknown and repeated names are ignored. A list made only of separators sets nothing.
		StringTokenizer aTokenizer = new StringTokenizer (theList, ", \t\n\r\f");

		lock();
		while (aTokenizer.hasMoreTokens())
		{
			String aName = aTokenizer.nextToken();
			set(aName);
		}
		unlock();
	}

	/***
	 * Lock the writer and start an entry if the specified trace point <tt>theFlag</tt> is active.
	 * The lock stays held until the matching endEntry(short).
	 */
	public void startEntry(short theFlag) {
		// The lock is taken whether or not the flag is active, so every call must be paired with
		// endEntry(short).
		lock();

		if (isTraced(theFlag)) {
			startEntry();
		}
	}

	/***
	 * End the entry if the trace point is active and release the lock taken by startEntry(short).
	 */
	public void endEntry(short theFlag) {
		// The flag is tested again rather than remembered. It must not change between
		// startEntry(short) and this call, or the entry is started without being ended, or ended
		// without being started.
		if (isTraced(theFlag)) {
			endEntry();
		}
		unlock();
	}

	/**
	 * These overloads skip output when the flag is off. Java still evaluates the caller's
	 * arguments, so building a costly string is paid even when tracing is off.
	 */
	public void indent(short theFlag) {
		if (isTraced(theFlag)) {
			indent();
		}
	}
	public void write(int theChar, short theFlag) {
		if (isTraced(theFlag)) {
			write(theChar);
		}
	}
	public void write(char[] theBuffer, int theOffset, int theLength, short theFlag) {
		if (isTraced(theFlag)) {
			write(theBuffer, theOffset, theLength);
		}
	}
	public void write(char theBuffer[], short theFlag) {
		if (isTraced(theFlag)) {
			write(theBuffer);
		}
	}
	public void write(String theString, int theOffset, int theLength, short theFlag) {
		if (isTraced(theFlag)) {
			write(theString, theOffset, theLength);
		}
	}
	public void write(String theString, short theFlag) {
		if (isTraced(theFlag)) {
			write(theString);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void print(boolean theBoolean, short theFlag) {
		if (isTraced(theFlag)) {
			print(theBoolean);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void print(char theChar, short theFlag) {
		if (isTraced(theFlag)) {
			print(theChar);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void print(int theInt, short theFlag) {
		if (isTraced(theFlag)) {
			print(theInt);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void print(long theLong, short theFlag) {
		if (isTraced(theFlag)) {
			print(theLong);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void print(float theFloat, short theFlag) {
		if (isTraced(theFlag)) {
			print(theFloat);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void print(double theDouble, short theFlag) {
		if (isTraced(theFlag)) {
			print(theDouble);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void print(char[] theArray, short theFlag) {
		if (isTraced(theFlag)) {
			print(theArray);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void print(String theString, short theFlag) {
		if (isTraced(theFlag)) {
			print(theString);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void print(Object theObject, short theFlag) {
		if (isTraced(theFlag)) {
			print(theObject);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void println(short theFlag) {
		if (isTraced(theFlag)) {
			println();
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void println(boolean theBoolean, short theFlag) {
		if (isTraced(theFlag)) {
			println(theBoolean);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void println(char theChar, short theFlag) {
		if (isTraced(theFlag)) {
			println(theChar);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void println(int theInt, short theFlag) {
		if (isTraced(theFlag)) {
			println(theInt);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void println(long theLong, short theFlag) {
		if (isTraced(theFlag)) {
			println(theLong);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void println(float theFloat, short theFlag) {
		if (isTraced(theFlag)) {
			println(theFloat);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void println(double theDouble, short theFlag) {
		if (isTraced(theFlag)) {
			println(theDouble);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void println(char[] theArray, short theFlag) {
		if (isTraced(theFlag)) {
			println(theArray);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void println(String theString, short theFlag) {
		if (isTraced(theFlag)) {
			println(theString);
		}
	}

	/*** Writes all this to a stream if the indicated trace point is active. */
	public void println(Object theObject, short theFlag) {
		if (isTraced(theFlag)) {
			println(theObject);
		}
	}

	/**
	 * Flags are indexed 0..255 by put(short, String); the BitSet grows past its initial 64 bits as
	 * needed.
	 */
	private BitSet itsTraceFlags = new BitSet(64);

	/**
	 * Maps Short index to name; itsTraceFlagIndices holds the reverse, and put(short, String)
	 * keeps the two in step.
	 */
	private Hashtable itsTraceFlagNames = new Hashtable(64);

	private Hashtable itsTraceFlagIndices = new Hashtable(64);
}
