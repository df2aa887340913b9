/*
 * Shows the finished image and lets the user send it to other apps or return to MainActivity.
 * onCreate sets the layout, starts a native ad load into a placeholder, wires the views in init,
 * and preloads an interstitial into the StorageCommon slot only when that slot is empty; the home
 * button later shows the ad from that slot and then clears it. The image comes from
 * BlendingActivity.resultBitmap unless the "way" extra is "addBack". The social buttons write that
 * bitmap to a PNG and share it, while the share button offers the file named by the "path" extra.
 * The rating helpers pass a rating above 3 on to an in-app review request.
 */
package com.branovex.backgrounderaser.blaending

import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.ads.control.Admod
import com.ads.control.funtion.AdCallback
import com.branovex.backgrounderaser.BaseActivity
import com.branovex.backgrounderaser.R
import com.branovex.backgrounderaser.eraser.EraserActivityNew
import com.branovex.backgrounderaser.preferences.AppSharePreference
import com.branovex.backgrounderaser.utils.AdsUtil
import com.branovex.backgrounderaser.utils.StorageCommon
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.rate.control.CallbackListener
import com.rate.control.funtion.RateUtils

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList

class ShareActivity : BaseActivity() {
    /**
     * Shown in both preview views and compressed by shareSocial; init assigns it only when "way"
     * is not "addBack", so otherwise it stays null.
     */
    var bitmap: Bitmap? = null
    var filename: String? = null
    var ttf: Typeface? = null
    var ttf1: Typeface? = null
    lateinit var share: ImageView
    lateinit var ivInstagram: ImageView
    lateinit var ivFacebook: ImageView
    lateinit var ivWhatApp: ImageView
    lateinit var ivMessenger: ImageView
    lateinit var ivTwiter: ImageView
    /**
     * Filled from the "path" extra in init, but the share button reads the extra again instead of
     * this field.
     */
    private var path: String? = null
    lateinit var image: ImageView
    lateinit var rlMinimum: RelativeLayout
    lateinit var frMinimum: FrameLayout
    lateinit var home: ImageButton
    /**
     * The click listeners in init swap between this enlarged view and frMinimum together with
     * rlMinimum.
     */
    lateinit var ivMaximum: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_share)
        // The layout must already be set here, because loadAdsNative and init look up views by id.
        loadAdsNative()
        init()
        initAdsInter()
    }

    /**
     * Loading placeholder, hidden whether the native ad loads or fails.
     */
    lateinit var shimmerLoading: LinearLayout
    /**
     * Kept so onDestroy can release the loaded ad.
     */
    var nativeAds: NativeAd? = null

    /**
     * On success the native_ads_home layout is inflated, filled from the ad, and put into
     * fl_adplaceholder, which is then made visible.
     */
    private fun loadAdsNative() {
        shimmerLoading = findViewById(R.id.shimmer_loading)

        Admod.getInstance().loadNativeAd(this,"ca-app-pub-0000000000000000/1111111111", object : AdCallback() {
            override fun onUnifiedNativeAdLoaded(unifiedNativeAd: NativeAd?) {
                super.onUnifiedNativeAdLoaded(unifiedNativeAd)
                shimmerLoading.visibility = View.GONE
                nativeAds = unifiedNativeAd
                val adView = LayoutInflater.from(this@ShareActivity)
                    .inflate(R.layout.native_ads_home, null) as NativeAdView

                Admod.getInstance().populateUnifiedNativeAdView(nativeAds, adView)
                // Clearing first means a repeated load replaces the old ad view instead of
                // stacking a second one.
                findViewById<FrameLayout>(R.id.fl_adplaceholder).removeAllViews()
                findViewById<FrameLayout>(R.id.fl_adplaceholder).addView(adView)
                findViewById<FrameLayout>(R.id.fl_adplaceholder).visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(i: LoadAdError?) {
                super.onAdFailedToLoad(i)
                shimmerLoading.visibility = View.GONE
            }
        })
    }

    private fun initAdsInter() {
        // The interstitial slot in StorageCommon is shared beyond this activity, so a request is
        // made only when it is empty and an ad loaded earlier is reused.
        if (StorageCommon.getInstance().getmInterstitialHome() == null) {
            Admod.getInstance().getInterstitalAds(this, "ca-app-pub-0000000000000000/2222222222", object : AdCallback() {
                override fun onInterstitialLoad(mInterstitialAd: InterstitialAd?) {
                    super.onInterstitialLoad(mInterstitialAd)
                    StorageCommon.getInstance().setmInterstitialHome(mInterstitialAd)
                }
            })
        }
    }

    private fun init() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        image = findViewById(R.id.image)
        rlMinimum = findViewById(R.id.rlMinimum)
        ivMaximum = findViewById(R.id.ivMaximum)
        frMinimum = findViewById(R.id.frImageMinimum)
        home = findViewById(R.id.home)
        share = findViewById(R.id.share)
        ivInstagram = findViewById(R.id.ivInstagram)
        // Each social icon passes a fixed package name to shareSocial, so the ACTION_SEND intent
        // is pinned to that one app.
        ivInstagram.setOnClickListener {
            shareSocial("com.instagram.android")
        }
        ivFacebook = findViewById(R.id.ivFacebook)
        ivFacebook.setOnClickListener {
            shareSocial("com.facebook.katana")
        }

        ivWhatApp = findViewById(R.id.ivWhatApp)
        ivWhatApp.setOnClickListener {
            shareSocial("com.whatsapp")
        }

        ivMessenger = findViewById(R.id.ivMessenger)
        ivMessenger.setOnClickListener {
            shareSocial("com.facebook.orca")

        }

        ivTwiter = findViewById(R.id.ivTwitter)
        ivTwiter.setOnClickListener {
            shareSocial("com.twitter.android")

        }


        ttf = Typeface.createFromAsset(assets, "Aspergit.otf")
        ttf1 = Typeface.createFromAsset(assets, "AdamGorry_Inline.ttf")
        path = intent.getStringExtra("path")
        val filter = intent.getStringExtra("way")
        // The "way" extra is required here because of the !! assertion; for "addBack" bitmap stays
        // null, so both image views get a null bitmap.
        if (filter!! != "addBack") {
            bitmap = BlendingActivity.resultBitmap
        }
        // Tapping the small frame hides it and rlMinimum and shows ivMaximum; tapping ivMaximum
        // reverses this.
        frMinimum.setOnClickListener {
            frMinimum.visibility = View.GONE
            ivMaximum.visibility = View.VISIBLE
            rlMinimum.visibility = View.GONE
        }
        ivMaximum.setOnClickListener {
            frMinimum.visibility = View.VISIBLE
            ivMaximum.visibility = View.GONE
            rlMinimum.visibility = View.VISIBLE
        }
        image.setImageBitmap(bitmap)
        ivMaximum.setImageBitmap(bitmap)
        findViewById<View>(R.id.btn_bck).setOnClickListener { finish() }
        home.setOnClickListener {
            // When AdsUtil allows it, navigation waits for onAdClosed; the slot is then cleared so
            // a later initAdsInter call loads a fresh ad.
            if (AdsUtil.isShowInterHome()) {
                Admod.getInstance().forceShowInterstitial(this@ShareActivity, StorageCommon.getInstance().getmInterstitialHome(),object : AdCallback() {
                        override fun onAdClosed() {
                            StorageCommon.getInstance().setmInterstitialHome(null)
                            excuteHome()
                        }
                    })
            } else {
                excuteHome()
            }
        }
        share.setOnClickListener {
            // Shares the file the caller passed in "path", not bitmap, and does nothing when that
            // extra is absent.
            if (intent.getStringExtra("path") != null) {
                startActivity(shareExludingApp(this@ShareActivity, packageName, intent.getStringExtra("path"), "Share"))
            }
        }
    }

    /**
     * Builds one ACTION_SEND intent per matching activity, pinned to its package, and skips
     * packageNameToExclude ignoring case. The first intent becomes the chooser's main intent and
     * the rest go into EXTRA_INITIAL_INTENTS. Returns null when no activity matches. Example:
     * handlers A, B and this app give target [A, B], so A is the main intent and B is the extra
     * one.
     */
    fun shareExludingApp(ctx: Context, packageNameToExclude: String, imagePath: String?, text: String?): Intent? {
        val target = ArrayList<Intent>()

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "image/*"
        val pm = ctx.packageManager
        // The query uses its own intent, and a new intent is built for each match so that each one
        // can carry a different package.
        val resInfo = pm.queryIntentActivities(createShareIntent(text, File(imagePath)), 0)
        Log.d("jdoe", "resInfo size : " + resInfo.size)
        if (!resInfo.isEmpty()) {
            for (info in resInfo) {
                val shareIntent = createShareIntent(text, File(imagePath))
                if (!info.activityInfo.packageName.equals(packageNameToExclude, ignoreCase = true)) {
                    shareIntent.setPackage(info.activityInfo.packageName)
                    target.add(shareIntent)
                }
            }
            val intentChooser = Intent.createChooser(target.get(0), "Select app to share")
            // Removed so the main intent is not listed a second time among the initial intents.
            target.removeAt(0)
            intentChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, target.toTypedArray<Parcelable>())
            return intentChooser
        }
        return null
    }

    companion object {
        private fun createShareIntent(text: String?, file: File): Intent {
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.type = "image/*"
            if (text != null) share.putExtra(Intent.EXTRA_TEXT, text)
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            return share
        }
    }

    /**
     * Shows a progress dialog the user cannot cancel, then on a background thread writes bitmap as
     * a PNG and starts a chooser with the image and the share text. An exception at any step is
     * printed, and the dialog is dismissed in every case.
     */
    fun shareSocial(packageName: String) {
        val dialog = ProgressDialog.show(this, "", getString(R.string.plzwait), true)
        dialog.setCancelable(false)
        val thread: Thread = object : Thread() {
            override fun run() {
                try {
                    // The string ".png" is appended to the path of DCIM/share, which gives
                    // DCIM/share.png.
                    val outPutDirectory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "share").toString() + ".png"
                    val file = File(outPutDirectory)
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    // A failed write goes to the outer catch, so nothing is shared.
                    val out = FileOutputStream(file)
                    out.use {
                        // PNG is lossless, so Bitmap.compress ignores the quality value 10.
                        bitmap!!.compress(Bitmap.CompressFormat.PNG, 10, out)
                        out.flush()
                    }
                    val uri = Uri.parse("file:///sdcard/DCIM/share.png")
                    val i = Intent(Intent.ACTION_SEND)
                    // The value "more" leaves the package unset, so every app that accepts images
                    // is offered.
                    if (!packageName.equals("more")) {
                        i.setPackage(packageName)
                    }
                    i.type = "image/*"
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name))
                    i.putExtra(
                        Intent.EXTRA_TEXT, (getResources().getString(R.string.sharetext) + " "
                                + getResources().getString(R.string.app_name) + ". "
                                + getResources().getString(R.string.sharetext1)
                                + "https://play.google.com/store/apps/details?id=com.psma.superimpose")
                    )
                    i.putExtra(Intent.EXTRA_STREAM, uri)

                    val excludedComponentNames = ArrayList<ComponentName?>()
                    // The chooser is told to leave out this app's EraserActivityNew.
                    excludedComponentNames.add(ComponentName((getApplicationContext()), EraserActivityNew::class.java))

                    startActivity(
                        Intent.createChooser(i, null)
                            .putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludedComponentNames.toTypedArray<Parcelable?>())
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reached after success or after a caught exception, so the dialog never stays on
                // screen.
                dialog.dismiss()
            }
        }
        thread.start()

        dialog.setOnDismissListener { }
    }

    /**
     * SINGLE_TOP together with CLEAR_TOP returns to an existing MainActivity and removes the
     * activities above it, instead of starting a new copy; this activity then finishes.
     */
    fun excuteHome() {
        val i = Intent(getApplicationContext(), MainActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
        finish()
    }

    private fun doRate() {
        showDialogRate()
    }

    /**
     * Every rating saves setShowRate(true), and only ratings above 3 go on to reviewApp;
     * onMaybeLater saves nothing.
     */
    private fun showDialogRate() {
        RateUtils.showRateDialogWithReason(this, object : CallbackListener {
            override fun onRating(rating: Float, feedback: String) {
                val appSharePreference = AppSharePreference.getInstance(this@ShareActivity)
                appSharePreference.setShowRate(true)
                // For example, 4.0 starts the review and 3.0 does not.
                if (!(rating <= 3)) {
                    reviewApp()
                }
            }

            override fun onMaybeLater() {}
        })
    }

    /**
     * Requests ReviewInfo asynchronously and, on success, launches the review flow with this
     * activity; the launch task is not waited on, and a failed request is only logged.
     */
    fun reviewApp() {

        val manager: ReviewManager = ReviewManagerFactory.create(this)
        val request: Task<ReviewInfo> = manager.requestReviewFlow()
        request.addOnCompleteListener { task: Task<ReviewInfo> ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task.result

                val flow: Task<Void> = manager.launchReviewFlow(this, reviewInfo)
                Log.d("ReviewInfo", "" + reviewInfo.toString())
            } else {
                // There was some problem, log the error.
                Log.d("ReviewError", "" + task.exception)

            }
        }

    }

    /**
     * Releases the native ad kept by loadAdsNative before the activity is torn down.
     */
    override fun onDestroy() {
        if (nativeAds != null) {
            nativeAds!!.destroy()
        }
        super.onDestroy()

    }
}
