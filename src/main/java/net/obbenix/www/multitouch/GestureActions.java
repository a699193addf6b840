/*
 * Maps a gesture preference value to a launcher action; GesTureLayout calls performAction with the
 * stored setting for each recognised swipe, zoom or double tap. Nothing runs while an overlay view
 * is visible, on a LeftCellLayout page, or for "guesture_empty"; "search", "lock_unlock" and
 * unrecognised values also do nothing.
 */
package net.obbenix.www.multitouch;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import net.obbenix.www.Launcher;
import net.obbenix.www.component.ShortcutUtils;
import net.obbenix.www.custompage.base.LeftCellLayout;
import net.obbenix.www.setting.SettingActivity;

public class GestureActions {

    public static void performAction(Launcher launcher, String action) {
        // Uses the Launcher singleton, not the launcher argument, and checks the overlay for null
        // before reading its visibility.
        if (Launcher.getInstance().getOverlayView() != null &&
                Launcher.getInstance().getOverlayView().getVisibility() == View.VISIBLE) {
            return;
        } else if (launcher.getWorkspace().getCurrentCellLayout() instanceof LeftCellLayout) {
            return;
        } else if (action.equals("guesture_empty")) {
            return;
        }

        // Comparisons are exact and case-sensitive; a null action would already have thrown at the
        // empty check.
        if (action.equals("open_app_drawer")) {
            // Show all apps.
            ShortcutUtils.handleShortcut(launcher, "shortcut:appall");

        } else if (action.equals("recent_apps")) {
            launcher.showRecentApps();

        } else if (action.equals("search")) {
            // No action.

        } else if (action.equals("expand_status_bar")) {
            launcher.expandStatusBar(true);

        } else if (action.equals("lock_unlock")) {
            // No action.

        } else if (action.equals("show_settings")) {
            // Show system settings.
            launcher.startActivity(new Intent(Settings.ACTION_SETTINGS));

        } else if (action.equals("show_launcher_settings")) {
            // Show Launcher settings.
            launcher.startActivity(new Intent(launcher, SettingActivity.class));

        } else if (action.equals("guesture_show_menu_settings")) {
            // Show Setting bubble
            launcher.getSettingsMenu().show();
        }
    }

}
