/*
 * Lays out child views as side-by-side pages, each exactly one view width wide, and scrolls the
 * view between them. Touches are first checked in onInterceptTouchEvent, which takes over the
 * gesture once it turns into a horizontal drag. onTouchEvent then follows the finger, and endDrag
 * picks a page that snapToPage animates to through the Scroller. computeScroll advances that
 * animation frame by frame and clears DeviceFlags.scrolling when it is done. dispatchDraw draws
 * only the pages within one page of the scroll position, moving the end pages across when cycling
 * is on.
 */
package net.obbenix.www;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import net.obbenix.www.config.LauncherConfig;
import net.obbenix.www.reflect.DeviceFlags;

/**
 * Horizontal pages, one screen wide each, moved by dragging, flinging and snapping. With
 * LauncherConfig.screenCycleEnabled, moving past the last page goes on to the first and back.
 */
public class PagedView extends ViewGroup {
	/** Offset of page 0 inside this view; the cell effects subtract it from their centre. */
	public static float centerOffsetX;
	/**
	 * Set in onLayout from the top padding, alongside centerOffsetX.
	 */
	public static float centerOffsetY;

	protected static final int TOUCH_STATE_REST = 0;
	protected static final int TOUCH_STATE_SCROLLING = 1;
	private static final int SNAP_DURATION = 450;

