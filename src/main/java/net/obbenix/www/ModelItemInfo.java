/*
 * Extends ItemInfo with one public field that the model fills and reads directly.
 */
package net.obbenix.www;

/**
 * An item that the model keeps in its lists (workspaceItems, allApps): intentUri is its launch
 * intent as a URI string, null for folders.
 */
public class ModelItemInfo extends ItemInfo {
	public String intentUri;
}
