package com.selmera.personalise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineThemeFragmentTest {

	static void useServer(String url) {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_server_url", url + "/api").commit();
	}

	/** Runs the main looper until the check holds (background requests answer in between). */
	static void waitFor(java.util.concurrent.Callable<Boolean> check) throws Exception {
		for (int i = 0; i < 250 && !check.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The themes page offers a retry while the server is down, then shows its themes and banners. */
	@Test
	public void themesLoadAfterRetry() throws Exception {
		StandInServer down = StandInServer.start(0);
		down.stop();
		useServer(down.getUrl());
		final PersonalizeActivity store = Robolectric.buildActivity(PersonalizeActivity.class).setup().get();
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
}
