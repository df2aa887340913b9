/*
 * Shows the cut-out image from the eraser screen over a background the user can choose, and lets
 * the user adjust it through overlay panels. onCreate binds the views, wraps the eraser's result
 * in a DrawingView, fills the color and nature pickers, and wires the panel buttons. The adapters
 * call back into this activity to swap the background. Two seek bars act on the shared static
 * drawingViewPhoto: one sets its opacity, and the other rebuilds its bitmap with feathered edges
 * from effbitmap. Because effbitmap keeps the unblurred source, each blur step starts from the
 * original rather than stacking on the last one.
 */
package com.branovex.backgrounderaser.blaending;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branovex.backgrounderaser.BaseActivity;
import com.branovex.backgrounderaser.R;
import com.branovex.backgrounderaser.adapter.BackgroundNatureAdapter;
import com.branovex.backgrounderaser.adapter.ColorAdapter;
import com.branovex.backgrounderaser.adapter.OnItemBackgroundNatureSelect;
import com.branovex.backgrounderaser.adapter.OnItemColorSelect;
import com.branovex.backgrounderaser.eraser.DrawingView;
import com.branovex.backgrounderaser.eraser.MultiTouchListener;
import com.branovex.backgrounderaser.eraser.EraserActivityNew;

public class BlendingActivityNew extends BaseActivity implements OnItemColorSelect, OnItemBackgroundNatureSelect {
    /**
     * Unblurred source for edge blurring: each blur bar change blurs this bitmap, not the one
     * currently on screen.
     */
    static Bitmap effbitmap;
    static Boolean opacbool = true;
    ColorAdapter colorAdapter;
    private ImageView ivBack, ivSave;
    private RelativeLayout rlHeader;
    private ImageView ivBackground, ivBackgroundColor;
    private RecyclerView rvColor, rvBackgroundNature;
    private LinearLayout llAddBackground, llBackgroundNature, llBackgroundTexture, llBlend, llAddText, llAddSticker, llColor;
    private FrameLayout frAddBackground, frAddSticker, frAddText, frBlend;
    private TypedArray listBackgroundNature;
    private RelativeLayout rlContainer, rlPhoto;
    /**
     * Static so the opacity listener can reach it as BlendingActivityNew.drawingViewPhoto. It is
     * assigned in getData, and both seek listeners dereference it, so getData has to run before
     * either bar can change.
     */
    public static DrawingView drawingViewPhoto;
    public static SeekBar seek;
    public static SeekBar seekBlur;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blend_new);
        // mapping must come first, because getData adds to rlContainer and sets seekBlur, and
        // onClick configures seek; all of these are null until they are bound here.
        mapping();
        getData();
        initDataColor();
        initDataBackgroundNature();
        onClick();
        seekBlur.setOnSeekBarChangeListener(sideblurSeekBarChangeListener);

    }

    /**
     * Rebuilds the shown image with edges feathered by the bar value, then records that value as
     * text on the view and in sbr. Progress 0 is applied as 1, so the inset and blur radius passed
     * to sideblur stay positive.
     */
    SeekBar.OnSeekBarChangeListener sideblurSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            if (progress == 0) {
                drawingViewPhoto.setImageBitmap(sideblur(effbitmap, 1));
                drawingViewPhoto.setContentDescription("1");
                sbr = 1;
            } else {
                Bitmap s = sideblur(effbitmap, progress);
                Log.i("testings", (s == null) + " " + ((effbitmap == null)));
                drawingViewPhoto.setImageBitmap(s);
                drawingViewPhoto.setContentDescription(progress + "");

                sbr = progress;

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
     * Last applied edge-blur radius. It starts at 150 and is replaced on every bar change, with 0
     * stored as 1.
     */
    int sbr = 150;

    /**
     * Returns a new bitmap of the same size and config. In it, the original shows only inside a
     * rectangle inset by progress pixels on every side, and the edges are softened by a blur of
     * that radius. Example: for a 400x300 image and progress 20, the rectangle runs from (20,20)
     * to (380,280), and pixels fade out across a band around that border instead of stopping
     * sharply.
     */
    public Bitmap sideblur(Bitmap originalBitmap, int progress) {
        Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The blur applies to the shape drawn next, so the filled rectangle becomes an alpha mask
        // with soft edges rather than a hard-edged one.
        paint.setMaskFilter(new BlurMaskFilter(progress, BlurMaskFilter.Blur.NORMAL));
        Path path = new Path();
        path.moveTo(progress, progress);
        path.lineTo(canvas.getWidth() - progress, progress);
        path.lineTo(canvas.getWidth() - progress, canvas.getHeight() - progress);
        path.lineTo(progress, canvas.getHeight() - progress);
        path.lineTo(progress, progress);
        path.close();
        canvas.drawPath(path, paint);
        // SRC_IN keeps the original's pixels only where the mask already has alpha, scaled by that
        // alpha; this turns the blurred rectangle into faded image edges.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        return bitmap;
    }

    /**
     * Each tool follows one pattern. Its opener hides the header with INVISIBLE, which keeps the
     * header's layout space, and shows the tool's panel. Its done and close buttons do the same
     * thing: they hide the panel and bring the header back.
     */
    private void onClick() {
        llAddBackground.setOnClickListener(view -> {
            rlHeader.setVisibility(View.INVISIBLE);
            frAddBackground.setVisibility(View.VISIBLE);
        });
        // The color and nature tabs swap which picker list is visible and move the highlight. The
        // texture tab only moves the highlight and leaves the current list showing.
        llColor.setOnClickListener(view -> {
            rvColor.setVisibility(View.VISIBLE);
            rvBackgroundNature.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvAddBGRColor)).setTextColor(getResources().getColor(R.color.main_color));
            findViewById(R.id.vLineAddBGRColor).setBackgroundColor(getResources().getColor(R.color.main_color));
            ((TextView) findViewById(R.id.tvAddBGRNature)).setTextColor(getResources().getColor(R.color.grey));
            findViewById(R.id.vLineAddBGRNature).setBackgroundColor(getResources().getColor(R.color.grey));
            ((TextView) findViewById(R.id.tvAddBGRTexture)).setTextColor(getResources().getColor(R.color.grey));
            findViewById(R.id.vLineAddBGRTexture).setBackgroundColor(getResources().getColor(R.color.grey));
        });
        llBackgroundNature.setOnClickListener(view -> {
            rvBackgroundNature.setVisibility(View.VISIBLE);
            rvColor.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvAddBGRColor)).setTextColor(getResources().getColor(R.color.grey));
            findViewById(R.id.vLineAddBGRColor).setBackgroundColor(getResources().getColor(R.color.grey));
            ((TextView) findViewById(R.id.tvAddBGRNature)).setTextColor(getResources().getColor(R.color.main_color));
            findViewById(R.id.vLineAddBGRNature).setBackgroundColor(getResources().getColor(R.color.main_color));
            ((TextView) findViewById(R.id.tvAddBGRTexture)).setTextColor(getResources().getColor(R.color.grey));
            findViewById(R.id.vLineAddBGRTexture).setBackgroundColor(getResources().getColor(R.color.grey));
        });
        llBackgroundTexture.setOnClickListener(view -> {
            ((TextView) findViewById(R.id.tvAddBGRColor)).setTextColor(getResources().getColor(R.color.grey));
            findViewById(R.id.vLineAddBGRColor).setBackgroundColor(getResources().getColor(R.color.grey));
            ((TextView) findViewById(R.id.tvAddBGRNature)).setTextColor(getResources().getColor(R.color.grey));
            findViewById(R.id.vLineAddBGRNature).setBackgroundColor(getResources().getColor(R.color.grey));
            ((TextView) findViewById(R.id.tvAddBGRTexture)).setTextColor(getResources().getColor(R.color.main_color));
            findViewById(R.id.vLineAddBGRTexture).setBackgroundColor(getResources().getColor(R.color.main_color));
        });
        findViewById(R.id.ivDone).setOnClickListener(view -> {
            frAddBackground.setVisibility(View.GONE);
            rlHeader.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.ivClose).setOnClickListener(view -> {
            frAddBackground.setVisibility(View.GONE);
            rlHeader.setVisibility(View.VISIBLE);
        });

        llBlend.setOnClickListener(view -> {
            rlHeader.setVisibility(View.INVISIBLE);
            frBlend.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.ivDoneBlend).setOnClickListener(view -> {
            frBlend.setVisibility(View.GONE);
            rlHeader.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.ivCloseBlend).setOnClickListener(view -> {
            frBlend.setVisibility(View.GONE);
            rlHeader.setVisibility(View.VISIBLE);
        });
        // 255 matches the alpha range, so the bar value maps directly onto image alpha.
        seek.setMax(255);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverted so that moving the bar right adds transparency: progress 0 gives alpha
                // 255 (opaque), and progress 100 gives 155.
                int val = 255 - progress;
                // API 16 and below use ImageView's older setAlpha(int); later versions use
                // setImageAlpha. Both take the same 0-255 value.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    BlendingActivityNew.drawingViewPhoto.setAlpha(val);
                } else {
                    BlendingActivityNew.drawingViewPhoto.setImageAlpha(val);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        llAddSticker.setOnClickListener(view -> {
            rlHeader.setVisibility(View.INVISIBLE);
            frAddSticker.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.ivDoneSticker).setOnClickListener(view -> {
            frAddSticker.setVisibility(View.GONE);
            rlHeader.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.ivCloseSticker).setOnClickListener(view -> {
            frAddSticker.setVisibility(View.GONE);
            rlHeader.setVisibility(View.VISIBLE);
        });

        llAddText.setOnClickListener(view -> {
            rlHeader.setVisibility(View.INVISIBLE);
            frAddText.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.ivDoneText).setOnClickListener(view -> {
            frAddText.setVisibility(View.GONE);
            rlHeader.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.ivCloseText).setOnClickListener(view -> {
            frAddText.setVisibility(View.GONE);
            rlHeader.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Takes the erased image from EraserActivityNew.bitmapResult, keeps it as effbitmap, and shows
     * it in a new DrawingView. The view is wrapped in its own RelativeLayout, so touch gestures
     * are handled on the wrapper that holds the image inside rlContainer.
     */
    private void getData() {
        Bitmap bitmap = EraserActivityNew.bitmapResult;
        RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
        effbitmap = bitmap;
        DrawingView imageView = drawingViewPhoto = new DrawingView(getApplicationContext());
        imageView.setImageBitmap(bitmap);
        relativeLayout.addView(imageView);
        seekBlur.setOnSeekBarChangeListener(sideblurSeekBarChangeListener);
        relativeLayout.setOnTouchListener(new MultiTouchListener());
        rlContainer.addView(relativeLayout);
    }

    private void mapping() {
        ivBack = findViewById(R.id.ivBack);
        ivSave = findViewById(R.id.ivSave);
        ivBackground = findViewById(R.id.imageBackground);
        ivBackgroundColor = findViewById(R.id.imageBackgroundColor);
        rlContainer = findViewById(R.id.rel);
        rlPhoto = findViewById(R.id.rel1);
        rlHeader = findViewById(R.id.rlHeader);
        rvColor = findViewById(R.id.rvColor);
        rvBackgroundNature = findViewById(R.id.rvNature);
        llAddBackground = findViewById(R.id.llAddBackground);
        llColor = findViewById(R.id.llColor);
        llBackgroundNature = findViewById(R.id.llNature);
        llBackgroundTexture = findViewById(R.id.llTexture);
        llBlend = findViewById(R.id.llBlend);
        llAddText = findViewById(R.id.llAddText);
        llAddSticker = findViewById(R.id.llAddSticker);
        frAddBackground = findViewById(R.id.frBackground);
        frAddSticker = findViewById(R.id.frSticker);
        frAddText = findViewById(R.id.frAddText);
        frBlend = findViewById(R.id.frBlend);
        seek = findViewById(R.id.seek);
        seekBlur = findViewById(R.id.sideblur_seek);
    }

    /**
     * Builds the horizontal color list and sets the starting tab state: Color highlighted, Nature
     * and Texture greyed, which matches rvColor being the list the Color tab shows.
     */
    private void initDataColor() {
        colorAdapter = new ColorAdapter(this, false);
        rvColor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvColor.setAdapter(colorAdapter);
        ((TextView) findViewById(R.id.tvAddBGRColor)).setTextColor(getResources().getColor(R.color.main_color));
        findViewById(R.id.vLineAddBGRColor).setBackgroundColor(getResources().getColor(R.color.main_color));
        ((TextView) findViewById(R.id.tvAddBGRNature)).setTextColor(getResources().getColor(R.color.grey));
        findViewById(R.id.vLineAddBGRNature).setBackgroundColor(getResources().getColor(R.color.grey));
        ((TextView) findViewById(R.id.tvAddBGRTexture)).setTextColor(getResources().getColor(R.color.grey));
        findViewById(R.id.vLineAddBGRTexture).setBackgroundColor(getResources().getColor(R.color.grey));
    }

    private void initDataBackgroundNature() {
        // Drawables for the nature backgrounds, looked up by list position in
        // onBackgroundNatureSelect.
        listBackgroundNature = getResources().obtainTypedArray(R.array.background_nature);
        BackgroundNatureAdapter backgroundNatureAdapter = new BackgroundNatureAdapter(this, this);
        rvBackgroundNature.setLayoutManager(new GridLayoutManager(this, 5));
        rvBackgroundNature.setAdapter(backgroundNatureAdapter);
    }

    @Override
    public void onItemColorSelected(int position, int color) {
        ivBackground.setVisibility(View.GONE);
        ivBackgroundColor.setVisibility(View.VISIBLE);
        colorAdapter.setCurrentPosition(position);
        if (position == 0) {
            ivBackgroundColor.setVisibility(View.GONE);
        } else {
            ivBackgroundColor.setColorFilter(color);
        }
    }

    @Override
    public void onBackgroundNatureSelect(int position) {
        ivBackgroundColor.setVisibility(View.GONE);
        ivBackground.setVisibility(View.VISIBLE);
        if (position == 0) {
            ivBackground.setVisibility(View.GONE);
        } else {
            ivBackground.setBackgroundResource(listBackgroundNature.getResourceId(position, 0));
        }
    }
}
