/*
 * Drives the search widget's two click targets twice. The first time, activities resolve, so the
 * action of each started intent can be read. The second time, Robolectric checks activities, so
 * each click must end in a toast instead.
 */
package net.obbenix.www.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherTest;
import net.obbenix.www.R;

@RunWith(RobolectricTestRunner.class)
public class SearchWidgetTest {

	@Test
	public void barAndVoiceButtonStartSearchOrSayThereIsNone() {
		LauncherTest.installApps("com.example.mail"); // a phone holds at least one app
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		View search = launcher.getWidgetFactory().getWidget("shortcut:search").getView();
		// Drains the activities started during setup, so the next read returns the intent from the
		// voice button click.
		while (shadowOf(launcher).getNextStartedActivity() != null) {
		}
		search.findViewById(R.id.search_widget_voice_btn).performClick();
		assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, shadowOf(launcher).getNextStartedActivity().getAction());
		search.performClick();
		assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, shadowOf(launcher).getNextStartedActivity().getAction());

		// With checking on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, which the widget must turn into the not-found toast.
		shadowOf(launcher.getApplication()).checkActivities(true);
		search.findViewById(R.id.search_widget_voice_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(launcher.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
		search.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Two toasts, one per failed click, show that a click on the bar also falls back to the
		// message.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
