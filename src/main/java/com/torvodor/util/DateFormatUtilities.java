/*
 * Converts dates and times between the DICOM compact text forms (YYYYMMDD, HHMM or HHMMSS),
 * several dash- or colon-separated display and timestamp forms, and the Date, Timestamp and
 * java.time types. Most methods are one-call wrappers around per-thread SimpleDateFormat instances
 * declared at the end of the class. The DICOM parsers first try the pattern with seconds and then
 * retry without them. getTimestamp normalizes loosely formatted date and time strings before
 * handing them to convertDicomDateTimeToTimestamp.
 */
package com.torvodor.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class DateFormatUtilities {
	
    private static final Logger logger = Logger.getLogger(DateFormatUtilities.class);

	/**
	 * Inserts dashes into an eight-character DICOM date, so YYYYMMDD becomes YYYY-MM-DD; null
	 * gives an empty string, and any other length is logged at debug level and returned trimmed
	 * but otherwise unchanged.
	 */
	public static String DICOMDateToDisplayDate(String sDate) {
		
		if (sDate == null)
			return "";
		
		StringBuffer newDate = new StringBuffer();		
		String sDICOMDate = sDate.trim();
		
		if (sDICOMDate.length() != 8) {
			logger.debug("Date not eight characters: '"+ sDICOMDate + "' = "+sDICOMDate.length());
			return sDICOMDate;
		}
		
		newDate.append(sDICOMDate.substring(0, 4));
		newDate.append("-");
		newDate.append(sDICOMDate.substring(4, 6));
		newDate.append("-");
		newDate.append(sDICOMDate.substring(6, 8));
		
		return newDate.toString();
	}
	
	/**
	 * The trimmed length picks the layout: "14" becomes "14:00:00", "1430" becomes "14:30:00", and
	 * six or more characters keep only the first six, so "143015.25" becomes "14:30:15". Lengths
	 * 1, 3 and 5 are returned unchanged.
	 */
	public static String DICOMTimeToDisplayTime(String sTime) {
		
		if (sTime == null)
			return "";
		
		StringBuffer newTime = new StringBuffer();		
		String sDICOMTime = sTime.trim();
		
		if (sDICOMTime.length()==2) {
			newTime.append(sDICOMTime);
			newTime.append(":00:00");
		} else if (sDICOMTime.length()==4) {
			newTime.append(sDICOMTime.substring(0, 2));
			newTime.append(":");
			newTime.append(sDICOMTime.substring(2,4));
			newTime.append(":00");
		} else if (sDICOMTime.length() >= 6){		
			newTime.append(sDICOMTime.substring(0, 2));
			newTime.append(":");
			newTime.append(sDICOMTime.substring(2,4));
			newTime.append(":");
			newTime.append(sDICOMTime.substring(4,6));
		} else {
			return sDICOMTime;
		}
		
		return newTime.toString();
	}
	
	public static String dicomDateFormat(Date date) {
		return dicomDateFormat_.get().format(date);
	}
	
	public static String dicomTimeFormat(Date date) {
		try{
			return dicomTimeFormat_.get().format(date);
		} catch (Exception x){
			return dicomTimeNoSecondsFormat_.get().format(date);
		}
	}
	
	public static String torvodorDictToolDateTimeSecFormat(Date date) {
		return torvodorDictToolDateTimeSecFormat_.get().format(date);
	}
	
	public static Date parseTorvodorDictToolDateTimeSec(String sTorvodorDictToolDateTime) throws ParseException {
		return torvodorDictToolDateTimeSecFormat_.get().parse(sTorvodorDictToolDateTime);
	}
	
	public static String torvodorDictToolDateTimeFormat(Date date) {
		return torvodorDictToolDateTimeFormat_.get().format(date);
	}
	
	public static Date parseTorvodorDictToolDateTime(String sTorvodorDictToolDateTime) throws ParseException {
		return torvodorDictToolDateTimeFormat_.get().parse(sTorvodorDictToolDateTime);
	}
	
	public static Date parseDICOMDate(String sDICOMDate) throws ParseException {
		return dicomDateFormat_.get().parse(sDICOMDate);
	}
	
	/**
	 * SimpleDateFormat.parse(String) stops reading once the pattern is satisfied, so "143015.5"
	 * parses under HHmmss. "1430" lacks the seconds field, fails, and is then read by the HHmm
	 * fallback.
	 */
	public static Date parseDICOMTime(String sDICOMTime) throws ParseException {
		try {
			return dicomTimeFormat_.get().parse(sDICOMTime);
		} catch (Exception x) {
			return dicomTimeNoSecondsFormat_.get().parse(sDICOMTime);
		}
	}
	
	/**
	 * Date and time are joined before parsing, so a four-digit time falls through to the
	 * yyyyMMddHHmm pattern.
	 */
	public static Date parseDICOMDateTime(String sDICOMDate, String sDICOMTime) throws ParseException {
		try{
			return dicomDateTimeFormat_.get().parse(sDICOMDate + sDICOMTime);
		}
		 catch (Exception x) {
			return dicomDateTimeNoSecondsFormat_.get().parse(sDICOMDate + sDICOMTime);
		}
	}
	
	/**
	 * In the pattern yyyyMMddHHmmss.S, the S field is read as a millisecond count, so a suffix of
	 * ".5" gives 5 ms.
	 */
	public static Date parseStorageServerTimeStamp(String sSSTimeStamp) throws ParseException {
		return storageServerTimeStamp_.get().parse(sSSTimeStamp);
	}
	  
	public static String getCurrentTimestamp() {	
		Date now = new Date();
	    
	    return getFormattedDate(now);
	}
	
	public static String formattedDate(Date date) {
		return dateFormatTL.get().format(date);		
	}
	
	public static String getFormattedDate(Date date) {
		return timestampFormatTL.get().format(date);
	}
	
	/**
	 * Returns 0 on any failure, so a result of 0 cannot be told apart from a valid timestamp at
	 * the epoch.
	 */
	public static long stringTimeStampToLong(String sDateTime) {
		long returnVal = 0;
        
        try {
            Date tmpDate = timestampFormatTL.get().parse(sDateTime);
            returnVal = tmpDate.getTime();
        } catch (java.text.ParseException e) {
            returnVal = 0;
        } catch (Exception e) {
            returnVal = 0;
        }
        
        return returnVal;
	}
		
	/**
	 * Returns null when parsing fails; the stack trace goes to standard output instead of the
	 * logger.
	 */
	public static Date stringTimeStampToDate(String sDateTime) {
		Date tmpDate = null;
        
        try{
        	tmpDate = timestampFormatTL.get().parse(sDateTime);
        }
        catch (Exception e){
        	System.out.println("stringTimeStampToDate:'"+sDateTime+"'");
        	e.printStackTrace();
        }
        
        return tmpDate;
	}
	
	/**
	 * stringTimeStampToLong absorbs parse failures, so unparseable input gives a Timestamp at
	 * epoch 0 rather than null.
	 */
	public static Timestamp stringTimeStampToTimestamp(String sDateTime){
		Timestamp tmpDate = null;
        
        try{
        	long tmpLongDate = stringTimeStampToLong(sDateTime);
        	tmpDate = new Timestamp(tmpLongDate);
        }
        catch (Exception e){
        	System.out.println("stringTimeStampToTimestamp:'"+sDateTime+"'");
        	e.printStackTrace();
        }
        
        return tmpDate;
	}
	
	public static String longTimeStampToString(long nDateTime){
		Date tmpDate = new Date(nDateTime);
		
		return timestampFormatTL.get().format(tmpDate);
	}
	
	/**
	 * The remainder modulo Integer.MAX_VALUE keeps a non-negative millisecond count below
	 * 2147483647, so the cast to int never turns it negative.
	 */
	public static int millisecondCounter(){
		long nCandidate = System.currentTimeMillis() % 2147483647L;	
		
		return (int) nCandidate;
	}
	
	/**
	 * @param dicomDate
		  string containing a dicom date (YYYYMMDD; see DICOM PS3.5-2011 6.2 Data Structures and Encoding for VR DA)
	 @param dicomTime
		  string containing a dicom time (HHMMSS.FFFFFF&; see DICOM PS3.5-2011 6.2 Data Structures and Encoding for VR DT) 
		  dicomTime string allowed to be null or empty
		  
	 @return Timestamp corresponding to the dicom date/times referenced
	 */
	public static Timestamp convertDicomDateTimeToTimestamp(String dicomDate, String dicomTime){
		// Surrounding whitespace is trimmed before the emptiness check, so a date made only of
		// blanks is rejected as empty.
		dicomDate=dicomDate==null?(String)null:dicomDate.trim();
		if (dicomDate==null || dicomDate.length()==0) {
			throw new IllegalArgumentException("dicomDate is null or empty.");		
		}
				
		dicomTime=dicomTime==null?(String)null:dicomTime.trim();
		// A missing time becomes an empty string, so only the date is passed to the parse.
		if (dicomTime==null || dicomTime.length()==0) {
			dicomTime="";		
		}

		Date aDate = DICOMDateTimeFormat.parse(dicomDate+dicomTime);
		// A null parse result is turned into an IllegalArgumentException, which getTimestamp
		// catches.
		if (aDate==null) {
			throw new IllegalArgumentException("Invalid dicomDate ("+dicomDate+") or dicomTime ("+dicomTime+") argument");
		}
		return new Timestamp(aDate.getTime());
	}
	
	/**
	 * Parses a yyyy-MM-dd HH:mm:ss string and formats it again with the default zone's short name
	 * appended.
	 */
	public static String getTimestampWithZone(String dateTime)
	{
		Date aDate = stringTimeStampToDate(dateTime);
		 
		return dateTimeWithTimeZone.get().format(aDate);
	}
	
	/**
	 * Whole days are found by integer division of the millisecond gap by 86,400,000, so 90,000,000
	 * ms gives 1. If currentDate comes first, the result is negative.
	 */
	public static int getDaysBetween(Date previousDate, Date currentDate){
        //for date diff
		long difference = currentDate.getTime() - previousDate.getTime();
        int days = (int) (difference / (1000*60*60*24));
        return days;
	}

	
	/**
	 *   
	 * @return null if the date argument is null or empty, or if date and time cannot be parsed.
	 */
	public static Timestamp getTimestamp(String date, String time){
		
		Timestamp timestamp = null;
		
		// Returns early, before any normalization, when StringUtils.isNullOrEmpty reports the date
		// as empty.
		if (StringUtils.isNullOrEmpty(date)) return null;
			
		try{
			// A ten-character date has its periods removed, so YYYY.MM.DD becomes YYYYMMDD. Dashes
			// are not removed.
			if ((date!=null) && (date.length() !=8 ) && (date.length() == 10)) {
				date = date.replaceAll("\\.","");
			}
			// Colons are stripped only from the exact HH:MM:SS shape, so "14:30:15" becomes
			// "143015".
			if ((time!=null) && (time.length()== 8) && (time.charAt(2)== ':') && (time.charAt(5)== ':')) {
				time = time.replaceAll(":", "");
			}	
			if (time!=null) {
				// Anything from the first period on is dropped, so "143015.123" becomes "143015".
				int ms = time.indexOf('.');
				if (ms >= 0) {
					time = time.substring(0, ms);
				}
			}
			
			timestamp = convertDicomDateTimeToTimestamp(date, time);
		}catch (IllegalArgumentException e){
			logger.warn("Failed to parse dicom date and time: date = "+date+", time = "+time+".", e);								
		}
		
		return timestamp;
	}
	
	/**
	 * Moves the date to 23:59:59.999 of the same calendar day in the default time zone, which is
	 * useful as an inclusive end bound.
	 */
	public static Date getDateWithLastTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);

		return calendar.getTime();

	}

	
	/**
	 * DateTimeFormatter is immutable and shared safely between threads, so unlike the
	 * SimpleDateFormat fields it needs no ThreadLocal. Input must carry exactly six fraction
	 * digits.
	 */
	private static final DateTimeFormatter dateTimeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");
	
	/**
	 * Reads the text as local time in the system default zone and returns null when the text does
	 * not match the pattern.
	 */
	public static Date formattedStringToDate(String theString) {
    	try {
			return Date.from(LocalDateTime.parse(theString, dateTimeFormat).atZone(ZoneId.systemDefault()).toInstant());
		} catch (DateTimeParseException e) {
			return null;
		}
	}
	
    /**
     * Any exception, including a null argument, gives null. Output always carries six fraction
     * digits, of which the last three are zero because Date holds milliseconds.
     */
    public static String dateToFormattedString(Date theDate) {
        try {
			return dateTimeFormat.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(theDate.getTime()), ZoneId.systemDefault()));
		} catch (Exception e) {
			return null;
		}
	}
    
    /**
     * Counts back the given number of days from today and reports whole elapsed years, so 400 days
     * gives "1" and 364 gives "0".
     */
    public static String getAgeInYears(int PatientAgeInDays){
    	LocalDate now = LocalDate.now();
    	LocalDate dob = null;
    	dob = now.minusDays(PatientAgeInDays);
    	
    	
        Period period = Period.between(dob, now);        
        
        return period.getYears() + "";
        
    }

    public static long getTimeDifference(LocalDateTime from, LocalDateTime to, ChronoUnit units) {    	
    	
    	// Only seconds, minutes, hours and milliseconds are handled; any other unit gives 0.
    	// LocalDateTime.until counts only complete units and is negative when to precedes from.
    	switch(units) {
    	
    		case SECONDS:
    			return from.until(to, ChronoUnit.SECONDS); 
    		case MINUTES: 
    			return from.until(to, ChronoUnit.MINUTES); 
    		case HOURS:
    			return from.until(to, ChronoUnit.HOURS); 
    		case MILLIS: 
    			return from.until(to, ChronoUnit.MILLIS); 
    		default:
    			return 0; 
    	}
    	
    }

	/**
	 * SimpleDateFormat keeps mutable parse state and is not thread-safe, so each thread lazily
	 * gets its own instance from these ThreadLocals.
	 */
	private static final ThreadLocal<SimpleDateFormat> dicomDateFormat_ = new ThreadLocal<SimpleDateFormat>(){
		protected SimpleDateFormat initialValue() {return new SimpleDateFormat("yyyyMMdd");};
	};
	private static final ThreadLocal<SimpleDateFormat> dicomTimeFormat_ = new ThreadLocal<SimpleDateFormat>(){
		protected SimpleDateFormat initialValue() {return new SimpleDateFormat("HHmmss");};
	};
	private static final ThreadLocal<SimpleDateFormat> dicomTimeNoSecondsFormat_ = new ThreadLocal<SimpleDateFormat>(){
		protected SimpleDateFormat initialValue() {return new SimpleDateFormat("HHmm");};
	};	
	private static final ThreadLocal<SimpleDateFormat> dicomDateTimeFormat_ = new ThreadLocal<SimpleDateFormat>(){
		protected SimpleDateFormat initialValue() {return new SimpleDateFormat("yyyyMMddHHmmss");};
	};
	private static final ThreadLocal<SimpleDateFormat> dicomDateTimeNoSecondsFormat_ = new ThreadLocal<SimpleDateFormat>(){
		protected SimpleDateFormat initialValue() {return new SimpleDateFormat("yyyyMMddHHmm");};
	};
	private static final ThreadLocal<SimpleDateFormat> torvodorDictToolDateTimeFormat_ = new ThreadLocal<SimpleDateFormat>(){
		protected SimpleDateFormat initialValue() {return new SimpleDateFormat("yyyy-MM-dd-HH-mm");};
	};
	private static final ThreadLocal<SimpleDateFormat> torvodorDictToolDateTimeSecFormat_ = new ThreadLocal<SimpleDateFormat>(){
		protected SimpleDateFormat initialValue() {return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");};
	};
	private static final ThreadLocal<SimpleDateFormat> storageServerTimeStamp_ = new ThreadLocal<SimpleDateFormat>(){
		protected SimpleDateFormat initialValue() {return new SimpleDateFormat("yyyyMMddHHmmss.S");};
	};
	
	private static final ThreadLocal<SimpleDateFormat> dateTimeWithTimeZone = new ThreadLocal<SimpleDateFormat>(){
		protected SimpleDateFormat initialValue() {return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");};
	};
	
	static private final ThreadLocal<SimpleDateFormat> timestampFormatTL = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat  initialValue() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); }
    };
    
    /**
     * Unlike the other format holders, this one is public, so callers can fetch the per-thread
     * yyyy-MM-dd formatter directly.
     */
    static public final ThreadLocal<SimpleDateFormat> dateFormatTL = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat  initialValue() { return new SimpleDateFormat("yyyy-MM-dd"); }
    };
	
	
}
