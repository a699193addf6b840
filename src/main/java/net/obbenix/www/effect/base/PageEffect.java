/*
 * Abstract contract for a page effect. Subclasses define how each page is drawn or transformed
 * during a scroll. The base supplies an interpolator slot, touch and switch hooks that do nothing
 * by default, and drawWithEffect, which wraps a child's normal drawing in a matrix and an alpha.
 */
package net.obbenix.www.effect.base;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PaintFlagsDrawFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public abstract class PageEffect {
	protected int effectMode = 3;
	public static interface ChildDrawer {
		boolean draw(Canvas canvas, View child, long drawingTime);
	}

	protected Interpolator interpolator;

	/**
	 * The canvas is moved to the child's origin and moved back before the drawer runs. This makes
	 * concatMatrix act about the child's top-left corner while the drawer still draws at the
	 * child's usual position.
	 */
	protected boolean drawWithEffect(Canvas canvas, View child, long drawingTime, 
						PaintFlagsDrawFilter drawFilter, Matrix concatMatrix, float alpha, ChildDrawer drawer) {
		canvas.save();
		canvas.translate(child.getLeft(), child.getTop());
		canvas.setDrawFilter(drawFilter);
		if (concatMatrix != null) {
			canvas.concat(concatMatrix);
		}
		// Only partial opacity adds an offscreen layer the size of the child. For example, alpha
		// 0.5 gives layer alpha (int) 127.5 = 127, and the matching restore below pops this layer
		// before the outer save.
		if (alpha < 1.0f) { 
			final int left = child.getLeft();
			final int top = child.getTop();
			canvas.saveLayerAlpha(0.0f, 0.0f, child.getRight() - left, child.getBottom() - top,
					(int) (255.0f * alpha), Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		} 
		canvas.translate(-child.getLeft(), -child.getTop());
		boolean more = drawer.draw(canvas, child, drawingTime);
		if (alpha < 1.0f) { 
			canvas.restore();
		}
		canvas.restore();
		return more;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public boolean isBitmapBased() {
		return false;
	}

	public abstract boolean usesClipping();

	public abstract boolean isFullScreen();

	public abstract Boolean drawPage(ViewGroup parent, Canvas canvas, View child, long drawingTime,
                                     ChildDrawer drawer, float scroll, int padding, float distance, int pageCenter, boolean isLandscape);

	public abstract boolean transformPage(ViewGroup parent, View child, Transformation t,
                                          float scroll, int padding, int pageCenter, boolean isLandscape);

	public void onTouchDown(boolean isLandscape) {
	}

	public void onTouchUpCancel(boolean isLandscape) {
	}

	public void clearEffect(PageEffect newEffect) {
		//override if needed
	}
	
	public boolean isPersistent() {
		return false;
	}
}
