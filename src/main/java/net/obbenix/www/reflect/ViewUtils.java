/*
 * Reports whether hardware acceleration is on by calling View.isHardwareAccelerated through
 * reflection, and returns false below API 14.
 */
package net.obbenix.www.reflect;

import android.os.Build;
import android.view.View;

public class ViewUtils {

    private static Boolean cachedAccelerated = null;

    public static boolean isHardwareAccelerated(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }

        // The first view's answer, or false if reflection throws, is cached and returned for every
        // later view.
        if (cachedAccelerated == null) {
            try {
                cachedAccelerated = (Boolean) MethodInvoker.invokeMethod(view, "isHardwareAccelerated", null, null);
            } catch (Exception e) {
                cachedAccelerated = false;
            }
        }
        return cachedAccelerated;
    }
}
