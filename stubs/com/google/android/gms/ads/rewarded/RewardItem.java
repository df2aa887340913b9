// Stand-in for the Google Mobile Ads reward item (not served): no reward ad ever shows.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
