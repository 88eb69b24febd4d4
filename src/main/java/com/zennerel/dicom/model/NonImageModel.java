/*
 * Holds the patient, study, series and instance metadata shared by non-image DICOM objects as
 * mutable getter/setter pairs. On top of that it adds three behaviours. canBeEncodedBy reflects
 * over the public methods, including those a subclass declares, and invokes each one marked
 * @CharacterSetSpecific. It then asks a CharsetEncoder whether the String, String array or String
 * collection that method returns can be encoded. equals and hashCode rest on the SOP instance UID,
 * while compareTo orders models newest first by the value given to setDateTime.
 */
package com.zennerel.dicom.model;

import com.torvodor.util.StringUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.nio.charset.CharsetEncoder;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

public abstract class NonImageModel implements Comparable<NonImageModel>
{
    private final static Logger logger = Logger.getLogger( NonImageModel.class );

    private String itsPatientID;
    private String itsPtIDIssuer;
    private String itsAccessionNumber;
    private String itsPatientName;
    private Date itsPatientDOB;	
    private String itsPatientSex;	
    private String itsReadingPhysician;
    private String itsReferringPhysician;
    private String itsSOPClassUID;
    private String itsSOPInstanceUID;
    private String itsStudyInstanceUID;
    private String itsSeriesInstanceUID;
    private String itsStudyDescription;
    private String itsSeriesDescription;
    private Integer itsSeriesNumber;
    private Integer itsInstanceNumber;
    private Date itStudyDate;
    private Date itsStudyTime;
    private Date itsSeriesDate;
    private String itsStudyID;
    private String itsModality;
    private String itsBaseStudyModalities;
    private String itsManufacturer;
    private String itsInstitution;
    /**
     * Starts at -1 until setDisplayOrderPriority is called; this class reads it only through its
     * getter.
     */
    private int displayOrderPriority = -1;
    /**
     * The only field compareTo reads, so ordering is independent of the SOP instance UID that
     * equals uses.
     */
    private Date itsDateTime;
    private Date itsContentDate;
    private Date itsContentTime;
    /**
     * default implementation to test if the charEncoder can encode ALL the fields 
     * marked as CharacterSetSpecific on a certain model commission the same to all its implementing classes
     */

    public boolean canBeEncodedBy(CharsetEncoder charEncoder)
    {
        // getMethods yields public methods only, inherited ones included. Annotated getters
        // declared by a subclass such as SRModel are therefore checked as well, while annotated
        // non-public methods are never seen.
        Method[] methods = getClass().getMethods();
        // Labelled so the collection and array branches can jump straight to the next method once
        // every element has passed.
        methodLoop:
        for(Method method : methods)
        {
            Annotation annotation = method.getAnnotation(CharacterSetSpecific.class);

            if (annotation != null)
            {
                //the value of a character set specific field
                String str;

                try
                {
                    // Invoked with no arguments, so an annotated method that takes parameters
                    // throws here, and the catch below turns that into false.
                    Object ret = method.invoke(this);
                    // A null result counts as encodable and the loop moves on to the next method.
                    if (ret == null)
                    {
                        continue;
                    }

                    // Tested before the array case. Elements are taken to be Strings, so a
                    // non-String element raises ClassCastException inside the loop and ends in the
                    // catch with false.
                    if (Collection.class.isAssignableFrom(ret.getClass()))
                    {
                        // handle Collection type
                        Collection<String> values = (Collection<String>) ret;
                        if(logger.isDebugEnabled())
                            logger.debug("Collection: " + ret.getClass() + ", number of strings:  " + values.size());
                        for(String  value: values)
                        {
                            str = value;
                            if(logger.isDebugEnabled())
                                logger.debug("List String feild value: " + str);
                            // Elements that StringUtils.isNullOrEmpty accepts are skipped rather
                            // than tested.
                            if (!StringUtils.isNullOrEmpty(str))
                            {
                                // The first element the encoder rejects ends the whole check,
                                // leaving later methods unexamined.
                                if(!charEncoder.canEncode(str))
                                {
                                    logger.debug("list string check, return false.");
                                    return false;
                                }
                            }
                        }
                        continue methodLoop;
                    }
                    else if(ret.getClass().isArray())
                    {
                        // handle Array type
                        String[] values = (String[]) ret;
                        // The cast above accepts only String arrays; an int[] or other array type
                        // throws and the catch returns false.
                        if(logger.isDebugEnabled())
                            logger.debug("Array, number of strings:  " + values.length);
                        for(String  value: values)
                        {
                            str = value;
                            if(logger.isDebugEnabled())
                                logger.debug("Array String feild value: " + str);
                            if (!StringUtils.isNullOrEmpty(str))
                            {
                                if(!charEncoder.canEncode(str))
                                {
                                    logger.debug("Array string check, return false.");
                                    return false;
                                }
                            }
                        }

                        // we already checked if value can be encoded or not in the above statements
                        continue methodLoop;
                    }

                    else
                    {       
                        // Any other non-null result must be a String. A Date or Integer getter
                        // carrying the annotation would fail this cast and make the whole check
                        // return false.
                        str = (String) ret;
                        if(logger.isDebugEnabled())
                            logger.debug("String feild value: " + str);
                        if (!StringUtils.isNullOrEmpty(str))
                        {
                            // With an ISO-8859-1 encoder, a name containing 'é' passes, while one
                            // containing a Cyrillic letter fails and returns false at once.
                            if(!charEncoder.canEncode(str))
                            {
                                logger.debug("return false.");
                                return false;
                            }       
                        }
                    }
                }
                catch (Exception e)
                {
                    // Failures from invoke or from the casts are logged and reported as not
                    // encodable, so they do not reach the caller.
                    logger.error("The field value can not be accessed. field: " + method.getName(), e);
                    return false;
                }
            }
        }
        // Reached when each annotated method returned null, only null or empty strings, or values
        // the encoder accepts; a model with no annotated methods also yields true.
        return true;
    }

