package com.zennerel.dicom.model;

import java.util.Date;

/**
 * This AUModel is used for AU information's. It's inherit from NonImageModel
 * 
 *
 */
public class AUModel extends NonImageModel {

	/**
	 * Attributes are kept as given; nothing in this class parses, checks or converts them.
	 */
	private String itsWaveformSequence;
	private String itsWaveformOriginality;
	/**
	 * The sample, frequency, bit and channel fields are held as strings, so any numeric use must
	 * parse them first.
	 */
	private String itsNumberofWaveformSamples;
	private String itsSamplingFrequency;
	private String itsChannelDefinitionSequence;
	private String itsChannelSourceSequence;
	private String itsCodeValue;
	private String itsCodeMeaning;
	private String itsCodingSchemeDesignator;
	private String itsWaveformBitsStored;
	private String itsNumberofChannels;
	private String itsWaveformBitsAllocated;
	private String itsWaveformSampleInterpretation;
	/**
	 * The only binary attribute; AUDicomSeries treats a null here as a model with no audio.
	 */
	private byte[] itsWaveformData;
	private String itsLoginName;
	private String itsSourceName;
	/**
	 * Date and time are kept in two separate Date fields; nothing here combines them.
	 */
	private Date itsNonImageDate;
	private Date itsNonImageTime;
	private String itsStationName;
	/**
	 * Held as a string, unlike the Date fields above.
	 */
	private String itsAcquisitionDateTime;

	/**
	 * This method is used for Waveform Sequence
	 * 
	 * @return It will return the itsWaveformSequence
	 */
	public String getWaveformSequence() {
		return itsWaveformSequence;
	}

	/**
	 * This method is used for set Waveform Sequence
	 * 
	 * @param theWaveformSequence
	 */
	public void setWaveformSequence(String theWaveformSequence) {
		this.itsWaveformSequence = theWaveformSequence;
	}

	/**
	 * This method is used for Waveform Originality
	 * 
	 * @return It will return the Waveform Originality
	 */
	public String getWaveformOriginality() {
		return itsWaveformOriginality;
	}

	/**
	 * This method is used for set Waveform Originality
	 * 
	 * @param theWaveformOriginality
	 */
	public void setWaveformOriginality(String theWaveformOriginality) {
		this.itsWaveformOriginality = theWaveformOriginality;
	}

	/**
	 * This method is used for Number of Waveform Samples
	 * 
	 * @return It will return the Number of Waveform Samples value
	 */
	public String getNumberofWaveformSamples() {
		return itsNumberofWaveformSamples;
	}

	/**
	 * This method is used for set Number of Waveform Samples value
	 * 
	 * @param theNumberofWaveformSamples
	 */
	public void setNumberofWaveformSamples(String theNumberofWaveformSamples) {
		this.itsNumberofWaveformSamples = theNumberofWaveformSamples;
	}

	/**
	 * This method is used for get Sampling Frequency value
	 * 
	 * @return It will return the Sampling Frequency value
	 */
	public String getSamplingFrequency() {
		return itsSamplingFrequency;
	}

	/**
	 * This method is used for set Sampling Frequency value
	 * 
	 * @param theSamplingFrequency
	 */
	public void setSamplingFrequency(String theSamplingFrequency) {
		this.itsSamplingFrequency = theSamplingFrequency;
	}

	/**
	 * This method is used for get Channel Definition Sequence
	 * 
	 * @return It will return the Channel Definition Sequence
	 */
	public String getChannelDefinitionSequence() {
		return itsChannelDefinitionSequence;
	}

	/**
	 * This method is used for set Channel Definition Sequence
	 * 
	 * @param theChannelDefinitionSequence
	 */
	public void setChannelDefinitionSequence(String theChannelDefinitionSequence) {
		this.itsChannelDefinitionSequence = theChannelDefinitionSequence;
	}

	/**
	 * This method is used for get Channel Source Sequence
	 * 
	 * @return It will return the Channel Source Sequence
	 */
	public String getChannelSourceSequence() {
		return itsChannelSourceSequence;
	}

	/**
	 * This method is used for set Channel Source Sequence
	 * 
	 * @param theChannelSourceSequence
	 */
	public void setChannelSourceSequence(String theChannelSourceSequence) {
		this.itsChannelSourceSequence = theChannelSourceSequence;
	}

	/**
	 * This method is used for get code value
	 * 
	 * @return It will return the code value
	 */
	@CharacterSetSpecific
	public String getCodeValue() {
		// CharacterSetSpecific is kept at run time, so reflection can pick out the getters whose
		// text depends on the character set. Only getters carry it.
		return itsCodeValue;
	}

	/**
	 * This method is used for set code value
	 * 
	 * @param theCodeValue
	 */
	public void setCodeValue(String theCodeValue) {
		// The setter has no marker; the string is stored unchanged.
		this.itsCodeValue = theCodeValue;
	}

	/**
	 * This method is used for get code meaning
	 * 
	 * @return It will return the code meaning
	 */
	@CharacterSetSpecific
	public String getCodeMeaning() {
		return itsCodeMeaning;
	}

	/**
	 * This method is used for set code meaning
	 * 
	 * @param theCodeMeaning
	 */
	public void setCodeMeaning(String theCodeMeaning) {
		this.itsCodeMeaning = theCodeMeaning;
	}

