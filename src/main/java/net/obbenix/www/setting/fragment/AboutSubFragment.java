/*
 * Shows the about screen from a preference resource. Three entries log an analytics event and then
 * open a web page in BrowserActivity or an email composer, while the version entry only displays
 * the app version. bindPreferences must run after addPreferencesFromResource because it looks the
 * entries up by key.
 */
package net.obbenix.www.setting.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.flurry.android.FlurryAgent;
import com.obbenix.library.AppPaths;
import com.obbenix.library.browser.BrowserActivity;

import net.obbenix.www.R;

/**
 * 关于页面
 */
public class AboutSubFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_sub_about);
        bindPreferences();
    }

    private void bindPreferences() {
        // Each lookup is dereferenced directly, so every key must exist in pref_sub_about or
        // onCreate throws NullPointerException.
        Preference input = findPreference("preference_key_official_website");
        input.setOnPreferenceClickListener(this);

        input = findPreference("preference_key_statement_website");
        input.setOnPreferenceClickListener(this);

        input = findPreference("preference_key_email_website");
        input.setOnPreferenceClickListener(this);

        input = findPreference("preference_key_version_message");

        // The summary is "V" followed by the version name, for example "V2.1" for version name
        // 2.1. This entry gets no click listener, so tapping it does nothing here.
        input.setSummary("V" + AppPaths.AppInfo.getVersionName());
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Keys without a case fall through and still report the click as handled.
        switch (preference.getKey()) {
            case "preference_key_official_website":
                FlurryAgent.logEvent("Tap official website");

                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("url", "http://www.appmaker.example/");
                startActivity(intent);
                break;
            case "preference_key_statement_website":
                FlurryAgent.logEvent("Tap privacy statement");

                Intent intent_2 = new Intent(getActivity(), BrowserActivity.class);
                intent_2.putExtra("url", "http://www.appmaker.example/Policy");
                startActivity(intent_2);
                break;
            case "preference_key_email_website":
                FlurryAgent.logEvent("Tap Email");

                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
                // addresses.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:contact@appmaker.example"));
                startActivity(i);
                break;
        }

        // Returning true tells the framework the click was consumed.
        return true;
    }
}
