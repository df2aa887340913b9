package com.branovex.backgrounderaser.utils;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Process-wide holder with one InterstitialAd per named slot. Each getter returns null until its
 * matching setter has been called. A setter simply overwrites the previous reference, so an ad
 * stored in one place can be read from any other place that calls getInstance.
 */
public class StorageCommon {

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static StorageCommon getInstance() {
        // Lazy creation on the first call. The instance lives in a static field, so the stored ads
        // persist until the process ends.
        if (INSTANCE == null) {
            INSTANCE = new StorageCommon();
        }
        return INSTANCE;
    }

    private static volatile StorageCommon INSTANCE;


    /**
     * Private so that getInstance is the only way to reach the shared slots.
     */
    private StorageCommon(){}
    /**
     * All slots start as null.
     */
    private InterstitialAd mInterInsert;
    private InterstitialAd mInterDiscard;
    private InterstitialAd mInterstitialBlendDone;
    private InterstitialAd mInterstitialAdHome;
    private InterstitialAd mInterstitialBackgroundDone;
    private InterstitialAd mInterstitialCameraGallery;
    private InterstitialAd interOpenOther;

    /**
     * Gets m inter insert.
     *
     * @return the m inter insert
     */
    public InterstitialAd getmInterInsert() {
        return mInterInsert;
    }

    /**
     * Sets m inter insert.
     *
     * @param mInterInsert the m inter insert
     */
    public void setmInterInsert(InterstitialAd mInterInsert) {
        // Passing null empties the slot, and later reads then return null.
        this.mInterInsert = mInterInsert;
    }

    /**
     * Gets m inter discard.
     *
     * @return the m inter discard
     */
    public InterstitialAd getmInterDiscard() {
        return mInterDiscard;
    }

    /**
     * Sets m inter discard.
     *
     * @param mInterDiscard the m inter discard
     */
    public void setmInterDiscard(InterstitialAd mInterDiscard) {
        this.mInterDiscard = mInterDiscard;
    }

    /**
     * Gets m interstitial blend done.
     *
     * @return the m interstitial blend done
     */
    public InterstitialAd getmInterstitialBlendDone() {
        return mInterstitialBlendDone;
    }

    /**
     * Sets m interstitial blend done.
     *
     * @param mInterstitialBlendDone the m interstitial blend done
     */
    public void setmInterstitialBlendDone(InterstitialAd mInterstitialBlendDone) {
        this.mInterstitialBlendDone = mInterstitialBlendDone;
    }

    /**
     * Gets m interstitial home.
     *
     * @return the m interstitial home
     */
    public InterstitialAd getmInterstitialHome() {
        return mInterstitialAdHome;
    }

    /**
     * Sets m interstitial home.
     *
     * @param mInterstitialAdHome the m interstitial ad home
     */
    public void setmInterstitialHome(InterstitialAd mInterstitialAdHome) {
        this.mInterstitialAdHome = mInterstitialAdHome;
    }

    /**
     * Gets m interstitial background done.
     *
     * @return the m interstitial background done
     */
    public InterstitialAd getmInterstitialBackgroundDone() {
        return mInterstitialBackgroundDone;
    }

    /**
     * Sets m interstitial background done.
     *
     * @param mInterstitialBackgroundDone the m interstitial background done
     */
    public void setmInterstitialBackgroundDone(InterstitialAd mInterstitialBackgroundDone) {
        this.mInterstitialBackgroundDone = mInterstitialBackgroundDone;
    }

    /**
     * Gets m interstitial camera gallery.
     *
     * @return the m interstitial camera gallery
     */
    public InterstitialAd getmInterstitialCameraGallery() {
        return mInterstitialCameraGallery;
    }

    /**
     * Sets m interstitial camera gallery.
     *
     * @param mInterstitialCameraGallery the m interstitial camera gallery
     */
    public void setmInterstitialCameraGallery(InterstitialAd mInterstitialCameraGallery) {
        this.mInterstitialCameraGallery = mInterstitialCameraGallery;
    }

    /**
     * Gets inter open other.
     *
     * @return the inter open other
     */
    public InterstitialAd getInterOpenOther() {
        return interOpenOther;
    }

    /**
     * Sets inter open other.
     *
     * @param interOpenOther the inter open other
     */
    public void setInterOpenOther(InterstitialAd interOpenOther) {
        this.interOpenOther = interOpenOther;
    }
}
