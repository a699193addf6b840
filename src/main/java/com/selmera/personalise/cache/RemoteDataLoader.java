/*
 * Fetches JSON lists from a remote API in the background and reports each response to a callback.
 * Each public method builds an anonymous RequestTask. Its fetch builds a parameter map, turns it
 * into a request url with RequestSigner.buildUrl and runs a blocking GET on the worker thread. Its
 * deliver then runs on the main thread, checks the "error" field and passes a success flag and the
 * raw body to the callback. The task is started through AsyncTaskRunner and returned so callers
 * can cancel it. Callbacks are held only weakly, so a caller must keep its own strong reference or
 * no result arrives.
 */
package com.selmera.personalise.cache;

import android.os.AsyncTask;

import com.obbenix.library.AppPaths;
import com.obbenix.library.AsyncTaskRunner;
import com.obbenix.library.RequestSigner;
import com.network.http.client.HttpRequestBuilder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class RemoteDataLoader {
    public static interface ResultCallback{
        public void onResult(boolean succeed, String data);
    }

    private static Executor executor = null;

    private static class RequestTask extends AsyncTask<Void, Void, String>{
    	/**
    	 * The page fields and type are read only by the fetch overrides; constructors that omit
    	 * them leave them at 0.
    	 */
    	public int pageSize;
        public int pageNum;
        public int type;
        /**
         * Weak so a pending request does not keep the caller's callback, or anything it refers to,
         * alive; once the callback is collected, deliver calls nothing.
         */
        public WeakReference<ResultCallback> callback;

        public RequestTask(int size, int num, ResultCallback callback){
            this.pageSize = size;
            this.pageNum = num;
            this.callback = new WeakReference<ResultCallback>(callback);
        }
        
        public RequestTask(int size, int num, int type, ResultCallback callback){
            this.pageSize = size;
            this.pageNum = num;
            this.type = type;
            this.callback = new WeakReference<ResultCallback>(callback);
        }
        
        public RequestTask(ResultCallback callback){
            this.callback = new WeakReference<ResultCallback>(callback);
        }
        
        /**
         * The base version returns null; each factory method overrides it.
         */
        protected String fetch(Void... params){
            String result = null;
            return result;
        }

        protected void deliver(String data){};

        @Override
        protected String doInBackground(Void... arg0) {
            return fetch(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so callbacks may update views directly.
            deliver(result);
        }

        @Override
        protected void onCancelled() {

        }
    }

    public static final AsyncTask<Void, Void, String> fetchThemeList(final int size, final int num, ResultCallback callback){
        RequestTask task = new RequestTask(size, num, callback){
            protected String fetch(Void... arg0) {
                String result = null;
                Map<String, String> params = new HashMap<String, String>();
                int version = AppPaths.AppInfo.getVersionCode();

                params.put("pagesize", String.valueOf(pageSize));
                params.put("pagenum", String.valueOf(pageNum));
                // Fixed at 720 by 1280 for every device; nothing here reads the screen size.
                params.put("width", "720");
                params.put("height", "1280");
                params.put("version",String.valueOf(version));

                String api = RequestSigner.buildUrl("Launcher_Theme-v1.getList", params);

                try {
                    // Runs synchronously on the worker thread; the connect, read and write
                    // timeouts are each 5000 ms.
                    result = HttpRequestBuilder
                            .get()
                            .url(api)
                            .build()
                            .connTimeOut(5000L)
                            .readTimeOut(5000L)
                            .writeTimeOut(5000L)
                            .executeSync()
                            .body()
                            .string();
                } catch (IOException e) {
                    // A network failure leaves result null, and deliver then reports it as a
                    // failure.
                    e.printStackTrace();
                }
                return result;
            };

            // The server reports success with error code 0
            protected void deliver(String result){
                ResultCallback target = callback.get();
                boolean verified = false;

                try {
                    // Example: {"error":"0"} or {"error":0} gives true, since getString turns a
                    // number into its text. {"error":"5"}, a missing field, text that is not an
                    // integer, or a null body either throws or is not zero, so the callback gets
                    // false.
                    JSONObject json = new JSONObject(result);
                    int error = Integer.valueOf(json.getString("error"));
                    if(error == 0){
                        verified = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The raw body reaches the callback in both cases, so on failure it may be null or
                // an error payload.
                if(verified){
                    if(target != null){
                        target.onResult(true, result);
                    }
                }else{
                    if(target != null){
                        target.onResult(false, result);
                    }
                }
            }
        };

        AsyncTaskRunner.execute(task, new Void[0]);

        return task;
    }

    public static final AsyncTask<Void, Void, String> fetchWallpaperTypes(ResultCallback callback){
        RequestTask task = new RequestTask(callback){
            protected String fetch(Void... arg0) {
                String result = null;
                Map<String, String> params = new HashMap<String, String>();
                int version = AppPaths.AppInfo.getVersionCode();
               
                // Only the version is sent; this request has no paging.
                params.put("version",String.valueOf(version));

                String api = RequestSigner.buildUrl("Launcher_Wallpapper-v1.getWallPapperType", params);

                try {
                    result = HttpRequestBuilder
                            .get()
                            .url(api)
                            .build()
                            .connTimeOut(5000L)
                            .readTimeOut(5000L)
                            .writeTimeOut(5000L)
                            .executeSync()
                            .body()
                            .string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            };

            protected void deliver(String result){
                ResultCallback target = callback.get();
                boolean verified = false;

                try {
                    JSONObject json = new JSONObject(result);
                    // Same rule as in fetchThemeList: only an error value that parses to 0 counts
                    // as success.
                    int error = Integer.valueOf(json.getString("error"));
                    if(error == 0){
                        verified = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(verified){
                    if(target != null){
                        target.onResult(true, result);
                    }
                }else{
                    if(target != null){
                        target.onResult(false, result);
                    }
                }
            }
        };

        AsyncTaskRunner.execute(task, new Void[0]);

        return task;
    }

    public static final AsyncTask<Void, Void, String> fetchWallpaperList(final int size, final int num, ResultCallback callback){
        RequestTask task = new RequestTask(size, num, callback){
            protected String fetch(Void... arg0) {
                String result = null;
                Map<String, String> params = new HashMap<String, String>();
                int version = AppPaths.AppInfo.getVersionCode();

                // Same as fetchThemeList but without the fixed width and height.
                params.put("pagesize", String.valueOf(pageSize));
                params.put("pagenum", String.valueOf(pageNum));               
                params.put("version",String.valueOf(version));

                String api = RequestSigner.buildUrl("Launcher_Wallpapper-v1.getWallPapperList", params);

                try {
                    result = HttpRequestBuilder
                            .get()
                            .url(api)
                            .build()
                            .connTimeOut(5000L)
                            .readTimeOut(5000L)
                            .writeTimeOut(5000L)
                            .executeSync()
                            .body()
                            .string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            };

            protected void deliver(String result){
                ResultCallback target = callback.get();
                boolean verified = false;

                try {
                    JSONObject json = new JSONObject(result);
                    int error = Integer.valueOf(json.getString("error"));
                    if(error == 0){
                        verified = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(verified){
                    if(target != null){
                        target.onResult(true, result);
                    }
                }else{
                    if(target != null){
                        target.onResult(false, result);
                    }
                }
            }
        };

        AsyncTaskRunner.execute(task, new Void[0]);

        return task;
    }
    
    public static final AsyncTask<Void, Void, String> fetchWallpapersByType(final int size, final int num, final int type, ResultCallback callback){
        RequestTask task = new RequestTask(size, num, type, callback){
            protected String fetch(Void... arg0) {
                String result = null;
                Map<String, String> params = new HashMap<String, String>();
                int version = AppPaths.AppInfo.getVersionCode();

                params.put("pagenum", String.valueOf(pageNum));
                // this.type is the task field set by the four-argument constructor, so it equals
                // the type argument.
                params.put("type", String.valueOf(this.type));   
                params.put("pagesize", String.valueOf(pageSize));
                params.put("version",String.valueOf(version));

                String api = RequestSigner.buildUrl("Launcher_Wallpapper-v1.getWallPapperByType", params);

                try {
                    result = HttpRequestBuilder
                            .get()
                            .url(api)
                            .build()
                            .connTimeOut(5000L)
                            .readTimeOut(5000L)
                            .writeTimeOut(5000L)
                            .executeSync()
                            .body()
                            .string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            };

            protected void deliver(String result){
                ResultCallback target = callback.get();
                boolean verified = false;

                try {
                    JSONObject json = new JSONObject(result);
                    int error = Integer.valueOf(json.getString("error"));
                    if(error == 0){
                        verified = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(verified){
                    if(target != null){
                        target.onResult(true, result);
                    }
                }else{
                    if(target != null){
                        target.onResult(false, result);
                    }
                }
            }
        };

        AsyncTaskRunner.execute(task, new Void[0]);

        return task;
    }
    
    public static final AsyncTask<Void, Void, String> fetchAds(ResultCallback callback){
        // The 0, 0 page values are never read, because this fetch sends no paging.
        RequestTask task = new RequestTask(0, 0, callback){
            protected String fetch(Void... arg0) {
                String result = null;
                // The map stays empty and, unlike the other requests, no version is added.
                Map<String, String> params = new HashMap<String, String>();
                
                String api = RequestSigner.buildUrl("Launcher_LqAds-v1.getLqlist", params);

                try {
                    result = HttpRequestBuilder
                            .get()
                            .url(api)
                            .build()
                            .connTimeOut(5000L)
                            .readTimeOut(5000L)
                            .writeTimeOut(5000L)
                            .executeSync()
                            .body()
                            .string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            };

            protected void deliver(String result){
                ResultCallback target = callback.get();
                boolean verified = false;

                try {
                    JSONObject json = new JSONObject(result);
                    int error = Integer.valueOf(json.getString("error"));
                    if(error == 0){
                        verified = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(verified){
                    if(target != null){
                        target.onResult(true, result);
                    }
                }else{
                    if(target != null){
                        target.onResult(false, result);
                    }
                }
            }
        };

        // The task is started before it is returned, so the caller receives a task that is already
        // running.
        AsyncTaskRunner.execute(task, new Void[0]);

        return task;
    }
    
}
