/*
 * Logs an analytics event naming which built-in widget was deleted, keyed by its exact "shortcut:"
 * identifier.
 */
package net.obbenix.www.component;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import net.obbenix.www.Launcher;

public class WidgetAnalytics {
    private static Launcher launcher = Launcher.getInstance();

    public static void analysAppWidget(CharSequence packageName) {
        // Null or empty names return early.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // The cast requires the argument to be a String at runtime.
        String pkn = (String) packageName;
        // Only exact matches log anything. Names not listed here, such as "shortcut:more", log
        // nothing.
        switch (pkn) {
            case "shortcut:deskclock":
                FlurryAgent.logEvent("Delete clock widget");
                break;
            case "shortcut:clean":
                FlurryAgent.logEvent("Delete boost widget");
                break;
            case "shortcut:shuffle":
                FlurryAgent.logEvent("Delete shuffle widget");
                break;
            case "shortcut:search":
                FlurryAgent.logEvent("Delete search widget");
                break;
            case "shortcut:appall":
                FlurryAgent.logEvent("Delete allapp widget");
                break;
            case "shortcut:theme":
                FlurryAgent.logEvent("Delete personalize widget");
                break;
            case "shortcut:feedback":
                FlurryAgent.logEvent("Delete feedback widget");
                break;
            default:
                break;
        }
    }

}
