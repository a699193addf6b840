/*
 * Draws one bitmap fit-centered into the drawable's bounds and tints it through a color filter on
 * a single Paint. setBounds recomputes destRect, the aspect-preserving rectangle that draw and
 * subclasses paint into. Ghost mode and the brightness level together choose the filter in
 * applyColorFilter: a grayscale matrix, that matrix combined with a brighten matrix, or a cached
 * white SRC_ATOP tint. setPressed drives brightness through an ObjectAnimator, whose property name
 * "brightness" reaches setBrightness, which reapplies the filter and invalidates.
 */
package net.obbenix.www.onekeywallpaper;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * Bitmap drawable that can also show ghost mode (desaturated) images
 * and a pressed brightness state.
 */
public class GhostBitmapDrawable extends Drawable {
    /**
     * Bitmap filtering is on from the start; setFilterBitmap can later switch it together with
     * anti-aliasing.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Bitmap bitmap;
    
    /**
     * Current brightness, 0 meaning no brightening; the press animation moves it toward 100, and
     * outside ghost mode it is the key into filterCache.
     */
    private int brightness = 0;
    private boolean ghostMode = false;
    private boolean pressed = false;
    /**
     * Kept alongside the paint's alpha so getAlpha can report the last value passed to setAlpha.
     */
    private int alpha = 255;
    private ObjectAnimator pressAnimator;
    
    /**
     * Target rectangle for the bitmap, shared with subclasses so their overlays line up with the
     * fitted image.
     */
    protected Rect destRect;

    /**
     * These matrices will be used to move the brightness around.
     */
    private static ColorMatrix grayMatrix;

    /**
     * Static and reused by every instance: first as the scale-and-offset step of grayMatrix, then
     * overwritten for each ghost-mode brightness filter.
     */
    private static final ColorMatrix scratchMatrix = new ColorMatrix();

    /**
     * White tint filters keyed by brightness value, shared across instances so each level is built
     * only once.
     */
    private static final SparseArray<ColorFilter> filterCache =
            new SparseArray<ColorFilter>();

    public GhostBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        destRect = new Rect();
        // destRect must exist before setBounds runs, since setBounds compares against it and
        // rewrites it.
        destRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
    	super.setBounds(left, top, right, bottom);
  
    	Rect bounds = getBounds();
    	
