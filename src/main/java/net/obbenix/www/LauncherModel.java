/*
 * Keeps the installed launchable apps and loads the favorites and workspaceScreens tables.
 * startLoader reads the apps first, writes the default AppLayout only when favorites has no rows,
 * then loads the items and screens and hands them to Callbacks.bindWorkspace synchronously. The
 * static lists workspaceItems and allApps are shared with other code; loading replaces them, and
 * deleteIconObj and addItemToDatabase keep them in step with the database. Package broadcasts
 * refresh the app list.
 */
package net.obbenix.www;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import net.obbenix.www.appslist.AppsChangedEvent;
import net.obbenix.www.appslist.EventBus;
import net.obbenix.www.component.WidgetManager;
import net.obbenix.www.layout.AppLayout;
import net.obbenix.www.layout.LauncherComponentMatcher;

/**
 * Loads the installed apps and the favorites database. On the first start (no favorites yet) it
 * writes the default layout of AppLayout first.
 */
public class LauncherModel {

	/** What the Launcher shows; called on the thread that called startLoader. */
	public interface Callbacks {
		/**
		 * @param screenIds the desktop pages' screen ids in page order
		 * @param items the items of container -100 (desktop) and -101 (dock): ShortcutInfo and
		 *              FolderInfo, each folder with its contents
		 */
		void bindWorkspace(ArrayList<Long> screenIds, ArrayList<ItemInfo> items);
	}

	/** The desktop items (container -100) as last loaded. */
	public static ArrayList<ModelItemInfo> workspaceItems = new ArrayList<ModelItemInfo>();
	/** The installed apps, as allAppsList.data. */
	public static ArrayList<ModelItemInfo> allApps = new ArrayList<ModelItemInfo>();

	public final AppList allAppsList = new AppList();
	private final Context context;

