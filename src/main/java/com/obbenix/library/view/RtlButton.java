package com.obbenix.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class RtlButton extends Button {

    public RtlButton(Context context) {
        super(context);
    }

    public RtlButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RtlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // In RTL, scaling by -1 mirrors about x = 0. The translate,
        // applied in mirrored space, moves the content back into bounds.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            canvas.scale(-1.0f, 1.0f);
            canvas.translate(-getMeasuredWidth(), 0.0f);

        }
        super.draw(canvas);
        canvas.restore();
    }

}
