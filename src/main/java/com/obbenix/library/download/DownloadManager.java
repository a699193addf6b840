/*
 * Process-wide registry of download tasks, keyed by URL, that hands each new task to
 * DownloadService. When the service binder is already held, the task starts at once. Otherwise the
 * manager binds to the service, and tasks added in the meantime are started when the connection
 * arrives. The service calls back into the same singleton to look tasks up and to drop them when
 * they finish or fail.
 */
package com.obbenix.library.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    private static DownloadManager instance = null;

    private Context context;

    private DownloadService.DownloadBinder binder;

    /**
     * Keyed by URL, so starting the same URL again replaces the earlier task, and getTask then
     * returns the newest one.
     */
    private ConcurrentHashMap<String, DownloadTask> tasks;

    private ServiceConnection connection;

    private DownloadManager(Context context) {
        this.context = context;
        this.tasks = new ConcurrentHashMap<>();

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service instanceof DownloadService.DownloadBinder) {
                    binder = (DownloadService.DownloadBinder) service;
                    // onBind sees only the first request of those made while binding; the others
                    // (state 0: not started) start here.
                    for (DownloadTask task : tasks.values()) {
                        if (task.getState() == 0) {
                            binder.download(task);
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                binder = null;
            }
        };
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no Activity; later calls
            // ignore their context argument.
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public void startDownload(String url, String targetPath) {
        // Pruning runs before insertion, so it never removes the task about to be added.
        removeFinishedTasks();

        DownloadTask task = new DownloadTask(url, targetPath);
        tasks.put(url, task);
        if (binder != null) {
            binder.download(task);
        } else {
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("function", "download");
            intent.putExtra("url", url);
            intent.putExtra("target", targetPath);
            // The extras let onBind start this task itself; until onServiceConnected sets binder,
            // further calls also take this branch.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public DownloadTask getTask(String url) {
        return tasks.get(url);
    }

    public void removeTask(String url) {
        tasks.remove(url);
    }

    private void removeFinishedTasks() {
        // Example: with 30 tasks held, 2 of them in state 17, the other 28 are dropped; with fewer
        // than 30 nothing is removed. URLs are collected first and removed afterwards.
        if (tasks.size() >= 30) {
            ArrayList<String> deleteUrls = new ArrayList<>();
            for (DownloadTask task : tasks.values()) {
                // state 17: still downloading
                if (task.getState() != 17) {
                    deleteUrls.add(task.getUrl());
                }
            }

            for (String url : deleteUrls) {
                tasks.remove(url);
            }
        }
    }
}
