/*
 * Stateless helpers built on Android's package manager, external storage state, camera info,
 * orientation, clipboard and resource configuration. Each call works through the Context or
 * Activity it is given and caches nothing. Package lookups turn a missing package into a fallback
 * value (-1, an empty string or false) instead of throwing. The locale helpers return early or
 * return a default when the context is null.
 */
package com.branovex.backgrounderaser.blaending

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.Camera
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.ViewConfiguration

import java.util.Locale

object SystemUtils {
    /**
     * Reads this app's own package info with no flags; any exception, not only a missing package,
     * gives -1.
     */
    fun getVersionCode(context: Context): Int {
        try {
            return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            return -1
        }
    }

    /**
     * Only NameNotFoundException is caught, so any other exception reaches the caller.
     */
    fun getVersionName(context: Context): String {
        try {
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            return ""
        }
    }

    /**
     * True only for MEDIA_MOUNTED, so a read-only mount counts as absent.
     */
    fun isSDCardPresent(): Boolean {
        return (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
    }

    /**
     * True if the device declares a camera feature or a front camera; the front-camera check runs
     * only when the first check is false.
     */
    fun checkCameraHardware(context: Context): Boolean {
        return if (context.packageManager
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)
        ) true else context.packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
    }

    /**
     * Pins the current orientation, and any value other than portrait, including undefined,
     * becomes landscape; unlockOrientation undoes this.
     */
    fun lockOrientation(activity: Activity) {
        val currentOrientation = activity.resources.configuration.orientation
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    fun unlockOrientation(activity: Activity) {
        // UNSPECIFIED lets the system choose the orientation again.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Forces Android to display the overflow even when there is a hardware menu key present.
     *
     * @param ctx An application or activity context
     */
    fun forceOverflowMenuButton(ctx: Context) {
        try {
            val viewConfiguration = ViewConfiguration.get(ctx)
            // getDeclaredField throws when the field does not exist, and the empty catch then
            // turns the whole call into a no-op.
            val menuKeyField = ViewConfiguration::class.java
                .getDeclaredField("sHasPermanentMenuKey")
            if (menuKeyField != null) {
                menuKeyField.isAccessible = true
                menuKeyField.setBoolean(viewConfiguration, false)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Uses android.content.ClipboardManager with a plain-text ClipData labelled "copy text".
     */
    private fun copyTextToClipboardHoneycomb(ctx: Context, text: String) {
        val clipboard =
            ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("copy text", text)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Uses the older android.text.ClipboardManager and sets its text directly.
     */
    private fun copyTextToClipboardHoneycombBelow(ctx: Context, text: String) {
        val clipboard =
            ctx.getSystemService(Context.CLIPBOARD_SERVICE) as android.text.ClipboardManager
        clipboard.text = text
    }

    /**
     * Checks only the declared feature and does not open the camera.
     */
    fun checkHaveFrontCamera(context: Context): Boolean {
        return context.packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
    }

    /**
     * Scans every camera id with the old Camera API, so backcameraId ends as the last back-facing
     * id, or -1 when there is none. Example: id 0 facing back and id 1 facing front give 0 and
     * true.
     */
    fun checkHaveBackCamera(context: Context): Boolean {
        val numberOfCameras = Camera.getNumberOfCameras()
        var i = 0
        var backcameraId = -1
        while (i < numberOfCameras) {
            val cameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backcameraId = i
            }
            i++
        }
        Log.d(
            "checkHaveBackCamera",
            "back camera exists ? " + (backcameraId > -1)
        )
        Log.d("checkHaveBackCamera", "back camera id  :" + backcameraId)
        return backcameraId > -1
    }


    /**
     * Change application locale
     *
     * @param context    Application context
     * @param localeCode Locale (Language code)
     */
    fun setAppLocale(context: Context?, localeCode: String) {
        if (context == null) return
        // The code is lower-cased with the default locale and used as the language only; the
        // application context's Resources are then updated in place.
        val language = localeCode.lowercase(Locale.getDefault())
        val appContext = context.applicationContext
        val resources = appContext.resources
        val config = resources.configuration
        config.setLocale(Locale(language))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.updateConfiguration(config, resources.displayMetrics)
        } else {
            resources.updateConfiguration(config, null)
        }
    }

    /**
     * Change application locale
     *
     * @param context      Application context
     * @param languageCode Language
     * @param countryCode  Country code
     */
    @SuppressWarnings("unused")
    fun setAppLocale(context: Context?, languageCode: String, countryCode: String) {
        if (context == null) return
        val appContext = context.applicationContext
        val resources = appContext.resources
        val config = resources.configuration
        val language = languageCode.lowercase(Locale.getDefault())
        val country = countryCode.lowercase(Locale.getDefault())
        // The Locale constructor turns the country back to upper case, so ("EN", "us") gives
        // en_US.
        config.setLocale(Locale(language, country))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.updateConfiguration(config, resources.displayMetrics)
        } else {
            resources.updateConfiguration(config, null)
        }
    }

    /**
     * Return application Locale
     *
     * @param context Application context
     * @return Locale
     */
    @SuppressWarnings("unused")
    fun getAppLocale(context: Context?): Locale {
        if (context == null) return Locale.getDefault()
        val locale: Locale
        // From API 24 the first entry of the locale list is used; earlier versions read the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val appContext = context.applicationContext
            val resources = appContext.resources
            val config = resources.configuration
            locale = config.locales[0]
        } else {
            val appContext = context.applicationContext
            val resources = appContext.resources
            locale = resources.configuration.locale
        }
        return locale
    }

    /**
     * Returns string resource for given locale.
     * The resource is read through a configuration context,
     * so the application locale is left unchanged.
     * No activity restart or something else is needed
     *
     * @param requestedLocale Desirable locale
     * @param resourceId      Resource ID
     * @param context         Application context
     * @return String
     */
    @SuppressWarnings("unused")
    fun getLocaleStringResource(
        requestedLocale: Locale,
        resourceId: Int,
        context: Context?
    ): String {
        if (context == null) return ""
        val resources = context.resources
        val originalConfiguration = resources.configuration
        // A copy is changed, so the context's own configuration object is left as it was.
        val retrievalConfiguration = Configuration(originalConfiguration)
        retrievalConfiguration.setLocale(requestedLocale)
        val retrievalContext = context.createConfigurationContext(retrievalConfiguration)
        // toString keeps only the plain text of the resource, so any styling spans are dropped.
        return retrievalContext.getText(resourceId).toString()
    }

    /**
     * The uri argument goes straight to getPackageInfo; only NameNotFoundException gives false,
     * and other exceptions reach the caller.
     */
    fun isAppInstalled(context: Context, uri: String): Boolean {
        val pm = context.packageManager
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }
}
