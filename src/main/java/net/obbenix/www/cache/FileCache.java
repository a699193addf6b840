/*
 * Keeps string values as one file per key in a directory, optionally prefixed with a save time and
 * lifetime, and keeps the directory within a byte limit and a file-count limit by deleting the
 * least recently used files. Instances are shared per directory path and process id. put removes
 * the old entry, writes the file and then lets the inner store count it and evict; get refreshes
 * the entry's use time, reads it, and deletes it if expired. The store's running totals start at
 * zero and are filled from the existing files by a background thread started in its constructor.
 */
package net.obbenix.www.cache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.obbenix.www.Launcher;

public class FileCache {
	/**
	 * Keyed by absolute directory path plus process id; the File concatenated in get yields the
	 * same path text as getAbsolutePath.
	 */
	private static Map<String, FileCache> instances = new HashMap<String, FileCache>();
	private DiskCacheStore store;

	public static FileCache get(Context context) {
		return get(context, "ACache");

	}

	public static FileCache get(Context context, String cacheName) {
		File f = new File(context.getCacheDir(), cacheName);
		// 50 * 1000 * 1000 is 50,000,000 bytes; the count limit is effectively unlimited.
		return get(f, 50 * 1000 * 1000, Integer.MAX_VALUE);
	}

	public static FileCache get(File cacheDir) {
		return get(cacheDir, 50 * 1000 * 1000, Integer.MAX_VALUE);
	}

	public static FileCache get(File cacheDir, long maxSize, int maxCount) {
		FileCache manager = instances.get(cacheDir.getAbsoluteFile()
				+ pidSuffix());
		if (manager == null) {
			manager = new FileCache(cacheDir, maxSize, maxCount);
			instances.put(cacheDir.getAbsolutePath() + pidSuffix(), manager);
		}
		return manager;
	}

	private static String pidSuffix() {
		return "_" + android.os.Process.myPid();
	}

