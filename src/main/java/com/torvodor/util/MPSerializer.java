/*
 * Turns an arbitrary object graph into a compact text encoding, reading fields by reflection and
 * dispatching on runtime type to handlers for primitives and their boxes, strings, dates, arrays,
 * lists, sets, maps, enum maps, enums and plain objects. Each public entry point builds a fresh
 * serializer, so the string-reference table, the binary table and the per-class field cache last
 * for one call only. Type information is written only when a value's runtime class differs from a
 * type the reader can already infer, such as a declared field type, an array component type or the
 * previous element of a collection. Strings longer than a threshold get a short generated
 * reference on first use and are written as that reference alone afterwards. In binary mode, byte
 * arrays are pulled out of the text and appended after it as separate length-prefixed blocks.
 */
package com.torvodor.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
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
import java.util.Objects;
import java.util.Set;

public class MPSerializer implements MPSerializerTokens {
    /**
     * Marks a class, or any superclass below Object, whose top-level instances must carry their
     * class name, because encodeInstance(Object) then passes no expected type.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface BaseSerialized {

    }

    /** fields that are null, false or zero are skipped when the class carries this annotation */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface FieldsDefaultNull {

    }

    /** the default setting for minimal string reference length */
    private static final int DEFAULT_MIN_REF_LEN = 4;

    /** determine if byte arrays are extracted as references to binary blocks */
    private final boolean useBinaryReferences;

    /** where the serialized string will go */
    private final Writer dest;

    /** indicate if new lines should be added */
    private final boolean useNL;
    /** indicate the minimal string length that will generate references. */
    private final int minRefLen;

    /** keep track of the field definitions assicated to each class */
    private final HashMap<Class<?>, Field[]> classFields = new HashMap<Class<?>, Field[]>();

    /** type codes of the primitive or primitive like classes */
    private static final HashMap<Class<?>, String> primitiveCodes = new HashMap<Class<?>, String>();

    /** keep track of the string references */
    private final HashMap<String, String> stringRefs = new HashMap<String, String>();

    /** keep track of the binary values */
    private HashMap<String, byte[]> binaryValues = null;

    /**
     * Each generator is created on first need and has its own prefix character, so string
     * references and binary block ids advance independently.
     */
    private ReferenceGenerator stringRefGenerator;
    private ReferenceGenerator binaryRefGenerator;

    static {
        // A code is written before a boxed value, string or date only when its exact runtime class
        // differs from the expected type. Lookup is by exact class, so Date subclasses other than
        // Timestamp miss here and fall through to object encoding.
        primitiveCodes.put(Integer.class, "#I");
        primitiveCodes.put(Boolean.class, "#Z");
        primitiveCodes.put(Byte.class, "#B");
        primitiveCodes.put(Character.class, "#C");
        primitiveCodes.put(Short.class, "#S");
        primitiveCodes.put(Long.class, "#L"); 
        primitiveCodes.put(Float.class, "#F");
        primitiveCodes.put(Double.class, "#D");
        primitiveCodes.put(String.class, "#T");
        primitiveCodes.put(Date.class, "#d");
        primitiveCodes.put(Timestamp.class, "#t");
    }

    /**
     * Text mode with the default threshold of 4 and no added newlines, so only strings of five or
     * more characters get references.
     */
    public static String serialize(Object instance) {
        return serialize(instance, DEFAULT_MIN_REF_LEN, false);
    }
    
    public static String serialize(Object instance, int minRefLen, boolean useLF) {
        StringWriter out = new StringWriter();
        try {
            serialize(instance, out, minRefLen, useLF);
        } catch (IOException ex) {
            // StringWriter does not throw IOException, so the checked exception is rewrapped
            // unchecked for callers of this convenience form.
            throw new RuntimeException("Failed to serialize instance.", ex);
        }
        return out.toString();
    }

    public static void serialize(Object instance, Writer out) throws IOException {
        new MPSerializer(out, DEFAULT_MIN_REF_LEN, false).encodeInstance(instance);
    }
    
