/*
 * Holds one row of the favorites table in memory, with id -1 until it is written. writeToValues
 * and putCellValues split the columns, so a caller can write the item with a cell other than the
 * one stored in its fields.
 */
package net.obbenix.www;

import android.content.ContentValues;
import android.content.Context;

/**
 * One item of the favorites table: an app or built-in shortcut, or a folder, on a desktop page
 * (container -100), in the dock (container -101) or inside a folder (container = folder id).
 */
public class ItemInfo {
	public static final long CONTAINER_DESKTOP = -100L;
	public static final long CONTAINER_DOCK = -101L;

	/** Row id in the favorites table, -1 until written. */
	public long id = -1;
	/** 0 app, 1 built-in shortcut ("shortcut:..."), 2 folder, 4 app widget (of appWidgetId). */
	public int itemType;
	/** The AppWidgetHost's id of an app widget item. */
	public int appWidgetId = -1;
	public long container = -1;
	/** Desktop: id of the page (workspaceScreens._id). Dock: the cell index. */
	public long screenId = -1;
	public int cellX = -1;
	public int cellY = -1;
	public int spanX = 1;
	public int spanY = 1;
	public CharSequence title;

	/** Writes every column but _id and the cell. */
	public void writeToValues(Context context, ContentValues values) {
		values.put("itemType", itemType);
		values.put("appWidgetId", appWidgetId);
		values.put("container", container);
		values.put("screen", screenId);
		values.put("spanX", spanX);
		values.put("spanY", spanY);
		values.put("title", title != null ? title.toString() : null);
	}

	public void putCellValues(ContentValues values, int cellX, int cellY) {
		values.put("cellX", cellX);
		values.put("cellY", cellY);
	}
}
