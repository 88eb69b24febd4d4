/*
 * Turns a text notation back into Java objects: a hand-built StreamTokenizer reads values such as
 * numbers, quoted strings, arrays, lists, sets, maps, enum maps and field-by-field objects, and
 * fills fields by reflection. A value with no '#' type prefix is decoded as the type the caller
 * expects; when none is expected (list, map and enum-map entries after the first), the previous
 * entry's class is used. Strings and class names can be given a short reference id once and reused
 * later, and these ids live in the one Parser for the whole document. The binary entry point first
 * splits a stream into one text block and raw byte blocks, which '&' references inside arrays
 * resolve to.
 */
package com.torvodor.util;

import com.zennerel.service.MergePacsTrustedTypes;

import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A parser/deserializer for public data structures (Java Map is the most appropriate analogy).
 */
public class MPDeserializer {

	/**
	 * Thrown when a name matches no constant of an enum; arrays, lists, maps and objects catch it
	 * to drop that one value and keep parsing.
	 */
	private static class MissingEnumException extends IOException {

		private static final long serialVersionUID = 8299985863822445829L;

		/**
		 * Enum that lacked the constant; list and map decoding keep it as the expected type for
		 * the following entries.
		 */
		public final Class<?> enumClass;

		public MissingEnumException(Class<?> enumClass, String message, Throwable cause) {
			super(message, cause);
			this.enumClass = enumClass;
		}

	}

	/**
	 * One block of the binary layout: its header word (type letter plus id) and its payload bytes.
	 */
	private static class BinaryBloc {
		public String id;
		public byte[] value;

		public BinaryBloc(String id, byte[] value) {
			this.id = id;
			this.value = value;
		}
	}

