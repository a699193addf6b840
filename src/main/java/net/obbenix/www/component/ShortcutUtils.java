/*
 * Maps launcher "shortcut:" key strings to the activities they start and offers helpers that pick
 * a browser or messaging app from the PackageManager. handleShortcut trims the input down to the
 * key, switches on it and reports whether the key was recognized, including keys whose case starts
 * nothing. openBrowser and getMessagingIntent resolve candidate activities and choose one;
 * launchPackage starts a package's launch intent. Analytics events are logged after the successful
 * launches.
 */
package net.obbenix.www.component;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.selmera.personalise.PersonalizeActivity;

import java.util.List;

import net.obbenix.www.AppContext;
import net.obbenix.www.appslist.AppslistActivity;
import net.obbenix.www.feedback.FeedBackActivity;

public class ShortcutUtils {

    /**
     * Returns true for every key listed in the switch, including deskclock, clean, shuffle,
     * keychangeskin and search, whose cases start nothing here; any other string returns false. A
     * null str throws NullPointerException at contains.
     */
    public static Boolean handleShortcut(Context context, String str) {
        Boolean hasClick = false;
        if (str.contains("shortcut")) {
            int scutStartPoi = str.indexOf("shortcut");
            // Keeps the text from "shortcut" up to the first '#' or the end; "x shortcut:mms#end"
            // becomes "shortcut:mms". If a '#' comes first, as in "#a;shortcut:mms" where start is
            // 3 and end is 0, the string is left whole and matches no case.
            int scutEndPoi = str.contains("#") ? str.indexOf("#") : str.length();
            if (scutStartPoi < scutEndPoi)
                str = str.substring(scutStartPoi, scutEndPoi);
        }
        switch (str) {
            case "shortcut:browser":
                hasClick = true;
                try {
                    // Tries a fixed browser package first. ActivityNotFoundException falls back to
                    // openBrowser; any other failure tries AppContext.startBrowser and then
                    // openBrowser if that also throws.
                    Intent browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.UCMobile.intl");
                    context.startActivity(browserIntent);
                    // Logged only when startActivity returned without throwing.
                    FlurryAgent.logEvent("Tap browser");
                } catch (ActivityNotFoundException e) {
                    Log.e("test", "错误1");
                    openBrowser(context);
                } catch (Exception e) {
                    Log.e("test", "错误2");
                    try {
                        AppContext.getInstance().startBrowser();
                    } catch (Exception io) {
                        Log.e("test", "错误3");
                        openBrowser(context);
                    }
                }
                break;
            case "shortcut:phone": // 打开拨号界面
                hasClick = true;
                try {
                    Intent dial = new Intent(Intent.ACTION_DIAL);
                    // NEW_TASK is required when starting an activity from a non-Activity context.
                    dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dial);
                } catch (ActivityNotFoundException e) {
                }
                break;
            case "shortcut:contacts": // 打开联系人列表界面
                hasClick = true;
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_APP_CONTACTS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                break;
            case "shortcut:mms": // 打开短信列表界面
                hasClick = true;
                // Null when no messaging activity resolves, in which case nothing is started.
                Intent mmsIntent = getMessagingIntent(context);
                if (null != mmsIntent)
                    context.startActivity(mmsIntent);
                break;
            case "shortcut:deskclock":
                hasClick = true;
                break;
            case "shortcut:clean": // boost加速
                hasClick = true;
                break;
            case "shortcut:shuffle":
                hasClick = true;

                break;
            case "shortcut:appall":
                hasClick = true;
                Intent allAppIntent = new Intent(context, AppslistActivity.class);
                context.startActivity(allAppIntent);
                FlurryAgent.logEvent("Tap allapp widget");
                break;
            case "shortcut:theme": // 主题商店
                hasClick = true;
                Intent themeIntent = new Intent(context, PersonalizeActivity.class);
                context.startActivity(themeIntent);
                FlurryAgent.logEvent("Tap personalize widget");
                break;
            case "shortcut:feedback": // 反馈
                hasClick = true;
                Intent feedbackIntent = new Intent(context, FeedBackActivity.class);
                context.startActivity(feedbackIntent);
                FlurryAgent.logEvent("Tap feedback widget");
                break;
            case "shortcut:keychangeskin":
                hasClick = true;

                break;
            case "shortcut:search": // 搜索
                hasClick = true;

                break;
        }
        return hasClick;
    }

    public static void openBrowser(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        Uri uri = Uri.parse("http://");
        intent.setData(uri);

        List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        if (resInfoList != null && resInfoList.size() > 0) {
            // 优先使用指定的浏览器，找不到时用第一个
            boolean preferredFound = false;
            for (ResolveInfo resolveInfo : resInfoList) {
                if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.name != null && resolveInfo.activityInfo.name.equals("com.ijinshan.browser.screen.BrowserActivity")) {
                    preferredFound = true;
                    if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null)
                        launchPackage(context, resolveInfo.activityInfo.packageName);
                    // Stops at the first preferred match; if that match has no package name,
                    // preferredFound is still true and nothing is launched.
                    break;
                }
            }
            if (!preferredFound) {
                if (!resInfoList.isEmpty()) {
                    ResolveInfo resolveInfo = resInfoList.get(0);
                    if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null)
                        launchPackage(context, resolveInfo.activityInfo.packageName);
                }
            }
        }
    }

    /**
     * A package with no launch intent is skipped silently; only NoClassDefFoundError is caught, so
     * an ActivityNotFoundException from startActivity reaches the caller.
     */
    public static void launchPackage(Context context, String pkg) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取短信的启动的intent.
     */
    public static Intent getMessagingIntent(Context context) {
        // Takes the first activity matching MAIN plus APP_MESSAGING and rebuilds it as an explicit
        // MAIN/LAUNCHER intent for that component; returns null when nothing matches.
        String resolveIntentInfo[] = findActivityByCategory(
                context.getPackageManager(),
                Intent.CATEGORY_APP_MESSAGING);
        Intent retIntent = null;
        if (resolveIntentInfo != null
                && resolveIntentInfo.length == 2) {
            retIntent = new Intent(Intent.ACTION_MAIN);
            retIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            retIntent.setComponent(new ComponentName(
                    resolveIntentInfo[0], resolveIntentInfo[1]));

            // The intent built just above always has ACTION_MAIN and CATEGORY_LAUNCHER, so these
            // flags are added whenever a component was found.
            if (retIntent != null && retIntent.getAction() != null
                    && retIntent.getCategories() != null) {
                if (retIntent.getAction().equals(Intent.ACTION_MAIN)
                        && retIntent
                        .getCategories()
                        .contains(Intent.CATEGORY_LAUNCHER)) {
                    // RESET_TASK_IF_NEEDED resets the app's task when it is brought to the front
                    // from a fresh launch.
                    retIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            |

                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                }
            }
        }

        return retIntent;
    }

    private static String[] findActivityByCategory(PackageManager pm,
                                                   String category) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(category);
        return queryFirstActivity(pm, intent);
    }

    /**
     * Returns {packageName, activity class name} of the first resolved activity in PackageManager
     * order, or null for an empty result.
     */
    private static String[] queryFirstActivity(PackageManager pm,
                                               Intent intent) {
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        if (infos.size() == 0) {
            return null;
        }
        return new String[]{
                infos.get(0).activityInfo.applicationInfo.packageName,
                infos.get(0).activityInfo.name,
        };
    }
}
