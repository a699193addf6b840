/*
 * Builds a starting home-screen layout for a list of apps and queues one database row for each
 * placed item. reloadLayout first fills screen one with DockLayout and then FirstScreenLayout on a
 * shared CellGrid. It then hands the leftover apps to AppGrouper and places each group either as
 * loose desktop shortcuts or inside a folder. Screens are added on demand by newGrid, and
 * findFreeCell claims cells in order across them. Every placed item goes to items and its
 * ContentValues to pendingValues. Nothing is written until flushPendingValues bulk-inserts the
 * queue.
 */
package net.obbenix.www.layout;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.obbenix.www.AppContext;
import net.obbenix.www.AppInfo;
import net.obbenix.www.ItemInfo;
import net.obbenix.www.AppList;
import net.obbenix.www.FolderInfo;
import net.obbenix.www.GridConfig;
import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherSettings;
import net.obbenix.www.ShortcutInfo;
import net.obbenix.www.group.AppGrouper;

/**
 * app 排列, 分组，写入数据库
 */
public class AppLayout {
	
	/**
	 * Callbacks fired from reloadLayout and flushPendingValues. The end callback fires once all
	 * rows are queued, not once they are written. The error callback carries a short message when
	 * there are no apps or when the bulk insert comes up short.
	 */
	public interface LayoutListener {
		public void onLayoutStart();
		public void onLayoutEnd();
		public void onLayoutError(String errInfo);
	}

	/**
	 * Grid size used for every screen. It is read once from GridConfig in the constructor, so a
	 * later config change is not seen by this instance.
	 */
	private int columns, rows;
	private Context context;
	private ArrayList<ItemInfo> items;
	/**
	 * screenIds and cellGrids are index-aligned: newGrid appends to both, so cellGrids.get(i) is
	 * the grid of the screen with id screenIds.get(i).
	 */
	private ArrayList<Long> screenIds;
	/**
	 * Rows waiting for flushPendingValues. They stay queued after a failed insert and are cleared
	 * only by a complete insert or by the next reloadLayout.
	 */
	private ArrayList<ContentValues> pendingValues;
	private ArrayList<AppInfo> apps;
	private ArrayList<CellGrid> cellGrids;
	private LayoutListener listener;
	
	public AppLayout(Context context, AppList apps) {
		this.context = context;
		// Copies the element list, so later adds or removes on apps.data do not change what gets
		// laid out.
		this.apps = new ArrayList<AppInfo>(apps.data);
		final GridConfig grid = AppContext.getInstance().getGridManager().getGridConfig();
		this.columns = grid.numColumns;
		this.rows = grid.numRows;
		this.items = new ArrayList<ItemInfo>();
        this.screenIds = new ArrayList<Long>();
        this.pendingValues = new ArrayList<ContentValues>();
        this.cellGrids = new ArrayList<CellGrid>();
	}
	
	/**
	 * 先排列第一屏，再把剩下的 app 分组并排列到后续屏幕
	 */
	public void reloadLayout() {
		// Without a context nothing happens, not even onLayoutStart.
		if (context == null) return;
		
		if (listener != null) listener.onLayoutStart();
		AppContext.getLauncherProvider().prepareForLayout();
		
		// Each run starts from empty lists, so a repeated call does not stack screens, items or
		// rows on top of the previous result.
		if (items == null) items = new ArrayList<ItemInfo>();
		else items.clear();
		
		if (screenIds == null) screenIds = new ArrayList<Long>();
		else screenIds.clear();
		
		if (pendingValues == null) pendingValues = new ArrayList<ContentValues>();
		else pendingValues.clear();
		
		if (cellGrids == null) cellGrids = new ArrayList<CellGrid>();
		else cellGrids.clear();
		
		// With no apps, the error callback fires instead of onLayoutEnd and no screen is created.
		if (apps != null && apps.size() > 0) {
			// This removes every app it places from appsLeft, so temp below holds only the leftovers
			// still to be grouped. apps itself stays whole for a repeated call.
			ArrayList<AppInfo> appsLeft = new ArrayList<AppInfo>(apps);
			layoutItemsToFirstScreen(appsLeft);
			ArrayList<ItemInfo> temp = new ArrayList<ItemInfo>();
			temp.addAll(appsLeft);
			
			if (!appsLeft.isEmpty()) {
				autoGroup(context, temp);
			}
			
			// The caller still has to call flushPendingValues to store the queued rows.
			if (listener != null) listener.onLayoutEnd();
		} else {
			if (listener != null) listener.onLayoutError("no apps be loaded");
		}

	}
	
