/*
 * Converts text to pinyin using five lookup tables, each covering a consecutive range of character
 * codes. It also builds compact search keys that keep leading symbols. toPinyin is the base: each
 * table entry is followed by a space, and commas inside an entry separate readings. The other
 * methods either strip the separators and keep the first reading (toPinyinCompact, toSearchKey) or
 * split the readings out (splitPinyin, charToPinyin).
 */
package net.obbenix.www.appslist.pinyin;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.obbenix.www.appslist.pinyintable.PinyinRangeOne;
import net.obbenix.www.appslist.pinyintable.PinyinRangeTwo;
import net.obbenix.www.appslist.pinyintable.PinyinRangeThree;
import net.obbenix.www.appslist.pinyintable.PinyinRangeFour;
import net.obbenix.www.appslist.pinyintable.PinyinRangeFive;

public class PinyinHelper {

	private static PinyinHelper instance = null;

	public static String[] symbols = null;

	public static String separator=" ";
	public static char listSeparator=',';

	/**
	 * A code c in the range from pinyinStart1 up to but not including pinyinStart2 reads the first
	 * table at index c - pinyinStart1, and likewise for the later ranges. The last range includes
	 * pinyinEnd itself. For example, 24200 falls in the second range and reads index 33.
	 */
	private static int pinyinStart1=19968;
	private static int pinyinStart2=24167;
	 private static int pinyinStart3=28367;
	 private static int pinyinStart4=32567;
	 private static int pinyinStart5=36767;
	private static int pinyinEnd=40869;

	
	public static String toPinyin(String text) {
		if(TextUtils.isEmpty(text)){
			return "";
		}
		
		String[] mapp1=PinyinRangeOne.getTable();
		String[] mapp2=PinyinRangeTwo.getTable();
		String[] mapp3=PinyinRangeThree.getTable();
		String[] mapp4=PinyinRangeFour.getTable();
		String[] mapp5=PinyinRangeFive.getTable();
		
		StringBuilder sb=new StringBuilder();
		int len=text.length();
		for(int i=0;i<len;i++){
			char ch=text.charAt(i);

			if(ch>=pinyinStart1&&ch<pinyinStart2){
				sb.append(mapp1[ch-pinyinStart1]).append(separator);
			}else if(ch>=pinyinStart2&&ch<pinyinStart3){
				sb.append(mapp2[ch-pinyinStart2]).append(separator);
			}else if(ch>=pinyinStart3&&ch<pinyinStart4){
				sb.append(mapp3[ch-pinyinStart3]).append(separator);
			}else if(ch>=pinyinStart4&&ch<pinyinStart5){
				sb.append(mapp4[ch-pinyinStart4]).append(separator);
			}else if(ch>=pinyinStart5&&ch<=pinyinEnd){
				sb.append(mapp5[ch-pinyinStart5]).append(separator);
			}else if(isAlphanumeric(ch)){
				
				sb.append(ch);
				// copy the rest of the alphanumeric run and continue after it
				while (i < len - 1) {
					i++;
					char next = text.charAt(i);
					if(!isAlphanumeric(next)){
						sb.append(separator);
						// Steps back so the outer loop's increment lands on the character that
						// ended the run.
						i--;
						break;
					}
					sb.append(next);
				}
			}
				
		}
		return sb.toString();

	
	}

	public static boolean isAlphanumeric(char ch) {
		return (ch >= '0' && ch <= '9')
				|| (ch >= 'a' && ch <= 'z')
				|| (ch >= 'A' && ch <= 'Z');
	}
		
	/**
	 * Pinyin of the text without separators, using the first reading of polyphonic characters.
	 */
	public static String toPinyinCompact(String text) {
		String rs = toPinyin(text);
		StringBuffer py = new StringBuffer("");
		
		// With no comma, the space separators are simply removed. Otherwise each space-separated
		// token keeps only its part before the first comma, so "x,y " contributes "x".
		if (rs.lastIndexOf(listSeparator) == -1) {
			py.append(rs.replace(separator, ""));
		} else {
			String[] pys = rs.split(separator);
			for (String pi : pys) {
				if (pi.lastIndexOf(listSeparator) == -1) {
					py.append(pi);
				} else {
					py.append(pi.split(String.valueOf(listSeparator))[0]);
				}
			}
		}
		return py.toString().trim();
	}

	public static String[] splitPinyin(String text) {
		String rs = toPinyin(text);
		// For a single character this yields its readings, with the last one still carrying the
		// trailing space.
		return rs.split(String.valueOf(listSeparator));
	}

	public static boolean containsChinese(String text) {
		Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
		Matcher m = p.matcher(text);
		return m.find();
	}

	/**
	 * All pinyin readings of a single character.
	 */
	public static String[] charToPinyin(char c) {
		return splitPinyin(new String(new char[] { c }));
	}
	
	/**
	 * Keeps leading symbols as they are, converts the rest to compact pinyin and lower-cases the result.
	 */
	public static String toSearchKey(String content) {
		if (TextUtils.isEmpty(content)) {
			content = "";
		}
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		// Leading characters that isSymbol accepts are kept as they are. Symbols after the first
		// letter, digit or table character are dropped by toPinyin. Null or empty input gives an
		// empty key.
		while (i < content.length()) {
			char c = content.charAt(i);
			if (!isSymbol(c))
				break;
			buffer.append(c + "");
			i++;
		}
		buffer.append((toPinyinCompact(content.substring(i))));		return buffer.toString().toLowerCase();
	}

	/**
	 * @return <tt>true</tt> if the character is neither Chinese nor an ASCII letter or digit
	 */
	public static boolean isSymbol(char c) {
		return !containsChinese((c + ""))
				&& !(c >= '0' && c <= '9')
				&& !(c >= 'a' && c <= 'z')
				&& !(c >= 'A' && c <= 'Z');
	}
}
