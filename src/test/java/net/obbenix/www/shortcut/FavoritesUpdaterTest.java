package net.obbenix.www.shortcut;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.obbenix.www.LauncherProvider;
import net.obbenix.www.LauncherSettings;

@RunWith(RobolectricTestRunner.class)
public class FavoritesUpdaterTest {

	@Test
	public void upgradeGivesRetiredShortcutsTheFreeReservedOnes() {
		Context context = RuntimeEnvironment.getApplication();
		context.deleteDatabase("launcher.db");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("launcher.db"), null);
		db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER,"
				+ " screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER,"
				+ " iconType INTEGER, extraIntent TEXT)");
		db.execSQL("CREATE TABLE workspaceScreens (_id INTEGER PRIMARY KEY, screenRank INTEGER)");
		db.execSQL("INSERT INTO favorites (_id, intent, itemType) VALUES (1, 'shortcut:appall', 1),"
				+ " (2, 'shortcut:keychangeskin', 0), (3, 'shortcut:wallpaper#Intent;end', 0)");
		db.setVersion(1);
		db.close();

		LauncherProvider provider = Robolectric.buildContentProvider(LauncherProvider.class)
				.create(LauncherSettings.AUTHORITY).get();
		Cursor c = provider.query(LauncherSettings.Favorites.CONTENT_URI, new String[]{"intent", "itemType"},
				null, null, "_id");
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			rows.append(c.getString(0)).append(' ').append(c.getInt(1)).append(';');
		}
		c.close();
		assertEquals("shortcut:appall 1;shortcut:theme 1;shortcut:feedback 1;", rows.toString());
	}
}
