/*
 * A TextView that sets its text color to the theme color from ThemeColors when it is attached to a
 * window, provided enable() returns true. The check runs again on every attach, so the color is
 * read fresh each time the view is reattached.
 */
package net.obbenix.www.promotion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obbenix.resources.ThemeColors;

public class DiscolorTextView extends TextView implements Discolorable {

    public DiscolorTextView(Context context) {
        super(context);
    }

    public DiscolorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscolorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(enable()) {
            discolor(ThemeColors.getThemeColor(getContext()));
        }
    }

    @Override
    public void discolor(int color) {
        setTextColor(color);
    }

    @Override
    public boolean enable() {
        return true;
    }
}
