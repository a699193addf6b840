/*
 * Starts the Launcher with apps registered on Robolectric's package manager and checks the first
 * page, the dock, icon taps and folders. installApps is shared with the other test classes; views
 * and appIcon find item views on a page or dock by the type of their tag and by package.
 */
package net.obbenix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	public static void installApps(String... packages) {
		ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		for (String pkg : packages) {
			// A name with "/" is a flattened component, such as
			// "com.android.vending/.AssetBrowserActivity", whose leading dot expands to the
			// package; a plain package gets the activity pkg + ".Main".
			ComponentName cn = pkg.contains("/") ? ComponentName.unflattenFromString(pkg) : new ComponentName(pkg, pkg + ".Main");
			spm.addActivityIfNotPresent(cn);
			// The MAIN action with the LAUNCHER category is what makes the activity show up as a
			// launchable app.
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			try {
				spm.addIntentFilterForActivity(cn, filter);
			} catch (Exception e) {
				// Any failure is wrapped unchecked, so callers need no throws clause.
				throw new RuntimeException(e);
			}
		}
	}

	/** Every item view of the page or dock whose tag matches, in child order. */
	static ArrayList<View> views(ViewGroup layout, Class<?> tagType) {
		ArrayList<View> found = new ArrayList<View>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			// A view without a tag never matches, since isInstance is false for null.
			if (tagType.isInstance(layout.getChildAt(i).getTag())) {
				found.add(layout.getChildAt(i));
			}
		}
		return found;
	}

	static View appIcon(ViewGroup layout, String pkg) {
		for (View v : views(layout, ShortcutInfo.class)) {
			Intent intent = ((ShortcutInfo) v.getTag()).getIntent();
			// The first shortcut whose intent names a component in the package wins; null when
			// none does.
			if (intent != null && intent.getComponent() != null && pkg.equals(intent.getComponent().getPackageName())) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void startShowsDockAndFirstPageWithTheApps() {
		installApps("com.example.zebra", "com.example.camera", "com.example.mail", "com.example.notes",
				"com.android.vending/.AssetBrowserActivity");
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		CellLayout page = launcher.getWorkspace().getCurrentCellLayout();
		// The store app, installed as an explicit component, must be written to favorites exactly
		// once.
		Cursor stores = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, "intent LIKE ?",
				new String[]{"%com.android.vending/%"}, null);
		assertEquals(1, stores.getCount());
		stores.close();

		// The page shown first is the first screen in the workspace's screen order.
		assertEquals(launcher.getWorkspace().getScreenWithId(launcher.getWorkspace().getScreenOrder().iterator().next()), page);
		assertTrue(views(launcher.getHotseat(), ShortcutInfo.class).size() > 0);
		assertTrue(appIcon(page, "com.example.zebra").isShown());
		assertTrue(appIcon(page, "com.example.camera").isShown());
		// the built-in clock and search widgets fill their rows
		for (View v : views(page, ShortcutInfo.class)) {
			// Only items spanning every column are checked, and their views must be exactly as
			// wide as the page.
			if (((ShortcutInfo) v.getTag()).spanX == page.getCountX()) {
				assertEquals(page.getWidth(), v.getWidth());
			}
		}
	}

	@Test
	public void tappingAnIconStartsItsApp() {
		installApps("com.example.zebra");
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

		appIcon(launcher.getWorkspace().getCurrentCellLayout(), "com.example.zebra").performClick();

		Intent started = shadowOf(launcher).getNextStartedActivity();
		// installApps registered the activity as the package name plus ".Main".
		assertEquals(new ComponentName("com.example.zebra", "com.example.zebra.Main"), started.getComponent());
	}

	@Test
	public void tappingAFolderShowsItsAppsAndTheyStart() {
		installApps("com.viber.voip", "com.skype.raider", "org.telegram.messenger");
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// The first folder on the page, expected to hold the three installed apps.
		View folderIcon = views(launcher.getWorkspace().getCurrentCellLayout(), FolderInfo.class).get(0);

		folderIcon.performClick();
		// Runs the work the click posted to the main looper, so the folder is open before it is
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(launcher.getOverlayView().isShown());
		ViewPager pager = (ViewPager) launcher.findViewById(R.id.folder_pager);
		Folder folder = (Folder) pager.getChildAt(0);
		assertEquals(folderIcon.getTag(), folder.getInfo());
		// The folder's second child holds one view per app.
		ViewGroup apps = (ViewGroup) folder.getChildAt(1);
		assertEquals(3, apps.getChildCount());
		apps.getChildAt(0).performClick();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(((ShortcutInfo) apps.getChildAt(0).getTag()).getIntent().getComponent(), started.getComponent());
		// Starting an app from the folder must also close the overlay.
		assertTrue(!launcher.getOverlayView().isShown());
	}
}
