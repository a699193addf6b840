/*
 * Lazily builds and caches the pinyin table for U+5E67..U+6ECE through PinyinRangeOne.build on the
 * first getTable call; the synchronized getter builds it only once.
 */
package net.obbenix.www.appslist.pinyintable;

/**
 * Pinyin of U+5E67..U+6ECE, indexed by char minus 0x5E67, filled from pinyin4j on first use.
 */
public class PinyinRangeTwo {
	private static String[] table;

	public static synchronized String[] getTable() {
		if (table == null) {
			// 4200 entries from 24167 (0x5E67) end at U+6ECE, one char before PinyinRangeThree
			// starts.
			table = PinyinRangeOne.build(24167, 4200);
		}
		return table;
	}
}
