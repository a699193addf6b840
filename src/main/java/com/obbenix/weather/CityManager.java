/*
 * Keeps one shared, ordered list of city locations and a matching list of weather managers, kept
 * in step index for index. The list starts with an optional local entry, listed only when auto
 * positioning is on, followed by saved cities read back from private preferences. addCity,
 * removeCity and moveCity change both lists together and rewrite the saved key string.
 * switchLocation inserts or drops the local entry at index 0. The selected city is tracked both as
 * an index and as a WeatherManager, and callers read it through getCurrentIndex and
 * getCurrentWeather.
 */
package com.obbenix.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obbenix.weather.WeatherData.CityLocation;

import java.util.ArrayList;

public class CityManager {
    /**
     * Opened in the constructor on the saved-cities file; addCity, removeCity and moveCity write
     * the key list through it.
     */
    SharedPreferences prefs;
    private Context context;
    /**
     * Created on the first getInstance call and returned unchanged afterwards, whatever context
     * later callers pass.
     */
    private static CityManager sInstance = null;

    /**
     * Parallel to weathers: an entry here and the weather at the same index describe the same
     * city, so every change must touch both lists alike.
     */
    private ArrayList<CityLocation> records = null;
    private ArrayList<WeatherManager> weathers = null;

    /**
     * Kept even when not listed, so switchLocation can put the same instances back at index 0.
     */
    private CityLocation localRecord = null;
    private WeatherManager localWeather = null;
    private WeatherManager currentWeather = null;
    /**
     * Position of the selected city in weathers; getCurrentIndex reports 0 instead when this has
     * fallen out of range.
     */
    private int currentIndex = 0;

    public static CityManager getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, since the instance lives as long as the
            // process.
            sInstance = new CityManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private CityManager(Context context) {
        this.context = context.getApplicationContext();
        // Read only here; afterwards switchLocation adds or removes the local entry.
        boolean autoPosition = WeatherSettings.getAutoPosition(context);

        records = new ArrayList<CityLocation>();
        weathers = new ArrayList<WeatherManager>();

        // local record, listed only when auto positioning is on
        CityLocation location = new CityLocation();
        // removeCity uses this flag to keep the entry out of the saved keys.
        location.resolved = true; // local record

        if (autoPosition) {
            records.add(location);
        }
        localRecord = location;

        WeatherManager weather = new WeatherManager(location);
        if (autoPosition) {
            weathers.add(weather);
        }
        localWeather = weather;

        // saved cities from preferences
        prefs = this.context.getSharedPreferences("weather.shared.citys.content", Context.MODE_PRIVATE);
        // Saved format: "weather.keys" joins the city keys with '-', and each key maps to
        // "name-country". Keys must therefore not contain '-'. The content is split at its last
        // dash, so a name with '-' reads back whole.
        String keys = prefs.getString("weather.keys", null);
        if (!TextUtils.isEmpty(keys)) {
            // For example, "k1-k2-k3" gives three keys, each looked up below for its
            // "name-country" content.
            String[] key = keys.split("-");
            for (int i = 0; i < key.length; i++) {
                String id = key[i];
                String name = null, country = null;
                String content = prefs.getString(id, null);
                if (!TextUtils.isEmpty(content)) {
                    // For example, "Saint-Denis-FR" gives name "Saint-Denis" and country "FR";
                    // content with no dash gives only a name, and the country stays null.
                    String[] ct = content.split("-(?=[^-]*$)");
                    if (ct.length > 0) {
                        name = ct[0];
                    }
                    if (ct.length > 1) {
                        country = ct[1];
                    }
                }

                CityLocation saved = new CityLocation();
                saved.resolved = false;
                saved.key = id;
                saved.name = name;
                saved.countryCode = country;
                // The saved key is also used as the postal code.
                saved.postalCode = id;

                records.add(saved);
                weathers.add(new WeatherManager(saved));
            }
        }
    }

    public void setCurrentIndex(int v) {
        // Out-of-range values are ignored, so the earlier selection stays.
        if (v < 0 || v >= weathers.size()) return;
        currentWeather = weathers.get(v);
        currentIndex = v;
    }

    public int getCurrentIndex() {
        if (currentIndex < 0 || currentIndex >= weathers.size()) {
            return 0;
        }
        return currentIndex;
    }
    
    public WeatherManager getCurrentWeather() {
        // Falls back to the local weather while no city is selected.
        if (currentWeather != null) {
            return currentWeather;
        }
        return localWeather;
    }
    
    public WeatherManager getLocalWeather() {
        return localWeather;
    }

    /**
     * With local true, the local record and weather are put at index 0 unless those exact
     * instances are already there; with local false, they are removed only if they sit at index 0.
     * The index is then recomputed from the current weather: with the local entry first and the
     * current city at 2, turning it off gives 1, and a current weather no longer listed gives
     * indexOf -1, raised to 0.
     */
    public synchronized void switchLocation(boolean local) {
        if (local) {
            if (records.isEmpty()) {
                records.add(localRecord);
            } else {
                CityLocation first = records.get(0);
                if (first != localRecord) {
                    records.add(0, localRecord);
                }
            }
            if (weathers.isEmpty()) {
                weathers.add(localWeather);
            } else {
                WeatherManager first = weathers.get(0);
                if (first != localWeather) {
                    weathers.add(0, localWeather);
                }
            }
        } else {
            if (!records.isEmpty()) {
                CityLocation first = records.get(0);
                if (first == localRecord) {
                    records.remove(0);
                }
            }
            if (!weathers.isEmpty()) {
                WeatherManager first = weathers.get(0);
                if (first == localWeather) {
                    weathers.remove(0);
                }
            }
        }
        // The index follows the current city to its new place.
        currentIndex = Math.max(0, weathers.indexOf(getCurrentWeather()));
    }

