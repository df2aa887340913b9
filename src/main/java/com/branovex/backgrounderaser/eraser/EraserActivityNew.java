/*
 * Loads an image from a file path passed in the launching intent, runs an automatic background cut
 * on it, and lets the user refine the result with erase, restore, smooth and cutout tools.
 * importImageFromUri builds three stacked DrawingView layers inside main_rel: a green-tinted copy
 * at the bottom, a blur preview in the middle and the editable dv on top. The Auto and Cutout
 * tools throw these layers away and rebuild them, while the Eraser, Smooth and Restore tabs only
 * change dv's mode and which panels are visible. Because dv is replaced on every rebuild, every
 * listener reads the field when it runs. The finished bitmap is handed to SmoothActivity through
 * the static field bitmapResult, and the discard flow shares an interstitial cached in
 * StorageCommon.
 */
package com.branovex.backgrounderaser.eraser;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.ads.control.Admod;
import com.ads.control.funtion.AdCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branovex.backgrounderaser.BaseActivity;
import com.branovex.backgrounderaser.R;
import com.branovex.backgrounderaser.utils.BitmapUtils;
import com.branovex.backgrounderaser.utils.StorageCommon;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import g3.module.libhuaweipeople.huawei.CutBackground;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class EraserActivityNew extends BaseActivity implements View.OnClickListener {
    private NativeAd nativeDiscard;
    private static final String TAG = "EraserActivityNew";
    /**
     * Turns slider progress into a signed offset by subtracting 300: the default progress of 500
     * gives 200, and progress 0 gives -300. Any exception, including one from a null dv, is
     * printed and ignored.
     */
    SeekBar.OnSeekBarChangeListener offsetSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                EraserActivityNew.this.dv.setOffset(progress - 300);
                EraserActivityNew.this.dv.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }


        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * clToolChild is shown for the Auto tool and hidden while a cutout path is drawn, until
     * tvDoneCutout is tapped; clSmooth holds the six blur-level chips.
     */
    private ConstraintLayout clToolChild, clSmooth;

    private TextView tvSmooth0, tvSmooth1, tvSmooth2, tvSmooth3,tvSmooth4,tvSmooth5;

    private LinearLayout lay_offset_seek;
    /**
     * The editable top layer. It is recreated by each rebuild and briefly set to null while the
     * tool is switched.
     */
    DrawingView dv;
    private DrawingView dvGreen;
    /**
     * Middle layer that receives the blurred copy of bitmapBlur from Glide and is sized to match
     * dv in doSmooth.
     */
    private DrawingView dvBlur;
    private RelativeLayout main_rel;
    private SeekBar offset_seekbar;
    private SeekBar radius_seekbar;
    private ImageView ivAuto, ivCutout, ivBack, ivDone;
    ImageView ivUndo, ivRedo;
    private TextView tvCutout, tvAuto, tvEraser;
    private LinearLayout llAuto, llCutout;
    private Uri uriIntent = null;
    private final int AUTO = 1;
    private final int CUTOUT = 2;
    /**
     * Starts as AUTO to match the Auto highlighting applied in mapping; the tool click handlers
     * compare against it so that tapping the active tool does nothing.
     */
    private int currentTool = AUTO;
    private ProgressBar progressBar;
    private TextView tvDoneCutout;
    private TextView  tvRestore,   tvSmooth;

    /**
     * Tints the chosen chip with the main colour and the five others grey. Callers must pass all
     * six chips, each once, so that exactly one stays highlighted.
     */
    private void setBackgroundItemSmooth(TextView isSelected , TextView noSelect1,TextView noSelect2,TextView noSelect3,TextView noSelect4,TextView noSelect5){
        isSelected.setBackgroundTintList(
                ColorStateList.valueOf(
                        getResources().getColor(R.color.main_color)
                )
        );
        noSelect1.setBackgroundTintList(
                ColorStateList.valueOf(
                        getResources().getColor(R.color.grey)
                )
        );   noSelect2.setBackgroundTintList(
                ColorStateList.valueOf(
                        getResources().getColor(R.color.grey)
                )
        );
        noSelect3.setBackgroundTintList(
                ColorStateList.valueOf(
                        getResources().getColor(R.color.grey)
                )
        );
        noSelect4.setBackgroundTintList(
                ColorStateList.valueOf(
                        getResources().getColor(R.color.grey)
                )
        ); noSelect5.setBackgroundTintList(
                ColorStateList.valueOf(
                        getResources().getColor(R.color.grey)
                )
        );
    }
    @Override
    public void onClick(View v) {

    }

    /**
     * Set from dv in the Done handler before the transparency check, so it holds the latest edit
     * even when SmoothActivity is not started.
     */
    public static Bitmap bitmapResult;
    /**
     * Taken from dv's final bitmap each time the Smooth tab is tapped; the blur chips load
     * whatever it holds at that moment.
     */
    public static Bitmap bitmapBlur;


    /**
     * setContentView must come before init, because mapping looks up views in that layout. The
     * interstitial is requested only when StorageCommon holds none, so one loaded ad is shared
     * across instances until the discard flow uses it up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new_ui);
        Admod.getInstance().loadBanner(this, "YOUR_BANNER_AD_UNIT_ID");
        if (StorageCommon.getInstance().getmInterDiscard() == null) {
            Admod.getInstance().getInterstitalAds(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdCallback() {
                @Override
                public void onInterstitialLoad(InterstitialAd interstitialAd) {
                    super.onInterstitialLoad(interstitialAd);
                    StorageCommon.getInstance().setmInterDiscard(interstitialAd);
                }
            });
        }
        init();
        initNativeDiscard();

    }

    /**
     * The loaded native ad is kept in a field and read when the discard dialog opens; if it has
     * not arrived by then, the dialog shows no ad.
     */
    private void initNativeDiscard() {
        Admod.getInstance().loadNativeAd(this, "YOUR_NATIVE_AD_UNIT_ID", new AdCallback() {
            @Override
            public void onUnifiedNativeAdLoaded(NativeAd unifiedNativeAd) {
                nativeDiscard = unifiedNativeAd;
            }
        });
    }


    /**
     * mapping must run first, because importImageFromUri uses the sliders and main_rel, and
     * importImageFromUri must create dv before autoRemoveBGR and doEraser touch it. A missing
     * extra becomes an empty path rather than null.
     */
    private void init() {
        mapping();
        String pathImage =  getIntent().getStringExtra("pathImage") != null ?    getIntent().getStringExtra("pathImage") : "";
        uriIntent = Uri.fromFile(new File(pathImage));
        importImageFromUri(uriIntent, null, false);
        autoRemoveBGR();
        onClick();
        doEraser();


        MultiTouchListener multiTouchListener = new MultiTouchListener();
        dv.setOnTouchListener(multiTouchListener);
    }

    private void mapping() {
        clSmooth = findViewById(R.id.clSmooth);
        ivUndo = findViewById(R.id.ivUndo);
        ivRedo = findViewById(R.id.ivRedo);
        clToolChild = findViewById(R.id.clToolChild);

        lay_offset_seek = findViewById(R.id.lay_offset_seek);
        tvDoneCutout = findViewById(R.id.tvDoneCutout);

        tvSmooth0 = findViewById(R.id.tvSmooth0);
        tvSmooth1 = findViewById(R.id.tvSmooth1);
        tvSmooth2 = findViewById(R.id.tvSmooth2);
        tvSmooth3 = findViewById(R.id.tvSmooth3);
        tvSmooth4 = findViewById(R.id.tvSmooth4);
        tvSmooth5 = findViewById(R.id.tvSmooth5);

        tvSmooth = findViewById(R.id.tvSmooth);
        tvRestore = findViewById(R.id.tvRestore);
        main_rel = findViewById(R.id.main_rel);
        progressBar = findViewById(R.id.pbLoadingPhotoAi);

        ivAuto = findViewById(R.id.ivAuto);
        ivBack = findViewById(R.id.ivBack);
        ivDone = findViewById(R.id.ivDone);

        tvAuto = findViewById(R.id.tvAuto);
        ivCutout = findViewById(R.id.ivCutout);
        tvCutout = findViewById(R.id.tvCutout);

        tvEraser = findViewById(R.id.tvEraser);
        ivAuto.setColorFilter(ContextCompat.getColor(this, R.color.main_color));
        tvAuto.setTextColor(getResources().getColor(R.color.main_color));
        tvEraser.setTextColor(getResources().getColor(R.color.main_color));

        llAuto = findViewById(R.id.llAuto);
        llCutout = findViewById(R.id.llCutout);

        offset_seekbar = findViewById(R.id.offset_seekbar);
        offset_seekbar.setOnSeekBarChangeListener(offsetSeekBarChangeListener);
        radius_seekbar = findViewById(R.id.radius_seekbar);
        // Radius is progress plus 10, so the default progress of 18 gives 28 and progress 0 gives
        // the smallest radius, 10. The null check covers the moment during a tool switch when dv
        // has been cleared.
        radius_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (dv != null) {
                    dv.setRadius(progress + 10);
                    dv.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Shows the offset and radius sliders, hides the smooth panel and both helper layers, then
     * puts dv into erase mode. dv must not be null here.
     */
    private void doEraser() {
        lay_offset_seek.setVisibility(View.VISIBLE);
        clSmooth.setVisibility(View.GONE);
        setColor(tvEraser, tvSmooth, tvRestore);
        dvGreen.setVisibility(View.GONE);
        excuteEraser();
        dvBlur.setVisibility(View.GONE);
    }

    /**
     * Hides the sliders and shows the blur chips. dvBlur stays hidden until a chip is tapped.
     */
    private void doSmooth() {
        lay_offset_seek.setVisibility(View.GONE);
        clSmooth.setVisibility(View.VISIBLE);

        setColor(tvSmooth, tvEraser, tvRestore);
        // blur mode
        dv.setMODE(10);
        dvBlur.setMODE(10);

         bitmapBlur =Bitmap.createBitmap(dv.getFinalBitmap());

         // Gives dvBlur the same pixel size as dv so the blurred preview lines up over the edited
         // image.
         RelativeLayout.LayoutParams parent = new RelativeLayout.LayoutParams(
                 dv.getWidth(),
                 dv.getHeight()
              );
        dvBlur.setLayoutParams(parent);

    }
    /**
     * Same panel layout as erasing, but dv is switched to restore mode and the blur preview is
     * hidden.
     */
    private void doRestore() {
        lay_offset_seek.setVisibility(View.VISIBLE);
        clSmooth.setVisibility(View.GONE);
        setColor(tvRestore, tvEraser, tvSmooth);
        dvGreen.setVisibility(View.INVISIBLE);
        dv.enableTouchClear(true);
        // restore mode
        dv.setMODE(4);
        dv.invalidate();
        dvBlur.setVisibility(View.GONE);
    }


    private void setColor(TextView isSelected, TextView noSelect1, TextView noSelect2) {
        isSelected.setTextColor(getResources().getColor(R.color.main_color));
        noSelect1.setTextColor(getResources().getColor(R.color.grey));
        noSelect2.setTextColor(getResources().getColor(R.color.grey));
    }


    /**
     * Wires every control; this overload is separate from the empty onClick(View) required by the
     * interface.
     */
    private void onClick() {
        // The dialog opens on the UI thread, and the worker thread posts undoChange back to the UI
        // thread because dv is a view. It then sleeps 500 ms so the dialog stays up for about half
        // a second before it is dismissed.
        ivUndo.setOnClickListener(v -> {
            ProgressDialog progressDialog = ProgressDialog.show(EraserActivityNew.this, "", getString(R.string.undoing) + "...", true);
            progressDialog.setCancelable(false);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                dv.undoChange();
                            }
                        });
                        Thread.sleep(500L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
            }).start();
        });
        // Same flow as undo, calling redoChange instead.
        ivRedo.setOnClickListener(v -> {
            ProgressDialog progressDialog = ProgressDialog.show(EraserActivityNew.this, "", getString(R.string.redoing) + "...", true);
            progressDialog.setCancelable(false);
            new Thread(() -> {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dv.redoChange();
                        }
                    });
                    Thread.sleep(500L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }).start();
        });
        // Ends path drawing: inside cut is turned off, the tab row comes back and dv goes into
        // erase mode.
        tvDoneCutout.setOnClickListener(v -> {
            tvDoneCutout.setVisibility(View.GONE);
            clToolChild.setVisibility(View.VISIBLE);
            dv.enableInsideCut(false);
            doEraser();
        });
        // Rebuilds the layers from the original image and reruns the automatic cut, so all earlier
        // edits are lost. importImageFromUri must run before autoRemoveBGR and doEraser because dv
        // is null until it does.
        llAuto.setOnClickListener(v -> {
            if(currentTool ==  AUTO){
                return;
            }
            currentTool = AUTO;
            ivAuto.setColorFilter(ContextCompat.getColor(this, R.color.main_color));
            tvAuto.setTextColor(getResources().getColor(R.color.main_color));
            tvEraser.setTextColor(getResources().getColor(R.color.main_color));
            ivCutout.setColorFilter(ContextCompat.getColor(this, R.color.black));
            tvCutout.setTextColor(getResources().getColor(R.color.black));
            dv = null;
            dvGreen = null;
            importImageFromUri(uriIntent, null, false);
            autoRemoveBGR();
            clToolChild.setVisibility(View.VISIBLE);
            tvDoneCutout.setVisibility(View.GONE);
            doEraser();

        });
        // Unlike Auto, no automatic cut is run: the user traces on the full original image, and
        // the tab row stays hidden until tvDoneCutout is tapped.
        llCutout.setOnClickListener(v -> {
            if(currentTool ==  CUTOUT){
                return;
            }
            tvDoneCutout.setVisibility(View.VISIBLE);
            clSmooth.setVisibility(View.GONE);
            clToolChild.setVisibility(View.INVISIBLE);
            lay_offset_seek.setVisibility(View.GONE);
            currentTool = CUTOUT;
            ivAuto.setColorFilter(ContextCompat.getColor(this, R.color.black));
            tvAuto.setTextColor(getResources().getColor(R.color.black));
            ivCutout.setColorFilter(ContextCompat.getColor(this, R.color.main_color));
            tvCutout.setTextColor(getResources().getColor(R.color.main_color));

            dv = null;
            dvGreen = null;
            // This builds a fresh dv, dvGreen and dvBlur and resets both sliders. The dv calls
            // below must come after it, because dv is null until then.
            importImageFromUri(uriIntent, null, false);
            dv.enableTouchClear(true);
            // inside-cut path mode
            dv.setMODE(3);
            dv.invalidate();

        });
        tvEraser.setOnClickListener(v -> {
            doEraser();
        });
        tvSmooth.setOnClickListener(v -> {
            doSmooth();
        });
        tvRestore.setOnClickListener(v -> {
            doRestore();

        });

        // The six chips load bitmapBlur with blur radius 0, 20, 40, 60, 80 and 100, all with
        // sampling 1. bitmapBlur is only set by doSmooth, which is also what shows these chips.
        tvSmooth0.setOnClickListener(v -> {
            setBackgroundItemSmooth(tvSmooth0,
                    tvSmooth1,
                    tvSmooth2,
                    tvSmooth3,
                    tvSmooth4,
                    tvSmooth5);

            dvBlur.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(bitmapBlur)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(0, 1)))
                    .into(dvBlur);


            });
        tvSmooth1.setOnClickListener(v -> {

            setBackgroundItemSmooth(tvSmooth1,
                    tvSmooth0,
                    tvSmooth2,
                    tvSmooth3,
                    tvSmooth4,
                    tvSmooth5);

            dvBlur.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(bitmapBlur)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20, 1)))
                    .into(dvBlur);

        });
        tvSmooth2.setOnClickListener(v -> {
            setBackgroundItemSmooth(tvSmooth2,
                    tvSmooth1,
                    tvSmooth0,
                    tvSmooth3,
                    tvSmooth4,
                    tvSmooth5);

            dvBlur.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(bitmapBlur)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(40, 1)))
                    .into(dvBlur);
        });
        tvSmooth3.setOnClickListener(v -> {
            setBackgroundItemSmooth(tvSmooth3,
                    tvSmooth1,
                    tvSmooth2,
                    tvSmooth0,
                    tvSmooth4,
                    tvSmooth5);

            dvBlur.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(bitmapBlur)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(60, 1)))
                    .into(dvBlur);
        });
        tvSmooth4.setOnClickListener(v -> {
            setBackgroundItemSmooth(tvSmooth4,
                    tvSmooth1,
                    tvSmooth2,
                    tvSmooth3,
                    tvSmooth0,
                    tvSmooth5);

            dvBlur.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(bitmapBlur)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(80, 1)))
                    .into(dvBlur);
        });
        tvSmooth5.setOnClickListener(v -> {
            setBackgroundItemSmooth(tvSmooth5,
                    tvSmooth1,
                    tvSmooth2,
                    tvSmooth3,
                    tvSmooth0,
                    tvSmooth4);

            dvBlur.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(bitmapBlur)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(100, 1)))
                    .into(dvBlur);
        });
        // Routes the toolbar back button through the same discard confirmation as the system back
        // key.
        ivBack.setOnClickListener(v -> {
            onBackPressed();
        });
        // SmoothActivity is started only when the callback reports that the bitmap is not
        // transparent; otherwise a toast is shown. This activity is not finished, so returning
        // from SmoothActivity comes back here.
        ivDone.setOnClickListener(v -> {
            bitmapResult = dv.getFinalBitmap();

            BitmapUtils.INSTANCE.checkBitmap(bitmapResult, new BitmapUtils.IBitmapTransparent() {
                @Override
                public void onBitmapTransparent(Bitmap bitmapResult, boolean isNotTransparent) {
                    if(isNotTransparent){
                        Intent intent = new Intent(EraserActivityNew.this, SmoothActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(EraserActivityNew.this, getString(R.string.photo_is_transparent), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        });
    }


    /**
     * Overrides back handling without calling super, so back opens a confirmation dialog instead
     * of closing the screen. The views are looked up after show so that the dialog content exists.
     */
    public void onBackPressed() {
        Dialog dialog = new Dialog(EraserActivityNew.this, R.style.CustomBottomSheetDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_discard);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        FrameLayout fr_exit = dialog.findViewById(R.id.frAds);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvDiscard = dialog.findViewById(R.id.tvDiscard);
        tvCancel.setOnClickListener(v -> dialog.dismiss());


        // finish runs only from onAdClosed. Clearing the cached interstitial makes the next
        // onCreate request a fresh one.
        tvDiscard.setOnClickListener(v -> {
            Admod.getInstance().forceShowInterstitial(EraserActivityNew.this,  StorageCommon.getInstance().getmInterDiscard(), new AdCallback() {
                @Override
                public void onAdClosed() {
                    StorageCommon.getInstance().setmInterDiscard(null);
                    finish();
                }
            });
        });

        if(nativeDiscard != null){
            fr_exit.setVisibility(View.VISIBLE);
            // Inflated without a parent and then added to the dialog's ad frame before it is
            // filled with the loaded ad.
            NativeAdView adView = (NativeAdView) LayoutInflater.from(this).inflate(R.layout.native_exit1, null);
            fr_exit.addView(adView);
            Admod.getInstance().populateUnifiedNativeAdView(nativeDiscard, adView);
        }



    }

    /**
     * Compresses to PNG in memory, where the quality value of 100 has no effect on PNG, and then
     * writes the bytes to the app-private file "myImage", replacing any earlier one. It returns
     * that name, or null if any step throws.
     */
    public String createImageFromBitmap(Bitmap bitmap) {
        String fileName = "myImage";
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            FileOutputStream fo = openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }
        return fileName;

    }

    /**
     * FLAG_NOT_TOUCHABLE blocks all touches on the window while the automatic cut runs.
     * hideLoading clears it on the success path, the no-detection path and the decode-failure
     * path.
     */
    void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    void hideLoading() {
        progressBar.setVisibility(View.INVISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Decodes a resampled bitmap from uriIntent again rather than reusing dv's copy. Both
     * subscription and delivery are scheduled on the Android main thread, so onNext, and with it
     * dv, is handled on the UI thread.
     */
    private void autoRemoveBGR() {
        try {
            showLoading();
            Observable<Bitmap> observable = removeAutoObservable(ImageUtils.getResampleImageBitmap(uriIntent, this));
            Observer<Bitmap> observer = removeAutoObserver();
            observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } catch (IOException e) {
            e.printStackTrace();
            hideLoading();
        }

    }

    /**
     * Emits the single bitmap and then completes.
     */
    private Observable<Bitmap> removeAutoObservable(Bitmap bitmap) {
        return Observable.just(bitmap);
    }

    private Observer<Bitmap> removeAutoObserver() {
        return new Observer<Bitmap>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Bitmap bitmapInPut) {
                // When the cut result has visible content, importImageFromUri with isExcuteAI set
                // only hides loading and enters erase mode without rebuilding, and dv then
                // receives the cut bitmap; the green and blur layers keep the original. Otherwise
                // loading ends, a toast is shown and erasing starts on the uncut image.
                CutBackground cutout = new CutBackground(EraserActivityNew.this, bitmap -> {
                    BitmapUtils.INSTANCE.checkBitmap(bitmap, (bitmapResult, isNotTransparent) -> {
                        if(isNotTransparent){
                            importImageFromUri(null,bitmap,true);
                            dv.setImageBitmap(bitmap);
                        } else {
                            hideLoading();
                            Toast.makeText( EraserActivityNew.this,  getString(R.string.is_not_detect), Toast.LENGTH_SHORT).show();
                            EraserActivityNew.this.excuteEraser();
                        }
                    });
                    return null;
                });

                cutout.createBackground(bitmapInPut);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Log.e("Error", "onError: " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Shared by doEraser, the Cutout rebuild flow and the AI paths; dv must already exist.
     */
    private void excuteEraser() {
        dv.enableTouchClear(true);
        // erase mode
        dv.setMODE(1);
        dv.invalidate();
    }

    /**
     * Has two modes. With isExcuteAI it only ends loading and starts erasing on the existing dv.
     * Otherwise it replaces all three layers and resets the sliders. Every caller passes a
     * literal, so the boxed flag is never null.
     */
    public void importImageFromUri(final Uri selectedImageUri, final Bitmap bitmap, final Boolean isExcuteAI) {
        if(isExcuteAI){
            hideLoading();
            excuteEraser();
        } else {
            dv = new DrawingView(this);
            dvGreen = new DrawingView(this);
            dvBlur = new DrawingView(this);
            // A passed bitmap takes priority; otherwise the image is decoded from the URI. If
            // decoding throws, bitmapSrc stays null, dv gets null and the green layer is skipped.
            Bitmap bitmapSrc = bitmap;
            if(bitmapSrc == null){
                try {
                    bitmapSrc = ImageUtils.getResampleImageBitmap(selectedImageUri, EraserActivityNew.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            dv.setImageBitmap(bitmapSrc);
            if (bitmapSrc != null) {
                dvGreen.setImageBitmap(getGreenLayerBitmap(bitmapSrc));
            }
            dv.enableTouchClear(false);
            // no drawing mode
            dv.setMODE(0);
            dv.invalidate();
            // Setting the sliders fires their listeners only when a value changes, so the new dv
            // is also given the offset and radius that they show.
            offset_seekbar.setProgress(500);
            radius_seekbar.setProgress(18);
            dv.setOffset(offset_seekbar.getProgress() - 300);
            dv.setRadius(radius_seekbar.getProgress() + 10);
            // Removing the old layers first keeps rebuilds from stacking views. Add order sets the
            // drawing order, with dvGreen at the bottom and dv on top. setScaleX and setScaleY set
            // an absolute 1.5, so repeated rebuilds do not compound the zoom.
            main_rel.removeAllViews();
            main_rel.setScaleX(1.5F);
            main_rel.setScaleY(1.5F);
            main_rel.addView(dvGreen);
            main_rel.addView(dvBlur);
            main_rel.addView(dv);
            main_rel.setOnTouchListener(new MultiTouchListener());
            dv.setOnTouchListener(new MultiTouchListener());
            // green overlay of the original image
            dvGreen.setMODE(5);
            dvGreen.enableTouchClear(false);
            dv.invalidate();
            dvGreen.setVisibility(View.GONE);

            dvBlur.setMODE(0);
            dvBlur.setVisibility(View.GONE);

            dv.setUndoRedoListener(new DrawingView.UndoRedoListener() {
                @Override
                public void enableUndo(boolean enable) {
                }

                @Override
                public void enableRedo(boolean enable) {
                }
            });

            dv.setActionListener(new DrawingView.ActionListener() {
                @Override
                public void onActionCompleted(final int actionID) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts to the UI thread so it can be called from a worker thread. It sets the background
     * resource and the enabled state together.
     */
    public void setBGDrawable(final ImageView iv, final int id, final boolean clickable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv.setBackgroundResource(id);
                iv.setEnabled(clickable);
            }
        });

    }

    /**
     * The result has the original's size and config. The original is drawn first, then drawPaint
     * fills the whole canvas with green at alpha 80 of 255, about 31 percent, over it with the
     * default blending, so transparent areas are tinted as well.
     */
    public Bitmap getGreenLayerBitmap(Bitmap original) {
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        canvas.drawBitmap(original, 0, 0, null);
        canvas.drawPaint(paint);

        return result;
    }

}
