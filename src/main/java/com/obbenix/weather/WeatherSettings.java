/*
 * Reads and writes two boolean settings, the temperature unit and auto positioning, in the private
 * "weather.setting" preferences; both default to true. Each setter commits synchronously and sets
 * the shared forceRefresh flag to its refresh argument.
 */
package com.obbenix.weather;

import android.content.Context;
import android.content.SharedPreferences;

public class WeatherSettings {
    /**
     * Each setter overwrites this with its own argument, so a later call with false clears an
     * earlier true.
     */
    public static boolean forceRefresh = false;

    public static boolean getTemperatureUnit(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("weather.setting", Context.MODE_PRIVATE);
        // True means Celsius, matching the setter's celsius argument.
        return prefs.getBoolean("temperature.units", true);
    }

    public static void setTemperatureUnit(Context context, boolean celsius, boolean refresh) {
        SharedPreferences prefs = context.getSharedPreferences("weather.setting", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("temperature.units", celsius).commit();
        forceRefresh = refresh;
    }

    public static boolean getAutoPosition(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("weather.setting", Context.MODE_PRIVATE);
        return prefs.getBoolean("accu.auto.position", true);
    }

    public static void setAutoPosition(Context context, boolean autoPosition, boolean refresh) {
        SharedPreferences prefs = context.getSharedPreferences("weather.setting", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("accu.auto.position", autoPosition).commit();
        forceRefresh = refresh;
    }
}
