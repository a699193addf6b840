/*
 * Lays out the first desktop screen on a shared CellGrid, marking each occupied cell with 1 and
 * throwing if a cell is already taken. build places full-width search and clock rows at the top,
 * theme and clean icons in the second-to-last row, and the store asset browser in the bottom-right
 * corner when it is in the app list. It then reserves the bottom-left cell, hands the
 * not-yet-placed apps to RecommendLayoutHelper to fill the remaining cells, and finally releases
 * that cell. The order matters because the helper places its items on the same grid array.
 */
package net.obbenix.www.layout;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.net.URISyntaxException;
import java.util.ArrayList;

import net.obbenix.www.AppInfo;
import net.obbenix.www.ItemInfo;
import net.obbenix.www.R;
import net.obbenix.www.ShortcutInfo;

public class FirstScreenLayout {
	private Context context;
	private CellGrid grid;
	private ArrayList<ShortcutInfo> shortcuts;
	private ArrayList<AppInfo> appList, usedApps;
	private RecommendLayoutHelper folderLayout;
	/**
	 * The component that createAssetBrowserShortcut looks for in appList.
	 */
	private final ComponentName vendingComponent = new ComponentName("com.android.vending",
			"com.android.vending.AssetBrowserActivity");

	/**
	 * appList is kept by reference and must be non-null, since build copies it and
	 * createAssetBrowserShortcut iterates it.
	 */
	public FirstScreenLayout(Context context, CellGrid grid, ArrayList<AppInfo> appList) {
		this.context = context;
		shortcuts = new ArrayList<ShortcutInfo>();
		this.appList = appList;
		usedApps = new ArrayList<AppInfo>();
		this.grid = grid;
	}

	/**
	 * The fixed items must mark the grid before the helper runs, so it can only use cells that are
	 * still free.
	 */
	public void build() {
		ShortcutInfo search = createSearchShortcut();
		shortcuts.add(search);
		ShortcutInfo deskClock = createClockShortcut();
		shortcuts.add(deskClock);
		ShortcutInfo theme = createThemeShortcut();
		shortcuts.add(theme);
		ShortcutInfo clean = createCleanShortcut();
		shortcuts.add(clean);
		ShortcutInfo assetBrowser = createAssetBrowserShortcut();
		if (assetBrowser != null) {
			shortcuts.add(assetBrowser);
		}
		// Blocks the bottom-left cell during computeLayout so the helper cannot put an app there.
		reserveFolderCell();
		// Copied so that removeAll does not change the caller's appList; it drops entries equal to
		// those already placed, such as the asset browser.
		ArrayList<AppInfo> freeApps = new ArrayList<AppInfo>(appList);
		freeApps.removeAll(usedApps);
		RecommendLayoutHelper folder = new RecommendLayoutHelper(freeApps, grid);
		folder.computeLayout();
		shortcuts.addAll(folder.getItems());
		usedApps.addAll(folder.getRecommendedApps());
		folderLayout = folder;
		// After the helper has finished, the reserved cell is written as -1 instead of 1.
		releaseFolderCell();
	}

	public ArrayList<ShortcutInfo> getShortcuts() {
		return shortcuts;
	}

	/**
	 * Null until build has run, because folderLayout is assigned only there.
	 */
	public ArrayList<AppInfo> getFolderApps() {
		return folderLayout != null ? folderLayout.getExtraApps() : null;
	}

	public ArrayList<AppInfo> getUsedApps() {
		return usedApps;
	}

	/**
	 * check if the cell is occupied reserve the google folder cell
	 */
	private void reserveFolderCell() {
		// The grid is indexed [x][y], so this is column 0 of the last row; a 1 already there
		// aborts the layout.
		int[][] grids = grid.getGrid();
		if (grids[0][grid.countY - 1] == 1) {
			throw new RuntimeException("initialize the first screen google folder cell is occupied");
		}
		grids[0][grid.countY - 1] = 1;
	}

	private void releaseFolderCell() {
		int[][] grids = grid.getGrid();
		grids[0][grid.countY - 1] = -1;
	}

	/**
	 * The search item spans row 0 across all countX columns, and each of its cells is checked and
	 * marked.
	 */
	public ShortcutInfo createSearchShortcut() {
		String key = "shortcut:search";
		ShortcutInfo item = new ShortcutInfo();
		item.key = key;
		Intent intent = null;
		try {
			intent = Intent.parseUri(key, 0);
		} catch (URISyntaxException e) {
		}
		item.title = context.getString(R.string.ferris_search_title);
		item.intent = intent;
		item.container = ItemInfo.CONTAINER_DESKTOP;
		item.screenId = 1;
		item.cellX = 0;
		item.cellY = 0;
		item.spanX = grid.countX;
		item.spanY = 1;
		item.itemType = 1;
		// update grid occupied info
		int[][] grids = grid.getGrid();
		// Example: countX 4 at (0,0) gives maxX 4 and maxY 1, so cells (0,0) through (3,0) are
		// marked.
		int maxX = item.spanX + item.cellX, maxY = item.spanY + item.cellY;
		for (int i = item.cellX; i < maxX; ++i) {
			for (int j = item.cellY; j < maxY; ++j) {
				if (grids[i][j] == 1) {
					throw new RuntimeException("initialize the first screen search bar widget cell is occupied");
				}
				grids[i][j] = 1;
			}
		}
		return item;
	}