    public static void serialize(Object instance, Writer out, int minRefLen, boolean useLF) throws IOException {
        new MPSerializer(out, minRefLen, useLF).encodeInstance(instance);
    }
    
    /**
     * Writes the given instance to the specified destination as binary format  -
     * Object are still encoded in text format, but binary arrays are extracted as
     * references to new binary blocks.
     * 
     */
    public static void serializeBinary(Object instance, OutputStream destination) throws IOException {
        // The object text is built entirely in memory first, because its byte length must be known
        // for the block header before any of it is written.
        StringWriter out = new StringWriter();
        try {
            MPSerializer serializer = new MPSerializer(out);
            serializer.encodeInstance(instance);
            out.flush();
            String serialized = out.toString();
            writeBinaryBlock(BLOCK_ID_OBJECT, serialized.getBytes(Charset.forName("UTF-8")), destination);

            // binaryValues stays null when the graph held no byte arrays, leaving only the object
            // block. Otherwise the blocks follow in HashMap iteration order, each keyed by the
            // reference that appears in the text.
            if (serializer.binaryValues != null) {
                for (String ref : serializer.binaryValues.keySet()) { 
                    writeBinaryBlock(ref, serializer.binaryValues.get(ref), destination);
                }
            }
            // A single zero byte after the last block ends the stream.
            destination.write(0);
        } catch (IOException ex) {
            throw new RuntimeException("Failed to serialize instance.", ex);
        }        
    }

    /**
     * Writes a binary block as ID LEN VALUE, where:
     * <ul>
     * <li> ID is the block identifier, followed by a space</li>
     * <li> LEN is the block length in bytes as a decimal string, followed by a space</li>
     * <li> VALUE is the block binary content </li>
     * </ul>
     */
    private static void writeBinaryBlock(String id, byte[] content, OutputStream dest) throws IOException {
        // Example: an id "X" with 3 bytes of content gives the header "X 3 ", followed by the raw
        // bytes.
        String header = id + " " + content.length + " ";
        dest.write(header.getBytes());
        dest.write(content);
    }
    
    /**
     * Text mode: byte arrays are written inline as element lists like any other array.
     */
    private MPSerializer(Writer destination, int minRefLen, boolean useNL) {
        this.useBinaryReferences = false;
        this.dest = destination;
        this.useNL = useNL;
        this.minRefLen = minRefLen;
    }
    
    /**
     * Binary mode, used only by serializeBinary: byte arrays become binary references, newlines
     * are off and the default threshold applies.
     */
    private MPSerializer(Writer destination) {
        this.useBinaryReferences = true;
        this.dest = destination;
        this.useNL = false;
        this.minRefLen = DEFAULT_MIN_REF_LEN;
    }

    /** Serialize instance
     * @param instance the instance to be encoded - it can be of any type
     * @throws IOException
     */
    private void encodeInstance(Object instance) throws IOException {
        // Passing the instance's own class as the expected type suppresses the top-level class
        // name, so a reader must already know the root type. Annotated classes pass null instead,
        // which forces the name to be written.
        Class<?> type = null;
        if (instance != null) {
            type = instance.getClass();
            if (hasAnnotation(type, BaseSerialized.class)) {
                type = null; // the class name will be stored, so the instance can be read back through its base class
            }
        }
        encodeInstance(instance, type);
    }

    /**
     * Walks the superclass chain and stops before Object, checking at each step only the
     * annotations present on that class.
     */
    private boolean hasAnnotation(Class type, Class<?> annotation) {
        if (type.getAnnotation(annotation) != null) {
            return true;
        }
        Class<?> base = type.getSuperclass();
        return base != null && base != Object.class && hasAnnotation(base, annotation);
    }

