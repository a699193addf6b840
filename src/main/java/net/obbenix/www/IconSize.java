/*
 * Holds the icon pixel size as shared static fields; until GridConfig sets them, they stay at 96.
 * The rotating shuffle drawable is bounded to that size.
 */
package net.obbenix.www;

import android.graphics.Bitmap;

import net.obbenix.www.onekeywallpaper.RotatingBitmapDrawable;

/**
 * Size in pixels of the desktop icons, set by GridConfig.
 */
public class IconSize {
	public static int width = 96;
	public static int height = 96;

	public static RotatingBitmapDrawable createShuffleDrawable(Bitmap icon, Bitmap background, Bitmap foreground) {
		RotatingBitmapDrawable drawable = new RotatingBitmapDrawable(icon, background, foreground);
		drawable.setBounds(0, 0, width, height);
		return drawable;
	}
}
