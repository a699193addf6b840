/*
 * Lazily creates one shared manager and hands out its file cache, kept in a fixed external
 * directory when external storage is mounted, else in the app's internal cache.
 */
package net.obbenix.www.cache;

import android.os.Environment;

import com.obbenix.library.AppPaths.CachePaths;

import java.io.File;

import net.obbenix.www.Launcher;

public class CacheManager {

	public static FileCache getDefault() {
		if (instance == null) {
			synchronized (CacheManager.class) {
				if (instance == null) {
					instance = new CacheManager();
				}
			}
		}
		return instance.getCache();
	}

	public CacheManager() {
		// 在挂载情况下
		if (isExternalStorageMounted()) {

			File cacheDir = new File(CachePaths.CACHE_DIR);
			// 如果不存在 则创建此文件夹
			if (!cacheDir.exists()) {
				// The mkdirs result is ignored; FileCache falls back to the app cache directory if
				// the folder still does not exist.
				cacheDir.mkdirs();
			}
			cache = FileCache.get(cacheDir);
		} else {
			cache = FileCache.get(Launcher.getInstance().getApplicationContext());
		}
	}

	public FileCache getCache() {
		return cache;
	}

	// 判断外部存储器是否安装了
	public boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static CacheManager instance;

	public FileCache cache;

}
