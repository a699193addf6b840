/*
 * Adds the top system window inset to this LinearLayout's own top padding the first time insets
 * arrive, then passes the insets on to the default handling.
 */
package com.obbenix.library.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TranslucentStatusLinearLayout extends LinearLayout {

    private boolean insetApplied = false;

    public TranslucentStatusLinearLayout(Context context) {
        super(context);
    }

    public TranslucentStatusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslucentStatusLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // The flag stops the padding from growing on repeated calls, so later inset changes are
        // not reflected.
        if (!insetApplied) {
            insetApplied = true;
            int top = insets.top;
            top += getPaddingTop();
            setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        }
        return super.fitSystemWindows(insets);
    }
}
