/*
 * Checks a remote source for a newer app version, records the outcome in the "Updater" shared
 * preferences, and drives downloading and installing the new APK. A Builder creates the instance
 * from an Activity that is then held only weakly. check or checkFromPreference runs
 * CheckUpdateTask off the main thread, and its handleResult compares the fetched version code with
 * the installed one, updates preferences and the optional CheckUpdatePreference, and may show a
 * dialog. The dialog starts a DownloadManager download, while AsyncDownLoad downloads through an
 * HTTP client, verifies the MD5 and posts messages to handler, which updates a progress
 * notification or installs.
 */
package net.obbenix.www.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obbenix.library.AppPaths;
import com.obbenix.library.AsyncTaskRunner;
import com.obbenix.library.download.DownloadManager;

import java.io.File;
import java.lang.ref.WeakReference;

import net.obbenix.www.R;
import net.obbenix.www.contans.bean.UpdateInfo;
import net.obbenix.www.remote.ApkUpdateReporter;
import net.obbenix.www.remote.UpdateInfoLoader;
import net.obbenix.www.helper.FileMd5;
import net.obbenix.www.setting.SettingActivity;
import net.obbenix.www.setting.fragment.SettingFragment;
import net.obbenix.www.setting.view.CheckUpdatePreference;

import okhttp3.Call;

public class Updater {
    // 是否直接安装
    private boolean autoInstall;
    // 是否显示 UI（更新弹窗及无更新提示）
    private boolean showUi;
    // Preference
    private CheckUpdatePreference updatePreference;

    // 顶部通知栏构造器
    private NotificationCompat.Builder notificationBuilder;
    // 顶部通知栏
    private NotificationManager notificationManager;
    // 通过引用传递一 Activity 实例，用于弹窗。
    private WeakReference<Activity> activityRef;
    // 记录一些检测信息
    private SharedPreferences preferences;
    // 监听器
    private UpdateListener listener;


    /**
     * Only a weak reference to the activity is kept, so the updater does not keep it alive;
     * preferences are opened now because the activity may be gone later. builder.activity must be
     * non-null here, or getSharedPreferences throws.
     */
    private Updater(Builder builder) {
        activityRef = new WeakReference<>(builder.activity);
        this.autoInstall = builder.autoInstall;
        this.showUi = builder.showUi;
        preferences = builder.activity.getSharedPreferences("Updater", Context.MODE_PRIVATE);
    }

    /**
     * 从 Preference 中发起一次检测更新操作
     *
     * @param showUI      是否显示 UI，这里通常指无更新时弹出 Toast
     * @param preference  预设 Preference
     */
    public void checkFromPreference(boolean showUI, CheckUpdatePreference preference) {
        // Stored so handleResult can flag an available update on this preference; check(null)
        // keeps any listener set earlier.
        updatePreference = preference;
        this.showUi = showUI;
        check(null);
    }

    /***
     * 发起一次检测更新操作
     *
     * @param listener 操作监听器
     */
    public void check(UpdateListener listener){
        // A null listener does not clear the previous one, so a listener once set stays for all
        // later checks.
        if (listener != null){
            this.listener = listener;
        }
        // If the activity has been collected, the check is skipped and only logged, and no
        // listener callback fires.
        if (activityRef.get() == null){
            Log.e("NullPointerException", "The context must not be null.");
        }else{
            // The params array is passed on to fetchUpdateInfo but never read there.
            AsyncTaskRunner.execute(new CheckUpdateTask(), new String[0]);
        }
    }