	/**
	 * 把排列后的 list 数据项写入数据库
	 */
	public boolean flushPendingValues() {
		// Returns false both when there is nothing to write and when the insert fails; only the
		// failure reports an error.
		if (pendingValues != null && pendingValues.size() > 0) {
			ContentValues[] values = new ContentValues[pendingValues.size()];
            pendingValues.toArray(values);
            final int n = values.length;
            final int ret = AppContext.getLauncherProvider().bulkInsert(LauncherSettings.Favorites.CONTENT_URI, values);
            // Any count short of n counts as failure, and the whole queue is left in place.
            if (ret == n) {
            	pendingValues.clear();
            	return true;
            } else {
            	if (listener != null) listener.onLayoutError("write item to database error");
            }
		}
		
		return false;
	}
	
	public void setLayoutCallBack(LayoutListener callBack) {
		this.listener = callBack;
	}
	
	public ArrayList<ItemInfo> getItems() {
		return items;
	}
	
	public ArrayList<Long> getScreenIds() {
		return screenIds;
	}
	
	/**
	 * Dock placement runs before first-screen placement, and each step's used apps are dropped
	 * from appsList before the next, so FirstScreenLayout only sees what the dock left. Both
	 * builders share one grid.
	 */
	public void layoutItemsToFirstScreen(ArrayList<AppInfo> appsList) {
		
		// This is always screen index 0, since reloadLayout cleared screenIds just before.
		CellGrid cellGrid = newGrid();
		
		DockLayout dockLayout = new DockLayout(context, cellGrid, appsList);
		dockLayout.build();
		
		// remove the used apps.
		for (AppInfo appInfo : dockLayout.getUsedApps()) {
			if (appsList.contains(appInfo)) {
				appsList.remove(appInfo);
			}
		}
		        
		FirstScreenLayout firstScreenLayout = new FirstScreenLayout(context, cellGrid, appsList);
		firstScreenLayout.build();
		
		// remove the used apps.
		for (AppInfo appInfo : firstScreenLayout.getUsedApps()) {
			if (appsList.contains(appInfo)) {
				appsList.remove(appInfo);
			}
		}
        
        ArrayList<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
        shortcuts.addAll(dockLayout.getShortcuts());
        shortcuts.addAll(firstScreenLayout.getShortcuts());
        
		for (ShortcutInfo shortInfo : shortcuts) {
			ContentValues values = new ContentValues();
			// itemType 1 rows are built field by field by fillValues, which also assigns the id.
			// Any other type serialises itself and gets a fresh id here, with its cell values put
			// last.
			if (shortInfo.itemType == 1) {
				// 按照自动布局生成的数据逐项写入
				fillValues(shortInfo, values);
				pendingValues.add(values);

			} else {
				// 其他类型的项由自身写入数据
				shortInfo.writeToValues(context, values);
				final long newId = AppContext.getLauncherProvider().generateNewItemId();
				shortInfo.id = newId;
				values.put("_id", newId);
				shortInfo.putCellValues(values, shortInfo.cellX, shortInfo.cellY);
				pendingValues.add(values);
			}

			items.add(shortInfo);
		}
		
		ArrayList<AppInfo> folderApps = firstScreenLayout.getFolderApps();
		if (folderApps != null && folderApps.size() > 0) {
			// 把用过的文件夹内的app 拉到 app list 的第一项进行分组。
			for (int i = folderApps.size() - 1; i >= 0; i --) {
				AppInfo app = folderApps.get(i);
				if (appsList.contains(app)) {
					if (appsList.remove(app)) {
						appsList.add(0, app);
					}
				}
			}
		}

	}
	
