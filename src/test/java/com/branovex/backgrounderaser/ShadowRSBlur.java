package com.branovex.backgrounderaser;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.wasabeef.glide.transformations.internal.FastBlur;
import jp.wasabeef.glide.transformations.internal.RSBlur;

/**
 * RenderScript is part of the device and does nothing under Robolectric: the host routes RSBlur
 * to the library's own FastBlur.
 */
@Implements(RSBlur.class)
public class ShadowRSBlur {
    @Implementation
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        return FastBlur.blur(bitmap, radius, true);
    }
}