    /** 
     * Serialize the given instance. The supplied type is the expected type. If the instance corresponds
     * to the expected type, no type info is written.
     * 
     */
    private void encodeInstance(Object instance, Class<?> definedType) throws IOException {

        // Null is written as a single T_NULL token whatever the expected type, so no type
        // information is needed to read it back.
        if (instance == null) {
            dest.write(T_NULL);
            return;
        }

        // A primitive expected type comes from a primitive field or array component; the value
        // arrives boxed and no type code is ever written. Example: an int field holding 42 writes
        // 42, and a char field holding 'A' writes its code 65.
        if (definedType != null && definedType.isPrimitive()) {

            if (definedType == boolean.class) {
                dest.write((Boolean) instance ? "Y" : "N");
            } else if (definedType == char.class) {
                dest.write(String.valueOf((int) (Character) instance));
            } else if (definedType == double.class || definedType == float.class) {
                encodeDouble(instance.toString());
            } else { // int, byte, short, long
                dest.write(instance.toString());
            }
            return;
        }

        Class<?> instanceType = instance.getClass();
        String primitiveCode = primitiveCodes.get(instanceType);
        if (primitiveCode != null) { // all primitive like types are cached
            if (!Objects.equals(instanceType, definedType)) {
                dest.write(primitiveCode);
            }
            
            if (instanceType == Boolean.class) {
                dest.write((Boolean) instance ? "Y" : "N");
            } else if (instanceType == Character.class) {
                dest.write(String.valueOf((int) (Character) instance));   // converted to int value
            } else if (instanceType == String.class) {
                // Strings are always quoted here, so long ones can be replaced by references on
                // later occurrences.
                encodeString(instance, true);
            } else if (Date.class.isAssignableFrom(instanceType)) {
                // Both Date and Timestamp are written as milliseconds since the epoch.
                dest.write(String.valueOf(((Date) instance).getTime()));
            } else if (instanceType == Double.class || instanceType == Float.class) {
                encodeDouble(instance.toString());
            } else {
                dest.write(instance.toString());
            }
            return;
        }
        
        boolean wroteClassName = false;
        // Class names go through encodeString, so a repeated long class name is written in full
        // once and afterwards only as its reference.
        if (!Objects.equals(instanceType, definedType)) { // if the types are different, specify the type
            dest.write(T_CLASS_NAME);
            encodeString(instanceType.getName(), true);
            wroteClassName = true;
        }
        if (instanceType.isArray()) {
            encodeArray(instance);
        } else if (EnumMap.class.isAssignableFrom(instanceType)) {
            encodeEnumMap(instance);
        } else if (Map.class.isAssignableFrom(instanceType)) {
            encodeMap(instance);
        } else if (List.class.isAssignableFrom(instanceType) || Set.class.isAssignableFrom(instanceType)) {
            encodeList(instance);
        } else if (Enum.class.isAssignableFrom(instanceType)) {
            // The space separates the class name, which may be a bare reference, from the constant
            // name that follows.
            if (wroteClassName) {
                dest.write(" ");
            }
            writeJavaIdentifier(instance.toString());
        } else {
            encodeObject(instance);
        }
    }

    private void encodeDouble(String val) throws IOException {
        // Exponent forms such as 1.0E10 from toString are quoted, while plain forms such as 0.5
        // are written bare.
        if (val.contains("E") || val.contains("e")) {
            dest.write(T_QUOTE);
            dest.write(val);
            dest.write(T_QUOTE);
        } else {
            dest.write(val);
        }
    }

