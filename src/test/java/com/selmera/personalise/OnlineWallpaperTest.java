/*
 * Tests the store's wallpaper page, opened with ACTION_SET_WALLPAPER, against a StandInServer or
 * the file cache: category tabs built from the server, a wallpaper taken through preview, blur and
 * set, cached categories shown while the server is down, and tab layout on a narrow screen. Each
 * test polls with OnlineThemeFragmentTest.waitFor, since categories and lists arrive from
 * background requests.
 */
package com.selmera.personalise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.selmera.personalise.cache.FileCache;
import com.selmera.personalise.view.Win8StyleItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineWallpaperTest {

	/** The wallpaper page shows a tab per category; a wallpaper opens its preview, blurs and is set. */
	@Test
	public void categoryWallpaperIsBlurredAndSet() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// Storage permissions are granted before the store starts.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		StandInServer server = StandInServer.start(0);
		try {
			OnlineThemeFragmentTest.useServer(server.getUrl());
			// This intent action opens the store on the wallpaper page.
			final PersonalizeActivity store = Robolectric.buildActivity(PersonalizeActivity.class,
					new Intent(Intent.ACTION_SET_WALLPAPER)).setup().get();
			final RadioGroup tabs = (RadioGroup) store.findViewById(R.id.frg_group);
			// Three tab children once the categories have arrived; the assert after it fails
			// plainly if waitFor ran out.
			OnlineThemeFragmentTest.waitFor(() -> tabs.getChildCount() == 3);
			assertEquals(3, tabs.getChildCount());
			// The list is looked up inside the pager, where the category pages live.
			final ListView list = (ListView) store.findViewById(R.id.vp_viewpager).findViewById(R.id.list_view);
			OnlineThemeFragmentTest.waitFor(() -> list.getChildCount() > 0);
			((Win8StyleItemView) list.getChildAt(0)).getItemHolder(0).images[0].performClick();

			// The click on the first image of the first row only records the preview intent, which
			// is built next.
			Intent intent = shadowOf(store).getNextStartedActivity();
			final OnlineWallpaperPreviewActivity preview = Robolectric.buildActivity(
					OnlineWallpaperPreviewActivity.class, intent).setup().get();
			final View bottom = preview.findViewById(R.id.bottom_layout);
			// The bottom bar shows once the picture has loaded, so the buttons below act on a
			// loaded image.
			OnlineThemeFragmentTest.waitFor(() -> bottom.getVisibility() == View.VISIBLE);
			// Blur is pressed before set, so the bitmap checked below comes from the blurred
			// preview.
			preview.findViewById(R.id.blur_wallpaper_button).performClick();
			preview.findViewById(R.id.set_wallpaper_button).performClick();
			OnlineThemeFragmentTest.waitFor(preview::isFinishing);
			assertTrue(preview.isFinishing());
			assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		} finally {
			server.stop();
		}
	}

	/** With the server down, the cached seven wallpapers of a category take two rows. */
	@Test
	public void cachedCategoryShowsItsLastRow() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// The category list is cached under the tag "Sortout" with one category whose id is "1".
		FileCache.writeTaggedCache(app, "{\"error\":\"0\",\"data\":[{\"id\":\"1\",\"name\":\"Nature\","
				+ "\"ename\":\"Nature\"}]}", "Sortout");
		// Seven empty wallpaper objects are cached under that category's id, "1".
		FileCache.writeTaggedCache(app, "{\"error\":\"0\",\"data\":[{},{},{},{},{},{},{}]}", "1");
		StandInServer down = StandInServer.start(0);
		// With the server stopped, only the cached data can fill the page.
		down.stop();
		OnlineThemeFragmentTest.useServer(down.getUrl());
		final PersonalizeActivity store = Robolectric.buildActivity(PersonalizeActivity.class,
				new Intent(Intent.ACTION_SET_WALLPAPER)).setup().get();
		final View pager = store.findViewById(R.id.vp_viewpager);
		OnlineThemeFragmentTest.waitFor(() -> pager.findViewById(R.id.list_view) != null
				&& ((ListView) pager.findViewById(R.id.list_view)).getAdapter().getCount() > 0);
		// The seven cached wallpapers fill two rows, so the last row, holding the seventh, is
		// counted too.
		assertEquals(2, ((ListView) pager.findViewById(R.id.list_view)).getAdapter().getCount());
	}

	/** On a narrow screen the category tabs wrap into the rows the group measured. */
	@Test
	@Config(qualifiers = "w220dp")
	public void categoryTabsFitTheGroup() throws Exception {
		// The w220dp qualifier runs this test at a narrow screen width.
		StandInServer server = StandInServer.start(0);
		try {
			OnlineThemeFragmentTest.useServer(server.getUrl());
			PersonalizeActivity store = Robolectric.buildActivity(PersonalizeActivity.class,
					new Intent(Intent.ACTION_SET_WALLPAPER)).setup().get();
			final RadioGroup tabs = (RadioGroup) store.findViewById(R.id.frg_group);
			// A bottom above 0 shows that a layout pass has placed the third tab.
			OnlineThemeFragmentTest.waitFor(() -> tabs.getChildCount() == 3 && tabs.getChildAt(2).getBottom() > 0);
			// The third tab must end inside the group's measured height, so wrapped rows are not
			// cut off.
			assertTrue(tabs.getChildAt(2).getBottom() <= tabs.getHeight());
		} finally {
			server.stop();
		}
	}
}
