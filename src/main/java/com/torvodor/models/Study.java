package com.torvodor.models;

import com.torvodor.util.MPDeserializer;
import com.torvodor.util.MPSerializer;
import com.torvodor.util.StringUtils;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

/**
 * Study meta data. Contains only a relevant subset of the data stored in the database.
 *
 */
@MPSerializer.FieldsDefaultNull	
@XmlRootElement
public class Study {
	
	/**
	 * Registration state of a study. The registrationStatus field has no initializer, so a new
	 * Study reports null, not UNKNOWN, until setRegistrationStatus is called. Callers that switch
	 * on the value must handle null as well as the three constants.
	 */
	public static enum RegistrationStatus {
		UNKNOWN, NOT_AVAILABLE, AVAILABLE
	}
	
	// LOGGER
	private static final Logger logger = Logger.getLogger(Study.class);

	public Study() {
	}

	/**
	 * The database-backed fields are protected, so subclasses and other classes in
	 * com.torvodor.models can read and write them directly, bypassing the setters. No accessor in
	 * this class validates, trims or normalises a value. Whatever is stored is returned unchanged.
	 */
	protected int anonflag;
    protected String accessionnumber;
    protected int accesstime;
    protected int amicasmachineid;
    protected String amicasstate;
    protected int amicasstudyid;
    protected String amicasstudyuid;
    protected String amicasvalidation;
    protected String archivelocation1;
    protected String archivelocation2;
    protected String archivestate1;
    protected String archivestate2;
    protected short archrestoredflag;
    protected String clinicalstate;
    protected short compressedimgflg;
    protected int dicomvalidated;
    protected int errorseverity;
    protected int id;
    protected String imagetypes;
    protected String dicomInstitutionName;
    protected String keyimages;
    protected String losslessstatus;
    protected short migratedimgflag;
    /**
     * modifieddate and studydatetime are held by reference. The getters return the stored Date
     * itself, so a caller that mutates it also changes this study. Both are null until set.
     */
    protected Date modifieddate;
    protected String normalizedPatientid;
    protected String normalizedPatientname;
    protected String normalizedReadingphysician;
    protected String normalizedReferphysician;
    protected int nstudyviewimages;
    protected int nstudyviewseries;
    /**
     * numstudyimages is an Integer while the other counts are int, so it alone can be null to mean
     * "not set". Unboxing a null from getNumstudyimages into an int throws NullPointerException.
     * The int counts cannot tell "unset" from zero.
     */
    protected Integer numstudyimages;
    protected int numstudyseries;
    protected int origstationid;
    protected String patientage;
    protected String patientbirthdate;
    protected String patientid;
    protected String patientDicomName;
    protected String patientsex;
    protected String patientweight;
    protected String ptIdIssuer;
    protected String readingphysician;
    protected short reconstimgflg;
    protected String referphysician;
    protected int risvalidated;
    protected int stationid;
    protected String stationname;
    protected String storingaetitle;
    /**
     * studydate and studytime are strings kept beside the studydatetime Date. Nothing in this
     * class derives one from the other or keeps them consistent. Each must be set on its own, and
     * logStudy and other readers see only what was stored.
     */
    protected String studydate;
    protected Date studydatetime;
    protected String studydescription;
    protected String studyid;
    /**
     * studyinstanceuid is the preferred source for getKeyIdentifier. Once it is non-empty, the
     * patient ID, issuer and accession number no longer affect the key.
     */
    protected String studyinstanceuid;
    protected String studylogstatus;
    protected String studyreporturl;
    protected String studysummary;
    protected String studytime;
    protected short telemedimageflag;
    
    // custom members
    private String patientdisplayName;
    /**
     * statuses, series and voiceClips are arrays held by reference. Their getters return the
     * stored array, not a copy, so element changes made by a caller show through in this study.
     * Each array is null until set, and none is replaced by an empty array here.
     */
    private StudyStatus[] statuses;
	private TeachingTag teachingTag;
	private boolean isOnMergePACS;
	private boolean isExtendedStudy;
	private String dataSourceName;
	private String username;
	private int facilityId;
	private String modalitiesInStudy;
	/**
	 * reportCount and voiceClipCount are independent counters. setVoiceClips does not update
	 * voiceClipCount, and nothing here counts reports. A caller that replaces the voiceClips array
	 * must also set the count if the two are meant to agree.
	 */
	private int reportCount;
	private int voiceClipCount;
	private String comment;
	private CustomTag customTag;
	private String retrieveAETitles;
	private boolean isPCSPrior;
	private boolean isMPIPrior;

