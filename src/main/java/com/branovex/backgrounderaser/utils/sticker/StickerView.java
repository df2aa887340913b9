/*
 * Keeps stickers in a list drawn in order over the children, so the last one is on top, and
 * hit-tests from the end so the topmost sticker under the finger wins. A down on a sticker makes
 * it current and snapshots its matrix. Each move rebuilds the matrix from that snapshot plus the
 * drag or two-finger change since then, so small errors do not pile up. The up decides which event
 * the listener hears: zoom finished, drag finished, or a tap, which may complete a double tap.
 */
package com.branovex.backgrounderaser.utils.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws stickers over its children. A tap selects a sticker (with a border unless locked), one
 * finger drags it, two fingers scale and rotate it, and a double tap on a text sticker asks for it
 * to be edited. Touches that miss every sticker go on to the views beneath.
 */
public class StickerView extends FrameLayout {
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);

        void editTextSticker(@NonNull Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private Sticker currentSticker;
    /**
     * When true, every move shifts the current sticker back inside the view's bounds.
     */
    private boolean constrained;
    /**
     * Only hides the border; stickers still react to touches.
     */
    private boolean locked;
    private OnStickerOperationListener listener;

    /**
     * The current sticker's matrix at the gesture's start, or when a second finger comes down.
     */
    private final Matrix downMatrix = new Matrix();
    private float downX, downY, downDistance, downAngle;
    private boolean moved, zoomed;
    /**
     * Double-tap state: the sticker and time of the last single tap.
     */
    private long lastTapTime;
    private Sticker lastTapSticker;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setShadowLayer(2, 0, 0, Color.BLACK);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Adds the sticker in the middle, its longer side half the view's shorter side. */
    public void addSticker(Sticker sticker) {
        Matrix matrix = new Matrix();
        if (getWidth() > 0 && getHeight() > 0) {
            // Example: a 1000x600 view and a 200x100 sticker give scale 600/2/200 = 1.5. The
            // sticker becomes 300x150 and moves to (350, 225). Before layout, the matrix stays
            // identity and the sticker sits top-left at natural size.
            float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(sticker.getWidth(), sticker.getHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        }
        sticker.setMatrix(matrix);
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /** Puts the sticker in the current one's place, with its matrix. */
    public void changeColorText(Sticker sticker) {
        replaceCurrentSticker(sticker);
    }

    public void changeTextInTextSticker(Sticker sticker) {
        replaceCurrentSticker(sticker);
    }

    private void replaceCurrentSticker(Sticker sticker) {
        if (currentSticker == null) {
            return;
        }
        // setMatrix copies the values, so the new sticker keeps its place without sharing a
        // matrix. The current sticker always comes from the list, so indexOf finds it.
        sticker.setMatrix(currentSticker.getMatrix());
        stickers.set(stickers.indexOf(currentSticker), sticker);
        currentSticker = sticker;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so stickers appear above them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null && !locked) {
            float[] c = currentSticker.getMappedCorners();
            for (int i = 0; i < 8; i += 2) {
                // The corners run TL, TR, BR, BL; the modulo wraps the last edge back to the first
                // corner, which closes the box.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
        }
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each down picks again, so a down on empty space clears the selection and the
                // border.
                currentSticker = findSticker(event.getX(), event.getY());
                invalidate();
                if (currentSticker == null) {
                    // Returning false means the rest of this gesture is not delivered here and
                    // goes on to the views beneath.
                    return false;
                }
                downX = event.getX();
                downY = event.getY();
                downMatrix.set(currentSticker.getMatrix());
                moved = false;
                zoomed = false;
                if (listener != null) {
                    listener.onStickerTouchedDown(currentSticker);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a zoom. The snapshot is taken again, so the zoom
                // builds on wherever the drag left the sticker.
                if (currentSticker != null && event.getPointerCount() == 2) {
                    downMatrix.set(currentSticker.getMatrix());
                    downDistance = distance(event);
                    downAngle = angle(event);
                    zoomed = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker == null) {
                    break;
                }
                // Each move starts again from the snapshot, not from the last frame's matrix.
                Matrix matrix = new Matrix(downMatrix);
                if (zoomed && event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    // Example: fingers 100 px apart at the second down and 150 px apart now give a
                    // scale of 1.5 about their midpoint.
                    float scale = distance(event) / downDistance;
                    matrix.postScale(scale, scale, midX, midY);
                    matrix.postRotate(angle(event) - downAngle, midX, midY);
                } else if (!zoomed && (moved || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)) {
                    moved = true;
                    matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                } else {
                    // The break skips invalidate, leaving the matrix unchanged.
                    break;
                }
                currentSticker.setMatrix(matrix);
                if (constrained) {
                    // keepInside shifts the sticker's own matrix, so it must run after setMatrix
                    // has copied the new values in.
                    keepInside(currentSticker);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (currentSticker != null && listener != null) {
                    // A gesture that zoomed reports only the zoom, even if it also moved.
                    if (zoomed) {
                        listener.onStickerZoomFinished(currentSticker);
                    } else if (moved) {
                        listener.onStickerDragFinished(currentSticker);
                    } else {
                        onTap(event);
                    }
                }
                break;
        }
        return true;
    }

    private void onTap(MotionEvent event) {
        listener.onStickerClicked(currentSticker);
        // A double tap needs the same sticker and a second up within the timeout of the first.
        if (currentSticker == lastTapSticker
                && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            listener.onStickerDoubleTapped(currentSticker);
            if (currentSticker instanceof TextSticker) {
                listener.editTextSticker(currentSticker);
            }
            // Clearing the state makes a third tap start a new pair.
            lastTapSticker = null;
        } else {
            lastTapSticker = currentSticker;
            lastTapTime = event.getEventTime();
        }
    }

    private void keepInside(Sticker sticker) {
        RectF bound = sticker.getMappedBound();
        // Example: in a 1000 px wide view, a box spanning 900..1100 gives dx = min(0, -100) =
        // -100. If the box is wider than the view, fixing the left edge wins.
        float dx = bound.left < 0 ? -bound.left : Math.min(0, getWidth() - bound.right);
        float dy = bound.top < 0 ? -bound.top : Math.min(0, getHeight() - bound.bottom);
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // The angle, in degrees, is that of the vector from pointer 1 to pointer 0. Only its
        // change since the second down is applied.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