    /**
     * The annotation marks this getter for canBeEncodedBy. The same mark on the getters below
     * decides which fields are checked, so unannotated ones such as dates, UIDs, modality and sex
     * are skipped.
     */
    @CharacterSetSpecific
    public String getPatientID()
    {
        return itsPatientID;
    }

    public void setPatientID(String thePatientID)
    {
        this.itsPatientID = thePatientID;
    }

    @CharacterSetSpecific
    public String getPtIDIssuer() 
    {
        return itsPtIDIssuer;
    }

    public void setPtIDIssuer(String thePtIDIssuer) 
    {
        this.itsPtIDIssuer = thePtIDIssuer;
    }

    @CharacterSetSpecific
    public String getAccessionNumber()
    {
        return itsAccessionNumber;
    }

    public void setAccessionNumber(String theAccessionNumber)
    {
        this.itsAccessionNumber = theAccessionNumber;
    }

    @CharacterSetSpecific
    public String getPatientName()
    {
        return itsPatientName;
    }

    public void setPatientName(String thePatientName)
    {
        this.itsPatientName = thePatientName;
    }

    public Date getPatientDOB()
    {
        return itsPatientDOB;
    }

    public void setPatientDOB(Date thePatientDOB)
    {
        this.itsPatientDOB = thePatientDOB;
    }

    public String getPatientSex()
    {
        return itsPatientSex;
    }

    public void setPatientSex(String thePatientSex)
    {
        this.itsPatientSex = thePatientSex;
    }

    @CharacterSetSpecific
    public String getReadingPhysician()
    {
        return itsReadingPhysician;
    }

    public void setReadingPhysician(String theReadingPhysician)
    {
        this.itsReadingPhysician = theReadingPhysician;
    }

    @CharacterSetSpecific
    public String getReferringPhysician()
    {
        return itsReferringPhysician;
    }

    public void setReferringPhysician(String theReferringPhysician)
    {
        this.itsReferringPhysician = theReferringPhysician;
    }

    public String getSOPClassUID()
    {
        return itsSOPClassUID;
    }

    public void setSOPClassUID(String theSOPClassUID)
    {
        this.itsSOPClassUID = theSOPClassUID;
    }

    public String getSOPInstanceUID()
    {
        return itsSOPInstanceUID;
    }

    public void setSOPInstanceUID(String theSOPInstanceUID)
    {
        this.itsSOPInstanceUID = theSOPInstanceUID;
    }

    public String getStudyInstanceUID()
    {
        return itsStudyInstanceUID;
    }

    public void setStudyInstanceUID(String theStudyInstanceUID)
    {
        this.itsStudyInstanceUID = theStudyInstanceUID;
    }

    @CharacterSetSpecific
    public String getStudyID()
    {
        return itsStudyID;
    }

    public void setStudyID(String theStudyID)
    {
        this.itsStudyID = theStudyID;
    }

    public String getSeriesInstanceUID()
    {
        return itsSeriesInstanceUID;
    }

    public void setSeriesInstanceUID(String theSeriesInstanceUID)
    {
        this.itsSeriesInstanceUID = theSeriesInstanceUID;
    }

    @CharacterSetSpecific
    public String getStudyDescription()
    {
        return itsStudyDescription;
    }

    public void setStudyDescription(String theStudyDescription)
    {
        this.itsStudyDescription = theStudyDescription;
    }

