package net.obbenix.www.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.selmera.personalise.OnlineThemeDetailActivity;

import net.obbenix.www.remote.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

	@Test
	public void postsTheEveningRecommendation() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// a zone where it is now 20 o'clock
		TimeZone.setDefault(new SimpleTimeZone((20 - utc.get(Calendar.HOUR_OF_DAY)) * 3600000, "evening"));
		StandInServer server = StandIn.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationHelper.showNotification(context);
			StandIn.waitFor(() -> shadowOf(manager).getNotification(262) != null);
			Notification notification = shadowOf(manager).getNotification(262);
			assertNotNull(notification);
			assertEquals(OnlineThemeDetailActivity.class.getName(), shadowOf(notification.contentIntent)
					.getSavedIntent().getComponent().getClassName());
		} finally {
			server.stop();
			TimeZone.setDefault(zone);
		}
	}
}
