/*
 * Checks that the launcher's first start writes a default layout into the favorites table and that
 * the model reads back exactly those rows. favorites and row turn a database row and a loaded
 * ItemInfo into the same space-separated string, so the written and loaded maps can be compared
 * with one equals. A second test runs AppLayout twice and expects the same items in the same
 * order.
 */
package net.obbenix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.obbenix.www.layout.AppLayout;

@RunWith(RobolectricTestRunner.class)
public class LauncherModelTest {

	/** _id -> "container screen cellX cellY title intent" of every favorites row. */
	static HashMap<Long, String> favorites(ContentResolver cr) {
		HashMap<Long, String> rows = new HashMap<Long, String>();
		Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) {
			// Fields are joined with spaces by string concatenation, so a null title or intent
			// reads "null", just as in row.
			rows.put(c.getLong(c.getColumnIndex("_id")), c.getLong(c.getColumnIndex("container")) + " "
					+ c.getLong(c.getColumnIndex("screen")) + " " + c.getInt(c.getColumnIndex("cellX")) + " "
					+ c.getInt(c.getColumnIndex("cellY")) + " " + c.getString(c.getColumnIndex("title")) + " "
					+ c.getString(c.getColumnIndex("intent")));
		}
		c.close();
		return rows;
	}

	static String row(ItemInfo i) {
		// Only ShortcutInfo carries an intentUri; any other item, such as a folder, ends in "null"
		// so it still matches its database row.
		return i.container + " " + i.screenId + " " + i.cellX + " " + i.cellY + " " + i.title + " "
				+ (i instanceof ShortcutInfo ? ((ShortcutInfo) i).intentUri : null);
	}

	@Test
	public void firstStartWritesDefaultLayoutAndLaterLoadReadsIt() {
		LauncherTest.installApps("com.google.android.gm", "com.google.android.youtube", "com.example.a",
				"com.example.b", "com.example.c", "com.example.d", "com.example.e", "com.example.f");
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		HashMap<Long, String> written = favorites(launcher.getContentResolver());
		// Three rows the default layout must contain; the third has no intent.
		assertTrue(written.containsValue("-101 2 2 0 Browser shortcut:browser"));
		assertTrue(written.containsValue("-100 1 0 0 Search shortcut:search"));
		assertTrue(written.containsValue("-100 1 0 3 Google null"));
		for (String row : written.values()) {
			assertFalse(row, row.contains("ObbeNix")); // the launcher does not place itself
		}

		final ArrayList<Long> screens = new ArrayList<Long>();
		final HashMap<Long, String> loaded = new HashMap<Long, String>();
		// bindWorkspace collects the screen ids and flattens folders, adding each child under its
		// own id, because the written map holds the children as rows of their own.
		launcher.getModel().startLoader(new LauncherModel.Callbacks() {
			@Override
			public void bindWorkspace(ArrayList<Long> screenIds, ArrayList<ItemInfo> items) {
				screens.addAll(screenIds);
				for (ItemInfo item : items) {
					loaded.put(item.id, row(item));
					if (item instanceof FolderInfo) {
						assertEquals(2, ((FolderInfo) item).contents.size());
						for (ShortcutInfo child : ((FolderInfo) item).contents) {
							loaded.put(child.id, row(child));
						}
					}
				}
			}
		});
		// The test expects bindWorkspace to have run by the time startLoader returns; equal maps
		// mean every written row is loaded with the same fields and nothing more.
		assertEquals(written, loaded);
		// The first bound screen must have id 1.
		assertEquals(1L, (long) screens.get(0));
	}

	@Test
	public void secondLayoutRunPlacesTheSameItems() {
		LauncherTest.installApps("com.google.android.gm", "com.google.android.youtube", "com.example.a",
				"com.example.b", "com.example.c", "com.example.d", "com.example.e", "com.example.f");
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		AppLayout layout = new AppLayout(launcher, launcher.getModel().allAppsList);
		layout.reloadLayout();
		ArrayList<String> first = new ArrayList<String>();
		for (ItemInfo item : layout.getItems()) {
			first.add(row(item));
		}
		layout.reloadLayout();
		ArrayList<String> second = new ArrayList<String>();
		for (ItemInfo item : layout.getItems()) {
			second.add(row(item));
		}
		// Both runs must give the same rows in the same order, so the layout is repeatable.
		assertEquals(first, second);
	}
}
