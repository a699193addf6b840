/*
 * Finds the running application by reflection on the framework's ActivityThread, and builds on it
 * the package version, the device id, the app's storage folders and one lazily started worker
 * Looper. CachePaths fixes its folders once, when that class is first loaded, so the application
 * must already exist by then. The other helpers look the context up again on every call. When the
 * package lookup fails, getVersionCode gives 0 and getVersionName gives an empty name.
 */
package com.obbenix.library;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;

/**
 * The application context, its version, its folders and the shared worker thread.
 */
public class AppPaths {

    /**
     * The running application, looked up from the framework so that no caller has to set it.
     */
    public static Context getContext() {
        try {
            // Reflection on this framework class reaches the current Application without any
            // caller having stored one; any failure is printed and gives null.
            Class<?> c = Class.forName("android.app.ActivityThread");
            return (Context) c.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class AppInfo {

        private static PackageInfo getPackageInfo() {
            try {
                Context c = getContext();
                // Flags 0 ask for the basic PackageInfo only; a null context or a failed lookup
                // lands in the catch and yields null.
                return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            } catch (Exception e) {
                return null;
            }
        }

        public static int getVersionCode() {
            PackageInfo info = getPackageInfo();
            return info == null ? 0 : info.versionCode;
        }

        public static String getVersionName() {
            PackageInfo info = getPackageInfo();
            return info == null ? "" : info.versionName;
        }

        /**
         * The device id sent with the statistics.
         */
        public static String getUid(Context context) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * Folders of the app; every path ends with a separator.
     */
    public static class CachePaths {

        /**
         * Static final and computed at class load, so the four folders below keep whatever root
         * was found at that moment.
         */
        private static final String ROOT = getRoot();

        public static final String CACHE_DIR = ROOT + "cache/";
        public static final String DOWNLOAD_DIR = ROOT + "download/";
        public static final String THEME_DIR = ROOT + "theme/";
        public static final String WALLPAPER_DIR = ROOT + "wallpaper/";

        private static String getRoot() {
            Context c = getContext();
            File dir = c == null ? null : c.getExternalFilesDir(null);
            if (dir == null) {
                // The order of fallbacks is the app's external files folder, then its internal
                // files folder when a context exists, and a Launcher folder on shared external
                // storage when none does.
                dir = c == null ? new File(Environment.getExternalStorageDirectory(), "Launcher") : c.getFilesDir();
            }
            return dir.getPath() + File.separator;
        }

        public static String getCacheDirPath(Context context) {
            return context.getCacheDir().getPath() + File.separator;
        }

        public static String getSecondaryCacheDir(Context context) {
            return getCacheDirPath(context) + "secondary" + File.separator;
        }
    }

    /**
     * One background thread shared by the handlers that load ads and wallpapers.
     */
    public static class Loopers {

        private static HandlerThread worker;

        public static synchronized Looper getWorkerLooper() {
            // Synchronized lazy start: the first caller creates and starts the thread and every
            // later caller gets the same Looper; getLooper waits until the thread has prepared
            // one.
            if (worker == null) {
                worker = new HandlerThread("AppPaths.worker");
                worker.start();
            }
            return worker.getLooper();
        }
    }
}
