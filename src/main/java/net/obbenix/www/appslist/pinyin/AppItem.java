/*
 * Wraps a launcher shortcut for the app list and derives search strings from its title. setAppInfo
 * stores the shortcut, copies its title and runs computePinyin at once, which fills simpleName,
 * charIndexes, pinyin and pinyinKey. Those fields stay unset when the title is empty.
 */
package net.obbenix.www.appslist.pinyin;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Locale;

import net.obbenix.www.appslist.search.MatchType;
import net.obbenix.www.ShortcutInfo;

public class AppItem {

	private View view;
	private ShortcutInfo appInfo;
	private String title;

	private Drawable icon;

	public String pinyin;
	public String pinyinKey;
	public String simpleName;
	public net.obbenix.www.appslist.search.CharIndex charIndexes[];

	public String keyword;
	public MatchType matchType;
	public int position = -1;

	public int sortOrder = 0;
	public Boolean checked = false;

	public void setView(View view) {
		this.view = view;
	}

	public void setAppInfo(ShortcutInfo info) {
		this.appInfo = info;
		this.title = appInfo.title.toString();
		computePinyin();
	}

	public ShortcutInfo getAppInfo() {
		return this.appInfo;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable d) {
		this.icon = d;
	}

	// Builds the initials of the title; polyphonic titles get one variant per reading, separated by '|'
	private void computePinyin() {
		if (net.obbenix.www.appslist.search.SearchUtils.isEmpty(title)) {
			return;
		}
		this.simpleName = PinyinHelper.toSearchKey(title);
		int pyLen = 0;
		boolean isPyPoly = false;
		StringBuilder sb = new StringBuilder();
		int len = title.length();
		charIndexes = new net.obbenix.www.appslist.search.CharIndex[len];
		String pArray[][] = new String[len][3];
		// First pass builds one initial per character. Non-plain characters take the first letter
		// of their first reading. A character with no table entry that isn't alphanumeric gets a
		// one-element array holding an empty string, so its initial becomes a space.
		for (int i = 0; i < len; i++) {
			char c = this.appInfo.title.charAt(i);
			String firstShort = null;
			if (net.obbenix.www.appslist.search.SearchUtils.isPlainChar(c)) {
				firstShort = Character.toString(c).toLowerCase().trim();
			} else {
				pArray[i] = PinyinHelper.charToPinyin(c);
				// pyLen keeps the reading count of the last polyphonic character seen, not the
				// largest one.
				if (pArray[i].length > 1) {
					pyLen = pArray[i].length;
					isPyPoly = true;
				}
				// trim strips the trailing space that toPinyin leaves on a character's last
				// reading.
				firstShort = pArray[i][0].toLowerCase(Locale.CHINA).trim();
			}
			if (firstShort.length() == 0) {
				firstShort = Character.toString(' ');
			}
			sb.append(firstShort.charAt(0));
			charIndexes[i] = new net.obbenix.www.appslist.search.CharIndex(c, firstShort);
		}
		// Second pass builds one initials string per reading index, joined by '|'. Characters
		// whose reading count equals pyLen use reading i; all others use their first reading. For
		// example, 'Q' followed by a character with readings r0 and r1 gives q plus r0's initial,
		// then '|', then q plus r1's initial.
		if (isPyPoly) {
			sb.delete(0, sb.length());
			for (int i = 0; i < pyLen; i++) {
				for (int j = 0; j < len; j++) {
					char c = this.appInfo.title.charAt(j);
					String firstShort = null;
					if (net.obbenix.www.appslist.search.SearchUtils.isPlainChar(c)) {
						firstShort = Character.toString(c).toLowerCase();
					} else if (pArray[j].length == pyLen) {
						firstShort = pArray[j][i].toLowerCase(Locale.CHINA).trim();
					} else {
						firstShort = pArray[j][0].toLowerCase(Locale.CHINA).trim();
					}
					if (firstShort.length() == 0) {
						firstShort = Character.toString(' ');
					}
					sb.append(firstShort.charAt(0));
				}
				if (i != (pyLen - 1)) {
					sb.append("|");
				}
			}
			this.pinyin = sb.toString();
			pinyinKey = net.obbenix.www.appslist.search.CharIndex.buildKey(this.pinyin);
		} else {
			this.pinyin = sb.toString();
			pinyinKey = net.obbenix.www.appslist.search.CharIndex.buildKey(this.pinyin);
		}
	}
}
