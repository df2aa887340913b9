/*
 * Home screen that loads a native ad into a placeholder, preloads a shared interstitial, and opens
 * ChoosePhotoActivity from the start button once camera and storage permissions are held. If those
 * permissions are missing, the start button requests them, and onRequestPermissionsResult then
 * opens the same screen or offers a dialog that leads to app settings. countToShowAds counts
 * permitted start taps so that the stored interstitial is forced only on the second one. rateCount
 * in AppSharePreference is raised in onDestroy and read in showDialogRate, so a back press shows
 * the rate dialog only at certain counts, while the user has not rated yet. After rating, back
 * presses get an exit confirmation instead.
 */
package com.branovex.backgrounderaser.blaending

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.ads.control.Admod
import com.ads.control.AppOpenManager
import com.ads.control.funtion.AdCallback
import com.branovex.backgrounderaser.BaseActivity
import com.branovex.backgrounderaser.ChoosePhotoActivity
import com.branovex.backgrounderaser.R
import com.branovex.backgrounderaser.SettingActivity
import com.branovex.backgrounderaser.preferences.AppSharePreference
import com.branovex.backgrounderaser.utils.StorageCommon
import com.branovex.backgrounderaser.view.DynamicDialog
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.rate.control.CallbackListener
import com.rate.control.funtion.RateUtils

class MainActivity : BaseActivity() {
    /**
     * Order matters: onRequestPermissionsResult reads grantResults by position, index 0 for CAMERA
     * and index 1 for WRITE_EXTERNAL_STORAGE.
     */
    lateinit var cameraPermissions: Array<String>
    lateinit var galleryPermissions: Array<String>
    var img_Uri: Uri? = null
    private var isFromCameraAds = false
    var nativeAds: NativeAd? = null
    var shimmerLoading: LinearLayout? = null
    /**
     * Only CAMERA_REQ_CODE is matched in onRequestPermissionsResult; results for the other codes
     * pass through the when with no action.
     */
    private val CAMERA_REQ_CODE = 11
    private val GALLERY_REQ_CODE = 21
    private val IMAGE_PICK_CAMERA = 31
    private val IMAGE_PICK_GALLERY = 41

    private var easyImageState = Bundle()
    private val STATE_KEY = "image_state"


    companion object {
        var selectedImageUri: Uri? = null
    }

