/*
 * Orders AppItems by collating the search keys of their titles with the default-locale Collator,
 * so titles compare by pinyin.
 */
package net.obbenix.www.appslist.pinyin;

import java.text.Collator;
import java.util.Comparator;

public class PinyinComparator implements Comparator {

	private Collator collator;
	
    public static final Comparator<AppItem> instance = new PinyinComparator();
	 
	@Override
	public int compare(Object o1, Object o2) {
		return compareItems((AppItem) o1, (AppItem) o2);
	}
	
	public int compareItems(AppItem lhsItem, AppItem rhsItem) { 
		// quick check - if the items are the same
        if (lhsItem == rhsItem) {
        	return 0;
        }
        // create the collator lazily
        if (collator == null)
        	collator = Collator.getInstance();

		String lhsLabel = lhsItem.getTitle();
		String rhsLabel = rhsItem.getTitle();
        String str1=PinyinHelper.toSearchKey(lhsLabel);
        String str2=PinyinHelper.toSearchKey(rhsLabel);
        int diff = collator.compare(str1, str2);
        if(diff != 0)
        	return diff;
		return 0;
	}

}
