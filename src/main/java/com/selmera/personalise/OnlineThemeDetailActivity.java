/*
 * Detail page for one online theme passed in the intent as a parcel, from which it works out the
 * theme's state and drives a single apply/download button. loadContent checks the file name and
 * that its path stays inside THEME_DIR. It then picks the state: downloaded if the local file's
 * package name matches, downloading if a running task exists, otherwise not downloaded, and in use
 * if ThemeManager reports this package as applied. Clicks apply a downloaded theme or start a
 * download. The activity then listens to the shared DownloadManager task for progress, failure and
 * success, and detaches from it in onDestroy.
 */
package com.selmera.personalise;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.flurry.android.FlurryAgent;
import com.obbenix.library.AppPaths;
import com.obbenix.library.ConditionUtil;
import com.obbenix.library.download.DownloadManager;
import com.obbenix.library.download.DownloadTask;
import com.selmera.personalise.b.ToastHelper;
import com.selmera.personalise.bean.NetThemeBean;
import com.selmera.personalise.cache.StatsReporter;
import com.selmera.personalise.theme.ThemeManager;
import com.selmera.personalise.theme.ThemePackageLoader;

import java.io.File;
import java.io.IOException;

public class OnlineThemeDetailActivity extends ThemeDetailsActivity implements
		View.OnClickListener, DownloadTask.DownloadListener {

	private SharedPreferences prefs; // SharedPreferences
	private NetThemeBean theme = null;
	private String themeFileName = null;
	private String themeFilePath = null;
	// 4112 downloaded, 4113 downloading, 4114 not downloaded, 4115 in use
	private int themeState = 4114;
	private String downloadProgressText;
	private int enabledTextColor;
	private int disabledTextColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onDestroy() {
		// The task lives in the shared DownloadManager beyond this activity, so the listener is
		// removed to stop callbacks reaching a destroyed screen.
		super.onDestroy();
		if (theme != null) {
			DownloadTask task = DownloadManager.getInstance(this).getTask(
					theme.getUrl());
			if (task != null) {
				task.removeListener(this);
			}
		}
	}

	@Override
	protected void loadContent() { // 加载数据
		theme = getIntent().getParcelableExtra(
				"theme.pass.value.key");
		if (theme == null) {
			finish();
			return;
		}
		// The value from getFileName is used as the local file name and must contain "theme".
		themeFileName = theme.getFileName();
		if (themeFileName == null || !themeFileName.contains("theme")) {
			finish();
			return;
		}
		themeFilePath = AppPaths.CachePaths.THEME_DIR + themeFileName;
		// Checked after joining, so a name with ".." that resolves outside THEME_DIR closes the
		// page before any file is read or deleted.
		if (!isInsideDir(AppPaths.CachePaths.THEME_DIR, themeFilePath)) {
			finish();
			return;
		}
		File file = new File(themeFilePath);
		if (file.exists()) {
			ThemePackageLoader loader = new ThemePackageLoader(this,
					themeFilePath);
			// A file whose package name differs from its file name is deleted, and themeState
			// keeps its initial 4114, so the button offers a fresh download.
			if (themeFileName.equals(loader.getPackageName())) {
				themeState = 4112;
			} else {
				file.delete();
			}
		} else {
			DownloadTask task = DownloadManager.getInstance(this).getTask(
					theme.getUrl());
			// A task in state 17 is treated as a download in progress, and this screen attaches to
			// it to keep updating the button.
			if (task != null && task.getState() == 17) {
				themeState = 4113;
				if (task.getTotal() <= 0) {
					downloadProgressText = "0%";
				} else {
					// The long product is taken before dividing, so small fractions are not
					// truncated to zero. For example, 512 of 2048 bytes gives 51200/2048 = 25%.
					// The branch above avoids dividing by a zero total.
					int progress = (int) (task.getCurrent() * 100 / task.getTotal());
					downloadProgressText = String.valueOf(progress) + "%";
				}
				task.addOnDownloadListener(this);
			} else {
				themeState = 4114;
			}
		}
		if (themeState == 4112) { // 如果已经下载，还需判定是否已被应用
			String appliedTheme = ThemeManager.getInstance(this)
					.getThemePackage();
			// Only a theme already on disk can be in use; ThemeManager's current package is
			// compared with this file name.
			if (themeFileName.equals(appliedTheme)) {
				themeState = 4115;
			}
		}
		enabledTextColor = getResources().getColor(
				R.color.theme_operation_enable_text_color);
		disabledTextColor = getResources().getColor(
				R.color.theme_operation_disable_text_color);
		initViews();
	}

	private static boolean isInsideDir(String dir, String path) {
		try {
			// Canonical files resolve ".." and links before comparing. The loop walks up from the
			// file's parent, so "dir/a/x" matches via "dir/a", then "dir". An IOException counts
			// as outside.
			File base = new File(dir).getCanonicalFile();
			File parent = new File(path).getCanonicalFile().getParentFile();
			while (parent != null) {
				if (parent.equals(base)) {
					return true;
				}
				parent = parent.getParentFile();
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	private void initViews() {
		titleText.setText(theme.getName()); // 设置标题
		sizeAuthorText.setText(theme.getSize() + "MB | " + theme.getAuthor());
		descriptionText.setText(theme.getDescription());

		applyDownloadButton.setOnClickListener(this);
		if (themeState == 4115) {
			String text = getResources().getString(R.string.using_text);
			applyDownloadButton.setText(text);
			applyDownloadButton.setTextColor(disabledTextColor);
			applyDownloadButton.setEnabled(false);
		} else if (themeState == 4112) {
			String text = getResources().getString(R.string.apply_text);
			applyDownloadButton.setText(text);
		} else if (themeState == 4113) {
			String text = downloadProgressText != null ? downloadProgressText
					: "";
			applyDownloadButton.setText(text);
			applyDownloadButton.setTextColor(disabledTextColor);
			applyDownloadButton.setEnabled(false);
		} else {
			String text = getResources().getString(R.string.download_text);
			applyDownloadButton.setText(text);

		}
	}

	@Override
	void setPreviewImages(ImageView[] imageViews, int count) { // 填充预览图
		RequestManager glide = Glide.with(this);
		for (int i = 0; i < count; i++) {
			glide.load(theme.getPreviewImage(i)).centerCrop()
					.placeholder(R.drawable.wallpaper_preview).crossFade()
					.into(imageViews[i]);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.apply_download_button) {
			if (themeState == 4112) {
				boolean applying = prefs.getBoolean(
						"THEME_APPLY_STATE", false);
				if (!applying) {
					applyTheme();
					StatsReporter.report(OnlineThemeDetailActivity.this,
							1003, theme.getFileName(),
							null);
					// 统计应用主题
					FlurryAgent.logEvent("Apply theme");
				} else {
					ToastHelper.showShort(OnlineThemeDetailActivity.this,
							"theme has applying ,please wait");
				}
			} else if (themeState != 4113) {
				downloadTheme();
			}
		}
	}

	private void applyTheme() {
		// commit writes the flag synchronously, so it is stored before ThemeManager.applyTheme
		// starts.
		prefs.edit().putBoolean("THEME_APPLY_STATE", true).commit(); // 应用主题
		boolean hasApply = ThemeManager.applyTheme(this, themeFileName);
		// The spinner is shown only when applyTheme returns true, and it cannot be cancelled.
		if (hasApply) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getResources().getString(R.string.waitting_text));
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	private void downloadTheme() {// 下载主题
		if (!ConditionUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_failed_tip,
					Toast.LENGTH_SHORT).show();
		} else {
			String url = theme.getUrl();
			DownloadManager.getInstance(this).startDownload(url,
					AppPaths.CachePaths.THEME_DIR + themeFileName);
			DownloadTask task = DownloadManager.getInstance(this).getTask(url);
			if (task != null) {
				task.addOnDownloadListener(this);
			}
			// The state and disabled button are set right after the request, even when the manager
			// returns no task to listen to.
			themeState = 4113;
			applyDownloadButton.setText("0%");
			applyDownloadButton.setTextColor(disabledTextColor);
			applyDownloadButton.setEnabled(false);
			StatsReporter.report(OnlineThemeDetailActivity.this,
					1002, themeFileName, null);
			// 统计下载主题
			FlurryAgent.logEvent("Download theme");
		}
	}

	@Override
	public void onProgress(long total, long current) {
		// With an unknown or zero total, the button keeps its previous text.
		if (total > 0) {
			int progress = (int) (current * 100 / total);
			final String text = String.valueOf(progress) + "%";
			applyDownloadButton.setText(text);
		}
	}

	@Override
	public void onFailure() {
		// Back to not downloaded, so the button offers the download again.
		themeState = 4114;
		String text = getResources().getString(R.string.failure_text);
		applyDownloadButton.setText(text);
		applyDownloadButton.setTextColor(enabledTextColor);
		applyDownloadButton.setEnabled(true);
	}

	@Override
	public void onSuccess() {
		File file = new File(AppPaths.CachePaths.THEME_DIR + themeFileName);
		// When no file is found, nothing changes and the button stays in its disabled downloading
		// state.
		if (file.exists()) {
			ThemePackageLoader loader = new ThemePackageLoader(this,
					file.getAbsolutePath());
			// The same package-name check as loadContent. A mismatch goes through onFailure, so
			// the button offers the download again.
			if (themeFileName.equals(loader.getPackageName())) {
				themeState = 4112;
				String text = getResources().getString(R.string.apply_text);
				applyDownloadButton.setText(text);
				applyDownloadButton.setTextColor(enabledTextColor);
				applyDownloadButton.setEnabled(true);
			} else {
				onFailure();
			}
		}
	}
}
