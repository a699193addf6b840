/*
 * Takes a store theme from its detail screen through download and apply against a StandInServer,
 * and checks the failed-download and missing-theme paths. The store grid loads from the server, an
 * item click yields the detail intent, and the download service is created and bound by hand from
 * the intent the app recorded. useServer and waitFor, from OnlineThemeFragmentTest, point the app
 * at the server and poll the main looper while background requests answer. Every test that starts
 * a server stops it in finally, so a failed assertion cannot leave it running.
 */
package com.selmera.personalise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.GridView;

import com.obbenix.library.download.DownloadManager;
import com.obbenix.library.download.DownloadService;
import com.selmera.personalise.theme.ThemeManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineThemeDetailActivityTest {

	/** A theme of the store is downloaded from its detail screen, applied, and the events reach the server. */
	@Test
	public void downloadThenApply() throws Exception {
		ThemeManagerTest.resetEngine();
		final Application app = RuntimeEnvironment.getApplication();
		final StandInServer server = StandInServer.start(0);
		try {
			OnlineThemeFragmentTest.useServer(server.getUrl());
			final PersonalizeActivity store = Robolectric.buildActivity(PersonalizeActivity.class).setup().get();
			final GridView grid = (GridView) store.findViewById(R.id.grid_view);
			final ViewPager banner = (ViewPager) store.findViewById(R.id.ad_view_pager);
			// Seven positions means two header positions plus the five catalogue themes; the
			// banner adapter is set only once banners have arrived.
			OnlineThemeFragmentTest.waitFor(() -> grid.getAdapter().getCount() == 7 && banner.getAdapter() != null);
			assertEquals(2, banner.getAdapter().getCount());

			// Position 2 is the first theme after the two header positions.
			grid.performItemClick(null, 2, 2);
			Intent intent = shadowOf(store).getNextStartedActivity();
			final OnlineThemeDetailActivity detail = Robolectric.buildActivity(OnlineThemeDetailActivity.class,
					intent).setup().get();
			final Button button = (Button) detail.findViewById(R.id.apply_download_button);
			// A theme that has not been downloaded offers the download text.
			assertEquals(detail.getString(R.string.download_text), button.getText().toString());

			// the system binds the download service with the request and calls its onBind
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), null);
			// The click starts the download service; Robolectric only records that intent, which
			// the next two lines pick up.
			button.performClick();
			Intent bind = shadowOf(app).getNextStartedService();
			// Creates the service and calls onBind with the recorded intent, as the system would
			// once it has bound the service.
			Robolectric.buildService(DownloadService.class, bind).create().get().onBind(bind);
			// The button text changing to apply marks the end of the download; the assert after it
			// fails plainly if waitFor ran out.
			OnlineThemeFragmentTest.waitFor(() -> detail.getString(R.string.apply_text).equals(button.getText().toString()));
			assertEquals(detail.getString(R.string.apply_text), button.getText().toString());

			button.performClick();
			// Applying runs on the engine's thread; awaitTheme lets it finish before the
			// preference is read.
			ThemeManagerTest.awaitTheme(app);
			assertEquals("theme.fly.ocean", PreferenceManager.getDefaultSharedPreferences(app)
					.getString("sharedpreferences.key.current.theme", null));

			// statistics: 1001 choose, 1002 download, 1003 apply
			final File stats = new File(server.getPostsDir(), "statistics");
			// list() returns null until the statistics folder exists; three posts are expected,
			// one per event type.
			OnlineThemeFragmentTest.waitFor(() -> stats.list() != null && stats.list().length >= 3);
			StringBuilder all = new StringBuilder();
			for (File post : stats.listFiles()) {
				// All posts are joined into one string, which is also used as the failure message
				// below.
				all.append(new String(java.nio.file.Files.readAllBytes(post.toPath()), "UTF-8"));
			}
			for (String type : new String[]{"1001", "1002", "1003"}) {
				// Each event must appear as a JSON "type" field with its number as a string.
				assertTrue(all.toString(), all.toString().contains("\"type\":\"" + type + "\""));
			}
		} finally {
			server.stop();
		}
	}

	/** A failed download turns the button back into a download button, and a tap starts it again. */
	@Test
	public void failedDownloadCanBeRetried() throws Exception {
		ThemeManagerTest.resetEngine();
		final StandInServer server = StandInServer.start(0);
		final String url = server.getUrl() + "/files/theme.fly.forest";
		// Declared outside the try so the screen can still be used after the server stops.
		OnlineThemeDetailActivity detail;
		try {
			OnlineThemeFragmentTest.useServer(server.getUrl());
			final PersonalizeActivity store = Robolectric.buildActivity(PersonalizeActivity.class).setup().get();
			final GridView grid = (GridView) store.findViewById(R.id.grid_view);
			OnlineThemeFragmentTest.waitFor(() -> grid.getAdapter().getCount() == 7);
			// Position 3 is the second theme; the getTask(url) lookup below expects its file URL
			// to be url.
			grid.performItemClick(null, 3, 3);
			detail = Robolectric.buildActivity(OnlineThemeDetailActivity.class,
					shadowOf(store).getNextStartedActivity()).setup().get();
		} finally {
			// The server stops before the button is pressed, so the download that follows cannot
			// reach it.
			server.stop();
		}
		final Button button = (Button) detail.findViewById(R.id.apply_download_button);
		button.performClick();
		// the server is gone: the download the service starts fails
		Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent()
				.putExtra("function", "download").putExtra("url", url)
				.putExtra("target", DownloadManager.getInstance(detail).getTask(url).getTargetPath()));
		// Failure text on the button marks the end of the failed download.
		OnlineThemeFragmentTest.waitFor(() -> detail.getString(R.string.failure_text).equals(button.getText().toString()));
		assertTrue(button.isEnabled());
		button.performClick();
		// "0%" on the button shows that a new download started from the tap.
		assertEquals("0%", button.getText().toString());
	}

	/** The detail screen started without a theme closes. */
	@Test
	public void withoutThemeCloses() throws Exception {
		ThemeManagerTest.resetEngine();
		// Built with no intent extras, so there is no theme to show.
		OnlineThemeDetailActivity detail = Robolectric.buildActivity(OnlineThemeDetailActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(detail.isFinishing());
	}
}
