/*
 * Checks the dock's phone and browser shortcuts. The phone key handed straight to
 * ShortcutUtils.handleShortcut must start a dial intent. The browser item in the hotseat must
 * start an activity of the one browser package registered with the shadow package manager.
 * dockItem finds a hotseat child by the key of its ShortcutInfo tag.
 */
package net.obbenix.www.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherTest;
import net.obbenix.www.ShortcutInfo;

@RunWith(RobolectricTestRunner.class)
public class ShortcutUtilsTest {

	@Test
	public void dockShortcutsStartBrowserAndDialer() throws Exception {
		LauncherTest.installApps("com.example.mail"); // a phone holds at least one app
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		ShadowPackageManager spm = shadowOf(launcher.getPackageManager());
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
		spm.addActivityIfNotPresent(browser);
		// Registers the browser both as a launcher app with the browser category and as a handler
		// of http VIEW intents, so whichever way the shortcut resolves a browser, it lands on
		// com.example.browser.
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		main.addCategory(Intent.CATEGORY_APP_BROWSER);
		main.addCategory(Intent.CATEGORY_DEFAULT);
		spm.addIntentFilterForActivity(browser, main);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_BROWSABLE);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		spm.addIntentFilterForActivity(browser, web);
		// Drains the activities started while the launcher set up, so the dial intent is the next
		// one read.
		while (shadowOf(launcher).getNextStartedActivity() != null) {
		}
		ShortcutUtils.handleShortcut(launcher, "shortcut:phone");
		assertEquals(Intent.ACTION_DIAL, shadowOf(launcher).getNextStartedActivity().getAction());
		// From here on, an unresolvable intent throws, so the browser click must resolve to the
		// registered activity.
		shadowOf(launcher.getApplication()).checkActivities(true);

		dockItem(launcher, "shortcut:browser").performClick();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		// The started intent may name its component or leave it to resolution; either way, the
		// package must be the registered browser.
		assertEquals("com.example.browser", started.getComponent() != null
				? started.getComponent().getPackageName()
				: launcher.getPackageManager().resolveActivity(started, 0).activityInfo.packageName);
	}

	private static View dockItem(Launcher launcher, String key) {
		ViewGroup dock = launcher.getHotseat();
		for (int i = 0; i < dock.getChildCount(); i++) {
			Object tag = dock.getChildAt(i).getTag();
			if (tag instanceof ShortcutInfo && key.equals(((ShortcutInfo) tag).key)) {
				return dock.getChildAt(i);
			}
		}
		// Reached only when no child carries a ShortcutInfo tag with that key, which fails the
		// test.
		throw new AssertionError("no " + key + " in the dock");
	}
}
