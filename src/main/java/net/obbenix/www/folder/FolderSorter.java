/*
 * Gathers every registered Folder from FolderRegistry into a list supplied by the caller and
 * orders it by workspace position. A second method applies the same order to ModelItemInfo lists.
 * Both comparators compare screenId first, then row cellY, then column cellX, so items read page
 * by page, top to bottom and left to right.
 */
package net.obbenix.www.folder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.obbenix.www.ModelItemInfo;
import net.obbenix.www.Folder;

public class FolderSorter {

	/**
	 * Appends to folderslist without clearing it first, so entries already in the list are sorted
	 * together with the ones from the registry.
	 */
	public synchronized static void getFolders(final ArrayList<Folder> folderslist) {
		if (FolderRegistry.folders != null) {
			for (Map.Entry<Long, ?> entry : FolderRegistry.folders.entrySet()) {
				Object obj = entry.getValue();
				if (obj instanceof Folder) {
					Folder f = (Folder) obj;
					if(f != null){
						folderslist.add(f);
					}					
				}
			}
		}
		sortIntegratePageFolder(folderslist);
	}
	/*元素排序*/
	public static synchronized void sortIntegratePageFolder(
			final ArrayList<Folder> list) {
		// A null or empty list is left untouched.
		if (list == null || list.size() == 0) {
			return;
		} else {
			Collections.sort(list,
					new Comparator<Object>() {
						@Override
						public int compare(Object left, Object right) {
							return compareFolders((Folder)left, (Folder)right);
						}
						
						public int compareFolders(Folder folder1,Folder folder2){
							int result;
							// Example: two folders on the same screen and in row 1, at cellX 3 and
							// cellX 0, give 3 - 0 = 3, so the first one sorts after the second.
							if(folder1.info.screenId==folder2.info.screenId){/*比较位置*/
								if(folder1.info.cellY==folder2.info.cellY){/*位于同一页面同一行比较x的位置*/
									result=folder1.info.cellX-folder2.info.cellX;
								}else{/*位于同一页面不同行比较y的位置*/
									result=folder1.info.cellY-folder2.info.cellY;
								}
							}else{
								// The screen difference is narrowed to int before it is returned
								// as the comparison result.
								result=(int)(folder1.info.screenId-folder2.info.screenId);
							}
							return result;
						}
					});
		}
	}
	
	/**
	 * Uses the same screen, row and column key, read straight from each ModelItemInfo and not
	 * through a folder's info.
	 */
	public static synchronized void sortAppItem(final List<ModelItemInfo> appInfos){
		if (appInfos == null || appInfos.size() == 0) {
			return;
		} else {
            Collections.sort(appInfos,
                    new Comparator<Object>() {
                        @Override
                        public int compare(Object left, Object right) {
                            return compareAppInfos((ModelItemInfo) left, (ModelItemInfo) right);
                        }

                        public int compareAppInfos(ModelItemInfo info1, ModelItemInfo info2) {
                            int result;
                            if (info1.screenId == info2.screenId) {/*比较位置*/
                                if (info1.cellY == info2.cellY) {/*位于同一页面同一行比较x的位置*/
                                    result = info1.cellX - info2.cellX;
                                } else {/*位于同一页面不同行比较y的位置*/
                                    result = info1.cellY - info2.cellY;
                                }
                            } else {
                                result = (int) (info1.screenId - info2.screenId);
                            }
                            return result;
                        }
                    });
		}		
	}
	
	
	
	

}
