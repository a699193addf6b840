/*
 * Provides two kinds of storage: typed key-value pairs in the private "share_data" preferences,
 * with the type chosen from the runtime class of the value or default, and text cache files named
 * "data" plus a source suffix in the app cache directory. Cache reads return null when the file is
 * missing, older than its limit (two hours short, four hours long), or fails to read. Writes
 * replace any existing file. Preference writes go through ApplyCompat, which uses apply when
 * reflection finds it and commit otherwise.
 */
package com.obbenix.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbenix.library.AppPaths;
import com.obbenix.library.FileNames;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CacheStore {
    /**
     * 2 * 3600 * 1000 = 7,200,000 ms; the l suffix makes the last multiplication long.
     */
    private static final Long SHORT_TTL_MS = 2 * 3600 * 1000l;
    private static final Long LONG_TTL_MS = 4 * 3600 * 1000l;

    public static void putValue(Context context, String key, Object value) {
        SharedPreferences settings = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Other types are stored as their toString text; a null value matches no instanceof test
        // and throws NullPointerException in the final branch.
        if(value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if(value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if(value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if(value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        ApplyCompat.apply(editor);
    }

    public static String readShortCache(Context context, String source) {
        String data = null;
        // No separator is added between the directory, "data" and source; readLongCache and
        // writeCache build the same path, so all three must receive the same source to reach one
        // file.
        String cache_path = AppPaths.CachePaths.getCacheDirPath(context) + "data" + source;
        File file = new File(cache_path);
        if (file.exists()) {
            long lastModify = file.lastModified();
            long now = System.currentTimeMillis();
            // Age is counted from the file's last-modified time. For example, a file written 90
            // minutes ago is returned, one written 130 minutes ago gives null, and a file dated in
            // the future has a negative age and is read.
            if ((now - lastModify) < SHORT_TTL_MS) {
                try {
                    data = FileNames.readFile(cache_path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Same as readShortCache but with a four-hour limit, so data too old for the short read is
     * still returned here.
     */
    public static String readLongCache(Context context, String source) {
        String data = null;
        String cache_path = AppPaths.CachePaths.getCacheDirPath(context) + "data" + source;
        File file = new File(cache_path);
        if (file.exists()) {
            long lastModify = file.lastModified();
            long now = System.currentTimeMillis();
            if ((now - lastModify) < LONG_TTL_MS) {
                try {
                    data = FileNames.readFile(cache_path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Returns false only for null data; otherwise it returns true unless writeFile throws.
     */
    public static boolean writeCache(Context context, String data, String source) {
        boolean result = false;
        if (data != null) {
            String cache_dir = AppPaths.CachePaths.getCacheDirPath(context);
            File dir = new File(cache_dir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String cache_path = cache_dir + "data" + source;
            File file = new File(cache_path);
            if (file.exists()) {
                // The old file is deleted first so its content is replaced and its age counts
                // again from this write.
                file.delete();
            }
            FileNames.writeFile(cache_path, data);
            result = true;
        }
        return result;
    }

    /**
     * The default's runtime type selects the getter and the boxed return type. A default of any
     * other type, including null, returns null without reading. A key stored as a different type
     * makes the preferences getter throw ClassCastException.
     */
    public static Object getValue(Context context, String key, Object value) {
        SharedPreferences settings = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        if(value instanceof String) {
            return settings.getString(key, (String) value);
        } else if(value instanceof Integer) {
            return settings.getInt(key, (Integer) value);
        } else if(value instanceof Boolean) {
            return settings.getBoolean(key, (Boolean) value);
        } else if(value instanceof Float) {
            return settings.getFloat(key, (Float) value);
        } else if(value instanceof Long) {
            return settings.getLong(key, (Long) value);
        } else {
            return null;
        }
    }

    /**
     * Clears only the "share_data" preferences; cache files are not touched.
     */
    public static void clear(Context context) {
        SharedPreferences settings = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        ApplyCompat.apply(editor);
    }

    // Uses Editor.apply() when available, otherwise falls back to commit()
    private static class ApplyCompat {

        /**
         * Looked up once, when the class is first used.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            Method method = null;
            try {
                method = SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return method;
        }

        /**
         * A successful apply returns early so commit does not also run; any reflection failure
         * falls through to commit.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }
}
