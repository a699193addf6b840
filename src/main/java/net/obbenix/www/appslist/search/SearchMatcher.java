/*
 * Classifies how a query matches an app's title and records the result on the AppItem itself, so
 * every call changes its input. match first looks for the query as a plain substring of the
 * lowercased title. If that fails, fuzzyMatch searches the item's pinyin string, and when the
 * whole query is not found there it tries each occurrence of the query's first character as a
 * start for matchSpan. matchSpan lines query characters up against the title's per-character
 * CharIndex entries, setting their matched, prefixMatched, exactMatched and offset fields, and
 * backtracks through findMatchableChar and getMatchEnd when a step fails.
 */
package net.obbenix.www.appslist.search;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.obbenix.www.appslist.pinyin.AppItem;

public class SearchMatcher {

	/**
	 * An empty title gives TYPE_NO_MATCH. The query is compared unchanged against the lowercased
	 * title, so a query with uppercase letters never hits the substring branch. Example: "cam" in
	 * "Camera" gives position 0, sortOrder 3 and TYPE_NAME_PRECISION_MATCH. This method never
	 * returns TYPE_NUMBER_MATCH.
	 */
	public static MatchType match(String query, AppItem app) {
		MatchType resMatchType = MatchType.TYPE_NO_MATCH;
		if (SearchUtils.isEmpty(app.getTitle())) {
			resMatchType = MatchType.TYPE_NO_MATCH;
		} else {
			int index = app.getTitle().toLowerCase().indexOf(query);
			if (index != -1) {
				app.position = index;
				app.keyword = query;
				app.sortOrder = query.length();
				app.matchType = MatchType.TYPE_NAME_PRECISION_MATCH;
				resMatchType = MatchType.TYPE_NAME_PRECISION_MATCH;
			} else {
				// Only the fuzzy path trims the query, and it always searches the full pinyin
				// (type 0).
				if (fuzzyMatch(query.trim(), app, 0)) {
					app.matchType = MatchType.TYPE_NAME_FUZZY_MATCH;
					resMatchType = MatchType.TYPE_NAME_FUZZY_MATCH;
				}
			}
		}
		return resMatchType;
	}

	/**
	 * pinyinType 0 searches entity.pinyin and any other value searches entity.pinyinKey. A direct
	 * hit folds the offset back to a title index and sets sortOrder to the query length; otherwise
	 * it falls back to aligning the query one character at a time.
	 */
	private static boolean fuzzyMatch(String query, AppItem entity, int pinyinType) {
		boolean matched = false;
		if (SearchUtils.isEmpty(entity.getTitle()) || SearchUtils.isEmpty(query)) {
			matched = false;
		} else {
			String searchStr = pinyinType == 0 ? entity.pinyin : entity.pinyinKey;
			// pinyin holds one initial per title char for each reading, the readings joined by '|',
			// so an offset in it modulo the title length plus one is a title index.
			int index = searchStr.indexOf(query);
			if (index == -1) { // 不能直接匹配，尝试从首字符的各个出现位置逐字匹配
				char firstChar = query.charAt(0);
				// A letter becomes a one-character class, and any other character is quoted, so
				// regex metacharacters in the query match literally.
				String searchChar = Pattern.quote(Character.toString(firstChar));
				if (SearchUtils.isLetter(firstChar)) {
					searchChar = "[" + Character.toString(firstChar) + "]";
				}

				// A Chinese first character is looked for among the title's own characters rather
				// than in the pinyin string.
				if (SearchUtils.isChinese(firstChar)) { // 如果是汉字，使用汉字进行匹配
					searchStr = entity.getTitle();
				}

				Pattern p = Pattern.compile(searchChar);
				Matcher m = p.matcher(searchStr);
				int subPosition = 0;
				int sortOrder = 0;
				// Occurrences are tried in order, and the first start position that gives a
				// positive span wins.
				while (m.find()) {
					// Example: for a title of length 4, an offset of 7 gives 7 % 5 = 2, which is
					// the third title character.
					subPosition = m.start() % (entity.getTitle().length() + 1);
					sortOrder = matchSpan(entity, query, subPosition, pinyinType);
					if (sortOrder > 0) {
						break;
					}
				}
				if (sortOrder > 0) {
					entity.position = subPosition;
					entity.sortOrder = sortOrder;
					entity.keyword = query;
					matched = true;
				}
			} else {
				entity.position = index % (entity.getTitle().length() + 1);
				entity.keyword = query;
				entity.sortOrder = query.length();
				matched = true;
			}
		}
		return matched;

	}

