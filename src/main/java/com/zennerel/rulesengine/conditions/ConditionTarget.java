package com.zennerel.rulesengine.conditions;

import com.zennerel.rulesengine.valuetypes.TargetValue;

import java.util.List;

/**
 * The ConditionTarget interface is implemented in order to facilitate the testing 
 * of data in a Condition and to minimize dependency of the rules engine on a 
 * specific model implementation.  This allows external models to be used to 
 * be plugged into the rules system.
 * 
 *
 */
public interface ConditionTarget 
{
    // General-purpose DICOM tags.
    static final DicomTag itsNumSeriesInStudyDicomTag = new DicomTag(0x0020, 0x1206, "NumberOfStudyRelatedSeries");
    /**
     * Interface fields are implicitly public, static and final. These tags are therefore shared
     * constants, available to every implementation and to Conditions through this type.
     */
    static final DicomTag itsNumImagesInStudyDicomTag = new DicomTag(0x0020, 0x1208, "NumberOfStudyRelatedInstances");
    static final DicomTag itsNumImagesInSeriesDicomTag = new DicomTag(0x0020, 0x1209, "NumberOfSeriesRelatedInstances");

    // Enumeration for the tags needed for the OtherExamInfoCondition
    public enum OtherExamInfoTag {
        Facility("Facility"),
        Specialty("Specialty"),
        StoringAeTitle("Storing AE Title");

        private String itsText;

        OtherExamInfoTag(String theText)
        {
            itsText = theText;
        }

        /**
         * Returns the human-readable label, e.g. "Storing AE Title" for StoringAeTitle. Use name()
         * wherever the constant must be identified or parsed back, since labels may contain
         * spaces.
         */
        @Override
        public String toString()
        {
            return itsText;
        }
    }
	/**
	 * Get the DICOM attribute value(s) for a specified DicomTag in the ConditionTarget implementation.
	 * 
	 * Typically, this method returns a single value.  However, 
	 * there are multiple values in cases where there are multiple tags
	 * of the same tag type but with different private creator ID's. 
	 * In this case, the attributes must be searched for each private
	 * creator ID.
     * 
	 * @param theTag the DicomTag we're interested in.
	 * 
	 * @return the value(s) of the tag in this ConditionTarget
	 */
	List<TargetValue> getDicomAttrValues(DicomTag theTag);
	
	
    /**
     * 
     * Get the specified exam's status information from the ConditionTarget.
     * This method returns information about a particular Series within an exam.
     * 
     * @param theSeriesNum
     * 
     * @return the status information. This should never be null.
     */
    public StatusInfo getStatusInfo(int theSeriesNum);
    
    
    /**
     * Get number of Images from ConditionTarget 
     * 
     * @return the image count as a String 
     */
    public String getImageCount();
    
    
    /**
     * Get identifier from ConditionTarget.  This can be a marked exam ID,
     * or whatever form of identifier the external model uses.
     * 
     * @return the identifier.
     */
    public String getIdentifier();
    
    /**
     * Get other exam information from the ConditionTarget
     *
     * @param theTag one or more of the OtherExamInfo values defined as Facility, Specialty or Storing AE Title.
     *
     * @return the requested value as a String.
     */
    public String getOtherExamInfo(final OtherExamInfoTag theTag);

    /**
     * Get values from a UserProfile that may be used as part of a condition in a rule.
     *
     * @param theInfoName the name of the information in the user's profile requested
     *
     * @return A string containing the value of the information if it exists, otherwise null.
     */
    public String getUserProfileInfo(final String theInfoName);
	
}
