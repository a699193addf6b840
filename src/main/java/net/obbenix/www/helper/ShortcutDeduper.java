/*
 * Removes launcher shortcuts that point at the same intent, both across the favorites table and
 * within a single folder. Table-wide dedup walks rows newest first and, for each, re-queries all
 * rows sharing its intent, deleting the current row while others remain; deletion removes the
 * database row and then the model's icon object. Folder dedup compares intents in memory and
 * deletes the later copies.
 */
package net.obbenix.www.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.obbenix.www.FolderInfo;
import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherModel;
import net.obbenix.www.LauncherSettings;
import net.obbenix.www.ShortcutInfo;
import net.obbenix.www.contans.FlyWidgetContans;

public class ShortcutDeduper {

    /**
     * Removes each favorites row whose intent is stored on an older row too, so the oldest stays.
     */
    public static void removeDuplicateShortcuts() {
        Context context = Launcher.getInstance();
        if (null == context) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                    new String[]{"intent", "_id"}, "intent IS NOT NULL", null, "_id DESC");
            while (cursor.moveToNext()) {
                removeDuplicateShortcut(context, cursor.getString(0), cursor.getLong(1));
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    public static Boolean removeDuplicateShortcut(Context context, CharSequence intent, long itemId) {

        if (null != context && null != intent) {
            // Default hotseat intents are never removed here.
            if (FlyWidgetContans.isDeaultHotseatApp(intent)) {
                return false;
            }
            List<Long> ids = queryIdsByIntent(context, intent);
            // Ids come from a fresh query, so rows deleted earlier in the walk are no longer
            // counted.
            if (null != ids && ids.size() > 1) {
                if (ids.contains(itemId)) {
                    deleteShortcut(context, itemId);
                    return true;
                }
            }
        }
        return false;
    }

    public static void deleteShortcut(Context context, long itemId) {
        if (null != context && itemId >= 0) {
            ContentResolver cr = context.getContentResolver();
            try {
                // The database row goes first, then the model's in-memory icon; any exception from
                // either step, including a missing Launcher instance, is swallowed.
                cr.delete(LauncherSettings.Favorites.getContentUri(itemId, false), null, null);
                LauncherModel model = Launcher.getInstance().getModel();
                if (null != model) {
                    model.deleteIconObj(itemId);
                }
            } catch (Exception e) {

            }
        }
    }

    public static List<Long> queryIdsByIntent(Context context, CharSequence intent) {
        if (null != context && null != intent) {
            List<Long> ids = null;
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[]{
                                "intent", "_id"},
                        "intent = ?", new String[]{
                                (String) intent}, null);
                int idIndex = cursor.getColumnIndexOrThrow("_id");
	            while (cursor.moveToNext()) {
                    // The list is created on the first matching row, so a query with no rows
                    // returns null rather than an empty list.
                    if (null == ids)
                        ids = new ArrayList<Long>();
                    long id = cursor.getLong(idIndex);
                    // Non-positive ids are not counted as duplicates.
                    if (id > 0)
                        ids.add(id);
                }
            } catch (Exception e) {
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return ids;
        }
        return null;
    }

    public static synchronized void checkFolderIconRepat(FolderInfo info) {
        try {
            if (info != null && info.contents != null && info.contents.size() > 0) {
                // Two copies of the contents: one is pruned to the first item per intent, and the
                // other then holds everything pruned away.
                ArrayList<ShortcutInfo> list = (ArrayList<ShortcutInfo>) info.contents.clone();
                ArrayList<ShortcutInfo> needRemoveInfos = (ArrayList<ShortcutInfo>) info.contents
                        .clone();
	            for (int i = 0; i < list.size() - 1; i++) {
                    // Walking j from the end downward keeps indexes below j valid after each
                    // removal; for [A, B, A2] with A2 matching A, list ends as [A, B].
                    for (int j = list.size() - 1; j > i; j--) {
                        ShortcutInfo jInfo = list.get(j);
                        ShortcutInfo iInfo = list.get(i);
                        // filterEquals compares action, data, type, package, component and
                        // categories, ignoring extras.
                        if (jInfo.intent != null && iInfo.intent != null
                                && jInfo.intent.filterEquals(iInfo.intent)) {
                            list.remove(j);
                        }
                    }
                }
                needRemoveInfos.removeAll(list);
                // 删除相同图标
	            if (needRemoveInfos.size() > 0) {
                    for (ShortcutInfo shortcutInfo : needRemoveInfos) {
                        info.contents.remove(shortcutInfo);
                        // Each duplicate leaves the folder's contents and its favorites row is
                        // deleted.
                        deleteShortcut(Launcher.getInstance(), shortcutInfo.id);
                    }
                }
                needRemoveInfos.clear();
                list.clear();
            }
        } catch (Exception e) {
        }
    }
}
