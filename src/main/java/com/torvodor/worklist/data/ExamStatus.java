/*
 * Records the status of an exam in one status dimension, with a user name and notes; values come
 * from the four-argument constructor or, through the empty constructor, from deserialization, and
 * only getters follow.
 */
package com.torvodor.worklist.data;

import com.torvodor.util.MPSerializer;

@MPSerializer.FieldsDefaultNull
public class ExamStatus {

    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int dimensionId;
    private String status;
    private String userName;
    private String notes;

    //Empty constructor for de-serialization.
    public ExamStatus() {
    }

    public ExamStatus(final int dimensionId, final String status, final String userName, final String notes) {
        this.dimensionId = dimensionId;
        this.status = status;
        this.userName = userName;
        this.notes = notes;
    }

    public int getDimensionId() {
        return dimensionId;
    }

    public String getStatus() {
        return status;
    }

    public String getUserName() {
        return userName;
    }

    public String getNotes() {
        return notes;
    }
}