    /**
     * Fetches UpdateInfo in doInBackground and processes it on the main thread in onPostExecute;
     * onPreExecute notifies the listener first.
     */
    private class CheckUpdateTask extends AsyncTask<String, String, UpdateInfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null){
                listener.onCheckStart();
            }
        }

        @Override
        protected UpdateInfo doInBackground(String... params) {
            return fetchUpdateInfo(params);
        }

        @Override
        protected void onPostExecute(UpdateInfo info) {
            handleResult(info);
        }

        /***
         * 获取检测结果
         */
        protected UpdateInfo fetchUpdateInfo(String... params) {
            // Any exception from the loader, including a network failure, is printed and turned
            // into null, which handleResult treats as a failed check.
            UpdateInfo info = null;
            try {
                info = new UpdateInfoLoader().getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }

        /**
         * 后续操作 UpdateInfo 实例
         */
        protected void handleResult(UpdateInfo info) {
            super.onPostExecute(info);
            // Writes collected on this editor are saved only by the commit further down, which
            // runs only when the package info can be read.
            SharedPreferences.Editor editor = preferences.edit();
            Activity act = activityRef.get();
            // Clears the static flag in SettingFragment before anything else, so the settings
            // screen sees the check as finished even when the activity is gone or the fetch
            // failed.
            SettingFragment.checkingUpdate = false;
            // An update is reported only when the activity is alive and the fetch succeeded;
            // otherwise the else branch only shows a connection-error toast, and only when showUi
            // is set.
            if (act != null && !act.isDestroyed() && info != null) {
                // Compares integer version codes: a remote 12 against an installed 11 counts as an
                // update, while a remote 11 or lower does not.
                if (info.getVersion() > getCurrentPackageInfo().versionCode) {
                    //有更新啦，出去嗨啊~
                    if (showUi) {
                        showUpdateDialog(info, act);
                    }

                    if (updatePreference != null){
                        updatePreference.setUpdateAvailable(true);
                    }

                    // These keys keep the newest version's code, name, log and URL for later
                    // readers of the "Updater" preferences. A later check that finds no update
                    // leaves them unchanged and only resets hasNewVersion.
                    editor.putBoolean("hasNewVersion", true);
                    editor.putInt("lastestVersionCode", info.getVersion());
                    editor.putString("lastestVersionName", info.getVersion_name());
                    editor.putString("updateMsg", info.getUpdate_log());
                    editor.putString("apkUrl", info.getApk_url());
                } else {
                    //如果是手动触发检测的，闪个Toast提醒一下并且无更新
                    if (showUi) {
                        showLatestToast(act);
                    }
                    editor.putBoolean("hasNewVersion", false);
                }
            } else {
                //如果手动触发检测的，但网络不佳，能给个提示
                if (showUi && act != null && !act.isDestroyed()) {
                    Toast.makeText(act, act.getText(R.string.setting_download_no_connect), Toast.LENGTH_LONG).show();
                }
            }
            // The installed version is recorded on every check, failed ones included. commit
            // writes synchronously on the calling thread.
            if (getCurrentPackageInfo() != null) {
                editor.putInt("currentVersionCode", getCurrentPackageInfo().versionCode);
                editor.putString("currentVersionName", getCurrentPackageInfo().versionName);
                editor.commit();
            }
            // The listener gets info exactly as fetched, which is null when the loader threw.
            if (listener != null){
                listener.onFinishCheck(info);
            }
        }

        private void showLatestToast(Activity act) {
            // SettingActivity has its own toast method; any other activity gets a plain long
            // Toast.
            if (act instanceof SettingActivity){
                ((SettingActivity)act).showToast(act.getString(R.string.lated_version));
            }else{
                Toast.makeText(act, act.getText(R.string.lated_version),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 弹出更新提示窗口
     */
    private void showUpdateDialog(final UpdateInfo info, final Activity act) {
        // Guards against building a dialog on a destroyed activity, whose window could no longer
        // take it.
        if (act == null || act.isDestroyed()) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(act);
        dialog.setTitle(act.getText(R.string.update_title));
        dialog.setMessage(info.getUpdate_log());
        dialog.setNegativeButton(act.getText(R.string.update_not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining reports code 0 to ApkUpdateReporter; a completed, verified download in
                // AsyncDownLoad reports 1.
                new ApkUpdateReporter().getDataAsync(0);
            }
        });
        dialog.setPositiveButton(act.getText(R.string.update_now2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 非 WiFi 网络时先提示用户，WiFi 下直接下载
                NetworkChecker checker = new NetworkChecker(AppPaths.getContext());
                // Any connection other than Wi-Fi, including no connection at all, goes through
                // the confirmation dialog first.
                if (checker.getConnectionType() != NetworkChecker.TYPE_WIFI) {
                    showDownloadingDialog(info);
                } else {
                    // Downloads to the same fixed cache path that AsyncDownLoad and the install
                    // handler use, so all of them refer to one file.
                    DownloadManager.getInstance(act).startDownload(info.getApk_url(), downloadDir + APK_NAME);
                }

            }
        });
        AlertDialog alert = dialog.create();
        // Touching outside does not dismiss the dialog, so the user must choose a button.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    private void showDownloadingDialog(final UpdateInfo info){
        // The activity is read again from the weak reference, so it may have gone since the first
        // dialog was shown.
        Activity act = activityRef.get();
        if (act == null || act.isDestroyed()) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(act);
        dialog.setTitle(act.getString(R.string.update_download_tip));
        dialog.setMessage(act.getString(R.string.update_download_msg));
        dialog.setNegativeButton(act.getString(R.string.update_download_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("Continue Downloads", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Same target path as the Wi-Fi case in showUpdateDialog.
                DownloadManager.getInstance(act).startDownload(info.getApk_url(), downloadDir + APK_NAME);
            }
        });
        AlertDialog alert = dialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * 在顶部状态栏显示下载进度
     */
    private void showDownloadProgress(final UpdateInfo info, int progress) {
        // Builds the text, such as "45%", shown beside a bar whose maximum is 100.
        String precentString = new StringBuffer().append(progress).append("%").toString();
        PendingIntent pIntent = PendingIntent.getActivity(
                AppPaths.getContext(), 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
        // Manager and builder are created lazily on the first progress message and then reused, so
        // the title comes from the first info passed; later calls only change the text and
        // progress.
        if (notificationManager == null){
            notificationManager = (NotificationManager) AppPaths.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notificationBuilder == null){
            notificationBuilder = new NotificationCompat.Builder(AppPaths.getContext())
                    .setSmallIcon(R.mipmap.ic_launcher_home)
                    .setTicker(AppPaths.getContext().getText(R.string.download_text))
                    .setContentTitle(info.getApk_name())
                    .setContentIntent(pIntent);
        }
        notificationBuilder.setContentText(precentString);
        notificationBuilder.setProgress(100, progress, false);
        // Notification id 3 is shared with the download-complete notification and with the cancel
        // in installApk, so each replaces or removes the same entry.
        notificationManager.notify(3, notificationBuilder.build());
    }

    private static final String downloadDir = AppPaths.CachePaths.DOWNLOAD_DIR;
    private static final String APK_NAME = "LAUNCHER_UPDATE.apk";

    /**
     * 获取当前版本
     */
    private PackageInfo getCurrentPackageInfo() {
        // Returns null when the activity is gone or the package lookup throws
        // NameNotFoundException.
        Activity act = activityRef.get();
        if (act == null || act.isDestroyed()) {
            return null;
        } else {
            try {
                return act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //下载进度及下载完成的处理
    private Handler handler = new Handler() {

        // Created without a Looper argument, the handler runs on the looper of the thread that
        // constructed the Updater.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A what of 1 carries the percentage in arg1 and the UpdateInfo in obj; a what of 2
            // means the APK at the fixed path is ready.
            switch (msg.what) {
                case 1:
                    showDownloadProgress((UpdateInfo) msg.obj, msg.arg1);
                    break;
                case 2:
                    // With autoInstall the installer opens straight away; otherwise a notification
                    // is posted whose tap action opens the same APK.
                    if (autoInstall){
                        installApk(Uri.parse("file://" + downloadDir +  APK_NAME));
                    } else{
                        if (notificationBuilder == null){
                            // Reuses the progress builder if one exists, so its progress bar stays
                            // set when the completion text replaces the percentage.
                            notificationBuilder = new NotificationCompat.Builder(AppPaths.getContext());
                        }
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_home)
                                .setContentTitle(AppPaths.getContext().getText(R.string.app_name))
                                .setContentText("The download is complete, click Install")
                                .setTicker("Download the complete task");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://" + downloadDir +  APK_NAME), "application/vnd.android.package-archive");
                        PendingIntent pendingIntent = PendingIntent.getActivity(AppPaths.getContext(), 0, intent, 0);
                        notificationBuilder.setContentIntent(pendingIntent);
                        if (notificationManager == null){
                            notificationManager = (NotificationManager) AppPaths.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        }
                        notificationManager.notify(3, notificationBuilder.build());
                    }
                    break;

            }
        }
    };

    /**
     * Skips the network when a file already at the target path matches the expected MD5 and
     * reports completion at once; otherwise it downloads afresh with progress updates.
     */
    public void AsyncDownLoad(final UpdateInfo info) {
        File apkFile = new File(downloadDir + APK_NAME);
        if (isApkValid(apkFile, info)) {
            handler.obtainMessage(2).sendToTarget();
            if (listener != null){
                listener.onDownloadComplete();
            }
        } else {
            // deleteOnExit only schedules removal for when the VM exits; the download below writes
            // to the same name.
            apkFile.deleteOnExit();
            com.network.http.client.HttpRequestBuilder.get().url(info.getApk_url()).build().execute(
                    new com.network.http.client.callback.FileCallBack(downloadDir, APK_NAME) {
                        @Override
                        public void inProgress(float progress) {
                            // Converts the client's fraction to a whole percent: 0.456 becomes 45
                            // because the cast truncates.
                            int currentProgress = (int) (progress * 100);
                            if (handler != null) {
                                // Progress goes through the handler, so the notification is
                                // updated on the handler's thread, while the listener is called
                                // directly from the callback.
                                handler.obtainMessage(1, currentProgress, -1, info).sendToTarget();
                            }
                            if (listener != null){
                                listener.onDownloading(currentProgress);
                            }
                        }

                        @Override
                        public void onFailure(Call call, Exception e) {
                            Log.e("Error", "下载失败。");
                        }

                        @Override
                        public void onResponse(File response) {
                            if (response != null && response.exists()) {
                                String md5 = FileMd5.computeFileMd5(response);
                                // The downloaded file is accepted only if its MD5 equals the one
                                // in UpdateInfo; a mismatch or null hash is only logged, and the
                                // file stays in place.
                                if (md5 != null && md5.equals(info.getMd5())) {
                                    handler.obtainMessage(2).sendToTarget();
                                    if (listener != null){
                                        listener.onDownloadComplete();
                                    }
                                    new ApkUpdateReporter().getDataAsync(1);
                                } else {
                                    Log.e("Error", "下载失败。");
                                }
                            }
                        }
                    });
        }

    }

    /**
     * True only when info is non-null, the file exists and its non-empty MD5 equals info's; a null
     * or empty expected MD5 never matches.
     */
    public static boolean isApkValid(File apkFile, UpdateInfo info) {
        boolean isValid = false;
        if (info != null) {
            if (apkFile.exists()) {
                String md5 = FileMd5.computeFileMd5(apkFile);
                if (!TextUtils.isEmpty(md5) && md5.equals(info.getMd5())) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }


    private void installApk(Uri uri) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri,
                "application/vnd.android.package-archive");

        // NEW_TASK is set because the activity is started from AppPaths.getContext(), which need
        // not be an Activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppPaths.getContext().startActivity(install);

        // Removes the progress or completion notification with id 3 once the installer is
        // launched.
        if (notificationManager != null){
            notificationManager.cancel(3);
        }

    }

    /**
     * Both options default to true, and each build call yields a new Updater holding the same
     * activity.
     */
    public static class Builder {
        private Activity activity;
        private boolean autoInstall = true;
        private boolean showUi = true;

        public Builder(Activity context) {
            this.activity = context;
        }

        /**
         * 是否在下载完成后打开系统安装程序
         * <p>
         * 默认开启
         */
        public Builder setAutoInstall(boolean autoInstall) {
            this.autoInstall = autoInstall;
            return this;
        }

        /**
         * 是否弹出更新窗口及无版本更新时的提示
         * <p>
         * 默认开启
         */
        public Builder setShowUi(boolean show) {
            this.showUi = show;
            return this;
        }

        public Updater build() {
            return new Updater(this);
        }
    }
}
