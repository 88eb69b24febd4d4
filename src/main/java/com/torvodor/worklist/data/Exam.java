/*
 * Models a worklist exam as an identity key plus a map of enum-tagged values and several arrays of
 * related records. The key is built from the study instance UID when one is given, otherwise from
 * four order identifiers, and the identifiers used are stored as tag values too. Typed getters
 * convert stored values on read, and list renders everything as text. The static serialize and
 * deserialize methods convert whole arrays through MPSerializer and MPDeserializer.
 */
package com.torvodor.worklist.data;

import com.torvodor.util.MPDeserializer;
import com.torvodor.util.MPSerializer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

@MPSerializer.FieldsDefaultNull
public class Exam {

    /**
     * Declaration order matters to list, which prints present tags in the order they appear here.
     */
    public enum Tag {
        StudyInstanceUID, PatientID, IPID, PatientName, AccessionNumber,
        ReadingPhysician, RefPhysician, InstitutionName, PatientLocation, PatientClass,
        ReqProcID, SchedProcStepID, StudyDateTimeLong, PatientAge, PatientAgeInDays,
        PatientSex, BirthDate, Procedure, ImageCount,
        ViewImageCount, ViewSeriesCount, PriorCount, VoiceClipCount, VirtualLocation,
        StudyArrivedTime, StudyDueTime, StudyCompletedTime, DeadlineHL7Priority,
        LicensureRegion, FacilityId, Facility, Anatomy,
        HL7Priority, TorvodorState,
        AnonFlag,
        CustomTag1, CustomTag2, CustomTag3, CustomTag4, CustomTag5,
        CustomTag6, CustomTag7, CustomTag8, CustomTag9, CustomTag10,
        Specialty,
        HL7OrderStatus,
        ErrorSeverity,
        // Order-level identifiers kept on exams that are keyed by study UID.
        OrderPID, OrderIPID, OrderAccessionNo, OrderReqProcID,
        DataSourceName,
        RetrieveAETitles,
        ExamLoadError,
        ObservationDateTime;

    }

    private String key;
    private ExamStatus[] statuses;
    private AcuityAnswer[] acuityAnswers;
    private ExplicitLink[] explicitLinks;
    private String[] modalities;
    private String[] stationNames;
    /**
     * setValue never stores null, so any tag present in this map has a non-null value.
     */
    private HashMap<Tag, Object> values = new HashMap<Tag, Object>();

    public Exam(final String pid, final String ipid, final String aNum,
            final String rp, final String studyIUID) {

        // With a UID "1.2" the key is "S:1.2". Without one, pid "P1", ipid null, aNum "A9" and rp
        // "R2" give "O:P1!null!A9!R2", since null concatenates as "null".
        key = (studyIUID == null) ? getOrderKey(pid, ipid, aNum, rp)
                : getStudyKey(studyIUID);
        setValue(Tag.StudyInstanceUID, studyIUID);

        // The order identifiers go under the main tags only when they form the key. With a UID
        // they are kept under the Order tags instead, and only when pid is non-null.
        if (studyIUID == null) {
            setValue(Tag.PatientID, pid);
            setValue(Tag.IPID, ipid);
            setValue(Tag.AccessionNumber, aNum);
            setValue(Tag.ReqProcID, rp);
        } else if (pid != null) {
            // Keep the order identifiers alongside the study key.
            setValue(Tag.OrderPID, pid);
            setValue(Tag.OrderIPID, ipid);
            setValue(Tag.OrderAccessionNo, aNum);
            setValue(Tag.OrderReqProcID, rp);
        }
    }

    /**
     * A null UID yields the key "S:null" and leaves StudyInstanceUID unset.
     */
    public Exam(final String studyIUID) {
        key = getStudyKey(studyIUID);
        setValue(Tag.StudyInstanceUID, studyIUID);
    }

    //Empty constructor for de-serialization.
    public Exam() {
    }

    public static String getStudyKey(final String studyIUID) {
        return "S:" + studyIUID;
    }

    public static String getOrderKey(final String pid, final String ipid,
            final String aNum, final String rp) {
        return "O:" + pid + '!' + ipid + '!' + aNum + '!' + rp;
    }

    public String getKey() {
        return key;
    }

    /**
     * Passing null removes the tag, so a cleared tag and a never-set tag look the same to
     * getValue.
     */
    public void setValue(final Tag tag, final Object v) {
        if (v != null) {
            values.put(tag, v);
        } else {
            values.remove(tag);
        }
    }

    public Object getValue(final Tag tag) {
        return values.get(tag);
    }

    public String getStringValue(final Tag tag) {
        Object val = getValue(tag);

        return (val == null) ? null : val.toString();
    }

