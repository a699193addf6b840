/*
 * Callback that receives a folder's new name after a rename succeeds.
 */
package net.obbenix.www.folder;

public interface FolderRenameListener {
	 void onReNameSuccess(CharSequence text);
}
