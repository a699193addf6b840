/*
 * Runs a view's long click once the platform long-press timeout has passed, for views that track
 * their own touches. The pending runnable is created once and reused. It fires only if the view is
 * still attached, has window focus and has not already fired, and the flag it sets stays until the
 * next check or cancel.
 */
package net.obbenix.www;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * Checks for a long press on a view that takes its touches through onInterceptTouchEvent.
 */
public class TouchHelper {
	private final View view;
	private boolean hasPerformedLongPress;
	private CheckForLongPress pendingCheck;

	public TouchHelper(View view) {
		this.view = view;
	}

	/** Posts a check that performs the view's long click after the long-press timeout. */
	public void checkForLongPress() {
		// Cleared first, so a new press can fire even after an earlier one did.
		hasPerformedLongPress = false;
		if (pendingCheck == null) {
			pendingCheck = new CheckForLongPress();
		}
		view.postDelayed(pendingCheck, ViewConfiguration.getLongPressTimeout());
	}

	public void cancelLongPress() {
		hasPerformedLongPress = false;
		if (pendingCheck != null) {
			view.removeCallbacks(pendingCheck);
		}
	}

	public boolean hasPerformedLongPress() {
		return hasPerformedLongPress;
	}

	private class CheckForLongPress implements Runnable {
		public void run() {
			if (view.getParent() != null && view.hasWindowFocus() && !hasPerformedLongPress) {
				if (view.performLongClick()) {
					view.setPressed(false);
					// Set only when a long-click listener handled the event.
					hasPerformedLongPress = true;
				}
			}
		}
	}
}
