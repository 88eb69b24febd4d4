/*
 * Extends the shared non-image metadata with structured-report data: staff names and identifiers,
 * document title, procedure and status codes, completion and verification flags, a ReportStatus,
 * an MCstructuredReport object and a list of report text fragments. Most String getters carry
 * @CharacterSetSpecific, and getReports returns a List, so the parent's canBeEncodedBy tests each
 * report fragment through its collection branch. getFinalReport joins the fragments in list order.
 */
package com.zennerel.dicom.model;

import com.torvodor.util.StringUtils;
import com.zennerel.mcw.sr.MCstructuredReport;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the class for the StructureReport model. It contains various metadata 
 * information in the StructureReport IOD, together with a variety of report 
 * meta data, such as doctor name, and etc.
 */
public class SRModel extends NonImageModel
{
    private String itsRadiologistName = null;
    private String itsTechnologistName = null;
    private String itsAttendingDoctorName = null;
    private String itsAttendingDoctorId	= null;
    private String itsRadiologistId	= null;
    private String itsTechnologistId = null;
    private String documentTitle;
    private ReportStatus itsStatus;

    /**
     * Each constant carries a display string that getValue returns, which differs from its name:
     * COMPLETE.name() is "COMPLETE" but getValue() is "Final".
     */
    public enum ReportStatus
    {
        COMPLETE("Final"),
        PARTIAL("Preliminary"),
        ADDENDUM("Addendum"),
        RELEASED("Released");

        private String itsStatus;
        private ReportStatus(String theStatus)
        {
            this.itsStatus = theStatus;
        }

        public String getValue()
        {
            return itsStatus;
        }
    }

    /**
     * Starts as an empty list so addReport and addReports work without a prior setReports call.
     * setReports replaces the list itself, and after setReports(null) getFinalReport returns null
     * and both add methods throw NullPointerException.
     */
    private List<String> itsReports = new ArrayList<String>();
    private String itsProcMeaning;
    private String itsProcCode;
    private String itsStatusCode;

    private String itsCompletionFlag;
    private String itsVerificationFlag;

    private MCstructuredReport itsStructuredReport;



    @CharacterSetSpecific
    public String getRadiologistName()
    {
        return itsRadiologistName;
    }

    public void setRadiologistName(String theRadiologistName)
    {
        this.itsRadiologistName = theRadiologistName;
    }

    @CharacterSetSpecific
    public String getAttendingDoctorName()
    {
        return itsAttendingDoctorName;
    }

    public void setAttendingDoctorName(String theAttendingDoctorName)
    {
        this.itsAttendingDoctorName = theAttendingDoctorName;
    }

    @CharacterSetSpecific
    public String getAttendingDoctorId() 
    {
        return itsAttendingDoctorId;
    }

    public void setAttendingDoctorId(String theAttendingDoctorId) 
    {
        itsAttendingDoctorId = theAttendingDoctorId;
    }

    /**
     * Returns the live list rather than a copy, so a caller that modifies it changes this model's
     * reports.
     */
    @CharacterSetSpecific
    public List<String> getReports()
    {
        return itsReports;
    }

    public String getFinalReport()
    {
        // An empty separator concatenates the fragments directly.
        return getFinalReport("");
    }

    /**
     * The separator follows every fragment, the last included. Fragments "A" and "B" with "\n"
     * give "A\nB\n", and an empty list gives an empty string.
     */
    public String getFinalReport(String theAppendString)
    {
        if (itsReports != null)
        {
            StringBuilder finalReport = new StringBuilder();
            for(String reportContent : itsReports)
            {
                finalReport.append(reportContent);
                finalReport.append(theAppendString);
            }
            return finalReport.toString();
        }
        return null;
    }
    
    public void setReports(List<String> theReports)
    {
        this.itsReports = theReports;
    }

    @CharacterSetSpecific
    public String getProcMeaning()
    {
        return itsProcMeaning;
    }

    public void setProcMeaning(String theProcMeaning)
    {
        this.itsProcMeaning = theProcMeaning;
    }

    @CharacterSetSpecific
    public String getTechnologistName()
    {
        return itsTechnologistName;
    }

    public void setTechnologistName(String theTechnologistName)
    {
        this.itsTechnologistName = theTechnologistName;
    }

    @CharacterSetSpecific
    public String getRadiologistId()
    {
        return itsRadiologistId;
    }

    public void setRadiologistId(String theRadiologistId)
    {
        this.itsRadiologistId = theRadiologistId;
    }

    @CharacterSetSpecific
    public String getTechnologistId()
    {
        return itsTechnologistId;
    }

    public void setTechnologistId(String theTechnologistId)
    {
        this.itsTechnologistId = theTechnologistId;
    }
    
    @CharacterSetSpecific
    public String getDocumentTitle()
    {
        return documentTitle;
    }

    public void setDocumentTitle(String documentTitle)
    {
        this.documentTitle = documentTitle;
    }

    public ReportStatus getStatus()
    {
        return itsStatus;
    }

    public void setStatus(ReportStatus theStatus)
    {
        this.itsStatus = theStatus;
    }

    @CharacterSetSpecific
    public String getProcedureCode()
    {
        return itsProcCode;
    }

    public void setProcedureCode(String theProcCode)
    {
        this.itsProcCode = theProcCode;
    }

    @CharacterSetSpecific
    public String getStatusCode()
    {
        return itsStatusCode;
    }

    public void setStatusCode(String theStatusCode)
    {
        this.itsStatusCode = theStatusCode;
    }

    public void addReport(String theTextReport)
    {
        // Text that StringUtils.isNullOrEmpty accepts is dropped, whereas addReports appends every
        // element unfiltered, nulls included.
        if (!StringUtils.isNullOrEmpty(theTextReport))
            itsReports.add(theTextReport);
    }

    public void addReports(List<String> theTextReports)
    {
        itsReports.addAll(theTextReports);
    }

    /**
     * Not annotated, so canBeEncodedBy never inspects the structured report object.
     */
    public MCstructuredReport getStructuredReport() 
    {
        return itsStructuredReport;
    }

    public void setStructuredReport(MCstructuredReport theStructuredReport) 
    {
        this.itsStructuredReport = theStructuredReport;
    }

	/**
	 * The completion and verification flags carry no annotation, so canBeEncodedBy does not check
	 * them.
	 */
	public String getCompletionFlag() 
	{
		return itsCompletionFlag;
	}

	/**
	 * The parameter shadows the field, so the this qualifier is required for the assignment to
	 * take effect; the same holds for setVerificationFlag.
	 */
	public void setCompletionFlag(String itsCompletionFlag) 
	{
		this.itsCompletionFlag = itsCompletionFlag;
	}

	public String getVerificationFlag() 
	{
		return itsVerificationFlag;
	}

	public void setVerificationFlag(String itsVerificationFlag) 
	{
		this.itsVerificationFlag = itsVerificationFlag;
	}

}
