package net.obbenix.www.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.obbenix.library.download.DownloadManager;
import com.obbenix.library.download.DownloadService;
import com.obbenix.library.download.DownloadTask;

import net.obbenix.www.Launcher;
import net.obbenix.www.remote.StandIn;
import net.obbenix.www.setting.SettingActivity;
import net.obbenix.www.setting.fragment.SettingFragment;
import net.obbenix.www.setting.view.CheckUpdatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

	@Test
	public void offersTheNewerVersionAndSavesTheApk() throws Exception {
		StandInServer server = StandIn.start();
		SettingFragment.checkingUpdate = false;
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
				new Intent(launcher, SettingActivity.class)).setup().get();
		activity.getFragmentManager().executePendingTransactions();
		SettingFragment settings = (SettingFragment) activity.getFragmentManager().findFragmentByTag("Setting");
		final CheckUpdatePreference check = (CheckUpdatePreference) settings.findPreference("preference_key_checkUpdate");
		StandIn.waitFor(check::isUpdateAvailable);
		check.getOnPreferenceClickListener().onPreferenceClick(check);
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Faster folders.", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		if (ShadowAlertDialog.getLatestDialog() != offer) {
			// not on Wi-Fi: confirm the download over mobile data
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		String url = server.getUrl() + "/files/LAUNCHER_UPDATE.apk";
		DownloadTask task = DownloadManager.getInstance(activity).getTask(url);
		// the bound DownloadService gets the intent DownloadManager bound it with
		Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent()
				.putExtra("function", "download").putExtra("url", url).putExtra("target", task.getTargetPath()));
		final File apk = new File(task.getTargetPath());
		final long size = new File("stubs/server/data/files/LAUNCHER_UPDATE.apk").length();
		StandIn.waitFor(() -> apk.length() == size);
		server.stop();
		assertEquals(size, apk.length());
	}
}
