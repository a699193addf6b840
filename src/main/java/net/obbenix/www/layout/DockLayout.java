/*
 * Builds the dock's default shortcuts from the apps passed to the constructor, in a fixed order:
 * dialer, messaging, browser, then all-apps. The constructor keeps only launchable apps and fills
 * the known dialer, messaging and browser component lists, so build must run after construction.
 * Dialer and messaging first look for an installed app whose component is in the known lists, then
 * fall back to activities the package manager resolves for call, dial or messaging intents. Each
 * app turned into a shortcut is recorded in usedApps, and build stops once the grid's countX slots
 * are used.
 */
package net.obbenix.www.layout;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import net.obbenix.www.AppInfo;
import net.obbenix.www.ItemInfo;
import net.obbenix.www.R;
import net.obbenix.www.ShortcutInfo;

public class DockLayout {
	private Context context;
	private CellGrid grid;
	private ArrayList<ShortcutInfo> shortcuts;
	/**
	 * installedApps holds only the constructor's apps that pass isLaunchable; usedApps gathers the
	 * apps turned into dock shortcuts and is exposed through getUsedApps.
	 */
	private ArrayList<AppInfo> installedApps, usedApps;
	/**
	 * Known component names, matched by ComponentName equality against the components of installed
	 * apps.
	 */
	private final ArrayList<ComponentName> dialerComponents = new ArrayList<ComponentName>(),
			smsComponents = new ArrayList<ComponentName>(), browserComponents = new ArrayList<ComponentName>();

	public DockLayout(Context context, CellGrid grid, ArrayList<AppInfo> list) {
		this.context = context;
		this.grid = grid;
		shortcuts = new ArrayList<ShortcutInfo>();
		installedApps = new ArrayList<AppInfo>();
		usedApps = new ArrayList<AppInfo>();
		// A null or empty list leaves installedApps empty, so the dialer and messaging lookups
		// fall through to package-manager queries.
		if (list != null && list.size() > 0) {
			for (AppInfo app : list) {
				if (isLaunchable(app.getIntent())) {
					installedApps.add(app);
				}
			}
		}
		// Filled in the constructor so the lists are ready before build looks anything up.
		fillDialerComponents();
		fillSmsComponents();
		fillBrowserComponents();
	}

