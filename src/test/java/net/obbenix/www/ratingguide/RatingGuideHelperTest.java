package net.obbenix.www.ratingguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.feedback.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatingGuideHelperTest {

	@Test
	public void promptsAfterTwoTrackedAppsAndOpensFeedback() {
		RatingTracker tracker = RatingTracker.getInstance(RuntimeEnvironment.getApplication());
		for (String pkg : new String[]{"com.example.one", "com.example.two"}) {
			tracker.trackDownload(pkg);
			tracker.trackInstalled(pkg);
			tracker.trackOpen(pkg);
		}
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		launcher.getFragmentManager().executePendingTransactions();
		DialogFragment dialog = (DialogFragment) launcher.getFragmentManager().findFragmentByTag("dialog");
		dialog.getView().findViewById(R.id.needs_work).performClick();
		assertEquals(FeedBackActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
