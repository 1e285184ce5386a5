/*
 * Holds one shared constant: the order amount as a string of digits.
 */
package com.elmero.doctor.wx;

public class Constants {

    /** price of the full version in fen (198 yuan) */
    public static final String amount = "19800";
}
