// Stand-in for the ad library's reward callback (com.ads.control, not served).
package com.ads.control.funtion;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface RewardCallback {
    void onUserEarnedReward(RewardItem rewardItem);

    void onRewardedAdFailedToShow(int codeError);

    void onRewardedAdClosed();
}