	private RegistrationStatus registrationStatus;
	private String accessionType;

	private String specialty;

	/**
	 * facility and facilityId are separate fields with separate setters. Setting one never changes
	 * the other, so they can disagree if only one is updated.
	 */
	private String facility;
	
	/**
     * @return the retrieve AE titles
     */
    public String getRetrieveAETitles() {
		return retrieveAETitles;
	}

	public void setRetrieveAETitles(String retrieveAETitles) {
		this.retrieveAETitles = retrieveAETitles;
	}

    private VoiceClip[] voiceClips;
    
    
	/**
     * Gets the value of the accessionnumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAccessionnumber() {
        return accessionnumber;
    }

    /**
     * Sets the value of the accessionnumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAccessionnumber(String value) {
        this.accessionnumber = value;
    }

    
    /**
     *
     * @return accessiontype
     */
	public String getAccessionType() {
		return accessionType;
	}
	
	/**
	 *
	 * @param accessionType
	 */
	public void setAccessionType(String accessionType) {
		this.accessionType = accessionType;
	}
	
    /**
     * Gets the value of the accesstime property.
     * 
     */
    public int getAccesstime() {
        return accesstime;
    }

    /**
     * Sets the value of the accesstime property.
     * 
     */
    public void setAccesstime(int value) {
        this.accesstime = value;
    }

    /**
     * Gets the value of the amicasmachineid property.
     * 
     */
    public int getAmicasmachineid() {
        return amicasmachineid;
    }

    /**
     * Sets the value of the amicasmachineid property.
     * 
     */
    public void setAmicasmachineid(int value) {
        this.amicasmachineid = value;
    }

    /**
     * Gets the value of the amicasstate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAmicasstate() {
        return amicasstate;
    }

    /**
     * Sets the value of the amicasstate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAmicasstate(String value) {
        this.amicasstate = value;
    }

    /**
     * Gets the value of the amicasstudyid property.
     * 
     */
    public int getAmicasstudyid() {
        return amicasstudyid;
    }

    /**
     * Sets the value of the amicasstudyid property.
     * 
     */
    public void setAmicasstudyid(int value) {
        this.amicasstudyid = value;
    }

    /**
     * Gets the value of the amicasstudyuid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAmicasstudyuid() {
        return amicasstudyuid;
    }

    /**
     * Sets the value of the amicasstudyuid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAmicasstudyuid(String value) {
        this.amicasstudyuid = value;
    }

    /**
     * Gets the value of the amicasvalidation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAmicasvalidation() {
        return amicasvalidation;
    }

    /**
     * Sets the value of the amicasvalidation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAmicasvalidation(String value) {
        this.amicasvalidation = value;
    }

    public int getAnonflag() {
		return anonflag;
	}

	public void setAnonflag(int i) {
		anonflag = i;
	}

	/**
     * Gets the value of the archivelocation1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArchivelocation1() {
        return archivelocation1;
    }

    /**
     * Sets the value of the archivelocation1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArchivelocation1(String value) {
        this.archivelocation1 = value;
    }

    /**
     * Gets the value of the archivelocation2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArchivelocation2() {
        return archivelocation2;
    }

    /**
     * Sets the value of the archivelocation2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArchivelocation2(String value) {
        this.archivelocation2 = value;
    }

    /**
     * Gets the value of the archivestate1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArchivestate1() {
        return archivestate1;
    }

    /**
     * Sets the value of the archivestate1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArchivestate1(String value) {
        this.archivestate1 = value;
    }

    /**
     * Gets the value of the archivestate2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArchivestate2() {
        return archivestate2;
    }

    /**
     * Sets the value of the archivestate2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArchivestate2(String value) {
        this.archivestate2 = value;
    }

    /**
     * Gets the value of the archrestoredflag property.
     * 
     */
    public short getArchrestoredflag() {
        return archrestoredflag;
    }