	/**
	 * This method is used for get Coding Scheme Designator
	 * 
	 * @return It will return the Coding Scheme Designator
	 */
	@CharacterSetSpecific
	public String getCodingSchemeDesignator() {
		return itsCodingSchemeDesignator;
	}

	/**
	 * This method is used for set Coding Scheme Designator
	 * 
	 * @param theCodingSchemeDesignator
	 */
	public void setCodingSchemeDesignator(String theCodingSchemeDesignator) {
		this.itsCodingSchemeDesignator = theCodingSchemeDesignator;
	}

	/**
	 * This method is used for get Waveform Bits Stored
	 * 
	 * @return It will return the Waveform Bits Stored
	 */
	public String getWaveformBitsStored() {
		return itsWaveformBitsStored;
	}

	/**
	 * This method is used for set Waveform Bits Stored
	 * 
	 * @param theWaveformBitsStored
	 */
	public void setWaveformBitsStored(String theWaveformBitsStored) {
		this.itsWaveformBitsStored = theWaveformBitsStored;
	}

	/**
	 * This method is used for get number of channels value
	 * 
	 * @return It will return the number of channels value
	 */
	public String getNumberofChannels() {
		return itsNumberofChannels;
	}

	/**
	 * This method is used for set number of channels value
	 * 
	 * @param theNumberofChannels
	 */
	public void setNumberofChannels(String theNumberofChannels) {
		this.itsNumberofChannels = theNumberofChannels;
	}

	/**
	 * This method is used for get Waveform Bits Allocated
	 * 
	 * @return It will return the Waveform Bits Allocated
	 */
	public String getWaveformBitsAllocated() {
		return itsWaveformBitsAllocated;
	}

	/**
	 * This method is used for set Waveform Bits Allocated
	 * 
	 * @param theWaveformBitsAllocated
	 */
	public void setWaveformBitsAllocated(String theWaveformBitsAllocated) {
		this.itsWaveformBitsAllocated = theWaveformBitsAllocated;
	}

	/**
	 * This method is used for get Waveform Sample Interpretation
	 * 
	 * @return It will return the Waveform Sample Interpretation
	 */
	public String getWaveformSampleInterpretation() {
		return itsWaveformSampleInterpretation;
	}

	/**
	 * This method is used for set Waveform Sample Interpretation
	 * 
	 * @param theWaveformSampleInterpretation
	 */
	public void setWaveformSampleInterpretation(
			String theWaveformSampleInterpretation) {
		this.itsWaveformSampleInterpretation = theWaveformSampleInterpretation;
	}

	/**
	 * This method is used for get WaveForm Data
	 * 
	 * @return It will return the Waveform data
	 */
	public byte[] getWaveformData() {
		// Returns the stored array itself, so a caller's changes show in this model.
		return itsWaveformData;
	}

	/**
	 * This method is used for set WaveForm Data
	 * 
	 * @param theWaveformData
	 */
	public void setWaveformData(byte[] theWaveformData) {
		// Keeps the caller's array as passed, without a copy.
		this.itsWaveformData = theWaveformData;
	}

	/**
	 * @param theLoginName
	 *            the itsLoginName to set
	 */
	public void setLoginName(String theLoginName) {
		this.itsLoginName = theLoginName;
	}

	/**
	 * @param theSourceName
	 *            the itsSourceName to set
	 */
	public void setSourceName(String theSourceName) {
		this.itsSourceName = theSourceName;
	}

	/**
	 * @return the itsLoginName
	 */
	@CharacterSetSpecific
	public String getLoginName() {
		// Login, source and station names are marked character-set specific; the dates and the
		// waveform fields are not.
		return itsLoginName;
	}

	/**
	 * @return the itsSourceName
	 */
	@CharacterSetSpecific
	public String getSourceName() {
		return itsSourceName;
	}

	/**
	 * @param theNonImageDate
	 *            the itsNonImageDate to set
	 */
	public void setNonImageDate(Date theNonImageDate) {
		this.itsNonImageDate = theNonImageDate;
	}

	/**
	 * @return the itsNonImageDate
	 */
	public Date getNonImageDate() {
		return itsNonImageDate;
	}

	/**
	 * @param theNonImageTime
	 *            the itsNonImageTime to set
	 */
	public void setNonImageTime(Date theNonImageTime) {
		this.itsNonImageTime = theNonImageTime;
	}

	/**
	 * @return the itsNonImageTime
	 */
	public Date getNonImageTime() {
		return itsNonImageTime;
	}

	/**
	 * @param theStationName
	 *            the itsStationName to set
	 */
	public void setStationName(String theStationName) {
		this.itsStationName = theStationName;
	}

	/**
	 * @return the itsStationName
	 */
	@CharacterSetSpecific
	public String getStationName() {
		return itsStationName;
	}

	/**
	 * @param theAcquisitionDateTime
	 *            the itsAcquisitionDateTime to set
	 */
	public void setAcquisitionDateTime(String theAcquisitionDateTime) {
		this.itsAcquisitionDateTime = theAcquisitionDateTime;
	}

	/**
	 * @return the itsAcquisitionDateTime
	 */
	public String getAcquisitionDateTime() {
		return itsAcquisitionDateTime;
	}

}
