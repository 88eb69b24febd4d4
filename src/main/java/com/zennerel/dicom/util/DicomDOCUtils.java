/*
 * Converts DICOM encapsulated-PDF objects held in an MCfile to and from a DOCModel. Reading starts
 * at getDOCModelFromMCfile, which accepts only the encapsulated PDF SOP class, copies the patient
 * fields through NonImageUtils, then saves the embedded document into the study cache folder as a
 * PDF with an HTML launcher page beside it and copies the report attributes. Writing starts at
 * getMCfileFromDOCModel, which chooses a character set, writes the general attributes, and then
 * writes the document attributes and the completion and verification flags. A "VERIFIED" flag
 * reads back as COMPLETE, and COMPLETE writes back as "VERIFIED", so the status survives a round
 * trip.
 */
package com.zennerel.dicom.util;

import com.torvodor.util.DateFormatUtilities;
import com.torvodor.util.StringUtils;
import com.zennerel.dicom.model.DOCModel;
import com.zennerel.dicom.model.SRModel;
import com.zennerel.mcw.MCfile;
import com.zennerel.mcw.MCvr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;

public class DicomDOCUtils
{

	/**
	 * Appended to the extension-less cache path built from the SOP Instance UID to name the
	 * extracted document.
	 */
	public final static String PDF_FILE_EXTENSION = ".pdf";

	public final static String HTML_FILE_EXTENSION = ".html";

	private final static Logger itsLogger = Logger.getLogger(DicomDOCUtils.class);

	public static final String DOC_SOP_CLASS_UID = "1.2.840.10008.5.1.4.1.1.104.1"; //Encapsulated PDF

	/**
	 * Passed to every getStringValue call so that only the first value of a multi-valued attribute
	 * is read.
	 */
	private final static int ZERO_INDEX = 0;

	/** The status VERIFIED. */
	private final static String STATUS_VERIFIED = "VERIFIED";

	/** Property key for the encapsulated PDF report status. */
	public static final String STATUS = "Merge.Report.EncapsulatedPDF.Status";

	public static final String VERIFICATION_FLAG = "Merge.Report.EncapsulatedPDF.Status.RespectVerificationFlag";

	/**
	 * Returns null and logs a warning for a null file or any other SOP class. The document is
	 * extracted only when theStudyCacheFolderPath is non-empty; otherwise just the attributes are
	 * copied.
	 */
	public static final DOCModel getDOCModelFromMCfile(MCfile theMcfile, String theStudyCacheFolderPath)
	{
		if (theMcfile != null && DOC_SOP_CLASS_UID.equals(theMcfile.getSOPClassUID()))
		{
			DOCModel aDOCModel = new DOCModel(theStudyCacheFolderPath);
			// Must run before fillDOCModelWithReportInfo, because the extracted file names come
			// from the SOP Instance UID that this call stores in the model.
			NonImageUtils.fillNonImageModelWithPatientInfo(theMcfile, aDOCModel); //Fill the Patient related information into the Model
			fillDOCModelWithReportInfo(theMcfile, aDOCModel);	//Fill the model with Report specific Information
			return aDOCModel;
		}
		itsLogger.warn("Cannot process the file, file may be empty or invalid SOPClassUID ");
		return null;
	}

