/*
 * Lazily builds and caches the pinyin table for U+6ECF..U+7F36 through PinyinRangeOne.build on the
 * first getTable call; the synchronized getter builds it only once.
 */
package net.obbenix.www.appslist.pinyintable;

/**
 * Pinyin of U+6ECF..U+7F36, indexed by char minus 0x6ECF, filled from pinyin4j on first use.
 */
public class PinyinRangeThree {
	private static String[] table;

	public static synchronized String[] getTable() {
		if (table == null) {
			// 4200 entries from 28367 (0x6ECF) end at U+7F36, one char before PinyinRangeFour
			// starts.
			table = PinyinRangeOne.build(28367, 4200);
		}
		return table;
	}
}
