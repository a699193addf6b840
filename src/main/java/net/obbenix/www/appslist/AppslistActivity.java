/*
 * Shows the installed apps, other than this launcher's own package, in a list view fed from the
 * running Launcher's model. onCreate builds AppItem objects from the model's all-apps list and
 * hands them to the view. While the activity is resumed it is registered on the shared Otto bus,
 * so an AppsChangedEvent posted then rebuilds the list. onDestroy calls release, which drops the
 * model, cache and view references.
 */
package net.obbenix.www.appslist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherModel;
import net.obbenix.www.R;
import net.obbenix.www.AppContext;
import net.obbenix.www.appslist.pinyin.AppItem;
import net.obbenix.www.appslist.pinyin.DensityUtils;
import net.obbenix.www.appslist.view.AllappsListview;
import net.obbenix.www.ShortcutInfo;
import net.obbenix.www.AppInfo;
import net.obbenix.www.component.IconCache;

public class AppslistActivity extends Activity {

	private LauncherModel launcherModel;
	private IconCache iconCache;
	private AllappsListview appsListView;

	/**
	 * Defaults that hold only until onCreate replaces them with 12 sp and 6 sp in pixels. For
	 * example, with scaledDensity 2.0, 12 * 2.0 + 0.5 truncates to 24.
	 */
	public static int spacingLarge = 20;
	public static int spacingSmall = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spacingLarge = DensityUtils.spToPx(getApplicationContext(), 12);
		spacingSmall = DensityUtils.spToPx(getApplicationContext(), 6);
		setContentView(R.layout.dx_appslist_content);

		Intent intent = getIntent();
		String fromString = intent.getStringExtra("from");
		if ("notification".equals(fromString)) {
			FlurryAgent.logEvent("Search bar - Tap All apps");
		}

		AppContext appContext = AppContext.getInstance();
		// Without a running Launcher and its model there is no app data to show, so the activity
		// closes before the view is looked up.
		if (Launcher.getInstance() == null || Launcher.getInstance().getModel() == null) {
			this.finish();
			return;
		}
		launcherModel = Launcher.getInstance().getModel();
		iconCache = appContext.getIconCache();
		
		appsListView = (AllappsListview) this.findViewById(R.id.appLinear);
		appsListView.setApps(loadAppList(), null);

	}

	public void release() {
		// clear all the data
		launcherModel = null;
		iconCache = null;
		if (appsListView != null) {
			appsListView.release();
			appsListView = null;
		}
	}

	/**
	 * Turns each model entry into a ShortcutInfo and wraps it in an AppItem. AppItem's setAppInfo
	 * also precomputes the pinyin search strings, so building the list does that work for every
	 * app.
	 */
	private ArrayList<AppItem> loadAppList() {
		ArrayList<AppItem> appItems = new ArrayList<AppItem>();

		for (AppInfo appInfo : launcherModel.allAppsList.data) {

			ShortcutInfo sInfo = appInfo.makeShortcut();
			// skip this launcher itself
			if (getPackageName().equals(sInfo.getIntent().getComponent().getPackageName())) {
				continue;
			}

			AppItem item = new AppItem();
			item.setAppInfo(sInfo);

			appItems.add(item);
		}
		return appItems;
	}

	/**
	 * Otto delivers this only between onResume and onPause. onResume does not reload the list, so
	 * a change posted while the activity is paused is not reflected until the next onCreate.
	 */
	@Subscribe
	public void updateAllApps(AppsChangedEvent event) {
		ArrayList<AppItem> items = loadAppList();
		appsListView.updateApps(items, null);
	}

	public void showInstalledAppDetails(String packageName) {
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		// The package scheme URI names the app whose details the settings screen should show.
		Uri uri = Uri.fromParts("package", packageName, null); // opens the system application details page
		intent.setData(uri);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		release();
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		 EventBus.getBus().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getBus().unregister(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
