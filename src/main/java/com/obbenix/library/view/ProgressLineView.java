package com.obbenix.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar filled from the left edge in proportion to progress. It is drawn in green until
 * setColor is called.
 */
public class ProgressLineView extends View {

    private Paint paint;
    private float progress;
    private Rect bounds;

    public ProgressLineView(Context context) {
        super(context);
        init();
    }

    public ProgressLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0) {
            int w = getWidth();
            int h = getHeight();
            // The width is truncated to whole pixels. Width 300 at 0.5 gives 150, and at 0.003
            // gives 0, so nothing shows.
            int correctWidth = (int)(w * progress);
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = correctWidth;
            bounds.bottom = h;
            canvas.drawRect(bounds, paint);
        }
    }

    /**
     * initialization of paint and bounds with default values
     */
    private void init() {
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.FILL);
        // The same Rect is reused on every draw, so onDraw allocates nothing.
        bounds = new Rect();
        progress = 0f;
    }

    /**
     * @param progress if progress < 0 then will set progress to 0
     * if progress 0 <= progress < 0.99 will set value
     * if progress >= 0.99 will set to 0
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            this.progress = 0f;
        } else {
            // A NaN passes both checks and is stored. onDraw then draws nothing, because NaN > 0
            // is false.
            if (progress >= 0.99f) {
                this.progress = 0f;
            } else {
                this.progress = progress;
            }
        }
        invalidate();
    }

    /**
     * set color of progress line
     * @param color color of the line
     */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
