/*
 * Describes one launchable app: its component and a MAIN/LAUNCHER intent built from it, whose URI
 * text is kept in intentUri. makeShortcut turns it into a ShortcutInfo with the same title and a
 * copy of the intent. getFlags classifies a package as user-installed or as an updated system app.
 */
package net.obbenix.www;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * An installed app with a launcher activity (the app list of the model).
 */
public class AppInfo extends ModelItemInfo {
	/** Set in getFlags for an app the user installed. */
	public static final int DOWNLOADED_FLAG = 1;
	/** Set in getFlags for an updated system app. */
	public static final int UPDATED_SYSTEM_APP_FLAG = 2;

	public ComponentName component;
	public Intent intent;

	public AppInfo(ComponentName component, CharSequence title) {
		this.component = component;
		this.title = title;
		this.itemType = 0;
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(component);
		// NEW_TASK lets the intent start an activity in its own task; RESET_TASK_IF_NEEDED brings
		// an existing task back to its launch state.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The intent is also kept as URI text so it can be stored and compared as a string.
		intentUri = intent.toUri(0);
	}

	public Intent getIntent() {
		return intent;
	}

	public ShortcutInfo makeShortcut() {
		ShortcutInfo shortcut = new ShortcutInfo();
		shortcut.itemType = 0;
		shortcut.title = title;
		// The shortcut gets a copy, so changes to its intent leave this app's intent untouched.
		shortcut.intent = new Intent(intent);
		shortcut.intentUri = intentUri;
		return shortcut;
	}

	/** DOWNLOADED_FLAG and UPDATED_SYSTEM_APP_FLAG of the package; 0 for a system app or null. */
	public static int getFlags(PackageInfo pi) {
		int flags = 0;
		if (pi != null && pi.applicationInfo != null) {
			int appFlags = pi.applicationInfo.flags;
			// An updated system app still has FLAG_SYSTEM, so it gets only 2; a user-installed app
			// gets 1, and a plain system app gets 0.
			if ((appFlags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				flags |= DOWNLOADED_FLAG;
			}
			if ((appFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				flags |= UPDATED_SYSTEM_APP_FLAG;
			}
		}
		return flags;
	}
}
