/*
 * Draws a single block of text through the sticker's matrix and reports its size from a layout
 * built afresh on each call. The paint holds the colour, typeface and size, and fields hold the
 * text and alignment. Every draw, getWidth and getHeight builds a new StaticLayout as wide as the
 * text's desired width, so any change shows on the next call with no separate refresh. The
 * constructor sets black text and an 18 sp size, converted to pixels.
 */
package com.branovex.backgrounderaser.utils.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A line of text drawn at its largest size; its box follows the text, the typeface and the size.
 */
public class TextSticker extends Sticker {
    private final Context context;
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String text = "";
    private float maxTextSize;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    public TextSticker(Context context) {
        this.context = context;
        textPaint.setColor(Color.BLACK);
        setMaxTextSize(18);
        resizeText();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public int getColor() {
        return textPaint.getColor();
    }

    /** The largest text size, in sp. */
    public void setMaxTextSize(float size) {
        // The sp value is converted to pixels with the display metrics, so it follows the user's
        // font scale. The paint only takes the new size when resizeText runs.
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /** Sets the text back to its largest size. */
    public void resizeText() {
        textPaint.setTextSize(maxTextSize);
    }

    private StaticLayout layout() {
        // The desired width is rounded up and one pixel is added so the layout does not wrap the
        // text. For example, a desired width of 40.2 gives a 42 pixel layout.
        int width = (int) Math.ceil(StaticLayout.getDesiredWidth(text, textPaint)) + 1;
        return new StaticLayout(text, textPaint, width, alignment, 1f, 0f, false);
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving first lets restore undo the concatenated matrix, so the matrix applies only to
        // this text.
        canvas.save();
        canvas.concat(getMatrix());
        layout().draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return layout().getWidth();
    }

    @Override
    public int getHeight() {
        return layout().getHeight();
    }
}
