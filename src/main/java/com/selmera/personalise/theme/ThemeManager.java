/*
 * Owns the current theme as a process-wide singleton that also watches the theme cache directory.
 * Construction and switchTheme both choose between a full theme, built as ThemeCore, for the
 * default package or packages accepted by ThemePackageFilter.isFlyTheme, and an icon pack, built
 * as ThemeIconPack, for any other installed package. Both fall back to the default package when
 * the requested one cannot be loaded. applyTheme posts message 257 to a background HandlerThread,
 * which switches the theme, sets the wallpaper and relaunches the home screen, killing the process
 * on Android N and later. When the watched directory reports the current theme's file moved or
 * deleted, the theme reverts to the default. themeMode decides which IconProvider getIconProvider
 * builds lazily.
 */
package com.selmera.personalise.theme;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import com.obbenix.library.AppPaths;
import com.obbenix.library.BitmapSizes;
import com.obbenix.resources.ShortcutIcons;
import com.obbenix.resources.ThemeColors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Semaphore;

public class ThemeManager extends FileObserver {
	/**
	 * Created once by getInstance; applyTheme reaches the handler through this field.
	 */
	private static ThemeManager instance = null;

	private Context context;

	private String themePackage = null;

	/**
	 * themeHandler runs switch work on the "key.change.icon" thread, while mainHandler posts UI
	 * launches back to the main thread.
	 */
	ThemeHandler themeHandler = null;
	Handler mainHandler = null;

	private WallpaperManager wallpaperManager;

	private ThemeIconProvider theme = null;
	private IconProvider iconProvider = null;
	Semaphore lock;

	/**
	 * path is the directory passed to FileObserver, which is the theme cache directory when called
	 * from getInstance.
	 */
	private ThemeManager(Context context, String themePackage, String path) {
		super(path);
		this.context = context.getApplicationContext();
		wallpaperManager = WallpaperManager.getInstance(this.context);

		if (themePackage.equals("net.obbenix.www")
				|| ThemePackageFilter.isFlyTheme(themePackage)) {
			ThemeResourcesExtractor resourcesExtractor = null;
			// An installed package is tried first. If that fails, an APK saved in the cache
			// directory under the package name is loaded through ThemePackageLoader.
			try {
				resourcesExtractor = new ThemeResourcesExtractor(this.context, themePackage);
			} catch (Exception e1) {
				String apkPath = AppPaths.CachePaths.THEME_DIR + themePackage;
				File apkFile = new File(apkPath);
				if (apkFile.exists()) {
					ThemePackageLoader pl = new ThemePackageLoader(this.context, apkPath);
					resourcesExtractor = new ThemeResourcesExtractor(this.context, pl);
				}
			}
			// If neither source worked, the default package is used instead. If that also throws,
			// the extractor stays null and the ThemeCore built below loads nothing.
			if (resourcesExtractor == null) {
				try {
					resourcesExtractor = new ThemeResourcesExtractor(this.context,
							"net.obbenix.www");
					this.themePackage = "net.obbenix.www";
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				this.themePackage = themePackage;
			}
			ThemeXmlParser themeXmlParser = new ThemeXmlParser(
					"theme_config.xml");
			theme = new ThemeCore(resourcesExtractor, themeXmlParser);
			// Field initializers run before this constructor body, so the declared default of 514
			// does not overwrite the mode set here.
			themeMode = 514;

		} else {
			ThemeResourcesExtractor resourcesExtractor = null;
			try {
				resourcesExtractor = new ThemeResourcesExtractor(this.context, themePackage);
				this.themePackage = themePackage;
				AppFilterParser appFilterParser = new AppFilterParser();
				theme = new ThemeIconPack(resourcesExtractor, appFilterParser);
				themeMode = 515;

			} catch (android.content.pm.PackageManager.NameNotFoundException e1) {
				try {
					resourcesExtractor = new ThemeResourcesExtractor(this.context,
							"net.obbenix.www");
					this.themePackage = "net.obbenix.www";

					ThemeXmlParser themeXmlParser = new ThemeXmlParser(
							"theme_config.xml");
					theme = new ThemeCore(resourcesExtractor, themeXmlParser);
					themeMode = 514;
				} catch (android.content.pm.PackageManager.NameNotFoundException e2) {
					e2.printStackTrace();
				}
			}
		}
		// The thread must be started before getLooper, which waits until the thread's looper
		// exists.
		HandlerThread thread = new HandlerThread("key.change.icon");
		thread.start();
		themeHandler = new ThemeHandler(thread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());
		lock = new Semaphore(1);
	}
	
	/**
	 * The saved theme is read only when both storage permissions are granted; otherwise the
	 * default package is used. The cache directory is created first so that the watched path
	 * exists before startWatching.
	 */
	public static ThemeManager getInstance(Context context) {
		if (instance == null) {
			String themePackage = "net.obbenix.www";
			if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
					PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
					PackageManager.PERMISSION_GRANTED) {
				themePackage = PreferenceManager.getDefaultSharedPreferences(context).getString(
						"sharedpreferences.key.current.theme",
						"net.obbenix.www");
			}
			File themeCachePath = new File(AppPaths.CachePaths.THEME_DIR);
			if (!themeCachePath.exists()){
				themeCachePath.mkdirs();
			}
			instance = new ThemeManager(context, themePackage, AppPaths.CachePaths.THEME_DIR);
			instance.startWatching();
		}
		return instance;
	}
	
