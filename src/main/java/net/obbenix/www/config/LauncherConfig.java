package net.obbenix.www.config;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.service.TaskLauncher;

/**
 * preference 配置文件
 */
public class LauncherConfig {
	/**
	 * Lazily created single shared instance; null until getInstance is first called.
	 */
	private static LauncherConfig instance = null;
	
	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * building their own instance.
	 */
	public static LauncherConfig getInstance() {
		if(instance == null) {
			synchronized(LauncherConfig.class) {
				if(instance == null) {
					instance = new LauncherConfig();
				}
			}
		}
		
		return instance;
	}

	public static boolean gestureDown2Enabled = true;
	public static boolean screenCycleEnabled = false;
	public static boolean leftScreenEnabled = true;
	public static boolean fourthSwitch = false;
	public static boolean fifthSwitch = false;
	public static boolean sixthSwitch = true;
	public static boolean seventhSwitch = false;
	public static boolean eighthSwitch = true;
	public static boolean ninthSwitch = false;

	/**
	 * Only the left-screen, gesture and screen-cycle switches come from shared preferences, falling
	 * back to defaults when unset. The other static switches keep their initial values.
	 * Launcher.getInstance() must be non-null here.
	 */
	public void loadPreferences() {
        leftScreenEnabled = PreferenceManager.getDefaultSharedPreferences(Launcher.getInstance().getApplicationContext())
                .getBoolean(Launcher.getInstance().getResources().getString(R.string.preference_key_left_screen),
                        Launcher.getInstance().getResources().getBoolean(R.bool.preference_default_left));
		gestureDown2Enabled = PreferenceManager.getDefaultSharedPreferences(Launcher.getInstance().getApplicationContext())
                .getBoolean(Launcher.getInstance().getResources().getString(R.string.preference_key_gesture_down2),
                        Launcher.getInstance().getResources().getBoolean(R.bool.preference_default_gesture_down2));
		screenCycleEnabled = PreferenceManager.getDefaultSharedPreferences(Launcher.getInstance().getApplicationContext())
                .getBoolean(Launcher.getInstance().getResources().getString(R.string.preference_key_screen_cycle), screenCycleEnabled);

	}

    /**
     * Returns an empty result when Launcher.getInstance() is null or nothing is stored. Every call made
     * while nothing is stored dispatches task 2 again, and this call never returns what that task
     * produces.
     */
    public String getCountry(){
        String country = "";
        if(Launcher.getInstance() != null) {
            country = PreferenceManager.getDefaultSharedPreferences(Launcher.getInstance().getApplicationContext())
                    .getString("preference_key_country", "");
            if(TextUtils.isEmpty(country)){
                // no country stored yet: ask the service to resolve it
                TaskLauncher.dispatch(2);
            }
        }
        return country;

    }
}
