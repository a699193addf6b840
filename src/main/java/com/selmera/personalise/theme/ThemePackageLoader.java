/*
 * Reads an APK file that is not installed: it gets the package name through the hidden
 * PackageParser and a Resources object through the hidden AssetManager.addAssetPath, both by
 * reflection. ThemeManager uses it when a theme package is only present as a file in the cache
 * directory. Each step prints and swallows its own exceptions, so getPackageName or getResources
 * can return null while the other still works.
 */
package com.selmera.personalise.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ThemePackageLoader {

	private Context context = null;

	private String packageName = null;
	private android.content.res.Resources resources = null;

	private String apkPath = null;

	/**
	 * Parsing and resource loading are independent, so a failure in the first does not stop the
	 * second.
	 */
	public ThemePackageLoader(Context context, String apkPath) {
		this.context = context;
		this.apkPath = apkPath;
		parsePackageName();
		loadResources();
	}

	public String getPackageName() {
		return packageName;
	}

	public android.content.res.Resources getResources() {
		return resources;
	}

	public String getApkPath() {

		return apkPath;
	}

	/**
	 * Calls PackageParser.parsePackage and reads packageName from the applicationInfo field of the
	 * returned object.
	 */
	private void parsePackageName() {

		if (apkPath != null && apkPath.length() >= 0) {

			try {

				Class<?> pkgParserCls = Class
						.forName("android.content.pm.PackageParser");
				Object packageParser = null;
				
				Object pkg = null;
				
				// Before Lollipop, the parser takes the path in its constructor and parsePackage
				// takes four arguments. From Lollipop on, it uses a no-argument constructor and
				// parsePackage(File, int).
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					Class<?>[] typeArgs = new Class<?>[1];
					typeArgs[0] = String.class;
					Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
					if (pkgParserCt != null) {
						Object[] valueArgs = new Object[1];
						valueArgs[0] = apkPath;
						packageParser = pkgParserCt.newInstance(valueArgs);
					}
					
					DisplayMetrics displayMetrics = new DisplayMetrics();
					displayMetrics.setToDefaults();
					File sourceFile = new File(apkPath);
					Object[] pkgParserArgs = new Object[4];
					pkgParserArgs[0] = sourceFile;
					pkgParserArgs[1] = apkPath;
					pkgParserArgs[2] = displayMetrics;
					pkgParserArgs[3] = 0;

					Method parseMethod = pkgParserCls.getDeclaredMethod(
							"parsePackage", File.class, String.class,
							DisplayMetrics.class, int.class);
					pkg = parseMethod.invoke(packageParser, pkgParserArgs);
				}else {
					Class<?>[] typeArgs = new Class<?>[0];
					Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
					if (pkgParserCt != null) {
						packageParser = pkgParserCt.newInstance();
					}
					
					File sourceFile = new File(apkPath);
					Object[] pkgParserArgs = new Object[2];
					pkgParserArgs[0] = sourceFile;
					pkgParserArgs[1] = 0;

					Method parseMethod = pkgParserCls.getDeclaredMethod(
							"parsePackage", File.class, int.class);
					pkg = parseMethod.invoke(packageParser, pkgParserArgs);
				}

				Class<?> pkgCls = pkg.getClass();
				packageName = ((ApplicationInfo) pkgCls.getDeclaredField(
						"applicationInfo").get(pkg)).packageName;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a Resources object over the APK's assets, using this context's display metrics and
	 * configuration, so the APK's resources are looked up for the current screen.
	 */
	private void loadResources() {

		if (context != null) {

			try {

				Class<?> assetMagCls = Class
						.forName("android.content.res.AssetManager");
				Object assetMag = null;
				assetMag = assetMagCls.newInstance();
				Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
						"addAssetPath", String.class);
				// addAssetPath adds the APK's resource tables to the new AssetManager before
				// Resources is constructed around it.
				assetMag_addAssetPathMtd.invoke(assetMag, apkPath);
				// The constructor's parameter types are taken from the runtime classes of the
				// objects passed in, so the lookup matches the (AssetManager, DisplayMetrics,
				// Configuration) constructor.
				Class<?>[] typeArgs = new Class<?>[3];
				typeArgs[0] = assetMag.getClass();
				typeArgs[1] = context.getResources().getDisplayMetrics().getClass();
				typeArgs[2] = context.getResources().getConfiguration().getClass();

				Constructor<android.content.res.Resources> resourcesCt = Resources.class
						.getConstructor(typeArgs);

				Object[] valueArgs = new Object[3];
				valueArgs[0] = assetMag;
				valueArgs[1] = context.getResources().getDisplayMetrics();
				valueArgs[2] = context.getResources().getConfiguration();

				resources = resourcesCt.newInstance(valueArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
