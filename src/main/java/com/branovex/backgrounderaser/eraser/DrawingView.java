/*
 * Edits a mutable copy of the shown bitmap in place as one finger moves. Erase strokes clear
 * pixels, restore strokes repaint them from a copy of the first bitmap, and a cutout path clears
 * everything outside itself when the finger lifts. Touch points are mapped from view pixels to
 * bitmap pixels through the inverse image matrix, so edits follow any zoom. Before each stroke a
 * full copy of the bitmap is pushed on the undo stack. Undo and redo swap whole bitmaps between
 * the two stacks and the view, and the listeners hear when history availability changes and when a
 * stroke ends.
 */
package com.branovex.backgrounderaser.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayDeque;

/**
 * An ImageView whose bitmap is edited with one finger. Modes: 0 none, 1 erase, 3 cutout (a closed
 * path keeps what lies inside it), 4 restore (brings back the first bitmap the view was given),
 * 5 green layer and 10 smooth (both display only). Each finished stroke or cut is one undo step.
 */
public class DrawingView extends ImageView {
    public interface UndoRedoListener {
        void enableUndo(boolean enable);

        void enableRedo(boolean enable);
    }

    public interface ActionListener {
        void onActionCompleted(int actionID);
    }

    /**
     * Set once, from the first non-null bitmap, as an immutable copy. Restore strokes paint from
     * it; later bitmaps never replace it.
     */
    private Bitmap original;
    /**
     * The bitmap shown and drawn into. Undo and redo replace it with whole other bitmaps.
     */
    private Bitmap working;
    private int mode = 0;
    private boolean touchClear = false;
    private float radius = 28;
    /**
     * Erase and restore draw this many view pixels above the finger, so the finger does not hide
     * the brush. Cutout ignores it.
     */
    private float offset = 0;
    /**
     * Newest first, since push and pop work at the head. Each entry is a full ARGB_8888 copy; a
     * 1024x768 photo costs about 3 MB per step.
     */
    private final ArrayDeque<Bitmap> undoSteps = new ArrayDeque<>();
    private final ArrayDeque<Bitmap> redoSteps = new ArrayDeque<>();
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;

    /**
     * True from the down that began a stroke until its up, cancel or second finger.
     */
    private boolean stroking = false;
    /**
     * Draws straight into working. It is rebuilt at each stroke start because undo or redo may
     * have swapped working in between.
     */
    private Canvas strokeCanvas;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The stroke's last point and the cut path, in bitmap pixels. */
    private final float[] last = new float[2];
    private final Path cutPath = new Path();
    /** Where the brush is, in view pixels, while a finger is down. */
    private float brushX, brushY;
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawingView(Context context) {
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(3);
        brushPaint.setColor(Color.RED);
    }

    /**
     * Shows a copy of the bitmap to edit and starts a new history. The first bitmap given is the
     * one restore brings back.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        undoSteps.clear();
        redoSteps.clear();
        // The caller's bitmap is never drawn on. A mutable ARGB_8888 copy is needed so CLEAR can
        // leave transparent pixels.
        working = bm == null ? null : bm.copy(Bitmap.Config.ARGB_8888, true);
        if (original == null && bm != null) {
            original = working.copy(Bitmap.Config.ARGB_8888, false);
        }
        super.setImageBitmap(working);
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void enableTouchClear(boolean enable) {
        touchClear = enable;
    }

    public void enableInsideCut(boolean enable) {
        // Turning the cut off drops any pending path and leaves mode 3 for mode 0. Passing true
        // does nothing here; setMODE(3) starts cutting.
        if (!enable) {
            cutPath.reset();
            if (mode == 3) {
                mode = 0;
            }
            invalidate();
        }
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * Returns a copy, so later edits do not change the bitmap already handed out.
     */
    public Bitmap getFinalBitmap() {
        return working.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** True when one finger on this view edits the bitmap. */
    boolean isDrawing() {
        return touchClear && working != null && (mode == 1 || mode == 3 || mode == 4);
    }

    public void undoChange() {
        // The current bitmap moves to redo and the previous one is shown. Nothing happens when
        // there is no history.
        if (!undoSteps.isEmpty()) {
            redoSteps.push(working);
            show(undoSteps.pop());
        }
    }

    public void redoChange() {
        if (!redoSteps.isEmpty()) {
            undoSteps.push(working);
            show(redoSteps.pop());
        }
    }

    private void show(Bitmap bitmap) {
        // Unlike setImageBitmap, this keeps both stacks intact.
        working = bitmap;
        super.setImageBitmap(working);
        reportHistory();
    }

    private void reportHistory() {
        if (undoRedoListener != null) {
            undoRedoListener.enableUndo(!undoSteps.isEmpty());
            undoRedoListener.enableRedo(!redoSteps.isEmpty());
        }
    }

    /** Maps a point of this view to a pixel of the bitmap through the image matrix. */
    private float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
        // Example: with an image matrix of scale 2 and translate (100, 50) and no padding, view
        // point (300, 250) maps to bitmap pixel (100, 100).
        inverse.mapPoints(point);
        return point;
    }

