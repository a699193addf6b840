/*
 * Loads bitmaps in the background from a url, a local file or a ThemeBean and keeps them in a
 * memory map of weak references keyed by url or package name. Each load method returns a bitmap
 * still held in memory straight away. Otherwise it starts one LoadTask per key through
 * AsyncTaskRunner and returns null, and the result reaches the caller's ImageCallback later. The
 * shared tasks list is used to skip duplicate keys, to cap work at maxTasks by cancelling the
 * oldest task, and by cancelTasks; each task removes itself from the list when it delivers or is
 * cancelled. Network loads first read a disk copy under cachePath and save new downloads there. A
 * static one-slot hand-off passes a single bitmap between callers by key.
 */
package com.selmera.personalise.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.obbenix.library.AsyncTaskRunner;
import com.selmera.personalise.bean.ThemeBean;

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
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ImageCache {
    public static interface ImageCallback{
        public void onLoaded(String url, Bitmap bitmap);
    }

    private static ImageCache instance = null;
    private static ExecutorService executor = null;
    private int maxTasks = 50;
    private String cachePath = null;
    /**
     * Weak values let the garbage collector drop a bitmap nothing else references, so a hit is
     * never guaranteed and lookups go through getMemoryBitmap.
     */
    private Map<String, WeakReference<Bitmap>> memoryCache = new HashMap<String, WeakReference<Bitmap>>();
    /**
     * A key found in this list means a load for it is still in progress; entries leave in deliver
     * or onCancelled.
     */
    private ArrayList<LoadTask> tasks = new ArrayList<ImageCache.LoadTask>();

    private static String cachedKey;
    private static WeakReference<Bitmap> cachedBitmap;

    public void release(){
        // Cancelled tasks skip deliver, so none of them refills the map that recycleMemory clears
        // next.
        cancelTasks();
        recycleMemory();
    }

    // Hands a bitmap over to the next caller that asks for the same key.
    public static void setTempBitmap(String key, Bitmap bitmap){
        cachedKey = key;

        // The previous reference is cleared so the old bitmap can no longer be taken under either
        // key.
        if(cachedBitmap != null){
            cachedBitmap.clear();
        }

        cachedBitmap = new WeakReference<Bitmap>(bitmap);
    }

    public static Bitmap takeTempBitmap(String key){
        Bitmap cached = null;

        // The hand-off works only once: the reference is cleared after reading, so a second call
        // with the same key gets null. The collector may also have cleared it already, giving null
        // even on the first call.
        if(cachedKey != null && cachedKey.equals(key)){
            cached = cachedBitmap.get();
            cachedBitmap.clear();
        }

        return cached;
    }

    public void setCachePath(String cachePath){
        if(cachePath != null && cachePath.length() > 0){
            // Example: "/data/cache" becomes "/data/cache/", so file names can be appended
            // directly; null or empty input keeps the previous path.
            if(cachePath.lastIndexOf("/") != (cachePath.length() - 1)){
                cachePath += "/";
            }
            this.cachePath = cachePath;
        }
    }

    public void setMaxTask(int maxCount){
        // There is no range check. The cap is applied only when the next task is added, and then
        // only one task is evicted per add, so lowering it does not cancel tasks already listed.
        this.maxTasks = maxCount;
    }

    public void recycleMemory(){
        if(memoryCache != null && memoryCache.size() > 0){
            Set<Map.Entry<String, WeakReference<Bitmap>>> casheditems = memoryCache.entrySet();

            for(Map.Entry<String, WeakReference<Bitmap>> item : casheditems){
                Bitmap bitmap = item.getValue().get();
                // Recycling frees the pixel memory of every bitmap still referenced, so any view
                // still drawing one of them needs a new bitmap first.
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }

            System.gc();
        }

        memoryCache.clear();
    }

    public void cancelTasks(){
        if(tasks != null && tasks.size() > 0){
            for(AsyncTask<LoadRequest, Object, Object> task : tasks){
                // cancel(true) may interrupt the worker, and a cancelled AsyncTask calls
                // onCancelled instead of onPostExecute, so these requests' callbacks never fire.
                task.cancel(true);
            }

            tasks.clear();
        }
    }

    public void display(ImageView view, ThemeBean bean, int defaultResId){
        // The tag records which key the view now shows, and viewCallback compares against it so
        // that a reused view does not get a bitmap for an old key.
        view.setTag(bean.getPackageName());
        // If a load for this key is already pending, no request is made and the callback built
        // here is not attached, so this view is updated only through the pending task's own
        // callback.
        Bitmap bitmap = loadFromBean(bean, viewCallback(view, defaultResId));
        if(bitmap == null){
            // A defaultResId of 0 clears the view instead of keeping its previous image.
            if(defaultResId != 0){
                view.setImageResource(defaultResId);
            }else{
                view.setImageBitmap(null);
            }
        }else{
            view.setImageBitmap(bitmap);
        }
    }

    public Bitmap loadFromUrl(String url, ImageCallback callback){
        Bitmap bitmap = null;

        if(url != null){
            bitmap = getMemoryBitmap(url);
            if(bitmap == null){
                // Skip if a task for this key is already running
                boolean pending = false;
                for(LoadTask task : tasks){
                    if(task.getKey().equals(url)){
                        pending = true;
                        break;
                    }
                }

                if(!pending){
                    LoadRequest request = new LoadRequest();
                    request.url = url;
                    request.callback = callback;
                    NetworkImageTask task = new NetworkImageTask(url);
                    AsyncTaskRunner.execute(task, new LoadRequest[]{request});
                    tasks.add(task);
                    // Drop the oldest task once the limit is exceeded
                    if(tasks.size() > maxTasks){
                        // Example with maxTasks 50: adding the 51st task cancels tasks.get(0), the
                        // oldest unfinished load, and its callback then never runs.
                        tasks.get(0).cancel(true);
                        tasks.remove(0);
                    }
                }
            }
        }

        // Null means either that there was no url or that the bitmap will come through the
        // callback, if it arrives at all.
        return bitmap;
    }

    public Bitmap loadFromFile(String url, ImageCallback callback){
        Bitmap bitmap = null;

        if(url != null){
            bitmap = getMemoryBitmap(url);
            if(bitmap == null){
                boolean pending = false;
                for(LoadTask task : tasks){
                    if(task.getKey().equals(url)){
                        pending = true;
                        break;
                    }
                }

                if(!pending){
                    LoadRequest request = new LoadRequest();
                    request.url = url;
                    request.callback = callback;
                    // Here url is a filesystem path passed to BitmapFactory.decodeFile, not a
                    // network address.
                    FileImageTask task = new FileImageTask(url);
                    AsyncTaskRunner.execute(task, new LoadRequest[]{request});
                    tasks.add(task);
                    if(tasks.size() > maxTasks){
                        tasks.get(0).cancel(true);
                        tasks.remove(0);
                    }
                }
            }
        }

        return bitmap;
    }

    public Bitmap loadFromBean(ThemeBean bean, ImageCallback callback){
        Bitmap bitmap = null;

        if(bean != null && bean.getPackageName() != null){
            bitmap = getMemoryBitmap(bean.getPackageName());
            if(bitmap == null){
                boolean pending = false;
                for(LoadTask task : tasks){
                    // The package name is the key for memory, tasks and the view tag, so two beans
                    // with the same package name share one entry.
                    if(task.getKey().equals(bean.getPackageName())){
                        pending = true;
                        break;
                    }
                }

                if(!pending){
                    LoadRequest request = new LoadRequest();
                    request.url = bean.getPackageName();
                    request.callback = callback;
                    request.bean = bean;
                    BeanImageTask task = new BeanImageTask(bean.getPackageName());
                    AsyncTaskRunner.execute(task, new LoadRequest[]{request});
                    tasks.add(task);
                    if(tasks.size() > maxTasks){
                        tasks.get(0).cancel(true);
                        tasks.remove(0);
                    }
                }
            }
        }

        return bitmap;
    }

    public Bitmap getMemoryBitmap(String key){
        Bitmap bitmap = null;
        // A key whose weak reference has been cleared, or was stored with a null bitmap, is
        // removed so that the next load starts a new task.
        if(memoryCache.containsKey(key)){
            bitmap = memoryCache.get(key).get();
            if(bitmap == null){
                memoryCache.remove(key);
            }
        }
        return bitmap;
    }

    private ImageCallback viewCallback(final ImageView view, final int defaultResId){
        return new ImageCallback() {

            @Override
            public void onLoaded(String url, Bitmap bitmap) {
                // The view tag must be non-null. On a mismatch the view now belongs to another
                // key and keeps what display() gave it for that key.
                if(url.equals(view.getTag().toString())){
                    view.setImageBitmap(bitmap);
                }
            }
        };
    }

    /**
     * Returns the part after the last slash behind the url's hash in hex, e.g. "x/y/a.png" gives
     * "<hash>_a.png", so two urls ending in the same name get two files. A trailing slash gives
     * "<hash>_" and no slash gives null.
     */
    public static String getFileName(String url){
        String cacheName = null;

        int index = url.lastIndexOf("/");
        if(index != -1){
            cacheName = Integer.toHexString(url.hashCode()) + "_" + url.substring(index + 1);
        }

        return cacheName;
    }

    class LoadRequest{
        String url;
        Bitmap bitmap;
        ImageCallback callback;
        ThemeBean bean;
        /**
         * FileImageTask copies this into LocalDecoder; no load method here changes it from 1.
         */
        int sampleSize = 1;

        @Override
        public boolean equals(Object o) {
            return ((LoadRequest)o).url.equals(url);
        }
    }

    private class NetworkDecoder{
        /**
         * Kept as a field so that release(), called from onCancelled, can close whatever stream
         * download last opened on the worker thread.
         */
        private InputStream stream = null;

        // Tries the disk cache first, then falls back to downloading.
        public Bitmap download(String url){
            Bitmap bitmap = null;

            try{
                // Without a cachePath the disk copy is skipped and every miss goes to the network.
                if(cachePath != null && cachePath.length() > 0){
                    String filename = getFileName(url);
                    String filepath = cachePath + filename;
                    File file = new File(filepath);

                    if(file.exists()){
                        stream = new FileInputStream(file);
                        // decodeStream returns null for data it cannot decode, so a damaged cache
                        // file falls through to the download below.
                        bitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                    }
                }

                if(bitmap == null){
                    // A string that is not a valid URL throws MalformedURLException, which is an
                    // IOException, so it ends in the catch and null is returned.
                    URL requestUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection)requestUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    stream = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                }
            }catch(IOException e){
                closeStream();
                e.printStackTrace();
            }

            return bitmap;
        }

        public void release(){
            closeStream();
        }

        private void closeStream(){
            try{
                if(stream != null){
                    stream.close();
                }                
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private class LocalDecoder{
        public int sampleSize = 1;

        public Bitmap decodeFile(String filepath){
            Bitmap bitmap = null;

            if(filepath != null && new File(filepath).exists()){
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // inSampleSize 1 decodes at full size; 2 would halve width and height and use a
                // quarter of the memory.
                opts.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeFile(filepath, opts);
            }

            return bitmap;
        }

        public void reset(){
            clearState();
        }

        private void clearState(){

        }
    }

    /**
     * Base for the three tasks: doInBackground runs load on a worker thread and onPostExecute
     * passes its result to deliver on the main thread. The key is what the load methods compare
     * against to skip duplicates.
     */
    private class LoadTask extends AsyncTask<LoadRequest, Object, Object>{
        private String key;

        public LoadTask(String key){
            this.key = key;
        }

        protected LoadRequest load(LoadRequest... params){return null;};
        protected void deliver(LoadRequest result){};

        public String getKey(){
            return key;
        }

        @Override
        protected Object doInBackground(LoadRequest... params) {
            return load(params);
        }

        protected void onPostExecute(Object result) {
            deliver((LoadRequest)result);
        };
    }

    private class NetworkImageTask extends LoadTask{
        private NetworkDecoder downloader = new NetworkDecoder();

        public NetworkImageTask(String key) {
            super(key);
        }

        @Override
        protected LoadRequest load(LoadRequest... params) {
            LoadRequest request = params[0];

            if(request != null){
                request.bitmap = downloader.download(request.url);
                if(request.bitmap != null){
                    // run() is called directly, so the file is written synchronously on this
                    // worker thread before load returns, and no new thread is started.
                    new BitmapSaver(request.url, request.bitmap).run();
                }
            }

            return request;
        }

        @Override
        protected void deliver(LoadRequest result) {
            // Unlike the other tasks, this stores the entry even when the bitmap is null;
            // getMemoryBitmap then removes it on the next lookup, so a failed download is tried
            // again.
            memoryCache.put(result.url, new WeakReference<Bitmap>(result.bitmap));
            if(result.callback != null){
                result.callback.onLoaded(result.url, result.bitmap);
            }
            tasks.remove(this);
        }

        @Override
        protected void onCancelled() {
            // Closes whatever stream download currently holds.
            downloader.release();
            tasks.remove(this);
            super.onCancelled();
        }
    }

    private class FileImageTask extends LoadTask{
        private LocalDecoder decoder = new LocalDecoder();

        public FileImageTask(String key) {
            super(key);
        }

        @Override
        protected LoadRequest load(LoadRequest... params) {
            LoadRequest request = params[0];

            if(request != null){
                decoder.sampleSize = request.sampleSize;
                request.bitmap = decoder.decodeFile(request.url);
            }

            return request;
        }

        @Override
        protected void deliver(LoadRequest result) {
            if(result.bitmap != null){
                memoryCache.put(result.url, new WeakReference<Bitmap>(result.bitmap));
            }
            if(result.callback != null){
                result.callback.onLoaded(result.url, result.bitmap);
            }
            tasks.remove(this);
        }

        @Override
        protected void onCancelled() {
            decoder.reset();
            tasks.remove(this);
            super.onCancelled();
        }
    }

    private class BeanImageTask extends LoadTask{

        public BeanImageTask(String key) {
            super(key);
        }

        @Override
        protected LoadRequest load(LoadRequest... params) {
            LoadRequest request = params[0];

            if(request != null){
                // getItemPreview runs on the worker thread. request.bean is always set, because
                // loadFromBean is the only method that starts this task.
                request.bitmap = request.bean.getItemPreview();
            }

            return request;
        }

        @Override
        protected void deliver(LoadRequest result) {
            if(result.bitmap != null){
                memoryCache.put(result.url, new WeakReference<Bitmap>(result.bitmap));
            }
            if(result.callback != null){
                result.callback.onLoaded(result.url, result.bitmap);
            }
            tasks.remove(this);
        }

        @Override
        protected void onCancelled() {
            tasks.remove(this);
        }
    }

    private class BitmapSaver extends Thread{
        private String url;

        private Bitmap bitmap;

        private String tempPrefix;

        public BitmapSaver(String url, Bitmap bitmap){
            this.url = url;
            this.bitmap = bitmap;
            tempPrefix = "temp";
        }

        // Writes to a temp file first, then renames it to the final cache file.
        @Override
        public void run() {
            // Nothing is saved unless setCachePath has provided a directory.
            if(url != null && bitmap != null && cachePath != null){
                String filename = getFileName(url);
                String filepath = cachePath + filename;
                File cacheFolder = new File(cachePath);

                if(!cacheFolder.exists()){
                    cacheFolder.mkdirs();
                }

                File file = new File(filepath);

                if(!file.exists()){
                    // The prefix goes before the file name, as in "temp<hash>_a.png" in the same
                    // folder, so the rename stays within one directory.
                    File tempFile = new File(cachePath + tempPrefix + filename);
                    // An existing temp file means another save of the same url is in progress or
                    // was left behind, and this save is skipped.
                    if(!tempFile.exists()){
                        if(bitmap.isRecycled()){
                            return;
                        }

                        FileOutputStream stream = null;
                        try {
                            stream = new FileOutputStream(tempFile);
                            // PNG is lossless, so the quality value 90 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                            stream.flush();
                            stream.close();
                            // The rename happens only after close, so the final name never refers
                            // to a partly written file.
                            tempFile.renameTo(file);
                        } catch (IOException e) {
                            if(stream != null){
                                try {
                                    stream.close();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                            // A failed write deletes the temp file so it does not block the next
                            // save of this url.
                            tempFile.delete();
                            e.printStackTrace();
                        }
                    }else{
                        return;
                    }
                }
            }
            super.run();
        }
    }
}
