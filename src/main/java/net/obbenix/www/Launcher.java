/*
 * Runs the home screen. onCreate finds the views, gets the shared model and starts a load, and the
 * model calls back through bindWorkspace to rebuild the pages, the dock and the folder registry.
 * Taps either launch an item or open a folder in a pager over the workspace, and state records
 * which of the two is showing. The AppWidgetHost listens only between onStart and onStop, and the
 * time receiver lives from onCreate to onDestroy.
 */
package net.obbenix.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import net.obbenix.www.appslist.AppsChangedEvent;
import net.obbenix.www.appslist.EventBus;
import net.obbenix.www.component.ShortcutUtils;
import net.obbenix.www.component.Widget;
import net.obbenix.www.component.WidgetAnalytics;
import net.obbenix.www.component.WidgetManager;
import net.obbenix.www.component.widget.AddWidgetDialog;
import net.obbenix.www.component.widget.WidgetPlacer;
import net.obbenix.www.config.LauncherConfig;
import net.obbenix.www.custompage.base.LeftCellLayout;
import net.obbenix.www.effect.PageEffectSelector;
import net.obbenix.www.folder.FolderAnimator;
import net.obbenix.www.folder.FolderPagerAdapter;
import net.obbenix.www.folder.FolderRegistry;
import net.obbenix.www.folder.FolderSorter;
import net.obbenix.www.getui.NotificationHelper;
import net.obbenix.www.helper.ShortcutDeduper;
import net.obbenix.www.menu.MainMenuPopup;
import net.obbenix.www.multitouch.GesTureLayout;
import net.obbenix.www.preference.SettingsChangeFlags;
import net.obbenix.www.ratingguide.RatingGuideHelper;
import net.obbenix.www.receive.TimeChangeReceiver;
import net.obbenix.www.service.TaskLauncher;
import net.obbenix.www.youtobe.YouTubeLayout;

import java.util.ArrayList;

