/*
 * Tests the all-apps screen: its letter sections, a refresh on package install, landscape layout
 * and search by title or initials. openAllApps registers four apps with mixed-case and non-Latin
 * labels, starts the Launcher, triggers the "shortcut:appall" shortcut and builds AppslistActivity
 * from the intent the Launcher started. Searches finish off the main thread, so the tests either
 * poll with StandIn.waitFor or hold the queued tasks and run them by hand.
 */
package net.obbenix.www.appslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.appslist.pinyin.AppItem;
import net.obbenix.www.component.ShortcutUtils;
import net.obbenix.www.remote.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppslistActivityTest {

	/** Opens all apps the way the "all apps" shortcut does. */
	private AppslistActivity openAllApps() throws Exception {
		String[] labels = {"Zebra", "apple", "Beta", "\u5fae\u4fe1"};
		for (String label : labels) {
			// Each package name comes from the label's hashCode, so each label gets its own
			// package.
			StandIn.addApp("com.example.a" + label.hashCode(), label, Intent.CATEGORY_LAUNCHER);
		}
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		ShortcutUtils.handleShortcut(launcher, "shortcut:appall");
		// AppslistActivity is built from the very intent the shortcut started, so it sees the same
		// extras.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(AppslistActivity.class, intent).setup().get();
	}

	private static List<Object> sections(AppslistActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.apps_listview);
		// The list's adapter must implement SectionIndexer; its sections are the index letters.
		return Arrays.asList(((SectionIndexer) list.getAdapter()).getSections());
	}

	@Test
	public void listsAppsByLetterAndRefreshes() throws Exception {
		AppslistActivity activity = openAllApps();
		// "apple" falls under A, so sections ignore case; with Zebra and Beta that leaves W for
		// the fourth label.
		assertEquals(Arrays.asList("A", "B", "W", "Z"), sections(activity));
		StandIn.addApp("com.example.delta", "Delta", Intent.CATEGORY_LAUNCHER);
		// A PACKAGE_ADDED broadcast for the new package, followed by an idle of the main looper,
		// must add its letter D to the sections.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.delta")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("A", "B", "D", "W", "Z"), sections(activity));
	}

	@Test
	@Config(qualifiers = "land")
	public void listsAppsInLandscape() throws Exception {
		assertEquals(Arrays.asList("A", "B", "W", "Z"), sections(openAllApps()));
	}

	@Test
	public void searchesTitlesAndPinyinInitials() throws Exception {
		AppslistActivity activity = openAllApps();
		final GridView grid = (GridView) activity.findViewById(R.id.gridview);
		String[][] cases = {{"ap", "apple"}, {"ze", "Zebra"}, {"wx", "\u5fae\u4fe1"}};
		for (final String[] c : cases) {
			((EditText) activity.findViewById(R.id.etSearch)).setText(c[0]);
			// Waits until the search has left exactly one item with the expected title; "ze"
			// finding "Zebra" shows matching ignores case, and "wx" must match the fourth label by
			// its initials.
			StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1
					&& c[1].equals(((AppItem) grid.getAdapter().getItem(0)).getTitle()));
			assertEquals(1, grid.getAdapter().getCount());
			assertEquals(c[1], ((AppItem) grid.getAdapter().getItem(0)).getTitle());
		}
		activity.findViewById(R.id.ivDeleteText).performClick();
		// Tapping the clear button must show the full app list again.
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.showAppsLayout).getVisibility());
	}

	@Test
	public void searchesASymbolAndFindsNothing() throws Exception {
		AppslistActivity activity = openAllApps();
		final GridView grid = (GridView) activity.findViewById(R.id.gridview);
		((EditText) activity.findViewById(R.id.etSearch)).setText("+");
		StandIn.waitFor(() -> grid.getAdapter() != null);
		assertNotNull(grid.getAdapter());
		// A symbol matches no app, but an adapter must still be set, and empty.
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void aSearchThatEndsAfterTheFieldIsClearedKeepsTheList() throws Exception {
		AppslistActivity activity = openAllApps();
		List<Runnable> searches = new ArrayList<Runnable>();
		// Search tasks are collected instead of run, so the test decides when they finish.
		ShadowPausedAsyncTask.overrideExecutor(searches::add);
		EditText field = (EditText) activity.findViewById(R.id.etSearch);
		field.setText("ze");
		field.setText("");
		// Both searches finish only after the field was cleared; the full list must stay visible
		// even so.
		for (Runnable search : searches) {
			search.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.showAppsLayout).getVisibility());
	}
}
