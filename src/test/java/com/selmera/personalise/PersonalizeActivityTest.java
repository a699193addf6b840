/*
 * Follows the path from the launcher's theme shortcut into the store and checks page routing:
 * titles switch the pager, the "Local" button opens the local list that matches the current page,
 * and the "shuffle" action opens the store on wallpapers.
 */
package com.selmera.personalise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import net.obbenix.www.Launcher;
import net.obbenix.www.component.ShortcutUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalizeActivityTest {

	/** The theme shortcut opens the store on the themes; titles switch pages; "Local" follows the page. */
	@Test
	public void storeSwitchesPagesAndOpensLocalLists() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// The shortcut only records the store intent, which the test builds next.
		ShortcutUtils.handleShortcut(launcher, "shortcut:theme");
		Intent intent = shadowOf((Activity) launcher).getNextStartedActivity();
		PersonalizeActivity store = Robolectric.buildActivity(PersonalizeActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) store.findViewById(R.id.view_pager);
		// The theme shortcut lands on page 0, the themes page.
		assertEquals(0, pager.getCurrentItem());

		store.findViewById(R.id.go_to_local).performClick();
		assertEquals(LocalThemeActivtiy.class.getName(),
				shadowOf(store).getNextStartedActivity().getComponent().getClassName());

		store.findViewById(R.id.wallpaper_title).performClick();
		// The wallpaper title moves the pager to page 1, and "Local" now starts the wallpaper
		// list.
		assertEquals(1, pager.getCurrentItem());
		store.findViewById(R.id.go_to_local).performClick();
		assertEquals(LocalWallpaperActivity.class.getName(),
				shadowOf(store).getNextStartedActivity().getComponent().getClassName());

		// the shuffle widget's action (like the system "set wallpaper" chooser) opens the wallpaper page
		store = Robolectric.buildActivity(PersonalizeActivity.class, new Intent("shuffle")).setup().get();
		// The "shuffle" action opens the store on page 1.
		assertEquals(1, ((ViewPager) store.findViewById(R.id.view_pager)).getCurrentItem());
	}
}
