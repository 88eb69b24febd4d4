package com.zennerel.dicom.validations;

import java.util.StringTokenizer;

/**
 * This class provides access to DICOM PN (PersonName) values.
 */
public final class PersonName
   extends DICOMString
{
   /**
    * Construct a person name with the specified standard name representation. 
    * @param standardName The standard representation of the person name, or
    * null if the standard representation is empty.
    */
   public PersonName(Name standardName) {
      this(standardName, null, null);
   }

   /**
    * Construct a person name with the specified representation components.
    * @param standardName The standard representation of the person name,
    * or null if the standard representation is empty.
    * @param ideographicName The ideographic representation of
    * the person name, or null if the ideographic representation is empty.
    * @param phoneticName The phonetic representation of
    * the person name, or null if the phonetic representation is empty.
    */
   public PersonName(Name standardName,
                     Name ideographicName,
                     Name phoneticName)
   {
      // The three representations are joined with '=' into one string. Null or empty trailing ones
      // are omitted.
      this(convertNames(standardName, ideographicName, phoneticName));
   }

   /**
    * Constructs a person name with the specified string for the
    * representation of person names. Trailing null characters and spaces
    *are removed from the value.
    */
   public PersonName(String string) {
      super(string);
      trimTrailingNullsAndSpaces();
   }
   
   /**
    * Constructs a person name with blank components. Same as calling "" as the construction value.
    */
   public PersonName() {
   }

   /**
    * Compares the specified object with this name for equality.
    * This implementation tests whether the person names have the same
    * Name objects.
    */
   public boolean equals(Object obj) {
      if (obj instanceof String) {
         // A String is parsed into a PersonName, so it is compared group by group.
         return equals(new PersonName((String)obj));
      }
      if (obj instanceof PersonName) {
         // Missing groups are filled with the shared empty Name, so a trailing '=' does not change
         // equality.
         Name[] thisNames = getNames();
         Name[] thatNames = ((PersonName)obj).getNames();
         for (int i = PHONETIC_NAME; i >= STANDARD_NAME; --i) {
            if (!thisNames[i].equals(thatNames[i])) {
               return false;
            }
         }
         return true;
      }
      return super.equals(obj);
   }

   /**
    * Get the ideographic representation of this name. 
    * @return The ideographic representation of the person name,
    * or an empty name if the ideographic representation is empty.
    */
   public Name getIdeographicName() {
      return getNames()[IDEOGRAPHIC_NAME];
   }

   /**
    * Get the individual name representations
    * @return all the individual name representations
    */
   public Name[] getNames() {
      // Cloned so changes to the returned array cannot alter NO_NAMES.
      Name[] names = NO_NAMES.clone();
      // Delimiters are returned as tokens so empty groups are counted. "A^B==C" gives standard
      // "A^B", an empty ideographic name, and phonetic "C".
      StringTokenizer components = new StringTokenizer(getString(), DELIMITER, true);
      int component = 0;
      while (components.hasMoreTokens()) {
         String token = components.nextToken();
         if (DELIMITER.equals(token)) {
            // A fourth group and beyond are ignored here.
            if (++component > PHONETIC_NAME) {
               break;
            }
         }
         else {
            names[component] = new Name(token);
         }
      }
      return names;
   }
   
   /**
    * Get the phonetic representation of this name. 
    * @return The phonetic representation of the person name,
    * or an empty name if the phonetic representation is empty.
    */
   public Name getPhoneticName() {
      return getNames()[PHONETIC_NAME];
   }

   /**
    * Get the standard representation of this name. 
    * @return The standard representation of the person name,
    * or an empty name if the standard representation is empty.
    */
   public Name getStandardName() {
      return getNames()[STANDARD_NAME];
   }

   /**
    * Return a hash code value for this person name.
    */
   public int hashCode() {
      int hashCode = 0;
      Name[] names = getNames();
      for (int i = PHONETIC_NAME; i >= STANDARD_NAME; --i) {
         hashCode |= names[i].hashCode();
      }
      return hashCode;
   }

   /**
    * Validate each name in the PersonName.
    * In addition, this method does a basic validation of the length - max length is 64.
    */
   public ValidationResult validate() {
      // The base check runs on the whole string, including the '^' and '=' delimiters.
      ValidationResult result = super.validate();
      // The limit applies to the whole value, all groups and delimiters included.
      if (getLength() > MAX_LENGTH) {
         result.addReason(new ValidationReason(ValidationStatus.ERROR, "Maximum length allowed is " + MAX_LENGTH));
      }
      StringTokenizer components = new StringTokenizer(getString(), DELIMITER, true);
      int component = 0;
      while (components.hasMoreTokens()) {
         String token = components.nextToken();
         if (DELIMITER.equals(token)) {
            // There is no break here, so one error is added per extra '='. Groups past the third
            // are still validated below.
            if (++component > PHONETIC_NAME) {
               result.addReason(new ValidationReason(ValidationStatus.ERROR, "Too many component groups"));
            }
         }
         else {
            Name name = new Name(token);
            result.addResult(name.validate());
         }
      }
      return result;
    }
   
   /**
    * Works like Name.convertComponents, but at the group level. Standard plus phonetic gives
    * "S==P", and phonetic alone gives "==P".
    */
   private static String convertNames(Name standardName,
                                      Name ideographicName,
                                      Name phoneticName)
   {
      StringBuilder buff = new StringBuilder();
      
      //count up the number of components and build up a string of them. 
      //Note if a component contains only zero length components then we just store an empty string - even though
      //we could represent it with just a string of separators
      int separatorCnt = 0;

      if (standardName != null && standardName.getLength() > 0) {
        buff.append(standardName.getString());    //standard name
      }

      if (ideographicName != null && ideographicName.getLength() > 0) {
         buff.append(DELIMITER);    //separator
         separatorCnt++;
         buff.append(ideographicName.getString());
      }
      
      if (phoneticName != null && phoneticName.getLength() > 0) {
         for (; separatorCnt < PHONETIC_NAME; separatorCnt++) {
            buff.append(DELIMITER);    //separator
         }
         buff.append(phoneticName.getString());    //phoentic name
      }

      return buff.toString();
   }

   private static final String DELIMITER = "=";
   
   private static final Name NULL_NAME = new Name();

   private static final Name[] NO_NAMES =
   new Name[] { NULL_NAME, NULL_NAME, NULL_NAME };

   /**
    * These indexes must match the '=' group order used by getNames, validate and convertNames.
    */
   public static final int STANDARD_NAME = 0;

   public static final int IDEOGRAPHIC_NAME = 1;

   public static final int PHONETIC_NAME = 2;

   public static final int MAX_LENGTH = 64;

   static final long serialVersionUID = 1059090250906764752L;
}
