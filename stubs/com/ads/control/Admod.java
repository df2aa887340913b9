// Stand-in for the ad library (com.ads.control.Admod, not served): no ad ever loads. Every load
// reports failure to its callback, showing an interstitial that is not there closes it at once so
// the flow goes on, a reward ad fails to show, and the rest does nothing.
package com.ads.control;

import android.app.Activity;
import android.content.Context;

import com.ads.control.funtion.AdCallback;
import com.ads.control.funtion.RewardCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

public class Admod {
    private static Admod instance;

    public static Admod getInstance() {
        if (instance == null) {
            instance = new Admod();
        }
        return instance;
    }

    public void init(Context context, List<String> testDeviceIds) {
    }

    public void setFan(boolean enable) {
    }

    public void setAppLovin(boolean enable) {
    }

    public void setColony(boolean enable) {
    }

    public void setNumToShowAds(int count) {
    }

    public void setOpenActivityAfterShowInterAds(boolean open) {
    }

    public void loadBanner(Activity activity, String id) {
    }

    public void initRewardAds(Context context, String id) {
    }

    public void getInterstitalAds(Context context, String id, AdCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(3, "No ad config."));
    }

    public void loadSplashInterstitalAds(Context context, String id, long timeOut, long timeDelay, AdCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(3, "No ad config."));
    }

    public void loadNativeAd(Context context, String id, AdCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(3, "No ad config."));
    }

    public void forceShowInterstitial(Context context, InterstitialAd ad, AdCallback callback) {
        callback.onAdClosed();
    }

    public void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
    }

    public void showRewardAds(Activity activity, RewardCallback callback) {
        callback.onRewardedAdFailedToShow(0);
    }
}