	/**
	 * Dialer and contacts activities used by various device builds; order here has no effect on
	 * findInstalledDialer, which scans installedApps in their own order and only asks whether this
	 * list contains the component.
	 */
	private void fillDialerComponents() {
		dialerComponents.add(new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"));
		dialerComponents.add(
				new ComponentName("com.android.contacts", "com.android.contacts.activities.ContactsLauncherActivity"));
		dialerComponents.add(
				new ComponentName("com.android.contacts", "com.android.contacts.activities.DialtactsActivity"));
		dialerComponents
				.add(new ComponentName("com.android.contacts", "com.android.contacts.activities.TwelveKeyDialer"));
		dialerComponents.add(new ComponentName("com.android.contacts", "com.android.contacts.DialerActivity"));
		dialerComponents.add(new ComponentName("com.android.contacts", "com.android.contacts.DialtactsActivity"));
		dialerComponents.add(new ComponentName("com.android.contacts", "com.android.dialer.DialtactsActivity"));
		dialerComponents.add(new ComponentName("com.android.htccontacts", "com.android.htccontacts.DialerTabActivity"));
		dialerComponents.add(new ComponentName("com.android.htcdialer", "com.android.htcdialer.Dialer"));
		dialerComponents.add(new ComponentName("com.android.htcdialer", "com.android.htcdialer.DialerActivity"));
		dialerComponents.add(new ComponentName("com.google.android.dialer",
				"com.google.android.dialer.extensions.GoogleDialtactsActivity"));
		dialerComponents.add(new ComponentName("com.htc.contacts", "com.htc.contacts.DialerTabActivity"));
		dialerComponents.add(new ComponentName("com.lenovo.ideafriend", "com.lenovo.ideafriend.alias.DialtactsActivity"));
		dialerComponents.add(new ComponentName("com.sec.android.app.dialertab", "com.sec.android.app.dialertab.DialerTabActivity"));
		dialerComponents.add(new ComponentName("com.sonyericsson.android.socialphonebook",
				"com.sonyericsson.android.socialphonebook.DialerEntryActivity"));
	}

	/**
	 * Messaging activities used by various device builds; a repeated entry does not change the
	 * result of contains.
	 */
	private void fillSmsComponents() {
		smsComponents.add(new ComponentName("com.android.mms", "com.android.mms.ui.BootActivity"));
		smsComponents.add(new ComponentName("com.android.mms", "com.android.mms.ui.BootActivity"));
		smsComponents.add(new ComponentName("com.android.contacts", "com.android.contacts.MmsConversationActivity"));
		smsComponents.add(new ComponentName("com.android.mms", "com.android.mms.ui.ConversationComposer"));
		smsComponents.add(new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList"));
		smsComponents.add(new ComponentName("com.android.mms", "com.android.mms.ui.MmsTabActivity"));
		smsComponents.add(new ComponentName("com.htc.sense.mms", "com.htc.sense.mms.ui.ConversationList"));
		smsComponents.add(new ComponentName("com.htc.sense.mms", "com.htc.sense.mms.ui.MessageTabActivity"));
		smsComponents.add(new ComponentName("com.lenovo.ideafriend", "com.lenovo.ideafriend.alias.MmsActivity"));
		smsComponents.add(new ComponentName("com.motorola.messaging",
				"com.motorola.messaging.activity.ConversationListActivity"));
		smsComponents.add(new ComponentName("com.sonyericsson.conversations",
				"com.sonyericsson.conversations.ui.ConversationListActivity"));
	}
	
	private void fillBrowserComponents(){
		browserComponents.add(new ComponentName("com.ksmobile.cb", "com.UCMobile.main.UCMobile"));
	}

	/**
	 * True when the app's flags lack AppInfo.DOWNLOADED_FLAG; with a null context every app is
	 * rejected, so installedApps stays empty.
	 */
	private boolean isLaunchable(Intent intent) {
		if (context == null) {
			return false;
		}
		int flags = AppInfo.getFlags(ShortcutInfo.getPackageInfo(intent, context));
		return (flags & AppInfo.DOWNLOADED_FLAG) == 0 ? true : false;
	}

	/**
	 * Fills at most grid.countX dock slots; dialer and messaging are added only when found, and
	 * each added item uses up one slot. Example: countX 2 with both found gives dialer and
	 * messaging, then returns; if the dialer is null, count stays 2 and messaging plus browser are
	 * added. Cell positions are fixed per item, not given by order of addition.
	 */
	public void build() {
		// A width of zero or less is rejected before any shortcut is created.
		if (this.grid.countX <= 0) {
			throw new RuntimeException("Illegal grid exception coordinate cell x count must > 0");
		}
		int count = this.grid.countX;
		// create dialer dock shortcut
		ShortcutInfo item = createDialerShortcut();
		if (item != null) {
			shortcuts.add(item);
			--count;
			if (count <= 0) {
				return;
			}
		}
		// create sms dock shortcut
		item = createSmsShortcut();
		if (item != null) {
			shortcuts.add(item);
			--count;
			if (count <= 0) {
				return;
			}
		}
		// create browser dock shortcut
		item = createBrowserShortcut();
		// No null check is needed here, since createBrowserShortcut and createAppAllShortcut
		// always return a new item.
		shortcuts.add(item);
		--count;
		if (count <= 0) {
			return;
		}
		// create appall dock shortcut
		item = createAppAllShortcut();
		shortcuts.add(item);
	}

	public ArrayList<ShortcutInfo> getShortcuts() {
		return shortcuts;
	}

	public ArrayList<AppInfo> getUsedApps() {
		return usedApps;
	}

	/**
	 * Resolution order: an installed app from the known dialer list, then the first
	 * package-manager result that matches an installed app, then a synthetic launcher intent for
	 * the first result. The result is null only when nothing in installedApps matches the known
	 * list and neither query resolves.
	 */
	public ShortcutInfo createDialerShortcut() {
		ShortcutInfo item = null;
		AppInfo app = findInstalledDialer();
		if (app != null) {
			item = app.makeShortcut();
			usedApps.add(app);
		} else {
			// These components come from the system query, not from installedApps, so they may
			// include apps the constructor filtered out.
			ArrayList<ComponentName> components = queryDialerComponents();
			if (components != null && components.size() > 0) {
				for (ComponentName component : components) {
					app = findInstalledApp(component);
					if (app != null) {
						item = app.makeShortcut();
						usedApps.add(app);
						break;
					}
				}
				// No resolved component matches an installed app, so a launcher intent is built
				// for the first one; no AppInfo exists for it, so usedApps is left unchanged.
				if (item == null) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setComponent(components.get(0));
					intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
					item = new ShortcutInfo();
					item.title = context.getString(R.string.dockbar_dock_dial);
					item.intent = intent;
					item.key = "shortcut:phone";
				}
			}
		}
		// Every dialer result, whatever its source, is pinned to dock slot 0; screenId and cellX
		// both carry the slot index.
		if (item != null) {
			item.itemType = 1;
			item.tag = "shortcut:phone";
			item.container = ItemInfo.CONTAINER_DOCK;
			item.screenId = 0;
			item.cellX = 0;
			item.cellY = 0;
			item.spanX = 1;
			item.spanY = 1;
			item.isDock = true;
		}
		return item;
	}

	/**
	 * Mirrors createDialerShortcut with the messaging lists and queries, and places the result in
	 * dock slot 1.
	 */
	public ShortcutInfo createSmsShortcut() {
		ShortcutInfo item = null;
		AppInfo app = findInstalledSms();
		if (app != null) {
			item = app.makeShortcut();
			usedApps.add(app);
		} else {
			// A null result here means neither messaging query resolved; the method then returns
			// null, and build skips it without using up a slot.
			ArrayList<ComponentName> components = querySmsComponents();
			if (components != null && components.size() > 0) {
				for (ComponentName component : components) {
					app = findInstalledApp(component);
					if (app != null) {
						item = app.makeShortcut();
						usedApps.add(app);
						break;
					}
				}
				if (item == null) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setComponent(components.get(0));
					intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
					item = new ShortcutInfo();
					item.title = context.getString(R.string.dockbar_dock_sms);
					item.intent = intent;
					item.key = "shortcut:mms";
				}
			}
		}
		if (item != null) {
			item.itemType = 1;
			item.tag = "shortcut:mms";
			item.container = ItemInfo.CONTAINER_DOCK;
			item.screenId = 1;
			item.cellX = 1;
			item.cellY = 0;
			item.spanX = 1;
			item.spanY = 1;
			item.isDock = true;
		}
		return item;
	}

