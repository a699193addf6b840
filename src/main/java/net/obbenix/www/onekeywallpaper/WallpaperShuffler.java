/*
 * Changes the wallpaper on demand. It prefers the next image from an online list and falls back to
 * a random local file or a bundled drawable. start runs on the main thread and only while idle; it
 * requests a page of the list. The response either loads one image, with a deadline armed on
 * timeoutHandler, or schedules the local fallback. The timeoutHandler messages then lead to
 * setWallpaper, which ends by posting ShuffleResumeDefaultWallpaper to restore idle and notify the
 * listener. Progress between shuffles lives in default shared preferences: the page number, the
 * last online index and the last local index.
 */
package net.obbenix.www.onekeywallpaper;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.obbenix.library.AppPaths;
import com.selmera.personalise.PersonalizeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.cache.HttpCallback;
import net.obbenix.www.onekeywallpaper.config.Paths;
import net.obbenix.www.onekeywallpaper.model.WallpaperInfo;
import net.obbenix.www.onekeywallpaper.cache.ImageCache;
import net.obbenix.www.onekeywallpaper.cache.WallpaperListLoader;

public class WallpaperShuffler {

	private static WallpaperShuffler instance = null;
	private static final int ShuffleVersionNotCompatible = 256;
	private static final int SHOW_AD_PAGE = 257;
	private static final int ActionShuffleOver = 258;
	private static final int ShuffleSingleAnimationOver = 259;
	private static final int ShuffleAllAnimationOver = 260;
	/**
	 * Codes 4129 to 4133 are handled by timeoutHandler; the lower codes go to workerHandler or
	 * mainHandler.
	 */
	private static final int ShuffleResumeDefaultWallpaper = 4129;
	private static final int ShuffleOnlineImageTimeout = 4130;
	private static final int ShuffleLoadOnlineImageSuccess = 4132;
	private static final int ShuffleOnlineImageTimeoutBegin = 4133;

	/**
	 * 获取单例
	 */
	public static WallpaperShuffler getInstance(Launcher launcher) {
		// Not synchronized; only the launcher from the first call is kept, and later arguments are
		// ignored.
		if (instance == null) {
			instance = new WallpaperShuffler(launcher);
		}
		return instance;
	}

	private Launcher launcher = null;
	private View rootView = null;
	private View workspaceView = null;
	private View hotseatView = null;
	/**
	 * start clears this and the handler that ends a cycle sets it back, so taps during a shuffle
	 * do nothing.
	 */
	private boolean idle = true;
	ShuffleHandler workerHandler = null;
	ActionHandler mainHandler = null;
	private ArrayList<String> shownPaths = null;
	private ArrayList<ShuffleAnimation> pendingCallbacks;
	private ImageCache imageLoader;
	private Handler handler = null;
	private StatusListener statusListener = null;
	private int index = -1;
	private final int timeoutMs = 15000;
	/**
	 * Set when the online image misses its deadline, so a late onImageLoaded is dropped after the
	 * local wallpaper was already applied.
	 */
	private boolean loadingTimedOut = false;
	/**
	 * 超时消息处理handler
	 */
	protected TimeoutHandler timeoutHandler = new TimeoutHandler(this);
	
	/**
	 * 下载图片回调
	 */
	private class OnlineImageCallback implements ImageCache.OnImageLoadedListener {

		@Override
		public void onImageLoaded(String imagePath, Bitmap bitmap, int delayTime) {
			Log.e("test","delayTime " + delayTime + " " + loadingTimedOut);
			// Once the deadline has passed the fallback has already run, so the loaded image is
			// ignored.
			if(!loadingTimedOut){
				Log.e("test", "在线壁纸没有超时 " + imagePath);
				// Cancels the pending deadline so the local fallback does not also fire.
				timeoutHandler.removeMessages(ShuffleOnlineImageTimeoutBegin);
				loadingTimedOut = false;
				if(!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()){
					Message msg = timeoutHandler.obtainMessage();
					msg.what = ShuffleLoadOnlineImageSuccess;
					msg.obj = imagePath;
					// 修改last在线壁纸id
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(launcher);
					// The stored index advances only on success, so a failed image is retried next
					// time; from -1 the list pick was 0, 0 is stored, and the next pick is 1.
					int lastId = sp.getInt("LastOnLineWallpaperIndex", -1);
					lastId++;
					sp.edit().putInt("LastOnLineWallpaperIndex", lastId).commit();
					timeoutHandler.sendMessageDelayed(msg, delayTime);
				}else{
					timeoutHandler.sendEmptyMessageDelayed(ShuffleOnlineImageTimeout, delayTime);
				}
			}
		}
	}
	

