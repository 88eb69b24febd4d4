package com.torvodor.models;

import com.torvodor.util.MPSerializer;

import java.sql.Timestamp;

/**
 * A voice clip stored alongside a study.
 */
@MPSerializer.FieldsDefaultNull
public class VoiceClip {

	private String studyInstanceUID;
	/**
	 * clipNumber and length are primitives. They start at 0 and 0.0 and can never be null, unlike
	 * the String fields.
	 */
	private long clipNumber;
	private String deviceName;
	private String objectFile;
	/**
	 * Both times are stored as strings but set from Timestamp. The getter and setter types differ,
	 * so a value read here cannot be passed back to the setter.
	 */
	private String insertTime;
	private String lastUpdateTime;
	private double length;
	private String loginID;
	private String clientDevice;
	
	public VoiceClip()
	{
	}

	/**
	 * @return the studyInstanceUID
	 */
	public String getStudyInstanceUID() {
		return studyInstanceUID;
	}

	/**
	 * @param studyInstanceUID the studyInstanceUID to set
	 */
	public void setStudyInstanceUID(String studyInstanceUID) {
		this.studyInstanceUID = studyInstanceUID;
	}

	/**
	 * @return the clipNumber
	 */
	public long getClipNumber() {
		return clipNumber;
	}

	/**
	 * @param clipNumber the clipNumber to set
	 */
	public void setClipNumber(long clipNumber) {
		this.clipNumber = clipNumber;
	}

	/**
	 * @return the deviceName
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * @param deviceName the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * @return the objectFile
	 */
	public String getObjectFile() {
		return objectFile;
	}

	/**
	 * @param objectFile the objectFile to set
	 */
	public void setObjectFile(String objectFile) {
		this.objectFile = objectFile;
	}

	/**
	 * @return the insertTime
	 */
	public String getInsertTime() {
		return insertTime;
	}

	/**
	 * @param insertTime the insertTime to set
	 */
	public void setInsertTime(Timestamp insertTime) {
		// String concatenation turns a null Timestamp into the four-character text null rather
		// than a null field. Otherwise it stores Timestamp.toString, in the form yyyy-mm-dd
		// hh:mm:ss.f with up to nine fraction digits.
		this.insertTime = insertTime+"";
	}

	/**
	 * @return the lastUpdateTime
	 */
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * @param lastUpdateTime the lastUpdateTime to set
	 */
	public void setLastUpdateTime(Timestamp lastUpdateTime) {
		// This conversion behaves the same as for insertTime, so a null argument is stored as the
		// text null.
		this.lastUpdateTime = lastUpdateTime+"";
	}

	/**
	 * @return the length
	 */
	public double getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(double length) {
		this.length = length;
	}

	/**
	 * @return the loginID
	 */
	public String getLoginID() {
		return loginID;
	}

	/**
	 * @param loginID the loginID to set
	 */
	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}

	/**
	 * @return the clientDevice
	 */
	public String getClientDevice() {
		return clientDevice;
	}

	/**
	 * @param clientDevice the clientDevice to set
	 */
	public void setClientDevice(String clientDevice) {
		this.clientDevice = clientDevice;
	}
	
	
	
}
