/*
 * Draws PagedView pages through an optional page effect while they scroll. drawPage falls back to
 * super.drawPage when there is no effect, when the offset is 0, or when transformPage returns
 * false. Otherwise it applies the effect's Transformation matrix and alpha to the canvas and draws
 * the page. For that one draw it also hands a CachedPageEffect to a CellLayout through the
 * layout's effect fields. Touch down and up on the scroll go to the current effect, and the two
 * scroller setters choose a decelerating or an overshooting fling.
 */
package net.obbenix.www;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.Scroller;

import net.obbenix.www.effect.base.CachedPageEffect;
import net.obbenix.www.effect.base.PageEffect;
import net.obbenix.www.effect.base.PagedEffectBase;

/**
 * PagedView that draws its pages through the chosen page effect while they move: the effect's
 * transformPage places each page, and a CachedPageEffect also draws every item of a CellLayout
 * page through drawPage.
 */
public class AminationPagedView extends PagedView {
	private PageEffect currentEffect;
	private PagedEffectBase transitionEffect;
	/**
	 * One Transformation is reused for every page and frame; it is cleared before each
	 * transformPage so no value from the previous page carries over.
	 */
	private final Transformation transformation = new Transformation();

	public AminationPagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentEffect(PageEffect effect) {
		if (currentEffect != null) {
			// The outgoing effect is given the effect that replaces it, or null when effects are
			// turned off.
			currentEffect.clearEffect(effect);
		}
		currentEffect = effect;
		invalidate();
	}

	public void set3DEffectEmpty() {
		setCurrentEffect(null);
	}

	public void setTransitionEffect(PagedEffectBase effect) {
		transitionEffect = effect;
	}

	public void setCMTransitionEffectEmpty() {
		transitionEffect = null;
	}

	public void setScroller() {
		scroller = new Scroller(getContext(), new DecelerateInterpolator());
	}

	public void setScrollerBounce() {
		// The overshoot interpolator carries a fling past its target and back, with tension 1.5.
		scroller = new Scroller(getContext(), new OvershootInterpolator(1.5f));
	}

	@Override
	protected void onScrollTouchDown() {
		if (currentEffect != null) {
			currentEffect.onTouchDown(true);
		}
	}

	@Override
	protected void onScrollTouchUp() {
		if (currentEffect != null) {
			currentEffect.onTouchUpCancel(true);
		}
	}

	@Override
	protected void drawPage(Canvas canvas, View page, int index, float left, float offset, long drawingTime) {
		PageEffect effect = currentEffect;
		if (effect == null || offset == 0f) {
			if (page instanceof CellLayout && ((CellLayout) page).drawnWithEffect) {
				// Its recorded drawing still holds the effect.
				((CellLayout) page).drawnWithEffect = false;
				page.invalidate();
			}
			super.drawPage(canvas, page, index, left, offset, drawingTime);
			return;
		}
		transformation.clear();
		if (!effect.transformPage(this, page, transformation, offset, 0, currentPage, true)) {
			super.drawPage(canvas, page, index, left, offset, drawingTime);
			return;
		}
		canvas.save();
		// The effect places the page relative to the screen, so start from the screen origin.
		canvas.translate(getScrollX() + getPaddingLeft(), page.getTop());
		canvas.concat(transformation.getMatrix());
		int type = transformation.getTransformationType();
		// A fade layer is opened only when the transformation carries alpha below 1;
		// saveLayerAlpha takes 0 to 255, so alpha 0.5 becomes 127.
		boolean fade = (type & Transformation.TYPE_ALPHA) != 0 && transformation.getAlpha() < 1f;
		if (fade) {
			// The layer's bounds are in page coordinates because the matrix is already applied, so
			// it covers exactly the page.
			canvas.saveLayerAlpha(0, 0, page.getWidth(), page.getHeight(), (int) (255 * transformation.getAlpha()));
		}
		// drawChild draws the page at its own left and top, so that offset is undone here to keep
		// the effect's placement.
		canvas.translate(-page.getLeft(), -page.getTop());
		if (effect instanceof CachedPageEffect && page instanceof CellLayout) {
			CellLayout cellLayout = (CellLayout) page;
			// These fields are set just before drawChild, and cellEffect is cleared right after
			// it, so only this draw uses the effect. drawnWithEffect stays true, which makes a
			// later plain draw invalidate the page once.
			cellLayout.cellEffect = effect;
			cellLayout.effectScroll = offset;
			// effectDistance is given the display density.
			cellLayout.effectDistance = getResources().getDisplayMetrics().density;
			cellLayout.effectPageCenter = currentPage;
			cellLayout.drawnWithEffect = true;
			cellLayout.invalidate();
			drawChild(canvas, page, drawingTime);
			cellLayout.cellEffect = null;
		} else {
			drawChild(canvas, page, drawingTime);
		}
		if (fade) {
			// The two restores pair with saveLayerAlpha and the outer save, in reverse order.
			canvas.restore();
		}
		canvas.restore();
	}
}
