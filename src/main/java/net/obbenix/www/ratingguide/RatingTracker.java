/*
 * Counts apps that were downloaded, then installed, then opened, and reports when that count
 * reaches two. trackDownload() keeps recent package names in memory, and trackInstalled() copies a
 * tracked name into preferences. trackOpen() turns a stored name into one count.
 * shouldPromptRating() answers and, on a yes, wipes everything so counting starts over. One lazily
 * created instance is shared through getInstance(), and the download list lives only in memory.
 */
package net.obbenix.www.ratingguide;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public class RatingTracker {

    private static RatingTracker instance = null;

    private SharedPreferences prefs;

    // Access-ordered, so the first entry is the least recently used one
    private LinkedHashMap<String, Integer> downloads = new LinkedHashMap<String, Integer>(0, 0.75f, true);

    public static RatingTracker getInstance(Context context) {
        if(instance == null) {
            instance = new RatingTracker(context);
        }
        return instance;
    }

    private RatingTracker(Context context) {
        prefs = context.getSharedPreferences("radar.track.shared.preferences", Context.MODE_PRIVATE);
    }

    public void trackDownload(String packageName) {
        downloads.put(packageName, 10);
        // Keep at most 20 tracked downloads, dropping the oldest
        if(downloads.size() > 20) {
            // The first entry in access order is the one least recently put or read. For example,
            // after 21 distinct puts the first name is dropped. containsKey() does not count as an
            // access.
            Map.Entry<String, Integer> entry = downloads.entrySet().iterator().next();
            if(entry != null) {
                String key = entry.getKey();
                downloads.remove(key);
            }
        }
    }

    public void trackInstalled(String packageName) {
        // Only names still among the last 20 distinct downloads are stored.
        if(downloads.containsKey(packageName)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(packageName, true);
            editor.commit();
        }
    }

    public void trackOpen(String packageName) {
        // Each stored name counts once, since it is removed in the same commit that raises the
        // counter.
        if(prefs.contains(packageName)){
            int counter = prefs.getInt("radar.activation.counter", 0);
            counter++;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("radar.activation.counter", counter);
            editor.remove(packageName);
            editor.commit();
        }
    }

    public boolean shouldPromptRating() {
        int counter = prefs.getInt("radar.activation.counter", 0);
        boolean shouldPrompt = counter >= 2;
        if(shouldPrompt) {
            downloads.clear();
            SharedPreferences.Editor editor = prefs.edit();
            // clear() removes the counter along with any pending names, so the count restarts from
            // zero.
            editor.clear();
            editor.commit();
        }
        return shouldPrompt;
    }
}
