/*
 * Builds the weather server's GET URLs and passes their replies to a NetListener. request appends
 * the API key, a GMT timestamp and ApiSigner's signature of the query, and the HTTP client's
 * callback passes the body on, or null on failure. The server address is read from preferences on
 * each request, and WeatherUrls builds its pages on the same address. parseCitySearch turns a
 * search reply into named cities, and isDaytime gives a fixed day of 6 to 18 on the device clock.
 */
package com.obbenix.weather;

import android.content.Context;

import com.obbenix.library.AppPaths;
import com.obbenix.library.RequestSigner;
import com.obbenix.weather.WeatherData.CityLocation;
import com.obbenix.weather.callback.NetListener;
import com.obbenix.weather.util.ApiSigner;
import com.network.http.client.HttpRequestBuilder;
import com.network.http.client.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests to the weather server. Replies reach the listener on the main thread, null on failure.
 */
public class WeatherService {

    private static final String API_KEY = "weather";
    private static final String API_SECRET = "weather";

    public static void searchCities(Context context, String query, NetListener listener) {
        // The search text is encoded so that spaces and & in a city name stay inside q.
        request("/weather/search", "q=" + URLEncoder.encode(query), listener);
    }

    /**
     * Cities by display name ("London, GB"), in the server's order; null when the reply is not a
     * city list.
     */
    public static Map<String, CityLocation> parseCitySearch(String raw) {
        try {
            JSONArray cities = new JSONObject(raw).getJSONArray("cities");
            Map<String, CityLocation> result = new LinkedHashMap<>();
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.getJSONObject(i);
                CityLocation location = new CityLocation();
                location.key = city.getString("key");
                location.name = city.getString("name");
                location.countryCode = city.optString("country", null);
                // Two cities with the same name and country become one entry; the later one
                // replaces the earlier but keeps the earlier one's position.
                result.put(location.countryCode == null ? location.name
                        : location.name + ", " + location.countryCode, location);
            }
            return result;
        } catch (Exception e) {
            // A city with no key or no name discards the whole list, not only that city.
            return null;
        }
    }

    public static boolean isDaytime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 6 to 17 count as day: 05:59 is night, 17:59 is day and 18:00 is night.
        return hour >= 6 && hour < 18;
    }

    /**
     * The weather server: the setting "weather_server_url".
     */
    static String getServerUrl(Context context) {
        return RequestSigner.getServer("weather_server_url", context.getString(R.string.weather_server_url));
    }

    /**
     * GETs path?query with the signature parameters of util/ApiSigner.
     */
    static void request(String path, String query, final NetListener listener) {
        String timeStamp = ApiSigner.getGmtTimestamp();
        // The same timestamp goes into the URL and into the signature; the signature covers query
        // as passed, without the parameters appended after it.
        final String url = getServerUrl(AppPaths.getContext()) + path + "?" + query + "&apikey=" + API_KEY + "&timestamp=" + timeStamp
                + "&sign=" + ApiSigner.buildSignedParam(timeStamp, API_KEY, query, API_SECRET);
        HttpRequestBuilder.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                listener.onNetFinished(null);
            }

            @Override
            public void onResponse(String response) {
                listener.onNetFinished(response);
            }
        });
    }
}
