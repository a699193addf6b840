/*
 * Kills non-system background apps on an AsyncTask and reports how much memory was freed.
 * onPreExecute clears Glide's memory cache on the main thread and calls onPreClean. doInBackground
 * walks the running processes, kills each one it does not skip and publishes it as progress, then
 * clears Glide's disk cache and returns a CleanResult. The progress and result callbacks pass
 * these on to the listener from setCleanListener, so the listener must be set before execute or
 * onPreClean is missed.
 */
package net.obbenix.www.clean;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.obbenix.www.Launcher;
import net.obbenix.www.contans.bean.AppProcessInfo;
import net.obbenix.www.contans.bean.CleanResult;

public class CleanTask extends AsyncTask<Void,AppProcessInfo,CleanResult> {
	private WeakReference<Activity> activityRef;
	private CleanListener listener;
	private ActivityManager activityManager = null;
	private List<String> whitelist = null;
	private PackageManager packageManager = null;

	/**
	 * The activity must still be alive here, because both system services are fetched from its
	 * application context at once.
	 */
	public CleanTask(WeakReference<Activity> activityRef) {
		this.activityRef = activityRef;
		initSystemServices();
	}

	public void initSystemServices() {
		activityManager = (ActivityManager)activityRef.get().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = activityRef.get().getApplicationContext().getPackageManager();
	}
	@Override
	protected CleanResult doInBackground(Void... params) {

		long beforeClean = 0;
		long afterClean = 0;
		long cleanedMemory = 0;

		List<AppProcessInfo> killedList = new ArrayList<>();
		List<String> packageNames = new ArrayList<>();
		MemoryInfo memInfo = new MemoryInfo();
		activityManager.getMemoryInfo(memInfo);
		// Available memory in bytes, taken before any process is killed.
		beforeClean = memInfo.availMem;

		// Rebuilt on every run; processes of these two packages are skipped and never reported.
		whitelist = new ArrayList<>();
		whitelist.add("net.obbenix.www");
		whitelist.add("xsky.txvpn");

		ApplicationInfo appInfo = null;

		int killedCount = 0;
		for(ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()){


			AppProcessInfo killed = new AppProcessInfo();
			killed.uid = appProcess.uid;
			killed.pid = appProcess.pid;
			killed.processName = appProcess.processName;
			try {
				// The process name is looked up as a package name, without a ":remote" suffix.
				appInfo = packageManager.getApplicationInfo(appProcess.processName.split(":")[0], 0);
				if (appInfo != null && appInfo.packageName != null && whitelist.contains(appInfo.packageName)) {
					continue;
				}
				// System apps are skipped without being killed or reported; isSystem is set only
				// on the local object.
				if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
					killed.isSystem = true;
					continue;
				}else{
					killed.isSystem = false;
					Drawable appIcon = appInfo.loadIcon(packageManager);
					String appName = appInfo.loadLabel(packageManager).toString();
					killed.icon = appIcon;
					killed.appName = appName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// A process whose name does not resolve to a package is still killed and reported,
				// marked as system and named after its process.
				killed.isSystem = true;
				killed.appName = appProcess.processName;
			}
			int[] pids = new int[]{appProcess.pid};
			android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
			// Total private dirty is given in kB, so 2048 kB becomes 2,097,152 bytes.
			killed.memory = memoryInfo[0].getTotalPrivateDirty() * 1024;
			killProcess(killed.processName);
			killedCount++;
			killedList.add(killed);
			if (appInfo != null && appInfo.packageName != null) {
				packageNames.add(appInfo.packageName);
			}

			// One progress update is published for each killed process.
			publishProgress(killed);
		}

		packageNames.clear();
		activityManager.getMemoryInfo(memInfo);
		afterClean = memInfo.availMem;
		// A positive value means memory was freed: 1,200 MB available before and 1,500 MB after
		// gives 300 MB.
		cleanedMemory = afterClean - beforeClean;
		// Glide requires disk-cache clearing off the main thread, which is why it happens here
		// rather than in onPreExecute.
		Glide.get(Launcher.getInstance()).clearDiskCache();
		return new CleanResult(killedCount, cleanedMemory, killedList);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Glide requires clearMemory on the main thread, where onPreExecute runs.
		Glide.get(Launcher.getInstance()).clearMemory();
		if(listener != null){
			listener.onPreClean();
		}
	}

    @Override
	protected void onPostExecute(CleanResult result) {
		notifyResult(result);
	}

	@Override
	protected void onProgressUpdate(AppProcessInfo... values) {
		notifyProgress(values);
	}
	
	protected void notifyResult(CleanResult result){
		if(listener != null){
			listener.onPostExecute(result);
		}
	}
	
	protected void notifyProgress(AppProcessInfo... values){
		if(listener != null){
			if(values.length > 0){
				// Only the first value is passed on, which is enough because doInBackground
				// publishes one process at a time.
				listener.onProgressUpdate(values[0]);
			}
		}
	}

	public void setCleanListener(CleanListener listener){
		this.listener = listener;
	}
	
	/**
	 * Strips any ":suffix" so both calls get a package name, then kills with
	 * killBackgroundProcesses and also tries the hidden forceStopPackage through reflection. If
	 * the reflective call cannot be found or fails, the error is printed and the loop continues.
	 */
	private void killProcess(String processName){
		try {
			if(processName.indexOf(":")!=-1){
				processName = processName.split(":")[0];
			}
			activityManager.killBackgroundProcesses(processName);
			Method forceStopMethod = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
			forceStopMethod.setAccessible(true);
			forceStopMethod.invoke(activityManager, processName);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The listener is called from onPreExecute, onProgressUpdate and onPostExecute, which
	 * AsyncTask runs on the main thread.
	 */
	public interface CleanListener{
		void onPreClean();
		void onPostExecute(CleanResult result);
		void onProgressUpdate(AppProcessInfo values);
	}
}
