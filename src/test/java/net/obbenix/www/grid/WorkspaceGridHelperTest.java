/*
 * Shrinks the workspace grid from the grid5x6 preset to grid4x4. It checks that no saved item is
 * lost, that none now reaches past the fourth column or row, and that every row in container -100
 * points to a screen known to loadWorkspaceScreens. count reads the favourites table, optionally
 * limited to container -100 and a condition.
 */
package net.obbenix.www.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import net.obbenix.www.AppContext;
import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherModel;
import net.obbenix.www.LauncherSettings;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceGridHelperTest {

	@Test
	public void smallerGridMovesOutsideItemsToNewScreens() throws Exception {
		ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// Twenty-four launchable apps fill a 5x6 page enough that some land at column or row index
		// 4 or beyond, which the first count asserts.
		for (int i = 0; i < 24; i++) {
			ComponentName cn = new ComponentName("com.example.app" + i, "com.example.Main");
			spm.addActivityIfNotPresent(cn);
			spm.addIntentFilterForActivity(cn, filter);
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preference_key_grid", "grid5x6").commit();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// Total rows across all containers, compared after the change to show that items were
		// moved, not deleted.
		int rows = count(launcher, null);
		assertTrue(count(launcher, "cellX >= 4 OR cellY >= 4") > 0);

		PreferenceManager.getDefaultSharedPreferences(launcher).edit().putString("preference_key_grid", "grid4x4").commit();
		WorkspaceGridHelper.applyGridPreset(launcher, "grid4x4");

		assertEquals(4, AppContext.getInstance().getGridManager().getGridConfig().numColumns);
		assertEquals(rows, count(launcher, null));
		// An item fits when start plus span is at most 4 on both axes; for example, cellX 3 with
		// spanX 2 ends at 5 and would be counted here.
		assertEquals(0, count(launcher, "cellX + spanX > 4 OR cellY + spanY > 4"));
		Collection<Long> screens = LauncherModel.loadWorkspaceScreens(launcher).values();
		Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, new String[]{"screen"},
				"container = -100", null, null);
		while (c.moveToNext()) {
			assertTrue(screens.contains(c.getLong(0)));
		}
		c.close();
	}

	private static int count(Launcher launcher, String where) {
		Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
				where == null ? null : "container = -100 AND (" + where + ")", null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
