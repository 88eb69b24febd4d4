/*
 * Loads a comma-separated attribute dictionary from a file or URL and indexes each entry three
 * ways: by packed int tag, by attribute name and by hierarchy level. Each constructor creates the
 * three maps, then initialize reads the lines in order and passes each to processLine. processLine
 * skips blanks and comments, builds an AttributeDefinition from the five fields and hands it to
 * addAttributeDefinition. After construction the maps are only read, by the getAttributeDefinition
 * overloads and getAttributeDefinitionsForLevel. A malformed line makes the constructor throw, so
 * no partly loaded instance is returned.
 */
package com.torvodor.dicom;

import com.torvodor.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public abstract class QCDicomAttributes
{
    //Class constants
    private static final Logger itsLogger = Logger.getLogger(QCDicomAttributes.class);
    /**
     * Only lines whose trimmed text starts with this marker are skipped. The marker appearing
     * later in a line is kept as ordinary field text.
     */
    private static final String COMMENT_MARKER = "//";
    /**
     * String.split treats this as a regular expression; a plain comma needs no escaping. A
     * consequence is that no field can contain a comma.
     */
    private static final String DELIMITER = ",";
    
    //Enum type for different attribute levels.
    public enum AttributeLevel
    {
        /**
         * hierarchyLevel rises from 1 for instance to 4 for patient. displayName is the text
         * matched, ignoring case, against the fourth dictionary field.
         */
        INSTANCE("Instance", 1),
        SERIES("Series", 2),
        STUDY("Study", 3),
        PATIENT("Patient", 4);
        
        public final String displayName;
        public final int hierarchyLevel;
        
        private AttributeLevel(String displayName, int hierarchyLevel)
        {
            this.displayName = displayName;
            this.hierarchyLevel = hierarchyLevel;
        }
    }
    
    //Inner class definition for a DICOM attribute definition.
    public static class AttributeDefinition
    {
        /**
         * Each dictionary line must split into exactly five fields: group, element, name, level
         * and QC-editable flag, in that order.
         */
        private final static int NUM_INPUT_ATTRIBUTES_REQUIRED = 5;
        
        //Instance variables
        public final String dicomGroup;
        public final String dicomElement;
        public final int dicomTagValue;
        public final String attributeDicomName;
        public final AttributeLevel attributeLevel;
        public final boolean editableInQC;
        
        /**
         * For example, "0x0028" and "0x0010" lose their first two characters, join to "00280010"
         * and parse to 0x00280010, the value of DICOMTag.ROWS. An argument shorter than two
         * characters throws StringIndexOutOfBoundsException. Non-hex digits, or joined text above
         * 7fffffff, make Integer.parseInt throw NumberFormatException.
         */
        private static int parseDicomTags(String dicomGroup, String dicomElement)
        {
            //Drop the two-character prefix of group and element and parse the joined hex digits
            String fullHex = dicomGroup.substring(2) + dicomElement.substring(2);
            return Integer.parseInt(fullHex, 16);
        }
        
        /**
         * Matching ignores case, so "study" and "STUDY" both give STUDY. Any other text, including
         * null (for which equalsIgnoreCase returns false), reaches the IllegalArgumentException.
         */
        private static AttributeLevel parseAttributeLevel(String attributeLevel)
        {
            if (AttributeLevel.PATIENT.displayName.equalsIgnoreCase(attributeLevel))
            {
                return AttributeLevel.PATIENT;
            }
            else if (AttributeLevel.STUDY.displayName.equalsIgnoreCase(attributeLevel))
            {
                return AttributeLevel.STUDY;
            }
            else if (AttributeLevel.SERIES.displayName.equalsIgnoreCase(attributeLevel))
            {
                return AttributeLevel.SERIES;
            }
            else if (AttributeLevel.INSTANCE.displayName.equalsIgnoreCase(attributeLevel))
            {
                return AttributeLevel.INSTANCE;
            }
            else
            {
                throw new IllegalArgumentException("Argument attributeLevel == " + attributeLevel + " is not a valid DICOM attribute level.");
            }
        }
        
        /**
         * The tag is parsed before the level and flag are read, so a bad hex field fails first.
         * The boolean conversion is left to StringUtils.stringToBoolean.
         */
        public AttributeDefinition(String[] attributes)
        {
            // split drops trailing empty strings. A line such as
            // "0x0010,0x0010,PatientsName,Patient," yields four fields and is rejected here.
            if (attributes.length != NUM_INPUT_ATTRIBUTES_REQUIRED)
            {
                throw new IllegalArgumentException("The provided array of attribute Strings is inconsistent with the AttributeDefinition model.");
            }
            dicomGroup = attributes[0];
            dicomElement = attributes[1];
            dicomTagValue = parseDicomTags(dicomGroup, dicomElement);
            attributeDicomName = attributes[2];
            attributeLevel = parseAttributeLevel(attributes[3]);
            editableInQC = StringUtils.stringToBoolean(attributes[4]);
        }
    }
    
    //Instance variables
    private final HashMap<Integer, AttributeDefinition> tagToDefinitionMap;
    /**
     * Keys are the name text exactly as written, so lookups are case-sensitive. A later line with
     * the same name replaces the earlier entry, as a repeated tag does in tagToDefinitionMap.
     */
    private final HashMap<String, AttributeDefinition> nameToDefinitionMap;
    /**
     * Each list keeps definitions in file order, and keeps both entries when a tag or name
     * repeats.
     */
    private final HashMap<AttributeLevel, LinkedList<AttributeDefinition>> attributeLevelToDefinitionsMap;
    
    public QCDicomAttributes(File dictionaryFile)
    {
        //Instantiate the HashMaps
        tagToDefinitionMap = new HashMap<Integer, AttributeDefinition>();
        nameToDefinitionMap = new HashMap<String, AttributeDefinition>();
        attributeLevelToDefinitionsMap = new HashMap<AttributeLevel, LinkedList<AttributeDefinition>>();
        
        //Read the contents of the input dictionary file, populating the HashMaps
        initialize(dictionaryFile);
    }
    
    public QCDicomAttributes(URL dictionaryURL)
    {
        //Instantiate the HashMaps
        tagToDefinitionMap = new HashMap<Integer, AttributeDefinition>();
        nameToDefinitionMap = new HashMap<String, AttributeDefinition>();
        attributeLevelToDefinitionsMap = new HashMap<AttributeLevel, LinkedList<AttributeDefinition>>();
        
        //Read the contents of the input dictionary, populating the HashMaps
        initialize(dictionaryURL);
    }
    
    /**
     * FileNotFoundException must be caught before IOException because it is a subclass; in the
     * other order the second catch would be unreachable and fail to compile. Parsing failures
     * arrive as RuntimeException and are logged, then rethrown unchanged.
     */
    private void initialize(File dictionaryFile)
    {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try
        {
            fileReader = new FileReader(dictionaryFile);
            bufferedReader = new BufferedReader(fileReader);
            String currentLine = null;
            //Read the lines of the file and process them
            while ((currentLine = bufferedReader.readLine()) != null)
            {
                processLine(currentLine);
            }
        }
        catch (FileNotFoundException fnfe)
        {
            itsLogger.error("QCDICOMAttributes.dct could not be found", fnfe);
            throw new IllegalStateException("QCDICOMAttributes.dct could not be found", fnfe);
        }
        catch (IOException ioe)
        {
            itsLogger.error("An error occurred while reading QCDICOMAttributes.dct", ioe);
            throw new IllegalStateException("An error occurred while reading QCDICOMAttributes.dct", ioe);
        }
        catch (RuntimeException re)
        {
            itsLogger.error("A RuntimeException occurred in QCDicomAttributes: ", re);
            throw re;
        }
        finally
        {
            // Each reader that was created is closed. A failure to close is only logged, so it
            // cannot mask an exception already thrown from the try block.
            if (fileReader != null)
            {
                try
                {
                    fileReader.close();
                }
                catch (IOException ioe)
                {
                    itsLogger.warn("FileReader could not be closed", ioe);
                }
            }
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException ioe)
                {
                    itsLogger.warn("BufferedReader could not be closed", ioe);
                }
            }
        }
    }
    
    private void initialize(URL dictionaryURL)
    {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try
        {
            inputStream = dictionaryURL.openStream();
            // InputStreamReader without a charset argument decodes with the platform default
            // charset.
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String currentLine = null;
            //Read the lines of the file and process them
            while ((currentLine = bufferedReader.readLine()) != null)
            {
                processLine(currentLine);
            }
        }
        catch (IOException ioe)
        {
            itsLogger.error("An error occurred while reading QCDICOMAttributes.dct", ioe);
            throw new IllegalStateException("An error occurred while reading QCDICOMAttributes.dct", ioe);
        }
        catch (RuntimeException re)
        {
            itsLogger.error("A RuntimeException occurred in QCDicomAttributes: ", re);
            throw re;
        }
        finally
        {
            // Closing the BufferedReader also closes the InputStreamReader and stream it wraps. If
            // openStream throws, bufferedReader is still null and nothing is closed.
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException ioe)
                {
                    itsLogger.warn("BufferedReader could not be closed", ioe);
                }
            }
        }
    }
    
    private void processLine(String currentLine)
    {
        // Trimming first lets indented comment lines and lines of only spaces be recognised and
        // skipped.
        currentLine = currentLine.trim();
        if (StringUtils.isNullOrEmpty(currentLine) || currentLine.startsWith(COMMENT_MARKER))
        {
            // Blank lines and comments are skipped.
            return;
        }
        
        //Split on the delimiter into an array of attributes
        String[] attributes = currentLine.split(DELIMITER);
        //Trim whitespace for each of the attributes
        StringUtils.trimStrings(attributes);
        //Create an AttributeDefinition for this entry
        AttributeDefinition attributeDefinition = new AttributeDefinition(attributes);
        //Add it to the maps
        addAttributeDefinition(attributeDefinition);
    }
    
    /**
     * The tag and name maps hold one definition per key, the last one added wins. The level list
     * gets every definition.
     */
    private void addAttributeDefinition(AttributeDefinition attributeDefinition)
    {
        //Put the attribute definition into the HashMaps
        tagToDefinitionMap.put(attributeDefinition.dicomTagValue, attributeDefinition);
        nameToDefinitionMap.put(attributeDefinition.attributeDicomName, attributeDefinition);
        LinkedList<AttributeDefinition> attributeDefinitions = attributeLevelToDefinitionsMap.get(attributeDefinition.attributeLevel);
        if (attributeDefinitions == null)
        {
            //This is the first definition for this attribute level
            attributeDefinitions = new LinkedList<AttributeDefinition>();
            attributeLevelToDefinitionsMap.put(attributeDefinition.attributeLevel, attributeDefinitions);
        }
        attributeDefinitions.add(attributeDefinition);
    }
    
    /**
     * The group and element must carry the same two-character prefix as the dictionary text, since
     * they go through the same parse. The result is null when no definition has that tag.
     */
    public AttributeDefinition getAttributeDefinition(String dicomGroup, String dicomElement)
    {
        return tagToDefinitionMap.get(AttributeDefinition.parseDicomTags(dicomGroup, dicomElement));
    }
    
    public AttributeDefinition getAttributeDefinition(int dicomTag)
    {
        return tagToDefinitionMap.get(dicomTag);
    }
    
    public AttributeDefinition getAttributeDefinition(String attributeName)
    {
        return nameToDefinitionMap.get(attributeName);
    }
    
    /**
     * Three outcomes. A level with no definitions gives a new empty list. With the filter on, a
     * new list holds only the QC-editable definitions, in file order. With the filter off, the
     * stored list itself is returned.
     */
    public LinkedList<AttributeDefinition> getAttributeDefinitionsForLevel(AttributeLevel attributeLevel, boolean includeEditableInQCOnly)
    {
        LinkedList<AttributeDefinition> attributeDefinitions = attributeLevelToDefinitionsMap.get(attributeLevel);
        if (attributeDefinitions == null)
        {
            return new LinkedList<AttributeDefinition>();
        }
        if (includeEditableInQCOnly)
        {
            LinkedList<AttributeDefinition> filtered = new LinkedList<AttributeDefinition>();
            for (AttributeDefinition attributeDefinition : attributeDefinitions)
            {
                if (attributeDefinition.editableInQC)
                {
                    filtered.add(attributeDefinition);
                }
            }
            return filtered;
        }
        // This is the map's own list, so a caller adding or removing items changes what later
        // calls for this level return.
        return attributeDefinitions;
    }
}
