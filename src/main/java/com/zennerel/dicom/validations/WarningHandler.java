/*
 * Prints warnings to standard output with the current date and the location the caller gives,
 * optionally naming the ignored throwable.
 */
package com.zennerel.dicom.validations;

import java.util.Date;

public class WarningHandler {


    // public static methods
    public static void handle(String where, Throwable ignored) {

        System.out.println("WARN: " + new Date() + " " + where + " ignored " + ignored);
    }

    public static void handle(String where) {
        System.out.println("WARN: " + new Date() + " " + where);
    }
}