	/**
	 * Returns false only when the package is already the saved theme. A true result means a switch
	 * was requested: the actual switch runs later on the handler thread, and nothing is queued if
	 * the singleton was never created.
	 */
	public static synchronized boolean applyTheme(Context context,
			String themePackage) {

		boolean flag = false;

		String currentTheme = PreferenceManager.getDefaultSharedPreferences(
				context).getString("sharedpreferences.key.current.theme",
				"net.obbenix.www");
		if (currentTheme.equals(themePackage)) {
			return flag;
		}
		flag = true;
		if (instance != null) {
			Message message = instance.themeHandler
					.obtainMessage();
			message.what = 257;
			message.obj = themePackage;
			instance.themeHandler
					.sendMessage(message);
		}

		return flag;
	}
	
	/**
	 * Resets the saved theme to the default and kills the process, so the next start builds a new
	 * singleton from the default. commit writes synchronously, so the value is stored before the
	 * process dies.
	 */
	public static synchronized void restore(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String currentTheme = sp.getString("sharedpreferences.key.current.theme",
				"net.obbenix.www");
		if (!currentTheme.equals("net.obbenix.www")) {
			sp.edit()
					.putString("sharedpreferences.key.current.theme",
							"net.obbenix.www").commit();
				android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	
	/** 切换主题 */
	private boolean switchTheme(String themePackage) {

		// Replaces theme, themeMode and the saved preference for the new package. The full-theme
		// branch changes state only when the extractor reports the requested package, and
		// otherwise leaves the previous theme in place. Only that branch sets the return value to
		// true.
		boolean isSwitch = false;
		// The provider matches the theme's mode, so the next getIconProvider() builds it anew.
		iconProvider = null;

		ThemeResourcesExtractor resourcesExtractor = null;

		if ("net.obbenix.www".equals(themePackage)
				|| ThemePackageFilter.isFlyTheme(themePackage)) {
			try {
				resourcesExtractor = new ThemeResourcesExtractor(context, themePackage);
			} catch (Exception e1) {
				String apkPath = AppPaths.CachePaths.THEME_DIR + themePackage;
				File apkFile = new File(apkPath);
				if (apkFile.exists()) {
					ThemePackageLoader pl = new ThemePackageLoader(context, apkPath);
					resourcesExtractor = new ThemeResourcesExtractor(context, pl);
				}
			}
			if (resourcesExtractor != null) {
				if (themePackage.equals(resourcesExtractor.getPackageName())) {
					this.themePackage = themePackage;
					ThemeXmlParser themeXmlParser = new ThemeXmlParser(
							"theme_config.xml");
					this.theme = new ThemeCore(resourcesExtractor, themeXmlParser);

					// Saving the package here is what getInstance and getThemePackage read on the
					// next start.
					PreferenceManager
							.getDefaultSharedPreferences(context)
							.edit()
							.putString("sharedpreferences.key.current.theme",
									this.themePackage).commit();

					themeMode = 514;

					isSwitch = true;
				}
			}

		} else {
			try {
				resourcesExtractor = new ThemeResourcesExtractor(context, themePackage);

				this.themePackage = themePackage;
				AppFilterParser appFilterParser = new AppFilterParser();
				theme = new ThemeIconPack(resourcesExtractor, appFilterParser);

				PreferenceManager.getDefaultSharedPreferences(context)
						.edit()
						.putString("sharedpreferences.key.current.theme",
								this.themePackage).commit();

				themeMode = 515;
			} catch (android.content.pm.PackageManager.NameNotFoundException e1) {
				try {
					resourcesExtractor = new ThemeResourcesExtractor(context,
							"net.obbenix.www");
					this.themePackage = "net.obbenix.www";
					ThemeXmlParser themeXmlParser = new ThemeXmlParser(
							"theme_config.xml");
					this.theme = new ThemeCore(resourcesExtractor, themeXmlParser);

					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(context);
					sp.edit()
							.putString("sharedpreferences.key.current.theme",
									this.themePackage).commit();

					sp.edit()
							.putBoolean("THEME_APPLY_STATE", false)
							.commit();
					themeMode = 514;
				} catch (android.content.pm.PackageManager.NameNotFoundException e2) {
					e2.printStackTrace();
				}
			}
		}
		return isSwitch;
	}
	
	/**
	 * Lazily fills themePackage from the saved preference when it was never set or is empty.
	 */
	public String getThemePackage() {
		if(themePackage == null || themePackage.isEmpty()){
			themePackage = PreferenceManager.getDefaultSharedPreferences(context).getString(
					"sharedpreferences.key.current.theme",
					"net.obbenix.www");
		}
		return themePackage;
	}

	// 514: full theme, 515: icon pack
	private int themeMode = 514;
	
	/**
	 * In mode 514 the wallpaper comes from the theme's preview bitmap; in mode 515 it comes from
	 * the theme's raw stream. When both are null, the wallpaper is left unchanged.
	 */
	private void applyWallpaper(boolean adjustThemeColor) {

		// 获得预览图
		Bitmap preview = null;
		// 获得壁纸流
		InputStream wallpaperStream = null;

		if (themeMode == 514) {

			if (theme != null) {

				preview = theme.getPreview();
			}

		} else if (themeMode == 515) {

			if (theme != null) {

				wallpaperStream = theme.openWallpaperStream();
			}
		}

		if (preview != null) {

			// 根据图片推翻布局颜色
			if (adjustThemeColor) {

				// A brightness of 180 or more, say 200, selects the dark theme colour, while 120
				// selects the light one. Only a preview bitmap is measured, so stream wallpapers
				// never change the colour.
				long brightness = BitmapSizes.getBrightness(preview);
				if (brightness >= 180L) {

					// 深色
					ThemeColors.setThemeColor(context, ThemeColors.getDarkThemeColor(context));
				} else {

					// 浅色
					ThemeColors.setThemeColor(context, ThemeColors.getLightThemeColor(context));
				}
			}

			// 设置壁纸
			try {
				wallpaperManager.setBitmap(preview);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (wallpaperStream != null) {

			// 设置壁纸
			try {
				wallpaperManager.setStream(wallpaperStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {

				// The stream is closed in finally, so it is released whether or not setStream
				// succeeded.
				try {

					wallpaperStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Runs on the background HandlerThread, so theme loading and wallpaper setting stay off the
	 * main thread.
	 */
	private class ThemeHandler extends Handler {

		public ThemeHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 257:
				{

					String themePackage = (String) msg.obj;
					// switchTheme must run before applyWallpaper, which reads the new theme and
					// themeMode.
					instance.switchTheme(themePackage);
					applyWallpaper(true);

					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(context);
					sp.edit()
							.putBoolean("THEME_APPLY_STATE", false)
							.commit();

					// Below Android N, the launcher activity is started from the main thread with
					// a change-theme extra, and the process stays alive. From N onward, the home
					// intent and broadcast are sent and then the process is killed, so the next
					// start rebuilds everything from the saved preference.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								ComponentName componentName
										= new ComponentName("net.obbenix.www", "net.obbenix.www.Launcher");
								Intent intent = new Intent();
								intent.setComponent(componentName);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("flag.change.theme", true);
								context.startActivity(intent);

								Intent act = new Intent("com.innjoo.www.flystatistics.upload");
								act.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
								context.sendBroadcast(act);
							}
						});
					}else {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addCategory(Intent.CATEGORY_HOME);
						context.startActivity(intent);

						Intent intent1 = new Intent("com.innjoo.www.flystatistics.upload");
						intent1.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						context.sendBroadcast(intent1);

						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}

				break;
				default:
					break;

			}
		}

	}



	@Override
	public void onEvent(int event, String path) {
		// Path is a name relative to the watched directory. Any event whose name contains the
		// current package reverts to the default theme through the same handler path as
		// applyTheme.
		switch (event) {
			case FileObserver.MOVED_FROM:
			case FileObserver.MOVED_TO:
			case FileObserver.DELETE:

			case FileObserver.DELETE_SELF:
			case FileObserver.MOVE_SELF:

				// self events deliver no path
				if (path != null && path.contains(themePackage)) {
					applyTheme(context, "net.obbenix.www");
				}
				break;

			default:
				break;
		}
	}

	public ThemeIconProvider getTheme() {
		return theme;
	}

	/**
	 * Built once per theme mode, because switchTheme sets it back to null. It stays null if
	 * themeMode is neither 514 nor 515.
	 */
	public IconProvider getIconProvider() {
		if (iconProvider == null) {
			if (themeMode == 514) {
				iconProvider = new ThemeCoreIconProvider(this);
			} else if (themeMode == 515) {
				iconProvider = new FallbackIconProvider(this);
			}
		}
		return iconProvider;
	}

	/**
	 * Resolves the component with MATCH_DEFAULT_ONLY and loads its icon from that package's
	 * resources. It returns null when nothing resolves, the package's resources are missing or the
	 * icon resource id is 0. Drawables that are not bitmaps are converted with
	 * BitmapSizes.drawableToBitmap.
	 */
	public Bitmap getActivityIcon(ComponentName componentName) {
		Bitmap bitmap = null;
		Intent launchIntent = new Intent();
		launchIntent.setComponent(componentName);
		PackageManager packageManager = context.getPackageManager();
		ResolveInfo appInfo = packageManager.resolveActivity(launchIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (appInfo != null) {
			Resources resources = null;
			int iconResource = appInfo.getIconResource();
			try {
				resources = packageManager
						.getResourcesForApplication(appInfo.activityInfo.packageName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Drawable drawable = null;
			if (resources != null && iconResource != 0) {
				drawable = resources.getDrawable(iconResource);
			}
			if (drawable != null) {
				if (drawable instanceof BitmapDrawable) {
					bitmap = ((BitmapDrawable) drawable).getBitmap();
				} else {
					bitmap = BitmapSizes.drawableToBitmap(drawable);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Delegates shortcut icon lookup by name to ShortcutIcons.
	 */
	public Bitmap getDrawableByName(String name) {
		Bitmap bitmap = ShortcutIcons.getShortcutIcon(context, name);
		return bitmap;
	}

}
