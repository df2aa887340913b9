// Stand-in for the Google Mobile Ads native ad (not served): none is ever loaded.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public void destroy() {
    }
}
