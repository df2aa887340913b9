package com.branovex.backgrounderaser.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in the "setting" preferences file: the chosen language index and whether the
 * app has never had a language chosen yet.
 */
public class SharePreferenceUtils {
    private static final String PREFERENCES = "setting";
    private static final String LANGUAGE_INDEX = "LANGUAGE_INDEX";
    private static final String FIRST_RUN = "FIRST_RUN";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getLanguageIndex(Context context) {
        return getPreferences(context).getInt(LANGUAGE_INDEX, 0);
    }

    public static void saveLanguageIndex(Context context, int index) {
        getPreferences(context).edit().putInt(LANGUAGE_INDEX, index).apply();
    }

    /**
     * True until setFirstRun(false) is called.
     */
    public static boolean getFirstRun(Context context) {
        return getPreferences(context).getBoolean(FIRST_RUN, true);
    }

    public static void setFirstRun(Context context, boolean firstRun) {
        getPreferences(context).edit().putBoolean(FIRST_RUN, firstRun).apply();
    }
}
