/*
 * Renders the launcher's home screen to a PNG from a test run. installApp registers each app as a
 * full package with a label and a launcher activity; start installs five, grants storage, starts
 * the Launcher, lets queued main-thread work run for about two seconds and then paints wallpaper
 * and window into one bitmap. With the configured 360x640 dp screen at xhdpi, twice the base
 * density, the screen is 720 by 1280 pixels.
 */
package net.obbenix.www;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the Launcher in Robolectric, its host, up to the resumed home
 * screen and writes a picture of it to target/launcher.png. The host's part is only what a phone
 * would hold: a few installed apps and the storage permissions granted.
 * Run with: mvn -B test -Dtest=StartLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {

	/** Registers an app with a launcher activity on the host's package manager. */
	public static void installApp(String pkg, String label, boolean system) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// Apps marked system get FLAG_SYSTEM; the others get no flags at all.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		pm.installPackage(info);
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		// The activity carries the same label as the package.
		pm.addActivityIfNotPresent(cn).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(cn, filter);
	}

	@Test
	public void start() throws Exception {
		installApp("com.example.mail", "Mail", false);
		installApp("com.example.notes", "Notes", false);
		installApp("com.example.camera", "Camera", true);
		installApp("com.example.music", "Music", false);
		installApp("com.android.vending", "Play Store", true);
		// The permissions are granted before the Launcher starts, so its first run already has
		// them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// let the first answers of the servers arrive, as a phone would in its first seconds
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = launcher.getWindow().getDecorView();
		// The bitmap takes the size of the window's decor view.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		// the host shows the system wallpaper behind the launcher's window; black when none is set
		Drawable wallpaper = WallpaperManager.getInstance(launcher).getDrawable();
		if (wallpaper != null) {
			wallpaper.setBounds(0, 0, shot.getWidth(), shot.getHeight());
			wallpaper.draw(canvas);
		} else {
			canvas.drawColor(Color.BLACK);
		}
		root.draw(canvas);
		// The path comes from the launcher.shot system property, target/launcher.png by default,
		// and its folders are made first so the write can succeed.
		new java.io.File(System.getProperty("launcher.shot", "target/launcher.png")).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(System.getProperty("launcher.shot", "target/launcher.png"))) {
			// PNG is lossless, so the quality argument has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
