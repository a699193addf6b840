/*
 * Runs jobs requested through TaskLauncher. IntentService handles one intent at a time on a worker
 * thread, reads the "TaskEvent" number, and then loads the country into default shared
 * preferences, saves article ids, or removes duplicate shortcuts. The service registers with the
 * shared bus in onCreate and unregisters in onDestroy, so the two calls stay paired.
 */
package net.obbenix.www.service;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import net.obbenix.www.helper.ShortcutDeduper;
import net.obbenix.www.remote.ArticleIdsSaver;
import net.obbenix.www.remote.SupportCountryLoader;

public class TaskService extends IntentService {

    public TaskService() {
        super("TaskService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        BusProvider.getBus().register(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // An intent without the extra yields -1, which matches no case, so the intent is ignored.
        int event = intent.getIntExtra("TaskEvent", -1);

        switch (event) {
            case 2:
                // Load the country
                String country = new SupportCountryLoader().getData();
                // A null or empty result leaves the stored country unchanged rather than clearing
                // it.
                if (!TextUtils.isEmpty(country)) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putString("preference_key_country", country).apply();
                }

                break;
            case 5:
                // Save the article ids passed with the intent
                String ids = intent.getStringExtra("ids");
                // Empty or missing ids skip the save entirely.
                if (!TextUtils.isEmpty(ids)) {
                    new ArticleIdsSaver().getData(ids);
                }
                break;
            case 6:

                ShortcutDeduper.removeDuplicateShortcuts();

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BusProvider.getBus().unregister(this);
    }
}
