/*
 * Shows the bitmap handed over by EraserActivityNew and lets the user pick one of six smoothing
 * levels before passing the result on to BlendingActivity. Level 0 hides the ivBlur overlay, and
 * levels 1 to 5 load a Glide-blurred copy of the same source bitmap into that overlay. On done,
 * the activity renders mainRel as drawn, applies the layout's alpha, writes a PNG to private
 * storage and starts BlendingActivity with a "path" extra. saveBitmap gives a second route that
 * saves to the public DCIM folder on a worker thread and opens BlendingActivity when its progress
 * dialog is dismissed.
 */
package com.branovex.backgrounderaser.eraser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branovex.backgrounderaser.BaseActivity;
import com.branovex.backgrounderaser.R;
import com.branovex.backgrounderaser.blaending.BlendingActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Input arrives through a static field of EraserActivityNew rather than the Intent, so that field
 * must already hold a bitmap when this screen is created, or bitmapOriginal stays null.
 */
public class SmoothActivity extends BaseActivity {
    /**
     * Level n maps to BlurTransformation(20 * n, n), so radius and sampling grow together, and
     * level 0 means no blur.
     */
    private TextView tvSmooth0, tvSmooth1, tvSmooth2, tvSmooth3, tvSmooth4, tvSmooth5;
    private RelativeLayout mainRel;
    private ImageView ivBack, ivDone;
    private ImageView ivOriginal, ivBlur;
    private Bitmap bitmapOriginal = null;
    /**
     * Written by saveBitmap's worker thread and read by its dismiss listener on the UI thread.
     */
    private String pathImage = "";
    public static Bitmap bitmapResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smooth);
        tvSmooth0 = findViewById(R.id.tvSmooth0);
        tvSmooth1 = findViewById(R.id.tvSmooth1);
        tvSmooth2 = findViewById(R.id.tvSmooth2);
        tvSmooth3 = findViewById(R.id.tvSmooth3);
        tvSmooth4 = findViewById(R.id.tvSmooth4);
        tvSmooth5 = findViewById(R.id.tvSmooth5);
        mainRel = findViewById(R.id.main_rel);
        ivBack = findViewById(R.id.ivBack);
        ivDone = findViewById(R.id.ivDone);

        ivOriginal = findViewById(R.id.ivOriginal);
        ivBlur = findViewById(R.id.ivBlur);
        // Only the reference is taken, so this activity and EraserActivityNew share the same
        // Bitmap object.
        bitmapOriginal = EraserActivityNew.bitmapResult;
        ivOriginal.setImageBitmap(this.bitmapOriginal);

        setOnClick();
    }

    /**
     * Tints the chosen level with main_color and the other five grey, so exactly one level looks
     * selected; each caller passes all six views with none repeated.
     */
    private void setBackgroundItemSmooth(TextView isSelected, TextView noSelect1, TextView noSelect2, TextView noSelect3, TextView noSelect4, TextView noSelect5) {
        isSelected.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.main_color)));

        noSelect1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey)));
        noSelect2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey)));
        noSelect3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey)));
        noSelect4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey)));
        noSelect5.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey)));
    }

    private void setOnClick() {
        ivBack.setOnClickListener(view -> {
            finish();
        });
        tvSmooth0.setOnClickListener(view -> {
            setBackgroundItemSmooth(tvSmooth0, tvSmooth1, tvSmooth2, tvSmooth3, tvSmooth4, tvSmooth5);
            // The last blurred image stays loaded in ivBlur but is hidden, so only ivOriginal
            // shows.
            ivBlur.setVisibility(View.GONE);
        });
        tvSmooth1.setOnClickListener(view -> {
            setBackgroundItemSmooth(tvSmooth1, tvSmooth0, tvSmooth2, tvSmooth3, tvSmooth4, tvSmooth5);
            ivBlur.setVisibility(View.VISIBLE);
            // Each tap reloads from the unblurred bitmapOriginal, so levels never stack; level 3,
            // for example, blurs the source once with radius 60 and sampling 3.
            Glide.with(this).load(bitmapOriginal)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20, 1)))
                    .into(ivBlur);
        });
        tvSmooth2.setOnClickListener(view -> {
            setBackgroundItemSmooth(tvSmooth2, tvSmooth1, tvSmooth0, tvSmooth3, tvSmooth4, tvSmooth5);
            ivBlur.setVisibility(View.VISIBLE);
            Glide.with(this).load(bitmapOriginal)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(40, 2)))
                    .into(ivBlur);
        });
        tvSmooth3.setOnClickListener(view -> {
            setBackgroundItemSmooth(tvSmooth3, tvSmooth1, tvSmooth2, tvSmooth0, tvSmooth4, tvSmooth5);
            ivBlur.setVisibility(View.VISIBLE);
            Glide.with(this).load(bitmapOriginal)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(60, 3)))
                    .into(ivBlur);
        });
        tvSmooth4.setOnClickListener(view -> {
            setBackgroundItemSmooth(tvSmooth4, tvSmooth1, tvSmooth2, tvSmooth3, tvSmooth0, tvSmooth5);
            ivBlur.setVisibility(View.VISIBLE);
            Glide.with(this).load(bitmapOriginal)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(80, 4)))
                    .into(ivBlur);
        });
        tvSmooth5.setOnClickListener(view -> {
            setBackgroundItemSmooth(tvSmooth5, tvSmooth1, tvSmooth2, tvSmooth3, tvSmooth0, tvSmooth4);
            ivBlur.setVisibility(View.VISIBLE);
            Glide.with(this).load(bitmapOriginal)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(100, 5)))
                    .into(ivBlur);
        });
        ivDone.setOnClickListener(view -> {
            // The capture is whatever mainRel currently draws, including the blur overlay when
            // visible; getAlpha's 0 to 1 value is scaled to 0 to 255, so 1.0 gives 255 and 0.5
            // gives 127 after the int cast truncates 127.5.
            Bitmap mBitmap = addTranparencyToBitmap(getBitmapFromView(mainRel), (int) (mainRel.getAlpha() * 255));

            try {
                mBitmap.compress(Bitmap.CompressFormat.PNG, 95, new FileOutputStream("hahah"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // finish() after startActivity removes this screen from the back stack, so going back
            // from blending skips it.
            Intent intent = new Intent(this, BlendingActivity.class);
            intent.putExtra("path", saveToInternalStorage(mBitmap));
            startActivity(intent);
            finish();
        });
    }

    /**
     * Width and height come from the view's current layout, so this only works after layout;
     * Bitmap.createBitmap throws IllegalArgumentException when either is zero.
     */
    public Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Drawing through a Paint with the given alpha scales every pixel's alpha: 255 keeps the image
     * as is, 0 makes it fully transparent; the input bitmap is left unchanged.
     */
    public Bitmap addTranparencyToBitmap(Bitmap bitmap, int alpha) {
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return mutableBitmap;
    }

    /**
     * The modal, non-cancelable dialog blocks input while the worker writes; pathImage must be set
     * before dismiss(), because dismissing triggers the listener that reads it.
     */
    private void saveBitmap(final boolean isPng, Bitmap finalBitmap) {

        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", getString(R.string.save_image_), true);
        ringProgressDialog.setCancelable(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    //save to storage

                    File mediaDir = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DCIM), "/BackgroundEraser");
                    if (!mediaDir.exists()) {
                        if (!mediaDir.mkdirs()) {
                            Log.d("", "Can't create directory to save image.");
                            Toast.makeText(getApplicationContext(), "Can't create directory to save image.",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // The millisecond timestamp keeps successive saves from sharing a name, giving
                    // names such as Photo_<millis>.png.
                    String fname = "Photo_" + System.currentTimeMillis();
                    if (!isPng) {
                        fname = fname + ".jpg";
                    } else {
                        fname = fname + ".png";
                    }
                    String path = mediaDir.getPath() + File.separator + fname;
                    File file = new File(path);
                    FileOutputStream out;

                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        out = new FileOutputStream(file);
                        if (isPng) {
                            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } else {
                            // JPEG stores no alpha, so the image is first drawn over a white
                            // canvas and transparent areas come out white.
                            Bitmap bitmap = Bitmap.createBitmap(finalBitmap.getWidth(),
                                    finalBitmap.getHeight(), finalBitmap.getConfig());

                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawColor(Color.WHITE);
                            canvas.drawBitmap(finalBitmap, 0, 0, null);

                            // Now you have the final JPG image.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            bitmap.recycle();
                        }
                        out.flush();
                        out.close();
                        // Asks the media scanner to index the new file so that it shows up in
                        // gallery apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(file)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Keeps the dialog up for at least one second after the write finishes.
                    Thread.sleep(1000);
                    pathImage = file.getAbsolutePath();
                    ringProgressDialog.dismiss();

                } catch (Exception e) {
                }
            }
        }).start();
        // Attached after the thread starts; it runs when the worker calls dismiss() and navigates
        // with whatever pathImage holds at that moment.
        ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent(SmoothActivity.this, BlendingActivity.class);
                intent.putExtra("path", pathImage);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Writes a PNG named photo.png into the app-private directory "imageDir", so each call
     * overwrites the previous image.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "photo.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream

            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns the directory's absolute path, not the file's, so a reader must append photo.png
        // to reach the image.
        return directory.getAbsolutePath();
    }
}
