/*
 * Confirms an unsubscription; it carries only the worklist instance ID it refers to.
 */
package com.zennerel.worklist.message;

public class UnsubscribeReply extends WorklistNotification {

    public UnsubscribeReply() { }

    public UnsubscribeReply(String worklistInstanceID) {
        super(worklistInstanceID);
    }

    @Override
    public String toString() {
        return "UnsubscribeReply{" + super.toString() + '}';
    }
}
