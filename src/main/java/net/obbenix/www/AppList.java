package net.obbenix.www;

import java.util.ArrayList;

/**
 * The installed apps that have a launcher activity, sorted by title.
 */
public class AppList {
	public final ArrayList<AppInfo> data = new ArrayList<AppInfo>();
}
