/*
 * Robolectric tests drive the smooth screen and both blending screens through their views, static
 * fields and seek bars, then check visibility, positions, scales, alpha values and pixels. Each
 * BlendingActivity test first calls blending, which writes cutOut's bitmap as photo.png into the
 * app's imageDir folder and starts the activity with that folder as the "path" extra. The activity
 * field is set there, so clickItem(int,int,int) and visibility only work after blending has run.
 * Clicks on list rows go through clickItem, which scrolls and idles so the row exists before it is
 * clicked. The touch, tap, swipe and pinch gestures come from AppTestBase and are fed to the
 * sticker view and the photo canvas.
 */
package com.branovex.backgrounderaser.blaending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.branovex.backgrounderaser.AppTestBase;
import com.branovex.backgrounderaser.FolderMediaProvider;
import com.branovex.backgrounderaser.R;
import com.branovex.backgrounderaser.eraser.EraserActivityNew;
import com.branovex.backgrounderaser.eraser.SmoothActivity;
import com.branovex.backgrounderaser.utils.sticker.DrawableSticker;
import com.branovex.backgrounderaser.utils.sticker.StickerView;
import com.branovex.backgrounderaser.utils.sticker.TextSticker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The smooth screen and both blending screens. */
public class BlendingTest extends AppTestBase {
    /**
     * Colour of the disc, or of the whole picture when opaque; the pixel checks below only look at
     * its alpha.
     */
    private static final int SUBJECT = Color.rgb(20, 90, 200);
    /**
     * Set by blending and read by the instance helpers, so each test must call blending before
     * using them.
     */
    private BlendingActivity activity;

    /** The eraser's result: a disc on a transparent background, or a plain opaque picture. */
    private static Bitmap cutOut(boolean opaque) {
        // 300x240 with a disc of radius 80 centred at (150,120), so the disc spans x 70 to 230. In
        // the opaque case every pixel is subject, so the feathering checks at columns 2 and 30
        // sample just inside the left border and (150,120) is the middle.
        Bitmap bitmap = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(SUBJECT);
        if (opaque) {
            bitmap.eraseColor(SUBJECT);
        } else {
            // Outside the disc the pixels keep the transparent start of a new ARGB_8888 bitmap;
            // the save test relies on that when it finds white in a corner.
            new Canvas(bitmap).drawCircle(150, 120, 80, paint);
        }
        return bitmap;
    }

    private BlendingActivity blending(boolean opaque) throws Exception {
        File folder = app.getDir("imageDir", 0);
        // PNG at quality 100 keeps the transparency; photo.png is also the name the smooth test
        // expects SmoothActivity to write.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "photo.png"))) {
            cutOut(opaque).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The extra holds the folder, not the file, matching what SmoothActivity is asserted to
        // pass on.
        activity = start(BlendingActivity.class, new Intent(app, BlendingActivity.class).putExtra("path", folder.getPath()));
        // Lets work posted during start-up finish before the test looks at the views.
        idle();
        return activity;
    }

    private void clickItem(int recyclerId, int position, int viewId) {
        clickItem(activity, recyclerId, position, viewId);
    }

    private static void clickItem(Activity activity, int recyclerId, int position, int viewId) {
        idle();
        RecyclerView list = activity.findViewById(recyclerId);
        // Rows off screen have no view holder until the list scrolls and lays out, so
        // findViewHolderForAdapterPosition would return null and itemView would throw without the
        // scroll and the idle after it.
        list.scrollToPosition(position);
        idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * The second smooth level shows the blur view once a blurred drawable arrives, level 0 hides
     * it, and Done writes the picture and opens blending.
     */
    @Test
    public void smoothShowsBlurLevelsAndDoneOpensBlending() throws Exception {
        // SmoothActivity takes its input from this static field; the assertSame below checks it
        // shows that very instance.
        EraserActivityNew.bitmapResult = cutOut(false);
        SmoothActivity smooth = start(SmoothActivity.class, new Intent(app, SmoothActivity.class));
        assertSame(EraserActivityNew.bitmapResult, shown(smooth.findViewById(R.id.ivOriginal)));
        ImageView blur = smooth.findViewById(R.id.ivBlur);
        smooth.findViewById(R.id.tvSmooth2).performClick();
        assertEquals(View.VISIBLE, blur.getVisibility());
        // The blurred drawable is set later than the click, so the test idles until it appears.
        idleUntil(() -> blur.getDrawable() != null);
        smooth.findViewById(R.id.tvSmooth0).performClick();
        assertEquals(View.GONE, blur.getVisibility());

        smooth.findViewById(R.id.ivDone).performClick();
        Intent next = nextStarted(smooth);
        assertEquals(BlendingActivity.class.getName(), next.getComponent().getClassName());
        File folder = app.getDir("imageDir", 0);
        assertEquals(folder.getAbsolutePath(), next.getStringExtra("path"));
        View mainRel = smooth.findViewById(R.id.main_rel);
        // The written picture is as wide as main_rel on screen, not the 300 pixels of the source
        // bitmap.
        assertEquals(mainRel.getWidth(), decode(new File(folder, "photo.png")).getWidth());
        assertTrue(smooth.isFinishing());
    }

    /**
     * Colour, nature and texture backgrounds each hide the one shown before, and the footer
     * returns once Done closes the panel.
     */
    @Test
    public void backgroundChoicesAreExclusive() throws Exception {
        blending(false);
        assertNotNull(shown(BlendingActivity.selectedImageView));
        activity.findViewById(R.id.llAddBackground).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.frBackground));
        assertEquals(View.INVISIBLE, visibility(R.id.clFooter));

