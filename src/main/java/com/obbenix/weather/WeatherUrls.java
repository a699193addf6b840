/*
 * Builds the addresses of a city's current-conditions and daily-forecast pages on the same
 * configurable server as the API, with the city key as the only parameter.
 */
package com.obbenix.weather;

import android.content.Context;

import com.obbenix.weather.WeatherData.CityLocation;

/**
 * Detail pages of a city's weather, opened in a browser.
 */
public class WeatherUrls {

    public static String conditionsPageUrl(Context context, CityLocation location) {
        return WeatherService.getServerUrl(context) + "/weather/page/current?city=" + location.key;
    }

    public static String dailyForecastPageUrl(Context context, CityLocation location) {
        return WeatherService.getServerUrl(context) + "/weather/page/daily?city=" + location.key;
    }
}
