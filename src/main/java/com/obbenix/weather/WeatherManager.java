/*
 * Keeps one city's weather and brings it up to date. refresh either locates the local entry first
 * or goes straight to fetch, which loads current conditions and the forecast independently. Each
 * load tries CacheStore's short cache, then the server through WeatherService, then the long
 * cache. apply parses the JSON into the fields before posting an event. Events go through a
 * main-thread Handler, so bus subscribers run on the UI thread whatever thread the reply arrived
 * on. The location object is shared with callers and is updated in place when the city is found.
 */
package com.obbenix.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.obbenix.library.AppPaths;
import com.obbenix.weather.WeatherData.CityLocation;
import com.obbenix.weather.WeatherData.CurrentConditions;
import com.obbenix.weather.WeatherData.DailyForecast;
import com.obbenix.weather.WeatherData.ForecastResult;
import com.obbenix.weather.WeatherEvent.EventType;
import com.obbenix.weather.callback.NetListener;
import com.obbenix.weather.util.CacheStore;

import net.obbenix.www.service.BusProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The weather of one city: current conditions and a 5-day forecast, fetched from the weather
 * server or read from CacheStore, each arrival posted as a WeatherEvent (data = the city key) on
 * the main thread. The local entry first finds its city (LOCAL event).
 */
public class WeatherManager {

    /** Data younger than this is not fetched again (CacheStore's short age). */
    private static final long FRESH_MS = 2 * 3600 * 1000L;

    private final CityLocation location;
    private CurrentConditions conditions;
    private ForecastResult forecasts;
    /**
     * Time of the last parse of current conditions, 0 until then; forecast parses do not change
     * it.
     */
    private long updated;

    public WeatherManager(CityLocation location) {
        this.location = location;
    }

    public CityLocation getLocation() {
        return location;
    }

    public CurrentConditions getConditions() {
        return conditions;
    }

    public ForecastResult getForecasts() {
        return forecasts;
    }

    public void refresh() {
        // The local entry locates again on every refresh; other entries without a key do nothing.
        if (location.resolved) {
            locate();
        } else if (location.key != null) {
            fetch();
        }
    }

    /**
     * Refreshes when the data is missing or older than two hours.
     */
    public void applyPending() {
        // With updated at 0 the difference is the whole clock value, so the first call refreshes;
        // after a parse at 10:00, calls before 12:00 do nothing.
        if (System.currentTimeMillis() - updated >= FRESH_MS) {
            refresh();
        }
    }

    /**
     * Asks the server for the city at the device's last known position, or for its own guess
     * without one.
     */
    private void locate() {
        String query = "";
        try {
            LocationManager lm = (LocationManager) AppPaths.getContext().getSystemService(Context.LOCATION_SERVICE);
            // Only the network provider's stored fix is read, so no location request is started,
            // and the fix may be old.
            Location last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                query = "lat=" + last.getLatitude() + "&lon=" + last.getLongitude();
            }
        } catch (Exception e) {
            // no permission or no provider: the server guesses
        }
        WeatherService.request("/weather/locate", query, new NetListener() {
            @Override
            public void onNetFinished(String result) {
                try {
                    JSONObject city = new JSONObject(result);
                    location.key = city.getString("key");
                    location.name = city.getString("name");
                    location.countryCode = city.optString("country", null);
                    location.success = true;
                } catch (Exception e) {
                    // keeps the city found last time, if any
                }
                // Once success has been set, a later failed locate still posts LOCAL and fetches
                // the city found before.
                if (location.success) {
                    post(EventType.LOCAL);
                    fetch();
                }
            }
        });
    }

    private void fetch() {
        load("current", "/weather/current", "city=" + location.key, EventType.CONDITIONS);
        load("forecast", "/weather/forecast", "city=" + location.key + "&days=5", EventType.FORECASTS);
    }

    /**
     * Uses the cache while it is younger than two hours (unless a refresh is forced), else the
     * server, else a cache up to four hours old.
     */
    private void load(String kind, String path, String query, final EventType type) {
        final Context context = AppPaths.getContext();
        // The cache entry joins the kind and the city key, for example current123 and forecast123,
        // so the two loads of one city never share an entry.
        final String source = kind + location.key;
        // With WeatherSettings.forceRefresh set, the short cache is skipped and the server is
        // always asked.
        String cached = WeatherSettings.forceRefresh ? null : CacheStore.readShortCache(context, source);
        // Cached text that no longer parses falls through to the server instead of returning.
        if (cached != null && apply(type, cached)) {
            return;
        }
        WeatherService.request(path, query, new NetListener() {
            @Override
            public void onNetFinished(String result) {
                if (result != null && apply(type, result)) {
                    // Only replies that parsed are written to the cache here.
                    CacheStore.writeCache(context, result, source);
                } else {
                    // A failed or unparsable reply falls back to the long cache; with nothing
                    // there, the fields stay as they were and no event is posted.
                    String old = CacheStore.readLongCache(context, source);
                    if (old != null) {
                        apply(type, old);
                    }
                }
            }
        });
    }

    private boolean apply(EventType type, String json) {
        try {
            JSONObject o = new JSONObject(json);
            if (type == EventType.CONDITIONS) {
                CurrentConditions c = new CurrentConditions();
                c.tempMetric = o.getInt("tempC");
                c.tempImperial = o.getInt("tempF");
                c.weatherText = o.optString("text");
                c.icon = o.getInt("icon");
                // isDay defaults to true when the reply leaves it out.
                c.isDayTime = o.optBoolean("isDay", true);
                conditions = c;
                updated = System.currentTimeMillis();
            } else {
                ForecastResult f = new ForecastResult();
                f.days = new ArrayList<>();
                JSONArray days = o.getJSONArray("days");
                for (int i = 0; i < days.length(); i++) {
                    JSONObject d = days.getJSONObject(i);
                    DailyForecast day = new DailyForecast();
                    // The unit is read from the top-level object, so every day in a reply gets the
                    // same unit, C when it is absent.
                    day.unit = o.optString("unit", "C");
                    day.icon = d.getInt("icon");
                    day.maxTemp = d.getInt("max");
                    day.minTemp = d.getInt("min");
                    f.days.add(day);
                }
                forecasts = f;
            }
        } catch (Exception e) {
            // Any missing required field rejects the whole reply, leaving the previous conditions
            // or forecast in place and posting no event.
            return false;
        }
        post(type);
        return true;
    }

    private void post(EventType type) {
        final WeatherEvent event = new WeatherEvent();
        event.type = type;
        event.data = location.key;
        // The event is built before the Runnable, so a later change to location.key does not alter
        // the data it carries.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getBus().post(event);
            }
        });
    }
}
