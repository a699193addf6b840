/*
 * Plain holders filled from the weather server's JSON: a city's location, its current conditions
 * and a list of daily forecasts, written and read in place by WeatherManager and WeatherService.
 */
package com.obbenix.weather;

import java.util.ArrayList;

/**
 * The weather of a city as the stand-in server sends it.
 */
public class WeatherData {

    public static class CityLocation {
        /** The local entry, whose city is found by auto-location. */
        public boolean resolved;
        /** The local entry's city was found. */
        public boolean success;
        public String key;
        public String name;
        public String countryCode;
        public String postalCode;
    }

    public static class CurrentConditions {
        /**
         * The server sends both units (tempC and tempF), so no conversion is done on the device.
         */
        public int tempMetric;
        public int tempImperial;
        public boolean isDayTime;
        public String weatherText;
        public int icon;
    }

    public static class ForecastResult {
        public ArrayList<DailyForecast> days;
    }

    public static class DailyForecast {
        public int icon;
        /** "F" for Fahrenheit, anything else Celsius. */
        public String unit;
        public int maxTemp;
        public int minTemp;
    }
}
