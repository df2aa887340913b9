// Stand-in for the ad library's Application base (com.ads.control, not served): it only holds the
// settings the app overrides; no ad SDK starts.
package com.ads.control;

import android.app.Application;

import java.util.List;

public abstract class AdsMultiDexApplication extends Application {
    public abstract boolean enableAdjust();

    public abstract String getAdjustToken();

    public abstract boolean enableAdsResume();

    public abstract String getOpenAppAdId();

    public abstract List<String> getListTestDeviceId();
}
