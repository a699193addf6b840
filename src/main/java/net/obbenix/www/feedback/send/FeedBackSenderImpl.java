/*
 * Sends a FeedBackBean to the feedback endpoint on an AsyncTask and reports the outcome to a
 * FeedBackCallback. sendFeedBack fails at once on a null bean; otherwise it starts a SubmitTask
 * holding a weak reference to the current callback. The task posts the bean's fields, as multipart
 * with the image when one is attached, and maps the response to 1 or -1. onPostExecute turns -1
 * into onSubmitFailure and any other value into onSubmitSuccess, skipping the call when the
 * callback is gone.
 */
package net.obbenix.www.feedback.send;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obbenix.library.AsyncTaskRunner;
import com.obbenix.library.RequestSigner;
import com.network.http.client.HttpRequestBuilder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.obbenix.www.contans.bean.FeedBackBean;
import net.obbenix.www.remote.IntentPackageLoader;

public class FeedBackSenderImpl implements FeedBackSender {

    /**
     * Null after detach; a null bean then gets no callback, and new tasks get an empty weak
     * reference.
     */
    private FeedBackCallback callback;

    public FeedBackSenderImpl(FeedBackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void sendFeedBack(FeedBackBean feedBack) {
        if (feedBack == null) {
            if (callback != null) {
                callback.onSubmitFailure();
            }
        } else {
            // The weak reference does not keep the activity alive while the request runs; submit
            // reads only the first array element.
            AsyncTaskRunner.execute(new SubmitTask(new WeakReference<>(callback)), new FeedBackBean[]{feedBack});
        }
    }

    @Override
    public void detach() {
        callback = null;
    }

    public static class SubmitTask extends AsyncTask<FeedBackBean, Void, Integer> {
        /**
         * Its referent may be null once the callback is collected, so handleResult checks it
         * before each call.
         */
        WeakReference<FeedBackCallback> callbackRef;

        public SubmitTask(WeakReference<FeedBackCallback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        @Override
        protected Integer doInBackground(FeedBackBean... params) {
            // Runs off the main thread under the AsyncTask contract, which is why the blocking
            // executeSync call is made here.
            return submit(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Runs on the main thread, so the callback may touch views.
            handleResult(integer);
        }

        protected Integer submit(FeedBackBean... params) {
            // Every path below overwrites this value, so the method returns only 1 or -1.
            int result = 0;
            FeedBackBean feedBack = params[0];
            // The same data string is sent as dbjson in both branches.
            String data = new IntentPackageLoader().getData();
            String url = RequestSigner.buildUrl("Launcher_Support-v1.newFeedback", new HashMap());
            // With an image, the fields go into a map sent beside a file part named screenshots;
            // without one, they are added one by one as params.
            if (feedBack.getUploadImage() != null) {
                Map<String, String> postParams = new HashMap<>();
                postParams.put("email",feedBack.getEmail());
                postParams.put("detail",feedBack.getDescription());
                postParams.put("sysVersion",feedBack.getSysVersion());
                postParams.put("flyVersion",feedBack.getFlyVersion());
                postParams.put("phoneModel",feedBack.getPhoneModel());
                postParams.put("dbjson",data);
                postParams.put("score",feedBack.getScore());
                try {
                    String responseBody = HttpRequestBuilder.create()
                            .addFile("screenshots", feedBack.getUploadImage().getName(), feedBack.getUploadImage())
                            .url(url)
                            .params(postParams)
                            .build()
                            .connTimeOut(60 * 1000)
                            .readTimeOut(60 * 1000)
                            .writeTimeOut(60 * 1000)
                            .executeSync()
                            .body()
                            .string();
                    // Success means a non-empty body containing the text success anywhere; a body
                    // such as {"status":"success"} gives 1, while an empty body or an error
                    // message gives -1.
                    result = !TextUtils.isEmpty(responseBody) && responseBody.contains("success") ? 1 : -1;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = -1;
                }
            } else {
                try {
                    String responseBody = HttpRequestBuilder.create()
                            .url(url)
                            .addParam("detail",feedBack.getDescription())
                            .addParam("email",feedBack.getEmail())
                            .addParam("sysVersion",feedBack.getSysVersion())
                            .addParam("flyVersion",feedBack.getFlyVersion())
                            .addParam("phoneModel",feedBack.getPhoneModel())
                            .addParam("dbjson",data)
                            .addParam("score",feedBack.getScore())
                            .build()
                            .connTimeOut(60 * 1000)
                            .readTimeOut(60 * 1000)
                            .writeTimeOut(60 * 1000)
                            .executeSync()
                            .body()
                            .string();
                    result = !TextUtils.isEmpty(responseBody) && responseBody.contains("success") ? 1 : -1;
                } catch (IOException e) {
                    result = -1;
                }
            }
            return result;
        }

        protected void handleResult(Integer result) {
            // Only -1 counts as failure; 1 and any other value lead to onSubmitSuccess.
            if (result == -1) {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onSubmitFailure();
                }
            } else {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onSubmitSuccess();
                }
            }
        }
    }
}
