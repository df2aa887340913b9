/*
 * Robolectric tests for CameraActivity check that the switch button toggles the CameraView's
 * facing and that a delivered picture is saved and passed on. No camera device exists, so
 * deliverPicture builds a 40x30 JPEG inside a PictureResult.Stub and hands it to the view's
 * private engine callbacks, which delivers it to the activity. Without the "isBlend" extra the
 * picture opens EraserActivityNew with a "pathImage" extra; with it the activity returns the path
 * as an OK result and finishes. grantCamera runs before each test.
 */
package com.branovex.backgrounderaser.blaending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.branovex.backgrounderaser.AppTestBase;
import com.branovex.backgrounderaser.R;
import com.branovex.backgrounderaser.eraser.EraserActivityNew;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.engine.CameraEngine;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** The camera screen. There is no camera device here: a picture is handed to CameraView's own delivery path. */
public class CameraActivityTest extends AppTestBase {

    /**
     * Runs before each test, so the activity starts with the permission already held.
     */
    @Before
    public void grantCamera() {
        // Home only lets the user this far with the camera permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private static void deliverPicture(CameraView cameraView) throws Exception {
        // A plain 40x30 picture; the width of 40 is checked again after it is saved.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The Stub's no-argument constructor is not public, so it is made accessible before use.
        Constructor<PictureResult.Stub> constructor = PictureResult.Stub.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        PictureResult.Stub stub = constructor.newInstance();
        // Every field the delivery reads is filled in: JPEG bytes, format, size, facing and the
        // snapshot flag.
        stub.data = jpeg.toByteArray();
        stub.format = PictureFormat.JPEG;
        stub.size = new Size(40, 30);
        stub.facing = Facing.BACK;
        stub.isSnapshot = true;
        // mCameraCallbacks is a private field of CameraView, reached through reflection.
        Field callbacks = CameraView.class.getDeclaredField("mCameraCallbacks");
        callbacks.setAccessible(true);
        ((CameraEngine.Callback) callbacks.get(cameraView)).dispatchOnPictureTaken(stub);
    }

    @Test
    public void buttonsWorkAndAPictureOpensTheEraser() throws Exception {
        CameraActivity activity = start(CameraActivity.class, new Intent(app, CameraActivity.class));
        CameraView cameraView = activity.findViewById(R.id.camera);
        Facing facing = cameraView.getFacing();
        activity.findViewById(R.id.btnSwitch).performClick();
        // Whatever facing the view starts with, one click flips it and a second restores it.
        assertEquals(facing == Facing.BACK ? Facing.FRONT : Facing.BACK, cameraView.getFacing());
        activity.findViewById(R.id.btnSwitch).performClick();
        assertEquals(facing, cameraView.getFacing());

        deliverPicture(cameraView);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent eraser = nextStarted(activity);
        assertEquals(EraserActivityNew.class.getName(), eraser.getComponent().getClassName());
        File saved = new File(eraser.getStringExtra("pathImage"));
        // The picture is written to the app's own Pictures folder.
        assertTrue(saved.getParentFile().equals(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)));
        assertEquals(40, decode(saved).getWidth());
        assertTrue(activity.isFinishing());

        // A fresh instance is started only to check that Back finishes it.
        CameraActivity other = start(CameraActivity.class, new Intent(app, CameraActivity.class));
        other.findViewById(R.id.ivBack).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void fromBlendingThePicturePathGoesBack() throws Exception {
        CameraActivity activity = start(CameraActivity.class, new Intent(app, CameraActivity.class).putExtra("isBlend", true));
        deliverPicture(activity.findViewById(R.id.camera));
        // The result is set after the picture is handled, so the test idles until the activity is
        // finishing.
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        assertNotNull(decode(new File(path)));
    }
}