    /**
     * Returns defVal only for an absent tag. A String is parsed and throws NumberFormatException
     * if it is not a valid long, a Number is narrowed, and any other type throws.
     */
    public long getLongValue(final Tag tag, final long defVal) {
        Object val = getValue(tag);

        if (val == null) {
            return defVal;
        } else if (val instanceof String) {
            return Long.parseLong((String) val);
        } else if (val instanceof Number) {
            return ((Number) val).longValue();
        } else {
            throw new NumberFormatException("Can not convert "
                    + val.getClass().getSimpleName() + " to long.");
        }
    }

    public int getIntValue(final Tag tag, final int defVal) {
        Object val = getValue(tag);

        if (val == null) {
            return defVal;
        } else if (val instanceof String) {
            return Integer.parseInt((String) val);
        } else if (val instanceof Number) {
            // Narrowing truncates and can wrap: a Double 3.9 gives 3, and a Long 4294967297 gives
            // 1.
            return ((Number) val).intValue();
        } else {
            throw new NumberFormatException("Can not convert "
                    + val.getClass().getSimpleName() + " to int.");
        }
    }

    public ExamStatus[] getStatuses() {
        return statuses;
    }

    public void setStatuses(ExamStatus[] sts) {
        statuses = sts;
    }

    public AcuityAnswer[] getAcuityAnswers() {
        return acuityAnswers;
    }

    public void setAcuityAnswers(final AcuityAnswer[] as) {
        acuityAnswers = as;
    }

    public String[] getModalities() {
        return modalities;
    }

    public void setModalities(final String[] mods) {
        modalities = mods;
    }

    public String[] getStationNames() {
        return stationNames;
    }

    public void setStationNames(final String[] stations) {
        stationNames = stations;
    }

    public ExplicitLink[] getExplicitLinks() {
        return explicitLinks;
    }

    public void setExplicitLinks(final ExplicitLink[] explicitLinks) {
        this.explicitLinks = explicitLinks;
    }

    public String list() {
        return list("\n", "\t");
    }

    public String list(final String newLine, final String indent) {
        StringBuilder sb = new StringBuilder();

        // Output starts with a header line holding the key, followed by one indented line per
        // present tag.
        sb.append("Exam ").append(key).append(newLine);

        for (Exam.Tag tag : Exam.Tag.values()) {
            if (values.containsKey(tag)) {
                Object value = values.get(tag);

                // StudyDateTimeLong is shown as its raw number followed by a formatted date in the
                // default time zone, reading the value as milliseconds since the epoch; the cast
                // requires the stored value to be a Long.
                if (value != null && tag == Exam.Tag.StudyDateTimeLong) {
                    value = value.toString() + " ("
                            + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((Long) value))
                            + ")";
                }

                sb.append(indent).append(tag.name()).append(" = ").append(value).append(newLine);
            }
        }

        // Array fields are printed only when non-null. Modalities and station names go on one line
        // each, space-separated with a trailing space, while statuses, acuity answers and links
        // get one line per element.
        if (modalities != null) {
            sb.append(indent).append("Modalities = ");
            for (String mod : modalities) {
                sb.append(mod).append(" ");
            }
            sb.append(newLine);
        }

        if (stationNames != null) {
            sb.append(indent).append("StationNames = ");
            for (String sn : stationNames) {
                sb.append(sn).append(" ");
            }
            sb.append(newLine);
        }

        if (statuses != null) {
            for (ExamStatus stat : statuses) {
                sb.append(indent).append("Status = DIM: ").append(stat.getDimensionId()).append(" ST: ")
                        .append(stat.getStatus());
                sb.append(" USR: ").append(stat.getUserName()).append(" NOTE: ").append(stat.getNotes())
                        .append(newLine);
            }
        }

        if (acuityAnswers != null) {
            for (AcuityAnswer a : acuityAnswers) {
                sb.append(indent).append("AcuityAnswer = NAME: ").append(a.getName()).append(" VAL: ")
                        .append(a.getAnswer());
                sb.append(" FACTOR: ").append(a.getFactor()).append(newLine);
            }
        }

        if (explicitLinks != null) {
            for (ExplicitLink link : explicitLinks) {
                sb.append(indent).append("ExplicitLink = WL: ").append(link.getWorklistId()).append(" USER: ")
                        .append(link.getUserName());
                sb.append(" TIME: ").append(link.getCreateTime()).append(newLine);
            }
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        // Returns only the key, such as "S:1.2"; list gives the full detail.
        return getKey();
    }

    // Common methods.
    public static String serialize(Exam[] exams) throws Exception {
        return MPSerializer.serialize(exams);
    }

    public static Exam[] deserialize(String content) throws Exception {
        Exam[] exams = MPDeserializer.deserialize(content, Exam[].class);

        // A null result from the deserializer becomes an empty array, so callers can iterate
        // without a null check.
        return (exams == null) ? new Exam[0] : exams;
    }

}
