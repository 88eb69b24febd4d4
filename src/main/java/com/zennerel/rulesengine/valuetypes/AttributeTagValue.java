/*
 * Parses a tag written as two four-digit hex numbers, a group and an element, and packs them into
 * one long as group * 0x10000 + element, so tags order by group first and then by element.
 */
package com.zennerel.rulesengine.valuetypes;

import com.torvodor.util.StringUtils;

import org.apache.log4j.Logger;

public class AttributeTagValue extends IntegerValue {
    private static final Logger itsLogger = Logger.getLogger(AttributeTagValue.class);

    public AttributeTagValue(int theGroup, int theElement) {
        // The L suffix makes the product a long, so a large group cannot overflow int arithmetic.
        super(0x10000L * theGroup + theElement);
    }

    public AttributeTagValue(String theValue) {
        super(theValue);
    }

    protected Long tryParse(String theString) {
        String aString = theString;
        if (StringUtils.isNullOrEmpty(aString)) {return null;}
        Long aResult = null;

        try {
            aString = aString.replaceAll("\\s+", "");           // Remove whitespaces.
            aString = aString.replaceAll(",", "");              // Remove commas.

            // Example: "(0010,0020)" loses its comma and parentheses to become "00100020", giving
            // group 0x0010 = 16 and element 0x0020 = 32, packed as 16 * 65536 + 32 = 1048608.
            if (aString.startsWith("(")) {aString = aString.substring(1);}
            if (aString.endsWith(")")) {aString = aString.substring(0, aString.length() - 1);}

            if (aString.length() != 8) {
                itsLogger.warn("Bad AttributeTag String: " + theString);
            }
            else {
                String aGroupString = aString.substring(0, 4);
                int aGroup = Integer.parseInt(aGroupString, 16);

                String anElementString = aString.substring(4, 8);
                int anElement = Integer.parseInt(anElementString, 16);

                aResult = 0x10000L * aGroup + anElement;
            }
        } catch (Exception ex) {
            itsLogger.warn("Bad AttributeTag string: " + theString);
            aResult = null;
        }

        return aResult;
    }
}