	/**
	 * 自动分组并排列
	 */
	public void autoGroup(Context context, ArrayList<ItemInfo> infos) {
		if (infos.isEmpty()) return;
        AppGrouper grouper = new AppGrouper(context);
        // group returns posteriors, which are placed after all groups. It also fills groupedItems,
        // mapping a group type to its items, and folderIds, mapping a type to a folder id.
        ArrayList<ItemInfo> posteriors = grouper.group(infos);
        
        AppInfo info = null;
        ShortcutInfo shortcut = null;
		if (grouper.groupedItems != null && grouper.groupedItems.size() > 0) {
			Set<Map.Entry<Integer, List<ItemInfo>>> entries = grouper.groupedItems.entrySet();
			for (Map.Entry<Integer, List<ItemInfo>> entry : entries) {
				Object value = entry.getValue();
				// Only ArrayList values are handled; a group stored in any other List type is
				// skipped.
				if (value instanceof ArrayList) {
					ArrayList<ItemInfo> list = (ArrayList<ItemInfo>) value;
					if (list.size() > 0) {
						// the key is the group type.
						int type = entry.getKey().intValue();
						if (type == AppGrouper.TYPE_DESKTOP) {
							// items placed directly on the desktop
							for (ItemInfo temp : list) {
								if (temp instanceof ShortcutInfo) {
									shortcut = (ShortcutInfo) temp;
								} else if (temp instanceof AppInfo) {
									info = (AppInfo) temp;
									shortcut = info.makeShortcut();
								} else {
									continue;
								}
								
								// Clears any source bounds on the intent before it is serialised
								// into the row.
								if (shortcut.intent != null) {
									shortcut.intent.setSourceBounds(null);
								}
								
								// findFreeCell must run before the screen id is read, because a
								// full last screen makes it append a new one, which lastScreen()
								// then points at. With one full screen, findFreeCell(0) recurses
								// to index 1, creates that screen and returns (0, 0) there.
								int[] pos = findFreeCell(lastScreen());
								long screen = screenIds.get(lastScreen());
								ContentValues values = new ContentValues();
								shortcut.container = ItemInfo.CONTAINER_DESKTOP;
								shortcut.cellX = pos[0];
								shortcut.cellY = pos[1];
								shortcut.screenId = screen;
								shortcut.writeToValues(context, values);
								// Each row gets a freshly generated item id, stored both on the
								// shortcut and as _id.
								final long id = AppContext.getLauncherProvider().generateNewItemId();
								shortcut.id = id;
								values.put("_id", id);
								shortcut.putCellValues(values, shortcut.cellX, shortcut.cellY);
								
								pendingValues.add(values);
								items.add(shortcut);
							}
							
						} else {
							// folder type
							long folderId = -1L;
							// group include some folder, use the match type to find is the folder is exist ? and get the folder id.
							if (grouper.folderIds.containsKey(type)) {
								folderId = grouper.folderIds.get(type);
							}
							
							// A stored negative id is treated like a missing folder. addFolder
							// queues the folder row before any member row, so in the bulk insert
							// the folder comes before its contents.
							if (folderId < 0) {
								// the folder is not exist , so we create it and return the id.
								folderId = addFolder(type, lastScreen());
								grouper.folderIds.put(type, folderId);
							} 

							for (ItemInfo temp : list) {
								if (temp instanceof ShortcutInfo) {
									shortcut = (ShortcutInfo) temp;
								} else if (temp instanceof AppInfo) {
									shortcut = ((AppInfo) temp).makeShortcut();
								} else {
									continue;
								}
								
								ContentValues values = new ContentValues();
								// Members take the folder id as container and -1 for cell and
								// screen, so they claim no grid cell.
								shortcut.container = folderId;
								shortcut.cellX = -1;
								shortcut.cellY = -1;
								shortcut.screenId = -1;
								shortcut.writeToValues(context, values);
								final long id = AppContext.getLauncherProvider().generateNewItemId();
								shortcut.id = id;
								values.put("_id", id);
								shortcut.putCellValues(values, shortcut.cellX, shortcut.cellY);
								pendingValues.add(values);
								
								items.add(shortcut);
							}
						}
					}
				}

			}
		}
		
		// Posteriors come after every group, so they take the cells that follow the loose
		// shortcuts and folders.
		if (posteriors.size() > 0) {
            for (ItemInfo temp : posteriors) {
                // Add the application shortcut

                if (temp instanceof ShortcutInfo) {
                    shortcut = (ShortcutInfo) temp;
                } else if (temp instanceof AppInfo) {
						shortcut = ((AppInfo) temp).makeShortcut();
				} else {
					continue;
				}
				
				// find free cell to hold this item
                int[] pos = findFreeCell(lastScreen());
				long screen = screenIds.get(lastScreen());

				if (shortcut.intent != null) {
					shortcut.intent.setSourceBounds(null);
				}
				ContentValues values = new ContentValues();
				shortcut.container = ItemInfo.CONTAINER_DESKTOP;
				shortcut.cellX = pos[0];
				shortcut.cellY = pos[1];
				shortcut.screenId = screen;
				shortcut.writeToValues(context, values);
				final long id = AppContext.getLauncherProvider().generateNewItemId();
				shortcut.id = id;
				values.put("_id", id);
				shortcut.putCellValues(values, shortcut.cellX, shortcut.cellY);
				
				pendingValues.add(values);
				items.add(shortcut);
            }
        }

	}
	
