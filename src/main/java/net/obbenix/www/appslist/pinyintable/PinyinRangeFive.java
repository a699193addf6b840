/*
 * Builds the table lazily on the first request under the class lock, then returns the same shared
 * array to every caller.
 */
package net.obbenix.www.appslist.pinyintable;

/**
 * Pinyin of U+8F9F..U+9FA5, indexed by char minus 0x8F9F, filled from pinyin4j on first use.
 */
public class PinyinRangeFive {
	private static String[] table;

	public static synchronized String[] getTable() {
		if (table == null) {
			table = PinyinRangeOne.build(36767, 4103);
		}
		return table;
	}
}
