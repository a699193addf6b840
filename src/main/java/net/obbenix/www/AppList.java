/*
 * Keeps the model's launchable apps in one shared list.
 */
package net.obbenix.www;

import java.util.ArrayList;

/**
 * The installed apps that have a launcher activity.
 */
public class AppList {
	public final ArrayList<AppInfo> data = new ArrayList<AppInfo>();
}
