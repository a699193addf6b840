/*
 * Builds the index sections of the app list. It maps the first char of each title's pinyin search
 * key to a slot: 0 for digits and symbols, 1-26 for letters. The constructor counts the items from
 * nextPageOffset on into those slots and stores the non-empty ones as parallel "titles" and
 * "counts" arrays in a Bundle. accumulate turns those counts into start positions, and
 * sortByLetter orders a list the same way, so the section starts match the list order.
 */
package net.obbenix.www.appslist.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import net.obbenix.www.appslist.pinyin.AppItem;
import net.obbenix.www.appslist.pinyin.PinyinHelper;

/**
 * Groups apps by the first letter of their search key into parallel title and count arrays.
 */
public class AppSections {

	/**
	 * Stays Bundle.EMPTY when items is null or when building throws, because the constructor
	 * catches the exception before result is assigned.
	 */
	private Bundle result = Bundle.EMPTY;
	private ArrayList<AppItem> items;
	private int count;
	
	public AppSections( Context context, ArrayList<AppItem> items, int nextPageOffset){
		this.items = items;
		try{
			buildSections(context,nextPageOffset);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// 0 for digits and other symbols, 1-26 for letters, 27 for an empty key
	private static int letterIndex(String s) {
		int ret = 0;

		if (TextUtils.isEmpty(s)) {
			ret = 27;
		} else {
			char c = s.charAt(0);
			// Digits never enter the letter checks, so "9gag" keeps 0, as does "_x"; "bus" gives 2
			// and "Zoo" gives 26.
			if (c < '0' || c > '9') {
				if (c >= 'a' && c <= 'z') {
					ret = (c - 'a' + 1);
				} else if (c >= 'A' && c <= 'Z') {
					ret = (c - 'A' + 1);
				}
			}
		}

		return ret;
	}

	private void buildSections(Context context ,int nextPageOffset) {
		if (items == null) {
			count = 0;
			return;
		}

		ArrayList<String> titleList = new ArrayList<String>();
		ArrayList<Integer> countList = new ArrayList<Integer>();

		// One slot for "#" plus 26 letters, matching the values letterIndex gives for a non-empty
		// key.
		int[] counts = new int[27];
		for (int i = 0; i < counts.length; i++) {
			counts[i] = 0;
		}

		// The count includes the items before nextPageOffset.
		count = items.size();
		// Items before the offset are not lettered; they form one leading "@" section whose count
		// is the offset.
		for (int i=nextPageOffset; i<items.size(); i++) {
			// The search key comes from the title's pinyin, so a Chinese title files under the
			// letter of its first reading rather than "#".
			String title = new String(items.get(i).getTitle());
			int index = letterIndex(PinyinHelper.toSearchKey(title));
			counts[index]++;
		}
		// The "@" section goes first, ahead of "#", and only when the offset is not zero.
		if( nextPageOffset != 0){
			titleList.add("@");
			countList.add(nextPageOffset);
		}

		// For example, with offset 2 and later titles "apple", "2048", "art" and "bus", the result
		// is titles {"@","#","A","B"} with counts {2,1,2,1}.
		for (int i = 0; i < counts.length; i++) {
			if (i == 0 && counts[0] != 0) {
				titleList.add("#");
				countList.add(counts[0]);
			} else if (counts[i] != 0) {
				// Slot i maps to the letter 'A' + i - 1, so slot 3 becomes "C". Empty slots are
				// skipped so titles and counts stay aligned.
				titleList.add(String.valueOf((char) ((i - 1) + 'A')));
				countList.add(counts[i]);
			}
		}

		// Bundle stores a primitive int array, so the boxed list is copied into one of the same
		// length as the titles.
		int[] countsArray = new int[countList.size()];
		for (int i = 0; i < countsArray.length; i++) {
			countsArray[i] = countList.get(i);
		}

		Bundle bundle = new Bundle();
		// Readers rely on "titles" and "counts" having equal length and the same order.
		bundle.putStringArray("titles", titleList.toArray(new String[0]));
		bundle.putIntArray("counts",countsArray);
		result = bundle;
	}
	
	public Bundle getResult(){
		return result;
	}
	
	/**
	 * Gives the start offset of each section, starting at 1 when include0 is set. Counts {5,3}
	 * give {0,5}, or {1,6} with include0.
	 */
	public static final int[] accumulate(String[] titles, int[] counts, boolean include0) {
		if (titles == null || counts == null)
			return null;
		// x is the running total, so each entry becomes the sum of the counts before it plus the
		// starting 1 or 0.
		int x = include0 ? 1 : 0;
		int[] accum = new int[counts.length];
		System.arraycopy(counts, 0, accum, 0, counts.length);
		for (int i = 0; i < accum.length; i++) {
			// Adding the count first and then subtracting it back from x leaves the section's
			// start in place of its count.
			x = x + accum[i];
			accum[i] = x - accum[i];
		}
		return accum;
	}
	
	/**
	 * Digit and symbol keys come first, then letter keys, each group in input order. Items with
	 * any other key index are dropped.
	 */
	public static ArrayList<AppItem> sortByLetter(ArrayList<AppItem> arrayList) {
		if( arrayList == null)
			return arrayList;
		ArrayList<AppItem> resultList = new ArrayList<AppItem>();
		ArrayList<AppItem> enList = new ArrayList<AppItem>();
		// Each group keeps the input order, so this is a stable split and not a full alphabetical
		// sort.
		for (AppItem item : arrayList) {
			int keyIndex = letterIndex(PinyinHelper.toSearchKey(item.getTitle()));
			if (keyIndex == 0) {
				resultList.add(item);
			}else if( keyIndex >= 1 && keyIndex <= 26){
				enList.add(item);
			}
		}
		for(AppItem item : enList){
			resultList.add(item);
		}
		return resultList;
	}
}
