/*
 * Holds one process-wide preferences file named after the package. It is built on the first
 * initializeInstance call; later calls do nothing.
 */
package com.branovex.backgrounderaser.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide holder of the app's default preferences, created once when the app starts.
 */
public class SharePreferencesManager {
    private static SharePreferencesManager instance;
    private final SharedPreferences preferences;

    private SharePreferencesManager(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The method is synchronized so that two threads calling at once cannot both create the
     * instance.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            // The application context is used so the holder does not keep an activity alive.
            instance = new SharePreferencesManager(context.getApplicationContext());
        }
    }
}