	private FileCache(File cacheDir, long maxSize, int maxCount) {
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			// If the directory can neither be found nor created, files go to an "ACache" folder in
			// the app cache directory instead.
			cacheDir = new File(Launcher.getInstance().getCacheDir(), "ACache");
		}
		this.store = new DiskCacheStore(cacheDir, maxSize, maxCount);
	}

	public void put(String key, String value) {
		// A rewrite drops the old entry first, so the key is counted once.
		store.removeEntry(key);
		File file = store.fileFor(key);
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(file), 1024);
			out.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs in finally, so the file is counted and may trigger evictions even when the
			// write failed.
			store.track(file);
		}
	}

	/**
	 * saveTime is in seconds; at clock 123 ms and saveTime 60 the stored text is "0000000000123-60
	 * " followed by the value.
	 */
	public void put(String key, String value, int saveTime) {
		put(key, ValueCodec.encode(saveTime, value));
	}

	public String get(String key) {
		String res = null;
		// touch refreshes the use time before the existence check, so reading a live entry makes
		// it the last to be evicted.
		File file = store.touch(key);
		if (!file.exists()) {
			return null;
		}

		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			String readString = "";
			String currentLine;
			// readLine drops line breaks, so a multi-line value comes back joined without them.
			while ((currentLine = in.readLine()) != null) {
				readString += currentLine;
			}
			// Text without a valid prefix never expires, and decode returns it unchanged.
			if (!ValueCodec.isExpired(readString)) {
				res = ValueCodec.decode(readString);
			} else {
				remove(key);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	public boolean remove(String key) {
		return store.removeEntry(key);
	}

	public void clear() {
		store.clearAll();
	}

	private static class ValueCodec {
		/**
		 * 判断缓存的String数据是否到期
		 *
		 * @param text
		 *            带有时间戳前缀的字符串
		 * @return true：到期了 false：没到期
		 */
		private static boolean isExpired(String text) {
			return isExpired(text.getBytes());
		}

		/**
		 * 判断缓存的byte数据是否到期
		 *
		 * @return true：到期了 false：没到期
		 */
		private static boolean isExpired(byte[] data) {
			String[] strs = split(data);
			if (strs != null && strs.length == 2) {
				String saveTimeStr = strs[0];
				while (saveTimeStr.startsWith("0")) {
					saveTimeStr = saveTimeStr.substring(1, saveTimeStr.length());
				}
				long saveTime = Long.valueOf(saveTimeStr);
				long deleteAfter = Long.valueOf(strs[1]);
				// The lifetime is in seconds: saved at 5000 ms with 60, the entry expires once the
				// clock passes 65000 ms.
				if (System.currentTimeMillis() > saveTime + deleteAfter * 1000) {
					return true;
				}
			}
			return false;
		}

		private static String encode(int saveTime, String value) {
			return timeStampNow(saveTime) + value;
		}

		/**
		 * 裁剪时间戳前缀
		 *
		 * @return 去掉前缀后的字符串
		 */
		private static String decode(String text) {
			// Cuts at the first space, which for valid text is the end of the prefix.
			return (text != null && isValid(text.getBytes())) ? text.substring(text.indexOf(' ') + 1, text.length()) : text;
		}

		/**
		 * 判断给定的字符串时间是否有效，判断字符串前缀格式
		 */
		private static boolean isValid(byte[] data) {
			// A valid prefix has 13 timestamp digits, '-' at index 13 and its first space after
			// index 14, leaving at least one lifetime digit.
			return data != null && data.length > 15 && data[13] == '-' && indexOf(data, ' ') > 14;
		}

		private static String[] split(byte[] data) {
			if (isValid(data)) {
				String saveTime = new String(subBytes(data, 0, 13));
				// The bytes between '-' and the first space.
				String deleteAfter = new String(subBytes(data, 14, indexOf(data, ' ')));
				return new String[]{saveTime, deleteAfter};
			}
			return null;
		}

		private static int indexOf(byte[] data, char c) {
			for (int i = 0; i < data.length; i++) {
				if (data[i] == c) {
					return i;
				}
			}
			return -1;
		}

		private static byte[] subBytes(byte[] src, int begin, int end) {
			if (end - begin < 0) {
				throw new IllegalArgumentException(begin + " > " + end);
			}
			byte[] bs = new byte[end - begin];
			// Math.min keeps the copy within src when end runs past its length; the rest of the
			// result stays zero.
			System.arraycopy(src, begin, bs, 0, Math.min(src.length - begin, end - begin));
			return bs;
		}

		/**
		 * @param saveTime 保存时间，单位：秒
		 * @return 时间戳
		 */
		private static String timeStampNow(int saveTime) {
			String timeStamp = System.currentTimeMillis() + "";
			while (timeStamp.length() < 13) {
				// Pads the millisecond clock to 13 digits so '-' lands at index 13, where isValid
				// expects it.
				timeStamp = "0" + timeStamp;
			}
			timeStamp += "-";
			timeStamp += saveTime + " ";
			return timeStamp;
		}
	}

	/**
	 * Tracks each cached file's last use time in memory plus running byte and file totals, and
	 * evicts the file with the oldest time.
	 */
	public class DiskCacheStore {

		private final Map<File, Long> fileTimes = Collections
				.synchronizedMap(new HashMap<File, Long>());
		protected File cacheDir;
		private final long maxSize;
		private final int maxCount;
		private final AtomicLong totalSize;
		private final AtomicInteger fileCount;

		private DiskCacheStore(File cacheDir, long maxSize, int maxCount) {
			this.cacheDir = cacheDir;
			this.maxSize = maxSize;
			this.maxCount = maxCount;
			this.totalSize = new AtomicLong();
			this.fileCount = new AtomicInteger();
			// Counting runs on a separate thread, so calls made right after construction see zero
			// totals and an empty time map.
			loadExistingFiles();
		}

		private void loadExistingFiles() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					File[] files = cacheDir.listFiles();
					if (files != null) {
						int count = 0;
						int size = 0;
						for (File file : files) {
							size += DiskCacheStore.this.sizeOf(file);
							count += 1;
							fileTimes.put(file, file.lastModified());
						}
						totalSize.set(size);
						fileCount.set(count);
					}
				}
			}).start();
		}

		private void track(File file) {
			int count = fileCount.get();
			// First makes room for one more file, then evicts until the new file's bytes fit under
			// maxSize.
			while (count + 1 > maxCount) {
				long size = evictOldest();
				totalSize.addAndGet(-size);
				count = fileCount.addAndGet(-1);
			}
			fileCount.addAndGet(1);
			long fileSize = sizeOf(file);
			long totalByte = totalSize.get();
			while (totalByte + fileSize > maxSize) {
				long size = evictOldest();
				totalByte = totalSize.addAndGet(-size);
			}
			totalSize.addAndGet(fileSize);
			Long now = System.currentTimeMillis();
			// Sets the file's own time too, so a later scan of the directory sees the same order.
			file.setLastModified(now);
			fileTimes.put(file, now);
		}

		private File touch(String key) {
			File file = fileFor(key);
			Long now = System.currentTimeMillis();
			// A missing file is not tracked, so eviction never picks a file it cannot delete.
			if (file.setLastModified(now)) {
				fileTimes.put(file, now);
			}
			return file;
		}

		private File fileFor(String key) {
			// Files are named by the key's hashCode, so keys with equal hashes, such as "Aa" and
			// "BB", share one file.
			return new File(cacheDir, "" + key.hashCode());
		}

		private boolean removeEntry(String key) {
			File file = fileFor(key);
			long size = sizeOf(file);
			boolean deleted = file.delete();
			// Totals change only for tracked files, so deleting an untracked file does not lower
			// them.
			if (deleted && fileTimes.remove(file) != null) {
				totalSize.addAndGet(-size);
				fileCount.addAndGet(-1);
			}
			return deleted;
		}

		private void clearAll() {
			fileTimes.clear();
			totalSize.set(0);
			File[] files = cacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}

		private long evictOldest() {
			if (fileTimes.isEmpty())
				return 0;
			File toEvict = null;
			Long toEvictLastModified = null;
			Set<Map.Entry<File, Long>> entries = fileTimes.entrySet();
			// Iterating a synchronizedMap view needs the map's own lock.
			synchronized (fileTimes) {
				for (Map.Entry<File, Long> entry : entries) {
					if (toEvict == null) {
						toEvict = entry.getKey();
						toEvictLastModified = entry.getValue();
					} else {
						Long lastModified = entry.getValue();
						if (lastModified < toEvictLastModified) {
							toEvict = entry.getKey();
							toEvictLastModified = lastModified;
						}
					}
				}
			}
			// Size is read before deletion because a deleted file reports length 0.
			long fileSize = sizeOf(toEvict);
			if (toEvict.delete()) {
				fileTimes.remove(toEvict);
			}
			return fileSize;
		}

		private long sizeOf(File file) {
			return file.length();
		}
	}
}
