package net.obbenix.www.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherSettings;
import net.obbenix.www.remote.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {

	/** Starts the TaskService with the intent that TaskLauncher.dispatch(event) sent. */
	private static void dispatchAndRun(int event) throws Exception {
		TaskLauncher.dispatch(event);
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (intent.getIntExtra("TaskEvent", -1) != event);
		Robolectric.buildService(TaskService.class, intent).create().startCommand(0, 1);
	}

	private static int rowsWithIntent(String intent) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				LauncherSettings.Favorites.CONTENT_URI, null, "intent = ?", new String[]{intent}, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void storesTheCountryAndRemovesDuplicateShortcuts() throws Exception {
		StandInServer server = StandIn.start();
		Robolectric.buildActivity(Launcher.class).setup();
		dispatchAndRun(2);
		StandIn.waitFor(() -> "US".equals(PreferenceManager.getDefaultSharedPreferences(
				RuntimeEnvironment.getApplication()).getString("preference_key_country", "")));
		assertEquals("US", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("preference_key_country", ""));
		server.stop();

		String intent = "#Intent;component=com.example.dup/.Main;end";
		for (int x = 0; x < 2; x++) {
			ContentValues values = new ContentValues();
			values.put("intent", intent);
			values.put("title", "Dup");
			values.put("container", -100);
			values.put("screen", 1);
			values.put("cellX", x);
			values.put("cellY", 3);
			values.put("itemType", 0);
			RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
		}
		dispatchAndRun(6);
		StandIn.waitFor(() -> rowsWithIntent(intent) == 1);
		assertEquals(1, rowsWithIntent(intent));
	}
}
