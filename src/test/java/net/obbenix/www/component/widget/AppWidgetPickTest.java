/*
 * Follows a system app widget from the dialog's last entry through the pick request, the binding
 * and the result. It then checks that the widget sits on a workspace page, spans the full width in
 * one row, has one saved favourites row, and comes back after a restart. findAppWidget scans every
 * page's children for the AppWidgetHostView with the given id.
 */
package net.obbenix.www.component.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherTest;
import net.obbenix.www.LauncherSettings;
import net.obbenix.www.R;
import net.obbenix.www.ShortcutInfo;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetPickTest {

	/**
	 * Returns null when no page holds that id, which the asserts below turn into failures.
	 */
	private static AppWidgetHostView findAppWidget(Launcher launcher, int appWidgetId) {
		for (int i = 0; i < launcher.getWorkspace().getChildCount(); i++) {
			ViewGroup page = (ViewGroup) launcher.getWorkspace().getChildAt(i);
			for (int j = 0; j < page.getChildCount(); j++) {
				if (page.getChildAt(j) instanceof AppWidgetHostView
						&& ((AppWidgetHostView) page.getChildAt(j)).getAppWidgetId() == appWidgetId) {
					return (AppWidgetHostView) page.getChildAt(j);
				}
			}
		}
		return null;
	}

	@Test
	public void pickedAppWidgetIsPlacedSavedAndShownAfterRestart() {
		LauncherTest.installApps("com.example.mail"); // a phone holds at least one app
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
		provider.provider = new ComponentName("com.example.notes", "com.example.notes.NoteWidget");
		// A minimum width too large for any page and a minimum height of 1 make the expected spans
		// the full column count and a single row.
		provider.minWidth = 100000;
		provider.minHeight = 1;
		shadowOf(AppWidgetManager.getInstance(launcher)).addInstalledProvider(provider);

		launcher.showWidgets();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
		// The last label of AddWidgetDialog is the entry that sends the app widget pick request,
		// as the action check below asserts.
		int more = AddWidgetDialog.labelIds.length - 1;
		grid.performItemClick(grid.getAdapter().getView(more, null, grid), more, more);
		ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
		// The id the launcher allocated travels in the pick intent; the -1 default shows when it
		// is absent.
		int appWidgetId = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		// Binding the provider to that id before the result arrives gives the launcher provider
		// info to size and inflate the view from.
		shadowOf(AppWidgetManager.getInstance(launcher)).bindAppWidgetId(appWidgetId, provider.provider);
		shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		shadowOf(Looper.getMainLooper()).idle();

		AppWidgetHostView view = findAppWidget(launcher, appWidgetId);
		assertNotNull(view);
		assertEquals(launcher.getWorkspace().getCountX(), ((ShortcutInfo) view.getTag()).spanX);
		assertEquals(1, ((ShortcutInfo) view.getTag()).spanY);
		// Counts rows of itemType 4 that carry this id; exactly one saved row is expected.
		Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
				"itemType = ? AND appWidgetId = ?", new String[]{"4", String.valueOf(appWidgetId)}, null);
		assertEquals(1, c.getCount());
		c.close();

		// A new activity loads from the database, so finding the view again shows it was restored
		// from the saved row.
		Launcher restarted = Robolectric.buildActivity(Launcher.class).setup().get();
		assertNotNull(findAppWidget(restarted, appWidgetId));
	}
}
