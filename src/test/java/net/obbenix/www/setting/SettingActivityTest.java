package net.obbenix.www.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.obbenix.library.download.DownloadManager;
import com.obbenix.library.download.DownloadService;
import com.obbenix.library.download.DownloadTask;

import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherSettings;
import net.obbenix.www.R;
import net.obbenix.www.config.LauncherConfig;
import net.obbenix.www.preference.IconPackActivity;
import net.obbenix.www.preference.SettingsChangeFlags;
import net.obbenix.www.remote.StandIn;
import net.obbenix.www.setting.fragment.SettingFragment;
import net.obbenix.www.setting.view.CheckUpdatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private SettingActivity openSettings() {
		SettingFragment.checkingUpdate = false;
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
				new Intent(launcher, SettingActivity.class)).setup().get();
		activity.getFragmentManager().executePendingTransactions();
		return activity;
	}

	private static Preference pref(SettingActivity activity, String key) {
		return ((PreferenceFragment) activity.getFragmentManager().findFragmentByTag("Setting")).findPreference(key);
	}

	private static void click(Preference preference) {
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private static AlertDialog confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void switchesAndResetActOnTheLauncher() throws Exception {
		SettingActivity activity = openSettings();
		Preference cycle = pref(activity, "preference_key_screen_cycle");
		cycle.getOnPreferenceChangeListener().onPreferenceChange(cycle, true);
		assertTrue(LauncherConfig.screenCycleEnabled);
		Preference left = pref(activity, "preference_key_left_screen");
		left.getOnPreferenceChangeListener().onPreferenceChange(left, false);
		assertTrue(SettingsChangeFlags.leftScreenChanged);

		ContentValues values = new ContentValues();
		values.put("intent", "#Intent;component=com.example.mine/.Main;end");
		values.put("container", -100);
		RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
		click(pref(activity, "preference_key_reset"));
		confirm();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				null, "intent like ?", new String[]{"%com.example.mine%"}, null);
		assertEquals(0, c.getCount());
		c.close();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutShowsTheVersion() {
		SettingActivity activity = openSettings();
		click(pref(activity, "preference_key_about"));
		activity.getFragmentManager().executePendingTransactions();
		assertEquals(activity.getString(R.string.about_us),
				((TextView) activity.findViewById(R.id.tv_setting_title)).getText().toString());
		PreferenceFragment about = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.setting_fragment);
		assertEquals("V1.0", about.findPreference("preference_key_version_message").getSummary().toString());
	}

	@Test
	public void iconPacksListsInstalledPacks() throws Exception {
		StandIn.addApp("com.example.pack", "Pack", "com.anddoes.launcher.THEME");
		Intent intent = pref(openSettings(), "preference_key_icon_pack").getIntent();
		IconPackActivity packs = Robolectric.buildActivity(IconPackActivity.class, intent).setup().get();
		final ListView list = (ListView) packs.findViewById(R.id.iconpack_list);
		StandIn.waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aFailedCheckSaysThereIsNoConnection() throws Exception {
		StandIn.start().stop(); // the app points at a server that is gone
		SettingActivity activity = openSettings();
		StandIn.waitFor(() -> !SettingFragment.checkingUpdate);
		click(pref(activity, "preference_key_checkUpdate"));
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.setting_download_no_connect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateOffersTheNewerVersionAndSavesTheApk() throws Exception {
		StandInServer server = StandIn.start();
		SettingActivity activity = openSettings();
		final CheckUpdatePreference check = (CheckUpdatePreference) pref(activity, "preference_key_checkUpdate");
		StandIn.waitFor(check::isUpdateAvailable);
		click(check);
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Faster folders.", shadowOf(offer).getMessage().toString());
		if (confirm() != ShadowAlertDialog.getLatestDialog()) {
			confirm(); // not on Wi-Fi: download over mobile data
		}
		String url = server.getUrl() + "/files/LAUNCHER_UPDATE.apk";
		DownloadTask task = DownloadManager.getInstance(activity).getTask(url);
		// the DownloadService gets the intent DownloadManager binds it with
		Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent()
				.putExtra("function", "download").putExtra("url", url).putExtra("target", task.getTargetPath()));
		final File apk = new File(task.getTargetPath());
		final long size = new File("stubs/server/data/files/LAUNCHER_UPDATE.apk").length();
		StandIn.waitFor(() -> apk.length() == size);
		server.stop();
		assertEquals(size, apk.length());
	}
}
