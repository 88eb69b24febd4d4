/*
 * Notification reporting how many exams a worklist instance holds and whether that number passed a
 * limit; ExamContent builds on it to add the exams.
 */
package com.zennerel.worklist.message;

public class ExamCount extends WorklistNotification {

    private int worklistExamCount;
    private boolean overLimit;

    public ExamCount() {
        super();
    }

    public ExamCount(String instanceID, int worklistExamCount, boolean overLimit) {
        super(instanceID);
        this.worklistExamCount = worklistExamCount;
        this.overLimit = overLimit;
    }

    public boolean isOverLimit() {
        return overLimit;
    }

    public void setOverLimit(boolean overLimit) {
        this.overLimit = overLimit;
    }

    public int getWorklistExamCount() {
        return worklistExamCount;
    }

    public void setWorklistExamCount(int worklistExamCount) {
        this.worklistExamCount = worklistExamCount;
    }

    @Override
    public String toString() {
        // Embeds the parent's fragment, so output reads like ExamCount{worklistInstanceID=abc,
        // worklistExamCount = 12, overLimit = false}.
        return "ExamCount{" + super.toString() +
                ", worklistExamCount = " + worklistExamCount +
                ", overLimit = " + overLimit +
                '}';
    }
}
