/*
 * Keeps one AppContext per process, holding the application Context, an IconCache and a
 * LauncherModel that are made on first use, and a GridManager. init replaces the instance only
 * when there is none or the application context differs, and getInstance returns null until init
 * has run. getLauncherProvider reaches the provider object directly through a local client, and
 * startBrowser starts activities through the Launcher instance.
 */
package net.obbenix.www;

import android.content.ContentProviderClient;
import android.content.Context;

import net.obbenix.www.component.BrowserChooser;
import net.obbenix.www.component.IconCache;

/**
 * Process-wide holder of the launcher's shared objects. init is called by the Launcher before
 * anything else.
 */
public class AppContext {
	private static AppContext instance;

	private final Context context;
	private IconCache iconCache;
	private LauncherModel model;
	private final GridManager gridManager;

	private AppContext(Context context) {
		this.context = context;
		gridManager = new GridManager(context);
	}

	public static synchronized void init(Context context) {
		// Only the application context is kept, never the passed context, so no activity is held
		// for the life of the process.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AppContext(context.getApplicationContext());
		}
	}

	public static AppContext getInstance() {
		return instance;
	}

	public static String getPreferencesName() {
		return "net.obbenix.www.prefs";
	}

	/** The favorites provider, as the content resolver serves it in this process. */
	public static LauncherProvider getLauncherProvider() {
		ContentProviderClient client = instance.context.getContentResolver()
				.acquireContentProviderClient(LauncherSettings.AUTHORITY);
		try {
			// getLocalContentProvider returns null when the provider runs in another process; the
			// client is released in finally even when the cast throws.
			return (LauncherProvider) client.getLocalContentProvider();
		} finally {
			client.release();
		}
	}

	/**
	 * Synchronized so that two threads never make two caches; getModel does the same.
	 */
	public synchronized IconCache getIconCache() {
		if (iconCache == null) {
			iconCache = new IconCache(context);
		}
		return iconCache;
	}

	public synchronized LauncherModel getModel() {
		if (model == null) {
			model = new LauncherModel(context);
		}
		return model;
	}

	public GridManager getGridManager() {
		return gridManager;
	}

	/** Opens the browser chosen before in BrowserChooser, else lets the user choose one. */
	public void startBrowser() {
		BrowserChooser chooser = new BrowserChooser(Launcher.getInstance());
		chooser.resetDefaultBrowser();
		if (chooser.selectedIntent != null) {
			Launcher.getInstance().startActivity(chooser.selectedIntent);
		} else {
			chooser.showChooser();
		}
	}

	/** Hands out the GridConfig of the grid preference, made anew when the preference changed. */
	public static class GridManager {
		private final Context context;
		private GridConfig gridConfig;

		GridManager(Context context) {
			this.context = context;
		}

		public synchronized GridConfig getGridConfig() {
			String mode = GridConfig.readGridMode(context);
			// The preference is read on every call. A new GridConfig is made only when the mode
			// string differs, so callers keep the same instance until the grid mode changes.
			if (gridConfig == null || !mode.equals(gridConfig.gridMode)) {
				gridConfig = new GridConfig(context, mode);
			}
			return gridConfig;
		}
	}
}
