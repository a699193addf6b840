package com.selmera.personalise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineThemeFragmentTest {

	static void useServer(String url) {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_server_url", url + "/api").commit();
	}

	/**
	 * The stand-in server on a copy of its data where files/theme.fly.ocean is a real theme APK
	 * and the first category fills a row of six wallpapers.
	 */
	static StandInServer startServer() throws Exception {
		File data = Files.createTempDirectory("standin").toFile();
		for (String dir : new String[]{"images", "files"}) {
			new File(data, dir).mkdirs();
			for (File file : new File("stubs/server/data", dir).listFiles()) {
				Files.copy(file.toPath(), new File(new File(data, dir), file.getName()).toPath());
			}
		}
		Files.copy(OnlineThemeFragmentTest.class.getResourceAsStream("theme.fly.ocean"),
				new File(data, "files/theme.fly.ocean").toPath(), StandardCopyOption.REPLACE_EXISTING);
		JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(
				new File("stubs/server/data/catalogue.json").toPath()), "UTF-8"));
		JSONArray wallpapers = catalogue.getJSONArray("wallpapers");
		for (int i = 0; i < 3; i++) {
			wallpapers.put(new JSONObject(wallpapers.getJSONObject(0).toString()));
		}
		Files.write(new File(data, "catalogue.json").toPath(), catalogue.toString().getBytes("UTF-8"));
		System.setProperty("standin.data", data.getPath());
		return StandInServer.start(0);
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

		StandInServer server = startServer();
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
