/*
 * Mutable record of one download: its URL, where the file goes, its progress and state, and the
 * listeners to notify. DownloadService updates it from its callback and reads it in the handler.
 * The file name taken from the target path supplies both the notification id and the temporary
 * file name.
 */
package com.obbenix.library.download;

import com.obbenix.library.FileNames;

import java.util.ArrayList;

public class DownloadTask {

    private long id;

    /**
     * It starts at 0, which DownloadManager treats as not yet started; the service sets the other
     * values.
     */
    private int state;

    private String url;

    /**
     * The service fills total and current with a fixed 100 and a percentage, not byte counts.
     */
    private long total;

    private long current;

    private String savePath;

    private String targetPath;

    private String fileName;

    private ArrayList<DownloadListener> listeners;

    public DownloadTask(String url, String target) {
        this.url = url;
        this.targetPath = target;
        this.fileName = FileNames.getFileName(target);
        this.savePath = FileNames.getSavePath(target);
        this.listeners = new ArrayList<>();

        // The id comes from the file name alone, so two tasks writing files with the same name
        // share an id and a notification.
        this.id = this.fileName.hashCode();
    }

    public long getId() {
        return this.id;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public ArrayList<DownloadListener> getListeners() {
        return listeners;
    }

    public void addOnDownloadListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public boolean removeListener(DownloadListener listener) {
        return listeners.remove(listener);
    }

    public interface DownloadListener {
        void onSuccess();

        void onFailure();

        void onProgress(long total, long current);
    }
}
