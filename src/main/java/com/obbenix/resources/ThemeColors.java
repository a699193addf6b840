/*
 * Stores and reads the current theme color as an int in the default SharedPreferences under one
 * key, and resolves the light and dark theme colors from resources. getThemeColor falls back to
 * the light color until a value has been written to that key, as setThemeColor does.
 * setAsPreVersionThemeColor reads a flag from a separate preferences file and, when the flag
 * matches, saves the dark color as the current one.
 */
package com.obbenix.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ThemeColors {

	public final static int getThemeColor(Context context) {
		// The resource lookup runs on every call, even when a stored value exists, because it
		// serves as the getInt default.
		int current_theme_color = context.getResources().getColor(
				ResourceIds.ColorIds.theme_light_color);
		SharedPreferences share_preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return share_preferences.getInt(
				"sharedpreferences.key.theme.color.current",
				current_theme_color);
	}
	
	public final static void setThemeColor(Context context, int colorValue) {
		SharedPreferences shared_preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor shared_preferences_editor = shared_preferences
				.edit();
		shared_preferences_editor.putInt(
				"sharedpreferences.key.theme.color.current",
				colorValue);
		shared_preferences_editor.commit();
	}

	public final static int getLightThemeColor(Context context) {
		return context.getResources().getColor(ResourceIds.ColorIds.theme_light_color);
	}

	public final static int getDarkThemeColor(Context context) {
		return context.getResources().getColor(ResourceIds.ColorIds.theme_dark_color);
	}
	
	public final static void setAsPreVersionThemeColor(Context context) {
		SharedPreferences check_preViousShared = context.getSharedPreferences(
				"change.wallpaper.shared.preferences",
				Context.MODE_PRIVATE);
			int check_preViousValue = check_preViousShared.getInt(
					"change.text.flag", 0);
			// Only a flag of exactly 16 triggers the write, and resetting the flag to 0 afterwards
			// means later calls leave the stored color alone.
			if (check_preViousValue == 16) {
				int darkThemeColor = context.getResources().getColor(ResourceIds.ColorIds.theme_dark_color);
				// 需要把当前的主题色设置为现在的主题色
				SharedPreferences share_preferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				share_preferences
						.edit()
						.putInt("sharedpreferences.key.theme.color.current",
								darkThemeColor).commit();
				SharedPreferences.Editor checkPreviousEditor = check_preViousShared
						.edit();
				checkPreviousEditor.putInt(
						"change.text.flag", 0);
				checkPreviousEditor.commit();
			}
	}
}
