/*
 * Bound service that downloads each DownloadTask over HTTP, reports progress to the task's
 * listeners and to a status-bar notification, and opens the package installer for finished .apk
 * files. DownloadBinder.download marks the task started and runs a request whose DownloadCallback
 * writes a temporary file, which is then renamed to the task's target path. The callback updates
 * the task and posts messages to DownloadHandler, which passes each event on to the listeners and
 * the notification. Finished and failed tasks are removed from the DownloadManager singleton.
 */
package com.obbenix.library.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.network.http.client.HttpRequestBuilder;
import com.network.http.client.callback.FileCallBack;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class DownloadService extends Service {

    private DownloadBinder binder;

    DownloadManager downloadManager;

    private OkHttpClient httpClient;

    private NotificationManager notificationManager;

    private Notification.Builder notificationBuilder;

    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();

        binder = new DownloadBinder();
        // This is the same singleton the app uses, so tasks registered by startDownload can be
        // found here by URL.
        downloadManager = DownloadManager.getInstance(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationBuilder = new Notification.Builder(this);
        // One builder is shared by all tasks; each notify call builds a snapshot, and the task id
        // chooses which notification is updated.
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setAutoCancel(true);

        httpClient = new OkHttpClient();

        // It is created in onCreate, which runs on the main thread, so the handler uses the main
        // looper and listeners are called there.
        handler = new DownloadHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        String function = intent.getStringExtra("function");
        // The task was stored by DownloadManager.startDownload before bindService was called, so
        // getTask finds it by URL; the extras only identify it.
        if (function != null && function.equals("download")) {
            String url = intent.getStringExtra("url");
            String target = intent.getStringExtra("target");
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(target)) {
                DownloadTask task = downloadManager.getTask(url);
                binder.download(task);
            }
        }
        return binder;
    }

    private class DownloadCallback extends FileCallBack {

        private DownloadTask task;

        public DownloadCallback(DownloadTask task, String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
            this.task = task;
        }

        @Override
        public void inProgress(float progress) {
            // state 17: started
            task.setState(17);
            // Progress is scaled by 100 against a fixed total of 100, so a progress of 0.42 gives
            // current 42 of 100.
            task.setCurrent((int) (progress * 100));
            task.setTotal(100);

            Message message = handler.obtainMessage();
            // 258: progress message
            message.what = 258;
            message.obj = task;
            handler.sendMessage(message);
        }

        @Override
        public void onFailure(Call call, Exception exception) {
            notifyFailure();
        }

        @Override
        public void onResponse(File response) {
            if (response != null) {
                String target = task.getTargetPath();
                File targetFile = new File(target);
                if (targetFile.exists()) {
                    // The old target is deleted first so that renameTo can move the temporary file
                    // into its place.
                    targetFile.delete();
                }
                response.renameTo(new File(target));
                notifyCompleted();
            } else {
                notifyFailure();
            }
        }

        private void notifyFailure() {
            // state 18: failed
            task.setState(18);
            Message message = handler.obtainMessage();
            // 260: failure message
            message.what = 260;
            message.obj = task;

            // The task leaves the manager before the message is sent, so getTask for this URL then
            // returns null while the message still carries the task.
            DownloadManager.getInstance(DownloadService.this).removeTask(task.getUrl());

            handler.sendMessage(message);
        }

        private void notifyCompleted() {
            // state 19: completed
            task.setState(19);
            Message message = handler.obtainMessage();
            // 259: completed message
            message.what = 259;
            message.obj = task;

            DownloadManager.getInstance(DownloadService.this).removeTask(task.getUrl());

            handler.sendMessage(message);
        }
    }

    /**
     * It is static and holds a weak reference, so queued messages don't keep a destroyed service
     * alive; listeners are still called when the service is gone, and only the notification work
     * is skipped.
     */
    static class DownloadHandler extends Handler {
        private WeakReference<DownloadService> serviceRef;

        public DownloadHandler(DownloadService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 258:
                    DownloadTask task = (DownloadTask) msg.obj;
                    if (task != null) {
                        for (DownloadTask.DownloadListener listener : task.getListeners()) {
                            listener.onProgress(task.getTotal(), task.getCurrent());
                        }
                    }
                    DownloadService service = serviceRef.get();
                    if (service != null) {
                        service.notificationBuilder.setContentTitle(task.getFileName());
                        // Example: current 42 and total 100 give the text 42% and a determinate
                        // bar at 42 of 100.
                        service.notificationBuilder.setContentText(String.valueOf
                                ((int) (task.getCurrent() * 100 / task.getTotal())) + "%");
                        service.notificationBuilder.setProgress((int) task.getTotal(),
                                (int) task.getCurrent(), false);

                        service.notificationManager.notify((int) task.getId(),
                                service.notificationBuilder.build());
                    }
                    break;
                case 259:
                    DownloadTask task1 = (DownloadTask) msg.obj;
                    if (task1 != null) {
                        for (DownloadTask.DownloadListener listener : task1.getListeners()) {
                            listener.onSuccess();
                        }
                    }
                    DownloadService service1 = serviceRef.get();
                    if (service1 != null && task1.getFileName().endsWith(".apk")) {
                        // The path is passed as a file URI with the package-archive MIME type, so
                        // the installer is asked to open it.
                        service1.installApk(Uri.parse("file://" + task1.getTargetPath()));
                    }
                    if (service1 != null) {
                        // Completion removes the progress notification instead of showing a final
                        // one.
                        service1.notificationManager.cancel((int) task1.getId());
                    }
                    break;
                case 260:
                    DownloadTask task2 = (DownloadTask) msg.obj;
                    if (task2 != null) {
                        for (DownloadTask.DownloadListener listener : task2.getListeners()) {
                            listener.onFailure();
                        }
                    }
                    DownloadService service2 = serviceRef.get();
                    if (service2 != null) {
                        service2.notificationBuilder.setContentTitle(task2.getFileName());
                        // Failure replaces the progress notification for this task id with a fixed
                        // failure text.
                        service2.notificationBuilder.setContentText("failure");
                        service2.notificationManager.notify((int) task2.getId(), service2
                                .notificationBuilder.build());
                    }
                default:
                    break;
            }
        }
    }

    public class DownloadBinder extends Binder {

        public void download(DownloadTask task) {
            if (task != null) {
                // Marking the task started right away makes DownloadManager's reconnect loop skip
                // it and its pruning keep it.
                task.setState(17);

                HttpRequestBuilder.get()
                        .url(task.getUrl())
                        .build()
                        .execute(new DownloadCallback(task, task.getSavePath(), String.valueOf
                                (task.getFileName().hashCode())));
            }
        }
    }

    public void installApk(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a Service
        // context, not an Activity.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
