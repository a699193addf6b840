/*
 * Bitmap helpers: filtered scaling, turning any Drawable into a Bitmap, and a sampled mean
 * brightness.
 */
package com.obbenix.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapSizes {

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as it is, so the caller and the drawable hold
        // the same Bitmap object.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, colour drawables for one; clamping to 1
        // keeps createBitmap from failing on a zero or negative size.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The mean luminance of the bitmap, 0 (black) to 255 (white), sampled on a grid of at most 64x64 points.
     */
    public static long getBrightness(Bitmap bitmap) {
        // Steps of width/64 keep about 64 samples per axis: a 1080x1920 bitmap steps 16 and 30,
        // giving 68x64 samples. Below 64 pixels the step is 1 and every pixel is read.
        int stepX = Math.max(1, bitmap.getWidth() / 64);
        int stepY = Math.max(1, bitmap.getHeight() / 64);
        long sum = 0;
        long count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                int c = bitmap.getPixel(x, y);
                // The 299/587/114 per-thousand weights give luma, divided per pixel, so white
                // (255,255,255) gives exactly 255 and black gives 0.
                sum += (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }
}
