package net.obbenix.www.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherSettings;
import net.obbenix.www.R;
import net.obbenix.www.config.LauncherConfig;
import net.obbenix.www.preference.IconPackActivity;
import net.obbenix.www.preference.SettingsChangeFlags;
import net.obbenix.www.remote.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private Launcher launcher;

	private SettingActivity openSettings() {
		launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
				new Intent(launcher, SettingActivity.class)).setup().get();
		activity.getFragmentManager().executePendingTransactions();
		return activity;
	}

	private static Preference pref(SettingActivity activity, String tag, String key) {
		return ((PreferenceFragment) activity.getFragmentManager().findFragmentByTag(tag)).findPreference(key);
	}

	private static void click(Preference preference) {
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	@Test
	public void switchesAndResetActOnTheLauncher() throws Exception {
		SettingActivity activity = openSettings();
		Preference cycle = pref(activity, "Setting", "preference_key_screen_cycle");
		cycle.getOnPreferenceChangeListener().onPreferenceChange(cycle, true);
		assertTrue(LauncherConfig.screenCycleEnabled);
		Preference left = pref(activity, "Setting", "preference_key_left_screen");
		left.getOnPreferenceChangeListener().onPreferenceChange(left, false);
		assertTrue(SettingsChangeFlags.leftScreenChanged);

		ContentValues values = new ContentValues();
		values.put("intent", "#Intent;component=com.example.mine/.Main;end");
		values.put("container", -100);
		RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
		click(pref(activity, "Setting", "preference_key_reset"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				null, "intent like ?", new String[]{"%com.example.mine%"}, null);
		assertEquals(0, c.getCount());
		c.close();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutShowsTheVersion() {
		SettingActivity activity = openSettings();
		click(pref(activity, "Setting", "preference_key_about"));
		activity.getFragmentManager().executePendingTransactions();
		assertEquals(activity.getString(R.string.about_us),
				((TextView) activity.findViewById(R.id.tv_setting_title)).getText().toString());
		PreferenceFragment about = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.setting_fragment);
		assertEquals("V1.0", about.findPreference("preference_key_version_message").getSummary().toString());
	}

	@Test
	public void iconPacksListsInstalledPacks() throws Exception {
		ComponentName cn = new ComponentName("com.example.pack", "com.example.pack.Theme");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = "Pack";
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory("com.anddoes.launcher.THEME");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
		Intent intent = pref(openSettings(), "Setting", "preference_key_icon_pack").getIntent();
		IconPackActivity packs = Robolectric.buildActivity(IconPackActivity.class, intent).setup().get();
		final ListView list = (ListView) packs.findViewById(R.id.iconpack_list);
		StandIn.waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
	}
}
