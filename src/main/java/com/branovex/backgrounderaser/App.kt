/*
 * Application class built on the ads library's base application. onCreate publishes the instance
 * statically, keeps the splash and the ads SDK's own activity out of AppOpenManager's resume
 * handling, and sets up the shared preferences helper. The overrides answer the base class's
 * configuration queries, and isValidContinueClick is a process-wide click debounce backed by
 * companion state.
 */
package com.branovex.backgrounderaser

import android.os.SystemClock
import android.view.View
import com.ads.control.AdsMultiDexApplication
import com.ads.control.AppOpenManager
import com.branovex.backgrounderaser.utils.SharePreferencesManager
import com.google.android.gms.ads.AdActivity

class App : AdsMultiDexApplication() {
    companion object {
        lateinit var instance: App
        /**
         * Elapsed-realtime of the last accepted click, shared by every caller; starting at 0 lets
         * the first call pass.
         */
        private var mLastClickTimeListViewItem: Long = 0
        private const val DELAY_TIME_ITEM_CONTINUE_CLICKED: Long = 300
        var performingClick = false
    }

    override fun onCreate() {
        super.onCreate()

        instance = this
        AppOpenManager.getInstance().disableAppResumeWithActivity(SplashActivity::class.java)
        AppOpenManager.getInstance().disableAppResumeWithActivity(AdActivity::class.java)
        SharePreferencesManager.initializeInstance(this)

    }

    override fun enableAdjust(): Boolean {
        return true
    }

    override fun getAdjustToken(): String {
        return "YOUR_ADJUST_TOKEN"
    }

    override fun enableAdsResume(): Boolean {
        return true
    }

    override fun getOpenAppAdId(): String {
        return "YOUR_OPEN_APP_AD_ID"
    }

    override fun getListTestDeviceId(): List<String> {
        val list = ArrayList<String>()
        list.add("71EE5E1FE7387B101A4E97B7455C7E8D")
        list.add("2749DE96DA654B83523619E83F97AEF9")
        list.add("4BD458E9A3110FE16EA87467CD87348D")
        list.add("D8185E59A643A62B3E4930896D04E8C6")
        list.add("1AB1217C2EE935D73D24939FCF65AF1C")
        return list
    }

    /**
     * Accepts a click only if 300 ms have passed since the last accepted one, and rejected calls
     * leave the timestamp alone. Example: a click accepted at 1000, then a call at 1250 gives
     * false and a call at 1300 gives true.
     */
    fun isValidContinueClick(v: View?, disable: Boolean = true): Boolean {
        if (SystemClock.elapsedRealtime() - mLastClickTimeListViewItem < DELAY_TIME_ITEM_CONTINUE_CLICKED) {
            return false
        }
        // cho element bi disable trong khoang thoi gian, khong cho phep click lien tuc
        if (v != null && v.isEnabled) {
            // A view that is already disabled is not touched, so no re-enable is posted for it.
            v.isEnabled = false
            v.postDelayed({ v.isEnabled = true },
                DELAY_TIME_ITEM_CONTINUE_CLICKED
            )
        }

        mLastClickTimeListViewItem = SystemClock.elapsedRealtime()
        return true
    }
}
