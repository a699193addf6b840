package net.obbenix.www.appslist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.appslist.pinyin.AppItem;
import net.obbenix.www.component.ShortcutUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppslistActivityTest {

	static void addApp(String pkg, String label) throws Exception {
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
	}

	/** Opens all apps the way the "all apps" shortcut does. */
	private AppslistActivity openAllApps() throws Exception {
		addApp("com.example.zebra", "Zebra");
		addApp("com.example.apple", "apple");
		addApp("com.example.beta", "Beta");
		addApp("com.example.weixin", "\u5fae\u4fe1");
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		ShortcutUtils.handleShortcut(launcher, "shortcut:appall");
		Intent intent = shadowOf((Activity) launcher).getNextStartedActivity();
		return Robolectric.buildActivity(AppslistActivity.class, intent).setup().get();
	}

	private static Object[] sections(Activity activity) {
		return ((SectionIndexer) ((ListView) activity.findViewById(R.id.apps_listview)).getAdapter()).getSections();
	}

	@Test
	public void listsAppsByLetterAndRefreshes() throws Exception {
		AppslistActivity activity = openAllApps();
		assertEquals(Arrays.asList("A", "B", "W", "Z"), Arrays.asList(sections(activity)));

		addApp("com.example.delta", "Delta");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
				android.net.Uri.parse("package:com.example.delta")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("A", "B", "D", "W", "Z"), Arrays.asList(sections(activity)));
	}

	@Test
	public void searchesTitlesAndPinyinInitials() throws Exception {
		AppslistActivity activity = openAllApps();
		EditText search = (EditText) activity.findViewById(R.id.etSearch);
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		String[][] cases = {{"ap", "apple"}, {"ZE", "Zebra"}, {"wx", "\u5fae\u4fe1"}};
		for (String[] c : cases) {
			search.setText(c[0].toLowerCase());
			for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() != 1
					|| !c[1].equals(((AppItem) grid.getAdapter().getItem(0)).getTitle())); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(1, grid.getAdapter().getCount());
			assertEquals(c[1], ((AppItem) grid.getAdapter().getItem(0)).getTitle());
		}
		search.setText("");
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.showAppsLayout).getVisibility());
	}
}