    /** 
     * Writes the given object's string representation to the output while encoding it. Adds reference if the string length is larger
     * than minRefLen.
     * @param value the object to be converted to a String and encoded 
     * @param quoted if true, the string is put between quotes     
     */
    private void encodeString(Object value, boolean quoted) throws IOException {
        String string = value.toString();
        
        String ref = null;
        // The length must be strictly greater than the threshold: with 4, "name" is always written
        // inline, while "names" gets a reference.
        if (string.length() > minRefLen) {
            ref = stringRefs.get(string);
            // On a repeat occurrence only the reference is emitted, with no quotes and no content.
            if (ref != null) {
                dest.write(ref);
                return;
            }
            
            if (stringRefGenerator == null) {
                stringRefGenerator = new ReferenceGenerator(T_STRING_REF);
            }
            // The reference is recorded before the text is written. On this first occurrence the
            // full text is followed by the reference, so a reader can bind the two.
            ref = stringRefGenerator.getNextReference();
            stringRefs.put(string, ref);
        }

        if (quoted) {
            dest.write(T_QUOTE);
            // Only quote, backslash, newline and carriage return are escaped; every other
            // character, including tabs and non-ASCII, is written unchanged.
            for (int i = 0; i < string.length(); i++) {
                char ch = string.charAt(i);
                switch (ch) {
                case T_QUOTE:
                    dest.write("\\\"");
                    break;
                case '\\':
                    dest.write("\\\\");
                    break;
                case '\n':
                    dest.write("\\n");
                    break;
                case '\r':
                    dest.write("\\r");
                    break;
                default:
                    dest.write(ch);
                }
            }
            dest.write(T_QUOTE);
        } else {
            // Unquoted text is written exactly as is, with no escaping.
            dest.write(string);
        }
        if (ref != null) {
            dest.write(ref);
        }
    }


    /** 
     * Encode an array, using the precise runtime type
     * @param instance
     * @throws IOException
     */
    private void encodeArray(Object instance) throws IOException {

        // Each occurrence gets a fresh reference, because there is no lookup by array. The same
        // array reached twice is therefore stored, and written as a block, twice.
        if (useBinaryReferences && instance instanceof byte[]) {
        // Extract binary from the object graph
            byte[] bytes = (byte[]) instance;
            if (binaryValues == null) {
                binaryValues = new HashMap<String, byte[]>();
            }
            if (binaryRefGenerator == null) {
                // The prefix is the first character of BLOCK_ID_BYTES, so each reference doubles
                // as the block id that serializeBinary writes.
                binaryRefGenerator = new ReferenceGenerator(BLOCK_ID_BYTES.charAt(0));
            }
            String ref = binaryRefGenerator.getNextReference();
            binaryValues.put(ref, bytes);
            dest.write(T_BINARY);
            dest.write(ref);
            dest.write(T_BINARY);
        } else {
            dest.write(T_ARRAY_START);
            // The component type is the expected type of every element, so elements of exactly
            // that type carry no type code; in an Object[], every non-null element carries its
            // class or code.
            Class<?> elemType = instance.getClass().getComponentType();

            int length = Array.getLength(instance);
            for (int i = 0; i < length; i++) {
                if (i > 0) {
                    dest.write(T_VALUE_SEP);
                }
                encodeInstance(Array.get(instance, i), elemType);
                // Primitive arrays stay on one line, while each object element is followed by a
                // newline.
                if (useNL && !elemType.isPrimitive()) {
                    dest.write("\n");
                }
            }
            dest.write(T_ARRAY_END);
            if (useNL) {
                dest.write("\n");
            }
        }
    }

