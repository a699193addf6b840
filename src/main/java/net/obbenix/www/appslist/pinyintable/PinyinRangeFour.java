/*
 * Lazily builds and caches the pinyin table for U+7F37..U+8F9E; the first getTable call fills it
 * through PinyinRangeOne.build, and later calls return the same array.
 */
package net.obbenix.www.appslist.pinyintable;

/**
 * Pinyin of U+7F37..U+8F9E, indexed by char minus 0x7F37, filled from pinyin4j on first use.
 */
public class PinyinRangeFour {
	private static String[] table;

	public static synchronized String[] getTable() {
		if (table == null) {
			// 4200 entries from 32567 (0x7F37) end at U+8F9E, so index = char - 0x7F37; for
			// example U+7F38 is index 1.
			table = PinyinRangeOne.build(32567, 4200);
		}
		return table;
	}
}
