package com.torvodor.util;

/**
 * Single-character tokens of the text format. Inside quoted strings only the quote and backslash
 * are escaped. Identifiers are written bare only when they hold no '_' or '$'. Only the first
 * character of BLOCK_ID_BYTES is used, as the prefix of binary block IDs.
 */
public interface MPSerializerTokens {

    /** begins a string reference */
    char T_STRING_REF = '@';

    /** specifies the class name */
    char T_CLASS_NAME = '#';
    
    /** specifies the class of the type keys in the map */
    char T_KEY_CLASS_TYPE = '%';

    /** separates field name from field value */
    char T_FIELD_SEP = ':';

    /** separates the fields */
    char T_VALUE_SEP = ',';

    /** start of object */
    char T_OBJECT_START = '{';

    /** end of object */
    char T_OBJECT_END = '}';

    /** start of array */
    char T_ARRAY_START = '[';

    /** end of array */
    char T_ARRAY_END = ']';

    /** when string has special chars, must be put between quotes. also used to enclose numbers in exponential format */
    char T_QUOTE = '"';

    /** for binary data references */
    char T_BINARY = '&';
    
    /** specifies null values in serialized format. */
    char T_NULL = '!';
    
    /** For binary format, the ID of the root (object) block */
    String BLOCK_ID_OBJECT = "O";
    
    /** For binary format, the ID of the binary (bytes) block */
    String BLOCK_ID_BYTES = "B";
}
