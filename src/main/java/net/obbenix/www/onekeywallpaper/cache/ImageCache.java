/*
 * Serves bitmaps for URLs. loadBitmap first decodes a file from the cache directory on the calling
 * thread. On a miss it starts a LoadImageTask, unless one for the same URL is already in the tasks
 * list. The task's background step reads the cachePath file or downloads over HTTP, then writes
 * the bitmap under cachePath through SaveBitmapThread. Its result step records a weak reference,
 * drops the task from the list and notifies the listener. The tasks list is shared by loadBitmap,
 * deliverResult and onCancelled and is capped at maxTasks; nothing is saved while cachePath is
 * null.
 */
package net.obbenix.www.onekeywallpaper.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.obbenix.library.AsyncTaskRunner;

import net.obbenix.www.onekeywallpaper.config.Paths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads bitmaps from the local cache directory or the network and saves
 * downloaded ones to the cache directory.
 */
public class ImageCache {

    /**
     * Cap on listed tasks; when adding one pushes the count past 50, the oldest task is cancelled
     * and dropped.
     */
    private int maxTasks = 50;
	private String cachePath = null;
	/**
	 * Filled by deliverResult with weak references keyed by URL, so the map does not hold the
	 * bitmaps themselves.
	 */
	private Map<String, WeakReference<Bitmap>> bitmapMap;
    /**
     * Tasks started and not yet delivered or cancelled, in start order; loadBitmap uses it to skip
     * URLs already being loaded.
     */
    private ArrayList<ImageTask> tasks;

    public ImageCache() {
		bitmapMap = new HashMap<String, WeakReference<Bitmap>>();
        tasks = new ArrayList<ImageTask>();
	}

    /**
     * 设置图片缓存目录
     * <p>不能为null, 否则不能缓存网络图片到本地</p>
     * @param path 网络图片本地缓存目录
     */
	public void setCachePath(String path) {
		// A null or empty path leaves the previous cachePath in place. A missing trailing slash is
		// added, e.g. "/sdcard/img" becomes "/sdcard/img/", so file names can be appended
		// directly.
		if (path != null && path.length() > 0) {
			cachePath = path.lastIndexOf("/") != path.length() - 1 ? (path + "/") : path;
		}
	}

	/**
	 * Returns a cached bitmap at once, or null while a download starts. A disk hit calls the
	 * listener at once with delay 2000. A finished download calls it later with delay 0, or with
	 * "" and 2000 when decoding fails. A null url returns null and never calls the listener.
	 */
	public Bitmap loadBitmap(String url, final OnImageLoadedListener listener) {
		Bitmap bitmap = null;
		if (url == null) {
			return bitmap;
		}

        // The disk lookup runs synchronously on the caller's thread and looks under
        // Paths.cacheDir.
        bitmap = loadFromDisk(url);

        if (bitmap == null) {
            boolean contain = false;

            // For a URL already in flight nothing new starts; this call returns null and its
            // listener is never called.
            for (ImageTask task : tasks) {
                if (task.getUrl().equals(url)) {
                    contain = true;
                    break;
                }
            }

            if (!contain) {
                ImageRequest request = new ImageRequest();
                request.url = url;
                request.listener = listener;
                LoadImageTask task = new LoadImageTask(url);
                AsyncTaskRunner.execute(task, new ImageRequest[]{request});
                tasks.add(task);
                // Example: with 50 tasks listed, the 51st add makes the size 51 > 50, so
                // tasks.get(0), the oldest, is cancelled and removed. A cancelled task gets
                // onCancelled instead of onPostExecute, so its listener gets no callback.
                if (tasks.size() > maxTasks) {
                    tasks.get(0).cancel(true);
                    tasks.remove(0);
                }
            }
        } else {
            Log.e("test", "下载的图片在sd卡已存在");
            // The reported path is built from cachePath, while the file was found under
            // Paths.cacheDir.
            listener.onImageLoaded(cachePath + getFileName(url), bitmap, 2000);
        }

		return bitmap;
	}

    public interface OnImageLoadedListener {
        public void onImageLoaded(String path, Bitmap bitmap, int delayTime);
    }

    /**
     * 把下载的bitmap保存到本地image文件目录
     */
    private class SaveBitmapThread extends Thread {
        private String url;
        private Bitmap bitmap;
        private String tempPrefix;

