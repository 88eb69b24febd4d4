/*
 * Notification that delivers a worklist instance's exams together with the count and over-limit
 * flag it inherits, so one message carries both the list and the totals.
 */
package com.zennerel.worklist.message;

import com.torvodor.worklist.data.Exam;

public class ExamContent extends ExamCount {

    private Exam[] exams;

    public ExamContent() {
        super();
    }

    public ExamContent(String instanceID, Exam[] exams, int worklistExamCount, boolean overLimit) {
        super(instanceID, worklistExamCount, overLimit);
        this.exams = exams;
    }

    public Exam[] getExams() {
        return exams;
    }

    public void setExams(Exam[] exams) {
        this.exams = exams;
    }

    @Override
    public String toString() {
        // Prints the array length, null as 0, not the exams themselves.
        return "ExamContent{" +
                " instanceID = " + getWorklistInstanceID() +
                ", worklistExamCount = " + getWorklistExamCount() +
                ", overLimit = " + isOverLimit() +
                ", " + (exams == null ? 0 : exams.length) + " exams }";
    }
}
