/*
 * Drives the start screens from the outside: the splash for a launch and for an image shared to
 * the app, the home screen's start, settings and back buttons, and the permission result the home
 * screen handles. Tests start activities through AppTestBase and advance the main looper's clock
 * by hand, so waits of several seconds pass at once. Started screens are checked through the
 * intents the shadows record rather than being run. Dialogs are taken as the latest one shown, and
 * the find helpers locate their buttons by type and label.
 */
package com.branovex.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;

import com.branovex.backgrounderaser.blaending.MainActivity;
import com.branovex.backgrounderaser.eraser.EraserActivityNew;
import com.branovex.backgrounderaser.preferences.AppSharePreference;
import com.branovex.backgrounderaser.utils.AdsUtil;
import com.branovex.backgrounderaser.utils.SharePreferenceUtils;
import com.branovex.backgrounderaser.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Locale;
import java.util.Set;

/** Launch, "open with", home, permissions, settings and the home back flow. */
public class StartTest extends AppTestBase {

    private MainActivity home() {
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    @Test
    public void launchShowsSplashThenHome() {
        // The flag is set to true first, so the final check shows that the splash overwrote it
        // with the config's value.
        AdsUtil.INSTANCE.setShowInterHome(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = start(SplashActivity.class, launch);
        // Nothing starts before the looper runs, and two seconds of looper time are enough for
        // home to start.
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The remote config's active values are taken though this fetch changed nothing.
        assertFalse(AdsUtil.INSTANCE.getShowInterHome());
    }

    @Test
    public void openWithOpensEraserOnThePhotoAfterTheWait() throws Exception {
        File file = photo(new File(app.getCacheDir(), "shared.png"), 60, 40, Color.WHITE, Color.BLUE);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/*");
        view.setComponent(view.setPackage(app.getPackageName()).resolveActivity(app.getPackageManager()));
        SplashActivity splash = start(SplashActivity.class, view);
        // Nothing has started after three seconds, but the eraser has started by seven in total.
        // The splash therefore waits more than three and at most seven seconds before opening a
        // shared photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent eraser = nextStarted(splash);
        assertEquals(EraserActivityNew.class.getName(), eraser.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), eraser.getStringExtra("pathImage"));
        // The eraser receives the file's path and the isFromOther flag set to true.
        assertTrue(eraser.getBooleanExtra("isFromOther", false));

        // Back during the wait opens nothing afterwards.
        SplashActivity left = start(SplashActivity.class, view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Back is pressed at two seconds, then six more seconds pass, well beyond the seven that
        // the first run needed.
        left.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(nextStarted(left));
    }

    @Test
    public void startOpensPickerWithPermissionAndAsksWithout() {
        MainActivity home = home();
        home.findViewById(R.id.tvStart).performClick();
        // Comparing sets checks the requested permissions regardless of their order.
        assertEquals(Set.of(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Set.of(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        // Without the grants, the request appears as the system permission intent that Robolectric
        // records as a started activity.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(home).getAction());

        // With both permissions granted, tapping start opens the picker directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.tvStart).performClick();
        assertEquals(ChoosePhotoActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // The second tap goes through the interstitial, which the ad stand-in closes at once.
        home.findViewById(R.id.tvStart).performClick();
        assertEquals(ChoosePhotoActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void refusedPermissionShowsDialogThatCancelsOrOpensAppSettings() {
        MainActivity home = home();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denied camera permission with storage granted is enough to show the dialog, and the
        // request code is 11.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        home.onRequestPermissionsResult(11, permissions, denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel only closes the dialog and starts nothing.
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted(home));

        home.onRequestPermissionsResult(11, permissions, denied);
        // The other button opens this app's details page in system settings, identified by a
        // package uri.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDiscard).performClick();
        Intent settings = nextStarted(home);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }

    @Test
    public void settingsStoresTheChosenLanguageAndKeepsItOnLaterStarts() {
        MainActivity home = home();
        home.findViewById(R.id.ivSetting).performClick();
        Intent intent = nextStarted(home);
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity setting = start(SettingActivity.class, intent);
        ListView list = setting.findViewById(R.id.lvLanguage);
        // Eight languages are listed. Choosing index 4 stores it, ends the first run and applies
        // French at once.
        assertEquals(8, list.getCount());
        shadowOf(list).performItemClick(4);
        assertEquals(4, SharePreferenceUtils.getLanguageIndex(app));
        assertFalse(SharePreferenceUtils.getFirstRun(app));
        assertEquals("fr", setting.getResources().getConfiguration().locale.getLanguage());

        // With the first run over, a later setLocale ignores the device's English default and
        // restores French.
        Locale.setDefault(Locale.ENGLISH);
        Utility.setLocale(app);
        assertEquals("fr", Locale.getDefault().getLanguage());
        setting.findViewById(R.id.ivBack).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void backOnRateCountAsksForRating() {
        AppSharePreference preference = AppSharePreference.getInstance(app);
        preference.setShowRate(false);
        // With no rating stored and a count of 2, back opens the rating dialog instead of the exit
        // dialog.
        preference.putRateCount(2);
        MainActivity home = home();
        home.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) find(rate, RatingBar.class, null)).setRating(5);
        find(rate, Button.class, "Submit").performClick();
        assertTrue(preference.isShowRate());
        // The review stand-in has no store: the request fails, and the screen closes all the same.
        assertTrue(home.isFinishing());

        preference.setShowRate(false);
        // Count 4 is also even, so the rating dialog opens again. "Maybe later" closes it and the
        // screen without storing a rating.
        preference.putRateCount(4);
        MainActivity again = home();
        again.onBackPressed();
        Dialog later = ShadowDialog.getLatestDialog();
        find(later, Button.class, "Maybe later").performClick();
        assertFalse(later.isShowing());
        assertTrue(again.isFinishing());
        assertFalse(preference.isShowRate());
    }

    @Test
    public void backOtherwiseConfirmsExit() {
        // An odd count brings no rating prompt, so back shows the two-button exit dialog, and only
        // OK finishes the screen.
        AppSharePreference.getInstance(app).putRateCount(3);
        MainActivity home = home();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.tvCancel).getVisibility());
        assertFalse(home.isFinishing());
        exit.findViewById(R.id.tvOk).performClick();
        assertTrue(home.isFinishing());
    }

    /**
     * Searches the dialog's whole view tree and fails the test if nothing matches.
     */
    private static View find(Dialog dialog, Class<? extends View> type, String text) {
        View found = find(dialog.getWindow().getDecorView(), type, text);
        assertNotNull(found);
        return found;
    }

    private static View find(View view, Class<? extends View> type, String text) {
        // A non-null label is read through a Button cast, so the tests pass a label only together
        // with Button.class.
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return view;
        }
        // The search is depth first, so the first match in child order is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
