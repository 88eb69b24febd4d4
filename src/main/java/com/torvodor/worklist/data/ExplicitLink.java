/*
 * Links a user to a worklist by id, with a creation time; it is filled by the three-argument
 * constructor or by deserialization through the empty one, and offers only getters after that.
 */
package com.torvodor.worklist.data;

import com.torvodor.util.MPSerializer;

@MPSerializer.FieldsDefaultNull
public class ExplicitLink {

    private int worklistId;
    private String userName;
    private long createTime;

    //Empty constructor for de-serialization.
    public ExplicitLink() {
    }

    public ExplicitLink(final int worklistId, final String userName, final long createTime) {
        this.worklistId = worklistId;
        this.userName = userName;
        this.createTime = createTime;
    }

    public int getWorklistId() {
        return worklistId;
    }

    public String getUserName() {
        return userName;
    }

    public long getCreateTime() {
        return createTime;
    }
}
