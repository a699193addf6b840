/*
 * Gives callers a blur entry that takes a Context and a radius, and returns what BitmapBlur from
 * the helper package makes of the bitmap.
 */
package com.obbenix.library;

import android.content.Context;
import android.graphics.Bitmap;

import net.obbenix.www.helper.BitmapBlur;

/**
 * Blurs a bitmap with the app's box blur (helper/BitmapBlur), whose radius is fixed.
 */
public class BlurUtils {

    public static final int BLUR_RADIUS = 3;

    public static Bitmap blur(Context context, int radius, Bitmap bitmap) {
        return BitmapBlur.blur(bitmap);
    }
}