    /**
     * Sets the value of the archrestoredflag property.
     * 
     */
    public void setArchrestoredflag(short value) {
        this.archrestoredflag = value;
    }

    /**
     * Gets the value of the clinicalstate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getClinicalstate() {
        return clinicalstate;
    }

    /**
     * Sets the value of the clinicalstate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setClinicalstate(String value) {
        this.clinicalstate = value;
    }

    /**
     * Gets the value of the compressedimgflg property.
     * 
     */
    public short getCompressedimgflg() {
        return compressedimgflg;
    }

    /**
     * Sets the value of the compressedimgflg property.
     * 
     */
    public void setCompressedimgflg(short value) {
        this.compressedimgflg = value;
    }

    /**
     * Gets the value of the dicomvalidated property.
     * 
     */
    public int getDicomvalidated() {
        return dicomvalidated;
    }

    /**
     * Sets the value of the dicomvalidated property.
     * 
     */
    public void setDicomvalidated(int value) {
        this.dicomvalidated = value;
    }

    /**
     * Gets the value of the errorseverity property.
     * 
     */
    public int getErrorseverity() {
        return errorseverity;
    }

    /**
     * Sets the value of the errorseverity property.
     * 
     */
    public void setErrorseverity(int value) {
        this.errorseverity = value;
    }

    /**
     * Gets the value of the id property.
     * 
     */
    public int getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     */
    public void setId(int value) {
        this.id = value;
    }

    /**
     * Gets the value of the imagetypes property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getImagetypes() {
        return imagetypes;
    }

    /**
     * Sets the value of the imagetypes property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setImagetypes(String value) {
        this.imagetypes = value;
    }

    /**
     * Gets the value of the dicomInstitutionName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDicomInstitutionName() {
        return dicomInstitutionName;
    }

    /**
     * Sets the value of the dicomInstitutionName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDicomInstitutionName(String value) {
        this.dicomInstitutionName = value;
    }

	/**
	 * @return the facilityId
	 */
	public int getFacilityId() {
		return facilityId;
	}
    
	/**
     * Gets the value of the facility property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFacility() {
        return facility;
    }
    
    /**
     * Sets the value of the facility property.
     * 
     * @param facility
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFacility(String facility) {
        this.facility = facility;
    }
    
	public void setSpecialty(String specialty){
		this.specialty = specialty;
	}
    
	/**
	 * @return the facility specialty property
	 */
	public String getSpecialty() {
		return specialty;
	}

	/**
	 * @param facilityId the facilityId to set
	 */
	public void setFacilityId(int facilityId) {
		this.facilityId = facilityId;
	}

    /**
     * Gets the value of the keyimages property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKeyimages() {
        return keyimages;
    }

    /**
     * Sets the value of the keyimages property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKeyimages(String value) {
        this.keyimages = value;
    }

    /**
     * Gets the value of the losslessstatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLosslessstatus() {
        return losslessstatus;
    }

    /**
     * Sets the value of the losslessstatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLosslessstatus(String value) {
        this.losslessstatus = value;
    }

    /**
     * Gets the value of the migratedimgflag property.
     * 
     */
    public short getMigratedimgflag() {
        return migratedimgflag;
    }

    /**
     * Sets the value of the migratedimgflag property.
     * 
     */
    public void setMigratedimgflag(short value) {
        this.migratedimgflag = value;
    }

	protected Series[] series;

	/**
	 * Gets the value of the series property.
	 * 
	 * @return possible object is {@link Series[] }
	 * 
	 */
	public Series[] getSeries() {
		return series;
	}

	/**
	 * Sets the value of the series property.
	 * 
	 * @param series
	 */
	public void setSeries(Series[] series) {
		this.series = series;
	}