        @Override
        public void run() {
            // Nothing is written when the URL, the bitmap or the cache directory is missing.
            if (url == null || bitmap == null || cachePath == null) {
                super.run();
                return;
            }

            String filename = getFileName(url);
            String filepath = cachePath + filename;
            File file = null;

            // mkdirs also creates missing parents; its result is not checked, so a failure shows
            // up as an IOException when the stream below is opened.
            File cacheDir = new File(cachePath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            file = new File(filepath);
            // An existing final file is never overwritten here.
            if (!file.exists()) {
                // write to a temp file first, then rename it to the final name
                File tempFile = new File(cachePath + tempPrefix + filename);
                // An existing temp file makes this run return without writing, so two writers
                // never share one temp file.
                if (tempFile.exists()) {
                    return;
                }
                // Compressing a recycled bitmap would fail, so a bitmap recycled since the
                // download is skipped.
                if (bitmap.isRecycled()) {
                    return;
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(tempFile);
                    // PNG is lossless, so the quality argument 90 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                    fos.close();
                    // The rename happens only after the stream is closed, so anyone checking the
                    // final name sees either no file or a complete one.
                    tempFile.renameTo(file);
                } catch (IOException e) {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    // The partial temp file is deleted so it does not block a later save of this
                    // name at the temp-file check above.
                    tempFile.delete();
                    e.printStackTrace();
                }
            }

            super.run();
        }

        /**
         * The temp file is "temp" plus the final name, e.g. "tempa.png", in the same directory.
         */
        public SaveBitmapThread(String url, Bitmap bitmap){
            this.url = url;
            this.bitmap = bitmap;
            this.tempPrefix = "temp";
        }
    }

	/**
	 * Each LoadImageTask owns one downloader; keeping the open stream in a field lets close() shut
	 * it when the task is cancelled.
	 */
	private class ImageDownloader {
		private InputStream inputStream = null;

		public Bitmap download(String url) {
			Bitmap bitmap = null;
			try {
                // A file already saved under cachePath is decoded first; the network is used only
                // when there is no such file or it fails to decode.
                if (cachePath != null && cachePath.length() > 0) {
                    String filename = getFileName(url);
                    String filepath = cachePath + filename;
                    File file = new File(filepath);
                    if (file.exists()) {
                        inputStream = new FileInputStream(file);
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    }
                }

				if (bitmap == null) {
					// Any IOException from connecting or reading is caught below, so download
					// returns null and the listener gets the failure callback.
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setDoInput(true);
					connection.connect();
					inputStream = connection.getInputStream();
					// decodeStream returns null for data it cannot decode, and that also reaches
					// the listener as a failure.
					bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				}
			} catch (IOException e) {
				closeStream();
				e.printStackTrace();
			}
			return bitmap;
		}

		public void close() {
			closeStream();
		}

		private void closeStream() {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    private Bitmap loadFromDisk(String url) {
        int start = url.lastIndexOf("/");
        String filename = url.substring(start);
        String filepath = Paths.cacheDir + filename;
        Bitmap bitmap = null;
        if (new File(filepath).exists()) {
            bitmap = BitmapFactory.decodeFile(filepath);
        }

        return bitmap;
    }

    public static String getFileName(String url) {
        String filename = null;
        int pos = url.lastIndexOf("/");
        if (pos != -1) {
            filename = url.substring(pos + 1);
        }

        return filename;
    }

	class ImageRequest {
        String url;
        int priority = 1;
		OnImageLoadedListener listener;
		Bitmap bitmap;

        @Override
        public boolean equals(Object o) {
            return ((ImageRequest) o).url.equals(url);
        }
    }

	/**
	 * processRequest runs on the AsyncTask background thread; deliverResult runs from
	 * onPostExecute on the main thread.
	 */
	private class LoadImageTask extends ImageTask {
		private ImageDownloader downloader = new ImageDownloader();

		public LoadImageTask(String url) {
			super(url);
		}

        @Override
        protected void onPostExecute(ImageRequest result) {
            deliverResult(result);
        }

        @Override
        protected ImageRequest processRequest(ImageRequest... requests) {
            ImageRequest request = requests[0];
            if (request != null) {
                request.bitmap = downloader.download(request.url);
                if (request.bitmap != null) {
                    // run() is called directly, not start(), so the file is written on this
                    // background thread before the result is delivered.
                    new SaveBitmapThread(request.url, request.bitmap).run();
                }
            }
            return request;
        }

        protected void deliverResult(ImageRequest result) {
            // The entry is stored even when the download failed, as a reference to null.
            bitmapMap.put(result.url, new WeakReference<Bitmap>(result.bitmap));
            // Removing the task lets the same URL be requested again, after a failure too.
            tasks.remove(this);
            if (result.bitmap == null) {
                result.listener.onImageLoaded("", result.bitmap, 2000);
            } else {
                if(result.listener != null) {
                    String filename = getFileName(result.url);
                    // This path names where SaveBitmapThread put the file under cachePath; it is
                    // reported whether or not that save wrote anything.
                    String filepath = cachePath + filename;
                    result.listener.onImageLoaded(filepath, result.bitmap, 0);
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Closes the stream the downloader last opened; removing the task lets the same URL be
            // requested again.
            downloader.close();
            tasks.remove(this);
            super.onCancelled();
        }
    }

    /**
     * Base task: doInBackground forwards to processRequest, which subclasses override, and the
     * base version returns null. The URL is fixed at construction and read by the duplicate check
     * in loadBitmap.
     */
    private class ImageTask extends AsyncTask<ImageRequest, Integer, ImageRequest> {
		private String url;

        @Override
        protected ImageRequest doInBackground(ImageRequest... requests) {
            return processRequest(requests);
        }

        protected ImageRequest processRequest(ImageRequest... requests) {
            return null;
        }

        public ImageTask(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

    }
}
