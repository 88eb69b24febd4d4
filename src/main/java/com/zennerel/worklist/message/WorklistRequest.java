/*
 * Abstract base of client requests, carrying the sending client process's ID and the worklist
 * instance ID the request targets.
 */
package com.zennerel.worklist.message;

import com.torvodor.util.MPSerializer;

@MPSerializer.BaseSerialized
public abstract class WorklistRequest {

	private String clientID;	//instance ID for client process
	private String worklistInstanceID;

	public WorklistRequest() {}

	public WorklistRequest(String clientID, String worklistInstanceID) {
		this.clientID = clientID;
		this.worklistInstanceID = worklistInstanceID;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getWorklistInstanceID() {
		return worklistInstanceID;
	}

	public void setWorklistInstanceID(String worklistInstanceID) {
		this.worklistInstanceID = worklistInstanceID;
	}

	@Override
	public String toString() {
		// Uses the runtime class name, so subclasses without their own toString, such as
		// UnsubscribeRequest, print under their own name.
		return getClass().getSimpleName() + "{" +
				"clientID='" + clientID + '\'' +
				", worklistInstanceID='" + worklistInstanceID + '\'' +
				'}';
	}
}
