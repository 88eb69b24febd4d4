/*
 * Wraps a payload with the client id and subscription channel it is addressed to. The constants
 * give the fixed channel names that callers put in subscriptionID, such as a broadcast channel or
 * a client-command channel. Every field has a setter, so the object can be built empty and filled
 * in later.
 */
package com.zennerel.notifications;

import com.torvodor.util.MPSerializer;

@MPSerializer.FieldsDefaultNull
public class NotificationMessage {
    public static final String BROADCAST_SUBSCRIPTION = "BROADCAST";
    public static final String CONNECTION_SUBSCRIPTION = "COMET";
    public static final String WORKLISTS_SUBSCRIPTION = "WORKLISTS";
    public static final String CLIENT_COMMAND_SUBSCRIPTION = "CLIENT_CMD";

    private String clientID;
    private String subscriptionID;
    /**
     * Any object type is allowed here, and toString prints it through the payload's own toString.
     */
    private Object payload;

    public NotificationMessage() {}

    public NotificationMessage(String clientID, String subscriptionID, Object payload) {
        this.clientID = clientID;
        this.subscriptionID = subscriptionID;
        this.payload = payload;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public String getSubscriptionID() {
        return subscriptionID;
    }

    public void setSubscriptionID(String subscriptionID) {
        this.subscriptionID = subscriptionID;
    }

    @Override
    public String toString() {
        return "NotificationMessage{" +
                "clientID='" + clientID + '\'' +
                ", subscriptionID='" + subscriptionID + '\'' +
                ", payload=" + payload +
                '}';
    }
}