/**
 * The home screen activity: the pages of the workspace over the dock, with folders, the main
 * menu and the gesture layer.
 */
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener,
		LauncherModel.Callbacks {

	public enum State {
		WORKSPACE, FOLDER
	}

	/** Delay before the workspace moves to a page where an item was just placed. */
	public static final int SNAP_DELAY = 500;
	private static final int APPWIDGET_HOST_ID = 1024;
	private static final int REQUEST_PICK_APPWIDGET = 111;

	/**
	 * Static handle to the live activity; onDestroy clears it only while it still points to that
	 * same activity.
	 */
	private static Launcher instance;

	/**
	 * WORKSPACE or FOLDER; back and menu key handling depend on it.
	 */
	public State state = State.WORKSPACE;
	private View rootLayout;
	private View contentRoot;
	private Workspace workspace;
	private Hotseat hotseat;
	private GesTureLayout gestureLayout;
	private View menuDim;
	private ViewGroup folderOverlay;
	private ViewPager folderPager;
	private LauncherModel model;
	private WidgetManager widgetManager;
	private AppWidgetHost appWidgetHost;
	private MainMenuPopup settingsMenu;
	private final WidgetDialogState widgetDialogState = new WidgetDialogState();
	private final TimeChangeReceiver timeChangeReceiver = new TimeChangeReceiver();

	/** Whether the add-widget dialog is open. */
	public static class WidgetDialogState {
		public boolean mIsAddWidgetDialogShowing;
	}

	public static Launcher getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppContext must be set up before the model and grid config are read from it below.
		instance = this;
		AppContext.init(this);
		setContentView(R.layout.launcher);
		rootLayout = findViewById(R.id.launcher_root);
		contentRoot = findViewById(R.id.content_root);
		workspace = (Workspace) findViewById(R.id.workspace);
		hotseat = (Hotseat) findViewById(R.id.hotseat);
		gestureLayout = (GesTureLayout) findViewById(R.id.gesture_layout);
		menuDim = findViewById(R.id.menu_dim);
		folderOverlay = (ViewGroup) findViewById(R.id.folder_overlay);
		folderPager = (ViewPager) findViewById(R.id.folder_pager);
		folderOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFolder();
			}
		});
		gestureLayout.setLauncher(this);
		gestureLayout.setWorkspace(workspace);

		model = AppContext.getInstance().getModel();
		widgetManager = new WidgetManager();
		appWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
		// Preferences are loaded before reloadWorkspace so that refreshLeftScreen, which runs
		// during binding, sees the current LauncherConfig values.
		LauncherConfig.getInstance().loadPreferences();
		setTransitionEffect(PreferenceManager.getDefaultSharedPreferences(this).getString(
				getString(R.string.preference_key_effect), getString(R.string.preference_default_effect)));
		reloadWorkspace();
		TaskLauncher.dispatch(6);
		IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
		timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// Registered here and unregistered in onDestroy; the two must stay paired.
		registerReceiver(timeChangeReceiver, timeFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SettingsChangeFlags.onResume(this);
		gestureLayout.loadGestureSettings();
		NotificationHelper.showNotification(this);
		new RatingGuideHelper(this).openDialogIfNeed(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		appWidgetHost.startListening();
	}

	@Override
	protected void onStop() {
		super.onStop();
		appWidgetHost.stopListening();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (settingsMenu != null) {
			settingsMenu.dismiss();
		}
		widgetManager.clear();
		unregisterReceiver(timeChangeReceiver);
		// After recreate a newer instance may already be stored, and it must not be cleared.
		if (instance == this) {
			instance = null;
		}
	}

	/** Loads the grid size and shows the model's pages, items and dock again. */
	public void reloadWorkspace() {
		GridConfig grid = AppContext.getInstance().getGridManager().getGridConfig();
		// The grid size is set before loading, so the pages are built with the current column and
		// row counts.
		workspace.setGridSize(grid.numColumns, grid.numRows);
		model.startLoader(this);
	}

	@Override
	public void bindWorkspace(ArrayList<Long> screenIds, ArrayList<ItemInfo> items) {
		// Binding replaces everything: any open folder, every page, the dock and the registered
		// folders are cleared before the new items are added.
		closeFolder();
		workspace.removeAllScreens();
		hotseat.removeAllViews();
		FolderRegistry.clearFolders();
		for (Long screenId : screenIds) {
			workspace.addScreen(screenId);
		}
		for (ItemInfo item : items) {
			CellLayout layout = item.container == ItemInfo.CONTAINER_DOCK ? hotseat : workspace.getScreenWithId(item.screenId);
			// An item whose screen id matches no page is skipped, not placed elsewhere.
			if (layout == null) {
				continue;
			}
			View view;
			if (item instanceof FolderInfo) {
				view = createFolderIcon((FolderInfo) item);
			} else {
				ShortcutInfo info = (ShortcutInfo) item;
				// A key that WidgetManager recognizes gets a widget view; if no widget comes back,
				// the item falls back to a normal shortcut view.
				Widget widget = WidgetManager.isShortcutWidget(info.key)
						? widgetManager.createWidget(info.key, layout, info) : null;
				view = widget != null ? widget.getView() : createShortcut(info);
			}
			if (item.container == ItemInfo.CONTAINER_DOCK) {
				// Dock items always go into row 0 as 1x1, whatever spans are stored.
				hotseat.addViewToCell(view, item.cellX, 0, 1, 1);
			} else {
				layout.addViewToCell(view, item.cellX, item.cellY, item.spanX, item.spanY);
			}
		}
		refreshLeftScreen();
		EventBus.getBus().post(new AppsChangedEvent());
	}

	/** The item's view; an app widget item (itemType 4) gets its view from the AppWidgetHost. */
	public View createShortcut(ShortcutInfo info) {
		// itemType 4 marks an app widget. The tag set here is what onClick and onLongClick read
		// back.
		if (info.itemType == 4) {
			View widget = appWidgetHost.createView(this, info.appWidgetId,
					AppWidgetManager.getInstance(this).getAppWidgetInfo(info.appWidgetId));
			widget.setTag(info);
			return widget;
		}
		BubbleTextView view = new BubbleTextView(this);
		view.applyFromShortcutInfo(info, AppContext.getInstance().getIconCache(), false);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
		return view;
	}

	private View createFolderIcon(FolderInfo info) {
		BubbleTextView view = new BubbleTextView(this);
		view.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.innjoo_icon_folder), null, null);
		view.setText(info.title);
		view.setTag(info);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
		// Registers a Folder for this id; openFolder gets the folder list through FolderSorter.
		FolderRegistry.putFolder(info.id, new Folder(this, info));
		return view;
	}

	/**
	 * Apps start their intent, built-in shortcuts ("shortcut:...") go to ShortcutUtils, folders
	 * open.
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof FolderInfo) {
			openFolder((FolderInfo) tag);
		} else if (tag instanceof ShortcutInfo) {
			ShortcutInfo info = (ShortcutInfo) tag;
			// A built-in shortcut key wins over the intent. Closing afterwards makes a tap inside
			// an open folder close that folder too.
			if (info.key != null && info.key.startsWith("shortcut:")) {
				ShortcutUtils.handleShortcut(this, info.key);
			} else if (info.getIntent() != null) {
				startActivitySafely(v, info.getIntent(), tag);
			}
			closeFolder();
		}
	}

	/**
	 * Asks whether to remove the item from the home screen; confirming deletes its row, drops it
	 * from the model and from its page or the dock.
	 */
	@Override
	public boolean onLongClick(final View v) {
		// The tag must be an ItemInfo; the views made by createShortcut and createFolderIcon carry
		// one.
		final ItemInfo info = (ItemInfo) v.getTag();
		new AlertDialog.Builder(this)
				.setMessage(R.string.remove_item_message)
				.setNegativeButton(R.string.delete_message_no, null)
				.setPositiveButton(R.string.delete_message_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ShortcutDeduper.deleteShortcut(Launcher.this, info.id);
						FolderRegistry.removeFolder(info.id);
						((ViewGroup) v.getParent()).removeView(v);
						// Folders and app widgets have no key, so removeWidgets and the analytics
						// call receive null for them.
						String key = info instanceof ShortcutInfo ? ((ShortcutInfo) info).key : null;
						widgetManager.removeWidgets(key);
						WidgetAnalytics.analysAppWidget(key);
					}
				}).show();
		return true;
	}

	/** Shows every folder in a pager, on the page of the given one. */
	public void openFolder(FolderInfo info) {
		ArrayList<Folder> folders = new ArrayList<Folder>();
		FolderSorter.getFolders(folders);
		int index = 0;
		for (int i = 0; i < folders.size(); i++) {
			// Matches by object identity. If nothing matches, the pager opens on the first folder.
			if (folders.get(i).info == info) {
				index = i;
			}
		}
		folderPager.setAdapter(new FolderPagerAdapter(this, folders));
		folderPager.setCurrentItem(index, false);
		folderOverlay.setVisibility(View.VISIBLE);
		FolderAnimator.folderIconAnimation(folderPager);
		state = State.FOLDER;
	}

	public void closeFolder() {
		if (folderOverlay.getVisibility() == View.VISIBLE) {
			folderOverlay.setVisibility(View.GONE);
			// Dropping the adapter releases the folder pages until the next openFolder.
			folderPager.setAdapter(null);
		}
		state = State.WORKSPACE;
	}

	/**
	 * Returns false and shows a toast when the start fails, instead of letting the exception
	 * escape to the caller.
	 */
	public boolean startActivitySafely(View v, Intent intent, Object tag) {
		try {
			launchActivity(v, intent, tag);
			return true;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/** Starts the system's global search, with the initial query when one is given. */
	@Override
	public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
		Intent intent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
		if (initialQuery != null) {
			intent.putExtra(SearchManager.QUERY, initialQuery);
		}
		startActivitySafely(null, intent, null);
	}

	/** Starts the intent in a new task; throws ActivityNotFoundException when nothing handles it. */
	public void launchActivity(View v, Intent intent, Object tag) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// super is never called, so back only closes a folder and never finishes the home
		// activity.
		if (state == State.FOLDER) {
			closeFolder();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (state == State.WORKSPACE) {
				getSettingsMenu().toggle();
			}
			// The menu key is always consumed, even while a folder is open and no menu is toggled.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_APPWIDGET && resultCode != RESULT_OK && data != null) {
			int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			if (appWidgetId != -1) {
				// On cancel the allocated widget id is deleted, so the host does not keep an id
				// that has no view.
				appWidgetHost.deleteAppWidgetId(appWidgetId);
			}
		} else if (requestCode == REQUEST_PICK_APPWIDGET && data != null) {
			// The picked widget spans the cells that hold its minimum size, within the grid.
			int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			AppWidgetProviderInfo provider = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
			CellLayout page = workspace.getCurrentCellLayout();
			if (provider != null && page != null) {
				// Span is the minimum size divided by the cell distance, rounded up and clamped to
				// the range 1..count. Example: minWidth 250 with a column distance of 272 gives 1,
				// and minHeight 300 with a row distance of 200 gives 2.
				WidgetPlacer.placeShortcut(this, null, new int[]{
						Math.min(workspace.getCountX(), Math.max(1, (int) Math.ceil((double) provider.minWidth / page.getCellShortAxisDistance()))),
						Math.min(workspace.getCountY(), Math.max(1, (int) Math.ceil((double) provider.minHeight / page.getCellLongAxisDistance())))},
						appWidgetId);
			}
		}
	}

	public void setTransitionEffect(String effect) {
		PageEffectSelector.applyEffect(workspace, effect);
	}

	/** Adds or removes the left custom page as LauncherConfig.leftScreenEnabled says. */
	public void refreshLeftScreen() {
		// The left page counts as present only when it is the first child of the workspace.
		boolean shown = workspace.getChildCount() > 0 && workspace.getChildAt(0) instanceof LeftCellLayout;
		if (LauncherConfig.leftScreenEnabled && !shown) {
			LeftCellLayout leftPage = new LeftCellLayout(this);
			leftPage.setGridSize(1, 1);
			// The left page is a 1x1 grid that holds the YouTube layout in its only cell.
			leftPage.addViewToCell(YouTubeLayout.newInstance(this, leftPage), 0, 0, 1, 1);
			workspace.addLeftScreen(leftPage);
		} else if (!LauncherConfig.leftScreenEnabled && shown) {
			workspace.removeLeftScreen();
		}
	}

	/** The folder radar is not part of this home screen; the switch changes nothing shown. */
	public void refreshFolderRadar(boolean enabled) {
	}

	/** Empties the favorites so the default layout is built again, then starts anew. */
	public void resetLauncher() {
		// Once both tables are empty, the next startLoader sees no favorites and writes the
		// default layout again.
		getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, null, null);
		getContentResolver().delete(LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null);
		restartLauncher();
	}

	public void restartLauncher() {
		recreate();
	}

	public void setMenuBlack(boolean black) {
		menuDim.setVisibility(black ? View.VISIBLE : View.GONE);
	}

	public void showWidgets() {
		widgetDialogState.mIsAddWidgetDialogShowing = true;
		setMenuBlack(true);
		new AddWidgetDialog(this).show();
	}

	public void showRecentApps() {
		try {
			Object service = Class.forName("android.os.ServiceManager").getMethod("getService", String.class)
					.invoke(null, "statusbar");
			Class<?> stub = Class.forName("com.android.internal.statusbar.IStatusBarService$Stub");
			Object statusBar = stub.getMethod("asInterface", android.os.IBinder.class).invoke(null, service);
			statusBar.getClass().getMethod("toggleRecentApps").invoke(statusBar);
		} catch (Exception e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	public void expandStatusBar(boolean expand) {
		Object statusBar = getSystemService("statusbar");
		// From JELLY_BEAN_MR1 on, different method names are looked up; any reflection failure
		// shows the toast.
		String method = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? (expand ? "expandNotificationsPanel" : "collapsePanels")
				: (expand ? "expand" : "collapse");
		try {
			statusBar.getClass().getMethod(method).invoke(statusBar);
		} catch (Exception e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	public LauncherModel getModel() {
		return model;
	}

	public Hotseat getHotseat() {
		return hotseat;
	}

	public View getOverlayView() {
		return folderOverlay;
	}

	public View getRootLayout() {
		return rootLayout;
	}

	public View getContentRoot() {
		return contentRoot;
	}

	public MainMenuPopup getSettingsMenu() {
		// Created on first use, so onDestroy dismisses it only if it exists.
		if (settingsMenu == null) {
			settingsMenu = new MainMenuPopup(this);
		}
		return settingsMenu;
	}

	public WidgetManager getWidgetFactory() {
		return widgetManager;
	}

	public WidgetDialogState getWidgetDialogState() {
		return widgetDialogState;
	}

	public AppWidgetHost getAppWidgetHost() {
		return appWidgetHost;
	}
}
