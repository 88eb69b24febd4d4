/*
 * Notification that names, by its key, one exam removed from the worklist instance given by the
 * inherited instance ID.
 */
package com.zennerel.worklist.message;

public class ExamRemoved extends WorklistNotification {
	
	private String examKey;

	public ExamRemoved() { }

	public ExamRemoved(String instanceID, String examKey) {
		super(instanceID);
		this.examKey = examKey;
	}

	public String getExamKey() {
		return examKey;
	}

	public void setExamKey(String examKey) {
		this.examKey = examKey;
	}

	@Override
	public String toString() {
		return "ExamRemoved{" + 
			super.toString() +
			", examKey = " + examKey + 
			'}';
	}
}
