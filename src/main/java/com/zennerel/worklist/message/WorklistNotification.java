/*
 * Abstract base of messages sent to clients, holding the worklist instance ID each one concerns;
 * its toString returns a bare fragment that subclasses wrap in their own braces.
 */
package com.zennerel.worklist.message;

import com.torvodor.util.MPSerializer;

@MPSerializer.BaseSerialized
public abstract class WorklistNotification {

	private String worklistInstanceID;

	public WorklistNotification() {}

	public WorklistNotification(String worklistInstanceID) {
		this.worklistInstanceID = worklistInstanceID;
	}

	public String getWorklistInstanceID() {
		return worklistInstanceID;
	}

	public void setWorklistInstanceID(String worklistInstanceID) {
		this.worklistInstanceID = worklistInstanceID;
	}

	@Override
	public String toString() {
		return "worklistInstanceID=" + worklistInstanceID;
	}
}
