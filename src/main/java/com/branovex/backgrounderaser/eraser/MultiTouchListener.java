package com.branovex.backgrounderaser.eraser;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two fingers pan and pinch-zoom the view this is set on; one finger drags it, unless the view is
 * a DrawingView that is drawing, which keeps one-finger strokes for itself.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private float lastX, lastY, lastSpan;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean drawing = view instanceof DrawingView && ((DrawingView) view).isDrawing();
        if (drawing && event.getPointerCount() == 1) {
            return false;
        }
        int action = event.getActionMasked();
        // Finger positions in the parent's pixels, which stay put while the view moves under them.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float[] points = new float[event.getPointerCount() * 2];
        for (int i = 0; i < event.getPointerCount(); i++) {
            points[2 * i] = event.getX(i);
            points[2 * i + 1] = event.getY(i);
        }
        view.getMatrix().mapPoints(points);
        float x = 0, y = 0, span = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += points[2 * i];
                y += points[2 * i + 1];
                count++;
            }
        }
        x /= count;
        y /= count;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                span += (float) Math.hypot(points[2 * i] - x, points[2 * i + 1] - y) / count;
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            view.setTranslationX(view.getTranslationX() + x - lastX);
            view.setTranslationY(view.getTranslationY() + y - lastY);
            if (count > 1 && lastSpan > 0) {
                view.setScaleX(view.getScaleX() * span / lastSpan);
                view.setScaleY(view.getScaleY() * span / lastSpan);
            }
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        // The second finger also takes back a stroke the DrawingView had begun.
        return !(drawing && action == MotionEvent.ACTION_POINTER_DOWN);
    }
}
