/*
 * Converts whole-degree temperatures between Celsius and Fahrenheit with rounding, and maps
 * temperatures and numeric condition codes to color and drawable resource ids. Day or night
 * changes the color choice, and for two condition codes the icon, through
 * WeatherService.isDaytime.
 */
package com.obbenix.weather;

public class WeatherUtils {

    /**
     * The result is rounded: 20 gives 68, -1 gives 30.2, which becomes 30.
     */
    public static int celsiusToFahrenheit(int celsius) {
        return Math.round(celsius * 1.8f + 32);
    }

    public static int fahrenheitToCelsius(int fahrenheit) {
        // Rounds: 0 °F gives -17.8, which becomes -18.
        return Math.round((fahrenheit - 32) / 1.8f);
    }

    /**
     * By night the night color is returned for any value. By day the bands are: below 0, 0 to 14,
     * 15 to 24, 25 to 34, and 35 and up. For example, 15 selects the temperature_16_24 color, and
     * 35 selects temperature_35.
     */
    public static int getTemperatureColorRes(int value, boolean isDay) {
        int resId;
        if (!isDay) {
            resId = R.color.weather_partly_cloudy_night;
        } else if (value < 0) {
            resId = R.color.weather_temperature_0;
        } else if (value >= 0 && value < 15) {
            resId = R.color.weather_temperature_1_15;
        } else if (value >= 15 && value < 25) {
            resId = R.color.weather_temperature_16_24;
        } else if (value >= 25 && value < 35) {
            resId = R.color.weather_temperature_25_34;
        } else {
            resId = R.color.weather_temperature_35;
        }
        return resId;
    }

    /**
     * Codes share icons in the groups below. Any code not listed, such as 0, 9, 10, 27, 28,
     * negatives or anything above 44, gives the not-available drawable.
     */
    public static int getConditionResId(int conditionCode) {
        int ret;

        switch (conditionCode) {
            case 1:
            case 2:
            case 3:
            case 4:
                ret = R.drawable.weather_condition_sunny;
                break;
            case 5:
                ret = R.drawable.weather_condition_hazy_sunshine;
                break;
            case 6:
                ret = R.drawable.weather_condition_partly_cloudy_day;
                break;
            case 7:
            case 8:
                ret = R.drawable.weather_condition_cloudy;
                break;
            case 11:
                ret = R.drawable.weather_condition_fog;
                break;
            case 12:
                ret = R.drawable.weather_condition_showers;
                break;
            case 13:
            case 14:
            case 18:
            case 39:
            case 40:
                ret = R.drawable.weather_condition_rain;
                break;
            case 15:
            case 16:
            case 17:
            case 41:
            case 42:
                ret = R.drawable.weather_condition_thunderstorm;
                break;
            case 19:
            case 20:
            case 21:
            case 43:
                ret = R.drawable.weather_condition_snow_rain_mix;
                break;
            case 22:
            case 23:
            case 24:
            case 44:
                ret = R.drawable.weather_condition_snow;
                break;
            case 25:
                ret = R.drawable.weather_condition_mixed_snow_and_sleet;
                break;
            case 26:
                ret = R.drawable.weather_condition_mixed_rain_and_sleet;
                break;
            case 29:
                ret = R.drawable.weather_condition_snow_rain_mix;
                break;
            case 30:
            case 31:
                // Depends on the current time and not on any argument, so the same code can give
                // different icons on different calls.
                if (WeatherService.isDaytime()) {
                    ret = R.drawable.weather_condition_sunny;
                } else {
                    ret = R.drawable.weather_condition_sunny_night;
                }
                break;
            case 32:
                ret = R.drawable.weather_condition_wind;
                break;
            case 33:
            case 34:
            case 35:
            case 36:
                ret = R.drawable.weather_condition_sunny_night;
                break;
            case 37:
                ret = R.drawable.weather_condition_haze;
                break;
            case 38:
                ret = R.drawable.weather_condition_partly_cloudy_night;
                break;
            default:
                ret = R.drawable.weather_condition_not_available;
                break;
        }
        return ret;
    }
}
