package net.obbenix.www.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.component.ShortcutUtils;
import net.obbenix.www.remote.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		ShortcutUtils.handleShortcut(launcher, "shortcut:feedback");
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		final FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.feedback_content)).setText("Folders are slow");
		activity.findViewById(R.id.feedback_commit).performClick();
		assertEquals(activity.getString(R.string.feedback_cannot_empty), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.contact_content)).setText("me@example.com");
		activity.findViewById(R.id.feedback_commit).performClick();
		StandIn.waitFor(activity::isFinishing);
		server.stop();
		assertTrue(activity.isFinishing());
		File[] posts = new File(server.getPostsDir(), "feedback").listFiles();
		String post = new String(Files.readAllBytes(posts[0].toPath()), "UTF-8");
		assertTrue(post.contains("me@example.com"));
	}
}
