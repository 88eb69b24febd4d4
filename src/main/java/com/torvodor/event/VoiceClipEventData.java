/*
 * Carries the details of a voice clip event: study UID, clip number, device, object file, times,
 * length, login and client address. Each value is stored as a string through plain setters and
 * getters and is rendered by toString(String) as one property line per field. Every field starts
 * null, and no setter validates or converts its argument.
 */
package com.torvodor.event;

public class VoiceClipEventData extends TorvodorEventData {


    private String studyInstanceUID = null;
    private String clipNumber = null;
    private String deviceName = null;


    private String objectFile = null;


    /**
     * The times and the length are kept as strings, so whatever format the caller gives reaches
     * toString unchanged.
     */
    private String insertTime = null;
    private String updateTime = null;
    private String length = null;
    private String loginID = null;
    /**
     * Read and written through setClientDevice and getClientDevice, and printed under the
     * ClientDevice property.
     */
    private String clientIP = null;



    /**
     * Stores the UID in this class's own field, which toString reads.
     */
    @Override
	public void setStudyInstanceUID (String theInstanceUID){
        studyInstanceUID = theInstanceUID;
    }



    @Override
	public String getStudyInstanceUID (){
        return studyInstanceUID;
    }



    public void setClipNumber (String theClipNumber){
        clipNumber = theClipNumber;
    }


    public String getClipNumber (){
        return clipNumber;
    }


    public void setDeviceName (String theDeviceName){
        deviceName = theDeviceName;
    }


    public String getDeviceName (){
        return deviceName;
    }


    public void setObjectFile (String theObjectFile){
        objectFile = theObjectFile;
    }


    public String getObjectFile (){
        return objectFile;
    }


    public void setInsertTime (String theInsertTime){
        insertTime = theInsertTime;
    }


    public String getInsertTime (){
        return insertTime;
    }


    public void setLastUpdateTime (String theUpdateTime){
        updateTime = theUpdateTime;
    }


    public String getLastUpdateTime (){
        return updateTime;
    }


    public void setLength (String theLength){
        length = theLength;
    }


    public String getLength (){
        return length;
    }


    public void setLoginID (String theLoginID){
        loginID = theLoginID;
    }


    public String getLoginID (){
        return loginID;
    }


    public void setClientDevice(String theClientIP){
        clientIP = theClientIP;
    }


    public String getClientDevice(){
        return clientIP;
    }


    /**
     * Appends one self-closing property line per field, each ending in a newline, in a fixed
     * order. A clip number of "3" yields `<property ClipNumber = "3" />`. A null field prints as
     * the text null, because StringBuilder.append writes null references that way.
     */
    @Override
	public String toString(String theTab){
        StringBuilder buf= new StringBuilder();
        buf.append(theTab);
        buf.append("<property StudyInstanceUID = \"");
        buf.append(studyInstanceUID);
        buf.append("\" />\n");


        buf.append("<property ClipNumber = \"");
        buf.append(clipNumber);
        buf.append("\" />\n");

        buf.append("<property DeviceName = \"");
        buf.append(deviceName);
        buf.append("\" />\n");


        buf.append("<property ObjectFile = \"");
        buf.append(objectFile);
        buf.append("\" />\n");


        buf.append("<property InsertTime = \"");
        buf.append(insertTime);
        buf.append("\" />\n");

        buf.append("<property LastUpdateTime = \"");
        buf.append(updateTime);
        buf.append("\" />\n");

        buf.append("<property Length = \"");
        buf.append(length);
        buf.append("\" />\n");

        buf.append("<property LoginID = \"");
        buf.append(loginID);
        buf.append("\" />\n");

        buf.append("<property ClientDevice = \"");
        buf.append(clientIP);
        buf.append("\" />\n");

        return buf.toString();
    }
}
