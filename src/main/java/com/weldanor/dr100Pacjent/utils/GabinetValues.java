/*
 * Holds two millisecond timings: a five-second wait between clicks and a ten-second timeout.
 */
package com.weldanor.dr100Pacjent.utils;

public class GabinetValues {
    public static final int WAIT_FOR_NEXT_CLICK_TIME_IN_MILLIS = 5000;
    public static final int TIMEOUT_VALUE_IN_MILLIS = 10 * 1000; //10 sekund
}