	/**
	 * Every exception is caught and logged here. A failure while extracting the PDF or parsing a
	 * date skips all the setters after it and leaves the model partly filled.
	 */
	private static void fillDOCModelWithReportInfo(MCfile aMCfile, DOCModel thDOCModel)
	{
		try
		{
			if (!StringUtils.isNullOrEmpty(thDOCModel.getStudyCacheFolderPath()))
			{
				//Extract the PDF file from the DICOM and save it into the specified folder

				File aStudyCacheFolder = new File(thDOCModel.getStudyCacheFolderPath());
				if (!aStudyCacheFolder.exists()) aStudyCacheFolder.mkdirs();
				// Kept without an extension and stored in the model, so readers add ".pdf" or
				// ".html" themselves.
				final String anEncapsulatedFilePath = 	thDOCModel.getStudyCacheFolderPath()
															+ File.separator
															+ thDOCModel.getSOPInstanceUID();
				File aPdfFile = new File(String.format("%s%s",anEncapsulatedFilePath,PDF_FILE_EXTENSION));
				File aHtmlFile = new File(String.format("%s%s",anEncapsulatedFilePath,HTML_FILE_EXTENSION));
				// Compares canonical paths, so a UID such as "../x" that would resolve outside the
				// cache folder writes neither file.
				if (isInsideFolder(aStudyCacheFolder, aPdfFile) && isInsideFolder(aStudyCacheFolder, aHtmlFile))
				{
					// A PDF that is already there is reused as it is, so repeated loads of the
					// same instance skip the bulk copy.
					if (!aPdfFile.exists())
					{
						try (final FileOutputStream aFileOutputStream = new FileOutputStream(aPdfFile)) {
							aMCfile.getBulkValue(4325393, aFileOutputStream.getChannel()); // Encapsulated Document
						} catch (Exception theWriteException) {
							// Removes the partial file before rethrowing. Otherwise the exists()
							// check above would accept a truncated PDF on the next call.
							aPdfFile.delete();
							throw theWriteException;
						}
					}

					//Write an HTML page next to the PDF that opens it in the browser
					if (!aHtmlFile.exists())
					{
						// The page embeds the absolute PDF path, so moving the cache folder breaks
						// existing HTML files.
						final String aHTMLContent = getAdobeSupportedHTMLFormat(aPdfFile.getAbsolutePath());
						try (final FileOutputStream aFileOutputStream = new FileOutputStream(aHtmlFile)) {
							aFileOutputStream.write(aHTMLContent.getBytes());
						}

					}
					// Set only when both files lie inside the folder; otherwise the encapsulated
					// path stays unset.
					thDOCModel.setEncapsulatedFilePath(anEncapsulatedFilePath);
				}
				else
				{
					itsLogger.warn("SOPInstanceUID does not resolve to a file inside the study cache folder, the document is not extracted");
				}
			}
			thDOCModel.setConvertionType(aMCfile.getStringValue(524388, ZERO_INDEX, null)); // Conversion Type
			thDOCModel.setDocumentTitle(aMCfile.getStringValue(4325392, ZERO_INDEX, null)); // Document Title
			thDOCModel.setMIME_Type(aMCfile.getStringValue(4325394, ZERO_INDEX, null)); // MIME Type
			String aDateString = aMCfile.getStringValue(524307, ZERO_INDEX, null); // Instance Creation Time
			if (!StringUtils.isNullOrEmpty(aDateString))
			{
				Date aDate = DateFormatUtilities.parseDICOMTime(aDateString);
				if(aDate != null)
				{
					thDOCModel.setInstanceCreationTime(aDate);
				}
			}
			aDateString = aMCfile.getStringValue(524306, ZERO_INDEX, null); // Instance Creation Date
			if (!StringUtils.isNullOrEmpty(aDateString))
			{
				Date aDate = DateFormatUtilities.parseDICOMDate(aDateString);
				if(aDate != null)
				{
					thDOCModel.setInstanceCreationDate(aDate);
				}
			}
			aDateString = aMCfile.getStringValue(524330, ZERO_INDEX, null); // Acquisition DateTime
			// The first 8 characters are taken as the date and the rest as the time, so a
			// 14-character value splits into 8 + 6 characters. A value of exactly 8 characters
			// passes an empty time.
			if (!StringUtils.isNullOrEmpty(aDateString) && aDateString.length() >= 8)
			{
				Date aDate = DateFormatUtilities.parseDICOMDateTime(aDateString.substring(0, 8), aDateString.substring(8));
				if(aDate != null)
				{
					thDOCModel.setAcquisitionDateTime(aDate);
				}
			}

			String anImageDate = aMCfile.getStringValue(524323, ZERO_INDEX, null); // Content Date
			String anImageTime = aMCfile.getStringValue(524339, ZERO_INDEX, null); // Content Time
			// A ParseException is handled locally, so a bad content date or time does not stop the
			// series description and status fields below.
			if (!StringUtils.isNullOrEmpty(anImageDate))
			{
				try
				{
					Date aCreationTime = null;
					Date aCreateDateTime= null;
					// Holds a date-only value that is replaced by the combined date-time when
					// Content Time is present. Without a time, ContentTime stays null.
					aCreateDateTime = DateFormatUtilities.parseDICOMDate(anImageDate);
					if(!StringUtils.isNullOrEmpty(anImageTime))
					{
						aCreateDateTime = DateFormatUtilities.parseDICOMDateTime(anImageDate, anImageTime);
						aCreationTime = DateFormatUtilities.parseDICOMTime(anImageTime);
					}
					thDOCModel.setDateTime(aCreateDateTime);
					thDOCModel.setContentDate(DateFormatUtilities.parseDICOMDate(anImageDate));
					thDOCModel.setContentTime(aCreationTime);
				} catch (ParseException anException)
				{
					itsLogger.error("Exception occured while parsing the DICOM Date and Time for converting into Renderable Type.", anException);
				}
			}
			thDOCModel.setSeriesDescription(aMCfile.getStringValue(528446, ZERO_INDEX, null)); // series description
			String aVerificationFlag = aMCfile.getStringValue(4236435, ZERO_INDEX, null); // Verification Flag
			// Only "VERIFIED", in any letter case, becomes FI and then COMPLETE. Null or any other
			// flag gives PARTIAL.
			String aStatus = getReportVerifiedStatus(aVerificationFlag);
			if (DicomSRUtils.Status.FI.toString().equals(aStatus)) {
				thDOCModel.setStatus(SRModel.ReportStatus.COMPLETE);
			} else {
				thDOCModel.setStatus(SRModel.ReportStatus.PARTIAL);
			}
			// Replaces the model's status code only when the file holds a non-empty value.
			String aStatusCode = aMCfile.getStringValue(DicomSRUtils.TORVODOR0_OBSERVATION_STATUS, 0, null);
			if (!StringUtils.isNullOrEmpty(aStatusCode)) {
				thDOCModel.setStatusCode(aStatusCode);
			}
			thDOCModel.setDisplayOrderPriority(DicomSRUtils.getCardioDisplayOrderPriority(aMCfile));
		} catch (Exception theException)
		{
			itsLogger.error("Error while updating the DocModel information from Mcfile", theException);
		}

	}

