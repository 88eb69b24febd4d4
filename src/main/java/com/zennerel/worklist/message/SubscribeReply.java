/*
 * Reply to a subscription that either accepts it with a ping interval or rejects it with a reason.
 */
package com.zennerel.worklist.message;

/**
 * Sent back to subscribing client
 */
public class SubscribeReply extends WorklistNotification {

	private String rejectReason;
	private int pingIntervalInSecond;

	public SubscribeReply() { }

	/**
	 * Passes a null reason, so the reply counts as a success.
	 */
	public SubscribeReply(String instanceID, int pingInterval) {
		this(instanceID, null);
		this.pingIntervalInSecond = pingInterval;
	}
	public SubscribeReply(String instanceID, String rejectReason) {
		super(instanceID);
		this.rejectReason = rejectReason;
	}

	/**
	 * Success depends on the reason alone, so setting a reason later turns an accepted reply into
	 * a rejection.
	 */
	public boolean isSuccess() { return rejectReason == null; }
	
	public String getRejectReason() { return rejectReason; }

	public void setRejectReason(String rejectReason) { this.rejectReason = rejectReason; }

	public int getPingIntervalInSecond() {
		return pingIntervalInSecond;
	}

	public void setPingIntervalInSecond(int pingInterval) {
		this.pingIntervalInSecond = pingInterval;
	}

	@Override
	public String toString() {
		return "SubscribeReply{" +
				super.toString() +
				", rejectReason = " + rejectReason +
				", ping interval in seconds: " + pingIntervalInSecond +
				'}';
	}
}
