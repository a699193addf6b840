package net.obbenix.www.appslist.search;

/**
 * Result of SearchMatcher.match; TYPE_NO_MATCH keeps an app out of search results.
 */
public enum MatchType {
	TYPE_NO_MATCH, TYPE_NUMBER_MATCH,
	/**
	 *  TYPE_NAME_PRECISION_MATCH
	 * 包含全字母搜索
	 * 包含汉字搜索
	 * */
	TYPE_NAME_PRECISION_MATCH,
	/**
	 * TYPE_NAME_FUZZY_MATCH
	 * 模糊匹配搜索
	 * */
	TYPE_NAME_FUZZY_MATCH;
}
