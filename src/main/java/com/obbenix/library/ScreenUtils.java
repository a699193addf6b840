/*
 * Converts dp and sp to pixels and reports the screen width from one shared DisplayMetrics. It
 * starts as the system's metrics and is replaced by a context's metrics on each reset call. The
 * navigation bar queries go to the helper package's ScreenUtils.
 */
package com.obbenix.library;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and unit conversions from the metrics of the last reset(Context), or of the
 * system until then.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    public static void reset(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.625 is 26.25, so 26.
        return Math.round(dp * metrics.density);
    }

    public static int spToPx(float sp) {
        return Math.round(sp * metrics.scaledDensity);
    }

    public static int getDensity() {
        return Math.round(metrics.density);
    }

    public static int getScreenWidth() {
        return metrics.widthPixels;
    }

    public static boolean hasNavigationBar(Context context) {
        return net.obbenix.www.helper.ScreenUtils.hasNavigationBar(context);
    }

    public static int getNavigationBarHeight(Context context) {
        return net.obbenix.www.helper.ScreenUtils.getNavigationBarHeight(context);
    }
}