	/**
	 * Adding the trailing separator stops a sibling folder with the same prefix from matching:
	 * "/cache/study1/" does not prefix "/cache/study10/a.pdf". An IOException from
	 * getCanonicalPath goes to the caller's catch.
	 */
	private static boolean isInsideFolder(File theFolder, File theFile) throws IOException
	{
		String aFolderPath = theFolder.getCanonicalPath();
		if (!aFolderPath.endsWith(File.separator)) aFolderPath += File.separator;
		return theFile.getCanonicalPath().startsWith(aFolderPath);
	}

	/**
	 * The Latin-1 Specific Character Set is written only when some model text cannot be encoded in
	 * US-ASCII; otherwise the attribute is left unset. General attributes are written first, then
	 * the document-specific ones.
	 */
	public static MCfile getMCfileFromDOCModel(DOCModel theDOCModel)
	{
		MCfile aMCfile = new MCfile();
		CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
		if (!theDOCModel.canBeEncodedBy(asciiEncoder)) {
			aMCfile.setValue(524293, NonImageUtils.CHARACTERSET_LATIN1); // Specific Character Set
		}

		NonImageUtils.fillMCfileWithGeneralAttributes(theDOCModel, aMCfile);
		fillDicomFileWithDocModel(theDOCModel, aMCfile);
		return aMCfile;
	}
	/**
	 * Builds a page whose script looks for Acrobat, first through navigator.plugins and then
	 * through ActiveX control names. It redirects to the file when Acrobat is found and otherwise
	 * writes a download message. Backslashes in the path become forward slashes.
	 */
	public static String getAdobeSupportedHTMLFormat(String theFilePath)
	{
		StringBuilder anOutput = new StringBuilder();

		anOutput.append("<html><body bgcolor=\"#FFFFFF\">");
		anOutput.append("<table border=0 cellpadding=6 cellspacing=0 width=400>");
		anOutput.append("<tr><td valign=top><script language=\"javascript\" type=\"text/javascript\">");
		anOutput.append("var acrobat=new Object();");
		anOutput.append("acrobat.installed=false;");
		anOutput.append("acrobat.version='0.0';");
		anOutput.append("if (navigator.plugins && navigator.plugins.length){");
		anOutput.append("for ( var x = 0, l = navigator.plugins.length; x < l; ++x ) {");
		anOutput.append("if (navigator.plugins[x].description.indexOf('Adobe Acrobat') != -1){");
		anOutput.append("acrobat.version=parseFloat(navigator.plugins[x].description.split('Version ')[1]);");
		anOutput.append("if (acrobat.version.toString().length == 1) acrobat.version+='.0';");
		anOutput.append("acrobat.installed=true;");
		anOutput.append("break;}}}");
		anOutput.append("if (true !== acrobat.installed && \"ActiveXObject\" in window){");
		anOutput.append("for (x=2; x<10; x++){");
		anOutput.append("try{");
		anOutput.append("oAcro=eval(\"new ActiveXObject('PDF.PdfCtrl.\"+x+\"');\");");
		anOutput.append("if (oAcro){");
		anOutput.append("acrobat.installed=true;");
		anOutput.append("acrobat.version=x+'.0';");
		anOutput.append("}}catch(e) {}}");
		anOutput.append("try{");
		anOutput.append("oAcro4=new ActiveXObject('PDF.PdfCtrl.1');");
		anOutput.append("if (oAcro4){");
		anOutput.append("acrobat.installed=true;");
		anOutput.append("acrobat.version='4.0';");
		anOutput.append("}}catch(e) {}");
		anOutput.append("try{");
		anOutput.append("oAcro7=new ActiveXObject('AcroPDF.PDF.1');");
		anOutput.append("if (oAcro7){");
		anOutput.append("acrobat.installed=true;");
		anOutput.append("acrobat.version='7.0';");
		anOutput.append("}}catch(e) {}}");
		anOutput.append("if (acrobat.installed == true) {");
		// the path is placed inside a script string literal, so quotes and '<' are escaped
		anOutput.append("document.location = \""+ theFilePath.replace('\\', '/').replace("\"", "\\\"").replace("<", "\\x3C")+"\";");
		anOutput.append("}else{");
		anOutput.append("document.write('<font face=arial size=2>You don&#39;t have Adobe Reader installed on the current browser. <p>"
				+ "In order to view this Report you will need to download and Install Adobe Reader.<p>"
				+ "<a href=\"http://www.adobe.com/products/acrobat/readstep2.html\">Get Adobe Reader</a><p>"
				+ " Once you have finished downloading/installing the Adobe software, Close this dialog and launch again.');");
		anOutput.append("}</script></td></tr></table></body></html>");

		return anOutput.toString();
	}

