/*
 * Tests the store's online themes page against a StandInServer: a retry once the server is back,
 * and a cached full page replaced by the first page that arrives. It also holds the helpers the
 * other store tests use: useServer writes the API address to default preferences, and waitFor
 * polls a condition while idling the main looper. A paused executor holds requests back where the
 * order of scrolling and answering matters.
 */
package com.selmera.personalise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.selmera.personalise.cache.FileCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineThemeFragmentTest {

	static void useServer(String url) {
		Application app = RuntimeEnvironment.getApplication();
		// The API base is the server URL plus "/api"; commit writes it synchronously, so the
		// activity built afterwards reads the new address.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_server_url", url + "/api").commit();
	}

	/** Runs the main looper until the check holds (background requests answer in between). */
	static void waitFor(java.util.concurrent.Callable<Boolean> check) throws Exception {
		// At most 250 rounds of 20 ms, about five seconds; waitFor returns quietly on timeout, so
		// callers assert the condition again.
		for (int i = 0; i < 250 && !check.call(); i++) {
			Thread.sleep(20);
			// Idling runs the main-thread callbacks that background requests have posted.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The themes page offers a retry while the server is down, then shows its themes and banners. */
	@Test
	public void themesLoadAfterRetry() throws Exception {
		StandInServer down = StandInServer.start(0);
		// A server that has been started and then stopped gives a URL that nothing answers.
		down.stop();
		useServer(down.getUrl());
		final PersonalizeActivity store = Robolectric.buildActivity(PersonalizeActivity.class).setup().get();
		// The tip is in the loading layout, which is reached through the grid's root view.
		final TextView tip = (TextView) store.findViewById(R.id.grid_view).getRootView()
				.findViewById(R.id.loading_layout_tip);
		waitFor(() -> store.getString(R.string.load_failed_tip).equals(tip.getText().toString()));
		assertEquals(store.getString(R.string.load_failed_tip), tip.getText().toString());

		StandInServer server = StandInServer.start(0);
		try {
			useServer(server.getUrl());
			((android.view.View) tip.getParent()).performClick();
			final GridView grid = (GridView) store.findViewById(R.id.grid_view);
			// two header positions (the banner row), then the five themes of the catalogue
			waitFor(() -> grid.getAdapter().getCount() == 7);
			assertEquals(7, grid.getAdapter().getCount());
		} finally {
			server.stop();
		}
	}

	/** A full page of cached themes scrolled to its end before the first page arrives: that page replaces it. */
	@Test
	public void firstPageReplacesCachedThemesScrolledToTheEnd() throws Exception {
		String theme = "{\"name\":\"Cached\",\"description\":\"\",\"author\":\"\",\"size\":\"1\","
				+ "\"url\":\"/theme.cached\",\"header_previewimg\":\"\",\"previewimg\":\"\"}";
		StringBuilder cached = new StringBuilder("{\"error\":\"0\",\"data\":[" + theme);
		// One theme plus 23 more in the loop makes 24 cached themes, and with the two header
		// positions the grid counts 26.
		for (int i = 1; i < 24; i++) {
			cached.append(",").append(theme);
		}
		FileCache.writeCache(RuntimeEnvironment.getApplication(), cached.append("]}").toString());
		StandInServer server = StandInServer.start(0);
		try {
			useServer(server.getUrl());
			PausedExecutorService requests = new PausedExecutorService();
			// Holds the first-page request back until the scroll below has happened.
			ShadowPausedAsyncTask.overrideExecutor(requests);
			PersonalizeActivity store = Robolectric.buildActivity(PersonalizeActivity.class).setup().get();
			GridView grid = (GridView) store.findViewById(R.id.grid_view);
			assertEquals(26, grid.getAdapter().getCount());

			AbsListView.OnScrollListener scroll = shadowOf(grid).getOnScrollListener();
			// First 0, 26 visible of 26 total means the last item is on screen; going idle then
			// asks for more themes.
			scroll.onScroll(grid, 0, 26, 26);
			scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			requests.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			// two header positions, then the five themes of the catalogue
			assertEquals(7, grid.getAdapter().getCount());
		} finally {
			server.stop();
		}
	}
}
