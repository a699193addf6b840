/*
 * Defines the "shortcut:" marker strings for built-in launcher shortcuts and four checks that test
 * a title or intent string against different subsets of them. isDeaultHotseatApp and isHoteatApp
 * need the whole text to equal a marker, while refuseFolder and isCustomizeShortcut accept any
 * string that contains a marker anywhere inside it. All four return false for null or empty input
 * before any comparison runs.
 */
package net.obbenix.www.contans;

import android.text.TextUtils;

public class FlyWidgetContans {

    public static final String BROWSER_SHORTCUT_SPECIAL_INTENT = "shortcut:browser";
    public static final String PHONE_SHORTCUT_SPECIAL_INTENT = "shortcut:phone";
    public static final String CONTACTS_SHORTCUT_SPECIAL_INTENT = "shortcut:contacts";
    public static final String MMS_CLOCK_SHORTCUT_SPECIAL_INTENT = "shortcut:mms";
    public static final String DESK_CLOCK_SHORTCUT_SPECIAL_INTENT = "shortcut:deskclock";
    public static final String CLEAN_SHORTCUT_SPECIAL_INTENT = "shortcut:clean";
    public static final String SHUFFLE_SHORTCUT_SPECIAL_INTENT = "shortcut:shuffle";
    public static final String APPSTORE_SHORTCUT_SPECIAL_INTENT = "shortcut:appstore";
    public static final String APPALL_SHORTCUT_SPECIAL_INTENT = "shortcut:appall";
    public static final String THEME_SHORTCUT_SPECIAL_INTENT = "shortcut:theme";
    public static final String WALLPAPER_SHORTCUT_SPECIAL_TNTENT = "shortcut:wallpaper";
    public static final String SHARE_SHORTCUT_SPECIAL_TNTENT = "shortcut:share";
    public static final String MORE_SHORTCUT_SPECIAL_TNTENT = "shortcut:more";
    public static final String FEEDBACK_SHORTCUT_SPECIAL_TNTENT = "shortcut:feedback";
    public static final String KEY_THEME_SHORTCUT_SPECIAL_INTENT="shortcut:keychangeskin";

    public static final String SEARCH_SHORTCUT_SPECIAL_INTENT = "shortcut:search";

    /**
     * Checks thirteen markers for exact equality and leaves out theme, wallpaper and feedback, so
     * "shortcut:theme" gives false here but true in isCustomizeShortcut. Only a String title can
     * match, because equals on other CharSequence types such as StringBuilder does not compare
     * text.
     */
    public static Boolean isDeaultHotseatApp(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        return title.equals(BROWSER_SHORTCUT_SPECIAL_INTENT)
                || title.equals(PHONE_SHORTCUT_SPECIAL_INTENT)
                || title.equals(CONTACTS_SHORTCUT_SPECIAL_INTENT)
                || title.equals(MMS_CLOCK_SHORTCUT_SPECIAL_INTENT)
                || title.equals(DESK_CLOCK_SHORTCUT_SPECIAL_INTENT)
                || title.equals(CLEAN_SHORTCUT_SPECIAL_INTENT)
                || title.equals(APPSTORE_SHORTCUT_SPECIAL_INTENT)
                || title.equals(APPALL_SHORTCUT_SPECIAL_INTENT)
                || title.equals(MORE_SHORTCUT_SPECIAL_TNTENT)
                || title.equals(KEY_THEME_SHORTCUT_SPECIAL_INTENT)
                || title.equals(SHARE_SHORTCUT_SPECIAL_TNTENT)
                || title.equals(SHUFFLE_SHORTCUT_SPECIAL_INTENT)
                || title.equals(SEARCH_SHORTCUT_SPECIAL_INTENT)
                ;
    }

    /**
     * Accepts only the phone, contacts and mms markers, each of which also passes
     * isDeaultHotseatApp; any String title that passes here therefore passes there too.
     */
    public static Boolean isHoteatApp(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        return title.equals(PHONE_SHORTCUT_SPECIAL_INTENT)
                || title.equals(CONTACTS_SHORTCUT_SPECIAL_INTENT)
                || title.equals(MMS_CLOCK_SHORTCUT_SPECIAL_INTENT);
    }

    /**
     * Uses substring matching on six markers, so a longer text such as
     * "#Intent;shortcut:clean;end" gives true, while "shortcut:phone" gives false.
     */
    public static Boolean refuseFolder(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        String name = title.toString();
        return name.contains(DESK_CLOCK_SHORTCUT_SPECIAL_INTENT)
|| name.contains(CLEAN_SHORTCUT_SPECIAL_INTENT)
               || name.contains(APPALL_SHORTCUT_SPECIAL_INTENT)
               || name.contains(MORE_SHORTCUT_SPECIAL_TNTENT)
               || name.contains(SHUFFLE_SHORTCUT_SPECIAL_INTENT)
            || name.contains(SEARCH_SHORTCUT_SPECIAL_INTENT)
                ;
    }

    /**
     * Tests all sixteen markers by substring, so any text holding a marker gives true, including
     * one with trailing text such as "shortcut:themeX".
     */
    public static Boolean isCustomizeShortcut(String intent) {
        if (TextUtils.isEmpty(intent)) {
            return false;
        }
        return intent.contains(BROWSER_SHORTCUT_SPECIAL_INTENT)
                || intent.contains(PHONE_SHORTCUT_SPECIAL_INTENT)
                || intent.contains(CONTACTS_SHORTCUT_SPECIAL_INTENT)
                || intent.contains(MMS_CLOCK_SHORTCUT_SPECIAL_INTENT)
                || intent.contains(DESK_CLOCK_SHORTCUT_SPECIAL_INTENT)
                || intent.contains(CLEAN_SHORTCUT_SPECIAL_INTENT)
                || intent.contains(SHUFFLE_SHORTCUT_SPECIAL_INTENT)
                || intent.contains(APPSTORE_SHORTCUT_SPECIAL_INTENT)
                || intent.contains(APPALL_SHORTCUT_SPECIAL_INTENT)
                || intent.contains(THEME_SHORTCUT_SPECIAL_INTENT)
                || intent.contains(WALLPAPER_SHORTCUT_SPECIAL_TNTENT)
                || intent.contains(MORE_SHORTCUT_SPECIAL_TNTENT)
                || intent.contains(FEEDBACK_SHORTCUT_SPECIAL_TNTENT)
                || intent.contains(KEY_THEME_SHORTCUT_SPECIAL_INTENT)
                || intent.contains(SHARE_SHORTCUT_SPECIAL_TNTENT)
                || intent.contains(SEARCH_SHORTCUT_SPECIAL_INTENT);
    }
}
