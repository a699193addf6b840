/*
 * Lazily builds the pinyin table for the first char block and holds build, the shared routine that
 * the other range classes call with their own start and size. build asks pinyin4j for each char's
 * toneless readings and drops repeats. It joins what is left with commas, so every index holds a
 * string and never null. Each getTable is synchronized, so a table is built at most once even when
 * several threads ask first.
 */
package net.obbenix.www.appslist.pinyintable;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.LinkedHashSet;

/**
 * Pinyin of U+4E00..U+5E66, indexed by char minus 0x4E00, filled from pinyin4j on first use.
 */
public class PinyinRangeOne {
	private static String[] table;

	public static synchronized String[] getTable() {
		if (table == null) {
			// 4199 entries from 19968 (0x4E00) end at U+5E66, one char before PinyinRangeTwo
			// starts at 24167 (0x5E67), so the blocks neither overlap nor leave a gap.
			table = build(19968, 4199);
		}
		return table;
	}

	/**
	 * Readings of the size chars from start: lower case, without tones, "v" for u-umlaut, several
	 * readings joined by ',' (e.g. "chang,zhang"), "" for a char pinyin4j does not know.
	 */
	static String[] build(int start, int size) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		String[] result = new String[size];
		for (int i = 0; i < size; i++) {
			// With tones stripped, two toned readings of one syllable become the same string; the
			// insertion-ordered set keeps one copy and keeps pinyin4j's order of first appearance.
			LinkedHashSet<String> readings = new LinkedHashSet<String>();
			try {
				String[] all = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray((char) (start + i), format);
				// pinyin4j returns null for a char it has no reading for; the set then stays empty
				// and the entry becomes "".
				if (all != null) {
					for (String reading : all) {
						readings.add(reading);
					}
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// A bad format combination only prints the trace, so that char's entry falls
				// through to "" and the loop carries on with the next char.
				e.printStackTrace();
			}
			StringBuilder sb = new StringBuilder();
			for (String reading : readings) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(reading);
			}
			result[i] = sb.toString();
		}
		return result;
	}
}
