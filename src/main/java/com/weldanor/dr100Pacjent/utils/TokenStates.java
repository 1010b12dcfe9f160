/*
 * Names four failure kinds: unauthorized, server error, unknown error and no connection.
 */
package com.weldanor.dr100Pacjent.utils;

public enum TokenStates {
    UNAUTHORIZED_TOKEN, SERVER_ERROR_TOKEN, UNKNOWN_ERROR_TOKEN, NO_INTERNET_CONNECTION
}
