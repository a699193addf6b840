/*
 * Styles icons per user through one shared instance; styleIcon hands back the drawable it was
 * given.
 */
package net.obbenix.www.user;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Styles an icon for the user it belongs to. The device's own user gets the icon as it is.
 */
public class IconStyler {
	private static IconStyler instance;

	/**
	 * The context is not used or kept; every caller shares the one lazily made instance.
	 */
	public static synchronized IconStyler forContext(Context context) {
		if (instance == null) {
			instance = new IconStyler();
		}
		return instance;
	}

	/**
	 * The same drawable object comes back for every user key.
	 */
	public Drawable styleIcon(Drawable icon, UserKey userKey) {
		return icon;
	}
}
