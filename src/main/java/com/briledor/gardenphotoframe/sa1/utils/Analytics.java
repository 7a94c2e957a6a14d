/*
 * A singleton that only writes each event name to the info log under the tag Analytics; the
 * context given to getInstance is ignored.
 */
package com.briledor.gardenphotoframe.sa1.utils;

import android.content.Context;
import android.util.Log;

/**
 * Records the app's events. There is no analytics service here: events go to the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static Analytics instance;

    private Analytics() {
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void logEvent(String event) {
        Log.i(TAG, event);
    }
}
