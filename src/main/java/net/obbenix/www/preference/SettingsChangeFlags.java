/*
 * Carries change flags from the settings screens to the launcher. A screen raises a static flag
 * after storing a preference. onResume later reads the stored value for each raised flag, clears
 * the flag and applies the change through Launcher.getInstance() or LauncherConfig. The flags are
 * plain static fields, read and written without synchronization.
 */
package net.obbenix.www.preference;

import android.content.Context;
import android.preference.PreferenceManager;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.config.LauncherConfig;
import net.obbenix.www.grid.WorkspaceGridHelper;

public class SettingsChangeFlags {
    public static boolean effectChanged;
    public static boolean gridChanged;
    public static boolean leftScreenChanged;
    public static boolean gestureDown2Changed;
    public static boolean folderRadarChanged;
    public static boolean workspaceChanged;

    static {
        effectChanged = false;
        gridChanged = false;
        workspaceChanged = false;
        leftScreenChanged = false;
        folderRadarChanged = false;
        gestureDown2Changed = false;
    }

    /**
     * Flags are handled in a fixed order: effect, grid, workspace, left screen, folder radar,
     * gesture. Each flag is cleared before the call that applies it, so if that call throws, the
     * change is not retried on the next resume.
     */
    public static void onResume(Context context) {
        if (effectChanged) {
            String key = context.getString(R.string.preference_key_effect);
            String defVal = context.getString(R.string.preference_default_effect);
            String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defVal);
            effectChanged = false;

            Launcher.getInstance().setTransitionEffect(value);
        }

        if (gridChanged) {
            String key = context.getString(R.string.preference_key_grid);
            String defVal = context.getString(R.string.preference_default_grid);
            String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defVal);
            gridChanged = false;

            WorkspaceGridHelper.applyGridPreset(Launcher.getInstance(), value);
        }

        if (workspaceChanged) {
            workspaceChanged = false;

            Launcher.getInstance().getWorkspace().refresh();
        }

        if (leftScreenChanged) {
            String key = context.getString(R.string.preference_key_left_screen);
            boolean defVal = context.getResources().getBoolean(R.bool.preference_default_left);
            boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defVal);

            // The config value is set before the refresh, so the refresh runs with it already in
            // place.
            LauncherConfig.leftScreenEnabled = enabled;

            leftScreenChanged = false;

            Launcher.getInstance().refreshLeftScreen();
        }

        if (folderRadarChanged) {
            String key = context.getString(R.string.preference_key_folder_radar);
            boolean defVal = context.getResources().getBoolean(R.bool.preference_default_radar);
            boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defVal);
            folderRadarChanged = false;

            Launcher.getInstance().refreshFolderRadar(enabled);
        }

        if(gestureDown2Changed) {
            String key = context.getString(R.string.preference_key_gesture_down2);
            boolean defVal = context.getResources().getBoolean(R.bool.preference_default_gesture_down2);
            boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defVal);
            gestureDown2Changed = false;

            // Only the config value changes; no launcher refresh follows.
            LauncherConfig.gestureDown2Enabled = enabled;
        }
    }
}
