/*
 * Fits the existing workspace items onto the grid size named by a preset, then reloads the
 * launcher workspace. Items whose starting cell falls outside the new grid are collected and
 * moved, in model order, onto newly generated screens that are filled row by row. Items that start
 * inside the grid but span past an edge keep their cell and have their span clipped in the
 * database. The full screen order, with old screens by rank followed by the new ones, is then
 * rewritten in one batch.
 */
package net.obbenix.www.grid;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import net.obbenix.www.AppContext;
import net.obbenix.www.ItemInfo;
import net.obbenix.www.ModelItemInfo;
import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherModel;
import net.obbenix.www.LauncherSettings;

public class WorkspaceGridHelper {

    public static synchronized void applyGridPreset(Context context, String gridMode) {
        int rows = 0;
        int columns = 0;
        switch (gridMode) {
            // Note the preset mapping: grid4x5 gives 5 columns and 4 rows, and grid5x6 gives 5
            // columns and 6 rows.
            case "grid4x4":
                columns = 4;
                rows = 4;
                break;
            case "grid4x5":
                columns = 5;
                rows = 4;
                break;
            case "grid5x5":
                columns = 5;
                rows = 5;
                break;
            case "grid5x6":
                columns = 5;
                rows = 6;
                break;
        }
        if (LauncherModel.workspaceItems != null ) {
            if (LauncherModel.workspaceItems.size() > 0) {
                ArrayList<ModelItemInfo> exceedingItems = null;
                Iterator<ModelItemInfo> it = LauncherModel.workspaceItems.iterator();
                while (it.hasNext()) {
                    ModelItemInfo info = it.next();
                    // For example, on a 4x4 grid an item at cellX 4 or cellY 4 is moved, not
                    // clipped.
                    if (info.cellX >= columns || info.cellY >= rows) {
                        if (exceedingItems == null) {
                            exceedingItems = new ArrayList<ModelItemInfo>();
                        }
                        exceedingItems.add(info);
                    } else if (info.cellX + info.spanX > columns || info.cellY + info.spanY > rows) {
                        // the item stays but its span is cut to the new grid
                        info.spanX = Math.min(info.spanX, columns - info.cellX);
                        // Example: with 4 columns, an item at cellX 2 with spanX 3 gets min(3, 4 -
                        // 2) = 2.
                        info.spanY = Math.min(info.spanY, rows - info.cellY);
                        ContentValues values = new ContentValues();
                        values.put("spanX", info.spanX);
                        values.put("spanY", info.spanY);
                        // Only the span columns are written, to the provider row keyed by the
                        // item's id. The in-memory info was already changed above.
                        context.getContentResolver().update(LauncherSettings.Favorites.getContentUri(info.id, false), values, null, null);
                    }
                }
                if (exceedingItems != null && exceedingItems.size() > 0) {
                    // 处理超出的单元

                    int totalItemsPerPages = columns * rows;
                    int totalItems = exceedingItems.size();
                    // The page count is rounded up: 17 exceeding items on a 4x4 grid, with 16 per
                    // page, need 2 pages.
                    int pages = totalItems % totalItemsPerPages > 0 ? totalItems / totalItemsPerPages + 1 : totalItems / totalItemsPerPages;
                    ArrayList<Long> screenids = new ArrayList<Long>();
                    // The TreeMap iterates by rank, so the existing screens keep their order and
                    // the new ids are appended after them.
                    TreeMap<Integer,Long> screens = LauncherModel.loadWorkspaceScreens(context);
                    for (Integer rank : screens.keySet()) {
                        screenids.add(screens.get(rank));
                    }
                    boolean stop= false;
                    for (int i = 0; i < pages; i++) {
                        // Each page gets a fresh screen id, recorded before its cells are filled.
                        long nextscreenid = AppContext.getLauncherProvider().generateNewScreenId();
                        screenids.add(nextscreenid);
                        for (int k = 0; k < rows; k++) {
                            for (int j = 0; j < columns; j++) {
                                if (exceedingItems.size() > 0) {
                                    // Cells are filled column j within row k. Once the list runs
                                    // out, the stop flag breaks all three loops.
                                    stop = moveItemToCell(context,exceedingItems,nextscreenid,j,k);
                                } else {
                                    stop = true;
                                }
                                if (stop) {
                                    break;
                                }
                            }
                            if (stop) {
                                break;
                            }
                        }
                        if (stop) {
                            break;
                        }
                    }

                    saveScreenOrder(context,screenids);
                }
            }
        }
        // The reload runs even when no item was moved or clipped.
        Launcher.getInstance().reloadWorkspace();
    }

    public static void saveScreenOrder(Context context,ArrayList<Long> screenOrder) {
        // The list is copied so that dropping negative ids does not change the caller's list.
        ArrayList<Long> screenOrders = new ArrayList<>(screenOrder);
        ContentResolver cr = context.getContentResolver();
        Uri uri = LauncherSettings.WorkspaceScreens.CONTENT_URI;
        for (Iterator<Long> iterator = screenOrders.iterator(); iterator.hasNext(); ) {
            long screenId = iterator.next();
            if (screenId < 0) {
                iterator.remove();
            }
        }

        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();
        // Every existing screen row is deleted, and each id is then inserted again with its list
        // index as screenRank.
        ops.add(ContentProviderOperation.newDelete(uri).build());
        int count = screenOrders.size();
        for (int i = 0; i < count; i++) {
            ContentValues v = new ContentValues();
            long screenId = screenOrders.get(i);
            v.put("_id", screenId);
            v.put("screenRank", i);
            ops.add(ContentProviderOperation.newInsert(uri).withValues(v).build());
        }
        try {
            cr.applyBatch(LauncherSettings.AUTHORITY, ops);
        } catch (Exception ex) {
            // Any failure from the batch is rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

	private static boolean moveItemToCell(Context context,ArrayList<ModelItemInfo> exceedingItems,long nextscreenid,int x,int y){
		// Always takes the head of the list, places it on the new screen at the given cell, and
		// removes it. A true result tells the caller the list is now empty.
		ModelItemInfo info=exceedingItems.get(0);	
		// -100: 桌面容器
		LauncherModel.moveItemInDatabase(context,info,ItemInfo.CONTAINER_DESKTOP,nextscreenid,x,y);	
		exceedingItems.remove(0);
		if(exceedingItems.size()==0){
			return true;
		}else {
			return false;
		}
	}
}
