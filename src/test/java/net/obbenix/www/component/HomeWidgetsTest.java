/*
 * Checks that a freshly started Launcher builds the search, clock and boost widgets through its
 * WidgetManager and puts all three on the page the workspace shows first. Each widget is looked up
 * by its shortcut key, its view class is checked, and its parent is compared with the current
 * CellLayout.
 */
package net.obbenix.www.component;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.obbenix.www.CellLayout;
import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherTest;
import net.obbenix.www.component.widgets.ClearMasterView;
import net.obbenix.www.component.widgets.ClockClickProcessLayout;
import net.obbenix.www.component.widgets.SearchClickProcessLayout;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {

	@Test
	public void firstPageShowsSearchClockAndBoostWidgets() {
		LauncherTest.installApps("com.example.mail"); // a phone holds at least one app
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		WidgetManager widgets = launcher.getWidgetFactory();

		View search = widgets.getWidget("shortcut:search").getView();
		View clock = widgets.getWidget("shortcut:deskclock").getView();
		View boost = widgets.getWidget("shortcut:clean").getView();
		assertTrue(search instanceof SearchClickProcessLayout);
		assertTrue(clock instanceof ClockClickProcessLayout);
		assertTrue(boost instanceof ClearMasterView);
		// assertSame compares identity, so each widget view must be a direct child of the page
		// shown at start, not merely inside some other page.
		CellLayout page = launcher.getWorkspace().getCurrentCellLayout();
		assertSame(page, search.getParent());
		assertSame(page, clock.getParent());
		assertSame(page, boost.getParent());
	}
}
