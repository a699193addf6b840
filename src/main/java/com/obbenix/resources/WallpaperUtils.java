/*
 * Gives access to the default wallpaper drawable, either decoded into a new Bitmap from the
 * Context's resources or as its raw resource id.
 */
package com.obbenix.resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class WallpaperUtils {
	
	public static Bitmap loadWallpaper(Context context) {
		Resources res = context.getResources();
		return BitmapFactory.decodeResource(res, ResourceIds.DrawableIds.wallpaper);
	}
	
	public static int getWallpaperResId() {
		return ResourceIds.DrawableIds.wallpaper;
	}
}
