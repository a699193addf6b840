/*
 * Tests the clock widget: weather from a local StandInServer, a tap that opens WeatherActivity, a
 * time-tick refresh, and a press dragged off the widget that must not count as a long press. The
 * server's URL goes into the default shared preferences under weather_server_url before the
 * Launcher starts, and the static CityManager instance is cleared, so the widget's weather
 * requests are expected to reach this server.
 */
package net.obbenix.www.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obbenix.weather.CityManager;
import com.obbenix.weather.WeatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherTest;
import net.obbenix.www.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {

	@Test
	public void showsTimeAndWeatherAndOpensWeatherOnTap() throws Exception {
		StandInServer server = StandInServer.start(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("weather_server_url", server.getUrl()).commit();
		Field cities = CityManager.class.getDeclaredField("sInstance");
		cities.setAccessible(true);
		// Clears the static sInstance by reflection so no CityManager built by an earlier test is
		// reused.
		cities.set(null, null);
		LauncherTest.installApps("com.example.mail"); // a phone holds at least one app
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		View clock = launcher.getWidgetFactory().getWidget("shortcut:deskclock").getView();
		TextView temperature = (TextView) clock.findViewById(R.id.temperature);
		// Polls up to 200 times at 50 ms, about 10 s, running the main looper each round, until
		// the temperature shows the expected value.
		for (int i = 0; i < 200 && !"12°".equals(temperature.getText().toString()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The server is stopped before the asserts, so a failing assert does not leave it running.
		server.stop();
		assertEquals("12°", temperature.getText().toString());
		assertEquals("London", ((TextView) clock.findViewById(R.id.city_name)).getText().toString());

		View center = clock.findViewById(R.id.center);
		View weather = clock.findViewById(R.id.widget_weather);
		// The weather view sits inside center, so its position is center's offset plus its own,
		// taken at its middle.
		float x = center.getLeft() + weather.getLeft() + weather.getWidth() / 2f;
		float y = center.getTop() + weather.getTop() + weather.getHeight() / 2f;
		// Drains the activities started so far, so the next one read is the one the tap starts.
		while (shadowOf(launcher).getNextStartedActivity() != null) {
		}
		clock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point 10 ms apart make a tap.
		clock.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(WeatherActivity.class.getName(), started.getComponent().getClassName());

		TextView time = (TextView) clock.findViewById(R.id.widget_clock);
		// The text is cleared first, so only a refresh on ACTION_TIME_TICK can fill it with two
		// digits, a colon and two digits.
		time.setText("");
		launcher.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void pressOnTheClockDraggedOffAndLiftedIsNoLongPress() {
		LauncherTest.installApps("com.example.mail"); // a phone holds at least one app
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		View clock = launcher.getWidgetFactory().getWidget("shortcut:deskclock").getView();
		View center = clock.findViewById(R.id.center);
		float x = center.getLeft() + center.getWidth() / 2f;
		float y = center.getTop() + center.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		clock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger moves 100 px above center's top and lifts 40 ms after going down.
		clock.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, center.getTop() - 100, 0));
		clock.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, center.getTop() - 100, 0));
		// Advances the looper 1 s, past the platform's default long-press timeout, so a pending
		// long press would have fired by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(clock.isPressed());
		// Neither the pressed state may remain nor any dialog appear.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
