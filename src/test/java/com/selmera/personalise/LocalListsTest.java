/*
 * Exercises the local lists that the store opens: the grid of installed themes, the grid of saved
 * wallpapers with its preview, and the image cache behind theme cells. Before each test, setUp
 * drops the theme engine's singleton so a theme applied earlier cannot leak in. The openLocal
 * helper goes through the real store: it clicks a page title, then "Local", and builds whichever
 * activity the store asked to start, using the captured intent. Background work is either polled
 * through the main looper or queued on a paused executor that the test drains, which fixes the
 * order in which loads finish.
 */
package com.selmera.personalise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.obbenix.library.AppPaths;
import com.selmera.personalise.bean.ThemeBean;
import com.selmera.personalise.cache.ImageCache;
import com.selmera.personalise.theme.ThemeResourcesExtractor;
import com.selmera.personalise.theme.ThemeManager;
import com.selmera.personalise.theme.ThemeManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class LocalListsTest {
	/**
	 * The Robolectric application, fetched again in setUp for every test.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Clears ThemeManager's static instance and grants storage permissions; without this, the
		// engine would still hold the theme a previous test applied.
		ThemeManagerTest.resetEngine();
		app = RuntimeEnvironment.getApplication();
	}

	/** Opens the list that the store's "Local" button opens on the given page. */
	private <T extends android.app.Activity> T openLocal(int page, Class<T> type) {
		PersonalizeActivity store = Robolectric.buildActivity(PersonalizeActivity.class).setup().get();
		// Page 0 clicks the themes title and any other value clicks the wallpaper title; the click
		// moves the pager, and "Local" starts the list that matches the current page.
		store.findViewById(page == 0 ? R.id.theme_title : R.id.wallpaper_title).performClick();
		store.findViewById(R.id.go_to_local).performClick();
		// Robolectric only records the started intent, so the test builds the target itself from
		// it, keeping any extras the store added.
		Intent intent = shadowOf(store).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void localThemesListAndApply() throws Exception {
		ThemeManagerTest.installIconPack(app);
		new File(AppPaths.CachePaths.THEME_DIR).mkdirs();
		// REPLACE_EXISTING keeps the copy from failing when an earlier run left the file in the
		// themes folder.
		Files.copy(getClass().getResourceAsStream("theme.fly.ocean"),
				new File(AppPaths.CachePaths.THEME_DIR, "theme.fly.ocean").toPath(), StandardCopyOption.REPLACE_EXISTING);

		LocalThemeActivtiy local = openLocal(0, LocalThemeActivtiy.class);
		GridView grid = (GridView) local.findViewById(R.id.grid_view);
		ListAdapter themes = grid.getAdapter();
		// Three entries, with the copied file at position 1 and the installed icon pack at
		// position 2, as the click below relies on.
		assertEquals(3, themes.getCount());
		assertEquals("theme.fly.ocean", ((com.selmera.personalise.bean.ThemeBean) themes.getItem(1)).getPackageName());

		// Position and id are both 2 and the view may be null; the pack is applied on the engine's
		// own thread, so awaitTheme idles that looper and then the main one before the check.
		grid.performItemClick(null, 2, 2);
		ThemeManagerTest.awaitTheme(app);
		assertEquals("com.example.iconpack", ThemeManager.getInstance(app).getThemePackage());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void localWallpaperIsSetAndDeleted() throws Exception {
		File dir = new File(AppPaths.CachePaths.WALLPAPER_DIR);
		dir.mkdirs();
		// the folder outlives a test: keep only this file
		for (File old : dir.listFiles()) {
			// The delete result is ignored; a file that stays would raise the count checked below
			// above 2.
			old.delete();
		}
		File file = new File(dir, "green.png");
		FileOutputStream out = new FileOutputStream(file);
		// A blank 540x960 ARGB bitmap saved as PNG; NATIVE graphics mode makes the encode and the
		// later decode real.
		Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		LocalWallpaperActivity local = openLocal(1, LocalWallpaperActivity.class);
		GridView grid = (GridView) local.findViewById(R.id.grid_view);
		// With the one file in the folder the grid has two positions, and position 1, clicked
		// next, holds that file.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(local).getNextStartedActivity();
		final LocalWallpaperPreviewActivity shown = Robolectric.buildActivity(LocalWallpaperPreviewActivity.class,
				intent).setup().get();
		// The bottom bar becomes visible once the picture has loaded, so the set button is pressed
		// only after that.
		OnlineThemeFragmentTest.waitFor(() -> shown.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
		shown.findViewById(R.id.set_wallpaper_button).performClick();
		OnlineThemeFragmentTest.waitFor(shown::isFinishing);
		// The shadow WallpaperManager keeps the bitmap set for the system flag; non-null shows the
		// set path ran.
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		// A second preview is built from the same intent because the first one finished after
		// setting the wallpaper.
		LocalWallpaperPreviewActivity preview = Robolectric.buildActivity(LocalWallpaperPreviewActivity.class,
				intent).setup().get();
		preview.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the posted deletion and finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertTrue(preview.isFinishing());
	}

	/** A theme cell rebound to a theme whose picture is at hand keeps it when the earlier load ends. */
	@Test
	public void reboundThemeCellKeepsItsPicture() throws Exception {
		ThemeManagerTest.installIconPack(app);
		ThemeBean builtIn = new ThemeBean(app, new ThemeResourcesExtractor(app, "net.obbenix.www"));
		ThemeBean pack = new ThemeBean(app, new ThemeResourcesExtractor(app, "com.example.iconpack"));
		// AsyncTask background work waits on this executor until runAll, so both loads for cell
		// are queued before either of them runs.
		PausedExecutorService loads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loads);
		ImageCache cache = new ImageCache();
		ImageView shown = new ImageView(app);
		ImageView cell = new ImageView(app);
		cache.display(shown, builtIn, R.drawable.wallpaper_preview);
		// Finishes the builtIn load so that its picture is held by the cache.
		loads.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		// cell is bound to pack and then at once to builtIn, whose picture is at hand; the pack
		// load is still pending and ends on the next runAll.
		cache.display(cell, pack, R.drawable.wallpaper_preview);
		cache.display(cell, builtIn, R.drawable.wallpaper_preview);
		loads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame compares Bitmap objects: cell must show the cached builtIn bitmap, not the
		// one the late pack load produced.
		assertSame(((BitmapDrawable) shown.getDrawable()).getBitmap(), ((BitmapDrawable) cell.getDrawable()).getBitmap());
	}

	/** The wallpaper preview started without a file path closes. */
	@Test
	public void wallpaperPreviewWithoutPathCloses() {
		LocalWallpaperPreviewActivity preview = Robolectric.buildActivity(LocalWallpaperPreviewActivity.class)
				.setup().get();
		// Runs any posted work so a finish requested during startup has taken effect before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(preview.isFinishing());
	}
}