	/**
	 * Always appends, so the new grid's index equals the previous screen count; the screen id
	 * comes from the provider, not from the index.
	 */
	public CellGrid newGrid() {
		final long id = AppContext.getLauncherProvider().generateNewScreenId();
		screenIds.add(id);
		CellGrid cellGrid = new CellGrid(id,  columns, rows);
		cellGrids.add(cellGrid);
		return cellGrid;
	}
	
	/* 当前最后一个screen 的index */
	public int lastScreen() {
		// Returns 0 even when no screen exists; findFreeCell(0) then creates the first one.
		return Math.max(0, screenIds.size() - 1);
	}
	
	/* find the free cell from the screen pointed by the parameter. */
	public int[] findFreeCell(int screenIndex) {
		int[] pos = new int[2];
		
		CellGrid grid = null;
		// An index at or past the end makes a new screen, which is appended at the end rather than
		// at screenIndex.
		if (screenIndex < cellGrids.size()) {
			grid = cellGrids.get(screenIndex);
		}
		if (grid == null) {
			grid = newGrid();
		}
		
		int[][] grids = grid.getGrid();
		// Scans row by row, left to right. A value of -1 marks a free cell, and the found cell is
		// set to 1 so the next call skips it. On a 4-column grid with (0,0) and (1,0) taken, the
		// result is (2,0).
		for (int y = 0; y < grid.countY; y++) {
			for (int x = 0; x < grid.countX; x++) {
				if (grids[x][y] == -1) {
					pos[0] = x;
					pos[1] = y;
					grids[x][y] = 1;
					return pos;
				}
			}
		}
		
		// no free cell , recursion;
		return findFreeCell(screenIndex + 1);
	}
	
	/* create a folder and add it to the screen : pointed by index, and type define the title text. */
	public long addFolder(int type, int screenIndex) {
		// The screen id is read from the last screen. That matches the found cell only when
		// screenIndex is the last screen, which is what autoGroup passes.
		int[] pos = findFreeCell(screenIndex);
		long screen = screenIds.get(lastScreen());
		
		FolderInfo folderInfo = new FolderInfo();
		folderInfo.container = ItemInfo.CONTAINER_DESKTOP;
		folderInfo.cellX = pos[0];
		folderInfo.cellY = pos[1];
		folderInfo.folderType = type;
		if (context instanceof Launcher
				&& screen < 0
				&& folderInfo.container == ItemInfo.CONTAINER_DOCK) {
			folderInfo.screenId = ((Launcher) context).getHotseat().getScreenFromCell(folderInfo.cellX, folderInfo.cellY);
		} else {
			folderInfo.screenId = screen;
		}
		
		ContentValues values = new ContentValues();
		folderInfo.title = AppGrouper.getFolderTitle(type, context);
		folderInfo.writeToValues(context, values);
		final long id = AppContext.getLauncherProvider().generateNewItemId();
		folderInfo.id = id;
		values.put("_id", id);
		folderInfo.putCellValues(values, folderInfo.cellX, folderInfo.cellY);
		
		pendingValues.add(values);
		items.add(folderInfo);
		// autoGroup uses the returned id as the container of the group's members.
		return folderInfo.id;
	}
	
	/* fill values with shortcut's attributes. */
	private void fillValues(ShortcutInfo shortcutInfo, ContentValues values) {
		String uri = null;
		// The intent is stored as its toUri(0) string, or null when there is no intent.
		if (shortcutInfo.intent != null && shortcutInfo.intent.getComponent() != null) {
			uri = shortcutInfo.intent.toUri(0);
		} else if (shortcutInfo.intent != null) {
			uri = shortcutInfo.intent.toUri(0);
		}
		// A null title is stored as null rather than as the text of the word.
		values.put("title", shortcutInfo.title != null ? shortcutInfo.title.toString() : null);
		values.put("intent", uri);
		values.put("cellX", shortcutInfo.cellX);
		values.put("cellY", shortcutInfo.cellY);
		values.put("spanX", shortcutInfo.spanX);
		values.put("spanY", shortcutInfo.spanY);
		values.put("container", shortcutInfo.container);
		values.put("itemType", shortcutInfo.itemType);
		values.put("screen", shortcutInfo.screenId);
		values.put("extraIntent", shortcutInfo.extraIntent);
		values.put("iconType", 1);
		// The id is assigned here, so callers must not generate another one for these rows.
		final long id = AppContext.getLauncherProvider().generateNewItemId();
		shortcutInfo.id = id;
		values.put("_id", id);
	}

}