    /**
     * Gets the value of the modifieddate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getModifieddate() {
        return modifieddate;
    }

    /**
     * Sets the value of the modifieddate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setModifieddate(Date value) {
        this.modifieddate = value;
    }

    /**
     * Gets the value of the normalizedPatientid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNormalizedPatientid() {
        return normalizedPatientid;
    }

    /**
     * Sets the value of the normalizedPatientid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNormalizedPatientid(String value) {
        this.normalizedPatientid = value;
    }

    /**
     * Gets the value of the normalizedPatientname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNormalizedPatientname() {
        return normalizedPatientname;
    }

    /**
     * Sets the value of the normalizedPatientname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNormalizedPatientname(String value) {
        this.normalizedPatientname = value;
    }

    /**
     * Gets the value of the normalizedReadingphysician property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNormalizedReadingphysician() {
        return normalizedReadingphysician;
    }

    /**
     * Sets the value of the normalizedReadingphysician property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNormalizedReadingphysician(String value) {
        this.normalizedReadingphysician = value;
    }

    /**
     * Gets the value of the normalizedReferphysician property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNormalizedReferphysician() {
        return normalizedReferphysician;
    }

    /**
     * Sets the value of the normalizedReferphysician property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNormalizedReferphysician(String value) {
        this.normalizedReferphysician = value;
    }

    /**
     * Gets the value of the nstudyviewimages property.
     * 
     */
    public int getNstudyviewimages() {
        return nstudyviewimages;
    }

    /**
     * Sets the value of the nstudyviewimages property.
     * 
     */
    public void setNstudyviewimages(int value) {
        this.nstudyviewimages = value;
    }

    /**
     * Gets the value of the nstudyviewseries property.
     * 
     */
    public int getNstudyviewseries() {
        return nstudyviewseries;
    }

    /**
     * Sets the value of the nstudyviewseries property.
     * 
     */
    public void setNstudyviewseries(int value) {
        this.nstudyviewseries = value;
    }

    /**
     * Gets the value of the numstudyimages property.
     * 
     */
    public Integer getNumstudyimages() {
        return numstudyimages;
    }

    /**
     * Sets the value of the numstudyimages property.
     * 
     */
    public void setNumstudyimages(Integer value) {
        this.numstudyimages = value;
    }

    /**
     * Gets the value of the numstudyseries property.
     * 
     */
    public int getNumstudyseries() {
        return numstudyseries;
    }

    /**
     * Sets the value of the numstudyseries property.
     * 
     */
    public void setNumstudyseries(int value) {
        this.numstudyseries = value;
    }

    /**
     * Gets the value of the origstationid property.
     * 
     */
    public int getOrigstationid() {
        return origstationid;
    }

    /**
     * Sets the value of the origstationid property.
     * 
     */
    public void setOrigstationid(int value) {
        this.origstationid = value;
    }

    /**
     * Gets the value of the patientage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPatientage() {
        return patientage;
    }

    /**
     * Sets the value of the patientage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPatientage(String value) {
        this.patientage = value;
    }

    /**
     * Gets the value of the patientbirthdate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPatientbirthdate() {
        return patientbirthdate;
    }

    /**
     * Sets the value of the patientbirthdate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPatientbirthdate(String value) {
        this.patientbirthdate = value;
    }

    /**
     * Gets the value of the patientid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPatientid() {
        return patientid;
    }

    /**
     * Sets the value of the patientid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPatientid(String value) {
        this.patientid = value;
    }

    /**
     * Gets the value of the patientDicomName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPatientDicomName() {
        return patientDicomName;
    }

    /**
     * Sets the value of the patientDicomName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPatientDicomName(String value) {
        this.patientDicomName = value;
    }

    /**
     * Gets the value of the patientsex property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPatientsex() {
        return patientsex;
    }

    /**
     * Sets the value of the patientsex property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPatientsex(String value) {
        this.patientsex = value;
    }

    /**
     * Gets the value of the patientweight property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPatientweight() {
        return patientweight;
    }

    /**
     * Sets the value of the patientweight property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPatientweight(String value) {
        this.patientweight = value;
    }

    /**
     * Gets the value of the ptIdIssuer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPtIdIssuer() {
        return ptIdIssuer;
    }

    /**
     * Sets the value of the ptIdIssuer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPtIdIssuer(String value) {
        this.ptIdIssuer = value;
    }

    /**
     * Gets the value of the readingphysician property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReadingphysician() {
        return readingphysician;
    }

    /**
     * Sets the value of the readingphysician property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReadingphysician(String value) {
        this.readingphysician = value;
    }

    /**
     * Gets the value of the reconstimgflg property.
     * 
     */
    public short getReconstimgflg() {
        return reconstimgflg;
    }

