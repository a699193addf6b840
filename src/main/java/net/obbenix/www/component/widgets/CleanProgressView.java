/*
 * Draws the boost widget's ring. A filled disc is drawn first, then an arc whose sweep is the
 * percent of memory in use, then that percent as centred text. startCleaning switches the arc to a
 * full ring in the progress colour until updateProgress reads the memory again and reports the end
 * to CleanContaint. Each draw asks ThemeManager for the current theme, so a theme change shows at
 * the next redraw.
 */
package net.obbenix.www.component.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selmera.personalise.theme.ThemeCore;
import com.selmera.personalise.theme.ThemeIconProvider;
import com.selmera.personalise.theme.ThemeManager;

import java.lang.ref.WeakReference;

import net.obbenix.www.R;
import net.obbenix.www.clean.CleanContaint;
import net.obbenix.www.clean.MemoryUtils;

/**
 * Ring of the boost widget: the share of memory in use as an arc and a percent figure. The
 * theme's boost colours win over the launcher's own.
 */
public class CleanProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent = 0;
    /**
     * While true, onDraw paints a full 360° ring in the progress colour, whatever the last percent
     * was.
     */
    private boolean cleaning = false;

    public CleanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCleaning() {
        cleaning = true;
        invalidate();
    }

    /**
     * Reads the memory in use again and tells the clean container that a clean has ended.
     */
    public void updateProgress() {
        cleaning = false;
        Context context = getContext();
        // The memory query gets a null reference when the view sits in a context that is not an
        // Activity.
        WeakReference<Activity> ref = context instanceof Activity
                ? new WeakReference<Activity>((Activity) context) : null;
        // For example, 79.6% in use rounds to 80, which is enough to switch the arc to the
        // overweight colour.
        percent = (int) Math.round(MemoryUtils.getUsedMemoryPercent(ref));
        invalidate();
        // The container is looked up by this view's context, so the result shows only if the clean
        // was started through the container of that same context; another context gets a new
        // container with no clean running.
        CleanContaint.getInstance(context).onCleanFinished(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ThemeIconProvider provider = ThemeManager.getInstance(getContext()).getTheme();
        ThemeCore theme = provider instanceof ThemeCore ? (ThemeCore) provider : null;
        // The stroke is a tenth of the width and the oval is inset by it on every side; a
        // 100-pixel-wide view gets a 10-pixel stroke and an oval from 10 to 90.
        float stroke = getWidth() / 10f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);

        paint.setStyle(Paint.Style.FILL);
        // With no ThemeCore theme, 0 is passed, which makes color fall back to the launcher's own
        // resource.
        paint.setColor(color(theme == null ? 0 : theme.getBackgroundColor(), R.color.boost_background_color));
        canvas.drawOval(oval, paint);

        int arcColor;
        if (cleaning) {
            arcColor = color(theme == null ? 0 : theme.getProgressColor(), R.color.boost_progress_color);
        } else if (percent >= 80) {
            arcColor = color(theme == null ? 0 : theme.getOverweightColor(), R.color.boost_overweight_color);
        } else {
            arcColor = color(theme == null ? 0 : theme.getHealthyColor(), R.color.boost_healthy_color);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(arcColor);
        // The arc starts at the top (-90°) and runs clockwise; 45% sweeps 162°.
        canvas.drawArc(oval, -90, cleaning ? 360 : 360 * percent / 100f, false, paint);

        paint.setStyle(Paint.Style.FILL);
        // The text colour always comes from the resource and never from the theme.
        paint.setColor(getResources().getColor(R.color.boost_text_color));
        paint.setTextSize(getHeight() / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Moving the baseline down by half of minus (ascent + descent) centres the glyphs
        // vertically on the middle of the view.
        canvas.drawText(percent + "%", getWidth() / 2f,
                getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
    }

    private int color(int themeColor, int resId) {
        // A theme colour of 0 is taken to mean no colour, so fully transparent black can never be
        // chosen as a theme colour.
        return themeColor != 0 ? themeColor : getResources().getColor(resId);
    }
}
