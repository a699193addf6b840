/*
 * Holds a placed shortcut's launch intent, or its built-in key when it has no intent, plus drawing
 * and placement extras. Its icon comes from the icon cache by intent. writeToValues stores the
 * intent as a URI string (falling back to the key) in the same column, so the database keeps one
 * string either way.
 */
package net.obbenix.www;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import net.obbenix.www.component.IconCache;

/**
 * An app or built-in shortcut placed on a page, in the dock or in a folder.
 */
public class ShortcutInfo extends ModelItemInfo {
	public Intent intent;
	/** "shortcut:..." for the built-in shortcuts and widgets, else null. */
	public String key;
	public Object tag;
	public CharSequence contentDescription;
	public boolean isDock;
	public int offsetX;
	public int offsetY;
	public String extraIntent;

	public Intent getIntent() {
		return intent;
	}

	public Bitmap getIcon(IconCache iconCache) {
		return iconCache.getIcon(intent);
	}

	public boolean needsApplyState() {
		// Always false for this class.
		return false;
	}

	@Override
	public void writeToValues(Context context, ContentValues values) {
		super.writeToValues(context, values);
		values.put("intent", intent != null ? intent.toUri(0) : key);
		values.put("extraIntent", extraIntent);
	}

	/** The package of the intent's component, or null when it is not installed. */
	public static PackageInfo getPackageInfo(Intent intent, Context context) {
		// Intents without an explicit component have no package to look up and give null.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(intent.getComponent().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
