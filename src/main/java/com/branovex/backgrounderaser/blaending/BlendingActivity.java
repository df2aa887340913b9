/*
 * Hosts a photo-compositing screen. It loads a cut-out image from disk, wraps it in a movable
 * layer with a trimmed edge, and lets the user pick a color, nature or texture background, set
 * opacity and edge blur, and add image and text stickers. onCreate binds views through init and
 * mapping, then getData passes the decoded photo to addImage. addImage builds the layer and stores
 * it in the static selectedImageView, which the seek bars, undo, redo and clear controls act on.
 * excuteDone snapshots the container, writes a PNG on a worker thread, and the dialog's dismiss
 * listener opens ShareActivity.
 */
package com.branovex.backgrounderaser.blaending;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.control.Admod;
import com.ads.control.funtion.AdCallback;
import com.ads.control.funtion.RewardCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branovex.backgrounderaser.BaseActivity;
import com.branovex.backgrounderaser.R;
import com.branovex.backgrounderaser.adapter.BackgroundNatureAdapter;
import com.branovex.backgrounderaser.adapter.BackgroundTextureAdapter;
import com.branovex.backgrounderaser.adapter.ColorAdapter;
import com.branovex.backgrounderaser.adapter.FontAdapter;
import com.branovex.backgrounderaser.adapter.OnItemBackgroundNatureSelect;
import com.branovex.backgrounderaser.adapter.OnItemStickerClick;
import com.branovex.backgrounderaser.adapter.StickerAdatper;
import com.branovex.backgrounderaser.eraser.DrawingView;
import com.branovex.backgrounderaser.eraser.MultiTouchListener;
import com.branovex.backgrounderaser.utils.AdsUtil;
import com.branovex.backgrounderaser.utils.StorageCommon;
import com.branovex.backgrounderaser.utils.Utility;
import com.branovex.backgrounderaser.utils.sticker.DrawableSticker;
import com.branovex.backgrounderaser.utils.sticker.Sticker;
import com.branovex.backgrounderaser.utils.sticker.StickerView;
import com.branovex.backgrounderaser.utils.sticker.TextSticker;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements three callback interfaces. The animation listener reveals the background panel, the
 * nature callback receives background picks, and the sticker callback receives sticker picks; the
 * adapters get this activity as their listener.
 */
public class BlendingActivity extends BaseActivity implements Animation.AnimationListener, OnItemBackgroundNatureSelect, OnItemStickerClick {

    private static final String TAG = "BlendingActivity";

    /**
     * Toggle state for the Background button: true means backs_rel is hidden and the next click
     * opens it. It is static, so it carries into later instances; the Opacity button and
     * excuteDone set it back to true.
     */
    static Boolean bckbool = true;
    LinearLayout footer;
    RelativeLayout header, forcalrel;
    /**
     * Opacity, edge-blur and clear seek bars. They are static and are reassigned by init on every
     * onCreate.
     */
    static SeekBar seek, sideblur_seek, clear_seek;
    private static final int IMAGE_CAPTURE = 2;
    private static final int IMAGE_CAPTURE1 = 4;
    /**
     * Current edge-blur level in pixels, kept in step with sideblur_seek. Progress 0 is stored as
     * 1, matching the level actually drawn.
     */
    int sbr = 0;
    private int _xDelta;
    private int _yDelta;
    /**
     * Toggle state for the Opacity button: true means seek_rel is hidden and the next click shows
     * it. Opening either panel closes the other and resets that panel's flag.
     */
    static Boolean opacbool = true;
    static RelativeLayout seek_rel, backs_rel;
    static RelativeLayout clear_rel;
    static Button delete, undo, redo, backs, opacity, done, backme, startover;
    Bitmap bitmap1;
    /**
     * The layer that opacity, edge blur, undo, redo and touch clearing act on. addImage sets it to
     * the DrawingView inside the newest layer, and onDestroy sets it to null.
     */
    static DrawingView selectedImageView = null;
    StickerView st;
    /**
     * resultBitmap is the snapshot of rel taken in excuteDone and read by the save thread.
     * effbitmap is the unblurred photo that every edge-blur level is redrawn from, so repeated
     * changes never stack one blur on another.
     */
    static Bitmap resultBitmap, effbitmap;
    Typeface ttf, ttf1;
    ColorAdapter colorAdapter, textColorAdapter;
    FontAdapter fontAdapter;
    RelativeLayout rel, rel1;
    ImageView image;
    /**
     * Counts the layers added by addImage.
     */
    int coutView = 0;
    Button colorback;
    String[] cameraPermissions, galleryPermissions;
    /**
     * Full path of the saved PNG. The save thread writes it and the dialog's dismiss listener
     * reads it; null tells the listener that saving failed.
     */
    String filename;
    /**
     * Resource arrays that map an adapter position to a drawable id for nature backgrounds,
     * stickers and textures.
     */
    private TypedArray listBackgroundNature, listSticker, listBackgroundTexture;
    private TextView tvTitleFont, tvTitleColor;
    private View viewTitleFont, viewTitleColor;

    private FrameLayout frAddBackground, frBlend, frAddSticker, frAddText;
    private ImageView ivBackground, ivBackgroundTexture, ivBackgroundColor, ivBack, ivSave, ivCloseAddText,
            ivDoneAddText;
    private RelativeLayout rlContainer, rlPhoto, rlHeader;
    private RecyclerView rvColor, rvBackgroundNature, rvSticker, rvTextColor, rvFont, rvBackgroundTexture;
    private LinearLayout llAddBackground, llColor, llBackgroundNature, llFont, llTextColor, llBlend, llAddText, llBackgroundTexture,
            llAddSticker, llEditText;
    private ConstraintLayout clFooter, clAddText;

    private EditText edtAddText;
    /**
     * Trimmed editor text, checked for emptiness before a sticker is made. It is cleared whenever
     * the text panel closes.
     */
    private String addText = "";
    /**
     * Only editTextSticker sets this to true, and both editor buttons reset it to false.
     */
    private Boolean isEditText = false;
    /**
     * The text sticker being edited or restyled. Its text, typeface and color seed the replacement
     * stickers built by the color, font and edit handlers.
     */
    TextSticker textStickerEdit = null;
    /**
     * currentAlpha follows the opacity bar live. currentAlpha2 is the value last committed by the
     * blend panel's Done, which Close restores. 255 is fully opaque.
     */
    int currentAlpha = 255;
    int currentAlpha2 = 255;

