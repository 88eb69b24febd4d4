/*
 * Combines Cloneable and Serializable and makes clone publicly callable.
 */
package com.zennerel.dicom.validations;

import java.io.Serializable;

public interface Utilable extends Cloneable, Serializable {

    Object clone();
}