    /**
     * Sets the value of the reconstimgflg property.
     * 
     */
    public void setReconstimgflg(short value) {
        this.reconstimgflg = value;
    }

    /**
     * Gets the value of the referphysician property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReferphysician() {
        return referphysician;
    }

    /**
     * Sets the value of the referphysician property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReferphysician(String value) {
        this.referphysician = value;
    }

    /**
     * Gets the value of the risvalidated property.
     * 
     */
    public int getRisvalidated() {
        return risvalidated;
    }

    /**
     * Sets the value of the risvalidated property.
     * 
     */
    public void setRisvalidated(int value) {
        this.risvalidated = value;
    }

    /**
     * Gets the value of the stationid property.
     * 
     */
    public int getStationid() {
        return stationid;
    }

    /**
     * Sets the value of the stationid property.
     * 
     */
    public void setStationid(int value) {
        this.stationid = value;
    }

    /**
     * Gets the value of the stationname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStationname() {
        return stationname;
    }

    /**
     * Sets the value of the stationname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStationname(String value) {
        this.stationname = value;
    }

    /**
     * Gets the value of the storingaetitle property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStoringaetitle() {
        return storingaetitle;
    }

    /**
     * Sets the value of the storingaetitle property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStoringaetitle(String value) {
        this.storingaetitle = value;
    }

    /**
     * Gets the value of the studydate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudydate() {
        return studydate;
    }

    /**
     * Sets the value of the studydate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudydate(String value) {
        this.studydate = value;
    }

    /**
     * Gets the value of the studydatetime property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getStudydatetime() {
        return studydatetime;
    }

    /**
     * Sets the value of the studydatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setStudydatetime(Date value) {
        this.studydatetime = value;
    }

    /**
     * Gets the value of the studydescription property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudydescription() {
        return studydescription;
    }

    /**
     * Sets the value of the studydescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudydescription(String value) {
        this.studydescription = value;
    }

    /**
     * Gets the value of the studyid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudyid() {
        return studyid;
    }

    /**
     * Sets the value of the studyid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudyid(String value) {
        this.studyid = value;
    }

    /**
     * Gets the value of the studyinstanceuid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudyinstanceuid() {
        return studyinstanceuid;
    }

    /**
     * Sets the value of the studyinstanceuid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudyinstanceuid(String value) {
        this.studyinstanceuid = value;
    }

    /**
     * Gets the value of the studylogstatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudylogstatus() {
        return studylogstatus;
    }

    /**
     * Sets the value of the studylogstatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudylogstatus(String value) {
        this.studylogstatus = value;
    }

    /**
     * Gets the value of the studyreporturl property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudyreporturl() {
        return studyreporturl;
    }

    /**
     * Sets the value of the studyreporturl property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudyreporturl(String value) {
        this.studyreporturl = value;
    }

    /**
     * Gets the value of the studysummary property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudysummary() {
        return studysummary;
    }

    /**
     * Sets the value of the studysummary property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudysummary(String value) {
        this.studysummary = value;
    }

    /**
     * Gets the value of the studytime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudytime() {
        return studytime;
    }

    /**
     * Sets the value of the studytime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudytime(String value) {
        this.studytime = value;
    }

    /**
     * Gets the value of the telemedimageflag property.
     * 
     */
    public short getTelemedimageflag() {
        return telemedimageflag;
    }

    /**
     * Sets the value of the telemedimageflag property.
     * 
     */
    public void setTelemedimageflag(short value) {
        this.telemedimageflag = value;
    }	

    /**
     * The accessor pair is spelled patientDisplayName while the field is patientdisplayName. With
     * JAXB's default access for this class, the bound property name comes from the public getter
     * and setter. Renaming them changes the serialized name even though the field keeps its
     * spelling.
     */
    public void setPatientDisplayName(String name) {
    	this.patientdisplayName = name;
    }
    
    public String getPatientDisplayName() {
    	return this.patientdisplayName;
    }
    
