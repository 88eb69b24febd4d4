package com.torvodor.event;

import org.apache.log4j.Logger;

/**
 * This class implements the data required to specify an event data structure.
 */

public class TorvodorEventData {
    
    static final Logger logger = Logger.getLogger(TorvodorEventData.class);
    
    /** The study instance uid of this image/study */
    private String studyInstanceUID = null;

    /** The patient name of this image/study */
    private String patientName = null;

    /** The patient id of this image/study */
    private String patientID = null;

    /** The study instance uid that this destination study is mapped to */
    private String destinationStudyInstanceUID = null;

    /** The destination patient name */
    private String destinationPatientName = null;

    /** The destination patient id */
    private String destinationPatientID = null;

    /** The assigning authority for the destination patient id */
    private String destinationPtIDIssuer = null;

    /** The assigning authority for this study's patient id */
    private String ptIDIssuer = null;
    
    /** The accession number of this image/study */
    private String accessionNumber = null;
    
    /** The study date of this image (i.e. acquisition date) */
    private String studyDate = null;
    
    /** The study time of this image (i.e. acquisition time) */
    private String studyTime = null;
     
    /** The study description for this image/study */
    private String studyDescription = null;

    /** The referring physician for this study */
    private String referPhysician = null;
     
    /** The series instance UID of this image/study */
    private String seriesInstanceUID = null;
    
    /** The modality of this image/study */
    private String modality = null;

    /** The sop instance uid of this image */
    private String sopInstanceUID = null;

    /** The image series date of this image */
    private String imageDate = null;

    /** The image series time of this image */
    private String imageTime = null;

    /** The number of bytes for all images in this study */
    private Long imageBytes = 0L;

    /** The session id of the initiator
     * of the current request (i.e. study fetch, re-route, etc.)
     */
    private String sessionID = null;


    /**
     * Gets the session id of the initiator
     * of the current request (i.e. study fetch, re-route, etc.)
     *
     * @return String the session id
     */
    public String getSessionID() {
       return sessionID;
    }


