/*
 * Builds the main settings screen and routes clicks and value changes. The about entry swaps in
 * AboutSubFragment on the back stack, reboot and reset go through a confirm dialog into Launcher,
 * and toggles update LauncherConfig or SettingsChangeFlags. The update entry reads cached results
 * from the "Updater" shared preferences and offers the update dialog when a newer version is
 * stored; otherwise it starts an Updater check guarded by the static checkingUpdate flag.
 * Accepting an update leads, through an optional download confirmation, into downloadApk, which
 * installs a cached file or hands the URL to DownloadManager.
 */
package net.obbenix.www.setting.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obbenix.library.AppPaths;
import com.obbenix.library.ConditionUtil;
import com.obbenix.library.FileNames;
import com.obbenix.library.download.DownloadManager;

import java.io.File;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.config.LauncherConfig;
import net.obbenix.www.preference.SettingsChangeFlags;
import net.obbenix.www.remote.ApkUpdateReporter;
import net.obbenix.www.setting.SettingActivity;
import net.obbenix.www.setting.view.CheckUpdatePreference;
import net.obbenix.www.update.NetworkChecker;
import net.obbenix.www.update.Updater;

/**
 * 设置主界面
 */
public class SettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Host activity captured in onCreate and used by the dialogs, network checks and downloads.
     */
    private Activity activity;
    private CheckUpdatePreference updatePreference;
    /**
     * Marker passed through showConfirmDialog; the positive button compares it with equals to
     * choose reset over restart.
     */
    private String resetType = "Type_Reset";
    private String rebootType = "Type_Reboot";
    private SharedPreferences updaterPrefs;
    /**
     * Stays true until the first checkUpdate call finishes, so the automatic check from onCreate
     * never shows the "checking" toast.
     */
    private boolean firstCheck = true;
    private Toast toast;
    /**
     * Static so it is shared across fragment instances. checkUpdate sets it before starting a
     * check and will not start another while it is true.
     */
    public static boolean checkingUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_setting);
        activity = getActivity();
        // Must run before the update check below, because it assigns updatePreference, which both
        // branches use.
        bindPreferences();

        // 获取updater参数
        updaterPrefs = getActivity().getSharedPreferences("Updater", Context.MODE_PRIVATE);
        // 判断是否有新版本，有则显示
        if (updaterPrefs.getInt("lastestVersionCode", 0) > getPackageInfo().versionCode) {
            // For example, a stored lastestVersionCode of 12 against installed versionCode 10
            // marks an update as available and skips the network check. Equal values, or a missing
            // value (default 0), fall through to an automatic, non-manual check.
            updatePreference.setUpdateAvailable(true);
        } else {
            checkUpdate(false);
        }
    }

    /**
     * Looks up this app's own package with no extra flags and returns null only if that lookup
     * throws.
     */
    private PackageInfo getPackageInfo() {
        Activity activity = getActivity();
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Bind all the preferences needs to change
     */
    private void bindPreferences() {

        // Results are dereferenced without null checks, so every key here must exist in
        // pref_setting.
        Preference input = findPreference("preference_key_about");
        input.setOnPreferenceClickListener(this);

        // The cast requires the checkUpdate entry to be declared as a CheckUpdatePreference in the
        // resource.
        updatePreference = (CheckUpdatePreference) findPreference("preference_key_checkUpdate");
        updatePreference.setOnPreferenceClickListener(this);

        input = findPreference("preference_key_reboot");
        input.setOnPreferenceClickListener(this);

        input = findPreference("preference_key_reset");
        input.setOnPreferenceClickListener(this);

        // This key comes from a string resource, but onPreferenceChange matches it against the
        // literal "preference_key_screen_cycle". The resource value must equal that literal or the
        // toggle is never applied.
        input = findPreference(getString(R.string.preference_key_screen_cycle));
        input.setOnPreferenceChangeListener(this);

        input = findPreference("preference_key_left_screen");
        input.setOnPreferenceChangeListener(this);

        input = findPreference(getString(R.string.preference_key_grid));
        input.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "preference_key_about":

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                ((SettingActivity) getActivity()).setTitle(getString(R.string.about_us));

                // Hiding instead of replacing keeps this fragment alive, and addToBackStack lets
                // Back undo both the hide and the add in one step.
                fragmentTransaction.hide(this);
                fragmentTransaction.add(R.id.setting_fragment, new AboutSubFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;
            case "preference_key_checkUpdate":
                // When an update is already known, the cached message and URL are reused. Both
                // must be non-empty, otherwise the tap only logs the event.
                if (updatePreference.isUpdateAvailable()) {
                    String msg = updaterPrefs.getString("updateMsg", "");
                    String apkUrl = updaterPrefs.getString("apkUrl", "");
                    if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(apkUrl)) {
                        showUpdateDialog(msg, apkUrl);
                    }
                } else {
                    if (ConditionUtil.isNetworkAvailable(activity)) {
                        // A manual check, so a check already in progress is reported with a toast.
                        checkUpdate(true);
                    } else {
                        showNoConnectionDialog();
                    }
                }

                FlurryAgent.logEvent("Tap update");
                break;
            case "preference_key_reboot":
                FlurryAgent.logEvent("Tap restart launcher");

                // Dialog texts come from the preference's own context resources.
                String title = preference.getContext().getResources().getString(R.string.preference_reboot_title);
                String content = preference.getContext().getResources().getString(R.string.preference_reboot_tip);
                String cancel = preference.getContext().getResources().getString(R.string.cancel_text2);
                String ok = preference.getContext().getResources().getString(R.string.preference_reboot_ok);

                showConfirmDialog(title, content, cancel, ok, rebootType);
                break;
            case "preference_key_reset":
                FlurryAgent.logEvent("Tap reset launcher");

                String title2 = preference.getContext().getResources().getString(R.string.reset_launcher_text2);
                String content2 = preference.getContext().getResources().getString(R.string.reset_launcher_tip);
                String cancel2 = preference.getContext().getResources().getString(R.string.cancel_text2);
                String ok2 = preference.getContext().getResources().getString(R.string.reset_text);

                showConfirmDialog(title2, content2, cancel2, ok2, resetType);
                break;
        }

        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The grid preference is handled and returned before the cast below, which would throw for
        // a value that is not a Boolean.
        if (preference.getKey().equals(getString(R.string.preference_key_grid))) {
            SettingsChangeFlags.gridChanged = true;
            return true;
        }
        // Unboxing cast: every other preference bound to this listener must deliver a Boolean.
        boolean newValueB = (boolean) newValue;

        switch (preference.getKey()) {
            case "preference_key_screen_cycle":
                // Screen cycling takes effect immediately through the static config, whereas the
                // left-screen toggle only raises a change flag.
                LauncherConfig.screenCycleEnabled = newValueB;

                FlurryAgent.logEvent(newValueB ? "Slide infinite - on" : "Slide infinite - off");
                break;
            case "preference_key_left_screen":
                SettingsChangeFlags.leftScreenChanged = true;

                FlurryAgent.logEvent(newValueB ? "Youtube switch - on" : "Youtube switch - off");
                break;
        }

        // Returning true lets the preference store the new value.
        return true;
    }

    /**
     * The type argument selects what the positive button does: resetType resets the launcher and
     * anything else restarts it.
     */
    private void showConfirmDialog(String title, String content, String cancel, String confirm, final String type) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The settings activity is finished first. THEME_APPLY_STATE is then written with
                // commit, which is synchronous, so the value is stored before the launcher reset
                // or restart begins.
                getActivity().finish();
                if (resetType.equals(type)) {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putBoolean("THEME_APPLY_STATE", false).commit();
                    Launcher.getInstance().resetLauncher();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putBoolean("THEME_APPLY_STATE", false).commit();
                    Launcher.getInstance().restartLauncher();
                }
            }
        });

        builder.create().show();
    }

    /**
     * 检查更新
     */
    private void checkUpdate(boolean manually) {
        // Only one check may run at a time across all instances, and the flag is raised before the
        // Updater is built.
        if (!SettingFragment.checkingUpdate) {
            SettingFragment.checkingUpdate = true;

            new Updater.Builder(getActivity())
                    .setAutoInstall(true)
                    .setShowUi(true)
                    .build().checkFromPreference(manually, updatePreference);
        } else if (!firstCheck) {
            // Only later calls, such as a manual tap during a running check, show the "checking"
            // toast.
            showToast(getString(R.string.setting_checking));
        }

        // Cleared after every call, so from the second call onward a blocked check is reported.
        firstCheck = false;
    }

    /**
     * Show update dialog
     */
    private void showUpdateDialog(String msg, final String apkUrl) {

        // A dialog needs a live window, so nothing is shown once the activity is gone or
        // destroyed.
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getText(R.string.update_title));
        builder.setMessage(msg);
        builder.setNegativeButton(activity.getText(R.string.update_not_now), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining reports to ApkUpdateReporter asynchronously with the argument 0.
                new ApkUpdateReporter().getDataAsync(0);
            }
        });
        builder.setPositiveButton(activity.getText(R.string.update_now2), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                NetworkChecker networkChecker = new NetworkChecker(AppPaths.getContext());
                // 连接类型为 2 时先弹出下载确认框
                if (networkChecker.getConnectionType() == NetworkChecker.TYPE_OTHER) {
                    showDownloadDialog(apkUrl);
                } else {
                    // Any other connection type starts the download straight away without asking.
                    downloadApk(apkUrl);
                }
            }
        });

        AlertDialog ad = builder.create();
        // Taps outside the dialog cannot dismiss it, so the user must pick a button.
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    /**
     * 下载确认提示框
     */
    private void showDownloadDialog(final String apkUrl) {

        if (activity == null || activity.isDestroyed()) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.update_download_tip));
        builder.setMessage(activity.getString(R.string.update_download_msg));
        builder.setNegativeButton(activity.getString(R.string.update_download_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(activity.getString(R.string.update_download_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming continues into the same download path used on other connections.
                downloadApk(apkUrl);
            }
        });

        AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    /**
     * 无网络连接提示框
     */
    private void showNoConnectionDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.setting_download_fail));
        builder.setMessage(getString(R.string.setting_download_no_connect));
        builder.setNegativeButton(getString(R.string.setting_download_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Shown both when a manual check finds no network and when downloadApk has no connection.
        builder.create().show();
    }

    /**
     * 下载apk
     */
    private void downloadApk(String apkUrl) {
        // The cache path is DOWNLOAD_DIR plus the name FileNames derives from the URL. A file
        // already at that path is installed without downloading again.
        String savePath = AppPaths.CachePaths.DOWNLOAD_DIR + FileNames.getFileName(apkUrl);
        File file = new File(savePath);
        if (file.exists()) {
            installApk(Uri.parse("file://" + savePath));
        } else if (ConditionUtil.isNetworkAvailable(activity)) {
            // A non-null task means this URL is already downloading, so the user gets a toast
            // instead of a duplicate download.
            if (DownloadManager.getInstance(activity).getTask(apkUrl) == null) {
                DownloadManager.getInstance(activity).startDownload(apkUrl, savePath);
            } else {
                showToast(getString(R.string.setting_downloading));
            }
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * Opens the package installer for the given file URI. FLAG_ACTIVITY_NEW_TASK starts the
     * installer in its own task.
     */
    public void installApk(Uri savePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(savePath, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * One Toast is created lazily and reused, so rapid calls replace the visible text instead of
     * queueing several toasts. The placeholder text is always overwritten by setText before the
     * toast is shown.
     */
    public void showToast(String title) {
        if (toast == null) {
            toast = Toast.makeText(activity, "xx", Toast.LENGTH_SHORT);
        }
        toast.setText(title);
        toast.show();
    }
}