    /**
     * Starts at 1 and grows by one after each start tap made with permissions, so it equals 2 on
     * exactly one tap: first tap 1 (no ad), second tap 2 (ad), third tap 3 and every later tap no
     * ad.
     */
    var countToShowAds = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_new)



        shimmerLoading = findViewById(R.id.shimmer_loading)

        // The shimmer stays visible until one of these callbacks runs; success hides it with GONE,
        // failure with INVISIBLE, which keeps its layout space.
        Admod.getInstance().loadNativeAd(this, "YOUR_NATIVE_HOME_AD_UNIT_ID",
            object : AdCallback() {
                override fun onUnifiedNativeAdLoaded(unifiedNativeAd: NativeAd) {
                    super.onUnifiedNativeAdLoaded(unifiedNativeAd)
                    shimmerLoading!!.visibility = View.GONE
                    nativeAds = unifiedNativeAd
                    val adNative = LayoutInflater.from(applicationContext)
                        .inflate(R.layout.native_ads_home, null) as NativeAdView
                    Admod.getInstance().populateUnifiedNativeAdView(nativeAds, adNative)
                    // Clearing the placeholder first keeps a later load from stacking a second ad
                    // view on top of the first.
                    findViewById<FrameLayout>(R.id.fl_adplaceholder).removeAllViews()
                    findViewById<FrameLayout>(R.id.fl_adplaceholder).addView(adNative)
                    findViewById<FrameLayout>(R.id.fl_adplaceholder).visibility = View.VISIBLE

                }

                override fun onAdFailedToLoad(i: LoadAdError?) {
                    super.onAdFailedToLoad(i)
                    shimmerLoading!!.visibility = View.INVISIBLE
                }
            })
        // Assigned here, before any click can reach requestCameraPermission, which reads this
        // lateinit array.
        cameraPermissions =
            arrayOf<String>(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        init()

        //insert ads
        if (StorageCommon.getInstance().getmInterInsert() == null) {
            // The interstitial is cached in the StorageCommon singleton and requested only when
            // none is stored; the start button sets it back to null after it closes, so a later
            // onCreate loads a new one.
            Admod.getInstance().getInterstitalAds(
                this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                object : AdCallback() {
                    override fun onInterstitialLoad(interstitialAd: InterstitialAd) {
                        super.onInterstitialLoad(interstitialAd)
                        StorageCommon.getInstance().setmInterInsert(interstitialAd)
                    }

                })
        }

    }

    private fun goToSetting() {
        // Opens the system details screen for this package, where permissions refused in the
        // dialog can be granted by hand.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    private fun init() {
        findViewById<ImageView>(R.id.ivSetting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MainActivity, SettingActivity::class.java))
            }

        })
        findViewById<TextView>(R.id.tvStart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!checkCameraPermission()) {
                    requestCameraPermission()
                } else {
                    val intent = Intent(this@MainActivity, ChoosePhotoActivity::class.java)
                    if (countToShowAds == 2) {
                        // The intent is captured, and navigation waits for onAdClosed, which also
                        // clears the stored ad so it is not shown twice.
                        Admod.getInstance().forceShowInterstitial(
                            this@MainActivity,
                            StorageCommon.getInstance().getmInterInsert(), object : AdCallback() {
                                override fun onAdClosed() {
                                    StorageCommon.getInstance().setmInterInsert(null)
                                    startActivity(intent)
                                }
                            })
                    } else {
                        startActivity(intent)
                    }

                    // Runs after either branch, whether or not an ad was shown.
                    countToShowAds += 1
                }
            }

        })
    }

    private fun onGalleryButtonClick() {
        if (!checkGalleryPermission()) {
            requestGalleryPermission()
        } else {
            pickFromGallery()
        }
    }

    private fun onCameraButtonClick() {
        if (!checkCameraPermission()) {
            requestCameraPermission()
        } else {
            pickFromCamera()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CAMERA_REQ_CODE -> {
                // An empty array means the request produced no answer, and then nothing happens;
                // otherwise both entries must be granted to continue.
                if (grantResults.isNotEmpty()) {
                    val cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                    val writeStorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED
                    if (cameraAccepted && writeStorageAccepted) {
                        startActivity(Intent(this, ChoosePhotoActivity::class.java))
                    } else {
                        // The dialog cannot be dismissed by touching outside it: tvCancel only
                        // closes it, while tvDiscard opens app settings first.
                        val msg = Dialog(this, R.style.CustomBottomSheetDialogTheme)
                        msg.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        msg.setContentView(R.layout.dialog_permission)
                        msg.setCanceledOnTouchOutside(false)


                        msg.show()
                        msg.findViewById<View>(R.id.tvCancel).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                msg.dismiss()
                            }

                        })
                        msg.findViewById<View>(R.id.tvDiscard).setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View?) {
                                goToSetting()
                                msg.dismiss()
                            }

                        })
                    }
                }
            }
        }

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Counts each destruction of this activity, including recreation, and this count decides
        // when showDialogRate shows the rate dialog.
        val sharePref = AppSharePreference.getInstance(this)
        sharePref.putRateCount(AppSharePreference.getInstance(this).rateCount + 1)
        super.onDestroy()

    }

    //Review-app
    fun reviewApp() {
        // Asks Play for a ReviewInfo and, if that succeeds, launches the in-app review flow; the
        // inner listener only logs its outcome.
        val manager = ReviewManagerFactory.create(this)
        val requestReviewFlow = manager.requestReviewFlow()
        requestReviewFlow.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                val reviewInfo: ReviewInfo = request.result
                val flow = manager.launchReviewFlow(this, reviewInfo)

                Log.d("ReviewInfo", "" + reviewInfo.toString())
                flow.addOnCompleteListener { task1 ->

                    Log.d("ReviewSucces", "" + task1.toString())
                }

            } else {
                Log.d("ReviewError", "" + request.exception)
            }
            // Runs in the outer listener on success and on failure alike, so the activity finishes
            // right after the launch is requested, without waiting for the flow to end.
            finish()
        }
    }

    /**
     * While isShowRate is false, back goes through showDialogRate, which always ends in finish or
     * reviewApp; after that, an exit confirmation runs finishAffinity on OK, closing every
     * activity in this task.
     */
    override fun onBackPressed() {
        val sharePref = AppSharePreference.getInstance(this)
        if (!sharePref.isShowRate) {
            showDialogRate()
        } else {
            DynamicDialog.Builder(this)
                .setDialogMsg(getString(R.string.confirm_exit_app))
                .setNumberOfButton(2)
                .setPositiveButton(R.string.ok) { finishAffinity() }
                .setNumberOfButton(2)
                .create()
                .show()
        }
    }

    private fun showDialogRate() {
        val sharePref = AppSharePreference.getInstance(this)

        // The dialog appears only when the stored count is even and from 2 to 10; with 2 it shows,
        // with 3 or 12 the activity just finishes.
        when (sharePref.rateCount) {
            2, 4, 6, 8, 10 -> {
                RateUtils.showRateDialogWithReason(this, object : CallbackListener {
                    // isShowRate stays false here, so the dialog can come back at the next
                    // matching count.
                    override fun onMaybeLater() {
                        finish()
                    }

                    override fun onRating(rating: Float, feedback: String) {
                        val sharePref = AppSharePreference.getInstance(this@MainActivity)
                        // Set before branching, so any rating stops future rate dialogs and later
                        // back presses get the exit confirmation.
                        sharePref.setShowRate(true)

                        // A rating of 3.0 or lower finishes without the store review; 4.0 or
                        // higher calls reviewApp, which finishes on its own.
                        if (rating <= 3) {
                            finish()
                        } else {
                            reviewApp()
                        }
                    }
                })
            }
            else -> {
                finish()
            }
        }


    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE alone, while checkCameraPermission requires it together with
     * CAMERA.
     */
    private fun checkGalleryPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestGalleryPermission() {
        ActivityCompat.requestPermissions(this, galleryPermissions, GALLERY_REQ_CODE)
    }

    /**
     * Both permissions must be granted; one granted and one refused counts as not granted and
     * triggers another request of both.
     */
    internal fun checkCameraPermission(): Boolean {
        return (ContextCompat.checkSelfPermission(
            this, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED)
    }

    internal fun requestCameraPermission() {
        ActivityCompat.requestPermissions(this, cameraPermissions, CAMERA_REQ_CODE)
    }

    private fun pickFromGallery() {
        val galleryIntent = Intent(Intent.ACTION_PICK)
        galleryIntent.type = "image/*"
        // Tells AppOpenManager to turn off its resume handling for MainActivity before the app
        // leaves for the system image picker.
        AppOpenManager.getInstance().disableAppResumeWithActivity(MainActivity::class.java)
        @Suppress("DEPRECATION")
        startActivityForResult(galleryIntent, IMAGE_PICK_GALLERY)
        isFromCameraAds = false
    }

    private fun pickFromCamera() {
        // The camera path starts CameraActivity as a plain start and waits for no result.
        startActivity(Intent(this, CameraActivity::class.java))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the easyImageState bundle nested under STATE_KEY in the outgoing state.
        outState.putParcelable(STATE_KEY, easyImageState)
    }
}
