/*
 * Tests the theme engine and holds helpers the other tests share. installIconPack copies a test
 * apk into the cache folder and registers it with the shadow package manager as a theme activity.
 * resetEngine drops ThemeManager's singleton so the next getInstance builds a fresh engine.
 * awaitTheme drains the engine's thread and then the main thread after a switch. The tests draw
 * icons from the built-in theme, then apply packs and check the pixels the home screen's icon
 * cache and the dock receive; NATIVE graphics mode makes those pixels real.
 */
package com.selmera.personalise.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.selmera.personalise.R;

import net.obbenix.www.component.IconCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {
	/**
	 * Package name registered for iconpack.apk and expected back from getThemePackage.
	 */
	static final String PACK = "com.example.iconpack";
	/** Its maps are assets: appfilter, whose first item names no component, and desk, whose first dock item has no index. */
	static final String DESK_PACK = "com.example.deskpack";

	/** Installs the test icon pack (res/xml/appfilter maps com.example.zebra/.Main to a teal square). */
	public static void installIconPack(Context context) throws Exception {
		installIconPack(context, PACK, "iconpack.apk");
	}

	static void installIconPack(Context context, String pack, String apkName) throws Exception {
		// The apk is copied into the cache folder because sourceDir must point at a real file on
		// disk.
		File apk = new File(context.getCacheDir(), apkName);
		Files.copy(ThemeManagerTest.class.getResourceAsStream(apkName), apk.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		PackageInfo info = new PackageInfo();
		info.packageName = pack;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pack;
		// Both source paths point at the copied apk.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(context.getPackageManager()).installPackage(info);
		// Registers an activity with a MAIN filter carrying the theme category string, so a search
		// for that filter finds the pack.
		ComponentName cn = new ComponentName(pack, pack + ".Theme");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory("com.anddoes.launcher.THEME");
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn, filter);
	}

	/** A fresh engine, as after a process start, with the storage permissions that let it keep a choice. */
	@Before
	public void setUp() throws Exception {
		resetEngine();
	}

	public static void resetEngine() throws Exception {
		// Reflection sets the private static instance field to null; renaming that field makes
		// this throw NoSuchFieldException.
		Field instance = ThemeManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Lets the engine's thread finish the switch, then the main thread. */
	public static void awaitTheme(Context context) {
		// The engine's looper runs first so the queued switch completes, then the main looper runs
		// whatever the switch posted back; the reverse order would leave work pending.
		shadowOf(((android.os.Handler) ThemeManager.getInstance(context).themeHandler).getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void builtInThemeDrawsIconsThenAnIconPackReplacesIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ThemeManager engine = ThemeManager.getInstance(app);
		// A fresh engine starts on the built-in theme.
		assertEquals("net.obbenix.www", engine.getThemePackage());
		// assets/theme_config.xml: the icon sits on icon_bg and is cut by the round mask
		Bitmap phone = engine.getIconProvider().getIconByName("shortcut:phone", 48, 48);
		// The corner at (0, 0) is fully transparent because the round mask cuts it away.
		assertEquals(0, Color.alpha(phone.getPixel(0, 0)));
		// In a 48x48 icon, (24, 3) lies just inside the top of the circle, where icon_bg shows;
		// its colour is compared with the centre pixel (24, 24) of icon_bg.
		assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.icon_bg).getPixel(24, 24),
				phone.getPixel(24, 3));

		installIconPack(app);
		// applyTheme returns true when the switch has been accepted; the new theme is only in
		// place after awaitTheme.
		assertTrue(ThemeManager.applyTheme(app, PACK));
		awaitTheme(app);
		assertEquals(PACK, ThemeManager.getInstance(app).getThemePackage());
		// the home screen's icon cache now draws the pack's icon for the app
		Bitmap zebra = new IconCache(app).getIcon(new Intent(Intent.ACTION_MAIN)
				.setComponent(new ComponentName("com.example.zebra", "com.example.zebra.Main")));
		// The centre pixel of the zebra icon is the pack's teal, 0xFF00897B.
		assertEquals(0xFF00897B, zebra.getPixel(zebra.getWidth() / 2, zebra.getHeight() / 2));
		// Applying a theme starts an activity whose first category is CATEGORY_HOME.
		assertEquals(Intent.CATEGORY_HOME, shadowOf(app).getNextStartedActivity().getCategories().iterator().next());
	}

	@Test
	public void anIconPackWithItsMapsInAssetsGivesTheDockItsImages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		installIconPack(app, DESK_PACK, "deskpack.apk");
		// The engine is created before the theme is applied.
		ThemeManager.getInstance(app);
		assertTrue(ThemeManager.applyTheme(app, DESK_PACK));
		awaitTheme(app);
		assertEquals(DESK_PACK, ThemeManager.getInstance(app).getThemePackage());
		// assets/desk gives the phone dock item the pack's teal square
		Bitmap phone = ThemeManager.getInstance(app).getIconProvider().getIconByName("shortcut:phone", 48, 48);
		// The dock's phone icon takes the pack's teal at its centre pixel (24, 24).
		assertEquals(0xFF00897B, phone.getPixel(24, 24));
	}
}
