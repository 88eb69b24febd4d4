/*
 * Checked exception holding only a message; only this package can construct it.
 */
package com.torvodor.dicomproxy;

public class DICOMHeaderReaderException  extends Exception {

    private static final long serialVersionUID = -8375493530564352352L;

    DICOMHeaderReaderException(String theMessage)
    {
        super(theMessage);
    }
}
