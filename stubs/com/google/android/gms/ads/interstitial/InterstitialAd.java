// Stand-in for the Google Mobile Ads interstitial (not served): none is ever loaded.
package com.google.android.gms.ads.interstitial;

public class InterstitialAd {
}
