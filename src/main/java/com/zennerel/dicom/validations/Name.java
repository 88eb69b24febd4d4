package com.zennerel.dicom.validations;

import java.util.StringTokenizer;

/**
 * This class provides access to DICOM values that represent
 * one individual's name.
 * It is intended for use in a component of the API
 * for the PersonName class.
 */
public final class Name
   extends DICOMString
{
   /**
    * Construct an individual name with the specified family name.
    * All other name components are empty.
    * @param familyName The family name component for the individual name, or null
    * if the family name is empty.
    */
   public Name(NameComponent familyName) {
      this(familyName, null, null);
   }

   /**
    * Construct an individual name with the specified family, given and
    * middle names, but without a prefix or suffix.
    * All other name components are empty.
    * @param familyName The family name component for the individual name, or null
    * if the family name is empty.
    * @param givenName The given name component for the individual name, or null
    * if the given name is empty.
    * @param middleName The middle name component for the individual name, or null
    * if the middle name is empty.
    */
   public Name(NameComponent familyName,
               NameComponent givenName,
               NameComponent middleName)
   {
      this(familyName, givenName, middleName, null, null);
   }

   /**
    * Construct an individual name with the specified components.
    * @param familyName The family name component for the individual name, or null
    * if the family name is empty.
    * @param givenName The given name component for the individual name, or null
    * if the given name is empty.
    * @param middleName The middle name component for the individual name, or null
    * if the middle name is empty.
    * @param namePrefix The name prefix component for the individual name, or null
    * if the name prefix is empty.
    * @param nameSuffix The name suffix component for the individual name, or null
    * if the name suffix is empty.
    */
   public Name(NameComponent familyName,
               NameComponent givenName,
               NameComponent middleName,
               NameComponent namePrefix,
               NameComponent nameSuffix)
   {
      // The components are joined into one '^'-separated string. Null or empty components at the
      // end are left out.
      this(convertComponents(familyName, givenName, middleName,
                             namePrefix, nameSuffix));
   }

   /**
    * Construct an individual name with the specified string for the
    * DICOM PN representation.
    * Trailing null characters and spaces are removed from <tt>string</tt>.
    */
   public Name(String string) {
      super(string);
      trimTrailingNullsAndSpaces();
   }
   
   /**
    * Constructs an empty name
    */
   public Name() {}

   /**
    * Compares the specified object with this name for equality.
    * This implementation tests whether the individual names have the same
    * NameComponent objects.
    */
   public boolean equals(Object obj) {
      if (obj instanceof String) {
         // A String is parsed into a Name, so it is compared component by component.
         return equals(new Name((String)obj));
      }
      if (obj instanceof Name) {
         // Missing components are filled with the shared empty component. As a result, "Smith" and
         // "Smith^" compare equal.
         NameComponent[] thisNames = getNameComponents();
         NameComponent[] thatNames = ((Name)obj).getNameComponents();
         for (int i = NAME_SUFFIX; i >= FAMILY_NAME; --i) {
            if (!thisNames[i].equals(thatNames[i])) {
               return false;
            }
         }
         return true;
      }
      return super.equals(obj);
   }

   /**
    * Get the family name component for the individual name.
    * @return The family name of the individual name, or an empty family name component
    * if the family name is empty.
    */
   public NameComponent getFamilyName() {
      return getNameComponents()[FAMILY_NAME];
   }

   /**
    * Get the given name component for the individual name.
    * @return The given name of the individual name, or an empty given name component
    * if the given name is empty.
    */
   public NameComponent getGivenName() {
      return getNameComponents()[GIVEN_NAME];
   }

   /**
    * Get the individual name's middle name component.
    * @return The middle name component of the individual name,
    * or an empty middle name component if the middle name component is empty.
    */
   public NameComponent getMiddleName() {
      return getNameComponents()[MIDDLE_NAME];
  }

   /**
    * Get the name components for the individual name.
    * @return The name components of the individual name.
    */
   public NameComponent[] getNameComponents() {
      // Cloned so changes to the returned array cannot alter NO_COMPONENTS. Unfilled slots share
      // NULL_COMPONENT.
      NameComponent[] names = NO_COMPONENTS.clone();
      // Delimiters are returned as tokens so empty components are counted. In "A^^C" the family
      // name is A, the given name is empty, and the middle name is C.
      StringTokenizer components = new StringTokenizer(getString(), DELIMITER, true);
      int component = FAMILY_NAME;
      while (components.hasMoreTokens()) {
         String token = components.nextToken();
         if (DELIMITER.equals(token)) {
            // Components past the fifth are ignored here. validate reports them as an error.
            if (++component > NAME_SUFFIX) {
               break;
            }
         }
         else {
            names[component] = new NameComponent(token);
         }
      }
      return names;
   }
   
   /**
    * Get the individual name's prefix component.
    * @return The prefix component of the individual name, or an empty prefix
    * component if the prefix component is empty.
    */
   public NameComponent getNamePrefix() {
      return getNameComponents()[NAME_PREFIX];
  }

   /**
    * Get the individual name's suffix component.
    * @return The suffix component of the individual name, or an empty suffix
    * component if the suffix component is empty.
    */
   public NameComponent getNameSuffix() {
      return getNameComponents()[NAME_SUFFIX];
  }

   /**
    * Return a hash code value for this name.
    */
   public int hashCode() {
      int hashCode = 0;
      NameComponent[] components = getNameComponents();
      for (int i = NAME_SUFFIX; i >= FAMILY_NAME; --i) {
         hashCode |= components[i].hashCode();
      }
      return hashCode;
   }

   /**
    * Validate each NameComponent in the name.
    */
   public ValidationResult validate() {
     ValidationResult result = new ValidationResult(this);
      // This limit applies to the whole string, delimiters included. Each component is also
      // checked against its own limit.
      if (this.getLength() > MAX_LENGTH) {
         result.addReason(new ValidationReason(ValidationStatus.ERROR, "Length " + this.getLength() + " exceeds max length " + MAX_LENGTH));
      }
      StringTokenizer components = new StringTokenizer(getString(), DELIMITER, true);
      int component = FAMILY_NAME;
      while (components.hasMoreTokens()) {
         String token = components.nextToken();
         if (DELIMITER.equals(token)) {
            // Stops at the first extra delimiter, so "Too many components" is added only once.
            if (++component > NAME_SUFFIX) {
               result.addReason(new ValidationReason(ValidationStatus.ERROR, "Too many components"));
               break;
            }
         }
         else {
            NameComponent nc = new NameComponent(token);
            result.addResult(nc.validate());
         }
      }
      return result;
   }

   
   /**
    * separatorCnt counts the delimiters written so far, which equals the slot index reached. Each
    * later component pads up to its own index. For example, middle only gives "^^M", and family
    * plus suffix gives "F^^^^S".
    */
   private static String convertComponents(NameComponent familyName,
                                           NameComponent givenName,
                                           NameComponent middleName,
                                           NameComponent namePrefix,
                                           NameComponent nameSuffix)
   {
      StringBuilder buff = new StringBuilder();
      
      //count up the number of components and build up a string of them. 
      //Note if a name contains only zero length components then we just store an empty string - even though
      //we could represent it with just a string of separators
      int separatorCnt = 0;

      if (familyName != null && familyName.getLength() > 0) {
        buff.append(familyName);    //last name
      }

      if (givenName != null && givenName.getLength() > 0) {
         buff.append(DELIMITER);    //separator
         separatorCnt++;
         buff.append(givenName);    //first name
      }
      
      if (middleName != null && middleName.getLength() > 0) {
         // Padding stops when the count reaches the slot index, so the component lands in its slot
         // even when earlier ones are empty.
         for (; separatorCnt < MIDDLE_NAME; separatorCnt++) {
            buff.append(DELIMITER);    //separator
         }
         buff.append(middleName);    //middle name
      }
      
      if (namePrefix != null && namePrefix.getLength() > 0) {
         for (; separatorCnt < NAME_PREFIX; separatorCnt++) {
            buff.append(DELIMITER);    //separator
         }
         buff.append(namePrefix);    // name prefix
      }

      if (nameSuffix != null && nameSuffix.getLength() > 0) {
         for ( ; separatorCnt < NAME_SUFFIX; separatorCnt++) {
           buff.append(DELIMITER);    //separator
         }
         buff.append(nameSuffix);    // name suffix
      }
      return buff.toString();
   }

   //empty name component to substitute for components not represented in the string
   private static final NameComponent NULL_COMPONENT = new NameComponent();
   
   /**
    * index to family name 
    */
   public static final int FAMILY_NAME = 0;

   /**
    * index to given name 
    */
   public static final int GIVEN_NAME = 1;

   /**
    * index to middle name 
    */
   public static final int MIDDLE_NAME = 2;

   /**
    * index to prefix 
    */
   public static final int NAME_PREFIX = 3;

   /**
    * index to suffix 
    */
   public static final int NAME_SUFFIX = 4;

   /**
    * The limit for the whole value, delimiters included.
    */
   public static final int MAX_LENGTH = 64;

   /**
    * Default value for name components
    */
   private static final NameComponent[] NO_COMPONENTS =
   new NameComponent[] { NULL_COMPONENT,
                         NULL_COMPONENT,
                         NULL_COMPONENT,
                         NULL_COMPONENT,
                         NULL_COMPONENT };

   private static final String DELIMITER = "^";
   
    static final long serialVersionUID = 7781784789048590475L;
}
