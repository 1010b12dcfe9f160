package com.weldanor.utils;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for analytics. The events go to an outside analytics service, which is not rebuilt
 * here: this application only writes each event to the Android log.
 */
public class TrackingApplication extends Application
{
    private static final String TAG = "TRACKER";

    public static void trackerEvent(String category, String action)
    {
        Log.i(TAG, String.format("%s: %s", category, action));
    }
}
