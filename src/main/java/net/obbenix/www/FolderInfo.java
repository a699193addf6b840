/*
 * Holds a folder's data. itemType 2 marks it as a folder, which is the value loadWorkspace checks,
 * and contents gathers the shortcuts whose container is this folder's id.
 */
package net.obbenix.www;

import java.util.ArrayList;

/**
 * A folder on a page or in the dock; its items have container = id.
 */
public class FolderInfo extends ModelItemInfo {
	/** The AppGrouper type the folder was made for. */
	public int folderType;
	public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

	public FolderInfo() {
		itemType = 2;
	}
}
