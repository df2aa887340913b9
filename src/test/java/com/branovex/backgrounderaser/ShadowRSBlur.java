package com.branovex.backgrounderaser;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.RSIllegalArgumentException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

import jp.wasabeef.glide.transformations.internal.RSBlur;

/**
 * Stands in for the device's RenderScript ScriptIntrinsicBlur, which does nothing under
 * Robolectric: a Gaussian blur of all four channels of the premultiplied pixels, written back into
 * the bitmap. Like the device it refuses a radius outside 0 < r <= 25, and BlurTransformation then
 * falls back to FastBlur.
 */
@Implements(RSBlur.class)
public class ShadowRSBlur {
    @Implementation
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        if (radius <= 0 || radius > 25) {
            throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        float sigma = 0.4f * radius + 0.6f;
        float[] weights = new float[2 * radius + 1];
        float total = 0;
        for (int i = -radius; i <= radius; i++) {
            weights[i + radius] = (float) Math.exp(-i * i / (2 * sigma * sigma));
            total += weights[i + radius];
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= total;
        }
        ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        byte[] blurred = pass(pass(pixels.array(), width, height, 1, 0, weights), width, height, 0, 1, weights);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(blurred));
        return bitmap;
    }

    /** One direction of the separable blur; the edge pixels repeat beyond the border. */
    private static byte[] pass(byte[] in, int width, int height, int dx, int dy, float[] weights) {
        int radius = weights.length / 2;
        byte[] out = new byte[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int c = 0; c < 4; c++) {
                    float sum = 0;
                    for (int k = -radius; k <= radius; k++) {
                        int sx = Math.min(width - 1, Math.max(0, x + k * dx));
                        int sy = Math.min(height - 1, Math.max(0, y + k * dy));
                        sum += weights[k + radius] * (in[(sy * width + sx) * 4 + c] & 0xff);
                    }
                    out[(y * width + x) * 4 + c] = (byte) Math.round(sum);
                }
            }
        }
        return out;
    }
}
