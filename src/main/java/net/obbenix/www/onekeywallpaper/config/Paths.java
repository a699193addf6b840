/*
 * Holds storage locations: rootDir on external storage, and the wallpaper directory, which the
 * cache directory also reuses.
 */
package net.obbenix.www.onekeywallpaper.config;

import android.os.Environment;

public class Paths {

	public static final String rootDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/OneKeyWallpaper";

	public static final String wallpaperDir = com.obbenix.library.AppPaths.CachePaths.WALLPAPER_DIR;

	public static final String cacheDir = wallpaperDir;

}
