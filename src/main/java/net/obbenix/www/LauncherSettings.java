/*
 * Names the provider's authority, its tables and their content Uris, so callers build Uris that
 * LauncherProvider can read: table name first, then an optional row id.
 */
package net.obbenix.www;

import android.net.Uri;

/**
 * Uris of the tables of LauncherProvider.
 */
public class LauncherSettings {
	public static final String AUTHORITY = "net.obbenix.www.settings";
	public static final String PARAMETER_NOTIFY = "notify";

	/** The favorites table: _id, title, intent, container, screen, cellX, cellY, spanX, spanY, itemType, iconType, extraIntent, appWidgetId. */
	public static final class Favorites {
		public static final String TABLE_NAME = "favorites";
		/**
		 * Whole-table Uri; calls on it affect every row that matches the selection.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		public static Uri getContentUri(long id, boolean notify) {
			// Example: id 12 with notify false gives favorites/12?notify=false, which updates row
			// 12 without telling observers.
			return Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/" + id + "?" + PARAMETER_NOTIFY + "=" + notify);
		}
	}

	/** The workspaceScreens table: _id (screen id), screenRank (page order). */
	public static final class WorkspaceScreens {
		public static final String TABLE_NAME = "workspaceScreens";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	}
}
