package com.branovex.backgrounderaser.utils

/**
 * Ad switches. Each starts on and is replaced by its remote config key after each successful fetch.
 */
object AdsUtil {
    const val REMOTE_SPLASH = "show_splash"
    const val REMOTE_REWARD_ADS = "show_ads_reward"
    const val REMOTE_INTER_HOME = "show_inter_home"
    const val REMOTE_INTER_ORTHER_APP = "show_inter_other_app"
    const val INLINE_BANNER = "inline_banner"

    var showSplash = true
    var showAdsReward = true
    var showInterHome = true
    var isShowInterOtherApp = true
    var showInlineBanner = true

    fun isShowAdsReward(): Boolean = showAdsReward

    fun isShowInterHome(): Boolean = showInterHome
}
