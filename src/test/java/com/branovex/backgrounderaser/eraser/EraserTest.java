/*
 * Drives the eraser screen through Robolectric on a generated photo, a red disc on light grey, and
 * checks the pixels of the view's final bitmap after each gesture. Every test first calls eraser,
 * which writes the photo, starts the activity with its path and waits for the automatic cut;
 * aFileThatIsNotAPhotoOpensNoPhoto instead starts the screen itself. The helpers at, scale and
 * stroke convert photo pixels into view points through the view's image matrix, so the strokes and
 * checks are written in photo coordinates. brush sets the radius and offset sliders that those
 * strokes use.
 */
package com.branovex.backgrounderaser.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.branovex.backgrounderaser.AppTestBase;
import com.branovex.backgrounderaser.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The eraser screen on a photo of a red disc on a light grey background. */
public class EraserTest extends AppTestBase {
    private static final int BACKGROUND = Color.rgb(235, 235, 235);
    private static final int SUBJECT = Color.rgb(200, 30, 40);
    /**
     * The disc covers x 80 to 220 and y 35 to 175, so (3,3) and (297,105) are background, and
     * (215,105) lies inside the disc.
     */
    private static final int W = 300, H = 210, CX = 150, CY = 105, RADIUS = 70;
    /**
     * Set by eraser, or directly in aFileThatIsNotAPhotoOpensNoPhoto; every helper reads it, so
     * one of these must run first.
     */
    private EraserActivityNew activity;

    private EraserActivityNew eraser(int width, int height, int subject) throws Exception {
        File file = photo(new File(app.getCacheDir(), "photo.png"), width, height, BACKGROUND, subject);
        activity = start(EraserActivityNew.class, new Intent(app, EraserActivityNew.class).putExtra("pathImage", file.getPath()));
        // The automatic cut runs off the main thread; the loading spinner stops being visible once
        // its result arrives.
        idleUntil(() -> activity.findViewById(R.id.pbLoadingPhotoAi).getVisibility() != View.VISIBLE);
        return activity;
    }

    /** A pixel of the photo, as a point on the eraser's view, moved down by dy view pixels. */
    private float[] at(float x, float y, float dy) {
        float[] point = {x, y};
        // The image matrix maps photo pixels to view pixels, so the swipe lands where the photo
        // pixel is drawn.
        activity.dv.getImageMatrix().mapPoints(point);
        point[1] += dy;
        return point;
    }

    /**
     * View pixels per photo pixel, for a scale that is the same on both axes; dividing a brush
     * size in view pixels by it gives photo pixels.
     */
    private float scale() {
        return activity.dv.getImageMatrix().mapRadius(1f);
    }

    /**
     * The points are x,y pairs in photo pixels and must come in an even count; dy shifts every
     * point down the view to make up for the brush offset.
     */
    private void stroke(float dy, float... bitmapPoints) {
        float[] view = new float[bitmapPoints.length];
        for (int i = 0; i < bitmapPoints.length; i += 2) {
            float[] p = at(bitmapPoints[i], bitmapPoints[i + 1], dy);
            view[i] = p[0];
            view[i + 1] = p[1];
        }
        swipe(activity.dv, view);
    }

