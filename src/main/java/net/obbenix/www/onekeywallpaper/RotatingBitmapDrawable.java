/*
 * Extends the fit-center drawable with a background bitmap that spins around the center of
 * destRect and an optional foreground drawn upright on top. Callers set the angle with rotate and
 * must trigger the redraw themselves, since rotate does not invalidate.
 */
package net.obbenix.www.onekeywallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class RotatingBitmapDrawable extends GhostBitmapDrawable {

    private float angle;
    private Paint overlayPaint;
    private boolean visible;
    private Bitmap background;
    private Bitmap foreground;
    
    public RotatingBitmapDrawable(Bitmap image, Bitmap background, Bitmap foreground) {
        super(image);
        angle = 0f;
        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setFilterBitmap(true);
        this.background = background;
        this.foreground = foreground;
        visible = true;
    }
   
    @Override
    public void draw(Canvas canvas) {
        // The visibility flag gates the base image and the foreground; the rotating background is
        // drawn in both cases.
        if (visible) {
            super.draw(canvas);
        }
        
        Rect bounds = destRect;
        int w = bounds.width();
        int h = bounds.height();
        
        // save and restore confine the rotation to the background, so the foreground drawn
        // afterwards stays upright.
        canvas.save();
        
        canvas.rotate(angle, bounds.left + w/2, bounds.top + h/2);
        canvas.drawBitmap(background, null, destRect, overlayPaint);
        
        canvas.restore();
        
        if (visible && foreground != null) {
            canvas.drawBitmap(foreground, null, destRect, overlayPaint);
        }
    }
    
    public void rotate(float degree) {
        this.angle = degree;
    }
    
    public void setBackgroundVisible(boolean visible) {
        this.visible = visible;
    }
}
