/*
 * Notification that a worklist definition changed, naming the affected worklist, the event, the
 * instance IDs whose subscriptions were dropped and whether only columns changed.
 */
package com.zennerel.worklist.message;

import java.util.ArrayList;
import java.util.List;

public class WorklistDefChanged extends WorklistNotification {

	private int affectedWorklistID;
	private String eventID;
	/**
	 * Starts as an empty list for the no-argument constructor; the other constructors replace it
	 * with the caller's list as given.
	 */
	private List<String> unsubscribedWorklistInstanceID = new ArrayList<String>();
	private boolean columnsChangeOnly;

	public WorklistDefChanged() {
	}

	public WorklistDefChanged(int affectedWorklistID, String eventID, List<String> unsubscribedWorklistInstanceID) {
		this(affectedWorklistID, eventID, unsubscribedWorklistInstanceID, false);
	}

	public WorklistDefChanged(int affectedWorklistID, String eventID, List<String> unsubscribedWorklistInstanceID, boolean columnsChangeOnly) {
		// No instance ID is passed, so the inherited one stays null and the affected worklist ID
		// identifies the change.
		super();
		this.affectedWorklistID = affectedWorklistID;
		this.eventID = eventID;
		this.unsubscribedWorklistInstanceID = unsubscribedWorklistInstanceID;
		this.columnsChangeOnly = columnsChangeOnly;
	}

	@Override
	public String toString() {
		return "WorklistDefChanged{" +
				", Worklist ID = " + affectedWorklistID +
				", Event ID = " + eventID +
				", Unsubscribed worklist instanceid = " + unsubscribedWorklistInstanceID.toString() +
				", Is column definition alone changed = " + columnsChangeOnly + "}";
	}

	public int getAffectedWorklistID() {
		return affectedWorklistID;
	}

	public String getEventID() {
		return eventID;
	}

	public List<String> getUnsubscribedWorklistInstanceID() {
		return unsubscribedWorklistInstanceID;
	}

	public boolean isColumnsChangeOnly() {
		return columnsChangeOnly;
	}
}
