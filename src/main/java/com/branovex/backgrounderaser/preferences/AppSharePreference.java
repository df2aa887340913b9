/*
 * Keeps a rate counter and a show-rate flag in the private "MyPrefs" preferences file, through one
 * lazily created instance. Callers store the counter with putRateCount and the flag with
 * setShowRate; isShowRate reads both and decides from them.
 */
package com.branovex.backgrounderaser.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharePreference {
    private static final String APP_PREFERRENCES = "MyPrefs";
    private static final String RATE_COUNT = "RATE_COUNT";
    private static final String IS_SHOW_RATE = "IS_SHOW_RATE";
    private Context context;

    private static volatile AppSharePreference instance;

    /**
     * Only the first call stores its context. Later calls return that instance and ignore their
     * argument.
     */
    public static AppSharePreference getInstance(Context context) {
        if (null == instance) {
            instance = new AppSharePreference();
            instance.context = context;
        }
        return instance;
    }

    public void putRateCount(int count) {
        SharedPreferences sharedPref = context.getSharedPreferences(APP_PREFERRENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putInt(RATE_COUNT, count);
        ed.apply();

    }

    public int getRateCount() {
        SharedPreferences prefs = context.getSharedPreferences(APP_PREFERRENCES, Context.MODE_PRIVATE);
        // Returns 1 when no count has been saved yet.
        return prefs.getInt(RATE_COUNT, 1);
    }

    public boolean isShowRate() {
        SharedPreferences sharedPref = context.getSharedPreferences(APP_PREFERRENCES, Context.MODE_PRIVATE);
        int countRate = getRateCount();

        // Only these five counts defer to the stored flag, which defaults to false. For example,
        // count 4 with the flag never set returns false, while count 3 returns true.
        if (countRate == 2 || countRate == 4 || countRate == 6 || countRate == 8 || countRate == 10) {
            return sharedPref.getBoolean(IS_SHOW_RATE, false);

        }
        return true;

    }

    public void setShowRate(boolean isShow) {
        SharedPreferences sharedPref = context.getSharedPreferences(APP_PREFERRENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putBoolean(IS_SHOW_RATE, isShow);
        ed.apply();
    }

}