        // A viewId of 0 clicks the whole row of colour 3.
        clickItem(R.id.rvColor, 3, 0);
        ImageView color = activity.findViewById(R.id.imageBackgroundColor);
        assertEquals(View.VISIBLE, color.getVisibility());
        // The colour is applied as a colour filter on the background view.
        assertNotNull(color.getColorFilter());

        activity.findViewById(R.id.llNature).performClick();
        clickItem(R.id.rvNature, 6, R.id.ivBackgroundNature);
        ImageView nature = activity.findViewById(R.id.imageBackground);
        idleUntil(() -> nature.getDrawable() != null);
        assertEquals(View.VISIBLE, nature.getVisibility());
        assertEquals(View.GONE, color.getVisibility());

        activity.findViewById(R.id.llTexture).performClick();
        clickItem(R.id.rvTexture, 2, R.id.ivBackgroundNature);
        ImageView texture = activity.findViewById(R.id.imageBackgroundTexture);
        idleUntil(() -> texture.getDrawable() != null);
        assertEquals(View.VISIBLE, texture.getVisibility());
        assertEquals(View.GONE, nature.getVisibility());
        activity.findViewById(R.id.llNature).performClick();
        idle();
        RecyclerView natureList = activity.findViewById(R.id.rvNature);
        // Picking a texture clears the selection mark on nature row 6.
        assertEquals(View.GONE, natureList.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.cvItemSelected).getVisibility());

        activity.findViewById(R.id.llTexture).performClick();
        // Texture row 0 hides the texture view again, as the assert below expects.
        clickItem(R.id.rvTexture, 0, R.id.ivBackgroundNature);
        assertEquals(View.GONE, texture.getVisibility());
        activity.findViewById(R.id.ivDone).performClick();
        assertEquals(View.GONE, visibility(R.id.frBackground));
        assertEquals(View.VISIBLE, visibility(R.id.clFooter));

        // The footer's background and opacity buttons swap their panels.
        activity.findViewById(R.id.backs).performClick();
        // backs_rel is a static field of the activity, read directly here.
        assertEquals(View.VISIBLE, BlendingActivity.backs_rel.getVisibility());
        activity.findViewById(R.id.opacity).performClick();
        assertEquals(View.GONE, BlendingActivity.backs_rel.getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.seek_rel));
    }

    /**
     * The blend panel sets the photo's alpha and edge blur; Done commits the values and Close
     * returns to the last committed ones.
     */
    @Test
    public void blendSetsOpacityAndEdgeBlurAndCloseRestoresTheLastDone() throws Exception {
        blending(true);
        // Close with nothing changed leaves the photo as it was shown.
        Bitmap unfeathered = shown(BlendingActivity.selectedImageView);
        // Opening and closing at once must leave the photo as it was shown.
        activity.findViewById(R.id.llBlend).performClick();
        activity.findViewById(R.id.ivCloseBlend).performClick();
        assertTrue(shown(BlendingActivity.selectedImageView).sameAs(unfeathered));
        activity.findViewById(R.id.llBlend).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.frBlend));
        // The asserts pair progress with alpha as 255 minus progress: 55 gives 200, and 155
        // further down gives 100.
        BlendingActivity.seek.setProgress(55);
        assertEquals(200, BlendingActivity.selectedImageView.getImageAlpha());
        // An edge blur of 30 fades the border: column 2 drops below alpha 40, column 30 is partly
        // transparent and the centre at 150 stays fully opaque.
        BlendingActivity.sideblur_seek.setProgress(30);
        Bitmap feathered = shown(BlendingActivity.selectedImageView);
        assertTrue(Color.alpha(feathered.getPixel(2, 120)) < 40);
        assertTrue(Color.alpha(feathered.getPixel(30, 120)) < 255);
        assertEquals(255, Color.alpha(feathered.getPixel(150, 120)));
        // Done stores alpha 200 and blur 30 as the state Close will return to.
        activity.findViewById(R.id.ivDoneBlend).performClick();
        assertEquals(View.GONE, visibility(R.id.frBlend));

        activity.findViewById(R.id.llBlend).performClick();
        BlendingActivity.seek.setProgress(155);
        // A blur of 5 is too narrow to reach column 30, which stays at 255.
        BlendingActivity.sideblur_seek.setProgress(5);
        assertEquals(100, BlendingActivity.selectedImageView.getImageAlpha());
        assertEquals(255, Color.alpha(shown(BlendingActivity.selectedImageView).getPixel(30, 120)));
        // Close drops 155 and 5 and restores 55, 30 and a picture equal to the feathered one.
        activity.findViewById(R.id.ivCloseBlend).performClick();
        assertEquals(200, BlendingActivity.selectedImageView.getImageAlpha());
        assertEquals(55, BlendingActivity.seek.getProgress());
        assertEquals(30, BlendingActivity.sideblur_seek.getProgress());
        assertTrue(shown(BlendingActivity.selectedImageView).sameAs(feathered));

        // An edge blur of 0 is committed too, and Close goes back to it.
        activity.findViewById(R.id.llBlend).performClick();
        BlendingActivity.sideblur_seek.setProgress(0);
        activity.findViewById(R.id.ivDoneBlend).performClick();
        activity.findViewById(R.id.llBlend).performClick();
        BlendingActivity.sideblur_seek.setProgress(30);
        // Close goes back to the committed 0, so the picture matches the one taken before any
        // feathering.
        activity.findViewById(R.id.ivCloseBlend).performClick();
        assertEquals(View.GONE, visibility(R.id.frBlend));
        assertEquals(0, BlendingActivity.sideblur_seek.getProgress());
        assertTrue(shown(BlendingActivity.selectedImageView).sameAs(unfeathered));
    }

    /**
     * A sticker from row 5 becomes the current one; taps select it, one finger moves it and two
     * fingers scale it.
     */
    @Test
    public void stickersAreAddedSelectedDraggedAndScaled() throws Exception {
        blending(false);
        activity.findViewById(R.id.llAddSticker).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.frSticker));
        clickItem(R.id.rvSticker, 5, R.id.ivSticker);
        StickerView stickers = activity.findViewById(R.id.sticker_view_new);
        assertTrue(stickers.getCurrentSticker() instanceof DrawableSticker);
        // Bound taken before any touch, as the base for the move and tap points.
        RectF bound = stickers.getCurrentSticker().getMappedBound();

        // A touch that misses every sticker goes on to the views beneath and drops the selection.
        assertFalse(touch(stickers, android.view.MotionEvent.ACTION_DOWN, 1, 1));
        assertNull(stickers.getCurrentSticker());
        // A tap on the centre picks the same sticker again.
        tap(stickers, bound.centerX(), bound.centerY());
        assertNotNull(stickers.getCurrentSticker());

        // The last point is 30 right and 20 down of the first, so the bound should move by (30,20)
        // within half a pixel.
        swipe(stickers, bound.centerX(), bound.centerY(), bound.centerX() + 20, bound.centerY() + 10,
                bound.centerX() + 30, bound.centerY() + 20);
        RectF moved = stickers.getCurrentSticker().getMappedBound();
        assertEquals(bound.left + 30, moved.left, 0.5f);
        assertEquals(bound.top + 20, moved.top, 0.5f);

        float x = moved.centerX(), y = moved.centerY(), d = moved.width() / 4;
        // The fingers start 2d apart and end 3d apart, a ratio of 1.5, so the width should grow by
        // 1.5 within one pixel.
        pinch(stickers, new float[]{x - d, y, x + d, y}, new float[]{x - d * 1.5f, y, x + d * 1.5f, y});
        assertEquals(moved.width() * 1.5f, stickers.getCurrentSticker().getMappedBound().width(), 1f);
    }

    /**
     * An empty field gives a toast; a filled one adds a TextSticker, and a second tap on it
     * reopens the editor with its text.
     */
    @Test
    public void textIsAddedEditedAndRestyled() throws Exception {
        blending(false);
        activity.findViewById(R.id.llAddText).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.frAddText));
        assertEquals(View.VISIBLE, visibility(R.id.clAddText));
        activity.findViewById(R.id.ivDoneAddText).performClick();
        assertEquals(activity.getString(R.string.add_text_is_null), ShadowToast.getTextOfLatestToast());

        EditText field = activity.findViewById(R.id.edtAddText);
        field.setText("Hello");
        activity.findViewById(R.id.ivDoneAddText).performClick();
        StickerView stickers = activity.findViewById(R.id.sticker_view_new);
        assertEquals("Hello", ((TextSticker) stickers.getCurrentSticker()).getText());
        assertEquals(View.GONE, visibility(R.id.clAddText));

        RectF bound = stickers.getCurrentSticker().getMappedBound();
        // The first tap selects the sticker and the second opens the editor, as the visibility
        // check below shows.
        tap(stickers, bound.centerX(), bound.centerY());
        tap(stickers, bound.centerX(), bound.centerY());
        assertEquals(View.VISIBLE, visibility(R.id.clAddText));
        assertEquals("Hello", field.getText().toString());
        field.setText("World");
        activity.findViewById(R.id.ivDoneAddText).performClick();
        TextSticker edited = (TextSticker) stickers.getCurrentSticker();
        assertEquals("World", edited.getText());

        // Choosing font row 3 swaps in a new sticker object that keeps the text and takes a
        // non-default typeface.
        clickItem(R.id.rvFont, 3, R.id.tvFont);
        TextSticker restyled = (TextSticker) stickers.getCurrentSticker();
        assertNotEquals(edited, restyled);
        assertEquals("World", restyled.getText());
        assertNotEquals(Typeface.DEFAULT, restyled.getTypeface());

        activity.findViewById(R.id.llTextColor).performClick();
        clickItem(R.id.rvTextColor, 4, R.id.rlItemColor);
        // Text colour row 4 sets this colour and keeps the typeface chosen above.
        assertEquals(0xFFFFC9C9, ((TextSticker) stickers.getCurrentSticker()).getColor());
        assertEquals(restyled.getTypeface(), ((TextSticker) stickers.getCurrentSticker()).getTypeface());

        // A touch away from every sticker clears the selection, so the next colour pick only shows
        // the please_select_text toast.
        touch(stickers, android.view.MotionEvent.ACTION_DOWN, 1, 1);
        clickItem(R.id.rvTextColor, 2, R.id.rlItemColor);
        assertEquals(activity.getString(R.string.please_select_text), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The loop runs once ending the edit with Done and once with Close; after either, llEditText
     * must start a fresh text rather than reuse the edited one.
     */
    @Test
    public void newTextIsAddedOnceAnEditIsDoneOrClosed() throws Exception {
        blending(false);
        activity.findViewById(R.id.llAddText).performClick();
        EditText field = activity.findViewById(R.id.edtAddText);
        StickerView stickers = activity.findViewById(R.id.sticker_view_new);
        field.setText("Hello");
        activity.findViewById(R.id.ivDoneAddText).performClick();
        for (int endEdit : new int[]{R.id.ivDoneAddText, R.id.ivCloseAddText}) {
            RectF bound = stickers.getCurrentSticker().getMappedBound();
            tap(stickers, bound.centerX(), bound.centerY());
            tap(stickers, bound.centerX(), bound.centerY());
            field.setText("World");
            activity.findViewById(endEdit).performClick();
            // With nothing selected, a text taken for an edit would be dropped.
            touch(stickers, android.view.MotionEvent.ACTION_DOWN, 1, 1);
            // With the selection cleared, this starts a new text, which must become the current
            // sticker as "Second".
            activity.findViewById(R.id.llEditText).performClick();
            field.setText("Second");
            activity.findViewById(R.id.ivDoneAddText).performClick();
            assertEquals("Second", ((TextSticker) stickers.getCurrentSticker()).getText());
        }
    }

    /**
     * Dragging moves the photo by the finger's offset, and spreading two fingers scales it by
     * their distance ratio.
     */
    @Test
    public void thePhotoIsDraggedAndZoomedOnTheCanvas() throws Exception {
        blending(false);
        RelativeLayout canvas = activity.findViewById(R.id.rel);
        View photo = ((RelativeLayout) activity.findViewById(R.id.rel1)).getChildAt(0);
        // (150,120) is the disc centre in cutOut's coordinates, so the touch lands on the photo.
        float x = photo.getLeft() + 150, y = photo.getTop() + 120;
        // The final point is (40,25) from the first, which the translation must match.
        swipe(canvas, x, y, x + 20, y + 10, x + 40, y + 25);
        assertEquals(40, photo.getTranslationX(), 0.5f);
        assertEquals(25, photo.getTranslationY(), 0.5f);
        // The fingers go from 80 to 160 pixels apart, so the scale should reach 2 within 0.05.
        pinch(canvas, new float[]{x, y + 25, x + 80, y + 25}, new float[]{x - 40, y + 25, x + 120, y + 25});
        assertEquals(2f, photo.getScaleX(), 0.05f);
    }

    /**
     * Saving writes a PNG into a Superimpose folder, records it with MediaStore, shows a toast
     * with the path and opens ShareActivity.
     */
    @Test
    public void saveWritesTheCanvasOverWhiteAndOpensShare() throws Exception {
        FolderMediaProvider.folder = app.getCacheDir();
        // Registered under the "media" authority that MediaStore uses, so the insert is caught in
        // FolderMediaProvider.inserted.
        Robolectric.buildContentProvider(FolderMediaProvider.class).create("media");
        blending(false);
        activity.findViewById(R.id.ivSave).performClick();
        // The save finishes after the click, so the test idles until the share screen has been
        // started.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = nextStarted(activity);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("editer", share.getStringExtra("way"));
        File saved = new File(share.getStringExtra("path"));
        assertEquals("Superimpose", saved.getParentFile().getName());
        assertEquals(activity.getString(R.string.saved) + " " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        Bitmap picture = decode(saved);
        // The bottom-left corner lies outside the disc; it reads white because the canvas is drawn
        // over white.
        assertEquals(Color.WHITE, picture.getPixel(1, picture.getHeight() - 2));
        assertEquals(View.GONE, visibility(R.id.tv_hint_text));
        assertEquals(saved.getAbsolutePath(), FolderMediaProvider.inserted.getAsString(MediaStore.Images.Media.DATA));
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndOpensNothing() throws Exception {
        // A file where the folder should be: the picture cannot be written.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertTrue(new File(dcim, "Superimpose").createNewFile());
        blending(false);
        activity.findViewById(R.id.ivSave).performClick();
        // The dialog shown during the save; its closing marks the end of the attempt.
        Dialog wait = ShadowDialog.getLatestDialog();
        idleUntil(() -> !wait.isShowing());
        assertEquals("Can't save image.", ShadowToast.getTextOfLatestToast());
        // After the failed write no screen is started.
        assertNull(nextStarted(activity));
    }

    /**
     * BlendingActivityNew reads its picture from EraserActivityNew.bitmapResult rather than a
     * file, and its background, opacity and edge blur controls follow the same rules as
     * BlendingActivity.
     */
    @Test
    public void lighterBlendingActsOnTheEraserResult() {
        EraserActivityNew.bitmapResult = cutOut(true);
        BlendingActivityNew screen = start(BlendingActivityNew.class, new Intent(app, BlendingActivityNew.class));
        screen.findViewById(R.id.llAddBackground).performClick();
        clickItem(screen, R.id.rvColor, 2, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageBackgroundColor).getVisibility());
        screen.findViewById(R.id.llNature).performClick();
        clickItem(screen, R.id.rvNature, 3, R.id.ivBackgroundNature);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageBackground).getVisibility());
        // The nature picture is set as the view's background, not its image.
        assertNotNull(screen.findViewById(R.id.imageBackground).getBackground());
        assertEquals(View.GONE, screen.findViewById(R.id.imageBackgroundColor).getVisibility());

        // Same mapping as the other screen: progress 55 gives alpha 200.
        BlendingActivityNew.seek.setProgress(55);
        assertEquals(200, BlendingActivityNew.drawingViewPhoto.getImageAlpha());
        // Blur 20 brings column 2 below alpha 60 while the centre stays at 255.
        BlendingActivityNew.seekBlur.setProgress(20);
        Bitmap feathered = shown(BlendingActivityNew.drawingViewPhoto);
        assertTrue(Color.alpha(feathered.getPixel(2, 120)) < 60);
        assertEquals(255, Color.alpha(feathered.getPixel(150, 120)));
    }
}