    private void brush(int radiusProgress, int offsetProgress) {
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(radiusProgress);
        ((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(offsetProgress);
    }

    /**
     * Reads the edited result in photo coordinates, not the drawn view.
     */
    private int pixel(int x, int y) {
        return activity.dv.getFinalBitmap().getPixel(x, y);
    }

    @Test
    public void automaticCutClearsTheBackgroundAndKeepsTheSubject() throws Exception {
        eraser(W, H, SUBJECT);
        assertEquals(0, Color.alpha(pixel(3, 3)));
        assertEquals(0, Color.alpha(pixel(W - 3, CY)));
        assertEquals(SUBJECT, pixel(CX, CY));
        assertEquals(SUBJECT, pixel(CX + RADIUS - 5, CY));
    }

    @Test
    public void nothingDetectedKeepsThePhotoAndNothingLeftIsRefused() throws Exception {
        // With the subject painted in the background colour, the photo is uniform, so there is
        // nothing for the cut to find.
        eraser(40, 40, BACKGROUND);
        assertEquals(activity.getString(R.string.is_not_detect), ShadowToast.getTextOfLatestToast());
        assertEquals(BACKGROUND, pixel(2, 2));
        assertEquals(BACKGROUND, pixel(20, 20));

        brush(100, 300);
        // The test takes radius progress 100 as a 110-view-pixel brush and offset 300 as no
        // offset; starting and ending one radius past the edges clears the 40-pixel photo's
        // corners too.
        float radius = 110 / scale();
        stroke(0, -radius, 20, 40 + radius, 20);
        assertEquals(0, Color.alpha(pixel(0, 0)));
        assertEquals(0, Color.alpha(pixel(39, 39)));
        activity.findViewById(R.id.ivDone).performClick();
        assertEquals(activity.getString(R.string.photo_is_transparent), ShadowToast.getTextOfLatestToast());
        // With nothing left, Done shows a message and starts no screen.
        assertNull(nextStarted(activity));
    }

    @Test
    public void eraseClearsUnderTheBrushAboveTheFinger() throws Exception {
        eraser(W, H, SUBJECT);
        // Radius progress 0 is taken as 10 view pixels and offset 350 as 50 view pixels, matching
        // the stroke's dy of 50 below.
        brush(0, 350);
        float radius = 10 / scale();
        float offset = 50 / scale();
        // The finger runs 50 view pixels below row CY and the offset brush clears row CY; the
        // pixel at the finger's own height must stay red.
        stroke(50, CX - 40, CY, CX + 40, CY);
        assertEquals(0, Color.alpha(pixel(CX, CY)));
        // Just inside the brush near the stroke's end is cleared, while 3 pixels past the radius
        // and 15 pixels beyond the start at CX-40 stay red.
        assertEquals(0, Color.alpha(pixel(CX + 40, CY + (int) radius - 2)));
        assertEquals(SUBJECT, pixel(CX, CY + (int) radius + 3));
        assertEquals(SUBJECT, pixel(CX, CY + (int) offset));
        assertEquals(SUBJECT, pixel(CX - 55, CY));
    }

    @Test
    public void restoreBringsBackThePhotoBeforeTheCut() throws Exception {
        eraser(W, H, SUBJECT);
        activity.findViewById(R.id.tvRestore).performClick();
        brush(10, 300);
        // Row 15 lies above the disc, so restoring there brings back grey, while (50,50), also
        // outside the disc, stays cut.
        stroke(0, 20, 15, 80, 15);
        assertEquals(BACKGROUND, pixel(50, 15));
        assertEquals(0, Color.alpha(pixel(50, 50)));
    }

    @Test
    public void cutoutKeepsWhatTheClosedPathHolds() throws Exception {
        eraser(W, H, SUBJECT);
        activity.findViewById(R.id.llCutout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvDoneCutout).getVisibility());
        // The photo is loaded again, without the automatic cut.
        assertEquals(BACKGROUND, pixel(3, 3));
        // A square 60 pixels wide around the centre, ending 2 pixels short of its start to close
        // it; (100,105) is inside the disc but outside the square, so it is cleared.
        stroke(0, CX - 30, CY - 30, CX + 30, CY - 30, CX + 30, CY + 30, CX - 30, CY + 30, CX - 30, CY - 28);
        assertEquals(SUBJECT, pixel(CX, CY));
        assertEquals(0, Color.alpha(pixel(CX - 50, CY)));
        assertEquals(0, Color.alpha(pixel(3, 3)));

        activity.findViewById(R.id.tvDoneCutout).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tvDoneCutout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clToolChild).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_offset_seek).getVisibility());
        // The new view takes the offset that the slider still shows (500, so 200 pixels).
        stroke(200, CX - 20, CY, CX + 20, CY);
        assertEquals(0, Color.alpha(pixel(CX, CY)));
    }

    @Test
    public void aTapInCutoutCutsNothing() throws Exception {
        eraser(W, H, SUBJECT);
        activity.findViewById(R.id.llCutout).performClick();
        // A triangle path, then a single-point touch that must leave the bitmap as it was.
        stroke(0, CX - 30, CY - 30, CX + 30, CY - 30, CX, CY + 30, CX - 30, CY - 28);
        Bitmap before = activity.dv.getFinalBitmap();
        stroke(0, CX, CY);
        assertTrue(before.sameAs(activity.dv.getFinalBitmap()));
    }

    @Test
    public void aFileThatIsNotAPhotoOpensNoPhoto() throws Exception {
        File notes = new File(app.getCacheDir(), "notes.png");
        // A text file under a .png name cannot be decoded into a bitmap.
        Files.write(notes.toPath(), "plain text".getBytes());
        activity = start(EraserActivityNew.class, new Intent(app, EraserActivityNew.class).putExtra("pathImage", notes.getPath()));
        assertNull(((BitmapDrawable) activity.dv.getDrawable()).getBitmap());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pbLoadingPhotoAi).getVisibility());
        // The window must not stay blocked to touches once loading fails.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void undoTakesBackTheStrokeAndRedoPutsItBack() throws Exception {
        eraser(W, H, SUBJECT);
        brush(10, 300);
        stroke(0, CX - 20, CY, CX + 20, CY);
        assertEquals(0, Color.alpha(pixel(CX, CY)));
        activity.findViewById(R.id.ivUndo).performClick();
        // Undo shows a wait dialog and applies its change after the main looper runs; redo does
        // the same.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        idleUntil(() -> pixel(CX, CY) == SUBJECT && !wait.isShowing());
        activity.findViewById(R.id.ivRedo).performClick();
        idleUntil(() -> Color.alpha(pixel(CX, CY)) == 0 && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void smoothShowsABlurredCopyWithoutChangingTheCut() throws Exception {
        eraser(W, H, SUBJECT);
        Bitmap before = activity.dv.getFinalBitmap();
        activity.findViewById(R.id.tvSmooth).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clSmooth).getVisibility());
        activity.findViewById(R.id.tvSmooth3).performClick();
        // The blurred preview is the layout's second child, shown over the main view.
        DrawingView blur = (DrawingView) ((RelativeLayout) activity.findViewById(R.id.main_rel)).getChildAt(1);
        assertEquals(View.VISIBLE, blur.getVisibility());
        idleUntil(() -> blur.getDrawable() != null);
        Bitmap blurred = ((BitmapDrawable) blur.getDrawable()).getBitmap();
        // The blur mixes the disc's edge with the cleared background around it.
        int edge = Color.red(blurred.getPixel((CX + RADIUS - 3) * blurred.getWidth() / W, CY * blurred.getHeight() / H));
        assertTrue("edge red " + edge, edge < Color.red(SUBJECT) - 20);
        // The chosen smooth level is tinted with the main colour and the others are tinted grey.
        assertEquals(activity.getColor(R.color.main_color), activity.findViewById(R.id.tvSmooth3).getBackgroundTintList().getDefaultColor());
        assertEquals(activity.getColor(R.color.grey), activity.findViewById(R.id.tvSmooth0).getBackgroundTintList().getDefaultColor());
        assertTrue(before.sameAs(activity.dv.getFinalBitmap()));
    }

    @Test
    public void doneHandsTheCutToTheSmoothScreen() throws Exception {
        eraser(W, H, SUBJECT);
        activity.findViewById(R.id.ivDone).performClick();
        assertEquals(SmoothActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The result travels to the next screen through a static field, not the intent.
        assertEquals(0, Color.alpha(EraserActivityNew.bitmapResult.getPixel(3, 3)));
        assertEquals(SUBJECT, EraserActivityNew.bitmapResult.getPixel(CX, CY));
    }

    @Test
    public void backAsksBeforeDiscarding() throws Exception {
        eraser(W, H, SUBJECT);
        activity.findViewById(R.id.ivBack).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The system back press asks the same question as the back button.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDiscard).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoFingersPanAndZoomWhileOneFingerDraws() throws Exception {
        eraser(W, H, SUBJECT);
        // Cutout builds a new view for the photo; the pinch acts on that one.
        activity.findViewById(R.id.llCutout).performClick();
        activity.findViewById(R.id.tvDoneCutout).performClick();
        Bitmap before = activity.dv.getFinalBitmap();
        // Two points 80 photo pixels apart; each moves out by half their spread and everything
        // shifts by (30,10), so the expected zoom is 2 and the expected pan is 30 by 10.
        float[] a = at(CX - 40, CY, 0), b = at(CX + 40, CY, 0);
        float spread = b[0] - a[0];
        pinch(activity.dv, new float[]{a[0], a[1], b[0], b[1]},
                new float[]{a[0] - spread / 2 + 30, a[1] + 10, b[0] + spread / 2 + 30, b[1] + 10});
        assertEquals(2f, activity.dv.getScaleX(), 0.05f);
        assertEquals(30f, activity.dv.getTranslationX(), 1f);
        assertEquals(10f, activity.dv.getTranslationY(), 1f);
        // Pan and zoom change only the view's transform, never its pixels.
        assertTrue(before.sameAs(activity.dv.getFinalBitmap()));

        brush(10, 300);
        stroke(0, CX - 20, CY, CX + 20, CY);
        assertEquals(0, Color.alpha(pixel(CX, CY)));
    }
}