	/**
	 * Each optional attribute is written only when the model value is non-null, and strings only
	 * when they are also non-empty. Content Date and Time are written only as a pair.
	 */
	private static void fillDicomFileWithDocModel(DOCModel thDOCModel, MCfile aMCfile)
	{
		if (!StringUtils.isNullOrEmpty(thDOCModel.getConversionType()))
			aMCfile.setValue(524388, thDOCModel.getConversionType()); // Conversion Type
		if (thDOCModel.getInstanceCreationTime() != null)
			aMCfile.setValue(524307, DateFormatUtilities.dicomTimeFormat(thDOCModel.getInstanceCreationTime())); // Instance Creation Time
		if (thDOCModel.getInstanceCreationDate() != null)
			aMCfile.setValue(524306, DateFormatUtilities.dicomDateFormat(thDOCModel.getInstanceCreationDate())); // Instance Creation Date
		if (!StringUtils.isNullOrEmpty(thDOCModel.getDocumentTitle()))
			aMCfile.setValue(4325392, thDOCModel.getDocumentTitle()); // Document Title
		if (!StringUtils.isNullOrEmpty(thDOCModel.getMIME_Type()))
			aMCfile.setValue(4325394, thDOCModel.getMIME_Type()); // MIME Type
		if (thDOCModel.getAcquisitionTime() != null)
			aMCfile.setValue(524338, DateFormatUtilities.dicomTimeFormat(thDOCModel.getAcquisitionTime())); // Acquisition Time
		if (thDOCModel.getContentDate() != null && thDOCModel.getContentTime() != null)
		{
			aMCfile.setValue(524323,DateFormatUtilities.dicomDateFormat(thDOCModel.getContentDate())); // Content Date
			aMCfile.setValue(524339, DateFormatUtilities.dicomTimeFormat(thDOCModel.getContentTime())); // Content Time
			// The date string followed directly by the time string matches the 8-character split
			// used when reading this attribute.
			aMCfile.setValue(524330, // Acquisition DateTime
					DateFormatUtilities.dicomDateFormat(thDOCModel.getContentDate())
					+ DateFormatUtilities.dicomTimeFormat(thDOCModel.getContentTime()));
		}
		if (!StringUtils.isNullOrEmpty(thDOCModel.getSeriesDescription()))
		{
			aMCfile.setValue(528446,thDOCModel.getSeriesDescription()); // series description
		}
		// Completion Flag and Verification Flag
		if (thDOCModel.getStatus() == SRModel.ReportStatus.COMPLETE) {
			aMCfile.setValue(4236433, "COMPLETE");
			aMCfile.setValue(4236435, STATUS_VERIFIED);

		} else {
			aMCfile.setValue(4236433, "PARTIAL");
			aMCfile.setValue(4236435, "UNVERIFIED");
		}
		//set status code
		aMCfile.addAttribute(DicomSRUtils.TORVODOR0_OBSERVATION_STATUS, MCvr.LO);
		aMCfile.setValue(DicomSRUtils.TORVODOR0_OBSERVATION_STATUS,thDOCModel.getStatusCode());
	}

	/**
	 * Maps a DICOM value to a local domain value.
	 *
	 * @param verificationValue The DICOM value.
	 * @return String The local domain value.
	 */
	public static String getReportVerifiedStatus(String verificationValue)
	{
		// PR is the default, so null, an empty string and any other value than "VERIFIED" all give
		// PR.
		String aReportStatus = DicomSRUtils.Status.PR.toString();
		if (STATUS_VERIFIED.equalsIgnoreCase(verificationValue)) {
			aReportStatus = DicomSRUtils.Status.FI.toString();
		}
		return aReportStatus;
	}
}
