/*
 * Takes a photo with CameraView and passes its file path on. A tap records the current time and
 * requests a snapshot. When the picture arrives, it is converted to a bitmap and saved in the
 * app's external Pictures folder, named after that time. The "isBlend" extra decides where the
 * path goes: back to the caller as a result, or into a newly opened EraserActivityNew. In both
 * cases this activity then finishes.
 */
package com.branovex.backgrounderaser.blaending;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.branovex.backgrounderaser.R;
import com.branovex.backgrounderaser.eraser.EraserActivityNew;
import com.branovex.backgrounderaser.utils.BitmapUtils;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.size.SizeSelectors;

import java.io.File;

public class CameraActivity extends AppCompatActivity {

    private CameraView cameraView;
    private ImageView btnCapture, btnSwitch, ivBack;
    /**
     * Time in milliseconds of the last capture tap. It becomes the file name, so it is set before
     * the snapshot is requested.
     */
    private long captureTime = 0;
    /**
     * Read from the "isBlend" extra in onCreate. True means the saved path is returned to the
     * caller instead of opening the eraser.
     */
    private boolean isFromBlending = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mapping();
        onClick();
        initCamera();
        isFromBlending = getIntent().getBooleanExtra("isBlend",false);
    }

    private void initCamera() {
        // Ties camera opening and closing to this activity's lifecycle, so no manual start or stop
        // calls are needed.
        cameraView.setLifecycleOwner(this);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(@NonNull CameraOptions options) {
                super.onCameraOpened(options);
            }

            @Override
            public void onCameraClosed() {
                super.onCameraClosed();
            }

            @Override
            public void onCameraError(@NonNull CameraException exception) {
                super.onCameraError(exception);
            }

            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                super.onPictureTaken(result);
                // The bitmap arrives in a callback. The file name is built there from captureTime,
                // which was set when the user tapped.
                result.toBitmap(bitmap -> {
                    File file = new File( getExternalFilesDir( Environment.DIRECTORY_PICTURES ) + File.separator
                            + captureTime + ".jpeg");
                    // Removes any file with the same name before saving, so the new capture
                    // replaces it.
                    if (file.exists()) {
                        file.delete();
                    }
                    BitmapUtils.INSTANCE.saveBitMap(bitmap,file.getPath());
                    // A blending caller receives the path under "path" through setResult.
                    // Otherwise the eraser is started with "pathImage". Both branches finish, so
                    // the camera screen does not stay on the back stack.
                    if (isFromBlending) {
                        Intent intent = new Intent();
                        intent.putExtra("path",file.getAbsolutePath());
                        setResult(RESULT_OK,intent);
                        finish();
                    } else {
                        Intent intent = new Intent(CameraActivity.this, EraserActivityNew.class);
                        intent.putExtra("pathImage", file.getAbsolutePath());
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onZoomChanged(float newValue, @NonNull float[] bounds, @androidx.annotation.Nullable PointF[] fingers) {
                super.onZoomChanged(newValue, bounds, fingers);
            }
        });
        // Requests the smallest picture size the camera offers.
        cameraView.setPictureSize(SizeSelectors.smallest());
    }

    private void onClick() {
        ivBack.setOnClickListener(view -> finish());
        btnSwitch.setOnClickListener(view -> {
            // Toggles the camera: any facing other than BACK switches to BACK.
            if (cameraView.getFacing() == Facing.BACK) {
                cameraView.setFacing(Facing.FRONT);
            } else {
                cameraView.setFacing(Facing.BACK);
            }
        });
        btnCapture.setOnClickListener(view -> {
            // Ignores taps while a capture is in progress, so a pending picture's captureTime is
            // not overwritten.
            if (cameraView.isTakingPicture()) return;
            captureTime = System.currentTimeMillis();
            cameraView.takePictureSnapshot();
        });
    }

    private void mapping() {
        ivBack = findViewById(R.id.ivBack);
        btnCapture = findViewById(R.id.btn_capture);
        btnSwitch = findViewById(R.id.btnSwitch);
        cameraView = findViewById(R.id.camera);
    }
}
