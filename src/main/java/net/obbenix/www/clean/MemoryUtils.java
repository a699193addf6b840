/*
 * Static helpers that read device RAM: available memory from ActivityManager, total memory from
 * the first line of /proc/meminfo, and the used share worked out from both.
 */
package net.obbenix.www.clean;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.ref.WeakReference;

public class MemoryUtils {

	/**
	 * 获取内存比例
	 */
	public static double getUsedMemoryPercent(WeakReference<Activity> activityRef) {
		// Returned unchanged when the activity is gone; otherwise, for example, 1 GB available of
		// 4 GB total gives 75.0.
		double percent = 45;
		if (activityRef != null && activityRef.get() != null) {
			long availMemory = getAvailMemory(activityRef.get());
			long totalMemory = getTotalMemory(activityRef.get());
			long used = totalMemory - availMemory;
			percent = ((double) used / totalMemory) * 100d;
			return percent;
		}
		return percent;

	}

	/**
	 * 获取手机当前可用内存大小
	 */
	public static long getAvailMemory(Context context) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);

		return mi.availMem;
	}

	/**
	 * 获取手机总内存大小
	 *
	 * return：long 以字节为单位
	 */
	public static long getTotalMemory(Context context) {

		long total = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);

			// A first line such as "MemTotal: 3891200 kB" splits on whitespace into three tokens,
			// with the kB count at index 1.
			String[] memInfo = br.readLine().split("\\s+");

			for (String mem : memInfo) {

			}

			total = Integer.valueOf(memInfo[1]);
			br.close();
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Converts kB to bytes; if reading or parsing fails, total stays 0 and the result is 0.
		return total * 1024;
	}
}