    /**
     * Returns false for null, an empty key, or a key already listed. Otherwise it appends to both
     * lists, starts a refresh, appends the key to the saved key string and stores "name-country"
     * under the key; commit writes synchronously.
     */
    public synchronized boolean addCity(CityLocation location) {
        if (location != null && !TextUtils.isEmpty(location.key)) {
            for (CityLocation item : records) {
                 if (location.key.equals(item.key)) {
                     // duplicated
                     return false;
                 }
            }
            records.add(location);

            WeatherManager manager = new WeatherManager(location);
            weathers.add(manager);
            manager.refresh();

            String keys = prefs.getString("weather.keys", null);
            if (TextUtils.isEmpty(keys)) {
                keys = location.key;
            } else {
                keys = keys + "-" + location.key;
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("weather.keys", keys);

            String content = location.name + "-" + location.countryCode;
            editor.putString(location.key, content);
            editor.commit();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when records is empty or the index is out of range. Otherwise it removes the
     * entry from both lists, rebuilds the saved keys from the remaining records, deletes the
     * removed city's content entry and shifts the selection.
     */
    public synchronized boolean removeCity(int index) {
        if (records.size() <= 0) {
            return false;
        }
        if (index >= 0 && index < weathers.size()) {
            weathers.remove(index);
        }
        if (index < 0 || index >= records.size()) {
            return false;
        }

        CityLocation record = records.get(index);
        records.remove(index);

        String keys = "";
        SharedPreferences.Editor editor = prefs.edit();
        boolean empty = true;
        for (int i = 0; i < records.size(); i++) {
            CityLocation r = records.get(i);
            // Resolved records, such as the local entry, are left out of the saved keys.
            if (r.resolved) continue;
            if (empty) {
                keys = r.key;
                empty = false;
            } else {
                keys = keys + "-" + r.key;
            }
        }
        editor.putString("weather.keys", keys);

        // remove config
        editor.remove(record.key);
        editor.commit();

        // Keeps the same city selected when an earlier one goes: current 3, remove 1 gives current
        // 2. Removing the selected city selects index 0, or none when no city is left.
        if (index == currentIndex) {
            currentWeather = null;
            setCurrentIndex(0);
        } else if (index < currentIndex) {
            setCurrentIndex(--currentIndex);
        }
        return true;
    }

    /**
     * Needs at least two saved cities; the local entry at index 0 is never moved. Both lists are
     * moved the same way.
     */
    public synchronized boolean moveCity(int frompos, int targetpos) {
        // 1 when the local entry occupies index 0, so saved cities start at that position and the
        // local entry cannot be a source or target.
        int first = !records.isEmpty() && records.get(0) == localRecord ? 1 : 0;
        // For example, with the local entry plus two cities, the size is 3 and first is 1, so only
        // positions 1 and 2 are accepted.
        if (records.size() <= first + 1 || frompos < first || frompos >= records.size()
                    || targetpos < first || targetpos >= records.size()) {
            return false;
        }

        if (frompos == targetpos) {
            return false;
        }
        
        CityLocation toMove = records.get(frompos);
        WeatherManager weather = weathers.get(frompos);
        // Moving up, the insert shifts the old item one place right: [A,B,C,D] from 3 to 1 adds to
        // give [A,D,B,C,D], then removes index 4 to give [A,D,B,C]. Moving down, from 1 to 3 adds
        // at 4 to give [A,B,C,D,B], then removes index 1 to give [A,C,D,B].
        if (frompos > targetpos) {
            records.add(targetpos, toMove);
            records.remove(frompos + 1);
            weathers.add(targetpos, weather);
            weathers.remove(frompos + 1);
        } else {
            records.add(targetpos + 1, toMove);
            records.remove(frompos);
            weathers.add(targetpos + 1, weather);
            weathers.remove(frompos);
        }
        
        SharedPreferences.Editor editor = prefs.edit();
        String keys = "";
        // The local entry is left out of the saved keys.
        for (int i = first; i < records.size(); i++) {
            CityLocation r = records.get(i);
            if (i == first) {
                keys = r.key;
            } else {
                keys = keys + "-" + r.key;
            }
        }
        editor.putString("weather.keys", keys);
        editor.commit();
        
        // After any move, the selection is reset to the first entry.
        setCurrentIndex(0);
        return true;
    }

    /**
     * Returns the live list, so changes made by callers alter this manager's state.
     */
    public ArrayList<CityLocation> getRecords() {
        return records;
    }

    public ArrayList<WeatherManager> getWeathers() {
        return weathers;
    }

    public synchronized void refreshAll() {
        // Null entries are skipped.
        for (WeatherManager weather : weathers) {
            if (weather != null) {
                weather.refresh();
            }
        }
    }
}