    /**
     * Gets the value of the statuses associated with the study. 
     */
	public StudyStatus[] getStatuses() {
		// May return null when no statuses were set. The array is the same object passed to
		// setStatuses.
		return statuses;
	}

	/**
	 * Sets the value of the statuses property.
	 * 
	 * @param statuses
	 */
	public void setStatuses(StudyStatus[] statuses) {
		this.statuses = statuses;
	}

	/**
	 * @return the teachingTag
	 */
	public TeachingTag getTeachingTag() {
		return teachingTag;
	}

	/**
	 * @param teachingTag the teachingTag to set
	 */
	public void setTeachingTag(TeachingTag teachingTag) {
		this.teachingTag = teachingTag;
	}
	
	/**
	 * @return the voiceClips
	 */
	public VoiceClip[] getVoiceClips() {
		return voiceClips;
	}

	/**
	 * @param voiceClips the voiceClips to set
	 */
	public void setVoiceClips(VoiceClip[] voiceClips) {
		this.voiceClips = voiceClips;
	}

	/**
	 * @return customTagObj
	 */
	public CustomTag getCustomTag() { return this.customTag; }
	
	/**
	 * @param customTagObj to set
	 */
	public void setCustomTag(CustomTag customTagObj) { this.customTag = customTagObj; }
	
	/**
	 * @return the isOnMergePACS
	 */
	public boolean isOnMergePACS() {
		// For the boolean flags the getter starts with "is" and the setter drops it (isOnMergePACS
		// / setOnMergePACS). This matches the JavaBean pattern for a boolean property named
		// onMergePACS. Rename both together, or bean-based binding stops pairing them.
		return isOnMergePACS;
	}

	/**
	 * @param isOnMergePACS the isOnMergePACS to set
	 */
	public void setOnMergePACS(boolean isOnMergePACS) {
		this.isOnMergePACS = isOnMergePACS;
	}
	
	/**
	 * @return the isExtendedStudy
	 */
	public boolean isExtendedStudy() {
		return isExtendedStudy;
	}

	/**
	 * @param isExtendedStudy the isExtendedStudy to set
	 */
	public void setExtendedStudy(boolean isExtendedStudy) {
		this.isExtendedStudy = isExtendedStudy;
	}

	/**
	 * @return the dataSourceName
	 */
	public String getDataSourceName() {
		return dataSourceName;
	}

	/**
	 * @param source the dataSourceName to set
	 */
	public void setDataSourceName(String source) {
		this.dataSourceName = source;
	}	
	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	
	/**
	 * @return the modalities
	 */
    public String getModalitiesInStudy() {
        // Comma-separated when built through addModalityToStudy. setModalitiesInStudy stores any
        // string as given, including null or empty, and later adds append to that value.
        return modalitiesInStudy;
    }
    
    /**
     * @param modalitiesInStudy delimited string of modalities
     */
    public void setModalitiesInStudy(String modalitiesInStudy) {
        this.modalitiesInStudy = modalitiesInStudy;
    }
    
    /**
     * Adds a modality to the list of modalities in study.
     * @param modality the modality to add
     */
    public void addModalityToStudy(String modality) {
    	// Appends one modality to the comma list. The first value is taken as given, even null or
    	// blank, because this branch has no emptiness check. After that, null or blank values are
    	// skipped. Example: null, then "CT", then " ", then "MR" gives "CT,MR".
    	if (modalitiesInStudy == null) {
    		modalitiesInStudy = modality;
    	} else if (modality != null && modality.trim().length() > 0) {
    		// The modality is appended untrimmed; trim is used only for the emptiness test.
    		// Duplicates are not filtered, so adding "CT" twice gives "CT,CT". If the list was
    		// previously set to an empty string, adding "CT" gives ",CT".
    		modalitiesInStudy = modalitiesInStudy + "," + modality;
    	}	
    }

	/**
	 * @return the reportCount
	 */
	public int getReportCount() {
		return reportCount;
	}

	/**
	 * @param reportCount the reportCount to set
	 */
	public void setReportCount(int reportCount) {
		this.reportCount = reportCount;
	}

	/**
	 * @return the voiceClipCount
	 */
	public int getVoiceClipCount() {
		return voiceClipCount;
	}