    /**
     * Encode a list of items. The items are encoded one by one
     * @param instance
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    private void encodeList(Object instance) throws IOException {
        Collection<Object> array = (Collection<Object>) instance;
        
        boolean first = true;
        Class<?> elementClass = null;
        
        dest.write(T_OBJECT_START);
        for (Object val : array) {
            if (first) {
                first = false;
            } else {
                dest.write(T_VALUE_SEP);
                if (useNL) {
                    dest.write("\n");
                }
            }
            encodeInstance(val, elementClass);
            if (val != null) {
                elementClass = val.getClass();
            }
        }
        dest.write(T_OBJECT_END);
        if (useNL) {
            dest.write("\n");
        }        
    }

    @SuppressWarnings("unchecked")
    private void encodeMap(Object instance) throws IOException {
        // Keys and values each track their own previous class, in the same way as list elements,
        // and every entry is written as key, T_FIELD_SEP, value.
        Map<Object, Object> map = (Map<Object, Object>) instance;
        
        boolean first = true;
        Class<?> keyClass = null;
        Class<?> elementClass = null;
        dest.write(T_OBJECT_START);
        Set<Object> keys = map.keySet();
        for (Object key : keys) {
            if (first) {
                first = false;
            } else {
                dest.write(T_VALUE_SEP);
                if (useNL) {
                    dest.write("\n");
                }
            }
            encodeInstance(key, keyClass);
            if (key != null) {
                keyClass = key.getClass();
            }
            dest.write(T_FIELD_SEP);
            Object value = map.get(key);
            encodeInstance(value, elementClass);
            if (value != null) {
                elementClass = value.getClass();
            }
            if (useNL) {
                dest.write("\n");
            }
        }
        dest.write(T_OBJECT_END);
        if (useNL) {
            dest.write("\n");
        }
    }

    @SuppressWarnings("unchecked")
    private void encodeEnumMap(Object instance) throws IOException {
        Map<Object, Object> map = (Map<Object, Object>) instance;

        boolean first = true;
        Class<?> keyClass;
        Class<?> elementClass = null;
        
        try {
            // Reads EnumMap's private keyType field by reflection, so the key enum class is known
            // even for an empty map. Any failure here, including access refused by the module
            // system, is rethrown unchecked.
            Field enumType = instance.getClass().getDeclaredField("keyType");
            enumType.setAccessible(true);
            keyClass = (Class<?>) enumType.get(instance);
            String enumClassName = keyClass.getName();
            dest.write(T_KEY_CLASS_TYPE);
            encodeString(enumClassName, true);
        } catch (Exception ex) {
            throw new RuntimeException("Failed get keyType of EnumMap: " + instance.getClass().getName(), ex);
        }
        dest.write(T_OBJECT_START);
        Set<Object> keys = map.keySet();
        for (Object key : keys) {
            if (first) {
                first = false;
            } else {
                dest.write(T_VALUE_SEP);
                if (useNL) {
                    dest.write("\n");
                }
            }
            // keyClass is seeded with the enum type, so keys whose class is exactly that enum are
            // written without a class name.
            encodeInstance(key, keyClass);
            if (key != null) {
                keyClass = key.getClass();
            }
            dest.write(T_FIELD_SEP);
            Object value = map.get(key);
            encodeInstance(value, elementClass);
            if (value != null) {
                elementClass = value.getClass();
            }
            if (useNL) {
                dest.write("\n");
            }
        }
        dest.write(T_OBJECT_END);
        if (useNL) {
            dest.write("\n");
        }
    }

    /** Collects fields including from superclasses */
    private Field[] getClassFields(Class<?> type) {
        // Field lists are cached per class for the life of this serializer, so repeated objects of
        // one class are reflected only once.
        Field[] fields = classFields.get(type);
        if (fields != null) {
            return fields;
        }
        ArrayList<Field> bag = new ArrayList<Field>();
        collectFields(type, bag);
        fields = bag.toArray(new Field[0]);
        classFields.put(type, fields);
        return fields;
    }
    
