/*
 * Provides the page-transition effects for a paged grid of cells, each a nested subclass of
 * PageEffect, CachedPageEffect or PagedEffectBase. Whole-page effects build only a Transformation
 * in transformPage from the page's scroll fraction, setting a matrix and sometimes an alpha, and
 * return null from drawPage. Cell-based effects do little or nothing in transformPage. In drawPage
 * they read the item's ItemInfo tag and draw it tile by tile, with per-tile rotations, shifts or
 * slides worked out from its grid position and the scroll. The effects share the static camera,
 * matrix and draw filter declared first, so each use brackets the camera in save and restore and
 * resets the matrix before building on it.
 */
package net.obbenix.www.effect.base;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import net.obbenix.www.ItemInfo;
import net.obbenix.www.CellLayout;
import net.obbenix.www.PagedView;
import net.obbenix.www.reflect.DeviceFlags;

/**
 * Acts as a holder only: it has no instance members, and every nested effect class is static and
 * final.
 */
public class PageTransforms {

	/**
	 * Shared 3D camera used by every rotating effect; each user wraps its moves in save() and
	 * restore() so nothing carries over to the next page or effect.
	 */
	public static Camera camera = new Camera();
	/**
	 * Shared scratch matrix for the cell-based effects; each drawCell, computeAngle or shift
	 * method resets it first and consumes it before returning, so its contents are valid only
	 * until the next such call.
	 */
	public static Matrix matrix = new Matrix();
	/**
	 * Sets anti-aliasing and bitmap filtering while clearing no flags, so rotated and scaled tiles
	 * get smoothed edges wherever this filter is put on the canvas.
	 */
	public static PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);

	/** 3d相机的距离 */
	protected static float cameraDistance = 6500f;

	/** 重叠方式排列 */
	public static final class ZoomEffect extends PageEffect {

		/**
		 * The matrix maps a point by moving the page centre to the origin, scaling by 1 + scroll,
		 * then moving it back and offsetting it by scroll page lengths along the scroll axis. For
		 * scroll -0.5 on a 400 px wide landscape page, alpha is 0.5, scale 0.5, and the centre
		 * lands at x = -200 + 200 = 0. A positive scroll enlarges the page while it fades.
		 */
		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {
			float pageWidth = page.getMeasuredWidth();
			float pageHeight = page.getMeasuredHeight();
			Matrix m = transformation.getMatrix();
			// 设置透明度,中间时不透明,两边时透明
			transformation.setAlpha(1 - Math.abs(scroll));
			// 控制缩放
			m.preScale(1 + scroll, 1 + scroll);
			// 以页面中心为缩放点
			m.preTranslate(-pageWidth / 2f, -pageHeight / 2f);
			// Only the scrolling axis receives the scroll offset; the other axis gets just the
			// half-size move that returns the pivot to the centre.
			if (isLandscape) {
				m.postTranslate(pageWidth * scroll + pageWidth / 2f, pageHeight / 2f);
			} else {
				m.postTranslate(pageWidth / 2f, pageHeight * scroll + pageHeight / 2f);
			}
			// 控制移动间距
			if (padding != 0) {
				// padding is added along the scroll axis only and after all other steps, so it
				// shifts the already scaled page without being scaled itself.
				if (isLandscape) {
					m.postTranslate(padding, 0);
				} else {
					m.postTranslate(0, padding);
				}
			}
			// 设置变换类型
			transformation.setTransformationType(Transformation.TYPE_BOTH);
			// Returning true reports that a transformation was written; ShrinkEffect and
			// PageTurnEffect return false for scroll values they leave alone.
			return true;
		}

		/**
		 * Does no custom drawing and returns null; all of this effect comes from the matrix and
		 * alpha set by transformPage.
		 */
		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			return null;
		}

		/**
		 * These three flags are fixed per class and only read by the caller; the whole-page
		 * effects report no clipping, while every tile-drawing effect further down reports
		 * clipping.
		 */
		@Override
		public boolean isFullScreen() {
			return true;
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		@Override
		public boolean usesClipping() {
			return false;
		}
	}

	/**
	 * Fades pages as they leave and pushes them across the scroll axis, not along it: in landscape
	 * the page rises by |scroll| page heights, in portrait it moves left by |scroll| widths.
	 * Because the magnitude is used, pages on both sides move the same way. Scroll 0.25 on an 800
	 * px tall landscape page gives alpha 0.75 and a 200 px rise.
	 */
	public static final class SlideOutEffect extends PageEffect {
		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {
			float pageWidth = page.getMeasuredWidth();
			float pageHeight = page.getMeasuredHeight();
			Matrix m = transformation.getMatrix();
			// 设置透明度,中间时不透明,两边时透明
			transformation.setAlpha(1 - Math.abs(scroll));
			if (isLandscape) {
				m.postTranslate(0, -Math.abs(scroll) * pageHeight);
			} else {
				m.postTranslate(pageWidth * -Math.abs(scroll), 0);
			}
			// 控制移动间距
			if (padding != 0) {
				if (isLandscape) {
					m.postTranslate(padding, 0);
				} else {
					m.postTranslate(0, padding);
				}
			}
			// 设置变换类型
			transformation.setTransformationType(Transformation.TYPE_BOTH);
			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			return null;
		}

		@Override
		public boolean isFullScreen() {
			return true;
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		@Override
		public boolean usesClipping() {
			return false;
		}
	}

	/** 立方体特效 */
	public static final class CubeEffect extends PageEffect {
		/**
		 * Builds a cube-like turn: the camera offsets the page, moves it in depth by half a page
		 * per unit of scroll and turns it 30 degrees per unit, then the projected matrix is moved
		 * by scroll page lengths. For scroll 0.5 in landscape the page turns -15 degrees about the
		 * vertical axis and sits half a width to the side.
		 */
		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {

			float pageWidth = page.getMeasuredWidth();
			float pageHeight = page.getMeasuredHeight();
			Matrix m = transformation.getMatrix();

			// 设置透明度,中间时不透明,两边时透明
			transformation.setAlpha(1 - Math.abs(scroll));

			// save() and restore() bracket the shared camera so the translate and rotate below
			// apply to this page only.
			camera.save();
			// 控制立方体的挠度
			if (isLandscape) {
				// The sideways part grows with |scroll| but the depth part keeps the sign of
				// scroll, so pages on either side of centre move in depth in opposite directions.
				camera.translate(-pageWidth / 2 * Math.abs(scroll) / 3.0f, pageHeight / 2, -pageWidth / 2 * scroll);
				camera.rotateY(-30 * scroll);
			} else {
				camera.translate(-pageWidth / 2, pageHeight / 2 * Math.abs(scroll) / 3.0f, -pageHeight / 2 * scroll);
				// Portrait uses the same shape on the other axis, turning about the horizontal
				// axis with the opposite rotation sign.
				camera.rotateX(30 * scroll);
			}
			// getMatrix writes the camera projection over m, replacing its earlier content; the
			// alpha, which lives on the transformation, is kept.
			camera.getMatrix(m);
			camera.restore();

			// 控制移动间距
			if (isLandscape) {
				// These moves come after the projection, so they shift the finished face instead
				// of changing the rotation pivot.
				m.postTranslate(pageWidth * scroll, pageHeight / 2);
			} else {
				m.postTranslate(pageWidth / 2, pageHeight * scroll);
			}
			if (padding != 0) {
				if (isLandscape) {
					m.postTranslate(padding, 0);
				} else {
					m.postTranslate(0, padding);
				}
			}

			// 设置变换类型
			transformation.setTransformationType(Transformation.TYPE_BOTH);
			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			return null;
		}

		@Override
		public boolean isFullScreen() {
			return true;
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		@Override
		public boolean usesClipping() {
			return false;
		}
	}

	/** 旋转,抽屉状 */
	public static final class RotateEffect extends PageEffect {
		/**
		 * Turns the page about its centre by 60 degrees per unit of scroll, about the vertical
		 * axis in landscape and the horizontal axis with opposite sign in portrait; scroll 0.5
		 * gives 30 degrees in landscape. No alpha is set and the type is matrix-only.
		 */
		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {
			float pageWidth = page.getMeasuredWidth();
			float pageHeight = page.getMeasuredHeight();
			Matrix m = transformation.getMatrix();

			camera.save();
			if (isLandscape) {
				camera.rotateY(60 * scroll);
			} else {
				camera.rotateX(-60 * scroll);
			}
			camera.getMatrix(m);
			camera.restore();

			// 以页面中心为旋转点
			m.preTranslate(-pageWidth / 2f, -pageHeight / 2f);
			// Paired with the preTranslate above, this makes the camera rotation pivot on the page
			// centre instead of its top-left corner.
			m.postTranslate(pageWidth / 2f, pageHeight / 2f);
			// 控制移动间距
			if (padding != 0) {
				if (isLandscape) {
					m.postTranslate(padding, 0);
				} else {
					m.postTranslate(0, padding);
				}
			}
			// 设置变换类型
			transformation.setTransformationType(Transformation.TYPE_MATRIX);
			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			return null;
		}

		@Override
		public boolean isFullScreen() {
			return true;
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		@Override
		public boolean usesClipping() {
			return false;
		}
	}

	/** 球面网格特效 */
	public static final class CylinderGridEffect extends CachedPageEffect {

		/** flat */
		public boolean wasFlat;
		/**
		 * -1 means no start page is recorded; drawCell stores the page index the first time it
		 * draws the centre page with |scroll| under EDGE_LIMIT, and a portrait touch down sets it
		 * back to -1.
		 */
		public int startCell = -1;

		/**
		 * Set when a frame that began near rest (firstHalf) enters the middle band of scroll;
		 * cleared by a portrait touch down and by touch ups other than a landscape one after a
		 * landscape down.
		 */
		public boolean halfPassed = false;
		/**
		 * Set while the page is drawn near rest before halfPassed; while it stays set, the last
		 * band before |scroll| = 1 fades the page out.
		 */
		public boolean firstHalf = false;
		/**
		 * Set near rest after halfPassed for a page other than the centre one and before turning;
		 * it also enables the fade in the last band.
		 */
		public boolean secondHalf = false;
		/**
		 * Set when a secondHalf page reaches the middle band; after that the secondHalf branch is
		 * no longer entered.
		 */
		public boolean turning = false;
		/**
		 * True between onTouchDown and onTouchUpCancel; it narrows EDGE_LIMIT from 0.2 to 0.01 so
		 * the near-rest and fade bands shrink while a finger is down.
		 */
		public boolean touching = false;
		/**
		 * Set by a landscape touch down; the next landscape touch up then only clears it and keeps
		 * the other state flags.
		 */
		public boolean released = false;
		/**
		 * Asks the next drawCell to take the current distance as the new baseline in lastOffset;
		 * set by a portrait touch down.
		 */
		public boolean pendingReset;
		/**
		 * Baseline distance from the last reset; drawCell tilts the cylinder by the difference
		 * between the current distance and this value.
		 */
		public float lastOffset;

		/**
		 * On API 18 and later ready is set, so tiles of multi-column items are drawn from a page
		 * bitmap snapshot; on older levels the inherited value is left as is. The decelerate
		 * interpolator is created only if none was inherited, and it shapes how fast the bend
		 * appears near rest.
		 */
		public CylinderGridEffect() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				ready = true;
			}
			if (interpolator == null) {
				interpolator = new DecelerateInterpolator();
			}
		}

		/**
		 * Only moves the page by scroll page lengths plus padding along the scroll axis; all 3D
		 * work happens per tile in drawPage. Scroll -0.3 on a 500 px wide landscape page with
		 * padding 10 shifts it by -140 px.
		 */
		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {
			int pageWidth = page.getMeasuredWidth();
			int pageHeight = page.getMeasuredHeight();
			Matrix m = transformation.getMatrix();
			if (isLandscape) {
				m.postTranslate(pageWidth * scroll + padding, 0);
			} else {
				m.postTranslate(0, pageHeight * scroll + padding);
			}
			// 设置变换类型
			transformation.setTransformationType(Transformation.TYPE_MATRIX);
			return true;
		}

		/**
		 * Items wider than one column are cut into spanX by spanY tiles drawn one at a time; any
		 * other item, including one that is only taller, is drawn as a single unclipped cell. The
		 * returned value is the result of the last tile drawn.
		 */
		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			// parent must be a CellLayout and page must carry an ItemInfo tag. The casts here and
			// in drawCell fail otherwise, and a null tag fails at info.spanX.
			ItemInfo info = (ItemInfo) page.getTag();
			canvas.setDrawFilter(drawFilter);
			boolean result = true;
			if (info.spanX > 1) {

				if (ready) {
					// The snapshot is fetched again on every frame for multi-column items when
					// ready is set, and drawCell draws from it instead of the live child.
					snapshot = getPageBitmap(page, (int) info.screenId, page.getWidth(), page.getHeight(), 0, 0);
				}

				// Tiles are visited in opposite orders for the two scroll directions, which
				// changes which overlapping tiles are painted last and end on top.
				if (scroll >= 0) {
					for (int i = 0; i < info.spanX; i++) {
						for (int j = 0; j < info.spanY; j++) {
							// crop is tile (i, j) of the item in parent coordinates, using integer
							// division of its size. For an item with left 100, width 300 and spanX
							// 3, tile 1 spans x 200 to 300; a width of 301 gives the same tiles
							// and drops the last pixel.
							Rect crop = new Rect(page.getLeft() + page.getWidth() / info.spanX * i, page.getTop()
									+ page.getHeight() / info.spanY * j, page.getLeft() + page.getWidth() / info.spanX
									* (i ) + page.getWidth() / info.spanX, page.getTop() + page.getHeight() / info.spanY
									* (j ) + page.getHeight() / info.spanY);
							// cellX + i is this tile's grid column, so each tile of a wide item
							// sits at its own angle on the cylinder.
							result = drawCell(parent, page, scroll, distance, info.cellX + (i), i, info.spanX,
									info.cellY + (j), j, info.spanY, canvas, drawingTime, drawChildFunction, crop,
									isLandscape, pageIndexOf(parent), pageCenter);
						}
					}
				} else {
					for (int i = info.spanX - 1; i >= 0; i--) {
						for (int j = info.spanY - 1; j >= 0; j--) {
							Rect crop = new Rect(page.getLeft() + page.getWidth() / info.spanX * i, page.getTop()
									+ page.getHeight() / info.spanY * j, page.getLeft() + page.getWidth() / info.spanX
									* (i ) + page.getWidth() / info.spanX, page.getTop() + page.getHeight() / info.spanY
									* (j ) + page.getHeight() / info.spanY);
							result = drawCell(parent, page, scroll, distance, info.cellX + (i), i, info.spanX,
									info.cellY + (j), j, info.spanY, canvas, drawingTime, drawChildFunction, crop,
									isLandscape, pageIndexOf(parent), pageCenter);
						}
					}
				}
			} else {
				// A null crop makes drawCell skip both the snapshot and the clip, so one-column
				// items are always drawn live and whole.
				result = drawCell(parent, page, scroll, distance, info.cellX, 0, 1, info.cellY, 0, 1, canvas,
						drawingTime, drawChildFunction, null, isLandscape, pageIndexOf(parent), pageCenter);

			}

			return result;
		}

		/**
		 * spanX and spanY are the item's span counts and xi/yi the tile index inside it.
		 * cellX/cellY are grid coordinates.
		 */
		public boolean drawCell(ViewGroup parent, View page, float scroll, float distance, int cellX,
				int xi, int spanX, int cellY, int yi, int spanY, Canvas canvas, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, Rect crop, boolean isLandscape, int pageIndex,
				int pageCenter) {
			// Sizes come from the parent CellLayout, not the item, so every tile is projected
			// around the centre of the whole grid.
			float pageWidth = parent.getMeasuredWidth();
			float pageHeight = parent.getMeasuredHeight();

			Context context = ((CellLayout) parent).getContext();
			// The shared matrix is cleared first; camera.getMatrix below fills it, and the canvas
			// consumes it before this method returns.
			matrix.reset();
			Matrix m = matrix;
			int countX = ((CellLayout) parent).getCountX();
			int countY = ((CellLayout) parent).getCountY();

			// reflexY counts rows from the bottom: with countY 4, row 0 gives 3 and row 3 gives 0.
			int reflexY = countY - 1 - cellY;// 反射减小的Y

			// alpha 边线的设置
			float EDGE_LIMIT = touching ? .01f : .2f;

			// 记录起始页
			if (startCell == -1)
				if (Math.abs(scroll) < EDGE_LIMIT && pageIndex == pageCenter)
					startCell = pageIndex;

			/** 第一次设置数据 */
			float currentOffset = distance;
			// The first frame after a portrait touch down records distance as the baseline and
			// uses no drag offset; later frames use the drag since then. With lastOffset 0.2 and
			// distance 0.25, currentOffset is 0.05 and disFactor becomes 18 degrees.
			if (pendingReset) {
				lastOffset = distance;
				pendingReset = false;
				currentOffset = 0;
			} else
				currentOffset = distance - lastOffset;

			// 动画过程下的透明度
			float alpha;
			// Near rest, firstHalf is marked until halfPassed is set, then secondHalf is marked
			// for non-centre pages that are not yet turning; every branch here yields alpha 1.
			if (Math.abs(scroll) < EDGE_LIMIT) {
				if (!halfPassed) {
					firstHalf = true;
					alpha = 1;
				} else if (!turning && pageIndex != pageCenter) {
					secondHalf = true;
					alpha = 1;
				} else {
					alpha = 1;
				}
			} else {
				// Inside the middle band firstHalf is promoted to halfPassed, or else secondHalf
				// to turning; each flag moves one step per frame at most.
				if (Math.abs(scroll) < (1 - EDGE_LIMIT)) {
					if (firstHalf) {
						halfPassed = true;
						firstHalf = false;
					} else if (secondHalf) {
						turning = true;
						secondHalf = false;
					}
				}
				// In the last band before |scroll| = 1, while firstHalf or secondHalf is still
				// set, alpha falls linearly to 0. With EDGE_LIMIT 0.2 and scroll 0.9, alpha = 5 -
				// 4.5 = 0.5.
				if (Math.abs(scroll) > (1 - EDGE_LIMIT) && (firstHalf || secondHalf)) {
					alpha = 1 / EDGE_LIMIT - Math.abs(scroll) / EDGE_LIMIT;
				} else {
					alpha = 1;
				}
			}

			// Y_ROT spreads the columns over 180 degrees of the cylinder and X_ROT spreads the
			// rows over 80 degrees of tilt.
			float Y_ROT = 180f;
			float X_ROT = 80f;

			// Columns are centred evenly from -90 + 90/countX to 90 - 90/countX, and each unit of
			// scroll turns the whole cylinder by -180 degrees. With countX 4 and scroll 0, column
			// 0 sits at -67.5 and column 3 at 67.5; scroll 0.5 moves both by -90.
			float yFactor = -90 + Y_ROT / (countX * 2) + (cellX * Y_ROT / countX) - (Y_ROT * scroll);

			// Row tilt runs from -40 degrees on the bottom row to +40 on the top; with countY 5
			// the rows from top to bottom get 40, 20, 0, -20 and -40.
			float rFactor = -X_ROT / 2f + (reflexY * X_ROT / (countY - 1));

			// 判断page是否需要立即深入到页面
			float SCALE = (float) (1 + Math.cos(0.01745329f * yFactor));

			// This local value hides the class field of the same name, so the camera here moves
			// 288 units along z, not 6500.
			int cameraDistance = 288;

			// 360 degrees of tilt per unit of drag offset; the check further down bounds it.
			float disFactor = currentOffset * 360;

			// SCALE is 1 plus the cosine of the column angle, so it is above 1 for columns facing
			// the viewer and below 1 for those facing away. Front columns are held at 1 except in
			// the last tenth of scroll, where they ramp towards 0: scroll 0.95 gives 0.5. Back
			// columns are kept at 0.1 or more.
			if (SCALE > 1) {
				SCALE = 1;
				if (Math.abs(scroll) > 0.9f) {
					SCALE = (1 - Math.abs(scroll)) * 10;
				}
			} else if (SCALE < .1f) {
				SCALE = .1f;
			}

			// scaleTwoFactor scales every rotation and the tile shift; it normally eases from 0 at
			// rest to 1 at |scroll| 0.1, so a page at rest is drawn without rotation and with its
			// tiles in place.
			float deemphasize = .1f;
			float scaleTwoFactor;
			if (Math.abs(scroll) < deemphasize) {

				// While a scroll runs and the page has already been at full bend, the factor stays
				// 1 near rest so a fling passing through centre does not snap flat.
				if (DeviceFlags.scrolling && wasFlat) {
					scaleTwoFactor = 1;
				} else {
					// With the DecelerateInterpolator from the constructor, |scroll| 0.05 gives
					// input 0.5 and a factor of 0.75.
					scaleTwoFactor = interpolator.getInterpolation(Math.abs(scroll) / deemphasize);
				}
				if (!DeviceFlags.scrolling)
					wasFlat = false;
			} else {
				// wasFlat is recorded only outside the near-rest band and only for front-facing
				// columns, whose SCALE was held at exactly 1.
				if (SCALE == 1) {
					wasFlat = true;
				}
				scaleTwoFactor = 1;
			}

			/** 处理超出页面的倾斜问题 */
			float FIX_ROT = 10;
			// A tilt past 90 degrees either way is replaced by 10 degrees of the same sign, not
			// cut to 90: a disFactor of 120 becomes 10.
			if (Math.abs(disFactor) > 90) {
				if (disFactor > 0) {
					disFactor = FIX_ROT;
				} else {
					disFactor = -FIX_ROT;
				}
			}

			// Order matters: drag tilt, then the column turn about the vertical axis, then the row
			// tilt, then a move along z; the save and restore leave the shared camera unchanged
			// afterwards.
			camera.save();
			camera.rotateX(-disFactor * scaleTwoFactor);
			camera.rotateY(yFactor * scaleTwoFactor);
			camera.rotateX(rFactor * scaleTwoFactor);
			camera.translate(0, 0, -cameraDistance);

			camera.getMatrix(m);
			camera.restore();
			int _Z_Fill_Fix = 80;
			// ratio = 400 / screen width in pixels, about 0.37 on a 1080 px wide screen. The
			// matrix shrinks content by ratio before projecting, and the canvas scale of 1 / ratio
			// / 2 below, about 1.35 here, enlarges the projected result again.
			float ratio = 5f / (context.getResources().getDisplayMetrics().widthPixels / (float) _Z_Fill_Fix);
			m.preScale(ratio, ratio);

			// Closed by the unconditional restore at the end, after the optional layer has been
			// closed.
			canvas.save();
			// camera缩放 与canvas clip缩放
			canvas.scale(1 / ratio / 2f, 1 / ratio / 2f, pageWidth / 2f, pageHeight / 2f);
			// 起始平移
			canvas.translate(pageWidth / 2f, pageHeight / 2f);

			// The canvas is first moved to the grid centre so the camera projection, built around
			// the origin, is centred on the grid; the next line moves it back.
			canvas.concat(m);
			canvas.translate(-pageWidth / 2f, -pageHeight / 2f);

			// Moves the tile so its centre lands on the grid centre, where the projection pivots.
			// The tile centre inside the item is measuredWidth × (2·xi + 1) / (2·spanX) in integer
			// arithmetic: width 300, spanX 3, xi 1 gives 150. The scaleTwoFactor multiplier leaves
			// tiles in place at rest.
			canvas.translate((pageWidth / 2f - page.getLeft() - page.getMeasuredWidth()
					* ((xi) * 2 + 1) / (spanX * 2))
					* scaleTwoFactor, (pageHeight / 2f - page.getTop() - page.getMeasuredHeight()
					* ((yi) * 2 + 1) / (spanY * 2))
					* scaleTwoFactor);

			boolean result = false;

			// A translucent layer is used only for back-facing columns when no snapshot is used.
			// Non-centre pages also fade by sin(180·|scroll| degrees), which is 1 at half scroll.
			// Layer alpha is layerAlpha × scaleTwoFactor × 255 × SCALE, so SCALE 0.5 with both
			// factors at 1 gives 127.
			if (SCALE < 1 && !ready) {
				float layerAlpha = pageIndex != pageCenter ? alpha
						* (float) Math.sin(Math.toRadians(180 * Math.abs(scroll))) : alpha;
				canvas.saveLayerAlpha(page.getLeft(), page.getTop(), page.getRight(), page.getBottom(),
						(int) (layerAlpha * (scaleTwoFactor * (255 * SCALE))),
						Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			}
			// Snapshot drawing needs a crop, so only tiles of multi-column items use it. r is the
			// crop moved into item coordinates to pick the tile out of the bitmap, which is drawn
			// back at crop in parent coordinates.
			if (ready && crop != null && snapshot != null) {
				Rect r = new Rect(crop);
				r.offset(-page.getLeft(), -page.getTop());
				canvas.drawBitmap(snapshot, r, crop, null);

				result = true;
			} else {
				// === 抓住目标剪切矩形
				if (crop != null) {
					// REPLACE sets the clip to exactly this tile instead of intersecting it with
					// the current clip, so only this tile's part of the child is drawn.
					canvas.clipRect(crop, Region.Op.REPLACE);
				}

				result = drawChildFunction.draw(canvas, page, drawingTime);
			}

			// Uses the same test as the saveLayerAlpha above so that layer is closed before the
			// outer save; neither SCALE nor ready changes in between.
			if (SCALE < 1 && !ready) {
				canvas.restore();
			}
			canvas.restore();

			return result;
		}

		@Override
		public boolean isFullScreen() {
			return false;
		}

		@Override
		public boolean isPersistent() {
			return false;
		}

		@Override
		public boolean usesClipping() {
			return true;
		}

		/**
		 * Calls the inherited handler first. In landscape it only marks released; in portrait it
		 * clears the half-state flags, forgets the start page and asks the next frame to take a
		 * new distance baseline.
		 */
		@Override
		public void onTouchDown(boolean isLandscape) {
			super.onTouchDown(isLandscape);
			touching = true;
			if (isLandscape) {
				released = true;
			} else {
				halfPassed = false;
				firstHalf = false;
				turning = false;
				secondHalf = false;
				pendingReset = true;
				startCell = -1;
			}
		}

		/**
		 * A landscape touch up after a landscape touch down only clears released. Any other touch
		 * up clears pendingReset, halfPassed, turning and released; firstHalf and secondHalf keep
		 * their values.
		 */
		@Override
		public void onTouchUpCancel(boolean isLandscape) {
			touching = false;
			if (released && isLandscape) {
				released = false;
			} else {
				pendingReset = false;
				halfPassed = false;
				turning = false;
				released = false;
			}
		}

		/** 使用bitmap缓存 */
		@Override
		public boolean isBitmapBased() {
			return true;
		}
	}

	/** 圆柱特效 */
	public static final class CylinderEffect extends CachedPageEffect {

		/** flat */
		public boolean wasFlat;
		/**
		 * As in CylinderGridEffect, -1 means no start page recorded; it is set only in drawCell
		 * and cleared on a portrait touch down.
		 */
		public int startCell = -1;

		public boolean firstHalf = false;
		public boolean secondHalf = false;
		public boolean turning = false;
		public boolean touching = false;
		public boolean released = false;
		public boolean halfPassed = false;

		/**
		 * Same readiness rule and interpolator set-up as CylinderGridEffect: ready from API 18, a
		 * decelerate interpolator only if none was inherited.
		 */
		public CylinderEffect() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				ready = true;
			}
			if (interpolator == null) {
				interpolator = new DecelerateInterpolator();
			}
		}

		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {
			int pageWidth = page.getMeasuredWidth();
			int pageHeight = page.getMeasuredHeight();
			Matrix m = transformation.getMatrix();
			if (isLandscape) {
				m.postTranslate(pageWidth * scroll + padding, 0);
			} else {
				m.postTranslate(0, pageHeight * scroll + padding);
			}
			// 设置变换类型
			transformation.setTransformationType(Transformation.TYPE_MATRIX);
			return true;
		}

		@Override
		public boolean isFullScreen() {
			return false;
		}

		@Override
		public boolean isPersistent() {
			return false;
		}

		@Override
		public boolean usesClipping() {
			return true;
		}

		@Override
		public boolean isBitmapBased() {
			return false;
		}

		/**
		 * Mirrors CylinderGridEffect.onTouchDown, except that there is no distance baseline to
		 * reset.
		 */
		@Override
		public void onTouchDown(boolean isLandscape) {
			super.onTouchDown(isLandscape);
			touching = true;
			if (isLandscape) {
				released = true;
			} else {
				halfPassed = false;
				firstHalf = false;
				turning = false;
				secondHalf = false;
				startCell = -1;
			}
		}

		/**
		 * Unlike the grid version, a touch up in the else branch leaves released set.
		 */
		@Override
		public void onTouchUpCancel(boolean isLandscape) {
			touching = false;
			if (released && isLandscape) {
				released = false;
			} else {
				halfPassed = false;
				turning = false;
			}
		}

		/**
		 * Wide items are cut into spanX full-height column strips only, never into rows, each
		 * drawn at its own column angle; other items are drawn as one unclipped cell.
		 */
		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			ItemInfo info = (ItemInfo) page.getTag();
			canvas.setDrawFilter(drawFilter);
			boolean result = true;
			if (info.spanX > 1) {

				if (ready) {
					snapshot = getPageBitmap(page, (int) info.screenId, page.getWidth(), page.getHeight(), 0, 0);
				}

				if (scroll >= 0) {
					for (int i = 0; i < info.spanX; i++) {
						Rect crop = new Rect(page.getLeft() + page.getWidth() / info.spanX * i, page.getTop(), page
								.getLeft()
								+ page.getWidth()
								/ info.spanX * (i) + page.getWidth() / info.spanX, page.getTop() + page.getHeight());
						result = drawCell(parent, page, scroll, info.cellX + (i), i, info.spanX, canvas, drawingTime,
								drawChildFunction, crop, isLandscape, pageIndexOf(parent), pageCenter);
					}
				} else {
					for (int i = info.spanX - 1; i >= 0; i--) {
						Rect crop = new Rect(page.getLeft() + page.getWidth() / info.spanX * i, page.getTop(), page
								.getLeft()
								+ page.getWidth()
								/ info.spanX * (i) + page.getWidth() / info.spanX, page.getTop() + page.getHeight());
						result = drawCell(parent, page, scroll, info.cellX + (i), i, info.spanX, canvas, drawingTime,
								drawChildFunction, crop, isLandscape, pageIndexOf(parent), pageCenter);
					}
				}
			} else {
				result = drawCell(parent, page, scroll, info.cellX, 0, 1, canvas, drawingTime, drawChildFunction, null,
						isLandscape, pageIndexOf(parent), pageCenter);

			}

			return result;
		}

		/**
		 * Turns one column strip on the cylinder with no row tilt and no drag tilt. Strips whose
		 * SCALE is below 1 are not drawn at all and yield false.
		 */
		public boolean drawCell(ViewGroup parent, View page, float scroll, int cellX, int xi, int spanX,
				Canvas canvas, long drawingTime, PageEffect.ChildDrawer drawChildFunction, Rect crop,
				boolean isLandscape, int pageIndex, int pageCenter) {
			float pageWidth = parent.getMeasuredWidth();
			float pageHeight = parent.getMeasuredHeight();

			Context context = ((CellLayout) parent).getContext();
			int countX = ((CellLayout) parent).getCountX();

			// alpha 边线的设置
			float EDGE_LIMIT = touching ? .01f : .5f;

			// 记录起始页
			if (startCell == -1)
				if (Math.abs(scroll) < EDGE_LIMIT && pageIndex == pageCenter)
					startCell = pageIndex;

			// 动画过程下的透明度
			float alpha;
			if (Math.abs(scroll) < EDGE_LIMIT) {
				if (!halfPassed) {
					firstHalf = true;
					alpha = 1;
				} else if (!turning && pageIndex != pageCenter) {
					secondHalf = true;
					alpha = 1;
				} else {
					alpha = 1;
				}
			} else {
				// When not touching, EDGE_LIMIT is 0.5, so the middle band from EDGE_LIMIT to 1 -
				// EDGE_LIMIT is empty and halfPassed and turning can be set only while a finger is
				// down.
				if (Math.abs(scroll) < (1 - EDGE_LIMIT)) {
					if (firstHalf) {
						halfPassed = true;
						firstHalf = false;
					} else if (secondHalf) {
						turning = true;
						secondHalf = false;
					}
				}
				// With EDGE_LIMIT 0.5, scroll 0.8 on a flagged page gives alpha 2 - 1.6 = 0.4.
				if (Math.abs(scroll) > (1 - EDGE_LIMIT) && (firstHalf || secondHalf)) {
					alpha = 1 / EDGE_LIMIT - Math.abs(scroll) / EDGE_LIMIT;
				} else {
					alpha = 1;
				}
			}

			// 设置变换，位置，角度
			matrix.reset();
			Matrix m = matrix;

			float Y_ROT = 180f;

			// 页面单元旋转
			float yFactor = -90 + Y_ROT / (countX * 2) + (cellX * Y_ROT / countX) - (Y_ROT * scroll);

			// Same facing test as in the grid effect, with back-facing values kept at 0.4 or more.
			// In the last tenth of scroll front strips also fall below 1, so nothing of the page
			// is drawn once |scroll| exceeds 0.9.
			float SCALE = (float) (1 + Math.cos(0.01745329f * yFactor));
			if (SCALE > 1f) {
				SCALE = 1;

				if (Math.abs(scroll) > 0.9f) {
					SCALE = (1 - Math.abs(scroll)) * 10;
				}
			} else if (SCALE < .4f) {
				SCALE = .4f;
			}

			boolean result;
			// 背面的单元不绘制
			if (SCALE < 1) {
				result = false;
			} else {
				float scaleTwoFactor;
				float deemphasize = .1f;
				if (Math.abs(scroll) < deemphasize) {

					if (DeviceFlags.scrolling && wasFlat) {
						scaleTwoFactor = 1;
					} else {
						scaleTwoFactor = interpolator.getInterpolation(Math.abs(scroll) / deemphasize);
					}
					if (!DeviceFlags.scrolling)
						wasFlat = false;
				} else {
					if (SCALE == 1) {
						wasFlat = true;
					}
					scaleTwoFactor = 1;
				}

				int cameraDistance = 288;

				camera.save();
				// Only the column turn is applied to the camera here.
				camera.rotateY(yFactor * scaleTwoFactor);
				camera.translate(0, 0, -cameraDistance);

				camera.getMatrix(m);
				camera.restore();
				int _Z_Fill_Fix = 80;
				float ratio = 5f / (context.getResources().getDisplayMetrics().widthPixels / (float) _Z_Fill_Fix);
				m.preScale(ratio, ratio);

				canvas.save();
				// camera缩放 与canvas clip缩放
				canvas.scale(1 / ratio / 2f, 1 / ratio / 2f, pageWidth / 2f, pageHeight / 2f);
				// 起始平移
				canvas.translate(pageWidth / 2f, pageHeight / 2f);

				canvas.concat(m);
				canvas.translate(-pageWidth / 2f, -pageHeight / 2f);

				// Strips are shifted horizontally only, putting the strip centre on the grid
				// centre.
				canvas.translate((pageWidth / 2f - page.getLeft() - page.getMeasuredWidth() * (xi * 2 + 1)
						/ (spanX * 2))
						* scaleTwoFactor, 0);

				if (SCALE < 1 && !ready) {
					canvas.saveLayerAlpha(page.getLeft(), page.getTop(), page.getRight(), page.getBottom(),
							(int) (alpha * (scaleTwoFactor * (255 * SCALE))),
							Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
				}
				result = true;
				// As in the grid effect, the snapshot is used only when a crop exists, that is for
				// strips of multi-column items.
				if (ready && crop != null && snapshot != null) {
					Rect r = new Rect(crop);
					r.offset(-page.getLeft(), -page.getTop());
					canvas.drawBitmap(snapshot, r, crop, null);
				} else {
					// === 抓住目标剪切矩形
					if (crop != null) {
						canvas.clipRect(crop, Region.Op.REPLACE);
					}

					result = drawChildFunction.draw(canvas, page, drawingTime);
				}

				if (SCALE < 1 && !ready) {
					canvas.restore();
				}
				canvas.restore();
			}
			return result;
		}
	}

	/** 螺旋移动 */
	public static final class SpiralShiftEffect extends CachedPageEffect {
		/**
		 * Cells travel along a clockwise spiral through the grid, one cell step per
		 * 1/(countX·countY) of scroll; ready is always set, so tiles of multi-span items are
		 * always drawn from the snapshot.
		 */
		public SpiralShiftEffect() {
			ready = true;
		}

		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {
			int pageWidth = page.getMeasuredWidth();
			int pageHeight = page.getMeasuredHeight();
			Matrix m = transformation.getMatrix();
			if (isLandscape) {
				m.postTranslate(pageWidth * scroll + padding, 0);
			} else {
				m.postTranslate(0, pageHeight * scroll + padding);
			}
			// 设置变换类型
			transformation.setTransformationType(Transformation.TYPE_MATRIX);
			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			// Items with more than one column are cut into tiles that each follow the spiral from
			// their own grid cell; all other items move whole through drawShiftTagged, which also
			// shrinks items spanning several rows.
			boolean result = true;
			ItemInfo info = (ItemInfo) page.getTag();
			if (info.spanX > 1) {
				if (ready) {
					snapshot = getPageBitmap(page, (int) info.screenId, page.getWidth(), page.getHeight(), 0, 0);
				}

				// crop is one tile's size at the origin and r is tile (i, j) in item coordinates.
				// For a 200 × 100 item with spanX 2 and spanY 1, crop is 100 × 100 and tile 1 is
				// (100, 0, 200, 100).
				Rect crop = new Rect(0, 0, page.getWidth() / info.spanX, page.getHeight() / info.spanY);
				if (scroll >= 0) {
					for (int i = 0; i < info.spanX; i++) {
						for (int j = 0; j < info.spanY; j++) {
							// 切割了页面内的图标位
							Rect r = new Rect(crop.width() * i, crop.height() * j, crop.width() * (i + 1), crop
									.height()
									* (j + 1));
							result = drawCellShift(parent, page, scroll, info.cellX + i, info.cellY + j, canvas, r,
									crop);
						}
					}
				} else {
					for (int i = info.spanX - 1; i >= 0; i--) {
						for (int j = info.spanY - 1; j >= 0; j--) {
							Rect r = new Rect(crop.width() * i, crop.height() * j, crop.width() * (i + 1), crop
									.height()
									* (j + 1));
							result = drawCellShift(parent, page, scroll, info.cellX + i, info.cellY + j, canvas, r,
									crop);
						}
					}
				}
			} else {
				result = drawShiftTagged(info, parent, canvas, page, drawingTime, drawChildFunction, scroll);
			}

			return result;
		}

		/**
		 * Returns null for an empty parent or a cell outside the grid, otherwise true. The scroll
		 * becomes a whole number t of spiral steps plus a fraction; the first t steps from this
		 * cell's spiral position give the cell offset (dx, dy), and the next step, scaled by the
		 * fraction, gives the move in progress (xx, yy).
		 */
		public Boolean drawCellShift(ViewGroup parent, View page, float scroll, int xi, int yi, Canvas canvas, Rect r,
				Rect crop) {
			if (parent.getChildCount() == 0) {
				return null;
			}

			int x = xi;
			int y = yi;
			CellLayout cell = (CellLayout) parent;
			int countX = cell.getCountX();
			int countY = cell.getCountY();
			if (x < 0 || x >= countX || y < 0 || y >= countY) {
				return null;
			}

			matrix.reset();

			Matrix m = matrix;

			int countSize = countX * countY;
			int longaxisCellPadding = cell.getCellLongAxisDistance();
			int shortaxisCellPadding = cell.getCellShortAxisDistance();

			boolean left = true;
			int dx = 0;
			int dy = 0;
			// A positive scroll is shifted down by one, so 0.3 is treated as -0.7 and both sides
			// walk the same spiral; left records which side the page was on.
			if (scroll > 0) {
				scroll -= 1;
				left = false;
			}
			// spiralOrder also refreshes cellIndex, so it must run before cellIndex is read on the
			// next line.
			int[][] sp = spiralOrder(countX, countY);// 螺旋矩阵
			int sx = cellIndex[x][y];// 当前位置的顺序
			// On a 4 × 4 grid with scroll -0.3, |scroll| × 16 = 4.8, so t is 4 and the cell is 0.8
			// of the way through its fifth step.
			int t = (int) (Math.abs(scroll) * countSize);
			for (int iRes = 0; iRes < t; iRes++) {
				// The modulo lets the walk run past the last spiral slot, whose step leads back to
				// the first cell.
				dx = dx + sp[(iRes + sx) % countSize][0];
				dy = dy + sp[(iRes + sx) % countSize][1];
			}
			int xx;
			int yy;
			float alpha;
			// The cell has reached the last spiral slot. On the right side it also takes that
			// slot's return step minus one column and keeps moving right; on the left it stays put
			// and fades, so fraction 0.8 gives alpha 0.2.
			if (t + sx == countSize - 1) {
				if (!left) {
					dx += sp[t + sx][0] - 1;
					dy += sp[t + sx][1];
					alpha = 1;
					xx = 1;
					yy = 0;
				} else {
					alpha = 1 - (Math.abs(scroll) * countSize - t);
					xx = 0;
					yy = 0;
				}
			} else {
				xx = sp[(t + sx) % countSize][0];
				yy = sp[(t + sx) % countSize][1];
				alpha = 1;
			}
			// Left-side cells that have walked past the end of the spiral are hidden, and
			// right-side cells stay hidden until t + sx reaches the last slot.
			if (left) {
				if (t + sx >= countSize) {
					alpha = 0;
				}
			} else if (t + sx <= countSize - 2) {
				alpha = 0;
			}

			float scaleFactor = 0;
			if (scaleFactor != 0) {
				float s;
				if (t == 0) {
					s = (scaleFactor - 1) * (Math.abs(scroll) * countSize - t) + 1;
				} else {
					s = 0;
				}
				m.preScale(s, s);
			}

			// Grid steps become pixels using the short-axis cell distance for x and the long-axis
			// distance for y. With a 120 px short-axis distance, dx 2, xx 1 and fraction 0.8, the
			// x shift is 240 + 96 = 336 px.
			m.postTranslate(dx * shortaxisCellPadding + xx * shortaxisCellPadding * (Math.abs(scroll) * countSize - t),
					dy * longaxisCellPadding + yy * longaxisCellPadding * (Math.abs(scroll) * countSize - t));

			// Closed by the restore at the end, after the optional alpha layer.
			canvas.save();

			RectF dst = new RectF(r.left + xx, r.top + yy, r.right + xx, yy + r.bottom);

			// The translate pair around the concat applies m relative to the item's top-left
			// corner; since m here holds only a translation, the pair cancels and only m's shift
			// remains.
			canvas.translate(page.getLeft(), page.getTop());
			canvas.setDrawFilter(usesFilter() ? drawFilter : null);
			if (m != null) {
				canvas.concat(m);
			}

			// The alpha layer covers one tile's size at the item origin and is opened only when
			// alpha is below 1.
			if (alpha < 1.0f) {
				canvas.saveLayerAlpha(0.0f, 0.0f, crop.right - crop.left, crop.bottom - crop.top,
						(int) (255 * alpha), Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			}
			canvas.translate(-page.getLeft(), -page.getTop());

			// drawPage refreshes the snapshot before calling this method, so the bitmap matches
			// the current frame.
			if (ready) {
				canvas.drawBitmap(snapshot, r, dst, null);
			}
			if (alpha < 1.0f) {
				canvas.restore();
			}

			canvas.restore();

			return true;
		}

		/**
		 * The shift methods pass drawFilter only when this returns true, so drawCellShift sets a
		 * null filter and drawShiftTagged hands null to drawWithEffect.
		 */
		public boolean usesFilter() {
			return false;
		}

		/**
		 * Moves a whole single-column item along the spiral with the same arithmetic as
		 * drawCellShift, but draws it live through drawWithEffect with the computed matrix and
		 * alpha; items spanning several rows are also scaled.
		 */
		public Boolean drawShiftTagged(ItemInfo info, ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll) {
			if (parent.getChildCount() == 0) {
				return null;
			}

			int x = info.cellX;
			int y = info.cellY;
			CellLayout cell = (CellLayout) parent;
			int countX = cell.getCountX();
			int countY = cell.getCountY();

			if (x < 0 || x >= countX || y < 0 || y >= countY) {
				return null;
			}

			float scaleFactor = 0;
			float alpha = 1;

			matrix.reset();
			Matrix m = matrix;

			// X,Y共用,正方形
			if (info.spanX > 1 || info.spanY > 1)
				scaleFactor = 1.0f / Math.max(info.spanX, info.spanY);

			int countSize = countX * countY;
			int longaxisCellPadding = cell.getCellLongAxisDistance();
			int shortaxisCellPadding = cell.getCellShortAxisDistance();

			boolean left = true;
			int dx = 0;
			int dy = 0;
			if (scroll > 0) {
				scroll -= 1;
				left = false;
			}
			int[][] sp = spiralOrder(countX, countY);// 螺旋矩阵
			int sx = cellIndex[x][y];// 当前位置的顺序
			int t = (int) (Math.abs(scroll) * countSize);
			for (int iRes = 0; iRes < t; iRes++) {
				dx = dx + sp[(iRes + sx) % countSize][0];
				dy = dy + sp[(iRes + sx) % countSize][1];
			}
			int xx;
			int yy;
			if (t + sx == countSize - 1) {
				if (!left) {
					dx += sp[t + sx][0] - 1;
					dy += sp[t + sx][1];
					xx = 1;
					yy = 0;
				} else {
					alpha = 1 - (Math.abs(scroll) * countSize - t);
					xx = 0;
					yy = 0;
				}
			} else {
				xx = sp[(t + sx) % countSize][0];
				yy = sp[(t + sx) % countSize][1];
			}
			if (left) {
				if (t + sx >= countSize) {
					alpha = 0;
				}
			} else if (t + sx <= countSize - 2) {
				alpha = 0;
			}

			// During the first step the scale eases from 1 toward 1/max(span); from the second
			// step the full reduction is used. For spanY 2 the target is 0.5, so fraction 0.4 of
			// the first step gives 0.8.
			if (scaleFactor != 0) {
				if (t == 0) {
					scaleFactor = (scaleFactor - 1) * (Math.abs(scroll) * countSize - t) + 1;
				}
				m.preScale(scaleFactor, scaleFactor);
			}

			m.postTranslate(dx * shortaxisCellPadding + xx * shortaxisCellPadding * (Math.abs(scroll) * countSize - t),
					dy * longaxisCellPadding + yy * longaxisCellPadding * (Math.abs(scroll) * countSize - t));

			return drawWithEffect(canvas, page, drawingTime, usesFilter() ? drawFilter : null, m, alpha,
					drawChildFunction);
		}

		@Override
		public boolean isFullScreen() {
			return false;
		}

		@Override
		public boolean isPersistent() {
			return false;
		}

		@Override
		public boolean usesClipping() {
			return true;
		}

		/** 螺旋矩阵 */
		public static int[][] spiralOrder;
		/**
		 * cellIndex[x][y] is a cell's position in the spiral walk, and spiralOrder[k] is the unit
		 * step from the cell at position k to the next, the last entry leading back to (0, 0).
		 * Both are static, so all instances share one table for the last grid size used.
		 */
		public static int[][] cellIndex;

		/**
		 * Walks the grid from (0, 0), keeping its direction while the next cell is free and
		 * otherwise turning clockwise through right, down, left, up, until no unvisited neighbour
		 * remains. For a 3 × 2 grid the top row gets positions 0, 1, 2 and the bottom row 5, 4, 3;
		 * the steps are (1,0), (1,0), (0,1), (-1,0), (-1,0) and the return step (0,-1).
		 */
		public static int[][] spiralOrder(int countX, int countY) {
			// The tables are rebuilt only when missing or when the grid size changes; otherwise
			// the cached arrays are returned.
			if (spiralOrder == null || cellIndex.length != countX || cellIndex[0].length != countY) {
				spiralOrder = new int[countX * countY][2];
				cellIndex = new int[countX][countY];
				boolean[] visited = new boolean[countX * countY];
				int[][] dir = { { 1, 0 }, { 0, 1 }, { -1, 0 }, { 0, -1 } };
				int directionIndex = 0;
				int x = 0, y = 0, count = 0;
				visited[0] = true;
				cellIndex[0][0] = count;
				while (true) {
					boolean found = false;
					for (int i = 0; i < 4; i++) {
						int rx = dir[(directionIndex + i) % 4][0];
						int ry = dir[(directionIndex + i) % 4][1];
						int newX = x + rx;
						int newY = y + ry;
						// Row-major index of the candidate cell into visited.
						int index = newY * countX + newX;
						if (newX < countX && newX >= 0 && newY < countY && newY >= 0) {
							if (!visited[index]) {
								found = true;
								directionIndex = (directionIndex + i) % 4;
								visited[index] = true;
								spiralOrder[count][0] = rx;
								spiralOrder[count][1] = ry;
								// The pre-increment stores the new cell's position, one more than
								// the index of the step just written.
								cellIndex[newX][newY] = ++count;
								x = newX;
								y = newY;
								break;
							}
						}
					}
					// When the walk is stuck it writes the step back to the origin, giving countX
					// × countY entries whose steps sum to zero, so a full modulo walk in the shift
					// methods brings a cell back to its start.
					if (!found) {
						spiralOrder[count][0] = -x;
						spiralOrder[count][1] = -y;
						count++;
						break;
					}
				}
			}
			return spiralOrder;
		}
	}

	/** 单元格斜向翻转 */
	public static final class TileRotateEffect extends CachedPageEffect {

		/**
		 * Flips each cell about its diagonal, cell after cell along diagonals of the grid; ready
		 * is set from API 14, switching tiles of multi-span items to the snapshot.
		 */
		public TileRotateEffect() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				ready = true;
			}
		}

		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {

			int pageWidth = page.getMeasuredWidth();
			int pageHeight = page.getMeasuredHeight();
			Matrix m = transformation.getMatrix();
			if (isLandscape) {
				m.postTranslate(pageWidth * scroll + padding, 0);
			} else {
				m.postTranslate(0, pageHeight * scroll + padding);
			}
			// 设置变换类型
			transformation.setTransformationType(Transformation.TYPE_MATRIX);
			return true;
		}

		/**
		 * Each tile opens a canvas save in beginCell, gets its rotation concatenated by
		 * computeAngle, and is closed by exactly one restore: the explicit one after a snapshot
		 * draw, the one inside drawCell, or the one in the branch for a 90 degree tile, which
		 * draws nothing.
		 */
		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			ItemInfo info = (ItemInfo) page.getTag();
			boolean result = true;
			if (info.spanX > 1) {
				if (ready) {

					snapshot = getPageBitmap(page, (int) info.screenId, page.getWidth(), page.getHeight(), 0, 0);
				}
				Rect crop = new Rect(0, 0, page.getWidth() / info.spanX, page.getHeight() / info.spanY);
				if (scroll >= 0) {
					for (int i = 0; i < info.spanX; i++) {
						for (int j = 0; j < info.spanY; j++) {
							Rect r = new Rect(crop.width() * i, crop.height() * j, crop.width() * (i + 1), crop
									.height()
									* (j + 1));
							// The tile's top-left in parent coordinates becomes the canvas origin,
							// so computeAngle can pivot about the tile centre.
							beginCell(canvas, page.getContext(), page.getLeft() + r.left, page.getTop() + r.top);
							float angle = computeAngle(parent, page, scroll, padding, pageCenter, info.cellX + i,
									info.cellY + j, canvas);
							if (angle != 90) {
								if (ready) {
									// The tile is drawn from the snapshot into crop, which sits at
									// the new origin.
									canvas.drawBitmap(snapshot, r, crop, null);
									canvas.restore();
								} else {
									// The live path translates back by the item and tile offset so
									// the child draws at its own place, clipped to this tile in
									// parent coordinates.
									result = drawCell(canvas, page, drawingTime, -page.getLeft()
											- page.getWidth() / info.spanX * i, -page.getTop() - page.getHeight()
											/ info.spanY
											* j, new Rect(page.getLeft() + page.getWidth() / info.spanX * i, page.getTop()
											+ page.getHeight() / info.spanY * j, page.getLeft() + page.getWidth()
											/ info.spanX * (i) + page.getWidth() / info.spanX, page.getTop()
											+ page.getHeight() / info.spanY * (j + 1)), angle, drawChildFunction);
								}
							} else {
								canvas.restore();
							}
						}
					}
				} else {
					for (int i = info.spanX - 1; i >= 0; i--) {
						for (int j = info.spanY - 1; j >= 0; j--) {
							Rect r = new Rect(crop.width() * i, crop.height() * j, crop.width() * (i + 1), crop
									.height()
									* (j + 1));
							beginCell(canvas, page.getContext(), page.getLeft() + r.left, page.getTop() + r.top);
							float angle = computeAngle(parent, page, scroll, padding, pageCenter, info.cellX + i,
									info.cellY + j, canvas);
							if (angle != 90) {
								if (ready) {
									canvas.drawBitmap(snapshot, r, crop, null);
									canvas.restore();
								} else {
									result = drawCell(canvas, page, drawingTime, -page.getLeft()
											- page.getWidth() / info.spanX * i, -page.getTop() - page.getHeight()
											/ info.spanY
											* j, new Rect(page.getLeft() + page.getWidth() / info.spanX * i, page.getTop()
											+ page.getHeight() / info.spanY * j, page.getLeft() + page.getWidth()
											/ info.spanX * (i) + page.getWidth() / info.spanX, page.getTop()
											+ page.getHeight() / info.spanY * (j + 1)), angle, drawChildFunction);
								}
							} else {
								canvas.restore();
							}

						}
					}
				}
			} else {

				// A single-column item is drawn as one cell; drawCell skips the child draw at 90
				// degrees and still closes the save.
				beginCell(canvas, page.getContext(), page.getLeft(), page.getTop());
				float angle = computeAngle(parent, page, scroll, padding, pageCenter, info.cellX, info.cellY, canvas);
				result = drawCell(canvas, page, drawingTime, -page.getLeft(), -page.getTop(), null, angle,
						drawChildFunction);
			}

			return result;
		}

		/**
		 * Opens the save that the caller must close with exactly one restore, then moves the
		 * origin to the given point.
		 */
		public void beginCell(Canvas canvas, Context context, float translateX, float translateY) {
			canvas.save();
			canvas.setDrawFilter(drawFilter);
			canvas.translate(translateX, translateY);
		}

		public boolean drawCell(Canvas canvas, View page, long drawingTime, float translateX, float translateY,
				Rect crop, float angle, PageEffect.ChildDrawer drawChildFunction) {
			boolean result = true;
			// This undoes the offset from beginCell while keeping the rotation concatenated in
			// between, so the child is drawn rotated at its own position.
			canvas.translate(translateX, translateY);
			if (crop != null) {
				canvas.clipRect(crop, Region.Op.REPLACE);
			}
			// At 90 degrees the child is not drawn, but the restore below still closes the
			// beginCell save.
			if (angle != 90) {
				result = drawChildFunction.draw(canvas, page, drawingTime);
			}
			canvas.restore();

			return result;
		}

		/**
		 * Returns 0 for scroll 0 without touching the canvas; otherwise it works out how far this
		 * cell's flip has got from its diagonal rank and concatenates the matching rotation onto
		 * the canvas.
		 */
		public float computeAngle(ViewGroup parent, View p, float scroll, int padding, int pageCenter, int xi, int yi,
				Canvas canvas) {
			float angle = 0;

			if (scroll == 0f)
				return angle;
			int pageWidth = p.getMeasuredWidth();
			int pageHeight = p.getMeasuredHeight();

			matrix.reset();
			Matrix m = matrix;
			ItemInfo info = (ItemInfo) p.getTag();
			// Tile size from the item size and span, used as the rotation pivot and for the
			// diagonal angle.
			int cellWidth = pageWidth / info.spanX;
			int cellHeight = pageHeight / info.spanY;

			int countX = ((CellLayout) parent).getCountX();
			int countY = ((CellLayout) parent).getCountY();

			// 按对角线逐个单元翻转
			int lastMove = countX + countY - 1;
			// Dividing by coverage = lastMove / (lastMove + 1) lets the sweep finish before
			// |scroll| reaches 1; a 4 × 4 grid gives lastMove 7 and coverage 0.875.
			float coverage = lastMove / (lastMove + 1f);

			float distance = scroll / coverage;

			// The centre page turns its cells from 0 to +90. Other pages turn from 0 to -90 inside
			// the window, and every page reports exactly 90 once a cell's window is over.
			if (pageIndexOf(parent) == pageCenter) {
				if (distance > 0) {
					// For positive scroll the top-right cell starts first. On a 4 × 4 grid with
					// scroll 0.3, distance is about 0.343 and 7 × distance is 2.4: cell (3, 0) is
					// past its window at 90, cell (1, 0) has progress 0.4 and turns 36 degrees,
					// and cell (0, 0) has not started.
					float progress = lastMove * distance - (countX - xi + yi - 1);
					if (progress > 0 && progress < 1) {
						angle = progress * 90;
					} else if (progress <= 0) {
						angle = 0;
					} else {
						angle = 90;
					}
				} else {
					// For negative scroll the rank is measured from the bottom-left cell, which
					// starts first.
					float progress = -lastMove * distance - (xi + countY - yi - 1);
					if (progress > 0 && progress < 1) {
						angle = progress * 90;
					} else if (progress <= 0) {
						angle = 0;
					} else {
						angle = 90;
					}
				}
			} else {
				if (distance > 0) {
					float progress = lastMove * distance - (countX - xi + yi - 1);
					if (progress > 0 && progress < 1) {
						angle = progress * -90;
					} else if (progress <= 0) {
						angle = 0;
					} else {
						angle = 90;
					}
				} else {
					float progress = -lastMove * distance - (xi + countY - yi - 1);
					if (progress > 0 && progress < 1) {
						angle = progress * -90;
					} else if (progress <= 0) {
						angle = 0;
					} else {
						angle = 90;
					}
				}
			}

			// 沿单元对角线方向翻转
			float degrees = (float) Math.atan((double) cellWidth / cellHeight) * 180f / (float) Math.PI;
			// The camera turns about the cell diagonal: rotateZ by atan(cellWidth / cellHeight) in
			// degrees, 45 for a square cell, then rotateY by the flip angle.
			camera.save();
			camera.rotateZ(degrees);
			camera.rotateY(angle);
			camera.getMatrix(m);
			camera.restore();
			m.preTranslate(-cellWidth / 2f, -cellHeight / 2f);
			m.postTranslate(cellWidth / 2f, cellHeight / 2f);
			canvas.concat(m);
			// After the pivoted camera matrix, the canvas is also rotated by the diagonal angle
			// about the cell centre.
			canvas.rotate(degrees, cellWidth / 2f, cellHeight / 2f);

			return angle;
		}

		@Override
		public boolean isFullScreen() {
			return false;
		}

		@Override
		public boolean isPersistent() {
			return false;
		}

		@Override
		public boolean usesClipping() {
			return true;
		}

	}

	/** 单元格翻转 */
	public static final class TileFlipEffect extends CachedPageEffect {
		/**
		 * Flips each cell about its vertical centre line, column by column from the scroll side
		 * with rows staggered; ready is set from API 18.
		 */
		public TileFlipEffect() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				ready = true;
			}
		}

		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {

			int pageWidth = page.getMeasuredWidth();
			int pageHeight = page.getMeasuredHeight();
			Matrix m = transformation.getMatrix();

			if (isLandscape) {
				m.postTranslate(pageWidth * scroll + padding, 0);
			} else {
				m.postTranslate(0, pageHeight * scroll + padding);
			}

			// 设置变换类型
			transformation.setTransformationType(Transformation.TYPE_MATRIX);
			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {

			ItemInfo info = (ItemInfo) page.getTag();

			boolean result = true;
			if (info.spanX > 1) {
				if (ready) {
					snapshot = getPageBitmap(page, (int) info.screenId, page.getWidth(), page.getHeight(), 0, 0);
				}

				Rect crop = new Rect(0, 0, page.getWidth() / info.spanX, page.getHeight() / info.spanY);
				if (scroll >= 0) {
					for (int i = 0; i < info.spanX; i++) {
						for (int j = 0; j < info.spanY; j++) {
							Rect r = new Rect(crop.width() * i, crop.height() * j, crop.width() * (i + 1), crop
									.height()
									* (j + 1));
							beginCell(canvas, page.getContext(), page.getLeft() + r.left, page.getTop() + r.top);
							float angle = computeAngle(parent, page, scroll, padding, pageCenter, info.cellX + i,
									info.cellY + j, canvas);
							if (angle != 90) {
								if (ready) {
									canvas.drawBitmap(snapshot, r, crop, null);
									canvas.restore();
								} else {
									result = drawCell(canvas, page, drawingTime, -page.getLeft()
											- page.getWidth() / info.spanX * i, -page.getTop() - page.getHeight()
											/ info.spanY
											* j, new Rect(page.getLeft() + page.getWidth() / info.spanX * i, page.getTop()
											+ page.getHeight() / info.spanY * j, page.getLeft() + page.getWidth()
											/ info.spanX * (i) + page.getWidth() / info.spanX, page.getTop()
											+ page.getHeight() / info.spanY * (j + 1)), angle, drawChildFunction);
								}
							} else {
								canvas.restore();
							}
						}
					}
				} else {
					for (int i = info.spanX - 1; i >= 0; i--) {
						for (int j = info.spanY - 1; j >= 0; j--) {
							Rect r = new Rect(crop.width() * i, crop.height() * j, crop.width() * (i + 1), crop
									.height()
									* (j + 1));
							beginCell(canvas, page.getContext(), page.getLeft() + r.left, page.getTop() + r.top);
							float angle = computeAngle(parent, page, scroll, padding, pageCenter, info.cellX + i,
									info.cellY + j, canvas);
							if (angle != 90) {
								if (ready) {
									canvas.drawBitmap(snapshot, r, crop, null);
									canvas.restore();
								} else {
									result = drawCell(canvas, page, drawingTime, -page.getLeft()
											- page.getWidth() / info.spanX * i, -page.getTop() - page.getHeight()
											/ info.spanY
											* j, new Rect(page.getLeft() + page.getWidth() / info.spanX * i, page.getTop()
											+ page.getHeight() / info.spanY * j, page.getLeft() + page.getWidth()
											/ info.spanX * (i) + page.getWidth() / info.spanX, page.getTop()
											+ page.getHeight() / info.spanY * (j + 1)), angle, drawChildFunction);
								}
							} else {
								canvas.restore();
							}

						}
					}
				}
			} else {
				beginCell(canvas, page.getContext(), page.getLeft(), page.getTop());
				float angle = computeAngle(parent, page, scroll, padding, pageCenter, info.cellX, info.cellY, canvas);
				result = drawCell(canvas, page, drawingTime, -page.getLeft(), -page.getTop(), null, angle,
						drawChildFunction);
			}

			return result;
		}

		public void beginCell(Canvas canvas, Context context, float translateX, float translateY) {
			canvas.save();
			canvas.setDrawFilter(drawFilter);
			canvas.translate(translateX, translateY);
		}

		/**
		 * Unlike the TileRotate version this draws the child at any angle; drawPage already skips
		 * 90 degree tiles of multi-span items.
		 */
		public boolean drawCell(Canvas canvas, View page, long drawingTime, float translateX, float translateY,
				Rect crop, float angle, PageEffect.ChildDrawer drawChildFunction) {
			boolean result = true;
			canvas.translate(translateX, translateY);
			if (crop != null) {
				canvas.clipRect(crop, Region.Op.REPLACE);
			}
			result = drawChildFunction.draw(canvas, page, drawingTime);
			canvas.restore();
			return result;
		}

		/**
		 * Returns 0 for scroll 0; otherwise computes this cell's flip from a per-column window
		 * stretched per row, and concatenates a rotation about the cell centre.
		 */
		public float computeAngle(ViewGroup parent, View p, float scroll, int padding, int pageCenter, int xi, int yi,
				Canvas canvas) {
			float angle = 0;

			if (scroll == 0f)
				return angle;
			int pageWidth = p.getMeasuredWidth();
			int pageHeight = p.getMeasuredHeight();

			matrix.reset();
			Matrix m = matrix;
			ItemInfo info = (ItemInfo) p.getTag();
			int cellWidth = pageWidth / info.spanX;
			int cellHeight = pageHeight / info.spanY;

			int countX = ((CellLayout) parent).getCountX();
			int countY = ((CellLayout) parent).getCountY();

			// The windows fit into scroll up to countX / (countX + 1) of a page, 0.8 for four
			// columns.
			float coverage = countX / (countX + 1f);

			float distance = scroll / coverage;
			// 按行错开翻转时机
			float key = 2f * yi / (countY - 1f);

			// key, computed above, runs from 0 on the top row to 2 on the bottom row and lengthens
			// the window, so lower rows finish later.
			if (pageIndexOf(parent) == pageCenter) {
				if (distance > 0) {
					float x = (countX - xi - 1f) / countX;
					// The window starts at x, so columns from the right begin in turn, and ends
					// halfway to (key + countX - xi) / countX. On a 4 × 4 grid, column 3 of the
					// top row runs from 0 to 0.125, and the bottom-row cell of that column ends at
					// 0.375.
					float z = ((key + (countX - xi - 0f)) / countX - x) / 2f + x;
					if (distance >= x && distance < z) {
						// Inside the window the angle goes from 0 to -90; past it the method
						// reports 90, which drawPage treats as a tile to skip.
						angle = (distance - x) * -90 / (z - x);
					} else if (distance < x) {
						angle = 0;
					} else {
						angle = 90;
					}
				} else {
					float x = -(xi + 0f) / countX;
					// For negative scroll the windows start at -xi / countX, so the left column
					// starts first, and the angle goes from 0 to 90.
					float z = (-(key + (xi + 1f)) / countX - x) / 2f + x;
					if (distance > z && distance <= x) {
						angle = (distance - x) * 90 / (z - x);
					} else if (distance > x) {
						angle = 0;
					} else {
						angle = 90;
					}
				}
			} else {

				// Pages other than the centre one use offset = 2 - key, so their row stagger runs
				// the other way.
				float offset = 2f - key;

				if (distance > 0) {
					float y = (countX - xi - 1f) / countX;
					float z = ((offset + (countX - xi - 0f)) / countX - y) / 2f + y;
					if (distance <= z && distance > y) {
						// Between y and z the angle runs from 0 at y to -90 at z; at or below y it
						// is 0 and above z it is 90.
						angle = (distance - z) * 90 / (y - z) + -90;
					} else if (distance < z) {
						angle = 0;
					} else {
						angle = 90;
					}
				} else {
					float x = -(xi + 0f) / countX;
					float z = (-(offset + (xi + 1f)) / countX - x) / 2f + x;
					if (distance < x && distance >= z) {
						// For negative scroll the angle runs from 90 at z to 0 at x; below z it
						// stays 90 and from x up it is 0.
						angle = 90 - (distance - z) * 90 / (x - z);
					} else if (distance < x) {
						angle = 90;
					} else {
						angle = 0;
					}
				}

			}

			// The rotation pivots on the cell centre with no diagonal turn.
			camera.save();
			camera.rotateY(angle);
			camera.getMatrix(m);
			camera.restore();
			m.preTranslate(-cellWidth / 2f, -cellHeight / 2f);
			m.postTranslate(cellWidth / 2f, cellHeight / 2f);
			canvas.concat(m);

			return angle;
		}

		@Override
		public boolean isFullScreen() {
			return false;
		}

		@Override
		public boolean isPersistent() {
			return false;
		}

		@Override
		public boolean usesClipping() {
			return true;
		}

	}

	/**
	 * Squeezes the page horizontally as it scrolls, pivoting on the right edge for positive scroll
	 * and the left edge for negative scroll; no alpha is set.
	 */
	public static final class ScaleEffect extends PageEffect {
		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {
			int pageWidth = page.getMeasuredWidth();
			int pageHeight = page.getMeasuredHeight();
			Matrix m = transformation.getMatrix();
			// 控制页面移动间距
			if (isLandscape) {
				m.postTranslate(pageWidth * scroll + padding, 0);
			} else {
				m.postTranslate(0, pageHeight * scroll + padding);
			}
			// 控制中间控件的缩放
			if (scroll > 0) {
				// setScale replaces any earlier content of the matrix; scroll 0.25 gives an x
				// scale of 0.75 about x = pageWidth, height unchanged.
				m.setScale(1 - scroll, 1, pageWidth, pageHeight / 2);
			} else {
				m.setScale(1 + scroll, 1, 0, pageHeight / 2);
			}
			// 设置变换类型
			transformation.setTransformationType(Transformation.TYPE_MATRIX);
			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			return null;
		}

		@Override
		public boolean isFullScreen() {
			return false;
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		@Override
		public boolean usesClipping() {
			return false;
		}
	}

	/** 按列翻转 */
	public static final class RowFlipEffect extends CachedPageEffect {
		/**
		 * Flips each column of cells about its vertical centre line in turn as the page scrolls;
		 * from API 18 multi-column items are drawn from the snapshot.
		 */
		public RowFlipEffect() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				ready = true;
			}
		}

		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {

			int pageWidth = page.getMeasuredWidth();
			int pageHeight = page.getMeasuredHeight();
			Matrix m = transformation.getMatrix();
			if (isLandscape) {
				m.postTranslate(pageWidth * scroll + padding, 0);
			} else {
				m.postTranslate(0, pageHeight * scroll + padding);
			}

			// 设置变换类型
			transformation.setTransformationType(Transformation.TYPE_MATRIX);
			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			// Wide items are split into full-height column strips, each flipped by its own grid
			// column; other items flip as one.
			ItemInfo info = (ItemInfo) page.getTag();
			boolean result = true;
			if (info.spanX > 1) {
				if (ready) {
					snapshot = getPageBitmap(page, (int) info.screenId, page.getWidth(), page.getHeight(), 0, 0);
				}
				if (scroll >= 0) {
					for (int i = 0; i < info.spanX; i++) {
						// Each strip opens a save here, has its rotation concatenated by
						// computeAngle, and is closed by the restore inside drawCell; every angle,
						// including 90, is drawn.
						beginCell(canvas, page.getContext(), page.getLeft() + page.getWidth() / info.spanX * i, page
								.getTop());
						computeAngle(parent, page, scroll, padding, pageCenter, info.cellX + i, canvas);
						result = drawCell(canvas, page, drawingTime, -page.getLeft() - page.getWidth() / info.spanX * i,
								-page.getTop(), new Rect(page.getLeft() + page.getWidth() / info.spanX * i, page.getTop(),
										page.getLeft() + page.getWidth() / info.spanX * (i) + page.getWidth()
												/ info.spanX, page.getTop() + page.getHeight()), drawChildFunction);

					}
				} else {
					for (int i = info.spanX - 1; i >= 0; i--) {
						beginCell(canvas, page.getContext(), page.getLeft() + page.getWidth() / info.spanX * i, page
								.getTop());
						computeAngle(parent, page, scroll, padding, pageCenter, info.cellX + i, canvas);
						result = drawCell(canvas, page, drawingTime, -page.getLeft() - page.getWidth() / info.spanX * i,
								-page.getTop(), new Rect(page.getLeft() + page.getWidth() / info.spanX * i, page.getTop(),
										page.getLeft() + page.getWidth() / info.spanX * (i) + page.getWidth()
												/ info.spanX, page.getTop() + page.getHeight()), drawChildFunction);

					}
				}
			} else {
				beginCell(canvas, page.getContext(), page.getLeft(), page.getTop());
				computeAngle(parent, page, scroll, padding, pageCenter, info.cellX, canvas);
				result = drawCell(canvas, page, drawingTime, -page.getLeft(), -page.getTop(), null, drawChildFunction);
			}

			return result;
		}

		public void beginCell(Canvas canvas, Context context, float translateX, float translateY) {
			canvas.save();
			canvas.setDrawFilter(drawFilter);
			canvas.translate(translateX, translateY);
		}

		public boolean drawCell(Canvas canvas, View page, long drawingTime, float translateX, float translateY,
				Rect crop, PageEffect.ChildDrawer drawChildFunction) {
			boolean result = true;
			canvas.translate(translateX, translateY);
			// The snapshot is used for strips with a crop; r moves the crop into item coordinates
			// to select the strip from the bitmap.
			if (ready && crop != null && snapshot != null) {
				Rect r = new Rect(crop);
				r.offset(-page.getLeft(), -page.getTop());
				canvas.drawBitmap(snapshot, r, crop, null);
				result = true;
			} else {
				if (crop != null) {
					canvas.clipRect(crop, Region.Op.REPLACE);
				}
				result = drawChildFunction.draw(canvas, page, drawingTime);
			}
			canvas.restore();
			return result;
		}

		/**
		 * Each column flips inside a window one column wide in scroll, using its first half for
		 * the turn. On the centre page with positive scroll the rightmost column goes first: with
		 * countX 4, column 3 has x 0, y 0.25 and z 0.125, so scroll 0.0625 gives -45 degrees, and
		 * from 0.125 on it reports 90.
		 */
		public float computeAngle(ViewGroup parent, View p, float scroll, int padding, int pageCenter, int index,
				Canvas canvas) {
			int pageWidth = p.getMeasuredWidth();
			int pageHeight = p.getMeasuredHeight();

			matrix.reset();
			Matrix m = matrix;
			ItemInfo info = (ItemInfo) p.getTag();
			int cellWidth = pageWidth / info.spanX;
			int cellHeight = pageHeight / info.spanY;

			float angle = 0;

			if (pageIndexOf(parent) == pageCenter) {
				if (scroll >= 0) {
					float x = (((CellLayout) parent).getCountX() - index - 1) / (float) ((CellLayout) parent)
							.getCountX();
					float y = (((CellLayout) parent).getCountX() - index - 0) / (float) ((CellLayout) parent)
							.getCountX();
					float z = (y - x) / 2f + x;
					{
						if (scroll >= x && scroll < z) {
							float flipAngle = -90;
							angle = flipAngle * (scroll - x) / (z - x);
						} else if (scroll < x) {
							angle = 0;
						} else {
							angle = 90;
						}
					}
				} else {
					// For negative scroll the leftmost column starts first and the angle runs from
					// 0 at x to 90 at z.
					float x = -(index - 0) / (float) ((CellLayout) parent).getCountX();
					float y = -(index + 1) / (float) ((CellLayout) parent).getCountX();
					float z = (y - x) / 2f + x;
					{
						if (scroll > z && scroll <= x) {
							float flipAngle = 90;
							angle = flipAngle * (scroll - x) / (z - x);
						} else if (scroll > x) {
							angle = 0;
						} else {
							angle = 90;
						}
					}
				}
			} else {
				if (scroll >= 0) {
					{
						// On other pages the angle 90·(scroll - z)/(y - z) - 90 runs from -90 at z
						// to 0 at y. With countX 4, column 3 has x 0.25, y 0 and z 0.125, and
						// scroll 0.0625 gives -45 degrees.
						float x = (((CellLayout) parent).getCountX() - index - 0f) / ((CellLayout) parent)
								.getCountX();
						float y = (((CellLayout) parent).getCountX() - index - 1f) / ((CellLayout) parent)
								.getCountX();
						float z = (x - y) / 2f + y;
						{
							if ((scroll <= (z)) && (scroll > y)) {
								float flipAngle = 90;
								angle = flipAngle * (scroll - z) / (y - z) + -90;
							} else if (scroll < z) {
								angle = 0;
							} else {
								angle = 90;
							}
						}
					}
				} else {
					float x = -(index + 0f) / ((CellLayout) parent).getCountX();
					float y = -(index + 1f) / ((CellLayout) parent).getCountX();
					float z = (y - x) / 2f + x;
					{
						if (scroll < (x) && (scroll >= z)) {
							float flipAngle = 90;
							// Negative scroll: 90 at z falling to 0 at x; below z the column stays
							// at 90.
							angle = flipAngle - flipAngle * (scroll - z) / (x - z);
						} else if (scroll < x) {
							angle = 90;
						} else {
							angle = 0;
						}
					}
				}
			}

			camera.save();
			camera.rotateY(angle);
			camera.getMatrix(m);
			camera.restore();

			// 以单元中心为旋转点
			m.preTranslate(-cellWidth / 2f, -cellHeight / 2f);
			m.postTranslate(cellWidth / 2f, cellHeight / 2f);
			canvas.concat(m);
			return angle;
		}

		@Override
		public boolean isFullScreen() {
			return false;
		}

		@Override
		public boolean isPersistent() {
			return false;
		}

		@Override
		public boolean usesClipping() {
			return true;
		}

	}

	/**
	 * Fades the page by |scroll| and applies only the padding shift; with zero padding the type is
	 * alpha-only, so the unchanged matrix is not applied.
	 */
	public static final class FadeEffect extends PageEffect {
		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {

			// 设置透明度,中间时不透明,两边时透明
			transformation.setAlpha(1 - Math.abs(scroll));

			Matrix m = transformation.getMatrix();
			// 控制移动间距
			if (padding != 0) {
				if (isLandscape) {
					m.postTranslate(padding, 0);
				} else {
					m.postTranslate(0, padding);
				}
				// 设置变换类型
				transformation.setTransformationType(Transformation.TYPE_BOTH);
			} else {
				// 设置变换类型
				transformation.setTransformationType(Transformation.TYPE_ALPHA);
			}

			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			return null;
		}

		@Override
		public boolean isFullScreen() {
			return false;
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		@Override
		public boolean usesClipping() {
			return false;
		}
	}

	/** 按行蛇形移动 */
	public static final class RowShiftEffect extends CachedPageEffect {
		/**
		 * Moves cells along a snake path through the rows, one cell step per 1/(countX·countY) of
		 * scroll; ready is always set, so multi-span tiles are drawn from the snapshot.
		 */
		public RowShiftEffect() {
			ready = true;
		}

		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {
			int pageWidth = page.getMeasuredWidth();
			int pageHeight = page.getMeasuredHeight();
			Matrix m = transformation.getMatrix();
			if (isLandscape) {
				m.postTranslate(pageWidth * scroll + padding, 0);
			} else {
				m.postTranslate(0, pageHeight * scroll + padding);
			}
			// 设置变换类型
			transformation.setTransformationType(Transformation.TYPE_MATRIX);
			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			boolean result = true;
			ItemInfo info = (ItemInfo) page.getTag();
			if (info.spanX > 1) {
				if (ready) {
					snapshot = getPageBitmap(page, (int) info.screenId, page.getWidth(), page.getHeight(), 0, 0);
				}

				Rect crop = new Rect(0, 0, page.getWidth() / info.spanX, page.getHeight() / info.spanY);
				if (scroll >= 0) {
					for (int i = 0; i < info.spanX; i++) {
						for (int j = 0; j < info.spanY; j++) {
							Rect r = new Rect(crop.width() * i, crop.height() * j, crop.width() * (i + 1), crop
									.height()
									* (j + 1));
							result = drawCellShift(parent, page, scroll, info.cellX + i, info.cellY + j, canvas, r,
									crop);
						}
					}
				} else {
					for (int i = info.spanX - 1; i >= 0; i--) {
						for (int j = info.spanY - 1; j >= 0; j--) {
							Rect r = new Rect(crop.width() * i, crop.height() * j, crop.width() * (i + 1), crop
									.height()
									* (j + 1));
							result = drawCellShift(parent, page, scroll, info.cellX + i, info.cellY + j, canvas, r,
									crop);
						}
					}
				}
			} else {
				result = drawShiftTagged(info, parent, canvas, page, drawingTime, drawChildFunction, scroll);
			}

			return result;
		}

		/**
		 * Returns null for an empty parent or a cell outside the grid. The first t steps of this
		 * cell's snake sequence give (dx, dy) in cells, the next step scaled by the scroll
		 * fraction gives the move in progress, and cells whose row ends outside the grid are
		 * hidden.
		 */
		public Boolean drawCellShift(ViewGroup parent, View p, float scroll, int xi, int yi, Canvas canvas, Rect r,
				Rect crop) {
			if (parent.getChildCount() == 0) {
				return null;
			}

			int x = xi;
			int y = yi;
			CellLayout cell = (CellLayout) parent;
			int countX = cell.getCountX();
			int countY = cell.getCountY();
			if (x < 0 || x >= countX || y < 0 || y >= countY) {
				return null;
			}

			matrix.reset();

			float alpha = 1;
			Matrix m = matrix;

			int countSize = countX * countY;
			int longaxisCellPadding = cell.getCellLongAxisDistance();
			int shortaxisCellPadding = cell.getCellShortAxisDistance();

			boolean left = true;
			int dx = 0;
			int dy = 0;
			int iRes = 0;
			int xRes = 0;
			if (scroll > 0) { // 右边方向出去,然后后段归入第一部分
				left = false;
				// Pages on the right start one grid height lower and use scroll - 1, so a scroll
				// of 0.3 walks 0.7 of the path from that lower start.
				dy += countY;
				scroll -= 1;
			}

			// Each cell has its own step sequence: along its row to the row end, then up one row
			// and across, turning back on every row.
			int[][][][] shiftMatrix = shiftTable(countX, countY);
			int[][] sp = shiftMatrix[x][y]; // 当前位置的移动序列
			// With a 4 × 5 grid and |scroll| 0.42, 20 × 0.42 = 8.4, so eight whole steps are
			// summed and the ninth is 0.4 done.
			int t = (int) (countSize * Math.abs(scroll)); // 已滚动的单元数
			for (iRes = 0; iRes < t; iRes++) {
				dx = dx + sp[iRes][0];
				dy = dy + sp[iRes][1];
			}

			int xx = 0;
			int yy = 0;

			// With an odd row count, the right side adds the x parts of the countX steps after
			// step t, and below it takes its in-progress x direction from countX steps further on.
			if (!left && countY % 2 == 1) {
				for (xRes = 0; xRes < countX; xRes++) {
					dx += sp[t + xRes][0];
				}
			}

			// The sum is the cell's rank along the rows counted from the bottom row, plus one,
			// plus t; this branch handles cells for which it equals countX × countY.
			if (((countY - 1 - y) * countX + (y % 2 != 0 ? countX - 1 - x : x) + 1 + t) == countSize) {
				// On the left the cell keeps moving one column right; on the right it is pulled up
				// one row and one column, in a direction set by the parity of countY, and keeps
				// moving sideways.
				if (left) {
					xx = 1;
					yy = 0;
				} else {

					xx = 0;
					yy = 0;

					if (countY % 2 == 0) {
						dx++;
					} else {

						dx--;
					}
					dy--;

					xx = countY % 2 == 0 ? -1 : 1;
					yy = 0;
				}
			} else {
				if (!left && countY % 2 == 1) {
					xx = sp[t + countX][0];
					yy = sp[t][1];
				} else {
					xx = sp[t][0];
					yy = sp[t][1];
				}
			}

			// A cell is hidden whenever its shifted row lies outside the grid, which hides the
			// right page's cells until their upward steps bring them back in.
			if ((y + dy) < countY && (y + dy) >= 0) {
				alpha = 1;
			} else {
				alpha = 0;
			}

			/** 根据滑动换算平移 */
			m.postTranslate(dx * shortaxisCellPadding + xx * shortaxisCellPadding * (Math.abs(scroll) * countSize - t),
					dy * longaxisCellPadding + yy * longaxisCellPadding * (Math.abs(scroll) * countSize - t));

			canvas.save();

			RectF dst = new RectF(r.left + xx, r.top + yy, xx + r.right, yy + r.bottom);

			canvas.translate(p.getLeft(), p.getTop());
			canvas.setDrawFilter(usesFilter() ? drawFilter : null);
			if (m != null) {
				canvas.concat(m);
			}

			if (alpha < 1.0f) {
				canvas.saveLayerAlpha(0.0f, 0.0f, crop.right - crop.left, crop.bottom - crop.top,
						(int) (255 * alpha), Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			}

			canvas.translate(-p.getLeft(), -p.getTop());

			if (ready) {
				canvas.drawBitmap(snapshot, r, dst, null);
			}

			if (alpha < 1.0f) {
				canvas.restore();
			}

			canvas.restore();

			return true;
		}

		public boolean usesFilter() {
			return false;
		}

		/**
		 * Same snake arithmetic as drawCellShift for a single-column item, drawn live through
		 * drawWithEffect with a pure translation and alpha 0 or 1.
		 */
		public Boolean drawShiftTagged(ItemInfo info, ViewGroup parent, Canvas canvas, View p, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll) {
			if (parent.getChildCount() == 0) {
				return null;
			}

			int x = info.cellX;
			int y = info.cellY;
			CellLayout cell = (CellLayout) parent;
			int countX = cell.getCountX();
			int countY = cell.getCountY();

			if (x < 0 || x >= countX || y < 0 || y >= countY) {
				return null;
			}

			float alpha = 1;
			matrix.reset();
			Matrix m = matrix;

			int countSize = countX * countY;
			int longaxisCellPadding = cell.getCellLongAxisDistance();
			int shortaxisCellPadding = cell.getCellShortAxisDistance();

			boolean left = true;
			int dx = 0;
			int dy = 0;
			if (scroll > 0) { // 右边方向出去,然后后段归入第一部分
				left = false;
				dy += countY;
				scroll -= 1;
			}

			int[][][][] shiftMatrix = shiftTable(countX, countY);
			int[][] sp = shiftMatrix[x][y]; // 当前位置的移动序列
			int t = (int) (countSize * Math.abs(scroll)); // 已滚动的单元数
			for (int iRes = 0; iRes < t; iRes++) {
				dx = dx + sp[iRes][0];
				dy = dy + sp[iRes][1];
			}

			if (!left && countY % 2 == 1) {
				for (int xRes = 0; xRes < countX; xRes++) {
					dx += sp[t + xRes][0];
				}
			}

			int xx = 0;
			int yy = 0;
			if (((y % 2 != 0 ? countX - 1 - x : x) + (countY - 1 - y) * countX + 1 + t) == countSize) {
				if (left) {
					xx = 1;
					yy = 0;
				} else {

					if (countY % 2 == 0) {
						dx++;
					} else {

						dx--;
					}
					dy--;

					xx = countY % 2 == 0 ? -1 : 1;
					yy = 0;
				}
			} else {
				if (!left && countY % 2 == 1) {
					xx = sp[t + countX][0];
					yy = sp[t][1];
				} else {
					xx = sp[t][0];
					yy = sp[t][1];
				}
			}

			// 越边界时
			if ((y + dy) >= countY || (y + dy) < 0) {
				alpha = 0;
			}
			m.postTranslate(xx * shortaxisCellPadding * (Math.abs(scroll) * countSize - t) + dx * shortaxisCellPadding,
					yy * longaxisCellPadding * (Math.abs(scroll) * countSize - t) + dy * longaxisCellPadding);

			return drawWithEffect(canvas, p, drawingTime, usesFilter() ? drawFilter : null, m, alpha,
					drawChildFunction);
		}

		@Override
		public boolean isFullScreen() {
			return false;
		}

		@Override
		public boolean isPersistent() {
			return false;
		}

		@Override
		public boolean usesClipping() {
			return true;
		}

		/** 蛇形移动表 */
		public static int[][][][] shiftTable;

		/**
		 * Builds for every cell countX × countY + countX + 1 unit steps, the extra entries
		 * covering the countX look-ahead used for odd row counts; cached statically and rebuilt
		 * only when the grid size changes.
		 */
		public static int[][][][] shiftTable(int countX, int countY) {
			if (shiftTable == null || shiftTable.length != countX || shiftTable[0].length != countY) {
				shiftTable = new int[countX][countY][countX * countY + countX + 1][2];
				for (int yi = 0; yi < countY; yi++) {
					for (int xi = 0; xi < countX; xi++) {
						int first = 0;
						// Even rows first run right to the last column, odd rows left to column 0;
						// first counts these steps, 2 for cell (0, 0) of a 3-wide grid.
						if ((yi) % 2 == 0) {
							for (first = 0; first < countX - 1 - xi; first++) {
								shiftTable[xi][yi][first][0] = 1;
								shiftTable[xi][yi][first][1] = 0;
							}
						} else {
							for (first = 0; first < xi; first++) {
								shiftTable[xi][yi][first][0] = -1;
								shiftTable[xi][yi][first][1] = 0;
							}
						}
						for (int xyi = 0; xyi < shiftTable[xi][yi].length - first; xyi++) {
							// After that every countX-th step goes up one row and the countX - 1
							// steps between run across, alternating direction. For cell (0, 0) of
							// a 3-wide grid the sequence is (1,0), (1,0), (0,-1), (-1,0), (-1,0),
							// (0,-1), (1,0), (1,0) and so on.
							if ((xyi) % countX == 0) {
								shiftTable[xi][yi][xyi + first][0] = 0;
								shiftTable[xi][yi][xyi + first][1] = -1;
							} else {
								if ((yi) % 2 == 0) {
									shiftTable[xi][yi][xyi + first][0] = ((xyi / countX) % 2 == 0) ? -1 : 1;
								} else {
									shiftTable[xi][yi][xyi + first][0] = ((xyi / countX) % 2 == 0) ? 1 : -1;
								}
								shiftTable[xi][yi][xyi + first][1] = 0;
							}
						}
					}
				}
			}
			return shiftTable;
		}
	}

	/** 单元格向中心滑动 */
	public static final class GridSlideEffect extends CachedPageEffect {
		/**
		 * Slides every cell toward the centre of the visible page during the first half of a
		 * scroll and out along one axis during the second half; ready is always set.
		 */
		public GridSlideEffect() {
			ready = true;
		}

		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {

			// Only padding is applied; the page is not moved along the scroll axis, the motion
			// comes from drawPage.
			Matrix m = transformation.getMatrix();

			// 控制移动间距
			if (padding != 0) {
				if (isLandscape) {
					m.postTranslate(padding, 0);
				} else {
					m.postTranslate(0, padding);
				}
			}

			// 设置变换类型
			transformation.setTransformationType(Transformation.TYPE_MATRIX);
			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			boolean result = true;
			ItemInfo info = (ItemInfo) page.getTag();
			if (info.spanX > 1) {
				if (ready) {
					snapshot = getPageBitmap(page, (int) info.screenId, page.getWidth(), page.getHeight(), 0, 0);
				}
				Rect crop = new Rect(0, 0, page.getWidth() / info.spanX, page.getHeight() / info.spanY);
				if (scroll >= 0) {
					for (int i = 0; i < info.spanX; i++) {
						for (int j = 0; j < info.spanY; j++) {
							Rect r = new Rect(crop.width() * i, crop.height() * j, crop.width() * (i + 1), crop
									.height()
									* (j + 1));
							// pageIndexOf(parent) is passed as the long pageIndex that moves the
							// centre target by whole page sizes.
							result = drawCellSlide(isLandscape, pageIndexOf(parent), parent, page, scroll, info.cellX + i,
									info.cellY + j, canvas, r, crop);
						}
					}
				} else {
					for (int i = info.spanX - 1; i >= 0; i--) {
						for (int j = info.spanY - 1; j >= 0; j--) {
							Rect r = new Rect(crop.width() * i, crop.height() * j, crop.width() * (i + 1), crop
									.height()
									* (j + 1));
							result = drawCellSlide(isLandscape, pageIndexOf(parent), parent, page, scroll, info.cellX + i,
									info.cellY + j, canvas, r, crop);
						}
					}
				}
			} else {
				result = drawSlideTagged(isLandscape, info, parent, canvas, page, drawingTime, drawChildFunction,
						scroll);
			}

			return result;
		}

		/**
		 * pageIndex is this page's index, used to shift the centre target by whole page sizes.
		 */
		public Boolean drawCellSlide(boolean isLandscape, long pageIndex, ViewGroup parent, View p, float scroll,
				int xi, int yi, Canvas canvas, Rect r, Rect crop) {

			int pageWidth = p.getMeasuredWidth();
			int pageHeight = p.getMeasuredHeight();
			float abWidth = parent.getMeasuredWidth();
			float abHeight = parent.getMeasuredHeight();

			matrix.reset();
			Matrix m = matrix;

			// dx/dy is the vector from the tile centre to the centre of the current page area. It
			// is corrected by PagedView's centre offset and by pageIndex page widths (landscape)
			// or heights (portrait).
			float dx = parent.getLeft() + abWidth / 2.0f - r.left - r.width() / 2.0f;
			dx -= PagedView.centerOffsetX;
			float dy = parent.getTop() + abHeight / 2.0f - r.top - r.height() / 2.0f;
			dy -= PagedView.centerOffsetY;
			if (isLandscape) {
				dx -= abWidth * pageIndex;
			} else {
				dy -= pageIndex * abHeight;
			}

			float offsetX;
			float offsetY;
			float scaleFactor = 0;
			// First half: the tile covers 2·|scroll| of its vector to the centre, so it reaches
			// the page centre at |scroll| 0.5.
			if (Math.abs(scroll) <= 1.0 / 2.0) {
				float fy = 0;
				float fx = 0;
				if (scaleFactor != 0) {
					float s = (scaleFactor - 1) * Math.abs(scroll) * 2 + 1;
					m.preScale(s, s);
					m.preTranslate(-pageWidth / 2.0f, -pageHeight / 2.0f);
					fx = pageWidth / 2.0f;
					fy = pageHeight / 2.0f;
				}
				offsetY = Math.abs(scroll) * 2 * dy;
				offsetX = Math.abs(scroll) * 2 * dx;
				m.postTranslate(fx + offsetX, fy + offsetY);
			} else {
				float fy;
				float fx;
				if (scaleFactor != 0) {
					float s = (scaleFactor - 1) * (1 - Math.abs(scroll)) * 2 + 1;
					m.preScale(s, s);
					m.preTranslate(-pageWidth / 2.0f, -pageHeight / 2.0f);
					fy = pageHeight / 2.0f;
					fx = pageWidth / 2.0f;
				} else {
					fy = 0;
					fx = 0;
				}
				// Second half: in landscape x keeps going to twice the vector at |scroll| 1 while
				// y returns to 0, and portrait swaps the axes. At |scroll| 0.75 the factors are
				// 1.5 and 0.5.
				if (isLandscape) {
					offsetY = (1 - Math.abs(scroll)) * 2 * dy;
					offsetX = Math.abs(scroll) * 2 * dx;
					m.postTranslate(dx * (Math.abs(scroll) * 2) + fx, dy * ((1 - Math.abs(scroll)) * 2) + fy);
				} else {
					offsetY = Math.abs(scroll) * 2 * dy;
					offsetX = (1 - Math.abs(scroll)) * 2 * dx;
					m.postTranslate(dx * ((1 - Math.abs(scroll)) * 2) + fx, dy * (Math.abs(scroll) * 2) + fy);
				}
			}

			canvas.save();

			RectF dst = new RectF(r.left + offsetX, r.top + offsetY, offsetX + r.right, offsetY + r.bottom);

			canvas.translate(p.getLeft(), p.getTop());

			canvas.setDrawFilter(usesFilter() ? drawFilter : null);
			if (m != null) {
				canvas.concat(m);
			}

			if (1.0f < 1.0f) {
				canvas.saveLayerAlpha(0.0f, 0.0f, crop.right - crop.left, crop.bottom - crop.top, (int) (255 * 1.0f),
						Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			}

			canvas.translate(-p.getLeft(), -p.getTop());

			if (ready) {
				canvas.drawBitmap(snapshot, r, dst, null);
			}

			if (1.0f < 1.0f) {
				canvas.restore();
			}

			canvas.restore();

			return true;
		}

		public boolean usesFilter() {
			return false;
		}

		/**
		 * Single-column items slide the same way, measured from the item's own centre, and items
		 * spanning several cells shrink toward 1/max(span) at the centre and grow back after. With
		 * spanY 2 and |scroll| 0.25 the scale is 0.75.
		 */
		public Boolean drawSlideTagged(boolean isLandscape, ItemInfo info, ViewGroup parent, Canvas canvas, View p,
				long drawingTime, PageEffect.ChildDrawer drawChildFunction, float scroll) {

			int pageWidth = p.getMeasuredWidth();
			int pageHeight = p.getMeasuredHeight();
			float abWidth = parent.getMeasuredWidth();
			float abHeight = parent.getMeasuredHeight();

			float alpha = 1;
			float scaleFactor = 0;
			matrix.reset();
			Matrix m = matrix;

			float dx = parent.getLeft() + abWidth / 2.0f - p.getLeft() - pageWidth / 2.0f;
			dx -= PagedView.centerOffsetX;
			float dy = parent.getTop() + abHeight / 2.0f - p.getTop() - pageHeight / 2.0f;
			dy -= PagedView.centerOffsetY;
			if (isLandscape) {
				dx -= abWidth * pageIndexOf(parent);
			} else {
				dy -= pageIndexOf(parent) * abHeight;
			}

			if (info.spanX > 1 || info.spanY > 1)
				scaleFactor = 1.0f / Math.max(info.spanX, info.spanY);

			// Scaling pivots on the item centre: the preTranslate moves the centre to the origin
			// and fx, fy put it back.
			if (Math.abs(scroll) <= 1.0 / 2.0) {

				float fy = 0;
				float fx = 0;
				if (scaleFactor != 0) {
					float s = (scaleFactor - 1) * Math.abs(scroll) * 2 + 1;
					m.preScale(s, s);
					m.preTranslate(-pageWidth / 2.0f, -pageHeight / 2.0f);
					fx = pageWidth / 2.0f;
					fy = pageHeight / 2.0f;
				}
				m.postTranslate(dx * (Math.abs(scroll) * 2) + fx, dy * (Math.abs(scroll) * 2) + fy);
			} else {
				float fy = 0;
				float fx = 0;
				if (scaleFactor != 0) {
					float s = (scaleFactor - 1) * (1 - Math.abs(scroll)) * 2 + 1;
					m.preScale(s, s);
					m.preTranslate(-pageWidth / 2.0f, -pageHeight / 2.0f);
					fx = pageWidth / 2.0f;
					fy = pageHeight / 2.0f;
				}
				if (isLandscape) {
					m.postTranslate(dx * (Math.abs(scroll) * 2) + fx, dy * ((1 - Math.abs(scroll)) * 2) + fy);
				} else {
					m.postTranslate(dx * ((1 - Math.abs(scroll)) * 2) + fx, dy * (Math.abs(scroll) * 2) + fy);
				}

			}

			return drawWithEffect(canvas, p, drawingTime, usesFilter() ? drawFilter : null, m, alpha, drawChildFunction);

		}

		@Override
		public boolean isFullScreen() {
			return false;
		}

		@Override
		public boolean isPersistent() {
			return false;
		}

		@Override
		public boolean usesClipping() {
			return true;
		}
	}

	/**
	 * Swings the page by 45 degrees per unit of scroll about its bottom centre in landscape or its
	 * right middle in portrait; setRotate replaces the matrix and padding is added afterwards.
	 * Scroll 0.5 in landscape gives -22.5 degrees.
	 */
	public static final class CornerRotateEffect extends PageEffect {
		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {
			int pageWidth = page.getMeasuredWidth();
			int pageHeight = page.getMeasuredHeight();

			Matrix matrix = transformation.getMatrix();

			if (isLandscape) {
				matrix.setRotate(-scroll * 45f, pageWidth / 2f, pageHeight);
			} else {
				matrix.setRotate(scroll * 45f, pageWidth, pageHeight / 2f);
			}

			if (padding != 0) {
				if (isLandscape) {
					matrix.postTranslate(padding, 0);
				} else {
					matrix.postTranslate(0, padding);
				}
			}
			transformation.setTransformationType(Transformation.TYPE_MATRIX);
			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			return null;
		}

		@Override
		public boolean isFullScreen() {
			return true;
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		@Override
		public boolean usesClipping() {
			return false;
		}
	}

	/**
	 * Fades the page and slides it across the scroll axis by |scroll| page lengths, while padding
	 * moves it along the scroll axis. Scroll -0.4 on an 800 px tall landscape page gives alpha 0.6
	 * and a 320 px drop.
	 */
	public static final class SlideFadeEffect extends PageEffect {
		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {
			int pageWidth = page.getMeasuredWidth();
			int pageHeight = page.getMeasuredHeight();
			Matrix matrix = transformation.getMatrix();
			transformation.setAlpha(1 - Math.abs(scroll));
			if (isLandscape) {
				matrix.postTranslate(padding, pageHeight * Math.abs(scroll));
			} else {
				matrix.postTranslate(pageWidth * Math.abs(scroll), padding);
			}
			transformation.setTransformationType(Transformation.TYPE_BOTH);
			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			return null;
		}

		@Override
		public boolean isFullScreen() {
			return false;
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		@Override
		public boolean usesClipping() {
			return false;
		}
	}

	/**
	 * Moves the page along z by a quarter of the parent width per unit of |scroll| and turns it 30
	 * degrees per unit of scroll, then recentres it with an extra offset. Alpha falls from 1 at
	 * rest to 0.5 at |scroll| 1.
	 */
	public static final class FoldEffect extends PageEffect {
		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {
			int pageWidth = page.getMeasuredWidth();
			int pageHeight = page.getMeasuredHeight();
			Matrix matrix = transformation.getMatrix();

			camera.save();
			camera.translate(0.0f, 0.0f, parent.getMeasuredWidth() * Math.abs(scroll) / 4.0f);
			if (isLandscape) {
				camera.rotateY(30 * scroll);
			} else {
				camera.rotateX(-30 * scroll);
			}
			camera.getMatrix(matrix);
			camera.restore();

			// s widens the recentring move: at |scroll| 0.5, s is 0.1 and the landscape centre is
			// placed at 0.55 page widths plus padding.
			float s = Math.abs(scroll) / 5.0f;
			if (scroll < 0) {
				if (isLandscape) {
					matrix.preTranslate(-pageWidth / 2f, -pageHeight / 2f);
					matrix.postTranslate(pageWidth * (1 + s) / 2f + padding, pageHeight / 2f);
				} else {
					matrix.preTranslate(-pageHeight / 2f, -pageWidth / 2f);
					matrix.postTranslate(pageHeight / 2f, pageWidth * (1 + s) / 2f + padding);
				}
			} else {
				if (isLandscape) {
					matrix.preTranslate(-pageWidth / 2f, -pageHeight / 2f);
					matrix.postTranslate(pageWidth * (1 + s) / 2f + padding, pageHeight / 2f);
				} else {
					matrix.preTranslate(-pageHeight / 2f, -pageWidth / 2f);
					matrix.postTranslate(pageHeight / 2f, pageWidth * (1 + s) / 2f + padding);
				}
			}

			transformation.setAlpha((1 - Math.abs(scroll)) / 2 + 0.5f);
			transformation.setTransformationType(Transformation.TYPE_BOTH);

			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			return null;
		}

		@Override
		public boolean isFullScreen() {
			return true;
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		@Override
		public boolean usesClipping() {
			return false;
		}
	}

	/**
	 * Only pages with positive scroll change: they fade and shrink from full size toward 0.6 while
	 * moving away. Scroll 0.5 gives alpha 0.5, scale 0.8 and, in landscape, a shift of 0.6 widths
	 * right and 0.1 heights down. Other pages return false with nothing set.
	 */
	public static final class ShrinkEffect extends PageEffect {
		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {
			int pageWidth = page.getMeasuredWidth();
			int pageHeight = page.getMeasuredHeight();

			Matrix matrix = transformation.getMatrix();

			if (scroll > 0) {
				transformation.setAlpha(1 - scroll);
				float s = 0.6f + 0.4f * (1 - scroll);
				matrix.setScale(s, s);
				if (isLandscape) {
					matrix.postTranslate(pageWidth * (1 - s) * 3 + padding, pageHeight * (1 - s) * 0.5f);
				} else {
					matrix.postTranslate(pageWidth * (1 - s) * 0.5f, pageHeight * (1 - s) * 3 + padding);
				}
			} else {
				return false;
			}
			transformation.setTransformationType(Transformation.TYPE_BOTH);

			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			return null;
		}

		@Override
		public boolean isFullScreen() {
			return false;
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		@Override
		public boolean usesClipping() {
			return false;
		}
	}

	/**
	 * Turns a page about its right edge for positive scroll and its left edge for negative scroll,
	 * up to 75 degrees at |scroll| 1; padding is not used.
	 */
	public static final class DoorEffect extends PageEffect {
		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {
			int pageWidth = page.getMeasuredWidth();
			int pageHeight = page.getMeasuredHeight();
			Matrix matrix = transformation.getMatrix();
			if (scroll > 0) {
				openDoor(1 - scroll, pageWidth, pageHeight, matrix);
			} else {
				closeDoor(1 + scroll, pageWidth, pageHeight, matrix);
			}
			transformation.setTransformationType(Transformation.TYPE_MATRIX);
			return true;
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			return null;
		}

		/**
		 * offset is 1 - scroll, so scroll 0.4 turns the page -30 degrees about the vertical line
		 * at its right edge; height / 2 uses integer division for the pivot's y.
		 */
		public void openDoor(float offset, int width, int height, Matrix matrix) {
			camera.save();
			camera.rotateY((1 - offset) * -75);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-width, -height / 2);
			matrix.postTranslate(width, height / 2);
		}

		/**
		 * offset is 1 + scroll, so scroll -0.4 turns the page 30 degrees about its left edge.
		 */
		public void closeDoor(float offset, int width, int height, Matrix matrix) {
			camera.save();
			camera.rotateY((1 - offset) * 75);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(0, -height / 2);
			matrix.postTranslate(0, height / 2);
		}

		@Override
		public boolean isFullScreen() {
			return true;
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		@Override
		public boolean usesClipping() {
			return false;
		}
	}

	/**
	 * Turns pages like sheets: scroll 0 returns false; otherwise turnPageIn or turnPageOut builds
	 * the rotation, then the page moves by scroll widths plus padding along x in both
	 * orientations.
	 */
	public static final class PageTurnEffect extends PageEffect {
		@Override
		public boolean transformPage(ViewGroup parent, View page, Transformation transformation, float scroll,
				int padding, int pageCenter, boolean isLandscape) {
			int pageWidth = page.getMeasuredWidth();
			int pageHeight = page.getMeasuredHeight();

			Matrix matrix = transformation.getMatrix();

			if (scroll == 0) {
				return false;
			} else if (scroll > 0) {
				turnPageIn(scroll, pageWidth, pageHeight, matrix);
			} else {
				turnPageOut(1 + scroll, pageWidth, pageHeight, matrix);
			}
			matrix.postTranslate(pageWidth * scroll + padding, 0);

			transformation.setTransformationType(Transformation.TYPE_MATRIX);

			return true;
		}

		/**
		 * Above 0.5 the page is set to a flat 90 degrees with no pivot; otherwise it moves along z
		 * by 1.5·width·offset and turns -180·offset about its centre, so offset 0.25 gives -45
		 * degrees.
		 */
		public void turnPageIn(float offset, int width, int height, Matrix matrix) {
			if (offset > 0.5f) {
				camera.save();
				camera.rotateY(90f);
				camera.getMatrix(matrix);
				camera.restore();
			} else {
				camera.save();
				camera.translate(0f, 0f, width * offset * 1.5f);
				camera.rotateY(-180 * offset);
				camera.getMatrix(matrix);
				camera.restore();
				matrix.preTranslate(-width / 2, -height / 2);
				matrix.postTranslate(width / 2, height / 2);
			}
		}

		/**
		 * Receives 1 + scroll: below 0.5 the page is set to 90 degrees, otherwise turned 180·(1 -
		 * offset) about its centre, so scroll -0.2 gives offset 0.8, 36 degrees and a z move of
		 * 0.3 widths.
		 */
		public void turnPageOut(float offset, int width, int height, Matrix matrix) {
			if (offset < 0.5f) {
				camera.save();
				camera.rotateY(90f);
				camera.getMatrix(matrix);
				camera.restore();
			} else {
				camera.save();
				camera.translate(0f, 0f, width * (1.0f - offset) * 1.5f);
				camera.rotateY(180 * (1.0f - offset));
				camera.getMatrix(matrix);
				camera.restore();
				matrix.preTranslate(-width / 2, -height / 2);
				matrix.postTranslate(width / 2, height / 2);
			}
		}

		@Override
		public Boolean drawPage(ViewGroup parent, Canvas canvas, View page, long drawingTime,
				PageEffect.ChildDrawer drawChildFunction, float scroll, int padding, float distance, int pageCenter,
				boolean isLandscape) {
			return null;
		}

		@Override
		public boolean isFullScreen() {
			return true;
		}

		@Override
		public boolean isPersistent() {
			return true;
		}

		@Override
		public boolean usesClipping() {
			return false;
		}
	}

	/**
	 * Delegates everything to PagedEffectBase, passing the paged view and the name "flip".
	 */
	public static final class FlipEffect extends PagedEffectBase {

		public FlipEffect(PagedView pagedView) {
			super(pagedView, "flip");
		}
	}

	/**
	 * Delegates to PagedEffectBase with the name "overview" and keeps its own
	 * accelerate-decelerate interpolator instance.
	 */
	public static final class OverviewEffect extends PagedEffectBase {
		private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

		public OverviewEffect(PagedView pagedView) {
			super(pagedView, "overview");
		}
	}
}
