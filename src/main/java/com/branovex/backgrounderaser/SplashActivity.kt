/*
 * Launch screen that sets the locale, starts a Remote Config fetch, configures ads and preloads
 * the shared interstitial, then routes once after a one-second timer. Without intent data it runs
 * the splash interstitial and opens MainActivity when that ad closes or fails to load. With data
 * it waits five more seconds, optionally shows the cached interstitial, and opens
 * EraserActivityNew with the resolved image path. A successful fetch copies Remote Config flags
 * into AdsUtil, and the data branch reads them when its wait ends. The timer and handler are
 * fields so that a back press can cancel pending routing.
 */
package com.branovex.backgrounderaser

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.Window
import android.view.WindowManager
import com.ads.control.Admod
import com.ads.control.funtion.AdCallback
import com.branovex.backgrounderaser.blaending.MainActivity
import com.branovex.backgrounderaser.eraser.EraserActivityNew
import com.branovex.backgrounderaser.utils.AdsUtil
import com.branovex.backgrounderaser.utils.BitmapUtils
import com.branovex.backgrounderaser.utils.StorageCommon
import com.branovex.backgrounderaser.utils.Utility
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class SplashActivity : BaseActivity() {
    private var countDownTimer: CountDownTimer? = null
    /**
     * Posts the five-second wait of the data branch; the no-arg constructor binds it to the looper
     * of the thread constructing the activity, the main thread.
     */
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, since Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)
        val mContext = this
        Utility.setLocale(mContext)
        setupRemoteConfig()
        // Preloads only when StorageCommon holds no interstitial; the data branch clears it once
        // it is shown and closed, so the next launch with data loads a fresh one.
        if (StorageCommon.getInstance().interOpenOther == null)
            Admod.getInstance().getInterstitalAds(this, "YOUR_INTER_OPEN_OTHER_AD_ID",
                object : AdCallback() {
                    override fun onInterstitialLoad(interstitialAd: InterstitialAd) {
                        super.onInterstitialLoad(interstitialAd)
                        StorageCommon.getInstance().interOpenOther = interstitialAd
                    }
                })

        Admod.getInstance().setOpenActivityAfterShowInterAds(true)
        initAds()

        // One second in total with a tick equal to it; onTick does nothing and routing happens in
        // onFinish.
        countDownTimer = object : CountDownTimer(1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                if (intent.data == null) {
                    openAdSplash()
                } else {
                    // AdsUtil.isShowInterOtherApp is read when the five seconds end, about six
                    // after start, so a fetch that completed by then decides the branch; otherwise
                    // AdsUtil's current value does.
                    handler.postDelayed({
                        if (AdsUtil.isShowInterOtherApp) {
                            Admod.getInstance()
                                .forceShowInterstitial(this@SplashActivity,
                                    StorageCommon.getInstance().interOpenOther,
                                    object : AdCallback() {
                                        override fun onAdClosed() {
                                            startFromOther()
                                            // Cleared after routing so the next launch with data
                                            // loads a fresh ad.
                                            StorageCommon.getInstance().interOpenOther = null
                                        }
                                    })
                        } else {
                            startFromOther()
                        }
                    }, 5000)
                }
            }
        }
        countDownTimer?.start()
        try {
            // Logs a Base64 SHA-1 hash of each signing certificate; lookup failures are swallowed
            // so startup continues.
            val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            for (signature: Signature in info.signatures) {
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d("KeyHashFBBackground:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {

        } catch (e: NoSuchAlgorithmException) {

        }
    }

    fun startFromOther() {
        // intent.data!! throws if there is no data; the only caller in this class is the data
        // branch. The path is read before the local intent below shadows Activity.intent.
        val path = BitmapUtils.getPath(this, intent.data!!)
        val intent = Intent(this, EraserActivityNew::class.java)
        intent.putExtra("pathImage", path)
        intent.putExtra("isFromOther", true)
        startActivity(intent)
        // Finishing keeps the back stack from returning to the splash.
        finish()
    }

    fun setupRemoteConfig() {
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        // Values are fetched at most hourly. AdsUtil takes the active values after every
        // successful fetch, changed or not, and this can happen after the timer has already routed.
        mFirebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    fetchDataRemote(mFirebaseRemoteConfig)
                } else {
                    Log.e("FirebaseRemote", "fetch error")
                }
            }
    }

    /**
     * Each flag takes the active config value; keys with no remote or default value read as false.
     */
    private fun fetchDataRemote(mFirebaseRemoteConfig: FirebaseRemoteConfig) {
        AdsUtil.showSplash = mFirebaseRemoteConfig.getBoolean(AdsUtil.REMOTE_SPLASH)
        AdsUtil.showAdsReward = mFirebaseRemoteConfig.getBoolean(AdsUtil.REMOTE_REWARD_ADS)
        AdsUtil.showInterHome = mFirebaseRemoteConfig.getBoolean(AdsUtil.REMOTE_INTER_HOME)
        AdsUtil.isShowInterOtherApp = mFirebaseRemoteConfig.getBoolean(AdsUtil.REMOTE_INTER_ORTHER_APP)
        AdsUtil.showInlineBanner = mFirebaseRemoteConfig.getBoolean(AdsUtil.INLINE_BANNER)
    }

    private fun initAds() {
        // Uses the same five IDs that App.getListTestDeviceId returns.
        Admod.getInstance().init(this, listTestDeviceId)
        Admod.getInstance().setFan(true)
        Admod.getInstance().setAppLovin(true)
        Admod.getInstance().setColony(true)
        Admod.getInstance().setNumToShowAds(2)
    }

    /**
     * Builds a new list on each read.
     */
    private val listTestDeviceId: List<String>
        get() {
            val list: MutableList<String> = ArrayList()
            list.add("71EE5E1FE7387B101A4E97B7455C7E8D")
            list.add("2749DE96DA654B83523619E83F97AEF9")
            list.add("4BD458E9A3110FE16EA87467CD87348D")
            list.add("D8185E59A643A62B3E4930896D04E8C6")
            list.add("1AB1217C2EE935D73D24939FCF65AF1C")
            return list
        }

    fun openAdSplash() {
        Admod.getInstance().loadSplashInterstitalAds(this,
            "YOUR_INTER_SPLASH_AD_ID",
            30000,
            5000,
            object : AdCallback() {
                // Both the closed and failed-to-load callbacks open MainActivity and finish, so
                // either outcome leaves the splash.
                override fun onAdClosed() {
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                }

                override fun onAdFailedToLoad(i: LoadAdError?) {
                    super.onAdFailedToLoad(i)
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                }
            })
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        super.onBackPressed()
        // Cancelling the timer and the posted wait stops either from starting another screen
        // after the user has backed out.
        countDownTimer?.cancel()
        // A null token removes every pending post on this handler, including the five-second
        // routing.
        handler.removeCallbacksAndMessages(null)
    }
}
