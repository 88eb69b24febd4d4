/*
 * Checks that objects survive a round trip through MPSerializer and MPDeserializer, in both the
 * string and the binary form. main loads a trusted-types properties resource from the classpath
 * and hands it to the MergePacsTrustedTypes singleton, then runs sixteen tests in a fixed order.
 * Most tests build an object graph, encode it, decode it as the original's runtime class and
 * compare the two with the reflective objectsEqual; some also require re-encoding to reproduce the
 * same text. Other tests bound the encoded size or decode into a different target class, with an
 * unresolvable class name or with unknown enum constants. A failing test throws RuntimeException,
 * which stops the run; each passing test prints a PASS line.
 */
package com.torvodor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import com.zennerel.service.MergePacsTrustedTypes;

public class MPSerializerTest {
    
    /**
     * Any exception from loading the resource or from a test propagates out of main, so the
     * process ends on the first failure.
     */
    public static void main(String[] args) throws Exception {
      Properties trustedTypes = new Properties();
      // If the resource is absent, getResourceAsStream returns null and Properties.load throws
      // NullPointerException before any test runs.
      try (java.io.InputStream in = MPSerializerTest.class.getClassLoader().getResourceAsStream(MergePacsTrustedTypes.MERGE_PACS_TRUSTED_TYPES_PROPERTIES_FILENAME)) {
          trustedTypes.load(in);
      }
      // This runs before runAllTests, so the singleton is initialized from the loaded properties
      // before the first serialization call.
      MergePacsTrustedTypes.getInstance().initializeMergePacsTrustedTypes(trustedTypes);
      runAllTests();      
    }

    /**
     * The tests run one after another with no catch, so the first failing test skips all the tests
     * after it.
     */
    private static void runAllTests() {
        test1();
        test2();
        test3();
        test4();
        test5();
        test6();
        test7();
        test8();
        test9();
        test10();
        test11();
        test12();
        test13();
        test14();
        test15();
        test16();
    }
    
    /**
     * Uses 100 separately built TestObject instances, each holding nested InnerObject and
     * DerivedObject values, maps, lists, arrays, enums and nulls.
     */
    private static void test1() {
        TestObject[] arr = new TestObject[ 100 ];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = new TestObject( true );
        }
        
