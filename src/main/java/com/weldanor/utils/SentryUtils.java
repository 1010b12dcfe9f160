package com.weldanor.utils;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for error reporting. The reports go to an outside service (Sentry), which is not
 * rebuilt here: this writes each report, with its tags, to the Android log instead.
 */
public class SentryUtils
{
    private static final String TAG = "SENTRY";

    /**
     * An HTTP request that ended in an exception.
     */
    public static void logSentryHttpError(Context context, Throwable error, String category, String message, Map<String, String> tags)
    {
        Log.e(TAG, describe("HTTP", category, message, tags), error);
    }

    /**
     * An HTTP request that ended in an error response; error names it (e.g. the response type).
     */
    public static void logSentryHttpError(Context context, String error, String category, String message, Map<String, String> tags)
    {
        Log.e(TAG, describe("HTTP", category, message, tags) + " błąd: " + error);
    }

    /**
     * Any other failure.
     */
    public static void logSentryDefaultError(Context context, Throwable error, String category, String message, Map<String, String> tags)
    {
        Log.e(TAG, describe("ogólny", category, message, tags), error);
    }

    private static String describe(String kind, String category, String message, Map<String, String> tags)
    {
        return String.format("[%s] %s: %s, tagi: %s", kind, category, message, tags);
    }
}
