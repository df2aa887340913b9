/*
 * Robolectric tests for ShareActivity, started after a save with "way" and "path" extras. share()
 * seeds the static BlendingActivity.resultBitmap with a 60x40 magenta bitmap, which the preview
 * must show and an app button must write out as share.png in DCIM. app() builds ResolveInfo
 * entries that are registered with the shadow package manager, giving the general share button
 * targets to choose from. Tests cover the preview toggle, a send to one app, a start with "way"
 * set to addBack and no path, the chooser's handling of this app's own package, and the Home
 * button.
 */
package com.branovex.backgrounderaser.blaending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.branovex.backgrounderaser.AppTestBase;
import com.branovex.backgrounderaser.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The share screen after a save. */
public class ShareTest extends AppTestBase {
    private ShareActivity share;

    /**
     * The path names a file under DCIM/Superimpose, but this helper does not create it.
     */
    private ShareActivity share() {
        BlendingActivity.resultBitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        BlendingActivity.resultBitmap.eraseColor(Color.MAGENTA);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Superimpose/Photo_1.png");
        share = start(ShareActivity.class, new Intent(app, ShareActivity.class)
                .putExtra("way", "editer").putExtra("path", saved.getPath()));
        return share;
    }

    /**
     * The activity name is the package plus ".Send", enough for the package manager to resolve an
     * intent to it.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Send";
        return info;
    }

    @Test
    public void showsTheResultFullSizeOnTapAndBackCloses() {
        share();
        ImageView preview = share.findViewById(R.id.image);
        assertSame(BlendingActivity.resultBitmap, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        // Tapping the small preview shows the full-size view and hides the small one; tapping the
        // full view reverses that.
        share.findViewById(R.id.frImageMinimum).performClick();
        assertEquals(View.VISIBLE, share.findViewById(R.id.ivMaximum).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.rlMinimum).getVisibility());
        share.findViewById(R.id.ivMaximum).performClick();
        assertEquals(View.GONE, share.findViewById(R.id.ivMaximum).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.rlMinimum).getVisibility());
        share.findViewById(R.id.btn_bck).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void anAppButtonSendsTheImageToThatApp() throws Exception {
        share();
        // The app button writes the result bitmap and wraps an ACTION_SEND aimed at one package in
        // a chooser.
        share.findViewById(R.id.ivWhatApp).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // Waits for both the started chooser and the closed progress dialog.
        idleUntil(() -> shadowOf(share).peekNextStartedActivity() != null && !wait.isShowing());
        Intent chooser = nextStarted(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        File written = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "share.png");
        // Decoding share.png from DCIM shows the magenta result bitmap was written.
        assertEquals(Color.MAGENTA, decode(written).getPixel(5, 5));
    }

    @Test
    public void withNoPictureToWriteNoAppIsOpened() {
        // Only "way" is given, with no "path" extra.
        share = start(ShareActivity.class, new Intent(app, ShareActivity.class).putExtra("way", "addBack"));
        share.findViewById(R.id.ivWhatApp).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        idleUntil(() -> !wait.isShowing());
        assertNull(nextStarted(share));
    }

    @Test
    public void shareOffersTheImageAppsButThisOne() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        // Three targets are registered with this app's package in the middle; the chooser's main
        // intent must aim at the first other one and its initial intents must hold only the
        // remaining one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, app("com.example.mail"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, app(app.getPackageName()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, app("com.example.chat"));
        share();
        share.findViewById(R.id.share).performClick();
        Intent chooser = nextStarted(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.example.mail", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, others.length);
        assertEquals("com.example.chat", ((Intent) others[0]).getPackage());
    }

    @Test
    public void homeReturnsToTheHomeScreen() {
        share();
        share.findViewById(R.id.home).performClick();
        Intent home = nextStarted(share);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Both CLEAR_TOP and SINGLE_TOP must be set, so the existing home screen is reused.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertTrue(share.isFinishing());
    }
}