	/**
	 * Wraps any IOException in an unchecked RuntimeException, so this overload never throws a
	 * checked exception.
	 */
	public static <T> T deserialize(String encoded, Class<T> type) {
		try {
			return deserialize(new StringReader(encoded), type);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Passes a null class loader, so class names are loaded through the thread's context loader
	 * and then through Class.forName.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deserialize(Reader reader, Class<T> type) throws IOException {
		return (T) new Parser(new CountingReader(reader)).decodeInstance(type, null);
	}

	/**
	 * A non-null classLoader is the only loader tried for '#' and '%' class names; a miss is not
	 * retried elsewhere.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deserialize(Reader reader, Class<T> type, ClassLoader classLoader) throws IOException {
		return (T) new Parser(new CountingReader(reader)).decodeInstance(type, classLoader);
	}

	/**
	 * Reads one "O" block holding the UTF-8 text of the object, then any number of "B" blocks
	 * keyed by their full header word, and parses the text with those blocks available to '&'
	 * references.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deserializeBinary(InputStream source, Class<T> type) throws IOException {
		// The object block must come first; any other header letter here throws an IOException.
		BinaryBloc objectBlock = readBlock(source, "O");

		HashMap<String, BinaryBloc> blocks = new HashMap<String, BinaryBloc>();
		BinaryBloc block;
		// Ends only when readWord sees a zero byte at the start of a header; reaching end of
		// stream there gives an empty id, which fails the "B" type check.
		while ((block = readBlock(source, "B")) != null) {
			blocks.put(block.id, block);
		}

		// The byte blocks stay raw; only the object block is turned into text.
		String encoded = new String(objectBlock.value, Charset.forName("UTF-8"));
		Parser parser = new Parser(new CountingReader(new StringReader(encoded)), blocks);
		return (T) parser.decodeInstance(type, null);
	}

	/**
	 * Header layout is "<id> <length> " followed by exactly length bytes, for example "B7 3 " then
	 * three bytes, stored under id "B7".
	 */
	private static BinaryBloc readBlock(InputStream source, String expectedType) throws IOException {
		String id = readWord(source);
		if (id == null) {
			return null;
		}

		if (!id.startsWith(expectedType)) {
			throw new IOException("Unexpected binary block type. Expecting " + expectedType + " read " + id);
		}

		// The length is decimal text; a non-number or a missing word throws NumberFormatException.
		int len = Integer.parseInt(readWord(source));
		byte[] ba = new byte[len];
		// InputStream.read may return fewer bytes than asked, so this loops until the array is
		// full or the stream ends early.
		for (int offset = 0; offset < ba.length;) {
			int read = source.read(ba, offset, ba.length - offset);
			if (read < 0) {
				throw new IOException("Not enough binary data in source. Expected " + ba.length + " read " + offset);
			}
			offset += read;
		}

		return new BinaryBloc(id, ba);
	}

	/**
	 * Reads bytes up to a space or end of stream; each byte becomes one char, so headers are
	 * expected to be plain ASCII.
	 */
	private static String readWord(InputStream source) throws IOException {
		StringBuilder sb = new StringBuilder();
		while (true) {
			int val = source.read();
			// Null is returned only for a zero byte seen before any other character; a zero byte
			// later in a word is appended like any other.
			if (val == 0 && sb.length() == 0) { // End of file or corrupted?
				return null;
			}

			if (val == -1 || val == ' ') { // EOF or word separator
				return sb.toString();
			}

			// The check runs before appending, so a word may hold up to 101 characters and the
			// 102nd throws.
			if (sb.length() > 100) {
				throw new IOException("Exceeded maximum word limit while decoding block header");
			}

			sb.append((char) val);
		}
	}

	/**
	 * Tracks how many characters the tokenizer has pulled, so parse errors can report an offset
	 * into the text.
	 */
	private static class CountingReader extends FilterReader {
		private long pos = 0;

		public CountingReader(Reader reader) {
			super(reader);
		}

		@Override
		public int read() throws IOException {
			int val = super.read();
			if (val > 0) {
				pos += 1;
			}
			return val;
		}

		@Override
		public int read(char[] cbuf, int off, int len) throws IOException {
			int cnt = super.read(cbuf, off, len);
			if (cnt > 0) {
				pos += cnt;
			}
			return cnt;
		}

		@Override
		public long skip(long n) throws IOException {
			long cnt = super.skip(n);
			pos += cnt;
			return cnt;
		}

		public long getPos() {
			return pos;
		}
	}

	/**
	 * Holds the parsing state for one document: string references, resolved classes, the field
	 * being decoded and the optional binary blocks all persist across nested calls.
	 */
	private static class Parser extends StreamTokenizer implements MPSerializerTokens {
		/**
		 * Out-parameter for decodeClassAndValue: the type found after '#', and the value when the
		 * prefix carried one.
		 */
		private static class ClassAndValue {
			public Class<?> valueType;
			public Object value;
		}

		/**
		 * Maps the first letter of a '#' word to its value class; the rest of the word is the
		 * value, so "#I42" decodes to Integer 42 and "#Z" + "Y" gives Boolean.TRUE.
		 */
		private final static HashMap<String, Class<?>> primitiveClasses;
		static {
			primitiveClasses = new HashMap<String, Class<?>>();
			primitiveClasses.put("I", Integer.class);
			primitiveClasses.put("Z", Boolean.class);
			primitiveClasses.put("B", Byte.class);
			primitiveClasses.put("C", Character.class);
			primitiveClasses.put("S", Short.class);
			primitiveClasses.put("L", Long.class);
			primitiveClasses.put("F", Float.class);
			primitiveClasses.put("D", Double.class);
			primitiveClasses.put("T", String.class);

			// Lowercase letters select date types whose suffix is epoch milliseconds, for example
			// "#d1000" is a Date one second after the epoch.
			primitiveClasses.put("d", Date.class);
			primitiveClasses.put("t", Timestamp.class);
		}

		private final HashMap<String, String> stringRefs = new HashMap<String, String>();
		private final HashMap<String, Class<?>> classes = new HashMap<String, Class<?>>();
		/**
		 * Last field handed to decodeInstance by decodeObject, named in error messages.
		 */
		private Field currentField = null;
		private final CountingReader cntReader;
		/**
		 * Null except for binary input; when null, '&' is not accepted as an array value.
		 */
		private final HashMap<String, BinaryBloc> binaryBlocks;

		public Parser(CountingReader reader) {
			this(reader, null);
		}

		public Parser(CountingReader reader, HashMap<String, BinaryBloc> binaryBlocks) {
			super(reader);
			this.cntReader = reader;
			this.binaryBlocks = binaryBlocks;
			// Punctuation is made ordinary so each of these characters arrives as its own token,
			// while '"' yields whole quoted strings in sval.
			quoteChar('"');
			eolIsSignificant(false);
			ordinaryChar(':');
			ordinaryChar('[');
			ordinaryChar(']');
			ordinaryChar('}');
			ordinaryChar('{');
			ordinaryChar(',');
		}

		/**
		 * Reads one value of the expected type; type may be null only when the value carries its
		 * own '#' prefix or is '!', otherwise a "class name" IOException is thrown.
		 */
		@SuppressWarnings({ "unchecked" })
		private Object decodeInstance(Class<?> type, ClassLoader classLoader) throws IOException {
			Object result;
			Class<?> actualType = type;
			Class<?> enumKeyType = null;

			nextToken();
			// '!' encodes null for any expected type.
			if (ttype == '!') {
				return null;
			}

			if (type == String.class && (ttype == '"' || ttype == '@')) { // the most common case?
				pushBack();
				return decodeString(false);
			} else if (type != null && type.isPrimitive()) {
				pushBack();
				return decodePrimitive(type);
			} else if (ttype == '#') {
				ClassAndValue cav = new ClassAndValue();
				cav.valueType = type;
				if (decodeClassAndValue(cav, false, classLoader)) {
					return cav.value;
				}
				// The prefix names a class to build, which may be more specific than the declared
				// field type.
				actualType = cav.valueType;
			}

			// '%' gives the key enum class for an EnumMap, for example "#java.util.EnumMap %
			// \"a.Color\" {...}".
			if (ttype == '%') {
				enumKeyType = getClass(decodeString(false), classLoader);
				nextToken();
			}

			if (actualType == null) {
				throw new IOException(badTokenMessage("class name"));
			} else if (actualType == Boolean.class) {
				if (ttype != TT_WORD) {
					throw new IOException(badTokenMessage("Boolean value"));
				}

				return decodeBoolean(sval);
			} else if ((actualType == Double.class || actualType == Float.class) && ttype == '"') {
				pushBack();
				String sd = decodeString(false);
				result = decodePrimitiveNumber(actualType, Double.parseDouble(sd));
			} else if ((result = decodePrimitiveNumber(actualType, nval)) != null) {
				if (ttype != TT_NUMBER) {
					throw new IOException(badTokenMessage("Number"));
				}
			} else {
				// Container decoders each read their own opening token, so the current one is
				// pushed back first.
				this.pushBack();
				if (actualType.isArray()) {
					result = decodeArray(actualType.getComponentType(), classLoader);
				} else if (EnumMap.class.isAssignableFrom(actualType)) {
					result = decodeEnumMap(actualType, enumKeyType);
				} else if (Map.class.isAssignableFrom(actualType)) {
					result = decodeMap(actualType, classLoader);
				} else if (List.class.isAssignableFrom(actualType) || Set.class.isAssignableFrom(actualType)) {
					result = decodeList(actualType, classLoader);
				} else if (Date.class.isAssignableFrom(actualType)) {
					result = decodeDate(actualType, null);
				} else if (Enum.class.isAssignableFrom(actualType)) {
					// Enum constants may be written as a bare word, a quoted string or a string
					// reference.
					String enumString = decodeString(true);
					try {
						result = Enum.valueOf((Class<? extends Enum>) actualType, enumString);
					} catch (Exception ex) {
						// throws an MissingEnumException to indicate that
						// this
						// value should be skipped.

						throw new MissingEnumException(actualType, badTokenMessage(actualType.getName() + " enum value ("
								+ enumString + ")"), ex);
					}
				} else {
					result = decodeObject(actualType, classLoader);
				}
			}

			return result;
		}

		/**
		 * With no explicit loader, tries the thread context loader, then the loader of this class
		 * via Class.forName; a final miss becomes a RuntimeException.
		 */
		private Class<?> getClass(String clsName, ClassLoader classLoader) {
			try {
				if (classLoader != null) {
					return Class.forName(clsName, true, classLoader);
				} else {
					classLoader = Thread.currentThread().getContextClassLoader();
					if (classLoader != null) {
						try {
							return Class.forName(clsName, true, classLoader);
						} catch (ClassNotFoundException ex2) {
							/* Ignore and load from default loader... */
						}
					}
					return Class.forName(clsName);
				}
			} catch (ClassNotFoundException ex) {
				throw new RuntimeException("Failed to load class of type: " + clsName, ex);
			}
		}

		private boolean decodeClassAndValue(ClassAndValue cav, boolean skip, ClassLoader classLoader)
				throws IOException {
			this.nextToken();
			// The reference id must already have been defined by an earlier "name@id" string.
			if (ttype == '@') {
				nextToken(TT_WORD);

				if (!skip) {
					// Class cache first, then string reference lookup, then load; the loaded class
					// is cached under the same id.
					cav.valueType = classes.get(sval);
					if (cav.valueType == null) {
						String clsName = stringRefs.get(sval);
						cav.valueType = getClass(clsName, classLoader);
						classes.put(sval, cav.valueType);
					}
				}
			} else if (ttype == TT_WORD) {
				// The word starts with a letter and continues with digits, '.' or '-', so "#L-5"
				// gives the word "L-5" and the value -5.
				if (sval.length() < 1) {
					throw new RuntimeException(badTokenMessage("primitive class type"));
				}

				// Only the first letter picks the type; the remainder is the value text.
				cav.valueType = primitiveClasses.get(sval.substring(0, 1));
				if (cav.valueType == null) {
					throw new RuntimeException(badTokenMessage("primitive class type (" + sval + ")"));
				}

				if (cav.valueType == String.class) {
					cav.value = decodeString(false);
					return true;
				}

				String primVal;
				// A lone "D" or "F" means the number follows as a quoted string, for example #D
				// "1.5".
				if (sval.length() == 1 && (cav.valueType == Double.class || cav.valueType == Float.class)) {
					primVal = decodeString(false);
				} else {
					primVal = sval.substring(1);
				}

				if (cav.valueType == Boolean.class) {
					cav.value = decodeBoolean(primVal);
					return true;
				}

				if (Date.class.isAssignableFrom(cav.valueType)) {
					cav.value = decodeDate(cav.valueType, primVal);
					return true;
				}

				// Every numeric letter goes through double: "#I2.7" gives Integer 2 and "#C65"
				// gives 'A'.
				try {
					cav.value = decodePrimitiveNumber(cav.valueType, Double.parseDouble(primVal));
					return true;
				} catch (NumberFormatException ex) {
					throw new IOException(badTokenMessage("number (" + primVal + ")"));
				}
			} else {
				// A quoted or referenced class name, such as #"com.x.Item" {...}.
				this.pushBack();
				String clsName = decodeString(true);
				if (!skip) {
					cav.valueType = getClass(clsName, classLoader);
				}
			}
			// Moves to the token after the type so the caller sees what follows it, for example
			// '{' or '%'.
			this.nextToken();
			return false;
		}

		/**
		 * Throws an IOException naming the expected token when the next token differs.
		 */
		public void nextToken(int expected) throws IOException {
			if (this.nextToken() != expected) {
				throw new IOException(badTokenMessage(getTokenName(expected)));
			}
		}

		private String getTokenName(int val) {
			switch (val) {
			case TT_WORD:
				return "word (" + sval + ")";
			case TT_NUMBER:
				return "number";
			case TT_EOF:
				return "EOF";
			default:
				return String.valueOf((char) val);
			}

		}

		/**
		 * Builds the message text only; callers choose whether to throw it as IOException or
		 * RuntimeException.
		 */
		public String badTokenMessage(String expected) {
			String fieldMsg = currentField == null ? ""
					: " while decoding " + currentField.getName() + " of " + currentField.getDeclaringClass().getName();
			return "Expected " + expected + " but found " + getTokenName(ttype) + fieldMsg + " at line " + this.lineno()
					+ " (offset " + cntReader.getPos() + ")";
		}

		private String decodeStringRef() throws IOException {
			nextToken(TT_WORD);
			String stringVal = stringRefs.get(sval);
			if (stringVal == null) {
				throw new IOException("Unknown string reference value " + sval);
			}
			return stringVal;
		}

		private String decodeString(boolean acceptUnquoted) throws IOException {
			String stringVal;
			this.nextToken();
			if (ttype == '@') {
				return decodeStringRef();
			} else if (ttype == '"') {
				stringVal = sval;
			} else if (ttype == TT_WORD && acceptUnquoted) {
				stringVal = sval;
			} else {
				throw new IOException(badTokenMessage("string"));
			}

			// The peek is pushed back when it is not '@', leaving the stream as if only the string
			// had been read.
			this.nextToken();
			if (ttype == '@') {
				nextToken(TT_WORD);
				stringRefs.put(sval, stringVal);
			} else {
				this.pushBack();
			}

			return stringVal;
		}

		/**
		 * Accepts "Y" or "true" and "N" or "false"; any other word throws an IOException.
		 */
		private Object decodeBoolean(String value) throws IOException {
			if ("Y".equals(value) || "true".equals(value)) {
				return Boolean.TRUE;
			} else if ("N".equals(value) || "false".equals(value)) {
				return Boolean.FALSE;
			}
			throw new IOException(badTokenMessage("Boolean value (" + value + ")"));
		}

		/**
		 * Narrows the tokenizer's double to the wrapper type by a Java cast, which truncates;
		 * returns null for any other type, which decodeInstance uses to detect numeric types.
		 */
		private Object decodePrimitiveNumber(Class<?> type, double value) throws IOException {
			if (type == Byte.class) {
				return (byte) value;
			} else if (type == Short.class) {
				return (short) value;
			} else if (type == Integer.class) {
				return (int) value;
			} else if (type == Long.class) {
				return (long) value;
			} else if (type == Float.class) {
				return (float) value;
			} else if (type == Double.class) {
				return value;
			} else if (type == Character.class) {
				return (char) value;
			}
			return null;
		}
		
		/**
		 * Decodes a value for a primitive target; quoted text is allowed only for double and
		 * float, words only for boolean, and anything else must be a number token.
		 */
		private Object decodePrimitive(Class<?> type) throws IOException {
			this.nextToken();
			if (ttype == '"') {
				if (type != null && type != double.class && type != float.class) {
					throw new RuntimeException(badTokenMessage("primitive value " + type.getName()));
				}
				this.pushBack();
				String sd = decodeString(false);
				if (type == float.class) {
					return Float.parseFloat(sd);
				}
				return Double.parseDouble(sd);
			} else if (ttype == TT_WORD) {
				if (type != null && type != Boolean.TYPE) {
					throw new IOException(badTokenMessage("boolean"));
				}
				
				if ("Y".equals(sval) || "true".equals(sval)) {
					return Boolean.TRUE;
				} else if ("N".equals(sval) || "false".equals(sval)) {
					return Boolean.FALSE;
				} 
				throw new IOException(badTokenMessage("boolean value (" + sval + ")"));
			} else if (ttype != TT_NUMBER) {
				throw new RuntimeException(badTokenMessage("number"));
			}

			// With no type known, whole numbers become long and others double: 3.0 gives 3L, 3.5
			// gives 3.5.
			if (type == null) {
				double v = nval;
				if (v - (long) v == 0) {
					type = Long.TYPE;
				} else {
					type = Double.TYPE;
				}
			}
			if (type == Byte.TYPE) {
				return (byte) nval;
			} else if (type == Short.TYPE) {
				return (short) nval;
			} else if (type == Integer.TYPE) {
				return (int) nval;
			} else if (type == Long.TYPE) {
				return (long) nval;
			} else if (type == Float.TYPE) {
				return (float) nval;
			} else if (type == Double.TYPE) {
				return nval;
			} else if (type == Character.TYPE) {
				return (char) nval;
			} else {
				throw new IOException(badTokenMessage("primitive type (" + type.getName()) + ")");
			}
		}

		/**
		 * val is the text after a "#d" or "#t" prefix; when null, the milliseconds are read as the
		 * next number token.
		 */
		private Object decodeDate(Class<?> type, String val) throws IOException {
			long milis;
			if (val != null) {
				try {
					milis = Long.parseLong(val);
				} catch (NumberFormatException ex) {
					throw new RuntimeException(badTokenMessage("date value (" + val + ")"), ex);
				}
			} else {
				this.nextToken(TT_NUMBER);
				milis = (long) nval;
			}

			if (type == Date.class) {
				return new Date(milis);
			} else if (type == Timestamp.class) {
				return new Timestamp(milis);
			}
			throw new RuntimeException("Unsupported date type: " + type.getName());
		}

		/**
		 * Decodes "[a, b, ...]" into an array of elemType, or returns a binary block's bytes when
		 * "&id&" appears and blocks are present.
		 */
		private Object decodeArray(Class<?> elemType, ClassLoader classLoader) throws IOException {
			nextToken();
			// The block's bytes are returned directly, whatever elemType the field declares.
			if (binaryBlocks != null && ttype == '&') {
				nextToken(TT_WORD);
				String blockID = sval;
				nextToken('&');
				BinaryBloc block = binaryBlocks.get(blockID);
				if (block == null) {
					String fieldName = currentField == null ? " top level object" : currentField.getName() + " of " + currentField.getDeclaringClass().getName();
					throw new IOException("Unknown binary reference: " + blockID + " while decoding " + fieldName);
				}

				return block.value;
			}

			this.pushBack();
			nextToken('[');

			// "[]" yields a zero-length array of elemType.
			if (nextToken() == ']') {
				return java.lang.reflect.Array.newInstance(elemType, 0);
			}
			this.pushBack();

			ArrayList<Object> vals = new ArrayList<Object>();
			// Each element is decoded against elemType; an element naming a missing enum constant
			// is dropped, so the array can be shorter than the written list.
			do {
				try {
					Object val = decodeInstance(elemType, classLoader);
					vals.add(val);
				} catch (MissingEnumException ex) {
					// do nothing.
				}
				if (nextToken() == ']') {
					break;
				}
			} while (ttype == ',');

			if (ttype != ']') {
				throw new IOException(badTokenMessage("array value separator"));
			}

			// Array.set unwraps each boxed element into the primitive array.
			if (elemType.isPrimitive()) {
				Object res = java.lang.reflect.Array.newInstance(elemType, vals.size());
				for (int i = 0; i < vals.size(); i++) {
					java.lang.reflect.Array.set(res, i, vals.get(i));
				}
				return res;
			}
			return vals.toArray((Object[]) java.lang.reflect.Array.newInstance(elemType, vals.size()));
		}

		/**
		 * Field lookup cache keyed by class, filled on first use of each class.
		 */
		private final HashMap<Class<?>, HashMap<String, Field>> classFields = new HashMap<Class<?>, HashMap<String, Field>>();

		/**
		 * Returns null for names that are not instance fields of the class or its superclasses,
		 * which decodeObject then skips.
		 */
		private Field getField(Class<?> type, String fieldName) {
			HashMap<String, Field> fieldsMap = classFields.get(type);
			if (fieldsMap == null) {
				fieldsMap = new HashMap<String, Field>();
				collectFields(type, fieldsMap);
				classFields.put(type, fieldsMap);
			}
			return fieldsMap.get(fieldName);
		}

		/**
		 * Superclasses are collected first, so a subclass field replaces a same-named superclass
		 * field in the map.
		 */
		private void collectFields(Class<?> type, HashMap<String, Field> fieldsMap) {
			Class<?> base = type.getSuperclass();
			if (base != null && base != Object.class) {
				collectFields(base, fieldsMap);
			}

			Field[] fs = type.getDeclaredFields();
			for (Field f : fs) {
				// Static and transient fields are never matched, so values written under their
				// names are skipped.
				if (Modifier.isTransient(f.getModifiers()) || Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				fieldsMap.put(f.getName(), f);
				f.setAccessible(true);
			}

		}

		/**
		 * Builds an object through its no-argument constructor and assigns "name: value" pairs to
		 * its fields; pairs end at '}' and unknown names are skipped.
		 */
		private Object decodeObject(Class<?> type, ClassLoader classLoader) throws IOException {

			String typeCanonicalName = type.getCanonicalName();
			// No instance is created unless MergePacsTrustedTypes accepts the class's canonical
			// name; otherwise a RuntimeException stops the parse.
			if (!MergePacsTrustedTypes.getInstance().validateTypeForMPDeserializer(typeCanonicalName)) {
				throw new RuntimeException(typeCanonicalName + " is not a MergePacsTrustedTypes for MPDeserializer.");
			}

			nextToken('{');

			Object instance;
			try {
				// Class.newInstance needs an accessible no-argument constructor; failures become
				// RuntimeExceptions.
				instance = type.newInstance();
			} catch (InstantiationException ex) {
				throw new RuntimeException("Failed to instantiate " + type.getName(), ex);
			} catch (IllegalAccessException ex) {
				throw new RuntimeException(ex);
			}

			if (nextToken() == '}') {
				return instance;
			}

			this.pushBack();

			do {
				// Field names may be bare words, quoted strings or string references.
				String identifier = decodeString(true);
				nextToken(':');
				Field fld = getField(type, identifier);
				// The value is still read through skipInstance so that parsing continues at the
				// next pair.
				if (fld == null) {
					skipInstance();
				} else {
					// Set before decoding so errors report this field; it keeps its value after
					// the pair is done.
					currentField = fld;
					Class<?> fieldType = fld.getType();
					Object value = null;
					try {
						value = decodeInstance(fieldType, classLoader);
						try {
							fld.set(instance, value);
						} catch (IllegalAccessException ex) {
							throw new IOException("Failed to set field: " + fld.getName() + " for " + type.getName(),
									ex);
						}
					} catch (MissingEnumException ex) {
						// do nothing.
					}
				}
				if (nextToken() == '}') {
					return instance;
				}
			} while (ttype == ',');

			throw new IOException(badTokenMessage("one of ',' or '}' "));
		}

		/**
		 * Builds a list or set through its no-argument constructor; the "{...}" form is shared
		 * with objects and maps, with entries separated by ','.
		 */
		@SuppressWarnings("unchecked")
		private Object decodeList(Class<?> listType, ClassLoader classLoader) throws IOException {

			nextToken('{');
			Collection<Object> listInstance;
			try {
				listInstance = (Collection<Object>) listType.newInstance();
			} catch (Exception ex) {
				throw new RuntimeException("Failed to instantiate map of type: " + listType.getName(), ex);
			}

			nextToken();
			if (ttype == '}') {
				return listInstance;
			}
			this.pushBack();

			// The first entry needs a '#' prefix; later unprefixed entries take the runtime class
			// of the previous non-null one, so "{#I1, 2, 3}" gives three Integers.
			Class<?> valueType = null;
			do {
				try {

					Object value = decodeInstance(valueType, classLoader);
					if (value != null) {
						valueType = value.getClass();
					}
					listInstance.add(value);
				} catch (MissingEnumException ex) {
					// A missing constant is dropped, but its enum class stays the expected type
					// for the next entries.
					valueType = ex.enumClass;
				}
				nextToken();
				if (ttype == '}') {
					return listInstance;
				}
			} while (ttype == ',');

			throw new IOException(badTokenMessage("one of ',' or '}' "));
		}

		/**
		 * Reads "{key: value, ...}"; key and value types are tracked separately, each taken from
		 * the previous entry as in decodeList.
		 */
		@SuppressWarnings("unchecked")
		private Object decodeMap(Class<?> mapType, ClassLoader classLoader) throws IOException {
			nextToken('{');

			Map<Object, Object> mapInstance;
			try {
				mapInstance = (Map<Object, Object>) mapType.newInstance();
			} catch (Exception ex) {
				throw new RuntimeException("Failed to instantiate map of type: " + mapType.getName(), ex);
			}
			nextToken();
			if (ttype == '}') {
				return mapInstance;
			}
			this.pushBack();

			Class<?> keyType = null;
			Class<?> valueType = null;
			Object key = null;
			do {
				boolean unknownKey = false;
				try {
					key = decodeInstance(keyType, classLoader);
					if (key != null) {
						keyType = key.getClass();
					}
				} catch (MissingEnumException ex) { // ignore this key
					// The value is still decoded so the tokens are consumed, but the entry is
					// never stored.
					unknownKey = true;
					keyType = ex.enumClass;
				}
				nextToken(':');
				try {
					Object value = decodeInstance(valueType, classLoader);
					if (value != null) {
						valueType = value.getClass();
					}
					// An entry whose value names a missing constant is left out of the map.
					if (!unknownKey) {
						mapInstance.put(key, value);
					}
				} catch (MissingEnumException ex) { // ignore this entry
					valueType = ex.enumClass;
				}
				nextToken();
				if (ttype == '}') {
					return mapInstance;
				}
			} while (ttype == ',');

			throw new IOException(badTokenMessage("one of ',' or '}' "));
		}

		/**
		 * Decodes an EnumMap keyed by the enum class given after '%'; keys need no '#' prefix
		 * since their type is known.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		private Object decodeEnumMap(Class<?> mapType, Class<?> enumKeytype) throws IOException {
			nextToken('{');

			EnumMap mapInstance;
			try {
				// EnumMap(Class) is the only constructor that takes a key type, so the declared
				// map class is not instantiated itself.
				Constructor<EnumMap> constructor = EnumMap.class.getConstructor(new Class<?>[] { Class.class });
				constructor.setAccessible(true);
				mapInstance = constructor.newInstance(enumKeytype);
			} catch (Exception ex) {
				throw new RuntimeException("Failed to instantiate map of type: " + mapType.getName(), ex);
			}

			nextToken();
			if (ttype == '}') {
				return mapInstance;
			}
			this.pushBack();

			Class<?> valueType = null;
			do {
				// this will throw a MissingEnumException if the key is missing
				Object key = decodeInstance(enumKeytype, null);
				nextToken(':');
				Object value = decodeInstance(valueType, null);
				if (value != null) {
					valueType = value.getClass();
				}
				mapInstance.put((Enum) key, value);

				nextToken();
				if (ttype == '}') {
					return mapInstance;
				}
			} while (ttype == ',');

			throw new IOException(badTokenMessage("one of ',' or '}' "));
		}

		/**
		 * Consumes one value of any kind without building it, used for unknown field names; string
		 * references defined inside it are still recorded.
		 */
		private void skipInstance() throws IOException {
			nextToken();
			if (ttype == '!' || ttype == TT_WORD || ttype == TT_NUMBER || ttype == TT_EOF) {
				return;
			} else if (ttype == '"' || ttype == '@') {
				pushBack();
				decodeString(false);
				return;
			} else if (ttype == '&') {
				nextToken(TT_WORD);
				nextToken('&');
				return;
			} else if (ttype == '#') {
				// With skip set, no class is loaded; a primitive-letter value is fully consumed
				// and ends the skip.
				ClassAndValue cav = new ClassAndValue();
				if (decodeClassAndValue(cav, true, null)) {
					return;
				}
			}
			if (ttype == '%') {
				decodeString(false);
			} else if (ttype == '{') {
				skipContent('{', '}');
			} else if (ttype == '[') {
				skipContent('[', ']');
			} else {
				throw new IOException("Unexpected token while skipping unknown field: " + getTokenName(ttype));
			}
		}

		/**
		 * Reads tokens up to the matching endToken, recursing on each nested startToken so that,
		 * for example, "{a:{b:1}}" stops at the outer '}'.
		 */
		private void skipContent(char startToken, char endToken) throws IOException {
			String prevSVal = null;
			while (true) {
				nextToken();
				if (ttype == TT_EOF) {
					throw new IOException("End of file wile skipping unknown field");
				} else if (ttype == '@') {
					// A "@id" right after a string or word defines a reference and is kept, so
					// later uses of that id outside the skipped value still resolve.
					if (prevSVal != null) {
						nextToken(TT_WORD);
						stringRefs.put(sval, prevSVal);
					}
					prevSVal = null;
				} else {
					prevSVal = null;
					// Only the bracket kind being skipped is counted; the other kind is passed
					// over as ordinary tokens.
					if (ttype == startToken) {
						skipContent(startToken, endToken);
					} else if (ttype == endToken) {
						break;
					} else if (ttype == TT_WORD || ttype == '"') {
						prevSVal = sval;
					}
				}
			}
		}
	}
}
