/*
 * Defines the fixed vocabularies for a matching rule: the comparison operations and the study or
 * series fields they test. Static arrays pick which subset of each is offered in a given context,
 * and the getters return those arrays.
 */
package com.torvodor.util;

public class MatchingCriteria
{
    /**
     * Display names come from toString, which lowercases and turns underscores into spaces, so
     * DOES_NOT_CONTAIN shows as "does not contain".
     */
    public enum Operation {
        CONTAINS, DOES_NOT_CONTAIN, 
        EQUALS, DOES_NOT_EQUAL,
        STARTS_WITH, DOES_NOT_START_WITH,
        ENDS_WITH, DOES_NOT_END_WITH,
        INCLUDES, DOES_NOT_INCLUDE,
        IS_OLDER,
        REGULAR_EXPRESSION;
    
    public String toString()
    {
        String aFixedName = name().toLowerCase().replace("_", " ");
        return(aFixedName);
    }
    
    /**
     * Reverses toString by uppercasing and turning spaces back into underscores, so
     * fromString(op.toString()) returns op. Any other text makes valueOf throw
     * IllegalArgumentException.
     */
    public static Operation fromString(String name)
    {
        String aFixedName = name.toUpperCase().replace(" ", "_");
        return(valueOf(aFixedName));
    }
    };
    
    /**
     * Every operation except INCLUDES, DOES_NOT_INCLUDE and IS_OLDER.
     */
    private static Operation[] itsNonAbpOperations = {                     
                        Operation.CONTAINS, Operation.DOES_NOT_CONTAIN, 
                        Operation.EQUALS, Operation.DOES_NOT_EQUAL,
                        Operation.STARTS_WITH, Operation.DOES_NOT_START_WITH,
                        Operation.ENDS_WITH, Operation.DOES_NOT_END_WITH,
                        Operation.REGULAR_EXPRESSION
                        };   
    /**
     * Only the includes pair.
     */
    private static Operation[] itsAbpOperations = {
                        Operation.INCLUDES, Operation.DOES_NOT_INCLUDE
                        };
    /**
     * Only the contains pair.
     */
    private static Operation[] itsSeriesOperations = {
                        Operation.CONTAINS, Operation.DOES_NOT_CONTAIN
                        };

    /**
     * These getters return the static arrays themselves on every call, so a write into a returned
     * array is seen by every later caller.
     */
    public static Operation[] getNonAbpOperations() {return(itsNonAbpOperations);}
    public static Operation[] getAbpOperations() {return(itsAbpOperations);}
    public static Operation[] getSeriesOperations() {return(itsSeriesOperations);}

    
    /**
     * Display names follow the same underscore-to-space rule as Operation, but this enum has no
     * matching fromString.
     */
    public enum Field {
        STUDY_MODALITY, STUDY_DESCRIPTION, STATION_NAME, ANATOMICAL_BODY_PART, AETITLE,
    INSTITUTION_NAME, STUDY_DATE, SERIES_MODALITY, SERIES_DESCRIPTION,SERIES_NUMBER;

    public String toString()
    {
        String aFixedName = name().toLowerCase().replace("_", " ");
        return(aFixedName);
    }
    };
    

    /**
     * Eight fields, leaving out STUDY_DATE and SERIES_NUMBER, in an order that differs from the
     * enum's declaration order.
     */
    private static Field[] itsPrimaryStudyFields = {                     
                                     Field.STUDY_MODALITY,
                                     Field.STUDY_DESCRIPTION,
                                     Field.STATION_NAME,
                                     Field.AETITLE,
                                     Field.INSTITUTION_NAME,
                                     Field.ANATOMICAL_BODY_PART,
                                     Field.SERIES_MODALITY,
                                     Field.SERIES_DESCRIPTION
                                  }; 
    
    /**
     * The primary list plus STUDY_DATE, placed after ANATOMICAL_BODY_PART; SERIES_NUMBER is still
     * absent.
     */
    private static Field[] itsComparisonStudyFields = {                     
                                     Field.STUDY_MODALITY,
                                     Field.STUDY_DESCRIPTION,
                                     Field.STATION_NAME,
                                     Field.AETITLE,
                                     Field.INSTITUTION_NAME,
                                     Field.ANATOMICAL_BODY_PART,
                                     Field.STUDY_DATE,
                                     Field.SERIES_MODALITY,
                                     Field.SERIES_DESCRIPTION
                                  };
    
    public static Field[] getPrimaryStudyFields()
    {
        return(itsPrimaryStudyFields);
    }
    
    public static Field[] getComparisonStudyFields() {
        return(itsComparisonStudyFields);
    }
}
