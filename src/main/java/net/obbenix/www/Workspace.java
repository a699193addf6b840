/*
 * Keeps the home screen pages in step with the workspaceScreens table. screenOrder holds one
 * screen id per desktop page in page order, and any views before them, such as the left custom
 * page, are counted as the difference between the child count and that list. Screen ids map to
 * page indices and back through that offset. Item views go into the CellLayout of their screen, or
 * into the hotseat for dock items. A page change onto the left page posts a YouTubePageEvent on
 * the bus.
 */
package net.obbenix.www;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.obbenix.www.custompage.base.LeftCellLayout;
import net.obbenix.www.reflect.DeviceFlags;
import net.obbenix.www.service.BusProvider;
import net.obbenix.www.youtobe.YouTubePageEvent;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The home screen pages. Each desktop page is a CellLayout for one screen id of the
 * workspaceScreens table, in screen rank order; a left custom page may come before them.
 */
public class Workspace extends AminationPagedView {
	public boolean gesturesDisabled;
	public boolean isScrolling;
	private final ArrayList<Long> screenOrder = new ArrayList<Long>();
	private int countX = 4;
	private int countY = 4;

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGridSize(int countX, int countY) {
		this.countX = countX;
		this.countY = countY;
	}

	public int getCountX() {
		return countX;
	}

	public int getCountY() {
		return countY;
	}

	/** Pages before the first desktop page (the left custom page). */
	private int firstScreenIndex() {
		// Example: a left page plus 3 desktop pages gives 4 - 3 = 1, so page 1 is screenOrder
		// entry 0.
		return getChildCount() - screenOrder.size();
	}

	public void removeAllScreens() {
		removeAllViews();
		screenOrder.clear();
		currentPage = 0;
	}

	/** Appends an empty page for the screen id. */
	public CellLayout addScreen(long screenId) {
		CellLayout page = new CellLayout(getContext());
		page.setGridSize(countX, countY);
		addView(page);
		screenOrder.add(screenId);
		return page;
	}

	/** Puts the left custom page in front of the desktop pages. */
	public void addLeftScreen(View leftPage) {
		addView(leftPage, 0);
		// The new page at index 0 shifts every other page right by one, so the index and scroll
		// are moved with them and the same desktop page stays on screen.
		currentPage++;
		scrollTo(currentPage * getWidth(), 0);
	}

	public void removeLeftScreen() {
		if (firstScreenIndex() > 0) {
			removeViewAt(0);
			// Only when the pages before the desktop pages are more than zero, so a workspace with
			// only desktop pages loses nothing.
			currentPage = Math.max(0, currentPage - 1);
			scrollTo(currentPage * getWidth(), 0);
		}
	}

	public CellLayout getCurrentCellLayout() {
		View page = getChildAt(currentPage);
		// Null while the left custom page or another non-CellLayout page is current.
		return page instanceof CellLayout ? (CellLayout) page : null;
	}

	public long getScreenIdForPage(int index) {
		int i = index - firstScreenIndex();
		// Returns -1 for the left page and for indices out of range.
		return i >= 0 && i < screenOrder.size() ? screenOrder.get(i) : -1;
	}

	public int getPageIndexForScreenId(long screenId) {
		int i = screenOrder.indexOf(screenId);
		return i < 0 ? -1 : i + firstScreenIndex();
	}

	public Collection<Long> getScreenOrder() {
		// Returns the live list, so callers see later changes and can change the page mapping
		// through it.
		return screenOrder;
	}

	public CellLayout getScreenWithId(long screenId) {
		int index = getPageIndexForScreenId(screenId);
		return index < 0 ? null : (CellLayout) getChildAt(index);
	}

	/**
	 * Adds an item view at its cell; the page (or the dock) comes from the ShortcutInfo or
	 * FolderInfo in the view's tag.
	 */
	public void addInScreen(View child, int cellX, int cellY, int spanX, int spanY, int offsetX, int offsetY,
			boolean insert) {
		ItemInfo info = (ItemInfo) child.getTag();
		CellLayout layout;
		if (info.container == ItemInfo.CONTAINER_DOCK) {
			layout = Launcher.getInstance().getHotseat();
		} else {
			layout = getScreenWithId(info.screenId);
		}
		// An item whose screen id has no page, and no hotseat for dock items, is not added.
		if (layout != null) {
			child.setTranslationX(offsetX);
			child.setTranslationY(offsetY);
			layout.addViewToCell(child, cellX, cellY, spanX, spanY);
		}
	}

	/** Applies the current icons and titles to every item again. */
	public void refresh() {
		for (int i = 0; i < getChildCount(); i++) {
			refreshLayout(getChildAt(i));
		}
		// The hotseat is refreshed too, since it is not one of these pages.
		refreshLayout(Launcher.getInstance().getHotseat());
	}

	private void refreshLayout(View page) {
		if (!(page instanceof CellLayout)) {
			return;
		}
		ViewGroup layout = (ViewGroup) page;
		for (int j = 0; j < layout.getChildCount(); j++) {
			View child = layout.getChildAt(j);
			if (child instanceof BubbleTextView && child.getTag() instanceof ShortcutInfo) {
				((BubbleTextView) child).applyFromShortcutInfo((ShortcutInfo) child.getTag(),
						AppContext.getInstance().getIconCache(), false);
			}
		}
		// Icons and titles may change size, so each layout is measured and drawn again.
		layout.requestLayout();
		layout.invalidate();
	}

	/** The left custom page loads its content when it is shown. */
	@Override
	protected void onPageChanged() {
		if (getChildAt(currentPage) instanceof LeftCellLayout) {
			BusProvider.getBus().post(new YouTubePageEvent());
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Mirrors the shared scrolling flag after each animation step, so readers of isScrolling
		// see it without going through DeviceFlags.
		isScrolling = DeviceFlags.scrolling;
	}
}
