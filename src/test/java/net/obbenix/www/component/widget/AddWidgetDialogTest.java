/*
 * Exercises the add-widget dialog reached from the settings menu. It adds the shuffle widget and
 * finds it at the same cell after a restart. It removes the boost widget by long press only when
 * the confirm dialog's positive button is chosen. It also closes the menu without leaving the dim
 * view shown. openWidgetsFromMenu opens the dialog and returns its grid, and tap builds a cell
 * view and clicks it as the grid would.
 */
package net.obbenix.www.component.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.obbenix.www.CellLayout;
import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherTest;
import net.obbenix.www.R;
import net.obbenix.www.ShortcutInfo;
import net.obbenix.www.component.Widget;

@RunWith(RobolectricTestRunner.class)
public class AddWidgetDialogTest {

	/**
	 * Adapter positions of the boost and shuffle entries in the dialog's grid; they must follow
	 * any change to the adapter's order.
	 */
	private static final int BOOST = 1;
	private static final int SHUFFLE = 6;

	private static GridView openWidgetsFromMenu(Launcher launcher) {
		launcher.getSettingsMenu().toggle();
		launcher.getSettingsMenu().contentView.findViewById(R.id.rl_widgets).performClick();
		// Runs posted main-looper work, so the dialog opened by the click exists before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (GridView) dialog.findViewById(R.id.gridView);
	}

	private static void tap(GridView grid, int position) {
		// getView with a null convertView builds a fresh cell, and performItemClick calls the
		// grid's item listener as a real tap would, with the position also passed as the id.
		View cell = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(cell, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addsShuffleWidgetThatStaysAfterRestart() {
		LauncherTest.installApps("com.example.mail"); // a phone holds at least one app
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		tap(openWidgetsFromMenu(launcher), SHUFFLE);

		Widget shuffle = launcher.getWidgetFactory().getWidget("shortcut:shuffle");
		assertNotNull(shuffle);
		ShortcutInfo info = (ShortcutInfo) shuffle.getView().getTag();
		assertTrue(shuffle.getView().getParent() instanceof CellLayout);
		// The dialog-state flag must be cleared once the widget has been placed.
		assertFalse(launcher.getWidgetDialogState().mIsAddWidgetDialogShowing);

		// A second activity reads the saved workspace, so a matching screen and cell show that the
		// placement was stored, not just kept in memory.
		Launcher restarted = Robolectric.buildActivity(Launcher.class).setup().get();
		View again = restarted.getWidgetFactory().getWidget("shortcut:shuffle").getView();
		assertEquals(info.screenId, ((ShortcutInfo) again.getTag()).screenId);
		assertEquals(info.cellX, ((ShortcutInfo) again.getTag()).cellX);
		assertEquals(info.cellY, ((ShortcutInfo) again.getTag()).cellY);

		// Picking a widget that is already placed shows the added toast instead of adding it a
		// second time.
		tap(openWidgetsFromMenu(restarted), SHUFFLE);
		assertEquals("The widget has been added", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressRemovesBoostWidgetOnlyWhenConfirmed() {
		LauncherTest.installApps("com.example.mail"); // a phone holds at least one app
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		View boost = launcher.getWidgetFactory().getWidget("shortcut:clean").getView();
		ViewParent page = boost.getParent();

		// Choosing the negative button keeps the widget, so the view's parent must be unchanged.
		boost.performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page, boost.getParent());

		boost.performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(boost.getParent());

		Launcher restarted = Robolectric.buildActivity(Launcher.class).setup().get();
		assertNull(restarted.getWidgetFactory().getWidget("shortcut:clean"));
		GridView grid = openWidgetsFromMenu(restarted);
		// The last entry's view is reused as convertView for the boost cell, so this check also
		// covers how the adapter rebinds a recycled view after the boost widget was removed.
		View more = grid.getAdapter().getView(AddWidgetDialog.labelIds.length - 1, null, grid);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(BOOST, more, grid).findViewById(R.id.widget_added).getVisibility());
	}

	@Test
	public void menuOpenedAgainAfterTheWidgetsClosesWithoutDimmingHome() {
		LauncherTest.installApps("com.example.mail"); // a phone holds at least one app
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		openWidgetsFromMenu(launcher);
		ShadowDialog.getLatestDialog().dismiss();
		launcher.getSettingsMenu().toggle();
		launcher.getSettingsMenu().dismiss();
		// Dismissing the dialog first, then toggling and dismissing the menu, must leave the dim
		// view hidden.
		assertFalse(launcher.findViewById(R.id.menu_dim).isShown());
	}
}
