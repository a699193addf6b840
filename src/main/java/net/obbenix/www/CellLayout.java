/*
 * Lays out child views on a grid of countX by countY equal cells, with fixed gaps between them.
 * onMeasure works out the cell size from the space offered. measureChild turns each child's cell
 * and span into an exact size and a pixel position, and stores them in its LayoutParams. onLayout
 * only places children at those stored positions, so a measure pass must come first. While a page
 * effect is set, drawChild hands each item view to that effect.
 */
package net.obbenix.www;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.obbenix.www.effect.base.PageEffect;

/**
 * A page of the workspace or the dock: a grid of countX by countY cells. Each child covers the
 * cells given by its LayoutParams.
 */
public class CellLayout extends ViewGroup {
	/**
	 * Pixel gaps between neighbouring rows and columns; each is added once per boundary and never
	 * at the outer edges.
	 */
	protected int heightGap;
	protected int widthGap;
	/**
	 * A value of 0 or more replaces the computed cell size in onMeasure; -1 means the size is
	 * computed from the space offered.
	 */
	protected int fixedCellWidth = -1;
	protected int fixedCellHeight = -1;
	/**
	 * Rewritten on every onMeasure, so these are 0 until the first measure pass; measureChild and
	 * the axis-distance getters read the latest values.
	 */
	protected int cellWidth;
	protected int cellHeight;
	protected int countX = 4;
	protected int countY = 4;
	private boolean hotseat;

	/** Set by AminationPagedView while it draws this page with a cell effect, else null. */
	PageEffect cellEffect;
	/**
	 * Handed unchanged to PageEffect.drawPage for each item; they matter only while cellEffect is
	 * set.
	 */
	float effectScroll;
	float effectDistance;
	int effectPageCenter;
	boolean drawnWithEffect;

	/**
	 * Calls super.drawChild, so an effect that draws through this drawer does not re-enter this
	 * class's drawChild override.
	 */
	private final PageEffect.ChildDrawer plainDrawer = new PageEffect.ChildDrawer() {
		@Override
		public boolean draw(Canvas canvas, View child, long drawingTime) {
			return CellLayout.super.drawChild(canvas, child, drawingTime);
		}
	};

	public CellLayout(Context context) {
		this(context, null);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// By default a ViewGroup skips its own draw pass; clearing this flag lets this one draw.
		setWillNotDraw(false);
	}

	public void setGridSize(int x, int y) {
		countX = x;
		countY = y;
		// The cell size depends on the counts, so a new measure and layout are needed.
		requestLayout();
	}

	public int getCountX() {
		return countX;
	}

	public int getCountY() {
		return countY;
	}

	void setIsHotseat(boolean hotseat) {
		this.hotseat = hotseat;
	}

	public boolean isHotseat() {
		return hotseat;
	}

	/** Distance in px from one row to the next. */
	public int getCellLongAxisDistance() {
		return cellHeight + heightGap;
	}

	/** Distance in px from one column to the next. */
	public int getCellShortAxisDistance() {
		return cellWidth + widthGap;
	}

	public void addViewToCell(View child, int cellX, int cellY, int spanX, int spanY) {
		// A view can have only one parent, and addView throws if it is still attached elsewhere.
		if (child.getParent() != null) {
			((ViewGroup) child.getParent()).removeView(child);
		}
		addView(child, new LayoutParams(cellX, cellY, spanX, spanY));
	}

	/**
	 * Finds the first free area of spanX by spanY cells, row by row, and writes its top-left cell
	 * into outXY.
	 */
	public boolean findCellForSpan(int[] outXY, int spanX, int spanY) {
		// Indexed [column][row]. Covered cells are clipped to the grid, so a child that reaches
		// past an edge or starts at a negative cell cannot index out of range.
		boolean[][] occupied = new boolean[countX][countY];
		for (int i = 0; i < getChildCount(); i++) {
			ViewGroup.LayoutParams p = getChildAt(i).getLayoutParams();
			if (!(p instanceof LayoutParams)) {
				continue;
			}
			LayoutParams lp = (LayoutParams) p;
			for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < countX; x++) {
				for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < countY; y++) {
					if (x >= 0 && y >= 0) {
						occupied[x][y] = true;
					}
				}
			}
		}
		// Scans the top rows first, then left to right, and only at origins where the whole span
		// fits. A span larger than the grid never enters the loops, so the method returns false
		// and leaves outXY untouched.
		for (int y = 0; y + spanY <= countY; y++) {
			for (int x = 0; x + spanX <= countX; x++) {
				boolean free = true;
				for (int i = x; i < x + spanX && free; i++) {
					for (int j = y; j < y + spanY && free; j++) {
						free = !occupied[i][j];
					}
				}
				if (free) {
					outXY[0] = x;
					outXY[1] = y;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int w = widthSize - getPaddingLeft() - getPaddingRight();
		int h = heightSize - getPaddingTop() - getPaddingBottom();
		// The space left after the countX-1 gaps is shared equally, with a floor of 0. Example:
		// 1080 px wide, no padding, countX 4 and widthGap 8 give (1080 - 24) / 4 = 264.
		cellWidth = fixedCellWidth >= 0 ? fixedCellWidth : Math.max(0, (w - (countX - 1) * widthGap) / countX);
		cellHeight = fixedCellHeight >= 0 ? fixedCellHeight : Math.max(0, (h - (countY - 1) * heightGap) / countY);
		// The page always takes the full size it is offered, whatever the measure mode.
		setMeasuredDimension(widthSize, heightSize);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child);
			}
		}
	}

	/** Measures the child to the cells it covers and works out its position. */
	public void measureChild(View child) {
		// The cast relies on checkLayoutParams and generateLayoutParams, which give every child
		// added through addView this class's LayoutParams.
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		// A span covers its cells plus the gaps inside it. Example: with 264 px cells and 8 px
		// gaps, a span of 2 is 536 px wide, and cellX 1 starts at the left padding plus 272.
		lp.width = lp.cellHSpan * cellWidth + (lp.cellHSpan - 1) * widthGap;
		lp.height = lp.cellVSpan * cellHeight + (lp.cellVSpan - 1) * heightGap;
		lp.x = getPaddingLeft() + lp.cellX * (cellWidth + widthGap);
		lp.y = getPaddingTop() + lp.cellY * (cellHeight + heightGap);
		child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE && child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
			}
		}
	}

	/** With a cell effect set, each item is drawn by the effect; other views are drawn plainly. */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// A null result from drawPage means the effect did not draw this child, so the plain path
		// below draws it.
		if (cellEffect != null && child.getTag() instanceof ItemInfo) {
			Boolean done = cellEffect.drawPage(this, canvas, child, drawingTime, plainDrawer, effectScroll, 0,
					effectDistance, effectPageCenter, true);
			if (done != null) {
				return done;
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Any other kind of LayoutParams is rejected, so addView converts it through
		// generateLayoutParams.
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(0, 0, 1, 1);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// The given params are not carried over: the child goes to cell (0,0) with a 1x1 span.
		return new LayoutParams(0, 0, 1, 1);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int cellX;
		public int cellY;
		public int cellHSpan;
		public int cellVSpan;
		/**
		 * Pixel position of the child's top-left corner; measureChild writes it and onLayout reads
		 * it.
		 */
		int x;
		int y;

		public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
			super(MATCH_PARENT, MATCH_PARENT);
			this.cellX = cellX;
			this.cellY = cellY;
			this.cellHSpan = spanX;
			this.cellVSpan = spanY;
		}
	}
}
