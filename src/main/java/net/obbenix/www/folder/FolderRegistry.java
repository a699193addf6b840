/*
 * Keeps one process-wide map from id to Folder. Writes go through synchronized static methods, and
 * putFolder ignores null folders and replaces any folder already stored under the same id.
 */
package net.obbenix.www.folder;

import java.util.HashMap;

import net.obbenix.www.Folder;

public class FolderRegistry {
	public static HashMap<Long, Folder> folders =
		new HashMap<Long, Folder>();

	public static synchronized void putFolder(long id, Folder folder) {
		if (folder != null) {
			if (folders.containsKey(id)) {
				folders.remove(id);
			}
			folders.put(id, folder);
		}
	}


	public static synchronized void removeFolder(long id) {
		if (folders.containsKey(id)) {
			folders.remove(id);
		}
	}

	public static synchronized void clearFolders() {
		if (folders != null) {
			folders.clear();
		}else{
			folders = new HashMap<Long,Folder>();
		}
	}
}