	public LauncherModel(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry package data, and the filter matches them only when this scheme
		// is declared.
		filter.addDataScheme("package");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadAllApps();
				EventBus.getBus().post(new AppsChangedEvent());
			}
		}, filter);
	}

	public void startLoader(Callbacks callbacks) {
		// Apps are loaded first because the default layout is built from them.
		loadAllApps();
		if (isWorkspaceEmpty()) {
			// the launcher's own entry is not placed on its home screen
			AppList layoutApps = new AppList();
			LauncherComponentMatcher matcher = new LauncherComponentMatcher();
			for (AppInfo app : allAppsList.data) {
				if (!matcher.isLauncher(app.component)) {
					layoutApps.data.add(app);
				}
			}
			AppLayout layout = new AppLayout(context, layoutApps);
			layout.reloadLayout();
			// The screens are saved only when the layout reports that it wrote rows.
			if (layout.flushPendingValues()) {
				saveScreens(layout.getScreenIds());
			}
		}
		ArrayList<ItemInfo> items = loadWorkspace();
		callbacks.bindWorkspace(new ArrayList<Long>(loadWorkspaceScreens(context).values()), items);
	}

	void loadAllApps() {
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = context.getPackageManager();
		allAppsList.data.clear();
		for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
			allAppsList.data.add(new AppInfo(new ComponentName(info.activityInfo.packageName,
					info.activityInfo.name), info.loadLabel(pm)));
		}
		allApps = new ArrayList<ModelItemInfo>(allAppsList.data);
	}

	private boolean isWorkspaceEmpty() {
		Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				new String[]{"_id"}, null, null, null);
		try {
			// A null cursor counts as empty, which leads to the default layout being written.
			return c == null || c.getCount() == 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void saveScreens(ArrayList<Long> screenIds) {
		ContentValues[] values = new ContentValues[screenIds.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = new ContentValues();
			values[i].put("_id", screenIds.get(i));
			// Rank is the list position, so the pages keep the layout's order.
			values[i].put("screenRank", i);
		}
		context.getContentResolver().bulkInsert(LauncherSettings.WorkspaceScreens.CONTENT_URI, values);
	}

	private ArrayList<ItemInfo> loadWorkspace() {
		ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
		ArrayList<ShortcutInfo> folderItems = new ArrayList<ShortcutInfo>();
		HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
		ArrayList<ModelItemInfo> desktop = new ArrayList<ModelItemInfo>();
		// Rows are read in _id order. A folder row can come after its children, so children are
		// collected first and attached after the loop.
		Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				ModelItemInfo item;
				if (c.getInt(c.getColumnIndexOrThrow("itemType")) == 2) {
					FolderInfo folder = new FolderInfo();
					folders.put(c.getLong(c.getColumnIndexOrThrow("_id")), folder);
					item = folder;
				} else {
					ShortcutInfo shortcut = new ShortcutInfo();
					String uri = c.getString(c.getColumnIndexOrThrow("intent"));
					if (uri != null) {
						try {
							shortcut.intent = Intent.parseUri(uri, 0);
						} catch (URISyntaxException e) {
							// A row whose intent does not parse is skipped entirely.
							continue;
						}
						int start = uri.indexOf("shortcut:");
						if (start >= 0) {
							int end = uri.indexOf('#', start);
							// The key runs from "shortcut:" up to the next '#', or to the end of
							// the string. Example: "shortcut:x#Intent;end" gives "shortcut:x".
							shortcut.key = end > start ? uri.substring(start, end) : uri.substring(start);
						}
					}
					shortcut.intentUri = uri;
					shortcut.extraIntent = c.getString(c.getColumnIndexOrThrow("extraIntent"));
					item = shortcut;
				}
				item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
				item.itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
				item.appWidgetId = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
				item.title = c.getString(c.getColumnIndexOrThrow("title"));
				item.container = c.getLong(c.getColumnIndexOrThrow("container"));
				item.screenId = c.getLong(c.getColumnIndexOrThrow("screen"));
				item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
				item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
				item.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
				item.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
				if (item.container == ItemInfo.CONTAINER_DESKTOP || item.container == ItemInfo.CONTAINER_DOCK) {
					if (item instanceof ShortcutInfo) {
						((ShortcutInfo) item).isDock = item.container == ItemInfo.CONTAINER_DOCK;
					}
					if (item.container == ItemInfo.CONTAINER_DESKTOP) {
						desktop.add(item);
					}
					items.add(item);
				} else if (item instanceof ShortcutInfo) {
					folderItems.add((ShortcutInfo) item);
				}
			}
		} finally {
			c.close();
		}
		for (ShortcutInfo shortcut : folderItems) {
			FolderInfo folder = folders.get(shortcut.container);
			// Content whose folder was not loaded is dropped.
			if (folder != null) {
				folder.contents.add(shortcut);
			}
		}
		workspaceItems = desktop;
		return items;
	}

	/** Screen rank -> screen id, from the workspaceScreens table. */
	public static TreeMap<Integer, Long> loadWorkspaceScreens(Context context) {
		TreeMap<Integer, Long> screens = new TreeMap<Integer, Long>();
		Cursor c = context.getContentResolver().query(LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null, null, null);
		try {
			while (c.moveToNext()) {
				// The TreeMap keeps the pages sorted by rank; if two rows share a rank, the later
				// one overwrites the earlier.
				screens.put(c.getInt(c.getColumnIndexOrThrow("screenRank")), c.getLong(c.getColumnIndexOrThrow("_id")));
			}
		} finally {
			c.close();
		}
		return screens;
	}

	public static void moveItemInDatabase(Context context, ItemInfo item, long container, long screenId, int cellX, int cellY) {
		// The in-memory fields are updated along with the row, so the item and the database agree.
		item.container = container;
		item.screenId = screenId;
		item.cellX = cellX;
		item.cellY = cellY;
		ContentValues values = new ContentValues();
		values.put("container", container);
		values.put("screen", screenId);
		item.putCellValues(values, cellX, cellY);
		context.getContentResolver().update(LauncherSettings.Favorites.getContentUri(item.id, false), values, null, null);
	}

	/** Drops the item from the loaded lists, after its row was deleted. */
	public void deleteIconObj(long id) {
		// Walks backwards so that a removal does not shift entries still to be visited; it only
		// searches folders that are desktop entries.
		for (int i = workspaceItems.size() - 1; i >= 0; i--) {
			ModelItemInfo item = workspaceItems.get(i);
			if (item.id == id) {
				workspaceItems.remove(i);
			} else if (item instanceof FolderInfo) {
				for (int j = ((FolderInfo) item).contents.size() - 1; j >= 0; j--) {
					if (((FolderInfo) item).contents.get(j).id == id) {
						((FolderInfo) item).contents.remove(j);
					}
				}
			}
		}
	}

	/** Appends a new empty page; returns its screen id. */
	public long createNewScreen(Context context) {
		long screenId = AppContext.getLauncherProvider().generateNewScreenId();
		ContentValues values = new ContentValues();
		values.put("_id", screenId);
		// The new rank is the current page count, so the page is appended at the end when ranks
		// run from 0 to n-1.
		values.put("screenRank", loadWorkspaceScreens(context).size());
		context.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, values);
		// When called from the Launcher, the page view is added at once rather than waiting for a
		// reload.
		if (context instanceof Launcher && ((Launcher) context).getWorkspace() != null) {
			((Launcher) context).getWorkspace().addScreen(screenId);
		}
		return screenId;
	}

	/** A built-in shortcut ("shortcut:..." key; null for an app widget) at the given place, not yet in the database. */
	public ShortcutInfo createShortcutInfo(Launcher launcher, String key, int container, long screenId,
			int cellX, int cellY, int spanX, int spanY) {
		ShortcutInfo item = new ShortcutInfo();
		item.key = key;
		try {
			item.intent = key != null ? Intent.parseUri(key, 0) : null;
		} catch (URISyntaxException e) {
			// A key that does not parse yields null, which callers must handle.
			return null;
		}
		item.title = key != null ? WidgetManager.getTitle(launcher, key) : null;
		item.itemType = 1;
		item.container = container;
		item.screenId = screenId;
		item.cellX = cellX;
		item.cellY = cellY;
		item.spanX = spanX;
		item.spanY = spanY;
		return item;
	}

	public void addItemToDatabase(Context context, ShortcutInfo item, boolean notify) {
		// The id is generated before the insert, so the _id column and item.id are always the
		// same.
		item.id = AppContext.getLauncherProvider().generateNewItemId();
		ContentValues values = new ContentValues();
		item.writeToValues(context, values);
		item.putCellValues(values, item.cellX, item.cellY);
		values.put("_id", item.id);
		ContentResolver cr = context.getContentResolver();
		cr.insert(LauncherSettings.Favorites.CONTENT_URI.buildUpon()
				.appendQueryParameter(LauncherSettings.PARAMETER_NOTIFY, String.valueOf(notify)).build(), values);
		// intentUri is set only on the in-memory item, from the intent or else from the key.
		item.intentUri = item.intent != null ? item.intent.toUri(0) : item.key;
		// Only desktop items join workspaceItems, matching what loadWorkspace puts there.
		if (item.container == ItemInfo.CONTAINER_DESKTOP) {
			workspaceItems.add(item);
		}
	}
}
