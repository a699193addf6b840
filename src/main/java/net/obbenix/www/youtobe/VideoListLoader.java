/*
 * Fetches the video list over HTTP in a background task and reports the outcome to a callback on
 * the main thread. loadVideos builds a signed URL and runs a blocking GET with 20 second timeouts
 * inside an AsyncTask. onPostExecute then passes the body to handleResponse, which decides
 * success. The callback is held weakly, so once it has been collected the result is dropped.
 */
package net.obbenix.www.youtobe;

import android.os.AsyncTask;

import com.network.http.client.HttpRequestBuilder;
import com.obbenix.library.AsyncTaskRunner;
import com.obbenix.library.RequestSigner;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class VideoListLoader {

    /**
     * succ is true only when the body parses as JSON with an "error" field of 0. result is the raw
     * body either way and can be null when the request failed.
     */
    public interface VideoListCallback {
        public void onResult(boolean succ, String result);
    }

    private static abstract class VideoListTask extends
            AsyncTask<Void, Void, String> {

        public WeakReference<VideoListCallback> listenerRef = null;

        public VideoListTask(VideoListCallback callback) {
            listenerRef = new WeakReference<VideoListCallback>(callback);
        }

        protected abstract String doInBackground(Void... params);

        protected abstract void onPostExecute(String result);

        protected abstract void onCancelled();

        protected abstract void handleResponse(String result);
    }

    private static Executor executor = null;

    public static final AsyncTask<Void, Void, String> loadVideos(
            VideoListCallback listener) {

        VideoListTask task = new VideoListTask(listener) {
            protected String doInBackground(Void... params) {

                HashMap<String, String> map = new HashMap<String, String>();
                String actionName = "Launcher_Support-v1.getYouBuTeList";
                String url = RequestSigner.buildUrl(actionName, map);

                String response = null;
                // An IOException leaves response null, which handleResponse reports as a failure.
                try {
                    response = HttpRequestBuilder.get().url(url).build()
                            .connTimeOut(20000L).readTimeOut(20000L).writeTimeOut(20000L)
                            .executeSync().body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            protected void onPostExecute(String result) {
                handleResponse(result);
            }

            protected void onCancelled() {

            }

            @Override
            protected void handleResponse(String result) {
                VideoListCallback listener = listenerRef.get();

                try {
                    // Any exception here, such as a non-numeric "error" value or a body that is
                    // not JSON, falls through to the failure callback.
                    JSONObject jsonObject = new JSONObject(result);
                    Integer error = Integer.valueOf(jsonObject.getString("error"));
                    if (error != null && error == 0) {
                        // Successfully loaded
                        if (listener != null) {
                            listener.onResult(true, result);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Error found
                if (listener != null) {
                    listener.onResult(false, result);
                }
            }

        };

        // The started task is returned to the caller; YouTubeLayout discards it.
        AsyncTaskRunner.execute(task, new Void[0]);

        return task;
    }
}