    /**
     * Sets the session id of the initiator
     * of the current request (i.e. study fetch, re-route, etc.)
     *
     * @param sessionID  session id of the client session that
     *        originated the current request
     */
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }


    /**
     * Set the study instance uid for this event data.
     *
     * @param studyInstanceUID  the study instance uid("1.2.3.4");
     */
    public void setStudyInstanceUID(String studyInstanceUID) {
        this.studyInstanceUID = studyInstanceUID;
    }



    /**
     * Gets the study instance uid for this event data.
     * @return String the study instance uid.
     */
    public String getStudyInstanceUID() {
        return studyInstanceUID;
    }


    // Limit the Patient Name to 64 characters
    public void setPatientName(String name) {
        // A null name is ignored, so the previous patient name stays in place; this setter cannot
        // clear it.
        if (name != null) {
             // Names of 64 characters or more are cut to their first 61 characters plus "...", so
             // the stored name never exceeds 64 characters. A 70-character name becomes 61 + 3 =
             // 64 characters, and a name of exactly 64 also loses its last three characters.
             if (name.length() >= 64) {
                  patientName = name.substring(0,61) + "...";
             } else {
                  patientName = name;
             }
        }
    }


      /**
     * Gets the patient name of this image/study
     * @return String the patient name
     */
    public String getPatientName() {
        return patientName;
    }

       /**
     * Sets the patient id for this image/study.
     *
     * @param patientID the patient id tied to this image/study
     */
    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }


       /**
     * Gets the patient id for this image/study.
     *
     * @return patientID the patient id tied to this image/study
     */
    public String getPatientID() {
        return patientID;
    }

    public String getDestinationStudyInstanceUID() {
        return destinationStudyInstanceUID;
    }


    public void setDestinationStudyInstanceUID(String theDestinationStudyInstanceUID) {
        destinationStudyInstanceUID = theDestinationStudyInstanceUID;
    }

    public String getDestinationPatientName() {
        return destinationPatientName;
    }

    /**
     * Set the Name of the destination patient for re-route,
     * limited to 64 characters.
     *
     * @param  theDestinationPatientName for re-route
     */
    public void setDestinationPatientName(String theDestinationPatientName) {
       // Null leaves the existing destination patient name unchanged, so it cannot be cleared
       // through this setter.
       if (theDestinationPatientName != null) {
          // Same rule as the patient name: 64 or more characters become the first 61 plus "...".
          // For example, a 100-character name is stored as 64 characters.
          if (theDestinationPatientName.length() >= 64) {
              destinationPatientName = theDestinationPatientName.substring(0,61) + "...";
          } else {
               destinationPatientName = theDestinationPatientName;
          }
       }
    }


    public String getDestinationPatientID() {
        return destinationPatientID;
    }


    public String getDestinationPtIDIssuer() {
        return destinationPtIDIssuer;
    }


    /**
     * Set the ID of the destination patient for re-route
     *
     * @param  theDestinationPatientID for re-route
     */
    public void setDestinationPatientID(String theDestinationPatientID) {
        destinationPatientID = theDestinationPatientID;
    }


    public void setDestinationPtIDIssuer( String theDestinationPtIDIssuer) {
        destinationPtIDIssuer = theDestinationPtIDIssuer;
    }

    /**
     * Sets the PtID Issuer for this image/study.
     *
     * @param ptIDIssuer the PtIDIssuer tied to this image
     */
    public void setPtIDIssuer(String ptIDIssuer) {
        this.ptIDIssuer = ptIDIssuer;
    }

    /**
     * Gets the PtID Issuer for this image/study.
     *
     * @return the PtIDIssuer tied to this image
     */
    public String getPtIDIssuer() {
        return ptIDIssuer;
    }


    /**
     * Trims the accession number and limits it to 16 characters.
     * @param accession
     */
    public void setAccessionNumber(String accession) {
        // Null is ignored, leaving any earlier accession number in place.
        if (accession != null) {
            // Trimming happens before the length check, so surrounding blanks do not count toward
            // the 16-character limit; "  ABC  " is stored as "ABC".
            String tmp = accession.trim();
            if (tmp.length() >= 16) {
                // A trimmed value of 20 characters keeps only its first 16, with no "..." marker;
                // a value of exactly 16 is stored whole.
                accessionNumber = tmp.substring(0,16);
            } else {
                accessionNumber = tmp;
            }
        }
    }


    /**
     * Gets the accession number of this image/study
     * @return String the accession number
     */
    public String getAccessionNumber() {
        return accessionNumber;
    }
    

    /**
     * Sets the date the study was acquired
     *
     * @param studyDate  date the study was acquired
     */
    public void setStudyDate(String studyDate) {
        this.studyDate = studyDate;
    }


    /**
     * Gets date the study was acquired
     * @return date the study was acquired
     */
    public String getStudyDate() {
        return studyDate;
    }


    
  /**
     * Sets the study time the study was acquired
     *
     * @param studyTime  study time the study was acquired
     */
    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }

    
     /**
     * Gets study time the study was acquired
     * @return study time the study was acquired
     */
    public String getStudyTime() {
        return studyTime;
    }


    /**
     * Sets the study description for this image/study.
     *
     * @param studyDescription description of the study
     */
    public void setStudyDescription(String studyDescription) {
        this.studyDescription = studyDescription;
    }

  /**
     * Gets the study description for this image/study.
     * @return String the study description
     */
    public String getStudyDescription() {
        return studyDescription;
    }


    /**
     * Sets the referring physician for this image/study.
     *
     * @param referPhysician referring physician tied to this image/study
     */
    public void setReferPhysician(String referPhysician) {
        this.referPhysician = referPhysician;
    }

    /**
     * Gets the referring physician for this image/study.
     * @return referPhysician referring physician tied to this image/study
     */
    public String getReferPhysician() {
        return referPhysician;
    }
    
    
    /**
     * Sets the series instance uid for this event data.
     *
     * @param seriesInstanceUID the series instance uid("1.2.3.4");
     */
    public void setSeriesInstanceUID(String seriesInstanceUID) {
        this.seriesInstanceUID = seriesInstanceUID;
    }


    /**
     * Gets the series instance uid for this event data.
     * @return String the series instance uid.
     */
    public String getSeriesInstanceUID() {
        return seriesInstanceUID;
    }
 
     /**
     * Sets the modality for this image/study.
     *
     * @param modality the modality tied to this image
     */
    public void setModality(String modality) {
        this.modality = modality;
    }

    
    /**
     * Gets the modality for this image/study.
     * @return the modality tied to this image
     */
    public String getModality() {
        return modality;
    }
    

    /**
     * Sets the sop instance uid for this image.
     *
     * @param sopInstanceUID the sop instance uid tied to this image
     */
    public void setSOPInstanceUID(String sopInstanceUID) {
        this.sopInstanceUID = sopInstanceUID;
    }


    /**
     * Gets the sop instance uid for this image.
     *
     * @return the sop instance uid tied to this image
     */
    public String getSOPInstanceUID() {
        return sopInstanceUID;
    }


    /**
     * Sets the image series date for this image.
     *
     * @param imageDate the date the image was acquired
     */
    public void setImageDate(String imageDate) {
        this.imageDate = imageDate;
    }


    /**
     * Gets the image series date for this image.
     *
     * @return the date the image was acquired
     */
    public String getImageDate() {
        return imageDate;
    }


    /**
     * Sets the image series time for this image.
     *
     * @param imageTime the time the image was acquired
     */
    public void setImageTime(String imageTime) {
        this.imageTime = imageTime;
    }


    /**
     * Gets the image series time for this image.
     *
     * @return String the time the image was acquired
     */
    public String getImageTime() {
        return imageTime;
    }


    /**
     * Sets the number of bytes for all images in this study.
     *
     * @param imageBytes number of bytes for this study (i.e. all images)
     */
    public void setImageBytes(long imageBytes) {
        // Any long is accepted, including zero and negative values; no range check is made here.
        this.imageBytes = Long.valueOf(imageBytes);
    }


    /**
     * Gets the number of bytes for all images in this study.
     *
     * @return long number of bytes for this study (i.e. all images)
     */
    public long getImageBytes() {
        // A null size reads as 0, matching the initial value of the field.
        if (imageBytes == null) {
            return 0L;
        }
        return imageBytes.longValue();
    }


    /**
     * Gets the number of bytes for all images in this study.
     *
     * @return String number of bytes for this study (i.e. all images)
     */

    public String getImageBytesToString() {
        // Unlike getImageBytes, a null size comes back as null rather than "0". Otherwise this
        // returns the decimal text, so 1048576 gives "1048576".
        if (imageBytes == null) {
            return null;
        }
        return imageBytes.toString();
    }


    /**
     * Returns an XML representation of this Event
     * using the tab string indentation provided.
     *
     * @param theTab String used to indent xml strings
     *
     * @return String representation of event data
     */
    public String toString(String theTab) {
        // This overload takes an indent and does not replace Object.toString. It builds one
        // self-closing property element per line, each ending in "\n", with no enclosing element.
        // Only values passed through escapeXml have markup characters replaced; the others are
        // written as stored, and an unset one prints as "null". The 100 is only the starting
        // capacity of the buffer.
        StringBuffer buf = new StringBuffer(100);
        buf.append(theTab); buf.append("<property StudyInstanceUID = \"");
        buf.append(studyInstanceUID); buf.append("\" />\n");

        buf.append("<property DestinationStudyInstanceUID = \"");
        buf.append(destinationStudyInstanceUID); buf.append("\" />\n");

        buf.append(theTab); buf.append("<property SOPInstanceUID = \"");
        buf.append(sopInstanceUID); buf.append("\" />\n");

        buf.append(theTab); buf.append("<property AccessionNumber = \"");
        buf.append(accessionNumber); buf.append("\" />\n");

        buf.append(theTab); buf.append("<property Modality = \"");
        buf.append(modality); buf.append("\" />\n");

        buf.append(theTab); buf.append("<property PatientName = \"");
        buf.append(escapeXml(patientName)); buf.append("\" />\n");

         buf.append(theTab); buf.append("<property PatientID = \"");
        buf.append(escapeXml(patientID)); buf.append("\" />\n");

        buf.append(theTab); buf.append("<property DestinationPatientName = \"");
        buf.append(escapeXml(destinationPatientName)); buf.append("\" />\n");

        buf.append(theTab); buf.append("<property DestinationPatientID = \"");
        buf.append(escapeXml(destinationPatientID)); buf.append("\" />\n");

        buf.append(theTab); buf.append("<property DestinationPtIDIssuer = \"");
        buf.append(escapeXml(destinationPtIDIssuer)); buf.append("\" />\n");

        buf.append(theTab); buf.append("<property PtIDIssuer = \"");
        buf.append(escapeXml(ptIDIssuer)); buf.append("\" />\n");

        buf.append(theTab); buf.append("<property ReferPhysician = \"");
        buf.append(escapeXml(referPhysician)); buf.append("\" />\n");

        buf.append(theTab); buf.append("<property StudyDate = \"");
        buf.append(escapeXml(studyDate)); buf.append("\" />\n");

         buf.append(theTab); buf.append("<property StudyDescription = \"");
        buf.append(escapeXml(studyDescription)); buf.append("\" />\n");

        buf.append(theTab); buf.append("<property StudyTime = \"");
        buf.append(studyTime); buf.append("\" />\n");

        buf.append(theTab); buf.append("<property NumStudyBytes = \"");
        // imageBytes starts at 0L, and the setter stores a boxed primitive, so a study whose size
        // was never set prints "0".
        buf.append(imageBytes.toString()); buf.append("\" />\n");

        buf.append(theTab); buf.append("<property SessionID = \"");
        // Unlike the other fields, a missing session id is written as an empty attribute instead
        // of the text "null".
        if (sessionID == null) {
            buf.append("");
        } else {
            buf.append(sessionID);
        }
        buf.append("\" />\n");

        return buf.toString();
    }

    /**
     * Replaces the five characters that would end a double-quoted attribute or start markup. Each
     * character is examined once, so already-escaped text is escaped again: "&amp;" becomes
     * "&amp;amp;". Pass raw values only.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            // Null passes through, and StringBuffer.append writes a null String as the four
            // letters "null", so an unset escaped field appears as "null" rather than empty.
            return null;
        }
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
