/*
 * Checks the wallpapers the shuffle widget sets. With the StandInServer up, each tap sets a
 * different wallpaper: the first caches wall_blue.png and the second matches wall_green.png from
 * the server data. With the server stopped, each tap still changes the wallpaper.
 * startWithShuffleWidget points the API preference at the server, then places and returns the
 * widget, and waitForWallpaper polls the wallpaper id.
 */
package net.obbenix.www.onekeywallpaper;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.time.Duration;

import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherTest;
import net.obbenix.www.component.widget.WidgetPlacer;
import net.obbenix.www.onekeywallpaper.config.Paths;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShuffleWidgetTest {

	@Test
	public void eachTapSetsTheNextWallpaperOfTheServerList() throws Exception {
		// Makes invalid image bytes fail to decode instead of producing a bitmap, so the sameAs
		// comparison below compares real pixels.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		StandInServer server = StandInServer.start(0);
		try {
			View shuffle = startWithShuffleWidget(server);
			WallpaperManager wm = WallpaperManager.getInstance(shuffle.getContext());

			int before = wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
			shuffle.performClick();
			int first = waitForWallpaper(wm, before);
			assertTrue(new File(Paths.cacheDir, "wall_blue.png").exists());

			shuffle.performClick();
			waitForWallpaper(wm, first);
			assertTrue(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(
					BitmapFactory.decodeFile("stubs/server/data/images/wall_green.png")));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutServerEachTapStillSetsAFallbackWallpaper() throws Exception {
		// Starting the server and stopping it at once gives a URL with nothing listening behind
		// it.
		StandInServer server = StandInServer.start(0);
		server.stop();
		View shuffle = startWithShuffleWidget(server);
		WallpaperManager wm = WallpaperManager.getInstance(shuffle.getContext());

		shuffle.performClick();
		int first = waitForWallpaper(wm, wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM));
		shuffle.performClick();
		waitForWallpaper(wm, first);
	}

	private static View startWithShuffleWidget(StandInServer server) {
		// Stores the server's URL plus /api in the api_server_url preference before the launcher
		// is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("api_server_url", server.getUrl() + "/api").commit();
		LauncherTest.installApps("com.example.mail"); // a phone holds at least one app
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		WidgetPlacer.placeShortcut(launcher, "shortcut:shuffle");
		return launcher.getWidgetFactory().getWidget("shortcut:shuffle").getView();
	}

	private static int waitForWallpaper(WallpaperManager wm, int previous) throws InterruptedException {
		// Polls up to 200 times, each round sleeping 50 ms and advancing the main looper by 50 ms,
		// so it gives up after about ten seconds; the assert below then fails if the id never
		// changed.
		for (int i = 0; i < 200 && wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) == previous; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// A last pause and idle let work that follows the id change finish before the next tap.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		int now = wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
		assertNotEquals(previous, now);
		return now;
	}
}
