/*
 * Builds a folder's open view from its FolderInfo: a centred white title above a grid sized like
 * the workspace. Each content item becomes a shortcut view made by the Launcher.
 */
package net.obbenix.www;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.obbenix.www.folder.VolatilityCellLayout;

/**
 * The open view of a folder: its title over a grid of its apps. Tapping an app starts it through
 * the Launcher.
 */
public class Folder extends LinearLayout {
	public FolderInfo info;

	public Folder(Launcher launcher, FolderInfo info) {
		super(launcher);
		this.info = info;
		setOrientation(VERTICAL);
		TextView title = new TextView(launcher);
		title.setText(info.title);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 24, 0, 24);
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		VolatilityCellLayout content = new VolatilityCellLayout(launcher);
		int countX = launcher.getWorkspace().getCountX();
		content.setGridSize(countX, launcher.getWorkspace().getCountY());
		for (int i = 0; i < info.contents.size(); i++) {
			// Items fill the grid row by row. Example: with countX 4, item 5 goes to cell (1,1).
			content.addViewToCell(launcher.createShortcut(info.contents.get(i)), i % countX, i / countX, 1, 1);
		}
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public FolderInfo getInfo() {
		return info;
	}
}
