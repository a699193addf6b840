package com.selmera.personalise.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obbenix.library.ScreenUtils;
import com.selmera.personalise.R;

/**
 * Draws an indicator line one third of the view wide, shifted right by offset.
 */
public class ScrollLineView extends View {

    private Paint paint;
    private int lineStartX = 0;
    private int offset = 0;

    public ScrollLineView(Context context) {
        super(context);
        initPaint();
    }

    public ScrollLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ScrollLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        int color = getContext().getResources().getColor(R.color.title_text_selected_color);
        paint.setColor(color);
        ScreenUtils.reset(getContext());
        lineStartX = ScreenUtils.dpToPx(0.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int center = height / 2;
        canvas.save();
        canvas.translate(offset, 0);
        // The stroke is as thick as the view is tall and centred at height/2, so the line fills
        // the view vertically.
        paint.setStrokeWidth(height);
        // Example: width 900 with a zero inset draws from x 0 to 300 before the offset shift.
        canvas.drawLine(lineStartX, center, width/3 - lineStartX, center, paint);
        canvas.restore();
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void resetOffset() {
        // Moves the line to the middle third. For example, width 900 gives offset 300.
        offset = getWidth() / 3;
        invalidate();
    }
}
