/*
 * A TextView for widgets whose text color comes from the current theme's widget color when the
 * theme defines one, and from the general theme color otherwise. enable() reads the theme through
 * ThemeManager, stores the widget color in themeColor and returns true only when that color is 0.
 * onAttachedToWindow then applies whichever color won. themeColor only holds a current value right
 * after an enable() call.
 */
package net.obbenix.www.promotion;

import android.content.Context;
import android.util.AttributeSet;

import com.obbenix.resources.ThemeColors;
import com.selmera.personalise.theme.ThemeCore;
import com.selmera.personalise.theme.ThemeIconProvider;
import com.selmera.personalise.theme.ThemeManager;

public class WidgetTextView extends DiscolorTextView {

    private int themeColor = 0;

    public WidgetTextView(Context context) {
        super(context);
    }

    public WidgetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(enable()) {
            discolor(ThemeColors.getThemeColor(getContext()));
        }else{
            setTextColor(themeColor);
        }
    }

    @Override
    public void discolor(int color) {
        setTextColor(color);
    }

    /** Follows the launcher color only when the current theme defines no widget color. */
    @Override
    public boolean enable() {
        return getThemeColor() == 0;
    }

    private int getThemeColor() {
        // Reset first, so a missing or non-ThemeCore theme leaves 0 instead of an earlier theme's
        // color.
        themeColor = 0;
        ThemeIconProvider provider = ThemeManager.getInstance(getContext()).getTheme();
        ThemeCore theme;
        if(provider != null && provider instanceof ThemeCore){
            theme = (ThemeCore)provider;
        }else{
            theme = null;
        }
        if(theme != null) {
            themeColor = theme.getWidgetColor();
        }
        return themeColor;
    }
}