        // The decoded array must match structurally, but the re-encoded text is not required to
        // equal the first encoding.
        testEncodingDecoding( arr, false );
        System.out.println("Test1 PASS");
    }
    
    /**
     * Covers primitive, boxed and declared-Object fields holding extreme, negative, null and
     * non-ASCII values.
     */
    public static class Test2Object {
        private Object content;
        private int intVal;
        private long lVal1;
        private long lVal2;
        private double dVal1;
        private double dVal2;
        private double dVal3;
        private char charVal1;
        /**
         * charValZero, sVal2 and charVal2Zero start non-zero here but setValues sets them to 0 or
         * null. If the decoder starts from a freshly constructed instance, these fields only
         * compare equal when the zero or null value is carried through rather than the
         * initializer's value.
         */
        private char charValZero = 'n';
        private boolean bVal;
        
        private Integer intVal2;
        
        private Long longVal1;
        private Long longVal2;
        private Long longVal3;
        private Object longVal4;
        
        private Double doubleVal1;
        private Double doubleVal2;
        private Double doubleVal3;
        private Double doubleVal4;

        private Character charVal2;
        private Character charVal2Zero = 'A';
        private Boolean bVal2;
        
        private String sVal1;
        private String sVal2 = "m";
        private String sVal3;
        
        private Date dateVal1;
        private Date dateVal2;
        private Date dateVal3;

        private Timestamp tsValue1;
        private Timestamp tsValue2;
        private Timestamp tsValue3;
        private Object tsValue4;
        private Object doubleVal5;
        
        /**
         * Puts boundary values in place: Long.MAX_VALUE and Long.MIN_VALUE, doubles from -1e-104
         * up to 1.2345e120, dates before the epoch, and Long, Timestamp and Double values stored
         * in fields declared as Object.
         */
        public void setValues() {
            content = null;
            intVal = 12345;
            lVal1 = Long.MAX_VALUE;
            lVal2 = Long.MIN_VALUE;
            dVal1 = 123456.3243243;
            dVal2 = 1.2345e120;
            dVal3 = -1e11;
            charVal1 = 'B';
            charValZero = 0;
            bVal = true;
            
            intVal2 = 5679;
            
            longVal1 = -123912490373198L;
            longVal2 = 3847293472L; 
            longVal3 = null;
            longVal4 = -1298371928323123L;
            
            doubleVal1 = 9.87498732423e6;
            doubleVal2 = 6.789e99;
            doubleVal3 = null;
            doubleVal4 = -1e-104;
            
            charVal2 = 'ű';
            charVal2Zero = 0;
            bVal2 = Boolean.FALSE;  
            
            // Contains newline, carriage return, backslash, double quote, dollar, braces and hash,
            // which the text form has to carry through unchanged.
            sVal1 = "Some string with special characters \n \r \n\r \\\" ' $ {} #! ";
            sVal2 = null;
            sVal3 = "Non ascii characters: Ģē done";
            
            dateVal1 = new Date( 12345 );
            dateVal2 = new Date( -5678 );
            dateVal3 = null;

            tsValue1 = new Timestamp(-19823421312L);
            tsValue2 = new Timestamp(2139871232321L);
            tsValue3 = null;
            tsValue4 = new Timestamp(-123454664534L);
            
            doubleVal5 = -1.23e-13;
        }
    }

    private static void test2() {
        Test2Object t = new Test2Object();
        t.setValues();
        testEncodingDecoding(t);
        System.out.println("Test2 PASS");
    }
    
    /**
     * Covers primitive and String arrays, including empty ones and arrays that contain nulls and
     * empty strings, each checked with re-encoding.
     */
    private static void test3() {
        int[] ints = new int[] {0, 1, 2, Integer.MAX_VALUE, Integer.MIN_VALUE, 0};
        testEncodingDecoding(ints);
        
        int[] emptyInts = new int[0];
        testEncodingDecoding(emptyInts);
        
        String[] strings = new String[] {"", "skljdlds", null, ",\",#@", "@", null};
        testEncodingDecoding(strings);
        
        String[] emptyStrings = new String[0];
        testEncodingDecoding(emptyStrings);
        
        Test2Object t2 = new Test2Object();
        t2.setValues();
        // ints and strings were already round-tripped on their own and now appear again inside an
        // Object[]. A bare new Object() has no fields, so objectsEqual accepts any decoded Object
        // of the same class as equal.
        Object[] objs = new Object[] {null, "a string", new Object(), t2, null, ints, strings, null};
        testEncodingDecoding(objs);
        
        Test2Object[] t2a = new Test2Object[0];
        testEncodingDecoding(t2a);
        
        System.out.println("Test3 PASS");
    }
    
    /**
     * Test the serialization of java.util.Properties instance.
     */
    private static void test4() {
        // Serializes the live system properties. Properties is a Map, so objectsEqual first tries
        // equals and then compares the key sets and values.
        Properties props = System.getProperties();
        String encoded = MPSerializer.serialize(props);
        
        Properties props2 = MPDeserializer.deserialize(encoded, Properties.class );
        if (!objectsEqual(props, props2)) throw new RuntimeException("Properties have different content!");
        System.out.println("Test4 PASS");
    }
    
    public interface Test5Interface {
        void someMethod();
    }
    
    public static class Test5Object implements Test5Interface {
        private String s1;
        private int i1;
                
        public void someMethod() {
            this.s1 = "s1 something";
            this.i1 = 8;
        }
    }
    
    public static class Test5Object2 {
        /**
         * The field's declared type is an interface, so the decoded value can only match if the
         * encoded form names the concrete class Test5Object; objectsEqual rejects any other class.
         */
        public Test5Interface inter;
    }
    
    /**
     * Tests serialization of a field whose declared type is an interface.
     */
    private static void test5() {
        Test5Object2 tfo = new Test5Object2();
        tfo.inter = new Test5Object();
        tfo.inter.someMethod();
        
        // Round-trips with re-encoding after someMethod has set s1 and i1, so the values checked
        // are not the defaults.
        testEncodingDecoding( tfo );
        System.out.println("Test5 PASS");
    }
    
    /**
     * Tests lists of strings and of mixed object types.
     */
    private static void test6() {
        ArrayList<String > sa = new ArrayList<>();
        sa.add( "s1" );
        sa.add( null );
        sa.add( "longer string with some odd characters \n \"\"\" \\\\\\ #@" );
        sa.add( null );
        testEncodingDecoding( sa );
        
        // Checks an empty raw ArrayList on its own.
        testEncodingDecoding( new ArrayList() );
        
        ArrayList<Object> oa = new ArrayList<>();
        oa.add( 123 );
        oa.add( null );
        oa.add( new Object() );
        oa.add( "" );
        // The same String instance is added twice. The comparison is by value, so the test passes
        // whether or not the decoder gives back a shared instance.
        String someString = " A string that gets referenced";
        oa.add( someString );
        oa.add( true );
        oa.add( null );
        oa.add( null );
        Test2Object t2o = new Test2Object();
        t2o.setValues();
        oa.add( t2o );
        oa.add( null );
        oa.add( sa );
        oa.add( new Date() );
        oa.add( new Date( 12345678L ) );
        oa.add( new Timestamp( 3456789L ) );
        oa.add( someString );
        oa.add( new Date() );
        oa.add( new Object() );
        oa.add( -123871239182342L );
        oa.add( Long.MIN_VALUE );
        oa.add( -.2 );
        oa.add( -1.2312e62 );
        oa.add( 0.1 );
        
        testEncodingDecoding( oa );

        // Wrapping the list in ObjectHolder puts it behind a field declared as Object, so the
        // decoder must get the list type from the encoded data.
        testEncodingDecoding( new ObjectHolder( oa ) );
        
        System.out.println("Test6 PASS");
    }
    
    /**
     * Holds any value behind a public field declared as Object; several tests use it to hide a
     * value's static type.
     */
    public static class ObjectHolder {
        public Object inner;
        
        public ObjectHolder() {}
        
        public ObjectHolder( Object inner ) {
            this.inner = inner;
        }
    }
    
    /**
     * Constant names mix case, digits, underscores and a dollar sign, and one is long; test16
     * relies on Key2 being the only one whose name contains the text Key2.
     */
    private enum HmKey {KEY1, Key2, Key3, _12345$_BCD, Long_Key_Name_Around_A_Million_Characters_Long_Or_So_But_Not_To_Long_For_Java}

    private static void test7() {
        HashMap<String,String> hm1 = new HashMap<>();
        hm1.put( ", \" , } []", "abcde");
        hm1.put( "(#zzzz)",     "DEFG");
        hm1.put( "",            "nothing");
        hm1.put( "null",        null );
        hm1.put( null,          "null key value");
        
        // hm1 has a null key, a null value, an empty key and keys with quotes, commas and
        // brackets. Re-encoding is not checked for it.
        testEncodingDecoding( hm1, false );
        
        testEncodingDecoding( new ObjectHolder( hm1 ), false );
        
        HashMap<String, String> hm2 = new HashMap<>();
        testEncodingDecoding( hm2 );
        
        HashMap<HmKey, Object> hm3 = new HashMap<>();
        hm3.put(HmKey.KEY1, "Just a string");
        hm3.put(HmKey.Key2, 123456  );
        hm3.put(HmKey.Key3, 123456789012L  );
        // This replaces the Long put just before it, so Key3 ends up mapping to another HmKey
        // constant.
        hm3.put(HmKey.Key3, HmKey.Long_Key_Name_Around_A_Million_Characters_Long_Or_So_But_Not_To_Long_For_Java );
        hm3.put(null, null);
        hm3.put(HmKey.Long_Key_Name_Around_A_Million_Characters_Long_Or_So_But_Not_To_Long_For_Java, "Just a string" );
        hm3.put(HmKey._12345$_BCD, hm1 );
        
        testEncodingDecoding( hm3, false );
    
        HashMap<Object,Object> hm4 = new HashMap<>();        
        // Keys are Double values. objectsEqual uses containsKey, so a key decoded as a different
        // Number type, such as Long instead of Double, would not be found and the map would fail
        // to compare equal.
        hm4.put( 1e11, -121445L  );
        hm4.put( 0.1, "some string with \"\\ " );
        hm4.put( 2e-123, "" );
        hm4.put( null, null );
        hm4.put( "", 123456L );
        hm4.put( "other", -123456L );
        hm4.put( -2.4, 123  );
        hm4.put( -2.0, hm1  );
        
        testEncodingDecoding( hm4, false );
        
        System.out.println("Test7 PASS");
    }
    
    /**
     * MyClassV1 and MyClassV2 share the field names s1 and b1. V2 makes them public and adds
     * extraVal, which V1 has no counterpart for.
     */
    private static class MyClassV1 {
        private String s1;
        private boolean b1;
        
        public MyClassV1() {}
        
        public MyClassV1( boolean something ) {
            s1 = "A string value in version 1 of the class";
            b1 = true;
        }
    }
    
    private static class MyClassV2 {
        public String s1;
        public boolean b1;
        public ObjectHolder extraVal = new ObjectHolder( "Inner" );
        
        public MyClassV2() {}
    }
    
    /**
     * Tests reading serialized value from a version 2 class that adds some fields to version 1.
     */
    private static void test8() {
        MyClassV1 v1 = new MyClassV1( true );
        String ser = MPSerializer.serialize( v1 );
        // Decodes into a different class from the one encoded. Only the fields that both classes
        // share are compared afterwards; extraVal is not checked.
        MyClassV2 v2 = MPDeserializer.deserialize( ser, MyClassV2.class );
        
        if (!v2.s1.equals(v1.s1) || v2.b1 != v1.b1 ) {
            throw new RuntimeException("Version 2 values are different");
        }
        System.out.println("Test8 PASS");
    }
    
    /**
     * Create an array of a lot of repeating large Strings.
     */
    private static void test9() {
        // 10000 array slots all refer to one 100-character string made of 'A' up to 'r' and then
        // 'A' up to 'r' again, because i % 50 wraps after 50 characters.
        int count = 10000;
        int len = 100;
        String[] vals = new String[count];
        
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append( (char) ('A' + (i % 50)) );
        }
        
        String val = sb.toString();
        
        for (int i = 0; i < vals.length; i++) {
            vals[ i ] = val;
        }
        
        String ser = MPSerializer.serialize( vals );
        // Limit = 10000 * 3 + 100 + 20 = 30120 characters, about three per element. Writing all
        // 10000 copies in full would take over a million characters, so this only passes if
        // repeated strings are encoded as short references.
        if (ser.length() > count * 3 + len + 20 ) {
            throw new RuntimeException("Serialized value too long (" + ser.length() + ")");
        }
        String[] vals2 = MPDeserializer.deserialize( ser, String[].class );

        for (int i = 0; i < vals.length; i++) {
            if (!vals[i].equals( vals2[i]) ) {
                throw new RuntimeException("Value mismatch at index " + i );
            }                
        }
        
        System.out.println("Test9 PASS");
    }
    
    /**
     * The annotation goes on the abstract base that test10 names as its decoding target.
     */
    @MPSerializer.BaseSerialized
    public abstract static class BaseClass10 {
        protected String sVal1;
        protected Object objVal;
    }
    
    public static class Derived10 extends BaseClass10 {
        private String sVal2;
        
        public Derived10() {}
        
        public Derived10( boolean assignValues ) {
            sVal2 = "SVAL2 value";
            this.sVal1 = "SVAL1 value";
            this.objVal = System.getProperties();
        }        
    }
    
    private static void test10() {
        BaseClass10 val = new Derived10( true );
        
        String ser = MPSerializer.serialize( val );
        // The target is abstract, and objectsEqual requires the decoded object to have the same
        // class as val, so the encoded data must carry Derived10 as the concrete type.
        BaseClass10 val2 = MPDeserializer.deserialize( ser, BaseClass10.class );
        if (objectsEqual( val, val2 )) {
            System.out.println("Test10 PASS");
        } else {
            throw new RuntimeException("Deserialization failed.");
        }
    }
    
    public static class Object11 {
        public String s1;
        public byte[] ba1;
        public Test2Object inner;
        public Object ba2;
        public byte[] ba3;
        public String s2;
    }
    
    private static void test11() {
        Object11 o1 = new Object11();
        o1.s1 = "Some string value with #!@&%$#%!@ { [] & \\ characters";
        // Each pair of bytes holds a 16-bit counter with the low byte first; for i = 300 (0x012C),
        // ba[600] = 0x2C and ba[601] = 0x01.
        byte[] ba = new byte[20000];
        for (int i = 0; i < ba.length/2; i++) {
            ba[ i*2 ] = (byte) (i & 0xFF);
            ba[ i*2 + 1] = (byte) ((i & 0xFF00) >> 8);
        }
        
        o1.ba1 = ba;
        o1.inner = new Test2Object();
        o1.inner.setValues();
        o1.ba2 = new byte[] {'&', '[', 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 0, 0, 0, 'A', 'B', 'C', ']'};
        o1.ba3 = null;
        o1.s2 = "] &12[]";
        
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream( 100000 );
            MPSerializer.serializeBinary( o1, bos );
            int len = bos.size();
            // The limit is 20000 + 1000 = 21000 bytes, so the 20000-byte array must be written at
            // about one output byte per input byte, along with everything else in o1.
            if (len > o1.ba1.length + 1000) {
                throw new RuntimeException("Binary serialized size exceeds the expected length");
            }

            Object11 o2 = MPDeserializer.deserializeBinary( new ByteArrayInputStream( bos.toByteArray() ), Object11.class );
            if (!o1.s1.equals( o2.s1 ) || !o1.s2.equals( o2.s2 )) {
                throw new RuntimeException("Mismatch in string values");
            }
            if (!objectsEqual(o1.inner, o2.inner) ) {
                throw new RuntimeException("Mismatched inner object values");
            }
            if (o2.ba3 != null ) {
                throw new RuntimeException("Non null byte[] value");                
            }
            for (int i = 0; i < o1.ba1.length; i++) {
                if (o1.ba1[i] != o2.ba1[i]) {
                    throw new RuntimeException("Mismatched ba1 value at position " + i);
                }
            }

            // ba2 is declared as Object, so the decoded value is cast back to byte[]. The loop
            // that follows compares only as many positions as the original holds.
            byte[] ba1 = (byte[]) o1.ba2;
            byte[] ba2 = (byte[]) o2.ba2;

            for (int i = 0; i < ba1.length; i++) {
                if (ba1[i] != ba2[i]) {
                    throw new RuntimeException("Mismatched ba2 value at position " + i);
                }
            }
        } catch (IOException ex) {
            throw new RuntimeException( "Failed to serialize", ex);
        }        
        System.out.println("Test11 PASS");
    }
    
    /**
     * Test serialization of a simple byte[] value.
     */
    private static void test12() {
        byte[] ba = new byte[1000];
        for (int i = 0; i < ba.length; i++) {
            // (byte) i wraps, so i = 200 stores -56 and i = 256 stores 0.
            ba[i] = (byte) i;
        }
        
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream( 100000 );
            MPSerializer.serializeBinary( ba, bos );
            int len = bos.size();
            // The 1000-byte array may take at most 100 extra bytes of framing in the binary form.
            if (len > ba.length + 100) {
                throw new RuntimeException("Binary serialized size exceeds the expected length");
            }

            byte[] ba2 = MPDeserializer.deserializeBinary( new ByteArrayInputStream( bos.toByteArray() ), byte[].class );
            for (int i = 0; i < ba.length; i++) {
                if (ba[i] != ba2[i]) {
                    throw new RuntimeException("Mismatched ba1 value at position " + i);
                }
            }
        } catch (IOException ex) {
            throw new RuntimeException( "Failed to serialize", ex);
        }
        
        System.out.println("Test12 PASS");
    }
    
    /**
     * Test handling of missing classes and changes in class implementations.
     */
    public static class T13Version1 {
        /**
         * The target class has only s1 and s3. Decoding must skip s2, inner1 and inner2 from the
         * encoded T13Version2, including content whose class name no longer resolves.
         */
        public String s1;
        public String s3;
    }
    
    public static class T13Version2 {
        public String s1 = "S1 in version 2";
        public String s2 = "# S2 in version 2";
        public InnerObject inner1 = new InnerObject();
        public Object inner2 = null;
        public String s3 = "CDE\"}\\,";
    }
    
    private static void test13() {
        T13Version2 v2 = new T13Version2();
        v2.inner1.s1 = "inner s1";
        InnerObject io = new InnerObject();
        io.obj = new TestObject( true );
        v2.inner2 = io;
        
        String ser = MPSerializer.serialize( v2 );
        // Every occurrence of InnerObject's binary class name in the encoded text is replaced.
        // This only has an effect because the text form names classes this way.
        ser = ser.replace( "com.torvodor.util.MPSerializerTest$InnerObject", "com.torvodor.BlahBlahBlah"); // Some bogus class name
        T13Version1 v1 = MPDeserializer.deserialize( ser, T13Version1.class );
        // Both s1 and s3 must still decode to the values set in T13Version2. s3 contains a quote,
        // a closing brace, a backslash and a comma.
        if (!v1.s1.equals( v2.s1 ) || !v1.s3.equals( v2.s3 )) {
            throw new RuntimeException("Deserialized instance not correct");
        }
        System.out.println("Test13 PASS");
    }
    
    public enum EnumT {TEST1, TEST2, TEST3, TEST4, TEST5, TEST6 };
    
    private static void test14() {
        EnumMap<EnumT, Object> testMap1 = new EnumMap<EnumT, Object>( EnumT.class );
        // An empty EnumMap has no entries to infer its key type from, and re-encoding is checked
        // for it too.
        testEncodingDecoding( testMap1 );
        
        EnumMap<EnumT, Object> testMap2 = new EnumMap<EnumT, Object>( EnumT.class );
        
        testMap2.put( EnumT.TEST1, "Just a string");
        testMap2.put( EnumT.TEST2, 123456  );
        testMap2.put( EnumT.TEST3, 123456789012L  );
        testMap2.put( EnumT.TEST4, HmKey.Long_Key_Name_Around_A_Million_Characters_Long_Or_So_But_Not_To_Long_For_Java );
        // The map nests testMap1 and also holds a constant of a different enum as a value.
        testMap2.put( EnumT.TEST5, testMap1 );
        
        testEncodingDecoding( testMap2, true );
        testEncodingDecoding( new ObjectHolder( testMap2 ), true );
        
        System.out.println("Test14 PASS");
    }

    @SuppressWarnings("unchecked")
    private static void test15() {
        HashMap<String,Set<String>> vals = new HashMap<>();
        
        Set<String> set = new HashSet<>();
        set.add("RADIO");
        set.add("CARDIO");
        vals.put("OLOGY", set);
        
        set = new HashSet<>();
        set.add("REF");
        set.add("SOMETHING");
        vals.put("RETENTION", set);
        
        // Encodes with the overload that takes two extra arguments, then decodes as a raw HashMap
        // whose values are Sets.
        String serialized = MPSerializer.serialize(vals, 5000, true);
        HashMap<String,Set<String>> newVal = MPDeserializer.deserialize( serialized, HashMap.class );
        if (vals.size() != newVal.size()) {
            throw new RuntimeException("Map count does not match!");
        }
        
        for (String key : vals.keySet()) {
            set = vals.get( key);
            // Removing each matched key leaves newVal empty only if the decoded map has no keys
            // that the original lacks.
            Set<String> set2 = newVal.remove( key );
            if (set.size() != set2.size() ) {
                throw new RuntimeException("Set count does not match!");
            }
            
            // The sizes were already equal, so an empty set after removeAll means the two sets
            // hold the same strings.
            set2.removeAll( set );
            if (!set2.isEmpty()) {
                throw new RuntimeException( "Leftover set value!");
            }
        }
        
        if (!newVal.isEmpty()) {
            throw new RuntimeException("Leftover map value!");
        }
        System.out.println("Test15 PASS");

    }
    
    public static class T16Class {
        /**
         * The constructor sets theEnumValue to Key3, and that is the value test16 expects once the
         * encoded Key2 is no longer recognized.
         */
        public HmKey theEnumValue;//test: enum
        public String anotherValue;//test: string
        public HashMap<HmKey, String> mapWithEnumKey;//test: map with enum key
        public HashMap<String, HmKey> mapWithEnumValue;//test: map with enum value
        public ArrayList<HmKey> listWithEnum;//test: list with enum element
        public HmKey[] arrayWithEnum;//test: array with enum element
        
        public T16Class() {
          theEnumValue = HmKey.Key3;
          mapWithEnumKey = new HashMap<HmKey, String>();
          mapWithEnumValue = new HashMap<String, HmKey>();
          listWithEnum = new ArrayList<HmKey>();
          arrayWithEnum = null;
        }
    }

    private static void test16() {
        T16Class t16 = new T16Class();
        t16.anotherValue = "Something Here";
        t16.theEnumValue = HmKey.Key2;
        
        t16.mapWithEnumKey.put( HmKey.KEY1, "Val Key1" );
        t16.mapWithEnumKey.put( HmKey.Key2, "Val for new key" );
        t16.mapWithEnumValue.put( "newKeyValue", HmKey.Key2 );
        t16.mapWithEnumValue.put( "Key3Key", HmKey.Key3 );

        t16.listWithEnum.add( HmKey.Key2 );
        t16.listWithEnum.add( HmKey.Key3 );

        t16.arrayWithEnum = new HmKey[] {HmKey.Key3, HmKey.Key2, HmKey.KEY1};
        
        String enc = MPSerializer.serialize( t16, 1000, true );
        
        // Every Key2 in the text becomes an unknown constant name. That covers the field value,
        // one map key, one map value, one list element and one array element. No other constant or
        // field name contains the text Key2.
        enc = enc.replace( "Key2", "FutureEnumValue");
        
        T16Class t16read = MPDeserializer.deserialize( enc, T16Class.class );
        
        // The field had Key2, which is now unknown, and the test expects the constructor's Key3 to
        // stay.
        if (t16read.theEnumValue != HmKey.Key3) {
            throw new RuntimeException( "Unexpected enum value after deserialization: " + t16read.theEnumValue );
        }
        
        if (!t16read.anotherValue.equals( t16.anotherValue )) {
            throw new RuntimeException( "Unexpected other value in deserialized instance: " + t16read.anotherValue);
        }
        
        // The entry whose key is unknown is expected to be dropped, so two entries become one and
        // only KEY1 remains.
        if (t16read.mapWithEnumKey.size() != 1 || !t16read.mapWithEnumKey.containsKey( HmKey.KEY1) ) {
            throw new RuntimeException( "Map with unknown key not deserialized properly");
        }
        
        if (t16read.mapWithEnumValue.size() != 1 || t16read.mapWithEnumValue.get( "Key3Key" ) != HmKey.Key3 ) {
            throw new RuntimeException( "Map with unknown enum value not deserialized properly");
        }
        
        if (t16read.listWithEnum.size() != 1 || t16read.listWithEnum.get( 0) != HmKey.Key3 ) {
            throw new RuntimeException( "List with unknown enum value not de-serialized properly");                    
        }
        
        // The array shrinks from three elements to two: Key3 and KEY1 are kept in order and the
        // unknown element is dropped.
        if (t16read.arrayWithEnum.length != 2 || t16read.arrayWithEnum[0] != HmKey.Key3 || t16read.arrayWithEnum[1] != HmKey.KEY1) {
            throw new RuntimeException( "Array with unknown enum value not de-serialized properly");                    
        }
        System.out.println("Test16 PASS");
    }
    
    public static class InnerObject {
        private String s1 = "Something";
        private String s2 = "} \" [ { ['@&$# ";
        byte[] ba = new byte[] {-55, 55, 127};
        private Object obj = null;
        
        public InnerObject() {
        }
        
        public InnerObject( boolean something ) {            
            this.s1 = "Something else\n\\\\ that has stuff in it";
            this.s2 = "{ ";
            this.obj = 1234;
        }
        
        public InnerObject( String s1, String s2, Object obj ) {
            this.s1 = s1;
            this.s2 = s2;
            this.obj = obj;
        }
        
        public boolean equals( Object other ) {
            if (!(other instanceof InnerObject)) {
                return false;
            }
            InnerObject io = (InnerObject) other;
            // Uses valuesEqual, so an obj of 1234 decoded as a different Number type still
            // matches, and ba is compared element by element.
            return valuesEqual( s1, io.s1 ) && valuesEqual( s2, io.s2 ) && valuesEqual( obj, io.obj ) && valuesEqual( ba, io.ba );
        }
    }
    
    /**
     * A placeholder for testing.
     */
    public static class Inner2 {
        public String s;
        
        public boolean equals( Object other ) {
            if (!(other instanceof Inner2)) {
                return false;
            }
            Inner2 o = (Inner2) other;
            // Two null strings are equal; otherwise s must be non-null and equal o.s.
            return s == null && o.s == null || s != null && s.equals( o.s );
        }
    }
    
    public static class DerivedObject extends InnerObject {
        private int val1;
        private Inner2 i2;

        public DerivedObject() {
        }
        
        public DerivedObject( boolean something ) {
            super( "Derived", "#Object", new InnerObject( true ) );
            this.val1 = Integer.MAX_VALUE;
            this.i2 = new Inner2();
            this.i2.s = "Just a message";
        }

        public boolean equals( Object other ) {
            if (!(other instanceof DerivedObject)) {
                return false;
            }
            
            // Checks the InnerObject fields first, then val1 and i2, where two null i2 values
            // count as equal.
            if (!super.equals( other )) return false;
            
            DerivedObject o = (DerivedObject) other;
            
            return val1 == o.val1 && (i2 == null && o.i2 == null || i2 != null && i2.equals( o.i2 ) );
        }
        
    }

    /**
     * Each populated instance mixes nulls, empty strings and arrays, maps keyed by String, enum or
     * Object, lists holding nulls and subclasses, and an EnumMap left null.
     */
    private static class TestObject {
        private String sval1;
        private String sval2;
        private String sval3;
        private String sval4;
        
        private String s_1234;
        private String _123_abc;
        private String ____1;
        private String $_1;
        
        private Date dateVal1;
        private Date dateVal2;
        
        private int intVal1;
        private Integer intVal2;
        private Integer intVal3;
        
        private long lVal1;
        private Long lVal2;
        private Long lVal3;
        
        private double dVal1;
        private Double dVal2;
        private Double dVal3;
        
        private String[] sa1;
        private String[] sa2;
        private String[] sa3;
        
        private HashMap<String,String> hm1 = new HashMap<String,String>();
        
        private HashMap<String,String> hm2 = null;
        
        private HashMap<HmKey, Object> hm3 = new HashMap<HmKey, Object>();
        
        private HashMap<Object,InnerObject> hm4 = null;
        
        private ArrayList<String> arl1 = new ArrayList<String>();

        private ArrayList<String> arl2 = null;

        private ArrayList<Double> arl3 = null;
        
        private ArrayList<InnerObject> arl4 = null;
        
        private InnerObject[] objar;
        
        private InnerObject obj1;
        private InnerObject obj2;
        private PrintStream obj3;
        
        private HmKey en1;
        private HmKey en2;
        private HmKey en3;
        
        private EnumMap<EnumT, Object> enumMap = null;
        
        public TestObject() {
            
        }
        
        public TestObject( boolean something ) {
            this.sval1 = "Some string that has \" and {} and [] ' and \n and \t and : and \\ and # and @ and ! characters";
            this.sval2 = null;
            this.sval3 = "";
            this.sval4 = "null";
            this.s_1234 = "Identifier1";
            this._123_abc = "Identifier2";
            this.____1 = "Identifier3";
            this.$_1 = "Identifier4";            
            
            this.dateVal1 = new Date();
            this.dateVal2 = null;
            this.intVal1 = 12345;
            this.intVal2 = 1234567;
            this.intVal3 = null;
            
            this.lVal1 = 12345678900L;
            this.lVal2 = 12345678901L;
            this.lVal3 = null;
            
            this.dVal1 = 0.54321;
            // Underscores in the literal only group digits, so the value is 12345.67890123.
            this.dVal2 = 12345.6789_0123;
            this.dVal3 = null;
            
            this.sa1 = new String[] {"abcd", "CDE\"}\\,", "GHIJKLMNO", null};
            this.sa2 = null;
            this.sa3 = new String [] {};

            this.hm1.put( ", \" , } []", "abcde");
            this.hm1.put( "(Czzzz)",     "DEFG");
            this.hm1.put( "",            "nothing");
            this.hm1.put( "null",        null );

            this.hm3.put(HmKey.KEY1, "Just a string");
            this.hm3.put(HmKey.Key2, 123456  );
            this.hm3.put(HmKey.Key3, 123456789012L  );
            // This overwrites the Long stored under Key3 just before it, so Key3 maps to a Double.
            this.hm3.put(HmKey.Key3, 12.345678901 );
            
            this.hm4 = new HashMap<Object,InnerObject>();
            this.hm4.put( 124, new InnerObject( true ) );

            // obj1 is assigned again further down, so this value is replaced before the object is
            // ever serialized.
            this.obj1 = new InnerObject( "string 1", "String2", new InnerObject( true ) );
            
            
            this.arl3 = new ArrayList<Double>();
            this.arl3.add( 12345.6789);
            this.arl3.add( 7890.123 );
            
            this.arl4 = new ArrayList<InnerObject>();
            this.arl4.add( new InnerObject( true ) );
            this.arl4.add( new DerivedObject( true ) );
            this.arl4.add( null );
            this.arl4.add( new DerivedObject( true ) );
            
            this.objar = new InnerObject[] {new InnerObject( true ), null, new InnerObject( "", null, Boolean.FALSE ), null, new DerivedObject( true )};
            
            this.obj1 = new InnerObject( true );
            this.obj2 = new DerivedObject( true );
            this.obj3 = null;
            
            this.en1 = HmKey._12345$_BCD;
            this.en2 = null;
            this.en3 = HmKey.Key3;
        }
        
    }

    /**
     * Returns the instance fields of type and its superclasses, base class fields first, each
     * already made accessible.
     */
    private static Field[] getClassFields( Class type ) {
        ArrayList<Field> bag = new ArrayList<Field>();
        collectFields( type, bag );
        return bag.toArray( new Field[bag.size()] );
    }

    private static void collectFields( Class type, ArrayList<Field> bag ) {
        // Recursion stops at Object or at a null superclass, which is the case for interfaces and
        // Object itself, so fields of Object are never collected.
        Class base = type.getSuperclass();
        if (base != null && base != Object.class) {
            collectFields( base, bag );
        }
        
        Field[] fs = type.getDeclaredFields();
        for (Field f : fs) {
            // Static and transient fields are skipped, so equality ignores them.
            if (Modifier.isTransient( f.getModifiers()) || Modifier.isStatic( f.getModifiers())) continue;
            bag.add( f );
            f.setAccessible( true );
        }
    }
    
    /**
     * Compares two values structurally and strictly by runtime class; for arrays, maps and fields
     * it prints the first difference it finds before returning false.
     */
    private static boolean objectsEqual( Object o1, Object o2 ) {
        if (Objects.equals( o1, o2 ))
            return true;

        if (o1 == null || o2 == null)
            return false;

        if (o1.equals( o2 ))
            return true;

        // Classes must match exactly at every level, so Integer 5 against Long 5 is unequal even
        // though both are Numbers.
        if (o1.getClass() != o2.getClass())
            return false;

        // Reached only when equals failed for two Numbers of the same class; for example, Double
        // 0.0 against -0.0 is unequal by equals but equal here because 0.0 == -0.0.
        if (o1 instanceof Number)
            return ((Number) o1).doubleValue() == ((Number) o2).doubleValue();

        if (o1 instanceof String || o1 instanceof Boolean)
            return false;
        
        // Arrays must have the same length and recursively equal elements in order.
        if (o1.getClass().isArray()) {
            if (Array.getLength( o1 ) != Array.getLength( o2 )) return false;
            for (int i = 0; i < Array.getLength( o1 ); i++) {
                if (!objectsEqual( Array.get( o1, i ), Array.get( o2, i ))) {
                    System.out.println("Array elements different at position " + i + " : " + Array.get( o1, i ) + " != " + Array.get(o2, i));
                    return false;
                }
            }
            return true;
        }
                
        if (o1 instanceof List) {
            List l1 = (List) o1;
            List l2 = (List) o2;
            if (l1.size() != l2.size()) return false;
            for (int i = 0; i < l1.size(); i++) {
                if (!objectsEqual( l1.get( i ), l2.get( i))) return false;
            }
            return true;
        }
        
        // Each key in the union of both key sets must be present in both maps with recursively
        // equal values, so an extra key on either side fails.
        if (o1 instanceof Map) {
            Map map1 = (Map) o1;
            Map map2 = (Map) o2;
            Collection allKeys = new HashSet();
            allKeys.addAll( map1.keySet() );
            allKeys.addAll( map2.keySet() );
            
            for (Object key : allKeys) {
                if (!map1.containsKey( key) || !map2.containsKey( key) ||
                        !objectsEqual( map1.get( key ), map2.get( key) ) ) {
                    System.out.println("Map element is different for " + key + " v1 = " + map1.get(key) + " v2 = " + map2.get( key ));
                    return false;
                }                    
            }
            return true;
        }

        // Any other object is compared field by field through reflection, including fields
        // inherited from superclasses.
        Field[] fields = getClassFields( o1.getClass() );
        for (Field f : fields) {
            try {
                if (!objectsEqual( f.get( o1 ), f.get( o2) ) ) {
                    System.out.println("Values differ for field " + f.getName() + " of class " + o1.getClass().getName() );
                    return false;
                }
            } catch (IllegalAccessException ex) {
                System.out.println("Failed to access field " + f.getName() + " of class " + o1.getClass().getName() );
                throw new RuntimeException("Can't compare object values.", ex);
            }
        }
        return true;
    }
    
    /**
     * Compares values only; instance types are not differentiated.
     */
    private static boolean valuesEqual( Object obj1, Object obj2 ) {
        // Maps go straight to compareEntries before the null checks below, so the null handling
        // there does not apply to them.
        if (obj1 instanceof Map) {
            return compareEntries( (Map) obj1, (Map) obj2 );
        }
        if (Objects.equals( obj1, obj2 )) return true;
        if (obj1 == null) return false;
        if (obj2 == null) return false;
        
        if (obj1.equals( obj2 )) return true;

        // Unlike objectsEqual, numbers of different types compare by their double value, so
        // Integer 1234 and Long 1234 both give 1234.0 and are equal.
        if (obj1 instanceof Number) {
            return ((Number)obj1).doubleValue() == ((Number) obj2).doubleValue();
        }
        
        if (obj1.getClass().isArray()) {
            if (Array.getLength( obj1 ) != Array.getLength( obj2 )) return false;
            for (int i = 0; i < Array.getLength( obj1 ); i++) {
                if (!valuesEqual( Array.get( obj1, i ), Array.get( obj2, i ))) {
                    System.out.println("Array elements different at position " + i + " : " + Array.get( obj1, i ) + " != " + Array.get(obj2, i));
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Equal when every key in the union of both key sets is either in both maps or in neither, and
     * its two values pass valuesEqual.
     */
    public static boolean compareEntries( Map map1, Map map2 ) {
        Collection allKeys = new HashSet();
        allKeys.addAll( map1.keySet() );
        allKeys.addAll( map2.keySet() );

        for (Object key : allKeys) {
            if (map1.containsKey( key) != map2.containsKey( key) ||
                    !valuesEqual( map1.get( key ), map2.get( key) ) ) {
                System.out.println("Map element is different for " + key + " v1 = " + map1.get(key) + " v2 = " + map2.get( key ));
                return false;
            }                    
        }
        return true;
    }
    
    /**
     * Round-trips val and also requires re-encoding to give identical text.
     */
    private static void testEncodingDecoding( Object val ) {
        testEncodingDecoding( val, true );
    }
    
    private static void testEncodingDecoding( Object val, boolean testReEncoding ) {
        String ser = MPSerializer.serialize( val );
        // Decodes as val's runtime class, so val must be non-null; a null val would throw
        // NullPointerException here.
        Object val2 = MPDeserializer.deserialize( ser, val.getClass() );
        if (objectsEqual( val, val2 )) {
            // Encoding the decoded copy must produce exactly the first text. This catches
            // differences the structural comparison ignores, such as the order of entries.
            if (testReEncoding) {
                String ser2 = MPSerializer.serialize( val2 );
                if (!ser2.equals( ser )) {
                    System.out.println("Ser:  " + ser);
                    System.out.println("Ser2: " + ser2);
                    throw new RuntimeException( "Re-serialized value is different ");
                }
            }
        } else {
            throw new RuntimeException( "Deserialization failed.");
        }
    }

}
