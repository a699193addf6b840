/*
 * Turns a grid preference string into column and row counts, and converts fixed dp metrics into
 * pixels with the display density. The constructor also writes the icon size into IconSize's
 * static fields, so every icon drawn afterwards uses it.
 */
package net.obbenix.www;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Desktop grid size from the grid preference (mapped as grid/WorkspaceGridHelper maps it) and the
 * icon metrics in pixels.
 */
public class GridConfig {
	public final String gridMode;
	public final int numColumns;
	public final int numRows;
	/** Cells of one page. */
	public final int cellCount;
	public final int cellGap;
	public final int iconSizePx;
	public final int iconDrawablePaddingPx;

	public GridConfig(Context context, String gridMode) {
		this.gridMode = gridMode;
		switch (gridMode) {
			// Any unknown mode string falls through to the default 4 by 4 grid.
			case "grid4x5":
				numColumns = 5;
				numRows = 4;
				break;
			case "grid5x5":
				numColumns = 5;
				numRows = 5;
				break;
			case "grid5x6":
				numColumns = 5;
				numRows = 6;
				break;
			default:
				numColumns = 4;
				numRows = 4;
				break;
		}
		cellCount = numColumns * numRows;
		float density = context.getResources().getDisplayMetrics().density;
		// Metrics are given in dp and scaled by density and truncated. Example: at density 2, the
		// 48 dp icon is 96 px.
		cellGap = (int) (8 * density);
		iconSizePx = (int) (48 * density);
		iconDrawablePaddingPx = (int) (4 * density);
		IconSize.width = iconSizePx;
		IconSize.height = iconSizePx;
	}

	public static String readGridMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				context.getString(R.string.preference_key_grid), context.getString(R.string.preference_default_grid));
	}

	public int calculateCellWidth(int widthSize, int countX) {
		return widthSize / countX;
	}

	public int calculateCellHeight(int heightSize, int countY) {
		return heightSize / countY;
	}
}
