/*
 * Covers the feedback form. The feedback shortcut's intent opens FeedBackActivity, which refuses a
 * commit without a contact and posts a filled form to the StandInServer. An image the content
 * resolver cannot find leaves the image field empty. Two tracked apps make the launcher show a
 * rating dialog whose needs-work button opens the form.
 */
package net.obbenix.www.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.component.ShortcutUtils;
import net.obbenix.www.ratingguide.RatingTracker;
import net.obbenix.www.remote.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	@Test
	public void refusesAnEmptyEmailAndPostsAGoodForm() throws Exception {
		StandInServer server = StandIn.start();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// The shortcut only starts an activity, so the test builds FeedBackActivity itself from
		// the intent it reads back.
		ShortcutUtils.handleShortcut(launcher, "shortcut:feedback");
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		final FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.feedback_content)).setText("Folders are slow");
		activity.findViewById(R.id.feedback_commit).performClick();
		// Content alone is refused while the contact field is empty, as the toast shows.
		assertEquals(activity.getString(R.string.feedback_cannot_empty), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.contact_content)).setText("me@example.com");
		activity.findViewById(R.id.feedback_commit).performClick();
		// Waits for the activity to finish before stopping the server, so the post is in the
		// feedback posts folder when it is read.
		StandIn.waitFor(activity::isFinishing);
		server.stop();
		File[] posts = new File(server.getPostsDir(), "feedback").listFiles();
		// posts[0] expects at least one written file, and its body must carry the contact address.
		assertTrue(new String(Files.readAllBytes(posts[0].toPath()), "UTF-8").contains("me@example.com"));
	}

	@Test
	public void pickedImageThatTheGalleryCannotFindLeavesTheFormAsItWas() {
		FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		activity.findViewById(R.id.feedback_image).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertFalse(activity.isFinishing());
		assertEquals("", ((TextView) activity.findViewById(R.id.feedback_image_url)).getText().toString());
	}

	@Test
	public void ratingPromptAfterTwoTrackedAppsOpensFeedback() {
		RatingTracker tracker = RatingTracker.getInstance(RuntimeEnvironment.getApplication());
		// Each app goes through download, install and open; two such apps bring up the prompt at
		// the next launcher start.
		for (String pkg : new String[]{"com.example.one", "com.example.two"}) {
			tracker.trackDownload(pkg);
			tracker.trackInstalled(pkg);
			tracker.trackOpen(pkg);
		}
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// Runs the pending fragment transaction, so the dialog tagged "dialog" can be found.
		launcher.getFragmentManager().executePendingTransactions();
		DialogFragment dialog = (DialogFragment) launcher.getFragmentManager().findFragmentByTag("dialog");
		dialog.getView().findViewById(R.id.needs_work).performClick();
		assertEquals(FeedBackActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
