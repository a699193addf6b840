/*
 * Splits a list of launcher items into folder groups (Google, social, tools) by the package prefix
 * of their component. Items with no matching package come back to the caller. A group that ends up
 * with one item is dissolved and its item moves to the desktop group. groupedItems is a TreeMap,
 * so callers walk the groups in type order: Google, social, tools, then desktop. folderIds lets
 * the caller remember the folder made for each type.
 */
package net.obbenix.www.group;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.obbenix.www.AppInfo;
import net.obbenix.www.ItemInfo;
import net.obbenix.www.R;
import net.obbenix.www.ShortcutInfo;

/**
 * Sorts apps into folder groups by package name for the default layout.
 */
public class AppGrouper {
	/**
	 * These numbers also set the iteration order of groupedItems, so TYPE_DESKTOP at 100 always
	 * comes last.
	 */
	public static final int TYPE_GOOGLE = 1;
	public static final int TYPE_SOCIAL = 2;
	public static final int TYPE_TOOLS = 3;
	/** Apps to place loose on the desktop. */
	public static final int TYPE_DESKTOP = 100;

	/**
	 * Google is checked before tools, so "com.android.vending" and "com.android.chrome" land in
	 * Google even though they also match the tools prefix "com.android.".
	 */
	private static final String[] GOOGLE_PACKAGES = {"com.google.", "com.android.vending", "com.android.chrome"};
	private static final String[] SOCIAL_PACKAGES = {"com.facebook.", "com.whatsapp", "com.twitter.",
			"com.instagram.", "com.tencent.", "com.skype.", "com.viber.", "com.snapchat.", "org.telegram."};
	private static final String[] TOOLS_PACKAGES = {"com.android."};

	/** Group type -> its items, in type order; folder groups hold two items or more. */
	public Map<Integer, List<ItemInfo>> groupedItems = new TreeMap<Integer, List<ItemInfo>>();
	/** Group type -> id of the folder already made for it. */
	public Map<Integer, Long> folderIds = new HashMap<Integer, Long>();

	public AppGrouper(Context context) {
	}

	/** Fills groupedItems and returns the items of no group, in their order. */
	public ArrayList<ItemInfo> group(ArrayList<ItemInfo> items) {
		ArrayList<ItemInfo> rest = new ArrayList<ItemInfo>();
		for (ItemInfo item : items) {
			int type = typeOf(item);
			// Type 0 means no group, which covers items with no intent, no component or an unknown
			// package.
			if (type == 0) {
				rest.add(item);
			} else {
				add(type, item);
			}
		}
		// A folder of one app is no folder: that app goes on the desktop.
		ArrayList<ItemInfo> singles = new ArrayList<ItemInfo>();
		// An explicit iterator is needed to remove entries while walking the map; removing through
		// the map itself would throw ConcurrentModificationException.
		for (Iterator<Map.Entry<Integer, List<ItemInfo>>> it = groupedItems.entrySet().iterator(); it.hasNext(); ) {
			List<ItemInfo> list = it.next().getValue();
			if (list.size() < 2) {
				singles.addAll(list);
				it.remove();
			}
		}
		// Desktop items are added only after the walk, so the desktop group is never removed for
		// having a single item.
		for (ItemInfo item : singles) {
			add(TYPE_DESKTOP, item);
		}
		return rest;
	}

	private void add(int type, ItemInfo item) {
		List<ItemInfo> list = groupedItems.get(type);
		if (list == null) {
			list = new ArrayList<ItemInfo>();
			groupedItems.put(type, list);
		}
		list.add(item);
	}

	private static int typeOf(ItemInfo item) {
		// Only AppInfo and ShortcutInfo carry an intent here; any other ItemInfo gets null and so
		// no group.
		Intent intent = item instanceof AppInfo ? ((AppInfo) item).intent
				: item instanceof ShortcutInfo ? ((ShortcutInfo) item).intent : null;
		if (intent == null || intent.getComponent() == null) {
			return 0;
		}
		String pkg = intent.getComponent().getPackageName();
		if (matches(pkg, GOOGLE_PACKAGES)) {
			return TYPE_GOOGLE;
		} else if (matches(pkg, SOCIAL_PACKAGES)) {
			return TYPE_SOCIAL;
		} else if (matches(pkg, TOOLS_PACKAGES)) {
			return TYPE_TOOLS;
		}
		return 0;
	}

	private static boolean matches(String pkg, String[] prefixes) {
		for (String prefix : prefixes) {
			// Prefixes that end in a dot match only whole package segments, such as "com.google."
			// for "com.google.android.gm"; "com.whatsapp" has no dot, so it also matches
			// "com.whatsapp.w4b".
			if (pkg.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	public static CharSequence getFolderTitle(int type, Context context) {
		switch (type) {
			case TYPE_GOOGLE:
				return context.getString(R.string.folder_title_google);
			case TYPE_SOCIAL:
				return context.getString(R.string.folder_title_social);
			// Any type other than Google and social, TYPE_DESKTOP included, gets the tools title.
			default:
				return context.getString(R.string.folder_title_tools);
		}
	}
}