	/**
	 * Same as the search item but on row 1, so the two full-width rows stack at the top.
	 */
	private ShortcutInfo createClockShortcut() {
		String key = "shortcut:deskclock";
		ShortcutInfo item = new ShortcutInfo();
		item.key = key;
		Intent intent = null;
		try {
			intent = Intent.parseUri(key, 0);
		} catch (URISyntaxException e) {
		}
		item.title = context.getString(R.string.ferris_deskclock_title);
		item.intent = intent;
		item.container = ItemInfo.CONTAINER_DESKTOP;
		item.screenId = 1;
		item.cellX = 0;
		item.cellY = 1;
		item.spanX = grid.countX;
		item.spanY = 1;
		item.itemType = 1;
		// update grid occupied info
		int[][] grids = grid.getGrid();
		int maxX = item.spanX + item.cellX, maxY = item.spanY + item.cellY;
		for (int i = item.cellX; i < maxX; ++i) {
			for (int j = item.cellY; j < maxY; ++j) {
				if (grids[i][j] == 1) {
					throw new RuntimeException("initialize the first screen clock weather widget cell is occupied");
				}
				grids[i][j] = 1;
			}
		}
		return item;
	}

	/**
	 * Put the theme shortcut at cell (0, countY - 2) of the first screen layout
	 * 
	 * @return the theme shortcut
	 */
	private ShortcutInfo createThemeShortcut() {
		String key = "shortcut:theme";
		ShortcutInfo item = new ShortcutInfo();
		item.key = key;
		Intent intent = null;
		try {
			intent = Intent.parseUri(key, 0);
		} catch (URISyntaxException e) {
		}
		item.title = context.getString(R.string.ferris_theme_title);
		item.intent = intent;
		item.container = ItemInfo.CONTAINER_DESKTOP;
		item.screenId = 1;
		item.cellX = 0;
		// Example: countY 5 puts the theme icon in row 3, directly above the reserved folder cell
		// in row 4.
		item.cellY = grid.countY - 2;
		item.spanX = 1;
		item.spanY = 1;
		item.itemType = 1;
		// update grid occupied info
		int[][] grids = grid.getGrid();
		int maxX = item.spanX + item.cellX, maxY = item.spanY + item.cellY;
		for (int i = item.cellX; i < maxX; ++i) {
			for (int j = item.cellY; j < maxY; ++j) {
				if (grids[i][j] == 1) {
					throw new RuntimeException("initialize the first screen personalize cell is occupied");
				}
				grids[i][j] = 1;
			}
		}
		return item;
	}

	/**
	 * Put the clean shortcut at cell (countX - 1, countY - 2) of the first screen layout
	 * 
	 * @return the clean shortcut
	 */
	private ShortcutInfo createCleanShortcut() {
		String key = "shortcut:clean";
		ShortcutInfo item = new ShortcutInfo();
		item.key = key;
		Intent intent = null;
		try {
			intent = Intent.parseUri(key, 0);
		} catch (URISyntaxException e) {
		}
		item.title = context.getString(R.string.ferris_clean_title);
		item.intent = intent;
		item.container = ItemInfo.CONTAINER_DESKTOP;
		item.screenId = 1;
		// Same row as the theme icon, at the opposite end.
		item.cellX = grid.countX - 1;
		item.cellY = grid.countY - 2;
		item.spanX = 1;
		item.spanY = 1;
		item.itemType = 1;
		// update grid occupied info
		int[][] grids = grid.getGrid();
		int maxX = item.spanX + item.cellX, maxY = item.spanY + item.cellY;
		for (int i = item.cellX; i < maxX; ++i) {
			for (int j = item.cellY; j < maxY; ++j) {
				if (grids[i][j] == 1) {
					throw new RuntimeException("initialize the first screen clean cell is occupied");
				}
				grids[i][j] = 1;
			}
		}
		return item;
	}

	/**
	 * if there is google app asset browser then create app asset browser shortcut
	 * 
	 * @return the shortcut, or null if the asset browser is not in the app list
	 */
	private ShortcutInfo createAssetBrowserShortcut() {
		// Only the first matching app is used. It is added to usedApps before build computes the
		// free list, so the helper does not place it again. Unlike the other items it keeps
		// itemType 0, and it occupies the bottom-right cell, across the row from the reserved
		// folder cell.
		ShortcutInfo ret = null;
		for (AppInfo app : appList) {
			if (vendingComponent.equals(app.component)) {
				usedApps.add(app);
				ret = app.makeShortcut();
				ret.container = ItemInfo.CONTAINER_DESKTOP;
				ret.screenId = 1;
				ret.cellX = grid.countX - 1;
				ret.cellY = grid.countY - 1;
				ret.spanX = 1;
				ret.spanY = 1;
				ret.itemType = 0;
				// update grid occupied info
				int[][] grids = grid.getGrid();
				int maxX = ret.spanX + ret.cellX, maxY = ret.spanY + ret.cellY;
				for (int i = ret.cellX; i < maxX; ++i) {
					for (int j = ret.cellY; j < maxY; ++j) {
						if (grids[i][j] == 1) {
							throw new RuntimeException("initialize the first screen clean cell is occupied");
						}
						grids[i][j] = 1;
					}
				}
				break;
			}
		}
		return ret;
	}
}
