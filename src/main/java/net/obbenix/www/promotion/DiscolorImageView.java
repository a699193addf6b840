/*
 * An ImageView that tints itself with the theme color from ThemeColors each time it is attached to
 * a window, but only if enable() returns true. Subclasses can override enable() and discolor() to
 * change that choice and how the color is applied.
 */
package net.obbenix.www.promotion;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obbenix.resources.ThemeColors;

public class DiscolorImageView extends ImageView implements Discolorable {

    public DiscolorImageView(Context context) {
        super(context);
    }

    public DiscolorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscolorImageView(Context context, AttributeSet attrs, int defStyle) {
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
        // MULTIPLY multiplies each channel by the color, so white areas take the exact color and
        // fully transparent areas stay transparent.
        setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    }

    @Override
    public boolean enable() {
        return true;
    }
}