    	// Bounds equal to destRect, such as the initial bitmap-sized bounds, need no refit.
    	if (!bounds.equals(destRect)) {
    		// 做 fitcenter 的处理
    		int w, h;
    		float ratio1 = (float) bounds.width() / bounds.height();
    		float ratio2 = (float) bitmap.getWidth() / bitmap.getHeight();
	        // A wider box than the bitmap fills the height and derives the width. Example: bounds
	        // 200x100 (ratio 2) and bitmap 100x100 (ratio 1) give h=100, w=100, x=50, y=0, so
	        // destRect becomes (50,0,150,100).
	        if (ratio1 > ratio2) {
	        	h = bounds.height();
	        	w = (int)(h * ratio2);
	        } else {
	        	w = bounds.width();
	        	h = (int)(w / ratio2);
	        }
	        
	        // Centers the image by splitting the leftover width and height evenly on each side.
	        int x = (bounds.width() - w) / 2;
	        int y = (bounds.height() - h) / 2;
	        
	        destRect.set(x, y, x + w, y + h);
    	}
    }
    
    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, destRect, paint);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
        alpha = i;
        paint.setAlpha(i);
    }

    @Override
    public void setFilterBitmap(boolean filterBitmap) {
        paint.setFilterBitmap(filterBitmap);
        // Anti-aliasing follows the filter flag, so one call toggles both.
        paint.setAntiAlias(filterBitmap);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        // Minimum size reports the current bounds rather than the bitmap's intrinsic size.
        return getBounds().width();
    }

    @Override
    public int getMinimumHeight() {
        return getBounds().height();
    }
    
    public void setGhostModeEnabled(boolean enabled) {
        if (ghostMode != enabled) {
            ghostMode = enabled;
            applyColorFilter();
        }
    }

    public void setPressed(boolean pressed) {
        if (this.pressed != pressed) {
            this.pressed = pressed;
            if (this.pressed) {
                // Animates the "brightness" property toward 100 over 2 seconds; ObjectAnimator
                // calls setBrightness on each frame, and pressInterpolator shapes the rise, hold
                // and fade.
                this.pressAnimator = ObjectAnimator.ofInt(
                        this, "brightness", 100).setDuration(2000);
                this.pressAnimator.setInterpolator(pressInterpolator);
                this.pressAnimator.start();
            } else if (this.pressAnimator != null) {
                // Releasing stops the animation and snaps brightness back to 0, which clears the
                // brightening part of the filter.
                this.pressAnimator.cancel();
                setBrightness(0);
            }
        }
        invalidateSelf();
    }

    public void setBrightness(int brightness) {
        if (this.brightness != brightness) {
            this.brightness = brightness;
            applyColorFilter();
            invalidateSelf();
        }
    }

    private void applyColorFilter() {
        if (ghostMode) {
            // Build the matrix
            if (grayMatrix == null) {
                grayMatrix = new ColorMatrix();
                grayMatrix.setSaturation(0);
                final float s = 0.49019608f;
                final float o = 130f;
                scratchMatrix.set(new float[] {
                        s, 0, 0, 0, o,
                        0, s, 0, 0, o,
                        0, 0, s, 0, o,
                        0, 0, 0, 1, 0
                });
                grayMatrix.preConcat(scratchMatrix);
            }
            if (brightness == 0) {
                paint.setColorFilter(new ColorMatrixColorFilter(grayMatrix));
            } else {
                // scratchMatrix becomes the brighten matrix, and postConcat applies grayMatrix
                // after it, so colors are lightened first and then grayed.
                applyBrightnessMatrix(scratchMatrix, brightness);
                scratchMatrix.postConcat(grayMatrix);
                paint.setColorFilter(new ColorMatrixColorFilter(scratchMatrix));
            }
        } else {
            if (brightness != 0) {
                ColorFilter coloredFilter = filterCache.get(brightness);
                if (coloredFilter == null) {
                    // SRC_ATOP lays the translucent white only where the bitmap has coverage, so
                    // transparent areas stay transparent; the tint's alpha equals brightness.
                    coloredFilter = new PorterDuffColorFilter(
                            Color.argb(brightness, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
                    filterCache.put(brightness, coloredFilter);
                }
                paint.setColorFilter(coloredFilter);
            } else {
                // Brightness 0 outside ghost mode removes any filter.
                paint.setColorFilter(null);
            }
        }
    }

    private static void applyBrightnessMatrix(ColorMatrix currentMatrix, int brightness) {
        // Maps each color channel c to c*scale + brightness, moving it toward white. Example:
        // brightness 100 gives a scale of about 0.608, so 0 becomes 100 and 255 stays 255.
        float scale = 1 - (float) brightness / 0xff;
        currentMatrix.setScale(scale, scale, scale, 1);
        float[] array = currentMatrix.getArray();
        // Indexes 4, 9 and 14 are the offset column of the R, G and B rows in the 4x5 row-major
        // array, written in place after setScale.
        array[4] = brightness;
        array[9] = brightness;
        array[14] = brightness;
    }
    
    // Animation interpolator for the press state of the icon
    static final TimeInterpolator pressInterpolator = new TimeInterpolator() {
        @Override
        public float getInterpolation(float input) {
            float output;
            // Worked values: input 0.02 gives 0.4, any input from 0.05 up to 0.3 gives 1, 0.65
            // gives 0.5 and 1.0 gives 0; the last two branches meet at 1 at input 0.3.
            if (input < 0.05f) {
                // 0 -> 1
                output = input / 0.05f;
            } else if (input < 0.3f) {
                // hold 1
                output = 1;
            } else {
                // 1 -> 0
                output = (1 - input) / 0.7f;
            }
            return output;
        }
    };
}