	/**
	 * Returns how many title characters the query spans from startPos, or 0 for no match. qi is
	 * the next query index and ti the current title index. A Chinese query character must equal
	 * the title character exactly. Otherwise the query character must equal the first letter of
	 * the entry's pinyin, and an entry whose whole pinyin starts the rest of the query is flagged
	 * prefixMatched so that a later failure can resume after its full spelling.
	 */
	private static int matchSpan(AppItem appEntity, String query, int startPos, int pinyinType) {
		int sortOrder = 0;
		CharIndex[] cis = appEntity.charIndexes;
		if (cis != null) {
			int length = cis.length;
			int qlength = query.length();

			if (startPos < length) {
				int qi = 0;
				CharIndex ci = null;
				int ti;
				String str;
				// The loop stops when the title runs out or the whole query is consumed.
				for (ti = startPos; ti < length && qi < qlength; ti++) {
					ci = cis[ti];
					if (ci != null) {
						str = pinyinType == 0 ? ci.pinyin : ci.pinyinKey;

						// Entries with no pinyin are skipped without consuming any query
						// character.
						if (SearchUtils.isEmpty(str)) {
							continue;
						} else if (SearchUtils.isLetter(ci.character)
								&& !SearchUtils.isLetter(query.charAt(qi))) {
							// A letter in the title cannot match a non-letter query character, so
							// the entry is cleared and the scan moves on without backtracking.
							ci.matched = false;
							ci.exactMatched = false;
							ci.prefixMatched = false;
						} else {
							// 精准匹配覆盖
							if (SearchUtils.isChinese(query.charAt(qi))) {
								if (ci.character == query.charAt(qi)) {
									ci.prefixMatched = true;
									ci.exactMatched = true;
									qi++;
								} else {
									ci.prefixMatched = false;
									ci.exactMatched = false;
									// On a miss, the scan backtracks to the latest unused
									// prefix-matched entry and resumes at the title character
									// after it, with qi just past that entry's spelling; if there
									// is no such entry, the scan stops.
									int backIndex = findMatchableChar(appEntity, startPos, ti);
									if (backIndex == -1) {
										break;
									}
									ci = cis[backIndex];
									qi = getMatchEnd(ci, pinyinType);
									ti = backIndex;
								}
							} else {
								if (query.startsWith(str, qi)) {
									ci.prefixMatched = true;
									ci.exactMatched = false;
								} else {
									ci.prefixMatched = false;
									ci.exactMatched = false;
								}
								if (str.charAt(0) == query.charAt(qi)) {
									ci.offset = qi;
									ci.matched = true;
									qi++;
									// At the last title character, the rest of the query from this
									// character on is accepted when the whole pinyin starts with
									// it (for example "jing" against a remaining "jin"); otherwise
									// the scan backtracks.
									if (ti + 1 == length) {
										if (str.startsWith(query.substring(qi - 1))) {
											qi = qlength;
										} else {
											int backIndex = findMatchableChar(appEntity, startPos, ti);
											if (backIndex == -1) {
												break;
											}
											ci = cis[backIndex];
											qi = getMatchEnd(ci, pinyinType);
											ti = backIndex;
										}
									}
								} else {
									ci.matched = false;
									// Example: query "beij" against pinyins "bei" and "jing". 'b'
									// matches at 0 and is prefix-matched, so qi becomes 1. 'j'
									// does not equal 'e', so the scan backtracks to 0 with qi = 0
									// + 3. 'j' then matches query[3], and the span is 2.
									int backIndex = findMatchableChar(appEntity, startPos, ti);
									if (backIndex == -1) {
										break;
									}
									ci = cis[backIndex];
									qi = getMatchEnd(ci, pinyinType);
									ti = backIndex;
								}
							}

						}
					}
				}

				// With the whole query consumed, the span is ti - startPos, since ti has already
				// moved past the last matched character. Otherwise the scan walks back to the last
				// matched entry whose pinyin covers the rest of the query from its offset, and a
				// prefixMatched entry stops that walk with 0.
				if (qi >= qlength) {
					sortOrder = ti - startPos;
				} else {
					for (int m = ti - 1; m >= startPos; m--) {
						if (cis[m].prefixMatched) { // 已前缀匹配，返回0
							break;
						}
						if (cis[m].matched) {
							if (pinyinType == 0) {
								if (cis[m].pinyin.startsWith(query.substring(cis[m].offset))) {
									sortOrder = m - startPos + 1;
									break;
								}
							} else {
								if (cis[m].pinyinKey.startsWith(query.substring(cis[m].offset))) {
									sortOrder = m - startPos + 1;
									break;
								}
							}

						}
					}
				}
			}
		}
		return sortOrder;
	}

	/**
	 * Walks back from endPos to startPos looking for an entry that is prefixMatched but not
	 * exactMatched. It marks that entry exactMatched so it serves as a backtrack point only once,
	 * then returns its index, or -1 if none is found.
	 */
	private static int findMatchableChar(AppItem appEntity, int startPos, int endPos) {
		int i = endPos;
		CharIndex[] cis = appEntity.charIndexes;
		int position = -1;
		while (i >= startPos) {
			if (cis[i].prefixMatched && !cis[i].exactMatched) {
				cis[i].exactMatched = true;
				position = i;
				break;
			}
			i--;
		}
		return position;
	}

	/**
	 * Gives the query index just past the entry's full spelling, counted from the offset recorded
	 * when its first letter matched.
	 */
	private static int getMatchEnd(CharIndex ci, int pinyinType) {
		return pinyinType == 0 ? ci.offset + ci.pinyin.length() : ci.offset + ci.pinyinKey.length();
	}
}
