/*
 * Tests FileCache's limits: eviction by total size after a miss, a rewritten key counting once
 * toward the item limit, and a removal freeing a place. Each test gets its cache from the cache
 * helper, which always uses the "test" folder under the app's cache dir and waits 100 ms before
 * returning.
 */
package net.obbenix.www.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

	/** A cache in a new folder, once its start-up scan of the folder has ended. */
	private static FileCache cache(long maxSize, int maxCount) throws InterruptedException {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "test");
		FileCache cache = FileCache.get(dir, maxSize, maxCount);
		Thread.sleep(100);
		return cache;
	}

	@Test
	public void aMissLeavesEvictionWorking() throws Exception {
		// Each value is six characters, so two of them (12) exceed the limit of 10 and the older
		// one must go.
		final FileCache cache = cache(10, Integer.MAX_VALUE);
		assertNull(cache.get("missing"));
		Thread.sleep(10);
		cache.put("first", "123456");
		Thread.sleep(10);
		// The put runs on a daemon thread joined for at most 5 s, so a put that blocks fails the
		// test instead of hanging it.
		Thread put = new Thread(() -> cache.put("second", "123456"));
		put.setDaemon(true);
		put.start();
		put.join(5000);
		assertFalse(put.isAlive());
		assertNull(cache.get("first"));
		assertEquals("123456", cache.get("second"));
	}

	@Test
	public void rewritingAKeyCountsItOnce() throws Exception {
		FileCache cache = cache(1000, 2);
		cache.put("a", "1");
		cache.put("a", "2");
		// With a limit of two items, had "a" counted twice, "b" would have pushed an entry out.
		cache.put("b", "3");
		assertEquals("2", cache.get("a"));
		assertEquals("3", cache.get("b"));
	}

	@Test
	public void removingAKeyFreesItsPlace() throws Exception {
		FileCache cache = cache(1000, 2);
		cache.put("a", "1");
		cache.put("b", "2");
		Thread.sleep(10);
		assertTrue(cache.remove("a"));
		cache.put("c", "3");
		assertEquals("2", cache.get("b"));
		assertEquals("3", cache.get("c"));
	}
}