    private float bitmapRadius() {
        // mapRadius(1) is the on-screen size of one bitmap pixel. For example, radius 28 at scale
        // 2 becomes 14 bitmap pixels.
        return radius / getImageMatrix().mapRadius(1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDrawing()) {
            // Returning false leaves the touch to other handlers, such as the parent.
            return false;
        }
        brushX = event.getX();
        brushY = event.getY() - (mode == 3 ? 0 : offset);
        float[] point = toBitmap(brushX, brushY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(point);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that follow a taken-back stroke are ignored until the next down.
                if (stroking) {
                    if (mode == 3) {
                        cutPath.lineTo(point[0], point[1]);
                    } else {
                        // Round caps and joins let the segments, each from the last point, merge
                        // into one continuous band.
                        strokeCanvas.drawLine(last[0], last[1], point[0], point[1], strokePaint);
                    }
                    last[0] = point[0];
                    last[1] = point[1];
                }
                break;
            case MotionEvent.ACTION_UP:
                finishStroke();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means a pan or zoom: the stroke it interrupts is taken back.
                if (stroking) {
                    stroking = false;
                    cutPath.reset();
                    // This pops the copy pushed in startStroke, so the partial stroke disappears.
                    // The redo stack cleared at that start stays empty.
                    show(undoSteps.pop());
                }
                break;
        }
        invalidate();
        return true;
    }

    private void startStroke(float[] point) {
        // The copy is pushed before any pixel changes. Redo is cleared because a new edit branches
        // off the history.
        undoSteps.push(working.copy(Bitmap.Config.ARGB_8888, true));
        redoSteps.clear();
        stroking = true;
        last[0] = point[0];
        last[1] = point[1];
        if (mode == 3) {
            cutPath.reset();
            cutPath.moveTo(point[0], point[1]);
            return;
        }
        strokeCanvas = new Canvas(working);
        // The stroke width is the diameter, so twice the radius.
        strokePaint.setStrokeWidth(bitmapRadius() * 2);
        if (mode == 1) {
            strokePaint.setShader(null);
            // CLEAR makes every covered pixel fully transparent.
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            BitmapShader shader = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix fit = new Matrix();
            // The shader is scaled so original pixels line up with working ones even when their
            // sizes differ. For example, an original 2048 wide and a working copy 1024 wide give a
            // scale of 0.5.
            fit.setScale((float) working.getWidth() / original.getWidth(), (float) working.getHeight() / original.getHeight());
            shader.setLocalMatrix(fit);
            strokePaint.setShader(shader);
            // SRC replaces color and alpha together, so erased pixels come back opaque.
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        // Drawing a point at once lets a tap without moves still leave a dot.
        strokeCanvas.drawPoint(point[0], point[1], strokePaint);
    }

    private void finishStroke() {
        if (!stroking) {
            return;
        }
        stroking = false;
        if (mode == 3) {
            cutPath.close();
            // A path that encloses no area (a tap, a line) cuts nothing.
            Region inside = new Region();
            // The region is clipped to the bitmap's bounds, so a loop drawn wholly outside the
            // image also counts as empty.
            inside.setPath(cutPath, new Region(0, 0, working.getWidth(), working.getHeight()));
            if (!inside.isEmpty()) {
                // The inverse fill covers everything outside the loop, so drawing the path with
                // CLEAR keeps only its inside.
                cutPath.setFillType(Path.FillType.INVERSE_WINDING);
                Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
                clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                new Canvas(working).drawPath(cutPath, clear);
            }
            cutPath.reset();
            // reset leaves the fill type as it was, so the type is set back to WINDING explicitly
            // for the next cut.
            cutPath.setFillType(Path.FillType.WINDING);
        }
        // History is reported only here, so undo becomes available once a stroke is finished.
        reportHistory();
        if (actionListener != null) {
            // The current mode is what listeners receive as the action id.
            actionListener.onActionCompleted(mode);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!stroking) {
            return;
        }
        if (mode == 3) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            // The cut path is stored in bitmap pixels, so the canvas takes on the image matrix
            // before drawing it.
            canvas.concat(getImageMatrix());
            // Dividing by the scale keeps the outline 3 view pixels wide at any zoom.
            brushPaint.setStrokeWidth(3 / getImageMatrix().mapRadius(1f));
            canvas.drawPath(cutPath, brushPaint);
            canvas.restore();
        } else {
            brushPaint.setStrokeWidth(3);
            // The circle sits at the offset brush point in view pixels, showing where the stroke
            // lands.
            canvas.drawCircle(brushX, brushY, radius, brushPaint);
        }
    }
}
