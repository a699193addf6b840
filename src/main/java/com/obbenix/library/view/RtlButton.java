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
        // 1 is View.LAYOUT_DIRECTION_RTL. Scaling by -1 mirrors about x = 0. The translate,
        // applied in mirrored space, moves the content back into bounds.
        if (getLayoutDirection() == 1) {
            canvas.scale(-1.0f, 1.0f);
            canvas.translate(-getMeasuredWidth(), 0.0f);

        }
        super.draw(canvas);
        canvas.restore();
    }

}
