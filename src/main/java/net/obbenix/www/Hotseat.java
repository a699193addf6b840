/*
 * Makes a one-row cell grid that serves as the dock and marks it as the hotseat. A dock item's
 * screen value is just its column index, so cellY is not used.
 */
package net.obbenix.www;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The dock below the pages: one row of cells. A dock item's screen is its cell index.
 */
public class Hotseat extends CellLayout {
	public static final int CELL_COUNT = 4;

	public Hotseat(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIsHotseat(true);
		setGridSize(CELL_COUNT, 1);
	}

	public long getScreenFromCell(int cellX, int cellY) {
		return cellX;
	}
}
