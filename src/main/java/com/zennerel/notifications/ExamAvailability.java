/*
 * Holds a read-only snapshot of how far one study has come to be available: its state, job queue
 * status, an availability flag and three instance counts. Values are set only through the full
 * constructor. The no-argument constructor leaves the strings null and the counts zero, and no
 * setters exist to fill them in afterwards.
 */
package com.zennerel.notifications;

public class ExamAvailability {

    private String studyInstanceUID;
    private String torvodorState;
    private String jobQueueStatus;
    /**
     * The flag is kept as a String, not a boolean, so callers compare its text.
     */
    private String isAvailable;
    private int totalInstances;
    private int availableInstances;
    /**
     * Counted separately from availableInstances, so it may be lower than that count.
     */
    private int availableViewableInstances;

    public ExamAvailability() {

    }

    public ExamAvailability(String studyUID, String torvodorState, String jobQueueStatus,
                            String isAvailable, int totalInstances, int availableInstances, int availableViewableInstances) {
        this.studyInstanceUID = studyUID;
        this.torvodorState = torvodorState;
        this.jobQueueStatus = jobQueueStatus;
        this.isAvailable = isAvailable;
        this.totalInstances = totalInstances;
        this.availableInstances = availableInstances;
        this.availableViewableInstances = availableViewableInstances;
    }

    public String getStudyInstanceUID() {
        return studyInstanceUID;
    }

    public String getTorvodorState() {
        return torvodorState;
    }

    public String getJobQueueStatus() {
        return jobQueueStatus;
    }


    public String getIsAvailable() {
        return isAvailable;
    }

    public int getTotalInstances() {
        return totalInstances;
    }

    public int getAvailableInstances() {
        return availableInstances;
    }

    public int getAvailableViewableInstances() {
        return availableViewableInstances;
    }
}