	/**
	 * SCROLLING from startDrag until endDrag; while it is set, relayout does not move the scroll
	 * position.
	 */
	public int touchState = TOUCH_STATE_REST;
	protected int currentPage;
	protected Scroller scroller;
	private VelocityTracker velocityTracker;
	private float downX;
	private float downY;
	private float lastMotionX;
	private final int touchSlop;
	private final int minFlingVelocity;

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// Four times the platform minimum, so only a clear flick changes page; slower releases
		// snap to the nearest page.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
		// ViewGroups skip their own drawing by default; clearing that flag keeps this view's
		// drawing pass.
		setWillNotDraw(false);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Every page is measured to exactly the padded area, whatever size it asks for.
		int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Pages are spaced by the full measured width. Example: width 1080 puts page 2 at the
			// left padding plus 2160.
			int left = getPaddingLeft() + i * width;
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		}
		centerOffsetX = getPaddingLeft();
		centerOffsetY = getPaddingTop();
		// Only when no animation or drag is running, so a relayout does not cut into a moving
		// scroll.
		if (scroller.isFinished() && touchState == TOUCH_STATE_REST) {
			scrollTo(currentPage * width, 0);
		}
	}

	public void snapToPage(int whichPage) {
		snapToPage(whichPage, SNAP_DURATION);
	}

	protected void snapToPage(int whichPage, int duration) {
		int count = getChildCount();
		int width = getWidth();
		if (count == 0) {
			return;
		}
		// Past either end with cycling on: jump to the same picture one round further, so the
		// animation runs on into the page at the other end.
		if (LauncherConfig.screenCycleEnabled && count > 1) {
			if (whichPage < 0) {
				// Example: 3 pages, width 1000, scrollX -300 and a target of -1. The scroll jumps
				// to 2700, where dispatchDraw shows the same picture, and then animates to page 2
				// at 2000.
				scrollTo(getScrollX() + count * width, 0);
				whichPage = count - 1;
			} else if (whichPage >= count) {
				scrollTo(getScrollX() - count * width, 0);
				whichPage = 0;
			}
		}
		// Without cycling, or with a single page, targets beyond either end are clamped to the
		// first or last page.
		whichPage = Math.max(0, Math.min(whichPage, count - 1));
		// Compared before currentPage is overwritten, so onPageChanged fires only on a real
		// change.
		boolean changed = whichPage != currentPage;
		currentPage = whichPage;
		int delta = whichPage * width - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, duration);
		// Stays true until computeScroll sees a finished Scroller while no drag is running.
		DeviceFlags.scrolling = true;
		if (changed) {
			onPageChanged();
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Asks for another frame until the Scroller reports that it is finished.
			postInvalidate();
		} else if (DeviceFlags.scrolling && touchState == TOUCH_STATE_REST) {
			DeviceFlags.scrolling = false;
			invalidate();
		}
	}

	/** Called when the current page changes. */
	protected void onPageChanged() {
	}

	/** Called when a drag of the pages starts and when it ends. */
	protected void onScrollTouchDown() {
	}

	protected void onScrollTouchUp() {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastMotionX = ev.getX();
				downY = ev.getY();
				// A touch that lands while a snap is still animating stops the animation and goes
				// straight into a drag, so the pages can be caught in motion.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
					startDrag();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchState != TOUCH_STATE_SCROLLING) {
					float dx = Math.abs(ev.getX() - downX);
					float dy = Math.abs(ev.getY() - downY);
					// The move must pass the touch slop and be more horizontal than vertical;
					// otherwise the children keep the touch.
					if (dx > touchSlop && dx > dy) {
						lastMotionX = ev.getX();
						startDrag();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (touchState == TOUCH_STATE_SCROLLING) {
					endDrag(0);
				}
				break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of the children.
		return touchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker is created on the first event and recycled on UP or CANCEL, so each gesture
		// starts fresh.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastMotionX = ev.getX();
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchState != TOUCH_STATE_SCROLLING && Math.abs(ev.getX() - downX) > touchSlop) {
					lastMotionX = ev.getX();
					startDrag();
				}
				if (touchState == TOUCH_STATE_SCROLLING) {
					int width = getWidth();
					int count = getChildCount();
					// A finger moving left raises the scroll position. Example: scrollX 1000, last
					// x 500, new x 450 gives 1050.
					float x = getScrollX() + lastMotionX - ev.getX();
					// With cycling, the drag may go one page past either end so the wrapped page
					// can show. Without it, the range is 0 to (count-1)*width, for example 0 to
					// 2000 for 3 pages of 1000.
					float min = LauncherConfig.screenCycleEnabled && count > 1 ? -width : 0;
					float max = LauncherConfig.screenCycleEnabled && count > 1 ? count * width : (count - 1) * width;
					scrollTo((int) Math.max(min, Math.min(max, x)), 0);
					lastMotionX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (touchState == TOUCH_STATE_SCROLLING) {
					velocityTracker.computeCurrentVelocity(1000);
					// A release velocity measured in pixels per second decides between a fling and
					// a plain snap.
					endDrag((int) velocityTracker.getXVelocity());
				}
				recycleVelocityTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (touchState == TOUCH_STATE_SCROLLING) {
					endDrag(0);
				}
				recycleVelocityTracker();
				break;
		}
		return true;
	}

	private void startDrag() {
		touchState = TOUCH_STATE_SCROLLING;
		DeviceFlags.scrolling = true;
		if (getParent() != null) {
			// Stops parent views from taking the gesture once the pages are being dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		onScrollTouchDown();
	}

	/** Snaps to the page the fling points at, else to the page nearest to the scroll position. */
	private void endDrag(int velocityX) {
		touchState = TOUCH_STATE_REST;
		// At least 1, so a view that has not been laid out yet cannot cause a division by zero.
		int width = Math.max(1, getWidth());
		int scrollX = getScrollX();
		// Rounds to the nearest page. Example: width 1000 gives page 1 at scrollX 1400 and page 2
		// at 1600.
		int page = (int) Math.floor((scrollX + width / 2f) / width);
		if (Math.abs(velocityX) > minFlingVelocity) {
			int from = (int) Math.floor((float) scrollX / width);
			// A fling to the left (negative velocity) goes to the page after the left one on
			// screen, and a fling to the right goes to that left page. Example: scrollX 1400 flung
			// left gives 2. With cycling, scrollX -300 flung right gives -1, which snapToPage
			// wraps to the last page.
			page = velocityX < 0 ? from + 1 : from;
		}
		onScrollTouchUp();
		snapToPage(page);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Draws each page that shows. With cycling on, the first page also shows after the last one
	 * and the last page before the first one.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int count = getChildCount();
		int width = getWidth();
		if (width == 0) {
			return;
		}
		long drawingTime = getDrawingTime();
		int scrollX = getScrollX();
		for (int i = 0; i < count; i++) {
			View page = getChildAt(i);
			float left = getPaddingLeft() + i * width;
			if (LauncherConfig.screenCycleEnabled && count > 1) {
				// Past the start, the last page is drawn one full round to the left, in front of
				// page 0. Past the end, page 0 is drawn after the last page.
				if (i == count - 1 && scrollX < 0) {
					left -= count * width;
				} else if (i == 0 && scrollX > (count - 1) * width) {
					left += count * width;
				}
			}
			// Distance from the screen in pages; only pages with a distance below 1 show, which is
			// at most two at a time.
			float offset = (left - getPaddingLeft() - scrollX) / width;
			if (page.getVisibility() == VISIBLE && Math.abs(offset) < 1f) {
				drawPage(canvas, page, i, left, offset, drawingTime);
			}
		}
	}

	/** Draws one page at the given left edge; offset is its distance from the screen in pages. */
	protected void drawPage(Canvas canvas, View page, int index, float left, float offset, long drawingTime) {
		canvas.save();
		// For a page in its laid-out place the shift is zero. For a wrapped end page it moves the
		// drawing by one full round of pages.
		canvas.translate(left - page.getLeft(), 0);
		drawChild(canvas, page, drawingTime);
		canvas.restore();
	}
}