	/**
	 * The key string doubles as the intent URI given to Intent.parseUri; on a syntax error the
	 * intent stays null but the item is still returned. It is placed in slot 2.
	 */
	private ShortcutInfo createBrowserShortcut() {
		String key = "shortcut:browser";
		ShortcutInfo item = new ShortcutInfo();
		item.key = key;
		Intent intent = null;
		try {
			intent = Intent.parseUri(key, 0);
		} catch (URISyntaxException e) {
		}
		item.title = context.getString(R.string.dockbar_dock_browser);
		item.intent = intent;
		item.container = ItemInfo.CONTAINER_DOCK;
		item.screenId = 2;
		item.cellX = 2;
		item.cellY = 0;
		item.spanX = 1;
		item.spanY = 1;
		item.itemType = 1;
		item.tag = "shortcut:browser";
		return item;
	}

	/**
	 * Built the same way as the browser item, from its own key, and placed in slot 3, the last
	 * slot build fills.
	 */
	private ShortcutInfo createAppAllShortcut() {
		String key = "shortcut:appall";
		ShortcutInfo item = new ShortcutInfo();
		item.key = key;
		Intent intent = null;
		try {
			intent = Intent.parseUri(key, 0);
		} catch (URISyntaxException e) {
		}
		item.title = context.getString(R.string.ferris_appall_title);
		item.intent = intent;
		item.container = ItemInfo.CONTAINER_DOCK;
		item.screenId = 3;
		item.cellX = 3;
		item.cellY = 0;
		item.spanX = 1;
		item.spanY = 1;
		item.itemType = 1;
		item.isDock = true;
		return item;
	}

