/*
 * Asks to drop one client's subscription to the given worklist instance ID.
 */
package com.zennerel.worklist.message;

public class UnsubscribeRequest extends WorklistRequest {

    public UnsubscribeRequest() { /* For deserialization */ }

    public UnsubscribeRequest(String clientID, String worklistInstanceID) {
        super(clientID, worklistInstanceID);
    }
}
