/*
 * Wraps one title char with its reading and a lower-cased key. The constructor derives the key
 * once, so a match only needs to compare keys.
 */
package net.obbenix.www.appslist.search;

/**
 * One title char with its first pinyin reading (the char itself for plain chars) and the match
 * state SearchMatcher keeps while it walks a title.
 */
public class CharIndex {
	public char character;
	public String pinyin;
	public String pinyinKey;
	public boolean matched;
	public boolean exactMatched;
	public boolean prefixMatched;
	public int offset;

	public CharIndex(char character, String pinyin) {
		this.character = character;
		this.pinyin = pinyin;
		// Set from the pinyin passed in; a later change to pinyin does not update the key.
		this.pinyinKey = buildKey(pinyin);
	}

	/**
	 * The lower-case form of a pinyin string, used as its search key.
	 */
	public static String buildKey(String pinyin) {
		// A null pinyin gives a null key instead of an exception.
		return pinyin == null ? null : pinyin.toLowerCase();
	}
}