	private HttpCallback<List<WallpaperInfo>> onlineCallback = new HttpCallback<List<WallpaperInfo>>() {

		@Override
		public void onFailure(okhttp3.Call call, Exception exception) {
			// Any failed request falls straight back to a local wallpaper.
			timeoutHandler.sendEmptyMessage(ShuffleOnlineImageTimeout);
		}

		@Override
		public void onResponse(List<WallpaperInfo> imgs) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(launcher);
			if(imgs != null){
				int id = sp.getInt("LastOnLineWallpaperIndex", -1);
				id++;
				// Past the end of the list, the next start uses the next page. For example, with
				// 24 items and a stored index of 23, id is 24, the page goes from 3 to 4 (10 wraps
				// to 1), the index resets to -1, and a local wallpaper is applied after two
				// seconds.
				if(id >= imgs.size()){
					int pageNum = sp.getInt("PageNum", 1);
					pageNum++;
					if(pageNum > 10){
						pageNum = 1;
					}
					sp.edit().putInt("PageNum", pageNum).commit();
					sp.edit().putInt("LastOnLineWallpaperIndex", -1).commit();
					timeoutHandler.sendEmptyMessageDelayed(ShuffleOnlineImageTimeout, 2000);
				}else{
					// If the image is not delivered in time, a local wallpaper is applied instead.
					timeoutHandler.sendEmptyMessageDelayed(ShuffleOnlineImageTimeoutBegin, timeoutMs);
					WallpaperInfo info = imgs.get(id);
					imageLoader.loadBitmap(info.getSrcUrl(), new OnlineImageCallback());
				}
			}else{
				timeoutHandler.sendEmptyMessageDelayed(ShuffleOnlineImageTimeout, 2000);
			}
		
		}
	};
	
	private WallpaperShuffler(Launcher launcher) {
		this.launcher = launcher;
		this.rootView = this.launcher.getContentRoot();
		this.workspaceView = rootView.findViewById(R.id.workspace);
		this.hotseatView = rootView.findViewById(R.id.hotseat);
		shownPaths = new ArrayList<String>();
		pendingCallbacks = new ArrayList<ShuffleAnimation>();
		handler = new Handler();
		workerHandler = new ShuffleHandler(AppPaths.Loopers.getWorkerLooper());
		mainHandler = new ActionHandler(Looper.getMainLooper());
	}

	public void start() {

		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			throw new RuntimeException("shuffle must start at main thread.");
		}
		if (idle) {
			idle = false;
			// Cleared so that a timeout from an earlier cycle does not suppress this cycle's
			// image.
			loadingTimedOut = false;
			if (statusListener != null) {
				statusListener.onStart();
			}

			/* UGLY CODE, must be refactored */
			imageLoader = new ImageCache();
			// Paths.cacheDir is the same directory as the local wallpaper directory.
			imageLoader.setCachePath(Paths.cacheDir);
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(launcher);
			int pageNum = sp.getInt("PageNum", 1);
			// Requests 24 entries of the stored page (page 1 by default); the result arrives in
			// onlineCallback.
			new WallpaperListLoader().loadWallpapers(launcher, 24, pageNum,
					onlineCallback);
		}
	}

	public void setOnStatusListener(StatusListener listener) {
		this.statusListener = listener;
	}

	/**
	 * Returns null when the directory is empty. A single file is always used; with more it picks
	 * a random index that differs from the last stored one, retrying by recursion. With n files
	 * each try succeeds with probability (n-1)/n.
	 */
	private String pickRandomLocalPath() {
		File wallpaperDir = new File(Paths.wallpaperDir);
		// Creates the directory up front so the listing below has a place to read from on first
		// use.
		if (!wallpaperDir.exists()) {
			wallpaperDir.mkdirs();
		}
		String[] files = wallpaperDir.list();
		String result = null;
		if (files != null && files.length > 0) {
			if (files != null && files.length > 0) {
				int id = new Random().nextInt(files.length);
				if(files.length > 1){
					// The stored value is a position in the listing, so it names a file only while
					// the directory contents and the File.list order stay the same.
					int prev = PreferenceManager.getDefaultSharedPreferences(launcher).getInt("LastWallpaperIndex", -1);
					if(id != prev){
						PreferenceManager.getDefaultSharedPreferences(launcher).edit().putInt("LastWallpaperIndex", id).commit();
						return Paths.wallpaperDir + "/" +  files[id];
					}else{
						return pickRandomLocalPath();
					}
				}else{
					PreferenceManager.getDefaultSharedPreferences(launcher).edit().putInt("LastWallpaperIndex", id).commit();
					return Paths.wallpaperDir + "/" + files[id];
				}
			}
		}

		return result;
	}

	private void applyLocalWallpaper() {
		setWallpaper(pickRandomLocalPath());
	}
	
	/**
	 * With a path, the stream is applied on a new thread; with null, one of two bundled drawables
	 * is applied on the calling thread. Both routes post ShuffleResumeDefaultWallpaper in finally,
	 * so idle is restored even when setting fails.
	 */
	public void setWallpaper(final String path) {
		if(path != null){
			new Thread(){
				@Override
				public void run(){
					try{
						WallpaperManager wm = WallpaperManager.getInstance(launcher);
						wm.setStream(new FileInputStream(path));
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						timeoutHandler.sendEmptyMessage(ShuffleResumeDefaultWallpaper);
					}
				}
			}.start();
		}else{
			try{
				Log.e("test", "如果SD卡上没有壁纸");
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(launcher);
				int id = sp.getInt("LastWallpaperIndex", -1);
				// Alternates the bundled images: a stored -1 or 1 gives 0 and the first drawable,
				// and 0 gives 1 and the second. The key is shared with pickRandomLocalPath, so a
				// stored 4 gives 1.
				id++;
				id %= 2;
				PreferenceManager.getDefaultSharedPreferences(launcher).edit().putInt("LastWallpaperIndex", id).commit();
				
				WallpaperManager wm = WallpaperManager.getInstance(launcher);
				wm.setResource(id == 0 ? R.drawable.wallpaper : R.drawable.wallpaper2);
			}catch(IOException ioe){
				ioe.printStackTrace();
			}finally{
				timeoutHandler.sendEmptyMessage(ShuffleResumeDefaultWallpaper);
			}
		}
	}

	/**
	 * Static, with a weak reference, so queued delayed messages do not keep the shuffler
	 * reachable.
	 */
	protected static class TimeoutHandler extends Handler {

		WeakReference<WallpaperShuffler> owner;

		public TimeoutHandler(WallpaperShuffler shuffler) {
			owner = new WeakReference<WallpaperShuffler>(shuffler);
		}

		@Override
		public void handleMessage(Message msg) {
			WallpaperShuffler shuffler = owner.get();
			switch (msg.what) {
			case ShuffleResumeDefaultWallpaper:
				if(shuffler != null){
					if(shuffler.statusListener != null){
						shuffler.statusListener.onFinish();
					}
					shuffler.idle = true;
				}
				break;
			// The deadline passed before the online image arrived: mark the load as timed out,
			// then fall back to a local file.
			case ShuffleOnlineImageTimeoutBegin:
				if(shuffler != null){
					Log.e("test","在线壁纸超时 更换本地壁纸222");
					shuffler.loadingTimedOut = true;
					shuffler.applyLocalWallpaper();
				}
				break;
			// Covers a failed request, a null list, the end of the list and a missing image file;
			// falls back without marking, since no image load is still pending.
			case ShuffleOnlineImageTimeout:
				if(shuffler != null){
					Log.e("test","在线壁纸超时 更换本地壁纸1111111");
					shuffler.applyLocalWallpaper();
				}
				break;
			case ShuffleLoadOnlineImageSuccess:
				//显示在线壁纸
				shuffler.setWallpaper((String) msg.obj);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on the worker looper and ends a cycle only for ShuffleVersionNotCompatible.
	 */
	private class ShuffleHandler extends Handler {

		public ShuffleHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ShuffleVersionNotCompatible:
				if (statusListener != null) {
					statusListener.onFinish();
				}
				idle = true;
				break;
			}
		}
	}

	private class ActionHandler extends Handler {

		public ActionHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ShuffleSingleAnimationOver: {
				ShuffleAnimation animation = (ShuffleAnimation) msg.obj;
				if (animation != null) {
					animation.start();
				}
				break;
			}
			case ShuffleAllAnimationOver: {
				// Starts every queued animation before clearing the queue and the shown paths.
				for (ShuffleAnimation animation : pendingCallbacks) {
					animation.start();
				}
				idle = true;
				if (statusListener != null) {
					statusListener.onFinish();
				}
				pendingCallbacks.clear();
				shownPaths.clear();
				break;
			}
			case SHOW_AD_PAGE: {
				// Opens PersonalizeActivity with the action "shuffle", then ends the cycle.
				Intent intent = new Intent(launcher,
						PersonalizeActivity.class);
				intent.setAction("shuffle");
				launcher.startActivity(intent);
				idle = true;
				if (statusListener != null) {
					statusListener.onFinish();
				}
				break;
			}
			case ActionShuffleOver: {
				idle = true;
				if (statusListener != null) {
					statusListener.onFinish();
				}
				shownPaths.clear();
			}
			}
		}
	}
	
	/**
	 * onStart is called from start on the main thread; onFinish comes from whichever handler ends
	 * the cycle.
	 */
	public interface StatusListener {
		public void onStart();

		public void onFinish();
	}
}
