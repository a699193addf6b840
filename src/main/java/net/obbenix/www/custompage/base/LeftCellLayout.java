/*
 * The custom page placed to the left of the first screen; it adds nothing to CellLayout beyond its
 * own type, by which the launcher tells the page apart.
 */
package net.obbenix.www.custompage.base;

import android.content.Context;

import net.obbenix.www.CellLayout;

/**
 * The custom page left of the first screen. Workspace gestures are off while it shows.
 */
public class LeftCellLayout extends CellLayout {

	public LeftCellLayout(Context context) {
		super(context);
	}
}
