/*
 * Rewrites the favorites table in one pass. update loads rows whose intent normalizes to a known
 * shortcut, replaces the keychangeskin and wallpaper entries with reserved shortcuts not yet
 * placed (or deletes them when none remain), and saves the result in a transaction. dbUpdated
 * records whether that save succeeded, and getResultCode combines it with the first-run flag set
 * by markFirstRunPending. release drops the database and context, so getResultCode must be called
 * before it.
 */
package net.obbenix.www.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.obbenix.www.AppContext;
import net.obbenix.www.contans.bean.DbUpdateBean;

public class FavoritesUpdater extends AbstractFavoritesUpdater {


    public FavoritesUpdater(Context context,SQLiteDatabase database) {
        super(context,database);
    }

    public void markFirstRunPending(){
        this.firstRunPending = true;
    }

    public void update(){
        if(database == null){
            //说明这一次更新失败
            dbUpdated = false;
            return;
        }
        //加载数据库中的快捷方式 item
        loadFavorites();
        //将换肤和壁纸快捷方式替换为尚未放置的预留快捷方式
        reassignConflictingShortcuts();
        //保存数据库
        saveChanges();

    }

    private void reassignConflictingShortcuts(){
        if(loadedItems != null && loadedItems.size()>0){
            // shortcuts mirrors loadedItems index for index, so an indexOf result in it addresses
            // the matching bean.
            List<String> shortcuts = new ArrayList<String>();
            for (DbUpdateBean item : loadedItems) {
                shortcuts.add(item.getCustomIcon());
            }

            //去除已经存在的快捷方式,剩下的为需要放置的预留快捷方式
            reservedShortcuts.removeAll(shortcuts);

            // Example: rows appall, keychangeskin and wallpaper leave reserved as [theme,
            // feedback], so keychangeskin becomes theme and wallpaper becomes feedback; if every
            // reserved shortcut is already placed, both rows are marked for deletion. Only the
            // first row with each intent changes, since indexOf finds the first match.
            if (shortcuts.contains("shortcut:keychangeskin")) {
                if (reservedShortcuts.size() > 0) {
                    loadedItems.get(shortcuts.indexOf("shortcut:keychangeskin")).setCustomIcon(reservedShortcuts.remove(0));
                } else {
                    loadedItems.get(shortcuts.indexOf("shortcut:keychangeskin")).setDelete(true);
                }
            }
            // Runs after the keychangeskin step, so it receives the next reserved entry.
            if (shortcuts.contains("shortcut:wallpaper")) {
                if (reservedShortcuts.size() > 0) {
                    loadedItems.get(shortcuts.indexOf("shortcut:wallpaper")).setCustomIcon(reservedShortcuts.remove(0));
                } else {
                    loadedItems.get(shortcuts.indexOf("shortcut:wallpaper")).setDelete(true);
                }
            }

        }
    }

    public void loadFavorites(){
        Cursor c = null;
        try{
            // Reads every favorites row; only _id and intent are used.
            c = database.query("favorites",null,null,null,null,null,null);

            final int idIndex = c.getColumnIndexOrThrow("_id");
            final int intentIndex = c.getColumnIndexOrThrow("intent");

            String intent;
            String newIntent;
            long id;
            while(c.moveToNext()){
                id = c.getLong(idIndex);
                intent = c.getString(intentIndex);

                newIntent = normalizeIntent(intent);
                if(newIntent != null){
                    // loadedItems stays null when no row matches, and saveChanges then reports
                    // success without writing.
                    if(loadedItems == null){
                        loadedItems = new ArrayList<DbUpdateBean>();
                    }
                    // The bean stores the normalized prefix, not the raw intent.
                    loadedItems.add(new DbUpdateBean(id,newIntent));
                }
            }
        }catch (Exception e){
            e.getStackTrace();
            dbUpdated = false;
        }finally {
            if(c != null){
                c.close();
            }
        }
    }
    public void saveChanges(){
        if(loadedItems != null && loadedItems.size() > 0){
            // All writes share one transaction: endTransaction commits only if
            // setTransactionSuccessful was reached, so a failing statement rolls back every
            // change.
            try{
                database.beginTransaction();
                String sql;
                for (DbUpdateBean item : loadedItems) {
                    if(item.isDelete()){
                        sql = "delete from favorites where _id =" + item.getId() +";";
                    }else{
                        // Rows that are kept get their possibly reassigned intent and itemType 1.
                        sql = "UPDATE favorites set intent='" +item.getCustomIcon()+"',itemType=1"
                                +" where _id ="+ item.getId() +";";
                    }
                    database.execSQL(sql);
                }
                database.setTransactionSuccessful();
                dbUpdated = true;
            }catch (SQLException e){
                dbUpdated = false;
            }finally {
                database.endTransaction();
            }
        } else {
            // Nothing to change counts as a successful update.
            dbUpdated = true;
        }

    }

    /**
     * 首次运行且数据库已更新时,记录首次运行页面已显示并返回 106,否则返回 -1
     */
    public int getResultCode(){
        // Stays -1 when markFirstRunPending was not called or the last save did not succeed.
        int ret = -1;
        if(firstRunPending && dbUpdated){
            SharedPreferences prefs = context.getSharedPreferences(AppContext.getPreferencesName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            //表示显示过
            editor.putBoolean("launcher.first_run_activity_displayed", true);
            // apply writes the flag asynchronously.
            editor.apply();
            ret = 106;
        }
        return ret;
    }

    /**
     *释放资源
     */
    public void release(){
        // After release, update treats the database as missing and sets dbUpdated to false.
        database = null;
        context = null;
        if(null !=loadedItems){
            loadedItems.clear();
            loadedItems = null;
        }
    }
}
