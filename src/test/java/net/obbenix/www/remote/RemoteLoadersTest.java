/*
 * Runs the app's remote work against a StandInServer. TaskService events dispatched through
 * TaskLauncher store the country and drop duplicate favourites. A notification shown in the
 * evening opens OnlineThemeDetailActivity. ArticleLoader pages articles and fills in publication
 * names after event 5. KeyWordLoader still answers once the server is gone. dispatchAndRun and
 * runTask pick the started service intent for an event and run TaskService with it by hand.
 */
package net.obbenix.www.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.selmera.personalise.OnlineThemeDetailActivity;

import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherSettings;
import net.obbenix.www.cache.HttpCallback;
import net.obbenix.www.contans.bean.CardBean;
import net.obbenix.www.contans.bean.KeyWordBean;
import net.obbenix.www.contans.bean.Popularbean;
import net.obbenix.www.getui.NotificationHelper;
import net.obbenix.www.service.TaskLauncher;
import net.obbenix.www.service.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import okhttp3.Call;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoadersTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the TaskService with the intent that TaskLauncher.dispatch(event) sent. */
	private static void dispatchAndRun(int event) {
		TaskLauncher.dispatch(event);
		runTask(event);
	}

	/** Runs the TaskService with the last started intent of that event. */
	private static void runTask(int event) {
		// Skips started-service intents of other events until one carries the wanted TaskEvent
		// extra.
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (intent.getIntExtra("TaskEvent", -1) != event);
		// Robolectric only records started services, so the service is built from that intent and
		// its start command is run directly.
		Robolectric.buildService(TaskService.class, intent).create().startCommand(0, 1);
	}

	private static int rowsWithIntent(String intent) {
		Cursor c = app().getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, "intent = ?",
				new String[]{intent}, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void taskServiceStoresTheCountryAndRemovesDuplicateShortcuts() throws Exception {
		StandInServer server = StandIn.start();
		Robolectric.buildActivity(Launcher.class).setup();
		dispatchAndRun(2);
		// The country preference is filled asynchronously, so the test waits until it is no longer
		// empty before reading it.
		StandIn.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app()).getString("preference_key_country", "").isEmpty());
		server.stop();
		assertEquals("US", PreferenceManager.getDefaultSharedPreferences(app()).getString("preference_key_country", ""));

		String intent = "#Intent;component=com.example.dup/.Main;end";
		// Two rows with the same intent at cellX 0 and 1 give event 6 a duplicate to remove;
		// exactly one row must remain.
		for (int x = 0; x < 2; x++) {
			ContentValues values = new ContentValues();
			values.put("intent", intent);
			values.put("container", -100);
			values.put("cellX", x);
			app().getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
		}
		dispatchAndRun(6);
		StandIn.waitFor(() -> rowsWithIntent(intent) == 1);
		assertEquals(1, rowsWithIntent(intent));
	}

	@Test
	public void eveningNotificationOpensTheRecommendedTheme() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Shifts the default zone so local time is near 20:00. With UTC hour h, the offset is 20
		// minus h hours; for example, h = 9 gives +11 hours and h = 23 gives -3 hours.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone((20 - hour) * 3600000, "evening"));
		StandInServer server = StandIn.start();
		try {
			final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationHelper.showNotification(app());
			// Waits for notification id 262 to be posted, then reads the component of the intent
			// saved in its content PendingIntent.
			StandIn.waitFor(() -> shadowOf(manager).getNotification(262) != null);
			assertEquals(OnlineThemeDetailActivity.class.getName(), shadowOf(shadowOf(manager).getNotification(262)
					.contentIntent).getSavedIntent().getComponent().getClassName());
		} finally {
			server.stop();
			// Restoring the zone in finally keeps later tests on the original default even when an
			// assert fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void articleLoaderGivesPages() throws Exception {
		StandInServer server = StandIn.start();
		Robolectric.buildActivity(Launcher.class).setup();
		// Two pages of five, at offsets 0 and 5, must differ in their first article.
		List<CardBean> first = new ArticleLoader().getData(5, 0);
		List<CardBean> second = new ArticleLoader().getData(5, 5);
		assertFalse(second.isEmpty());
		assertNotEquals(((Popularbean) first.get(0)).getArticleId(), ((Popularbean) second.get(0)).getArticleId());
		// On the first load, the publication name is not yet known.
		assertNull(((Popularbean) first.get(0)).getPublicationName());

		// the unseen publications went to TaskService as event 5, which saves their names
		runTask(5);
		StandIn.waitFor(() -> ((Popularbean) new ArticleLoader().getData(5, 0).get(0)).getPublicationName() != null);
		assertEquals("Daily Tech", ((Popularbean) new ArticleLoader().getData(5, 0).get(0)).getPublicationName());
		server.stop();
	}

	@Test
	public void keyWordLoaderCachesTheKeywords() throws Exception {
		StandInServer server = StandIn.start();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		final List<List<KeyWordBean>> answers = new ArrayList<>();
		HttpCallback<List<KeyWordBean>> callback = new HttpCallback<List<KeyWordBean>>() {
			public void onFailure(Call call, Exception e) {
			}

			public void onResponse(List<KeyWordBean> response) {
				answers.add(response);
			}
		};
		new KeyWordLoader().requestAsync(callback, launcher);
		StandIn.waitFor(() -> answers.size() == 1);
		server.stop();
		new KeyWordLoader().requestAsync(callback, launcher);
		StandIn.waitFor(() -> answers.size() == 2);
		// The second request is made after the server stopped, so its 15 keywords, led by the same
		// first one, must come from stored data.
		assertEquals(15, answers.get(1).size());
		assertEquals(answers.get(0).get(0).getKeyword(), answers.get(1).get(0).getKeyword());
	}
}