	/**
	 * @param voiceClipCount the voiceClipCount to set
	 */
	public void setVoiceClipCount(int voiceClipCount) {
		this.voiceClipCount = voiceClipCount;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return true if a prior study has been found in the PCS search
	 */
	public boolean isPCSPrior() { return isPCSPrior; }
	
	/**
	 * Sets the isPCSPrior property.  Set to true, if there is a prior study that has been found in the PCS search.
	 * @param isPCSPrior 
	 */
	public void setPCSPrior(boolean isPCSPrior) { this.isPCSPrior = isPCSPrior; }
	
	/**
	 * @return true if a prior study has been found for the MPI patient
	 */
	public boolean isMPIPrior() { return isMPIPrior; }
	
	/**
	 * Sets the isMPIPrior property.  Set to true, if there is a prior study that has been found
	 * for the MPI patient.
	 * @param isMPIPrior
	 */
	public void setMPIPrior(boolean isMPIPrior) { this.isMPIPrior = isMPIPrior; }

	/**
	 * @return the registrationStatus
	 */
	public RegistrationStatus getRegistrationStatus() {
		return registrationStatus;
	}

	/**
	 * @param registrationStatus the registrationStatus to set
	 */
	public void setRegistrationStatus(RegistrationStatus registrationStatus) {
		this.registrationStatus = registrationStatus;
	}
	
	
	public void logStudy() {
		// Writes a fixed subset of fields at INFO level, one log call per field under a "Study:"
		// header. Fields that are null appear as the text null through string concatenation. The
		// output includes patient ID, name, birth date, sex and age whenever INFO is enabled for
		// this logger.
		logger.info("Study:");
		logger.info("\tPatient ID: " + this.patientid);
		logger.info("\tPatient Name: " + this.patientDicomName);
		logger.info("\tStudy Instance UID: " + this.studyinstanceuid);
		logger.info("\tStudy Date: " + this.studydate);
		logger.info("\tStudy Time: " + this.studytime);
		logger.info("\tPatient DOB: " + this.patientbirthdate);
		logger.info("\tPatient Sex: " + this.patientsex);
		logger.info("\tPatient Age: " + this.patientage);
		logger.info("\tAccession Number: " + this.accessionnumber);
		logger.info("\tStation Name: " + this.stationname);
		logger.info("\tReferring Physician Name: " + this.referphysician);
	}

	public static String serialize(Study[] studies) throws Exception {
		// Delegates to MPSerializer. Any exception it throws reaches the caller unchanged, since
		// nothing is caught or wrapped here.
		return MPSerializer.serialize(studies);
	}
	
	public static Study[] deserialize(String content) throws Exception {
		// A null result from the deserializer is replaced by an empty array, so callers can
		// iterate without a null check. Exceptions from MPDeserializer still propagate to the
		// caller.
		Study[] res = MPDeserializer.deserialize(content, Study[].class);
		return res == null ? new Study[0] : res;
	}
	
	/**
	 * Returns the key identifier intended to uniquely identify a study.
	 * This is either studyinstanceuid or patientid\ptidissuer\accession
	 */
	public String getKeyIdentifier() {
		// Returns studyinstanceuid unchanged when isNullOrEmpty reports it as present. Only
		// otherwise is the composite patientid\ptIdIssuer\accessionnumber key built. The two forms
		// are never mixed in one result.
		if (!StringUtils.isNullOrEmpty(studyinstanceuid)) return studyinstanceuid;
		
		// The explicit null check is required because new StringBuilder(String) throws
		// NullPointerException on a null argument.
		StringBuilder sb = patientid == null ? new StringBuilder() : new StringBuilder(patientid);
		// Both backslash separators are always appended, even when a part is missing, so each part
		// keeps its position. Example: patientid "P1", ptIdIssuer null and accessionnumber "A9"
		// give P1, two backslashes, then A9.
		sb.append('\\');
		if (ptIdIssuer != null) sb.append(ptIdIssuer);
		sb.append('\\');
		if (accessionnumber != null) sb.append(accessionnumber);
		// With patientid, ptIdIssuer and accessionnumber all null and no UID, the result is just
		// two backslashes. Every such study gets that same key.
		return sb.toString();
    }
}
