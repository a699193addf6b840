/*
 * Small static tests on strings and chars, splitting a search text into ASCII letters, chars that
 * have a pinyin reading and plain chars.
 */
package net.obbenix.www.appslist.search;

/**
 * Character tests used by the app search.
 */
public class SearchUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * ASCII letters only.
	 */
	public static boolean isLetter(char c) {
		// Other alphabets, such as accented Latin letters, return false.
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/**
	 * The CJK range the pinyin tables cover, \u4e00 to \u9fa5.
	 */
	public static boolean isChinese(char c) {
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	/**
	 * True for a char that stands for itself in the search text, i.e. any char without pinyin.
	 */
	public static boolean isPlainChar(char c) {
		// Anything outside the CJK range counts as plain, so digits, spaces, punctuation and ASCII
		// letters all stand for themselves.
		return !isChinese(c);
	}
}
