package com.weldanor.utils.api;

/**
 * How a server request ended. SPECIAL_ERROR and SPECIAL_ERROR_2 are the request's own refusals
 * (e.g. a login without the needed subscription, a visit term already taken).
 */
public enum ApiTokenValues
{
    SUCCESS_TOKEN,
    UNAUTHORIZED_TOKEN,
    FORBIDDEN_TOKEN,
    SERVER_ERROR_TOKEN,
    UNKNOWN_ERROR_TOKEN,
    NO_INTERNET_CONNECTION,
    SPECIAL_ERROR,
    SPECIAL_ERROR_2
}
