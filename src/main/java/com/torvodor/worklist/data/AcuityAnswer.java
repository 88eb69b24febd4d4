/*
 * Carries an acuity answer as a name, the answer text and a numeric factor; no setters exist, so
 * fields come from the three-argument constructor or from deserialization through the empty one.
 */
package com.torvodor.worklist.data;

import com.torvodor.util.MPSerializer;

@MPSerializer.FieldsDefaultNull
public class AcuityAnswer {

    private String name;
    private String answer;
    private double factor;

    //Empty constructor for de-serialization.
    public AcuityAnswer() {
    }

    public AcuityAnswer(final String name, final String answer, final double factor) {
        this.name = name;
        this.answer = answer;
        this.factor = factor;
    }

    public String getName() {
        return name;
    }

    public String getAnswer() {
        return answer;
    }

    public double getFactor() {
        return factor;
    }
}
