/*
 * Stores the launcher's favorites and workspace screens in a SQLite database and serves them
 * through a content provider. Every call takes the table name from the first path segment and,
 * when there is a second segment, limits the call to that row id. The provider also keeps the
 * highest item id and the highest screen id in memory, so callers can get new ids without
 * querying. It refreshes these on start-up and after each insert, and resets them when the tables
 * are emptied. Changes notify observers of the Uri unless the Uri carries notify=false.
 */
package net.obbenix.www;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

import net.obbenix.www.shortcut.FavoritesUpdater;

/**
 * The favorites database (authority net.obbenix.www.settings): tables favorites and
 * workspaceScreens. Uris: content://net.obbenix.www.settings/TABLE[/ID][?notify=false].
 */
public class LauncherProvider extends ContentProvider {
	private static final String DATABASE_NAME = "launcher.db";
	static final int DATABASE_VERSION = 3;

	private DatabaseHelper openHelper;
	/**
	 * Highest favorites _id handed out or seen so far; generateNewItemId returns one past it.
	 */
	private long maxItemId;
	/**
	 * Highest screen id known, counting both workspaceScreens rows and the screens that desktop
	 * favorites point at.
	 */
	private long maxScreenId;

	@Override
	public boolean onCreate() {
		openHelper = new DatabaseHelper(getContext());
		// Opening the writable database runs DatabaseHelper.onCreate or onUpgrade when needed, so
		// the favorites updater has finished before the maxima below are read.
		SQLiteDatabase db = openHelper.getWritableDatabase();
		maxItemId = maxId(db, LauncherSettings.Favorites.TABLE_NAME);
		// A desktop item may name a screen that has no workspaceScreens row yet, so the larger of
		// the two maxima is kept. Example: screens up to 3 and favorites on screen 5 give 5, and
		// the next screen id is 6.
		maxScreenId = Math.max(maxId(db, LauncherSettings.WorkspaceScreens.TABLE_NAME),
				DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(screen), 0) FROM favorites WHERE container = ?",
						new String[]{String.valueOf(ItemInfo.CONTAINER_DESKTOP)}));
		return true;
	}

	private static long maxId(SQLiteDatabase db, String table) {
		// IFNULL turns the NULL of an empty table into 0, so the first generated id is 1.
		return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(_id), 0) FROM " + table, null);
	}

	/**
	 * Synchronized with insertRow and prepareForLayout, so an id is never handed out twice while
	 * the counter moves.
	 */
	public synchronized long generateNewItemId() {
		return ++maxItemId;
	}

	public synchronized long generateNewScreenId() {
		return ++maxScreenId;
	}

	/** Empties both tables before the default layout is written, so its ids start at 1. */
	public synchronized void prepareForLayout() {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.delete(LauncherSettings.Favorites.TABLE_NAME, null, null);
		db.delete(LauncherSettings.WorkspaceScreens.TABLE_NAME, null, null);
		maxItemId = 0;
		maxScreenId = 0;
	}

	@Override
	public String getType(Uri uri) {
		List<String> segments = uri.getPathSegments();
		// One segment names a whole table and gives the dir type; a segment plus an id gives the
		// item type.
		return (segments.size() == 1 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + segments.get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] where = where(uri, selection, selectionArgs);
		Cursor c = openHelper.getWritableDatabase().query(uri.getPathSegments().get(0), projection,
				where[0], whereArgs(where, selectionArgs), null, null, sortOrder);
		// Ties the cursor to this Uri, so the notifyChange calls below reach anyone observing it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = insertRow(uri.getPathSegments().get(0), values);
		// SQLiteDatabase.insert returns -1 on failure; in that case nothing is notified and the
		// caller gets null.
		if (rowId < 0) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, rowId);
	}

	private synchronized long insertRow(String table, ContentValues values) {
		// The row id returned for an INTEGER PRIMARY KEY is its _id, so it can raise the matching
		// in-memory maximum.
		long rowId = openHelper.getWritableDatabase().insert(table, null, values);
		if (rowId >= 0) {
			if (LauncherSettings.Favorites.TABLE_NAME.equals(table)) {
				maxItemId = Math.max(maxItemId, rowId);
			} else {
				maxScreenId = Math.max(maxScreenId, rowId);
			}
		}
		return rowId;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		String table = uri.getPathSegments().get(0);
		int count = 0;
		// One transaction for the whole batch means one commit; rows that fail to insert are
		// skipped and left out of the count.
		db.beginTransaction();
		try {
			for (ContentValues value : values) {
				if (insertRow(table, value) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Observers are notified once for the batch, even when no row went in.
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] where = where(uri, selection, selectionArgs);
		int count = openHelper.getWritableDatabase().delete(uri.getPathSegments().get(0), where[0],
				whereArgs(where, selectionArgs));
		// Observers are only told when a row was really removed.
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] where = where(uri, selection, selectionArgs);
		int count = openHelper.getWritableDatabase().update(uri.getPathSegments().get(0), values, where[0],
				whereArgs(where, selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/** {selection, row id or null}: a Uri ending in an id selects that row only. */
	private static String[] where(Uri uri, String selection, String[] selectionArgs) {
		if (uri.getPathSegments().size() == 1) {
			return new String[]{selection, null};
		}
		// The caller's selection is wrapped in brackets, so an OR inside it cannot widen the match
		// beyond the one id.
		String where = selection == null || selection.length() == 0 ? "_id = ?" : "_id = ? AND (" + selection + ")";
		return new String[]{where, uri.getPathSegments().get(1)};
	}

	/**
	 * Puts the id from the Uri in front of the caller's arguments, matching the leading "_id = ?".
	 * Example: favorites/7 with args {"5"} gives {"7", "5"}.
	 */
	private static String[] whereArgs(String[] where, String[] selectionArgs) {
		if (where[1] == null) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = where[1];
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}

	private void notifyChange(Uri uri) {
		// Only the exact value "false" silences the notification; a missing or other value still
		// notifies.
		if (!"false".equals(uri.getQueryParameter(LauncherSettings.PARAMETER_NOTIFY))) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private final Context context;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER,"
					+ " screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER,"
					+ " iconType INTEGER, extraIntent TEXT, appWidgetId INTEGER)");
			db.execSQL("CREATE TABLE workspaceScreens (_id INTEGER PRIMARY KEY, screenRank INTEGER)");
			// A freshly created database marks the first run as pending before the updater runs.
			runFavoritesUpdater(db, true);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Databases older than version 3 get the appWidgetId column before the updater runs,
			// so it works on the current schema.
			if (oldVersion < 3) {
				db.execSQL("ALTER TABLE favorites ADD COLUMN appWidgetId INTEGER");
			}
			runFavoritesUpdater(db, false);
		}

		private void runFavoritesUpdater(SQLiteDatabase db, boolean firstRun) {
			FavoritesUpdater updater = new FavoritesUpdater(context, db);
			if (firstRun) {
				updater.markFirstRunPending();
			}
			// The updater's work runs first, then its result code is read, and release comes last.
			updater.update();
			updater.getResultCode();
			updater.release();
		}
	}
}