    /**
     * The same live/committed pair for the edge-blur level. A value of 0 in currentBlur means the
     * bar was at 0, which is drawn as level 1.
     */
    int currentBlur = 1;
    int currentBlur2 = 1;
    /**
     * Kept as fields so each background callback can clear the other pickers' highlight with
     * setItemSelect(-1).
     */
    BackgroundNatureAdapter adapterNature = null;
    BackgroundTextureAdapter adapterTexture = null;

    //SeekBars Method
    SeekBar.OnSeekBarChangeListener sideblurSeekBarChangeListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_blend_new);

        // init runs first because it assigns the seek bars and sideblurSeekBarChangeListener,
        // which addImage uses when getData loads the photo. mapping assigns st and the recycler
        // views that the initData methods need.
        init();
        mapping();

        // getData has to follow both binding methods. If the photo can't be read, no layer is
        // created.
        getData();
        // The adapter callbacks use colorAdapter, adapterNature and adapterTexture across each
        // other. That works because the callbacks run only on a click, after all three exist.
        initDataColor();
        initDataBackgroundNature();
        initDataBackgroundTexture();
        initDataSticker();
        initDataAddText();

        onClick();


        Admod.getInstance().loadBanner(this, "YOUR_BANNER_AD_UNIT_ID");

        // The interstitial is loaded once and cached in StorageCommon. It is cleared after being
        // shown in excuteDone, so a later visit to this screen loads a fresh one.
        if (StorageCommon.getInstance().getmInterstitialBlendDone() == null) {
            Admod.getInstance().getInterstitalAds(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdCallback() {
                @Override
                public void onInterstitialLoad(@Nullable InterstitialAd interstitialAd) {
                    super.onInterstitialLoad(interstitialAd);
                    StorageCommon.getInstance().setmInterstitialBlendDone(interstitialAd);
                }
            });
        }
        // Prepares the rewarded ad that gates some fonts, nature backgrounds and stickers.
        Admod.getInstance().initRewardAds(this, "YOUR_REWARDED_AD_UNIT_ID");

    }

    /**
     * Binds the five-column texture grid. A pick shows only the texture layer and clears the color
     * and nature highlights. Position 0 also hides the texture layer, which leaves no background
     * image.
     */
    private void initDataBackgroundTexture() {
        listBackgroundTexture = getResources().obtainTypedArray(R.array.background_texture);
        adapterTexture = new BackgroundTextureAdapter(position -> {
            ivBackground.setVisibility(View.GONE);
            ivBackgroundTexture.setVisibility(View.VISIBLE);
            ivBackgroundColor.setVisibility(View.GONE);

            adapterNature.setItemSelect(-1);
            colorAdapter.setCurrentPosition(-1);
            if (position == 0) {
                ivBackgroundTexture.setVisibility(View.GONE);
            } else {
                // change image background
                Glide.with(this)
                        .load(listBackgroundTexture.getResourceId(position, 0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivBackgroundTexture);
            }
        }, this);
        rvBackgroundTexture.setLayoutManager(new GridLayoutManager(this, 5));
        rvBackgroundTexture.setAdapter(adapterTexture);
    }

    @Override
    protected void onDestroy() {
        // Drops the static references to this screen's layer view and source bitmap, which would
        // otherwise outlive the activity.
        super.onDestroy();
        selectedImageView = null;
        effbitmap = null;
    }

    /**
     * Clears focus first, then hides the soft keyboard using the field's window token.
     */
    private void hideKeyboard(EditText edittext) {
        edittext.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    /**
     * Binds the text color strip and the font grid. Both handlers act only on the sticker
     * currently selected in st. Instead of changing that sticker, they build a new TextSticker
     * that keeps its text plus either its typeface or its color, and pass the new sticker to the
     * sticker view.
     */
    private void initDataAddText() {
        textColorAdapter = new ColorAdapter((position, color) -> {
            // With no sticker selected, or with an image sticker selected, only a toast is shown.
            if (st.getCurrentSticker() != null && st.getCurrentSticker() instanceof TextSticker) {
                textStickerEdit = (TextSticker) st.getCurrentSticker();
                TextSticker stickerNew = new TextSticker(this);
                stickerNew.setText(textStickerEdit.getText());
                // Keeps the old typeface and uses the picked color. The size cap of 18 and the
                // centering match addText.
                stickerNew.setTypeface(textStickerEdit.getTypeface());
                stickerNew.setTextColor(color);
                stickerNew.setMaxTextSize(18);
                stickerNew.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                stickerNew.resizeText();
                st.changeColorText(stickerNew);
                textColorAdapter.setItemSelect(color);
            } else {
                Toast.makeText(this, getString(R.string.please_select_text), Toast.LENGTH_SHORT).show();
            }
        }, true);
        rvTextColor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTextColor.setAdapter(textColorAdapter);

        fontAdapter = new FontAdapter((position, color) -> {
            // instanceof is false for null, so this one check covers both the no-selection case
            // and a selected image sticker.
            if (!(st.getCurrentSticker() instanceof TextSticker)) {
                Toast.makeText(this, getString(R.string.please_select_text), Toast.LENGTH_SHORT).show();
                return;
            }
            // The highlight is updated before the reward check below.
            fontAdapter.setCurrentPosition(position);
            textStickerEdit = (TextSticker) st.getCurrentSticker();
            TextSticker sticker = new TextSticker(this);
            sticker.setText(textStickerEdit.getText());
            sticker.setTextColor(textStickerEdit.getColor());
            sticker.setMaxTextSize(18);
            sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            sticker.resizeText();

            // Positions 0 to 16 each pick one bundled typeface from Utility. Any other position
            // leaves the new sticker's default typeface.
            if (position == 0) {
                sticker.setTypeface(Utility.Aguafina(this));
            }
            if (position == 1) {
                sticker.setTypeface(Utility.Amatic(this));
            }
            if (position == 2) {
                sticker.setTypeface(Utility.Caveat(this));
            }
            if (position == 3) {
                sticker.setTypeface(Utility.Elsie(this));
            }
            if (position == 4) {
                sticker.setTypeface(Utility.Flamenco(this));
            }
            if (position == 5) {
                sticker.setTypeface(Utility.IndieFlower(this));
            }
            if (position == 6) {
                sticker.setTypeface(Utility.JosefinSlab(this));
            }
            if (position == 7) {
                sticker.setTypeface(Utility.Kreon(this));
            }
            if (position == 8) {
                sticker.setTypeface(Utility.LaBelleAurore(this));
            }
            if (position == 9) {
                sticker.setTypeface(Utility.LovedbytheKing(this));
            }
            if (position == 10) {
                sticker.setTypeface(Utility.ModernAntiqua(this));
            }
            if (position == 11) {
                sticker.setTypeface(Utility.Niconne(this));
            }
            if (position == 12) {
                sticker.setTypeface(Utility.Pattaya(this));
            }
            if (position == 13) {
                sticker.setTypeface(Utility.PoorStory(this));
            }
            if (position == 14) {
                sticker.setTypeface(Utility.Rochester(this));
            }
            if (position == 15) {
                sticker.setTypeface(Utility.Romanesco(this));
            }
            if (position == 16) {
                sticker.setTypeface(Utility.UnicaOne(this));
            }
            // With reward ads on, positions 12, 13 and 14 are applied only after the user earns
            // the reward or the ad fails to show. Closing the ad without a reward applies nothing.
            // All other positions apply at once.
            if (AdsUtil.INSTANCE.isShowAdsReward()) {
                if (position == 12 || position == 13 || position == 14) {
                    Admod.getInstance().showRewardAds(this, new RewardCallback() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            st.changeColorText(sticker);
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int i) {
                            st.changeColorText(sticker);
                        }

                        @Override
                        public void onRewardedAdClosed() {

                        }
                    });
                } else {
                    st.changeColorText(sticker);
                }
            } else {
                st.changeColorText(sticker);
            }

        }, this);
        rvFont.setLayoutManager(new GridLayoutManager(this, 3));
        rvFont.setAdapter(fontAdapter);
    }

    /**
     * Binds the four-column sticker grid, which reports picks to this activity through
     * onStickerSelect. It also registers the listener that reacts to operations on stickers
     * already placed in st.
     */
    private void initDataSticker() {
        listSticker = this.getResources().obtainTypedArray(R.array.sticker);
        StickerAdatper adatper = new StickerAdatper(this, this);
        rvSticker.setLayoutManager(new GridLayoutManager(this, 4));
        rvSticker.setAdapter(adatper);

        st.setConstrained(true);
        st.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // Unlocks the sticker view whenever a sticker is clicked, which undoes the lock
                // set by excuteDone or onCancelBorderClick.
                st.setLocked(false);
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }

            // Opens the editor with the sticker's text filled in and sets isEditText, so Done
            // replaces this sticker instead of adding one; Done or closing the editor ends it.
            @Override
            public void editTextSticker(@NonNull Sticker sticker) {
                frAddText.setVisibility(View.VISIBLE);
                clAddText.setVisibility(View.VISIBLE);
                rlHeader.setVisibility(View.INVISIBLE);
                edtAddText.setText(((TextSticker) sticker).getText());
                textStickerEdit = (TextSticker) sticker;
                isEditText = true;

                edtAddText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtAddText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Wires every panel and tab button. Opening a panel shows its frame and makes clFooter
     * INVISIBLE, which hides the footer but keeps its space in the layout. Done and Close hide the
     * frame again and bring the footer back.
     */
    private void onClick() {
        llAddBackground.setOnClickListener(v -> {
            frAddBackground.setVisibility(View.VISIBLE);
            clFooter.setVisibility(View.INVISIBLE);
        });

        // Background tabs: the chosen tab's list is shown and its label and underline turn
        // main_color, while the other two turn grey. The same three-way pattern repeats for Nature
        // and Texture.
        llColor.setOnClickListener(v -> {
            rvColor.setVisibility(View.VISIBLE);
            rvBackgroundNature.setVisibility(View.GONE);
            rvBackgroundTexture.setVisibility(View.GONE);

            ((TextView) findViewById(R.id.tvAddBGRColor)).setTextColor(getResources().getColor(R.color.main_color));
            findViewById(R.id.vLineAddBGRColor).setBackgroundColor(getResources().getColor(R.color.main_color));

            ((TextView) findViewById(R.id.tvAddBGRNature)).setTextColor(getResources().getColor(R.color.grey));
            findViewById(R.id.vLineAddBGRNature).setBackgroundColor(getResources().getColor(R.color.grey));

            ((TextView) findViewById(R.id.tvAddBGRTexture)).setTextColor(getResources().getColor(R.color.grey));
            findViewById(R.id.vLineAddBGRTexture).setBackgroundColor(getResources().getColor(R.color.grey));

        });
        llBackgroundNature.setOnClickListener(v -> {
            rvBackgroundNature.setVisibility(View.VISIBLE);
            rvColor.setVisibility(View.GONE);
            rvBackgroundTexture.setVisibility(View.GONE);

            ((TextView) findViewById(R.id.tvAddBGRColor)).setTextColor(getResources().getColor(R.color.grey));
            findViewById(R.id.vLineAddBGRColor).setBackgroundColor(getResources().getColor(R.color.grey));
            ((TextView) findViewById(R.id.tvAddBGRNature)).setTextColor(getResources().getColor(R.color.main_color));
            findViewById(R.id.vLineAddBGRNature).setBackgroundColor(getResources().getColor(R.color.main_color));
            ((TextView) findViewById(R.id.tvAddBGRTexture)).setTextColor(getResources().getColor(R.color.grey));
            findViewById(R.id.vLineAddBGRTexture).setBackgroundColor(getResources().getColor(R.color.grey));

        });
        llBackgroundTexture.setOnClickListener(v -> {
            rvBackgroundNature.setVisibility(View.GONE);
            rvColor.setVisibility(View.GONE);
            rvBackgroundTexture.setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.tvAddBGRColor)).setTextColor(getResources().getColor(R.color.grey));
            findViewById(R.id.vLineAddBGRColor).setBackgroundColor(getResources().getColor(R.color.grey));
            ((TextView) findViewById(R.id.tvAddBGRNature)).setTextColor(getResources().getColor(R.color.grey));
            findViewById(R.id.vLineAddBGRNature).setBackgroundColor(getResources().getColor(R.color.grey));
            ((TextView) findViewById(R.id.tvAddBGRTexture)).setTextColor(getResources().getColor(R.color.main_color));
            findViewById(R.id.vLineAddBGRTexture).setBackgroundColor(getResources().getColor(R.color.main_color));

        });
        // Background Done and Close do the same thing, because each pick is applied as soon as it
        // is made.
        findViewById(R.id.ivDone).setOnClickListener(v -> {
            frAddBackground.setVisibility(View.GONE);
            clFooter.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.ivClose).setOnClickListener(v -> {
            frAddBackground.setVisibility(View.GONE);
            clFooter.setVisibility(View.VISIBLE);
        });

        llBlend.setOnClickListener(v -> {
            frBlend.setVisibility(View.VISIBLE);
            clFooter.setVisibility(View.INVISIBLE);
        });

        // Commits the live opacity and blur values, so a later Close in this panel reverts to
        // them.
        findViewById(R.id.ivDoneBlend).setOnClickListener(v -> {
            selectedImageView.setImageAlpha(currentAlpha);
            currentAlpha2 = currentAlpha;
            currentBlur2 = currentBlur;
            frBlend.setVisibility(View.GONE);
            clFooter.setVisibility(View.VISIBLE);
        });

        // Reverts to the committed values. The opacity bar is inverted, so committed alpha 200
        // becomes progress 55. When that value differs from the current one, setting it fires the
        // bar's listener, which also resets currentAlpha to 200.
        findViewById(R.id.ivCloseBlend).setOnClickListener(v -> {
            selectedImageView.setImageAlpha(currentAlpha2);
            seek.setProgress(seek.getMax() - currentAlpha2);


            // A committed blur of 0 means the bar was at 0, which is drawn as level 1 while the
            // bar shows 0. Any other value is redrawn from effbitmap and put back on the bar. If
            // the bar value changes, its listener redraws once more and resets currentBlur.
            if (currentBlur2 == 0) {
                selectedImageView.setImageBitmap(sideblur(effbitmap, 1));
                selectedImageView.setContentDescription("1");
                this.sbr = 1;
                sideblur_seek.setProgress(0);
            } else {
                Bitmap bitmap = sideblur(effbitmap, currentBlur2);
                selectedImageView.setImageBitmap(bitmap);
                selectedImageView.setContentDescription(currentBlur2 + "");
                this.sbr = currentBlur2;
                sideblur_seek.setProgress(this.sbr);
            }
            frBlend.setVisibility(View.GONE);
            clFooter.setVisibility(View.VISIBLE);
        });


        // add Sticker
        llAddSticker.setOnClickListener(v -> {
            frAddSticker.setVisibility(View.VISIBLE);
            clFooter.setVisibility(View.INVISIBLE);
        });
        // Stickers are placed as soon as they are picked, so Done and Close both just close the
        // panel.
        findViewById(R.id.ivDoneSticker).setOnClickListener(v -> {
            frAddSticker.setVisibility(View.GONE);
            clFooter.setVisibility(View.VISIBLE);
        });

        findViewById(R.id.ivCloseSticker).setOnClickListener(v -> {
            frAddSticker.setVisibility(View.GONE);
            clFooter.setVisibility(View.VISIBLE);
        });
        // end sticker


        // add Text
        llAddText.setOnClickListener(v -> {
            // Opens the whole text panel with the editor on top, hides the header, marks the Font
            // tab active and asks for the keyboard on the edit field.
            rlHeader.setVisibility(View.INVISIBLE);
            frAddText.setVisibility(View.VISIBLE);
            clFooter.setVisibility(View.INVISIBLE);
            clAddText.setVisibility(View.VISIBLE);

            tvTitleFont.setTextColor(getResources().getColor(R.color.main_color));
            viewTitleFont.setBackgroundColor(getResources().getColor(R.color.main_color));

            edtAddText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtAddText, InputMethodManager.SHOW_IMPLICIT);
        });
        // Done and Close of the text panel both close it without touching the stickers already
        // placed, and both clear any unconfirmed editor text.
        findViewById(R.id.ivDoneText).setOnClickListener(v -> {
            frAddText.setVisibility(View.GONE);
            rlHeader.setVisibility(View.VISIBLE);
            clFooter.setVisibility(View.VISIBLE);
            addText = "";
            edtAddText.setText("");
        });
        findViewById(R.id.ivCloseText).setOnClickListener(v -> {
            frAddText.setVisibility(View.GONE);
            rlHeader.setVisibility(View.VISIBLE);
            clFooter.setVisibility(View.VISIBLE);
            addText = "";
            edtAddText.setText("");
        });

        // Confirms the editor. Text is trimmed, so input made only of spaces counts as empty: a
        // toast appears and the editor stays open.
        ivDoneAddText.setOnClickListener(v -> {
            addText = edtAddText.getText().toString().trim();
            if (addText.equals("") || addText == null) {
                Toast.makeText(this, getString(R.string.add_text_is_null), Toast.LENGTH_SHORT).show();
            } else {
                rlHeader.setVisibility(View.VISIBLE);
                clAddText.setVisibility(View.GONE);
                // In edit mode, a replacement sticker is built with the new text and the old
                // typeface and color. textStickerEdit also gets the new text before the sticker
                // view swaps them. Otherwise a new sticker with default styling is added.
                if (isEditText) {
                    TextSticker sticker = new TextSticker(this);
                    sticker.setText(edtAddText.getText().toString().trim());
                    sticker.setMaxTextSize(18);
                    sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    sticker.resizeText();
                    sticker.setTypeface(textStickerEdit.getTypeface());
                    sticker.setTextColor(textStickerEdit.getColor());
                    textStickerEdit.setText(edtAddText.getText().toString().trim());
                    st.changeTextInTextSticker(sticker);
                } else {
                    addText(addText);
                }

                // Both paths end by clearing the field, hiding the keyboard and leaving edit mode,
                // so the next Done adds a new sticker.
                edtAddText.setText("");
                hideKeyboard(edtAddText);
                isEditText = false;
            }

        });
        // Closes only the editor overlay. frAddText stays open, so the Font and Color tabs can
        // still be used on the selected sticker.
        ivCloseAddText.setOnClickListener(v -> {
            rlHeader.setVisibility(View.VISIBLE);
            clAddText.setVisibility(View.GONE);
            edtAddText.setText("");
            hideKeyboard(edtAddText);
            isEditText = false;
        });

        // Giving the overlay a click listener makes it consume taps, which then only log instead
        // of reaching the views below.
        clAddText.setOnClickListener(v -> Log.d(TAG, " Adding text..."));

        // The Font and Color tabs of the text panel swap which list is visible and which label and
        // underline use main_color.
        llFont.setOnClickListener(v -> {
            tvTitleFont.setTextColor(getResources().getColor(R.color.main_color));
            viewTitleFont.setBackgroundColor(getResources().getColor(R.color.main_color));

            tvTitleColor.setTextColor(getResources().getColor(R.color.grey));
            viewTitleColor.setBackgroundColor(getResources().getColor(R.color.grey));

            rvTextColor.setVisibility(View.GONE);
            rvFont.setVisibility(View.VISIBLE);
        });
        llTextColor.setOnClickListener(v -> {
            tvTitleFont.setTextColor(getResources().getColor(R.color.grey));
            viewTitleFont.setBackgroundColor(getResources().getColor(R.color.grey));

            tvTitleColor.setTextColor(getResources().getColor(R.color.main_color));
            viewTitleColor.setBackgroundColor(getResources().getColor(R.color.main_color));

            rvTextColor.setVisibility(View.VISIBLE);
            rvFont.setVisibility(View.GONE);
        });
        // Reopens the editor without setting isEditText, so Done from here adds a new sticker
        // rather than editing the selected one.
        llEditText.setOnClickListener(v -> {
            clAddText.setVisibility(View.VISIBLE);
            rlHeader.setVisibility(View.INVISIBLE);

            edtAddText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtAddText, InputMethodManager.SHOW_IMPLICIT);
        });
        // end text
        ivSave.setOnClickListener(v -> {
            excuteDone();
        });

        // Back leaves the screen without saving.
        ivBack.setOnClickListener(v -> finish());
    }

    /**
     * Adds a new text sticker with the default typeface and color. The text is centered and capped
     * at size 18, and resizeText sizes the sticker to the text before it is placed.
     */
    private void addText(String text) {
        TextSticker sticker = new TextSticker(this);
        sticker.setText(text);
        sticker.setMaxTextSize(18);
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.resizeText();
        st.addSticker(sticker);
    }

    /**
     * Decodes photo.png from the directory passed in the "path" extra and hands it to addImage. An
     * IOException, such as a missing file, is swallowed and leaves the screen without a layer. A
     * file that decodes to null is ignored by addImage.
     */
    private void getData() {
        Intent intent = this.getIntent();
        File imgFile = new File(intent.getStringExtra("path"), "photo.png");
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imgFile);
            final Bitmap bm = BitmapFactory.decodeStream(fis);
            fis.close();
            addImage(bm);
        } catch (IOException e) {
        }
    }

    /**
     * Decodes a file downsampled by a power of two. A bounds-only pass reads the size, and the
     * side farther from 100 picks the scale. The quotient is then rounded down to a power of two.
     * Example: 1200x800 gives |1200-100| = 1100 against 700, so width is used. 1200/100 = 12,
     * floor(log2 12) = 3, so inSampleSize is 8 and the result is about 150x100.
     */
    public static Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // obtain the size of the image, without loading it in memory
        BitmapFactory.decodeFile(path, options);

        // find the best scaling factor for the desired dimensions
        int desiredWidth = 100;
        int desiredHeight = 100;
        int currWidth = options.outWidth;
        int currHeight = options.outHeight;
        boolean scaleByHeight = Math.abs(currHeight - desiredHeight) >= Math.abs(currWidth - desiredWidth);
        int pixels = currWidth * currHeight;
        int reqPixels = 8 * 16 * 128;
        // Only images with at least 8192 pixels are sampled (2 x pixels >= 16384). If the chosen
        // side is under 100, the quotient is 0 and the computed sample size is 0, which
        // BitmapFactory treats as 1.
        if (pixels * 2 >= reqPixels) {
            int sampleSize = scaleByHeight ? currHeight / desiredHeight : currWidth / desiredWidth;
            options.inSampleSize = (int) Math.pow(2, (int) Math.floor(Math.log(sampleSize) / Math.log(2)));
        }

        options.inJustDecodeBounds = false;
        // A small scratch buffer for the decoder.
        options.inTempStorage = new byte[512];
        return BitmapFactory.decodeFile(path, options);
    }


    /**
     * Binds the panel, tab and list views used by the initData methods and onClick. rlContainer
     * and rlPhoto are the same views that init stores as rel and rel1.
     */
    private void mapping() {
        tvTitleColor = findViewById(R.id.tvTitleColor);
        tvTitleFont = findViewById(R.id.tvTitleFont);
        viewTitleFont = findViewById(R.id.viewTitleFont);
        viewTitleColor = findViewById(R.id.viewTitleColor);

        // st is the sticker view that every text and image sticker handler works through.
        st = findViewById(R.id.sticker_view_new);

        ivBack = findViewById(R.id.ivBack);
        ivSave = findViewById(R.id.ivSave);
        ivBackground = findViewById(R.id.imageBackground);

        ivCloseAddText = findViewById(R.id.ivCloseAddText);
        llEditText = findViewById(R.id.llEditText);
        ivDoneAddText = findViewById(R.id.ivDoneAddText);

        ivBackgroundTexture = findViewById(R.id.imageBackgroundTexture);
        ivBackgroundColor = findViewById(R.id.imageBackgroundColor);
        rlContainer = findViewById(R.id.rel);
        rlPhoto = findViewById(R.id.rel1);
        rlHeader = findViewById(R.id.rlHeader);

        rvColor = findViewById(R.id.rvColor);
        rvBackgroundNature = findViewById(R.id.rvNature);
        rvBackgroundTexture = findViewById(R.id.rvTexture);
        rvSticker = findViewById(R.id.rvSticker);
        rvTextColor = findViewById(R.id.rvTextColor);
        rvFont = findViewById(R.id.rvFont);

        llAddBackground = findViewById(R.id.llAddBackground);
        llColor = findViewById(R.id.llColor);
        llBackgroundNature = findViewById(R.id.llNature);
        llBackgroundTexture = findViewById(R.id.llTexture);
        llFont = findViewById(R.id.llFont);
        llTextColor = findViewById(R.id.llTextColor);
        llBlend = findViewById(R.id.llBlend);
        llAddText = findViewById(R.id.llAddText);
        llAddSticker = findViewById(R.id.llAddSticker);

        frAddBackground = findViewById(R.id.frBackground);
        frAddSticker = findViewById(R.id.frSticker);
        frAddText = findViewById(R.id.frAddText);
        frBlend = findViewById(R.id.frBlend);

        clFooter = findViewById(R.id.clFooter);
        clAddText = findViewById(R.id.clAddText);

        edtAddText = findViewById(R.id.edtAddText);
    }

    /**
     * Binds the background color strip and makes the Color tab active at start. A pick hides the
     * nature and texture layers and clears their highlights. Position 0 hides the color layer; any
     * other position shows it and tints it with the picked color through a color filter.
     */
    private void initDataColor() {
        colorAdapter = new ColorAdapter((position, color) -> {
            Log.d("devlog", "position: " + position);
            ivBackground.setVisibility(View.GONE);
            ivBackgroundTexture.setVisibility(View.GONE);

            adapterTexture.setItemSelect(-1);
            adapterNature.setItemSelect(-1);
            colorAdapter.setCurrentPosition(position);
            if (position == 0) {
                Log.d("devlog", "initDataColor: ");
                ivBackgroundColor.setVisibility(View.GONE);
            } else {
                ivBackgroundColor.setVisibility(View.VISIBLE);

                ivBackgroundColor.setColorFilter(color);
            }
        }, false);

        rvColor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvColor.setAdapter(colorAdapter);

        ((TextView) findViewById(R.id.tvAddBGRColor)).setTextColor(getResources().getColor(R.color.main_color));
        findViewById(R.id.vLineAddBGRColor).setBackgroundColor(getResources().getColor(R.color.main_color));

        ((TextView) findViewById(R.id.tvAddBGRNature)).setTextColor(getResources().getColor(R.color.grey));
        findViewById(R.id.vLineAddBGRNature).setBackgroundColor(getResources().getColor(R.color.grey));

        ((TextView) findViewById(R.id.tvAddBGRTexture)).setTextColor(getResources().getColor(R.color.grey));
        findViewById(R.id.vLineAddBGRTexture).setBackgroundColor(getResources().getColor(R.color.grey));
    }

    /**
     * Binds the five-column nature grid; picks come back through onBackgroundNatureSelect.
     */
    private void initDataBackgroundNature() {
        listBackgroundNature = this.getResources().obtainTypedArray(R.array.background_nature);

        adapterNature = new BackgroundNatureAdapter(this, this);
        rvBackgroundNature.setLayoutManager(new GridLayoutManager(this, 5));
        rvBackgroundNature.setAdapter(adapterNature);

    }

    /**
     * Shows only the nature layer and clears the other pickers' highlights. Position 0 hides it,
     * which leaves no background image. Other positions load the resource with Glide, fully
     * disk-cached.
     */
    @Override
    public void onBackgroundNatureSelect(int position) {
        ivBackgroundColor.setVisibility(View.GONE);
        ivBackground.setVisibility(View.VISIBLE);
        ivBackgroundTexture.setVisibility(View.GONE);

        colorAdapter.setCurrentPosition(-1);
        adapterTexture.setItemSelect(-1);
        if (position == 0) {
            ivBackground.setVisibility(View.GONE);
        } else {
            // With reward ads on, positions 5 to 9 load only after a reward or a failed ad.
            // Closing the ad without a reward leaves ivBackground visible with whatever image it
            // already held.
            if (AdsUtil.INSTANCE.isShowAdsReward()) {
                if (position == 5 || position == 6 || position == 7 || position == 8 || position == 9) {
                    Admod.getInstance().showRewardAds(this, new RewardCallback() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // change image background
                            Glide.with(BlendingActivity.this)
                                    .load(listBackgroundNature.getResourceId(position, 0))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(ivBackground);
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int i) {
                            Glide.with(BlendingActivity.this)
                                    .load(listBackgroundNature.getResourceId(position, 0))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(ivBackground);
                        }

                        @Override
                        public void onRewardedAdClosed() {

                        }
                    });
                } else {
                    Glide.with(this)
                            .load(listBackgroundNature.getResourceId(position, 0))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(ivBackground);
                }
            } else {
                Glide.with(this)
                        .load(listBackgroundNature.getResourceId(position, 0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivBackground);
            }
        }
    }

    /**
     * Binds the editing controls and seek bars and wires their listeners. The opacity bar runs
     * from 0 to 255, and the clear bar from 0 to 30, starting at 18. The edge-blur bar gets a
     * maximum of 300, which addImage later replaces with one based on the photo's size.
     */
    private void init() {
        cameraPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        galleryPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        rel = findViewById(R.id.rel);
        rel1 = findViewById(R.id.rel1);
        seek_rel = findViewById(R.id.seek_rel);
        backs_rel = findViewById(R.id.backs_rel);
        clear_rel = findViewById(R.id.clear_rel);
        image = findViewById(R.id.image);
        backs = findViewById(R.id.backs);
        opacity = findViewById(R.id.opacity);
        done = findViewById(R.id.done);
        backme = findViewById(R.id.backme);
        startover = findViewById(R.id.startover);
        undo = findViewById(R.id.undo);
        redo = findViewById(R.id.redo);
        forcalrel = findViewById(R.id.forcalrel);
        header = findViewById(R.id.header);
        footer = findViewById(R.id.footer);
        footer.setVisibility(View.INVISIBLE);

        seek = findViewById(R.id.seek);
        seek.setMax(255);
        // Progress 0 means full opacity, because the bar's listener uses alpha = 255 - progress.
        seek.setProgress(0);
        sideblur_seek = findViewById(R.id.sideblur_seek);
        sideblur_seek.setMax(300);
        sideblur_seek.setProgress(sbr);
        clear_seek = findViewById(R.id.clear_seek);
        clear_seek.setMax(30);
        clear_seek.setProgress(18);

        // Both typefaces are loaded from assets. ttf styles the done button and four panel labels
        // in bold.
        ttf = Typeface.createFromAsset(BlendingActivity.this.getAssets(), "Aspergit.otf");
        ttf1 = Typeface.createFromAsset(BlendingActivity.this.getAssets(), "AdamGorry_Inline.ttf");
        done.setTypeface(ttf, Typeface.BOLD);
        ((TextView) findViewById(R.id.txt_bkgnd)).setTypeface(ttf, Typeface.BOLD);
        ((TextView) findViewById(R.id.txt_photo)).setTypeface(ttf, Typeface.BOLD);
        ((TextView) findViewById(R.id.txt_adjust)).setTypeface(ttf, Typeface.BOLD);
        ((TextView) findViewById(R.id.txt_clear)).setTypeface(ttf, Typeface.BOLD);

        footer.setVisibility(View.VISIBLE);

        // Undo and redo act on whatever layer selectedImageView holds at click time.
        undo.setOnClickListener(v -> selectedImageView.undoChange());

        redo.setOnClickListener(v -> selectedImageView.redoChange());

        // The Background and Opacity buttons toggle their panels, and each one closes the other.
        // Both hide the clear panel first.
        backs.setOnClickListener(v -> {
            setClearRelVisibility(false);
            if (bckbool) {
                backs_rel.setVisibility(View.VISIBLE);
                bckbool = false;
                seek_rel.setVisibility(View.INVISIBLE);
                opacbool = true;
            } else {
                backs_rel.setVisibility(View.GONE);
                bckbool = true;
            }
        });

        opacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClearRelVisibility(false);
                // Opacity needs a layer. Without one, only a toast is shown and the toggle flags
                // are left unchanged.
                if (selectedImageView == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.selectim), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (opacbool) {
                    seek_rel.setVisibility(View.VISIBLE);
                    opacbool = false;
                    backs_rel.setVisibility(View.GONE);
                    bckbool = true;
                } else {
                    seek_rel.setVisibility(View.INVISIBLE);
                    opacbool = true;
                }
            }
        });

        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverted scale: progress 55 on the 255 bar gives alpha 200, so dragging to the
                // right makes the layer more transparent.
                int i = seek.getMax() - progress;
                if (selectedImageView != null) {
                    selectedImageView.setImageAlpha(i);
                    currentAlpha = i;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sideblurSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is drawn as level 1 (a one-pixel trim with no blur), and sbr becomes
                // 1. currentBlur becomes 0, so Done commits it.
                if (progress == 0) {
                    if (effbitmap != null) {
                        selectedImageView.setImageBitmap(sideblur(effbitmap, 1));
                    }
                    selectedImageView.setContentDescription("1");
                    sbr = 1;
                    currentBlur = 0;
                } else {
                    // Each level is redrawn from the untouched effbitmap. If effbitmap is null,
                    // sideblur returns null, and the log line shows which one was null.
                    Bitmap b = sideblur(effbitmap, progress);
                    Log.i("testings", (b == null) + " " + (effbitmap == null));
                    selectedImageView.setImageBitmap(b);
                    // The level is also stored as the view's content description, as a string.
                    selectedImageView.setContentDescription(progress + "");
                    sbr = progress;
                    currentBlur = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };

        backme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Goes through onBackPressed, so any override of it applies.
                BlendingActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Saves the composite. It locks the stickers, hides the hint and resets the toggle panels. It
     * then snapshots rel through its drawing cache into resultBitmap and writes the PNG on a
     * worker thread behind a progress dialog.
     */
    private void excuteDone() {
        st.setLocked(true);
        findViewById(R.id.tv_hint_text).setVisibility(View.GONE);
        seek_rel.setVisibility(View.INVISIBLE);
        opacbool = true;
        bckbool = true;
        setClearRelVisibility(false);

        // Enabling the drawing cache lets getDrawingCache render rel's current content as a
        // bitmap.
        rel.setDrawingCacheEnabled(true);

        Log.d("blendingcheck", "excuteDone: " + rel.getDrawingCache());

        BlendingActivity.resultBitmap = Bitmap.createBitmap(rel.getDrawingCache());
        Log.d("blendingcheck", "excuteDone: " + BlendingActivity.resultBitmap);
        final ProgressDialog ringProgressDialog = ProgressDialog.show(BlendingActivity.this, "", BlendingActivity.this.getString(R.string.save_image_), true);
        // Non-cancelable, so the dialog can't be dismissed while the file is being written.
        ringProgressDialog.setCancelable(false);
        new Thread(new Runnable() {
            String photoFile;

            public void run() {
                FileOutputStream fout;
                try {

                    // Files go to a Superimpose folder in the public DCIM directory. Each is named
                    // Photo_ plus the current time in milliseconds, for example Photo_1000.png.
                    File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File dir = new File(sdCard, "/Superimpose");

                    // mkdirs runs only when the folder is missing.
                    if (!dir.exists() && !dir.mkdirs()) {
                        Log.d("", "Can't create directory to save image.");
                        // The toast needs the main thread. A null filename tells the dismiss
                        // listener that nothing was saved.
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Can't create directory to save image.",
                                Toast.LENGTH_LONG).show());
                        filename = null;
                        ringProgressDialog.dismiss();
                    } else {
                        String fileName = "Photo_" + System.currentTimeMillis();
                        this.photoFile = fileName + ".png";
                        filename = dir.getPath() + File.separator + this.photoFile;

                        File f = new File(filename);
                        try {
                            if (!f.exists()) {
                                f.createNewFile();
                            }
                            fout = new FileOutputStream(f);
                            try {
                                // Paints white under the snapshot, so any transparent pixels come
                                // out white in the PNG. The quality value 100 is ignored for PNG,
                                // which is lossless.
                                Bitmap bitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), resultBitmap.getConfig());
                                Canvas canvas = new Canvas(bitmap);
                                canvas.drawColor(Color.WHITE);
                                canvas.drawBitmap(resultBitmap, 0, 0, null);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                                bitmap.recycle();
                                fout.flush();
                            } finally {
                                // Closed in finally, so the stream is released even if writing
                                // fails.
                                fout.close();
                            }
                            // Asks the media scanner to index the new file.
                            BlendingActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Can't save image.",
                                    Toast.LENGTH_LONG).show());
                            // A failed write also sets filename to null, but the dialog is still
                            // dismissed after the sleep below.
                            filename = null;
                        }

                        // Keeps the dialog up for at least a second after the file is written.
                        Thread.sleep(1000);
                        ringProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
        // Runs on the main thread after the worker dismisses the dialog. When the image was saved
        // it shows the path and registers the file with MediaStore. It then shows the
        // interstitial and opens ShareActivity with the saved path, but only once the ad is
        // closed.
        ringProgressDialog.setOnDismissListener(dialog -> {
            if (filename == null) {
                return;
            }

            Toast.makeText(getApplicationContext(), BlendingActivity.this.getString(R.string.saved) + " " + filename, Toast.LENGTH_SHORT).show();
            File fileNew = new File(filename);
            addImageGallery(fileNew);
            final Intent intent = new Intent(BlendingActivity.this, ShareActivity.class);

            intent.putExtra("way", "editer");
            intent.putExtra("path", filename);
            // The cached interstitial is cleared once it is closed, so onCreate on a later visit
            // loads a new one.
            Admod.getInstance().forceShowInterstitial(this, StorageCommon.getInstance().getmInterstitialBlendDone(), new AdCallback() {
                @Override
                public void onAdClosed() {
                    StorageCommon.getInstance().setmInterstitialBlendDone(null);
                    startActivity(intent);
                }
            });


        });
    }

    public void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        } else {
            values.put(MediaStore.Images.Media.MIME_TYPE, getMIMEType(file.getAbsolutePath()));
        }
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Maps a path's extension to a MIME type. For example, ".../Photo_1.png" gives "png" and then
     * "image/png". An extension the map doesn't know yields null.
     */
    public static String getMIMEType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Only forwards to the superclass; no request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows or hides the clear panel and turns touch clearing on the selected layer on or off to
     * match. INVISIBLE keeps the panel's space in the layout.
     */
    public void setClearRelVisibility(boolean b) {
        if (b) {
            clear_rel.setVisibility(View.VISIBLE);
            if (BlendingActivity.selectedImageView != null) {
                BlendingActivity.selectedImageView.enableTouchClear(true);
            }
        } else {
            clear_rel.setVisibility(View.INVISIBLE);
            if (BlendingActivity.selectedImageView != null) {
                BlendingActivity.selectedImageView.enableTouchClear(false);
            }
        }
    }

    /**
     * Builds a movable layer for the photo and makes it the selected one. The layer is a
     * RelativeLayout holding an invisible ImageView of the original at index 0 and a DrawingView
     * of the edge-trimmed photo at index 1. A null bitmap is ignored.
     */
    public void addImage(Bitmap bit) {
        if(bit==null){
            return;
        }
        effbitmap = bit;
        RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
        ImageView originalView = new ImageView(getApplicationContext());
        originalView.setImageBitmap(bit);
        originalView.setVisibility(View.INVISIBLE);
        relativeLayout.addView(originalView);
        // The blur listener is detached while the bar's range changes, so setMax and setProgress
        // don't redraw the previous layer or use a null selectedImageView.
        sideblur_seek.setOnSeekBarChangeListener(null);
        int width = bit.getWidth();
        int height = bit.getHeight();

        // The bar's maximum is a third of the shorter side, and its start is half that. A 900x600
        // photo gives max 200, progress 100 and sbr 100. The layer itself is first drawn at level
        // 1.
        if (height < width) {
            sideblur_seek.setMax(height / 3);
            sideblur_seek.setProgress((height / 3) / 2);

            this.sbr = (height / 3) / 2;
        } else if (width < height) {
            sideblur_seek.setMax(width / 3);
            sideblur_seek.setProgress((width / 3) / 2);
            this.sbr = (width / 3) / 2;
        } else {
            sideblur_seek.setMax(width / 3);
            sideblur_seek.setProgress((width / 3) / 2);
            this.sbr = (width / 3) / 2;
        }
        // A new DrawingView is made for each photo. Its first image is level 1, which matches the
        // content description "1".
        final DrawingView blurView = new DrawingView(getApplicationContext());
        Bitmap blurBitmap = sideblur(bit, 1);
        blurView.setImageBitmap(blurBitmap);
        blurView.setContentDescription("1");
        relativeLayout.addView(blurView);
        sideblur_seek.setOnSeekBarChangeListener(sideblurSeekBarChangeListener);
        // getChildAt(1) returns blurView only because the original view was added first.
        DrawingView drawingViewPro = (DrawingView) relativeLayout.getChildAt(1);
        // Turns off touch clearing on the previously selected layer before switching.
        if (BlendingActivity.selectedImageView != null) {
            BlendingActivity.selectedImageView.enableTouchClear(false);
        }
        BlendingActivity.selectedImageView = drawingViewPro;

        // The touch listener is on the wrapper, so the two views inside move together.
        relativeLayout.setOnTouchListener(new MultiTouchListener());
        rel1.addView(relativeLayout);
        coutView++;
    }

    /**
     * Returns a copy of bit with its edges trimmed by br pixels, and feathered when br is above
     * 10. A rectangle inset by br is drawn, blurred by a mask of radius br when br > 10. The photo
     * is then drawn with SRC_IN, so it survives only where the rectangle has alpha. Example:
     * 600x400 with br 20 keeps (20,20)-(580,380) with a 20-pixel soft fade, while br 1 is a
     * one-pixel hard trim. Null gives null.
     */
    public Bitmap sideblur(Bitmap bit, int br) {
        if (bit == null) return null;
        Bitmap bitmap = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), bit.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (br > 10)
            paint.setMaskFilter(new BlurMaskFilter(br, BlurMaskFilter.Blur.NORMAL));
        Path path = new Path();
        path.moveTo(br, br);
        path.lineTo(canvas.getWidth() - br, br);
        path.lineTo(canvas.getWidth() - br, canvas.getHeight() - br);
        path.lineTo(br, canvas.getHeight() - br);
        path.lineTo(br, br);
        path.close();
        canvas.drawPath(path, paint);
        // SRC_IN keeps the destination's alpha, so the photo's pixels take on the rectangle's
        // shape and fade.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bit, 0, 0, paint);
        return bitmap;
    }

    /**
     * Scales a bitmap to fit rel1's width and rel1's height minus forcalrel's, keeping the aspect
     * ratio. It fits to height when the bitmap is no wider than the area and is either too tall or
     * tall and narrow (height over 1.5 x width); otherwise it fits to width. Example: in a
     * 1080x1400 area, an 800x1600 bitmap is too tall, so width = 1400 x 0.5 = 700, giving
     * 700x1400.
     */
    public Bitmap resizeBitmap(Bitmap bit) {
        if(bit==null){
            return null;
        }
        float width = rel1.getWidth();
        float height = rel1.getHeight() - forcalrel.getHeight();
        // Fallback size, used only if reading the bitmap's size throws.
        float bit_width = 150.0F;
        float bit_height = 100.0F;
        try {
            bit_width = bit.getWidth();
            bit_height = bit.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        float ratio = bit_width / bit_height;
        float bit_ratio = bit_height / bit_width;
        if (bit_width <= width && ((bit_height > height) || (ratio <= .75f && bit_ratio > 1.5f))) {
            width = height * ratio;
        } else {
            height = width * bit_ratio;
        }
        return Bitmap.createScaledBitmap(bit, (int) width, (int) height, false);
    }

    /**
     * Deletes MediaStore image rows whose _data column equals the file's path; failures are only
     * logged.
     */
    public void removeImageGallery(File file) {
        try {
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getPath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the background panel when an animation this activity listens to finishes.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        backs_rel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Places the picked drawable as a new sticker, then unlocks and constrains the sticker view.
     * With reward ads on, positions 4 to 7 are placed only after a reward or a failed ad; closing
     * the ad without a reward adds nothing.
     */
    @Override
    public void onStickerSelect(int position) {
        if (AdsUtil.INSTANCE.isShowAdsReward()) {
            if (position == 4 || position == 5 || position == 6 || position == 7) {
                Admod.getInstance().showRewardAds(this, new RewardCallback() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        st.addSticker(new DrawableSticker(BlendingActivity.this.getDrawable(listSticker.getResourceId(position, 0))));
                        st.setLocked(false);
                        st.setConstrained(true);
                    }

                    @Override
                    public void onRewardedAdFailedToShow(int i) {
                        st.addSticker(new DrawableSticker(BlendingActivity.this.getDrawable(listSticker.getResourceId(position, 0))));
                        st.setLocked(false);
                        st.setConstrained(true);
                    }

                    @Override
                    public void onRewardedAdClosed() {

                    }
                });
            } else {
                st.addSticker(new DrawableSticker(BlendingActivity.this.getDrawable(listSticker.getResourceId(position, 0))));
                st.setLocked(false);
                st.setConstrained(true);
            }
        } else {
            st.addSticker(new DrawableSticker(BlendingActivity.this.getDrawable(listSticker.getResourceId(position, 0))));
            st.setLocked(false);
            st.setConstrained(true);
        }
    }

    /**
     * Locks the sticker view; a later sticker click or sticker pick unlocks it again.
     */
    public void onCancelBorderClick(View view) {
        st.setLocked(true);
    }

}
