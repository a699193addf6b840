/*
 * A RelativeLayout for widget content that watches for long presses through TouchHelper while
 * children handle ordinary touches. It also stops children from taking focus.
 */
package net.obbenix.www.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.obbenix.www.TouchHelper;

public class CustomWidgetView extends RelativeLayout{
    private TouchHelper touchHelper;

    public CustomWidgetView(Context context) {
        super(context);
        initTouchHelper();
    }

    public CustomWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchHelper();
    }

    public CustomWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchHelper();
    }

    /**
     * Every constructor calls this, so touchHelper is set before any touch event arrives.
     */
    private void initTouchHelper() {
        touchHelper = new TouchHelper(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // Once a long press has fired, the layout intercepts the gesture, so children get a cancel
        // instead of the rest of it.
        if (touchHelper.hasPerformedLongPress()) {
            touchHelper.cancelLongPress();
            intercept = true;
        } else {
            // DOWN arms the long-press check, and UP and CANCEL disarm it; none of these branches
            // intercepts.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchHelper.checkForLongPress();
                    intercept = false;
                    break;
                case MotionEvent.ACTION_CANCEL :
                case MotionEvent.ACTION_UP:
                    touchHelper.cancelLongPress();
                    intercept = false;
                    break;
                default:
                    intercept = false;
                    break;
            }
        }
        return intercept;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        touchHelper.cancelLongPress();
    }

    @Override
    public int getDescendantFocusability() {
        return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
    }
}
