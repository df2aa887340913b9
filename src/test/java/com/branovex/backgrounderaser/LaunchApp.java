/*
 * Starts the app in Robolectric as a launcher or a share would, then follows each activity the
 * current one starts until one starts no other. Each step idles the main looper in 100 ms steps,
 * sleeping 10 ms between them so background threads can post their results, for at most 100
 * rounds. The last activity's decor view is then drawn into a bitmap and saved as a PNG, and its
 * class name is printed.
 */
package com.branovex.backgrounderaser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under its Robolectric host: starts the manifest's launcher activity (or, given
 * -Dphoto=path, the activity that takes ACTION_VIEW of an image), runs the main looper through
 * each screen that starts the next, prints the one that shows and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // An installed app is signed; the host's package carries a signature as a device's would.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1})};
        // Without the photo system property, or with it set to an empty value, the manifest's
        // launcher intent is used.
        String photo = System.getProperty("photo");
        Intent intent;
        if (photo == null || photo.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(photo)), "image/*")
                    .setPackage(app.getPackageName());
            // Resolving against the package manager picks the activity in this package that
            // handles ACTION_VIEW for images. Its class name then decides which activity is built.
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        System.out.println("Started: " + activity.getClass().getSimpleName());
        while (true) {
            Intent next = null;
            // Up to 100 rounds of 100 ms give each screen about ten seconds of looper time to
            // start the next one. A screen that starts nothing in that time ends the walk.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            // Each started intent becomes a new activity built with that intent. The previous
            // activity is left as it is.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("Started: " + activity.getClass().getSimpleName());
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup. A view with zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path puts the file in the directory the test runs in.
        File png = new File("launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + activity.getClass().getName() + " (picture: " + png.getAbsolutePath() + ")");
    }
}
