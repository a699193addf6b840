/*
 * Taps the boost widget on a running Launcher and reads the result dialog. tapBoost clicks the
 * "shortcut:clean" widget's view and polls the main looper until the latest dialog holds the
 * result text. The second test registers a process named after the launcher's package plus
 * ":remote" and checks that the launcher's package is not force-stopped.
 */
package net.obbenix.www.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherTest;
import net.obbenix.www.R;

@RunWith(RobolectricTestRunner.class)
public class CleanWidgetTest {

	@Test
	public void tapOnBoostShowsTheResult() throws Exception {
		LauncherTest.installApps("com.example.mail"); // a phone holds at least one app
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		String text = tapBoost(launcher);
		// Either result passes: the clean_result_best string or a message containing "freed".
		assertTrue(text, text.equals(launcher.getString(R.string.clean_result_best)) || text.contains("freed"));
	}

	@Test
	public void boostLeavesTheLaunchersOwnSecondProcessRunning() throws Exception {
		LauncherTest.installApps("com.example.mail"); // a phone holds at least one app
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		ActivityManager am = (ActivityManager) launcher.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo remote = new ActivityManager.RunningAppProcessInfo();
		remote.processName = launcher.getPackageName() + ":remote";
		shadowOf(am).setProcesses(Collections.singletonList(remote));
		tapBoost(launcher);
		assertFalse(shadowOf(am).isPackageForceStopped(launcher.getPackageName()));
	}

	/** Taps the boost widget and returns the text of the result dialog. */
	private static String tapBoost(Launcher launcher) throws InterruptedException {
		launcher.getWidgetFactory().getWidget("shortcut:clean").getView().performClick();
		TextView result = null;
		// Up to 200 rounds of 50 ms, about 10 s, each running the main looper's queued work, until
		// a dialog with tv_clear_master appears.
		for (int i = 0; i < 200 && result == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			result = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_clear_master);
		}
		// Fails here when no such dialog appeared in time.
		assertNotNull(result);
		return result.getText().toString();
	}
}
