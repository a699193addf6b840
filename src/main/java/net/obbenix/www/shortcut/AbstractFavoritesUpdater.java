/*
 * Holds shared state for rewriting launcher favorites rows: the context and open database, the
 * loaded rows, status flags, and a queue of reserved shortcut intents. normalizeIntent reduces a
 * stored intent to a known shortcut prefix, so subclasses can match rows by kind.
 */
package net.obbenix.www.shortcut;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.obbenix.www.contans.bean.DbUpdateBean;

/**
 * 抽象类
 */
public abstract class AbstractFavoritesUpdater {
    protected List<DbUpdateBean> loadedItems;
    /**
     * Ordered queue of replacement intents; subclasses remove entries already present and hand out
     * the rest from index 0.
     */
    protected List<String> reservedShortcuts;
    /**
     * Both flags are set by subclasses and read together to produce a result.
     */
    protected boolean firstRunPending = false;
    protected boolean dbUpdated = false;
    protected Context context;
    protected SQLiteDatabase database;
    public AbstractFavoritesUpdater(Context context, SQLiteDatabase database){
        this.context = context;
        this.database = database;
        initReservedShortcuts();
    }

    public void initReservedShortcuts(){
        reservedShortcuts = new ArrayList<String>();
        reservedShortcuts.add("shortcut:appall");
        reservedShortcuts.add("shortcut:theme");
        reservedShortcuts.add("shortcut:feedback");
    }

    /**
     * 将快捷方式的 intent 归一为对应的快捷方式前缀,不匹配时返回 null
     */
    public String normalizeIntent(String intent){
        // Null and empty intents both fail this check and fall through to null.
        if(!TextUtils.isEmpty(intent)){
            // Matching is by prefix, so any suffix is dropped: "shortcut:theme" followed by extra
            // text normalizes to "shortcut:theme", while an intent with none of these prefixes
            // returns null.
            if(intent.startsWith("shortcut:browser")){
                return "shortcut:browser";
            }else if(intent.startsWith("shortcut:phone")){
                return "shortcut:phone";
            }else if(intent.startsWith("shortcut:contacts")){
                return "shortcut:contacts";
            }else if(intent.startsWith("shortcut:mms")){
                return "shortcut:mms";
            }else if(intent.startsWith("shortcut:deskclock")){
                return "shortcut:deskclock";
            }else if(intent.startsWith("shortcut:clean")){
                return "shortcut:clean";
            }else if(intent.startsWith("shortcut:shuffle")){
                return "shortcut:shuffle";
            }else if(intent.startsWith("shortcut:appstore")){
                return "shortcut:appstore";
            }else if(intent.startsWith("shortcut:appall")){
                return "shortcut:appall";
            }else if(intent.startsWith("shortcut:theme")){
                return "shortcut:theme";
            }else if(intent.startsWith("shortcut:wallpaper")){
                return "shortcut:wallpaper";
            }else if(intent.startsWith("shortcut:search")){
                return "shortcut:search";
            }else if(intent.startsWith("shortcut:feedback")){
                return "shortcut:feedback";
            }else if(intent.startsWith("shortcut:keychangeskin")){
                return "shortcut:keychangeskin";
            }else if(intent.startsWith("shortcut:share")){
                return "shortcut:share";
            }else if(intent.startsWith("shortcut:more")){
                return "shortcut:more";
            }
        }
        return null;
    }

}