    @CharacterSetSpecific
    public String getSeriesDescription()
    {
        return itsSeriesDescription;
    }

    public void setSeriesDescription(String theSeriesDescription)
    {
        this.itsSeriesDescription = theSeriesDescription;
    }

    public Integer getSeriesNumber()
    {
        return itsSeriesNumber;
    }

    public void setSeriesNumber(Integer theSeriesNumber)
    {
        this.itsSeriesNumber = theSeriesNumber;
    }

    public Integer getInstanceNumber() {
        return itsInstanceNumber;
    }

    public void setInstanceNumber(Integer theInstanceNumber) {
        this.itsInstanceNumber = theInstanceNumber;
    }

    public Date getStudyDate()
    {
        return itStudyDate;
    }

    public void setStudyDate(Date theStudyDate)
    {
        this.itStudyDate = theStudyDate;
    }

    public Date getStudyTime() 
    {
        return itsStudyTime;
    }

    public void setStudyTime(Date theStudyTime)
    {
        this.itsStudyTime = theStudyTime;
    }

    public Date getSeriesDate()
    {
        return itsSeriesDate;
    }

    public void setSeriesDate(Date theSeriesDate)
    {
        this.itsSeriesDate = theSeriesDate;
    }

    public String getModality()
    {
        return itsModality;
    }

    public void setModality(String theModality)
    {
        this.itsModality = theModality;
    }

    public String getBaseStudyModalities()
    {
        return itsBaseStudyModalities;
    }

    /**
     * The parameter shares the field's name, so the this qualifier is what makes the assignment
     * reach the field.
     */
    public void setBaseStudyModalities(String itsBaseStudyModalities)
    {
        this.itsBaseStudyModalities = itsBaseStudyModalities;
    }

    @CharacterSetSpecific
    public String getManufacturer()
    {
        return itsManufacturer;
    }

    public void setManufacturer(String theManufacturer)
    {
        this.itsManufacturer = theManufacturer;
    }

    @CharacterSetSpecific
    public String getInstitution()
    {
        return itsInstitution;
    }

    public void setInstitution(String theInstitution)
    {
        this.itsInstitution = theInstitution;
    }

    public void setDisplayOrderPriority(int displayOrderPriority)
    {
        this.displayOrderPriority = displayOrderPriority;
    }

    public int getDisplayOrderPriority()
    {
        return this.displayOrderPriority;
    }


    public void setContentTime(Date theContentTime) 
    {
        this.itsContentTime = theContentTime;
    }

    public void setContentDate(Date theContentDate) 
    {
        this.itsContentDate = theContentDate;
    }

    public Date getContentTime()
    {
        return this.itsContentTime;
    }

    public Date getContentDate()
    {
        return this.itsContentDate;
    }

    public void setDateTime(Date theDateTime)
    {
        this.itsDateTime = theDateTime;
    }

    public Date getDateTime() 
    {
        return this.itsDateTime;
    }

    @Override
    public boolean equals(Object theObject)
    {
        if (theObject == null)
            return false;
        if (this == theObject)
            return true;
        if (theObject instanceof NonImageModel)
        {
            NonImageModel aNonImageModel = (NonImageModel) theObject;
            // Equality is a case-insensitive match on the SOP instance UID and works across any
            // two subclasses. When the argument's UID is null or empty the result is false, so two
            // distinct models that both lack a UID are unequal.
            return !StringUtils.isNullOrEmpty(aNonImageModel.getSOPInstanceUID()) && aNonImageModel.getSOPInstanceUID().equalsIgnoreCase(getSOPInstanceUID());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Dereferences the UID directly, so a model needs a non-null SOP instance UID before it
        // goes into a hash-based collection.
        return getSOPInstanceUID().hashCode();
    }

    /**
     * The default comparison implementation is to reverse sort based on NonImage event date/time
     */
    @Override
    public int compareTo(NonImageModel theModel)
    {
        // A null argument sorts after this model instead of causing an exception.
        if (theModel == null)
            return -1;

        if ((this.itsDateTime == null) && (theModel.itsDateTime == null))
        	return 0;

        // Models without a date/time sort after those that have one. For example, this dated and
        // the other undated gives -1, so this model comes first.
        if ((theModel.itsDateTime == null) && (this.itsDateTime != null))
            return -1;
        
        if ((theModel.itsDateTime != null) && (this.itsDateTime == null))
            return 1;
        
        // Operands are swapped to get descending order. If this model is at 10:00 and the other at
        // 09:00, the other's compareTo(this) is negative, so the newer model sorts first.
        return theModel.itsDateTime.compareTo(this.itsDateTime);
    }

}
