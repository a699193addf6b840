/*
 * Contract for sources of icon bitmaps sized to a requested width and height, found by component
 * or drawable name, with helpers that resize or crop bitmaps.
 */
package com.selmera.personalise.theme;

import android.content.ComponentName;
import android.graphics.Bitmap;

public interface IconProvider {
	public Bitmap getDefaultIcon(int width, int height);
	public Bitmap getComponentIcon(ComponentName componentName, int width, int height);
	public Bitmap scaleBitmap(Bitmap icon, int width, int height);
	public Bitmap getIconByName(String drawableName, int width, int height);
	public Bitmap cropBitmap(Bitmap icon, int width, int height);
}