    /**
     * Recurses up to the top superclass below Object first, so inherited fields come before
     * declared ones. Static and transient fields are excluded, and the rest are made accessible
     * for field.get.
     */
    private void collectFields(Class<?> type, ArrayList<Field> bag) {
        Class<?> base = type.getSuperclass();
        if (base != null && base != Object.class) {
            collectFields(base, bag);
        }
        // the fields of this class follow those of its superclasses
        Field[] declaredFields = type.getDeclaredFields(); 
        for (Field f : declaredFields) {
            if (!Modifier.isTransient(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
                bag.add(f);
                f.setAccessible(true);
            }
        }
    }

    /**
     * Names containing '_' or '$' are quoted, and others are written bare. Example: count is
     * written bare and maxCount too, but max_count is quoted; names longer than the threshold
     * still get references.
     */
    private void writeJavaIdentifier(String name) throws IOException {
        encodeString(name, name.contains("_") || name.contains("$"));
    }
    
    private void encodeObject(Object instance) throws IOException {
        Class<?> cls = instance.getClass();
        dest.write(T_OBJECT_START);
        if (useNL) {
            dest.write("\n");
        }
        boolean first = true;
        
        // Only the instance's own class is checked, unlike BaseSerialized, so this annotation on a
        // superclass has no effect.
        boolean ignoreFiledIfNull = cls.getAnnotation(FieldsDefaultNull.class) != null;
        
        for (Field field : getClassFields(instance.getClass())) {
            Object fieldVal;
            
            try {
                fieldVal = field.get(instance);
            } catch (IllegalAccessException ex) {
                throw new IOException("Failed to read field value for " + field.getName() + " on " + instance.getClass().getName(), ex);
            } 
            
            if (ignoreFiledIfNull) {
                if (fieldVal == null) {
                    continue;
                }
                
                Class<?> fieldCls = field.getType();
                // Example: with the annotation, an int field holding 0, a boolean holding false or
                // a double holding 0.0 is omitted. Char fields, and any non-null boxed field
                // including a boxed zero, are always written.
                if (fieldCls.isPrimitive()) {
                    // primitive type fields: ignore if 0 or the equivalent depending on their type
                    if (                        
                            (fieldCls == boolean.class) ? !(Boolean) fieldVal
                            : (fieldCls == int.class || fieldCls == long.class || fieldCls == short.class || fieldCls == byte.class) ? ((Number) fieldVal).longValue() == 0l
                                    : (fieldCls == float.class || fieldCls == double.class) ? ((Number) fieldVal).doubleValue() == 0.0
                    : false) {
                                continue;
                            }
                }
            }
            
            // first is cleared only when a field is actually written, so skipped fields never
            // leave a stray separator.
            if (first) {
                first = false;
            } else {
                dest.write(T_VALUE_SEP);
                if (useNL) {
                    dest.write("\n");
                }
            }
            
            writeJavaIdentifier(field.getName());
            dest.write(T_FIELD_SEP);
            // The declared field type is the expected type, so a value of exactly that type needs
            // no type code.
            encodeInstance(fieldVal, field.getType());
        }
        dest.write(T_OBJECT_END);
        if (useNL) {
            dest.write("\n");
        }
    }

    /**
     * Produces successive references: the prefix, then letters running A to Z and then a to z,
     * carrying into the letter to the left when the last one wraps. Example: calls give pA, pB,
     * through pz, then pAA, pAB. After twelve letters it throws.
     */
    private static class ReferenceGenerator {
        /** the prefix character followed by the reference letters */
        private final char[] crtRef;
        private int refLen = 2;
        
        public ReferenceGenerator(char prefix) {
            // The '@' sits just before 'A', so the first increment turns it into 'A' and the first
            // reference is the prefix plus "A".
            crtRef = (prefix + "@AAAAAAAAAAA").toCharArray();
        }

        /**
         * Position 0 holds the prefix, so reaching it means every visible letter has wrapped to
         * 'A'. The length then grows by one, exposing a further untouched 'A', which gives an
         * all-'A' reference.
         */
        private void increaseRef(int pos) {
            if (pos == 0) {
                if (refLen == crtRef.length) {
                    throw new RuntimeException("String reference length too long, reached " + refLen);
                }
                refLen ++;
                return;
            }
            
            switch (crtRef[pos]) {
            case 'z':
                crtRef[pos] = 'A';
                increaseRef(pos - 1);
                break;

            case 'Z':
                crtRef[pos] = 'a';
                break;

            default:
                crtRef[pos] ++;                    
            }
        }

        public String getNextReference() {
            // Each call increments the last visible letter, and carries propagate leftward from
            // there.
            increaseRef(refLen - 1);
            return new String(crtRef, 0, refLen);
        }
    }

}