	/**
	 * Returns the first app in installedApps order whose component appears in dialerComponents, or
	 * null.
	 */
	private AppInfo findInstalledDialer() {
		// try to find an installed dialer
		if (installedApps.size() > 0) {
			for (AppInfo app : installedApps) {
				if (dialerComponents.contains(app.component)) {
					return app;
				}
			}
		}
		return null;
	}
	
	/**
	 * Call-button handlers are queried first; DIAL is queried only when none resolve. Returns null
	 * rather than an empty list when neither action resolves, which the callers check.
	 */
	private ArrayList<ComponentName> queryDialerComponents() {
		ArrayList<ComponentName> ret = null;
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent();
		List<ResolveInfo> resolves;
		// First try the call button handlers, then the dial handlers
		intent.setAction("android.intent.action.CALL_BUTTON");
		resolves = pm.queryIntentActivities(intent, 0);
		if (resolves.size() > 0) {
			ret = new ArrayList<ComponentName>();
			for (ResolveInfo resolve : resolves) {
				ret.add(new ComponentName(resolve.activityInfo.packageName, resolve.activityInfo.name));
			}
		} else {
			intent.setAction("android.intent.action.DIAL");
			resolves = pm.queryIntentActivities(intent, 0);
			if (resolves.size() > 0) {
				ret = new ArrayList<ComponentName>();
				for (ResolveInfo resolve : resolves) {
					ret.add(new ComponentName(resolve.activityInfo.packageName, resolve.activityInfo.name));
				}
			}
		}
		return ret;
	}

	private AppInfo findInstalledSms() {
		// try to find an installed sms app
		if (installedApps.size() > 0) {
			for (AppInfo app : installedApps) {
				if (smsComponents.contains(app.component)) {
					return app;
				}
			}
		}
		return null;
	}
	
	/**
	 * Queries MAIN activities in the messaging category first, then falls back to VIEW for the
	 * mms-sms MIME type; null when neither resolves.
	 */
	private ArrayList<ComponentName> querySmsComponents() {
		ArrayList<ComponentName> ret = null;
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
		List<ResolveInfo> resolves = pm.queryIntentActivities(intent, 0);
		if (resolves.size() > 0) {
			ret = new ArrayList<ComponentName>();
			for (ResolveInfo resolve : resolves) {
				ret.add(new ComponentName(resolve.activityInfo.packageName, resolve.activityInfo.name));
			}
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			resolves = pm.queryIntentActivities(intent, 0);
			if (resolves.size() > 0) {
				ret = new ArrayList<ComponentName>();
				for (ResolveInfo resolve : resolves) {
					ret.add(new ComponentName(resolve.activityInfo.packageName, resolve.activityInfo.name));
				}
			}
		}
		return ret;
	}

	/**
	 * Exact component match; apps with a null component are skipped.
	 */
	private AppInfo findInstalledApp(ComponentName component) {
		if (installedApps.size() > 0) {
			for (AppInfo app : installedApps) {
				if (app.component != null && app.component.equals(component)) {
					return app;
				}
			}
		}
		return null;
	}
}
