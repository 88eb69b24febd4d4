/*
 * Holds the data recorded for one event, whose creation time is stamped by the constructor. Most
 * values live in public fields with plain accessors, while study and patient details sit in a
 * TorvodorEventData object that is created on first write. hashMapToEvent fills both from a map
 * keyed by string names. Getters for boxed counts and times turn null into a sentinel (-1 or 0)
 * instead of returning null. getStartedTimestamp prefers the timestamp of a linked started event
 * over the locally stored one.
 */
package com.torvodor.event;

import java.sql.Timestamp;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class Event {

	/**
	 * Used only by setExtLog for its debug message.
	 */
	private static final Logger logger = Logger.getLogger(Event.class);

	public static final int TRUNCATE_LENGTH = 1024;

	// Default constructor
	public Event() {
		// Wall-clock time at construction; setTimestamp can replace it later, for example with a
		// time taken from stored data.
		_timestamp = new Timestamp(java.lang.System.currentTimeMillis());
	}

	public Timestamp getTimestamp() {
		return _timestamp;
	}

	public void setTimestamp(Timestamp theTimestamp) {
		_timestamp = theTimestamp;
	}

	/**
	 * Returns the same field as getID; getDestination below likewise reads targetAETitle, the same
	 * field as getTargetAETitle.
	 */
	public String getEventID() { return ID; }
	public String getEventSource() { return eventSource; }
	public String getOrigID() { return origID; }
	public String getReferenceID() { return referenceID; }
	public String getDestination() { return targetAETitle; }
	public String getEventLevel() { return eventLevel; }

	public TorvodorEventData getEventData() { return eventData; }
	
	public void setEventData(TorvodorEventData theData) { eventData = theData; }
	
	/**
	 * Returns -1 when no type ID has been set, so callers get a primitive without a null check.
	 */
	public int getEventTypeUID() {
		if (eventTypeID == null) return -1;
		else return eventTypeID.intValue();
	}
	
	public void setElapsedSeconds(int sec) {
		elapsedSeconds = sec;
	}
	
	/**
	 * Creates the data object on demand, so callers need not call setEventData first;
	 * setImageBytes does the same.
	 */
	public void setModality(String modalities) {
		if (eventData == null) setEventData(new TorvodorEventData());
		eventData.setModality(modalities);
	}
	
	public void setImageNumber(int imageNumber) {
		numStudyImages = imageNumber;
	}
	
	/**
	 * numStudyImages starts at 0, but setNumStudyImages(null) can clear it, and this getter then
	 * reports 0.
	 */
	public int getImageNumber() {
		if (numStudyImages == null) return 0;
		else return numStudyImages.intValue();
	}
	
	public void setImageBytes(long imageBytes) {
		if (eventData == null) setEventData(new TorvodorEventData());
		eventData.setImageBytes(imageBytes);
	}
	
	/**
	 * Reports 0 (or "0" below) when no data object exists and does not create one, so reading
	 * never allocates.
	 */
	public long getImageBytes() {
		if (eventData == null) return 0;
		else return eventData.getImageBytes();
	}
	
	public String getImageBytesToString() {
		if (eventData == null) return "0";
		else return eventData.getImageBytesToString();
	}

	
	public long getTotalProcessTime() {
		// -1 means no process time was recorded.
		if (totalProcessTime == null) return -1;
		else return totalProcessTime.longValue();
	}
	public void setTotalProcessTime(long theProcessTime) {
		// Zero and negative values are ignored and the previous value stays; for example
		// setTotalProcessTime(0) on a new event leaves getTotalProcessTime returning -1.
		if (theProcessTime > 0) totalProcessTime = theProcessTime;
	}

	/**
	 * Set and read only through setStudyStartedTime and getStudyStartedTime; it is separate from
	 * startedTimestamp, which getStartedTimestamp uses.
	 */
	Timestamp studyStartedTime=null;
	
	Timestamp studyClosedTime=null;
	
	public void setStudyStartedTime(Timestamp startedTime){
		this.studyStartedTime = startedTime;
	}
	
	public Timestamp getStudyStartedTime(){
		return this.studyStartedTime;
	} 
	public Event getStartedEvent() { return startedEvent; }

	public void setImporterImageDepartureRate(float r) {
		// Stored boxed so that null can mean the importer rate was never reported; the other two
		// importer setters follow the same pattern.
		importerImageDepartureRate = new Float(r);
	}
		
	public Float getImporterImageDepartureRate() { return importerImageDepartureRate; }

	public void setImporterByteDepartureRate(float r) {
		importerByteDepartureRate = new Float(r);
	}
		
	public Float getImporterByteDepartureRate() { return importerByteDepartureRate; }

	public void setImporterAverageProcessingTime(float t) {
		importerAverageProcessingTime = new Float(t);
	}
		
	public Float getImporterAverageProcessingTime() { return importerAverageProcessingTime; }

	/**
	 * Writes errorMessage, the same field that setErrorMessage and getErrorMessage use.
	 */
	public void setDescription(String desc) { errorMessage = desc; }

	public void setArchiveExclusionList(String theArchiveExclusionList) { archiveExclusionList = theArchiveExclusionList; }
	public String getArchiveExclusionList() { return archiveExclusionList; }

	public void setExtLog(String theExtLog) { 
		extLog = theExtLog; 
		// The guard skips building the concatenated message when debug logging is off.
		if (logger.isDebugEnabled()) logger.debug("setExtLog:" + theExtLog);
	}
	
	public String getExtLog() { return extLog; }
	
	public void setStudyEventReferenceID(String refID) {
		// Same effect as setReferenceID.
		referenceID = refID;
	}

	/**
	 * This class supplies no SQL and returns null for both statements.
	 */
	public String getSQLInsertString() { return null; }
	public String getSQLUpdateString() { return null; }

	public Timestamp getQueuedTimestamp() { return queuedTimestamp; }
	public void setQueuedTimestamp(Timestamp ts) { queuedTimestamp = ts; }
	
	public Timestamp getStartedTimestamp() { 
		// A linked started event takes precedence: its timestamp is returned and startedTimestamp
		// is ignored.
		if (startedEvent != null) {
			return startedEvent.getTimestamp();
		} else return startedTimestamp;
	}
	

	public String getUserID() { return userID; }
	public String getRequesterIP() { return requesterIP; }
	public String getRequestedChange() { return requestedChange; }
	public String getErrorMessage() { return errorMessage; }
	public String getEventName() { return eventName; }
	public String getAccessType() { return accessType; }
	public String getJMSTopic() { return JMSTopic; }
	/**
	 * Public and without a setter, so the link to the started event is assigned directly by other
	 * code.
	 */
	public Event startedEvent = null;

    /**
     * Defaults to "I" until setSendMode changes it.
     */
    public String sendMode = "I";
    public Float importerImageDepartureRate = null;
    public Float importerByteDepartureRate = null;
    public Float importerAverageProcessingTime = null;

	/**
	 * Both counts start at 0 rather than null; hashMapToEvent sets them to -1 when the supplied
	 * text is not a number.
	 */
	public Integer numStudySeries = 0;
	public Integer numStudyImages = 0;
	public String storingAETitle = null;
	public String eventLevel = null;
	public String accessType = null;
	public String eventName = null;
	public String queueEventName = null;

	public String operationName = null;
	public String longEventName = null;
	public String eventDescription = null;

	public Timestamp          _timestamp;
	public String             eventSource;
	public String             sourceAETitle;
	public String             sourceAEIP;
	public String             userID;
	public String             clientIP;
	public Integer            errorSeverity;
	public String             errorMessage;
	public String             clientViewerType;
	public String             clientViewerVersion;
	public String             clientOS;
	public Integer            clientRAMSize;
	public Double             networkSpeed;
	public Boolean            appletLoaded;
	public Integer            losslessImageNumber;
	public Long               bytesDownloaded;
	public String             targetPAUserID;
		
	public String             targetStationIP;

	public String             requestedChange;
	public String             requesterUserID;
	public String             requesterIP;
	public String             telmedSourceName;
	public String             targetAETitle;
	public String             targetAEIP;
	public Integer            targetAEPort;

	public Integer            processTime;
	public String             validationStatus;

	public String             searchCriteria;
	public String             userComments;

	public String             oldValues = null;
	public String             newStatus = null;
	public String			  studyStatus;
	public String             operatorName;
	public String             stationName;
	public Integer 				elapsedSeconds = null;
	
    public Timestamp          queuedTimestamp = null;
    public Timestamp     startedTimestamp = null;
    public Long 				totalProcessTime = null;
    
    public String archiveExclusionList;
	public String extLog;
    
    public String ID = null;
    public String origID = null;
    public String referenceID = null;
    public Integer logState = null;
    /**
     * Defaults to "Event.Study", and getJMSTopic returns it.
     */
    public String JMSTopic = "Event.Study";
    public Integer eventTypeID;
    public TorvodorEventData eventData = null;
	
    public enum Type {
        ET_STUDY, ET_ORDER // Study, Order
    }	
    
    /**
     * Every event starts as ET_STUDY; no setter exists, so the public field must be assigned to
     * mark an order event.
     */
    public Event.Type eventType = Type.ET_STUDY;	// type of event
    public String    patientClass;
	public String    curLocation;
    public String    reqProcPriority;
    public String    reqPhysician;			// requesting physician name
	public String    reqPhysID;				// requesting physician ID
	public String    refPhysID;				// referring physician ID
	public String    orderEnteredBy;
	public String    orderEnterByID;
	public String 	 orderContReason;
	public String    orderContReasonID;
    public Timestamp orderPlacedTime;
	public String sessionID;
	
	public Type getEventType() { return eventType; }

	public String getSessionID() 	{	return sessionID;	}
	
	public void setSessionID(String theSessionID)
	{	sessionID = theSessionID;	}
		
	public String getCurLocation() {
		return curLocation;
	}
	
	public void setCurLocation(String curLocation) {
		this.curLocation = curLocation;
	}

	public String getOrderContReason() {		return orderContReason;	}
	public void   setOrderContReason(String orderContReason) { 	this.orderContReason = orderContReason;	}

	public String getOrderContReasonID() {		return orderContReasonID; }
	public void	  setOrderContReasonID(String orderContReasonID) {	this.orderContReasonID = orderContReasonID;	}

	public String getOrderEnterByID() { return orderEnterByID;	}
	public void   setOrderEnterByID(String orderEnterByID) {		this.orderEnterByID = orderEnterByID;	}

	public String getOrderEnteredBy() {		return orderEnteredBy;	}
	public void   setOrderEnteredBy(String orderEnteredBy) {	this.orderEnteredBy = orderEnteredBy;	}
	
	public Timestamp getOrderPlacedTime() {
		return orderPlacedTime;
	}
	
	public void setOrderPlacedTime(Timestamp orderPlacedTime) {
		this.orderPlacedTime = orderPlacedTime;
	}
	
	public String getPatientClass() {
		return patientClass;
	}

	public void setPatientClass(String patientClass) {
		this.patientClass = patientClass;
	}

	public String getRefPhysID() {
		return refPhysID;
	}

	public void setRefPhysID(String refPhysID) {
		this.refPhysID = refPhysID;
	}

	public String getReqPhysician() {
		return reqPhysician;
	}

	public void setReqPhysician(String reqPhysician) {
		this.reqPhysician = reqPhysician;
	}

	public String getReqPhysID() {
		return reqPhysID;
	}

	public void setReqPhysID(String reqPhysID) {
		this.reqPhysID = reqPhysID;
	}
	
	public String getReqProcPriority() {
		return reqProcPriority;
	}

	public void setReqProcPriority(String reqProcPriority) {
		this.reqProcPriority = reqProcPriority;
	}

	public String getSendMode() {return sendMode;}
	public Integer getErrorSeverity() { return errorSeverity; }
	public String getSourceAETitle() { return sourceAETitle; }
	public String getOperatorName() { return operatorName; }
	public String getStationName() { return stationName; }
	public Integer getNumStudySeries() { return numStudySeries; }
	public Integer getNumStudyImages() { return numStudyImages; }
	public String getStoringAETitle() { return storingAETitle; }
	public Integer getElapsedSeconds() { return elapsedSeconds; }
	public String getOldValues() { return oldValues; }
	public String getNewStatus() { return newStatus; }
	public String getTargetStationIP() { return targetStationIP; }
	public String getSourceAEIP() { return sourceAEIP; }
	public String getID() { return ID; }
	public String getValidationStatus() { return validationStatus; }
	
	public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
	public void setErrorSeverity(Integer errorSeverity) { this.errorSeverity = errorSeverity; }
	public void setEventSource(String eventSource) { this.eventSource = eventSource; }
	public void setEventTypeID(Integer eventTypeID) { this.eventTypeID = eventTypeID; }
	public void setNewStatus(String newStatus) { this.newStatus = newStatus; }
	public void setNumStudyImages(Integer numStudyImages) { this.numStudyImages = numStudyImages; }
	public void setNumStudySeries(Integer numStudySeries) { this.numStudySeries = numStudySeries; }
	public void setOldValues(String oldValues) { this.oldValues = oldValues; }
	public void setOperatorName(String operatorName) { this.operatorName = operatorName; }
	public void setReferenceID(String referenceID) { this.referenceID = referenceID; }
	public void setRequesterIP(String requesterIP) { this.requesterIP = requesterIP; }
	public void setSendMode(String sendMode) { this.sendMode = sendMode; }
	public void setSourceAEIP(String sourceAEIP) { this.sourceAEIP = sourceAEIP; }
	public void setSourceAETitle(String sourceAETitle) { this.sourceAETitle = sourceAETitle; }
	public void setStationName(String stationName) { this.stationName = stationName; }
	public void setStoringAETitle(String storingAETitle) { this.storingAETitle = storingAETitle; }
	public void setTargetStationIP(String targetStationIP) {this.targetStationIP = targetStationIP; }
	public void setUserID(String userID) { this.userID = userID; }
	public void setValidationStatus(String validationStatus) { this.validationStatus = validationStatus; }
	
	public String getTargetAETitle() { return this.targetAETitle; }
	
	public void setTargetAETitle(String targetAETitle) { this.targetAETitle = targetAETitle; }

	/**
	 * This method returns boolean indicating whether the event was valid.
	 *
	 * @return A <code>boolean</code> indicating true (valid) and false (not valid).
	 */
	public boolean validate() {
		// Always reports the event as valid.
		return true;
	}

	public Integer getTargetAEPort() {
		return targetAEPort;
	}

	public void setTargetAEPort(Integer targetAEPort) {
		this.targetAEPort = targetAEPort;
	}

	/**
	   * @return True if values were added, false otherwise
	   */

	  public boolean hashMapToEvent(HashMap<?,?> eventData) {

	    // A null map changes nothing and returns false. Any non-null map returns true, even if
	    // none of its keys matched.
	    if (eventData == null) return false;

	    // The data object is fetched or created first, so the study and patient keys always have
	    // somewhere to go.
	    TorvodorEventData thisData = getEventData(); // get or make a new data object
	    if (thisData == null) {
	    	thisData = new TorvodorEventData();
	    	setEventData(thisData);
	    }

	    // Each value is cast to String, so a non-String value throws ClassCastException. A key
	    // that is present with a null value overwrites the target with null. Some keys map to
	    // differently named targets, for example gstudyInstanceUID to the study instance UID and
	    // orderDate and orderTime to the study date and time.
	    if (eventData.containsKey("accessionNumber")) thisData.setAccessionNumber((String) eventData.get("accessionNumber"));
	    if (eventData.containsKey("gstudyInstanceUID")) thisData.setStudyInstanceUID((String) eventData.get("gstudyInstanceUID"));
	    if (eventData.containsKey("modality")) thisData.setModality((String) eventData.get("modality"));
	    if (eventData.containsKey("orderDate")) thisData.setStudyDate((String) eventData.get("orderDate"));
	    if (eventData.containsKey("orderTime")) thisData.setStudyTime((String) eventData.get("orderTime"));

	    /**************************************************************************/
	    /*  Pull common values from the HashMap and write to the event data object */
	    /**************************************************************************/
	    if (eventData.containsKey("patientID")) thisData.setPatientID((String) eventData.get("patientID"));
	    if (eventData.containsKey("ptIDIssuer")) thisData.setPtIDIssuer((String) eventData.get("ptIDIssuer"));
	    if (eventData.containsKey("patientName")) thisData.setPatientName((String) eventData.get("patientName"));
	    if (eventData.containsKey("referPhysician")) thisData.setReferPhysician((String) eventData.get("referPhysician"));
	    if (eventData.containsKey("studyDescription")) thisData.setStudyDescription((String) eventData.get("studyDescription"));
	    // Other fields common to all events
	    if (eventData.containsKey("clientHostname")) requesterIP = (String) eventData.get("clientHostname");
	    if (eventData.containsKey("curLocation")) curLocation = (String) eventData.get("curLocation");
	    if (eventData.containsKey("destination")) targetAETitle = (String) eventData.get("destination");

	    // Numeric values arrive as text. A missing key or null value keeps the current field, and
	    // unparseable text falls back to a fixed value. Here "12" gives 12 and "abc" gives 0. The
	    // cast sits outside the try, so a non-String value still throws.
	    String anElapsedSeconds = (String) eventData.get("elapsed_Seconds");
	    if (anElapsedSeconds != null) {
	      try {
	        Integer anElapsedSecondsInt = Integer.parseInt(anElapsedSeconds);
	        elapsedSeconds = anElapsedSecondsInt;
	      } catch (Exception e) {
	        elapsedSeconds = 0;
	      }
	    }

	    if (eventData.containsKey("errorMessage")) errorMessage = (String) eventData.get("errorMessage");

	    // An unparseable severity becomes -1, for example "high" gives -1.
	    String anErrorSeverity = (String) eventData.get("errorSeverity");
	    if (anErrorSeverity != null) {
	      try {
	        Integer anErrorSeverityInt = Integer.parseInt(anErrorSeverity);
	        errorSeverity = anErrorSeverityInt;
	      } catch (Exception e) {
	        errorSeverity = -1;
	      }
	    }

	    if (eventData.containsKey("login_ID")) userID = (String) eventData.get("login_ID");
	    // The map's newValues key fills newStatus.
	    if (eventData.containsKey("newValues")) newStatus = (String) eventData.get("newValues");

	    // An unparseable count becomes -1, for example "3x" gives -1, and getImageNumber then
	    // returns -1 rather than 0.
	    String aNumImages = (String) eventData.get("numStudyImages");
	    if (aNumImages != null) {
	      try {
	        Integer aNumImagesInt = Integer.parseInt(aNumImages);
	        numStudyImages = aNumImagesInt;
	      } catch (Exception e) {
	        numStudyImages = -1;
	      }
	    }

	    // The series count follows the same rules: "4" gives 4 and unparseable text gives -1.
	    String aNumSeries = (String) eventData.get("numStudySeries");
	    if (aNumSeries != null) {
	      try {
	        Integer aNumSeriesInt = Integer.parseInt(aNumSeries);
	        numStudySeries = aNumSeriesInt;
	      } catch (Exception e) {
	        numStudySeries = -1;
	      }
	    }

	    if (eventData.containsKey("oldValues")) oldValues = (String) eventData.get("oldValues");
	    if (eventData.containsKey("operatorName")) operatorName = (String) eventData.get("operatorName");
	    if (eventData.containsKey("orderContReason")) orderContReason = (String) eventData.get("orderContReason");
	    if (eventData.containsKey("orderContReasonID")) orderContReasonID = (String) eventData.get("orderContReasonID");
	    if (eventData.containsKey("orderEnterByID")) orderEnterByID = (String) eventData.get("orderEnterByID");
	    if (eventData.containsKey("orderEnteredBy")) orderEnteredBy = (String) eventData.get("orderEnteredBy");

	    // Timestamp.valueOf accepts only the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...]. Any other
	    // text throws, which clears orderPlacedTime and prints the stack trace.
	    String aOrderPlacedTime = (String) eventData.get("orderPlacedTime");
	    if (aOrderPlacedTime != null) {
	      try {
	        orderPlacedTime = java.sql.Timestamp.valueOf(aOrderPlacedTime);
	      } catch (Exception e) {
	        orderPlacedTime = null;
	        e.printStackTrace();
	      }
	    }

	    if (eventData.containsKey("patientClass")) patientClass = (String) eventData.get("patientClass");
	    if (eventData.containsKey("refPhysID")) refPhysID = (String) eventData.get("refPhysID");
	    if (eventData.containsKey("reqPhysID")) reqPhysID = (String) eventData.get("reqPhysID");
	    if (eventData.containsKey("reqPhysician")) reqPhysician = (String) eventData.get("reqPhysician");
	    if (eventData.containsKey("reqProcPriority")) reqProcPriority = (String) eventData.get("reqProcPriority");
	    // Several keys map to differently named fields: source to sourceAETitle, sourceHostname to
	    // sourceAEIP, status to validationStatus and targetHostname to targetStationIP.
	    if (eventData.containsKey("source")) sourceAETitle = (String) eventData.get("source");
	    if (eventData.containsKey("sourceHostname")) sourceAEIP = (String) eventData.get("sourceHostname");
	    if (eventData.containsKey("stationName")) stationName = (String) eventData.get("stationName");
	    if (eventData.containsKey("status")) validationStatus = (String) eventData.get("status");
	    if (eventData.containsKey("storingAETitle")) storingAETitle = (String) eventData.get("storingAETitle");
	    if (eventData.containsKey("targetHostname")) targetStationIP = (String) eventData.get("targetHostname");

	    // The port follows the same parsing rules, but unparseable text falls back to 104 instead
	    // of a negative sentinel.
	    String aTargetAEPort = (String) eventData.get("targetPort");
	    if (aTargetAEPort != null) {
	      try {
	        Integer aTargetAEPortInt = Integer.parseInt(aTargetAEPort);
	        targetAEPort = aTargetAEPortInt;
	      } catch (Exception e) {
	        targetAEPort = 104;
	      }
	    }

	        // Reached for every non-null map, whatever it contained.
	        return true;
	  }

    /**
     * Each constant carries its own event name string. The QCMask constants differ from their Java
     * names (QCMaskCompletedEvent carries "QCMaskOperationCompletedEvent"), so getEventName, not
     * name(), gives the stored text.
     */
    public enum Events {
    	VoiceClipPlayEvent ("VoiceClipPlayEvent"), 
    	VoiceClipRecordEvent ("VoiceClipRecordEvent"), 
    	VoiceClipDeleteEvent ("VoiceClipDeleteEvent"), 
    	CachingStudyFinishedEvent ("CachingStudyFinishedEvent"), 
    	NonDICOMViewerPrintEvent ("NonDICOMViewerPrintEvent"), 
    	CDBurnStartEvent ("CDBurnStartEvent"), 
    	CDBurnCompleteEvent ("CDBurnCompleteEvent"), 
    	CDBurnFailEvent ("CDBurnFailEvent"), 
    	QCMaskCompletedEvent ("QCMaskOperationCompletedEvent"), 
    	QCMaskFailedEvent ("QCMaskOperationFailedEvent"), 
    	QCMaskStartedEvent ("QCMaskOperationStartedEvent"), 
    	QCOperationEvent ("QCOperationEvent"), 
    	QCOperationFailedEvent ("QCOperationFailedEvent"), 
    	TerareconLaunchEvent ("TerareconLaunchEvent");
    	
    	private String eventName;

        private Events(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
			return eventName;
        }
    }

}
