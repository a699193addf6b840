/*
 * Builds a themed icon by stacking bitmaps on one ARGB_8888 canvas: the background, the icon, an
 * optional top layer, then a mask that erases what it covers. The output size is the inherited
 * width and height when hasSize() is true, otherwise the background's size. Each layer that
 * differs from that size is rescaled through BitmapSizes first. With no background, no canvas is
 * made and the icon is returned as given or resized.
 */
package com.selmera.personalise.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

import com.obbenix.library.BitmapSizes;

public class MaskedIconComposer extends BaseIconComposer {

	public MaskedIconComposer(float padding, float scale) {
		super(padding, scale);
	}

	@Override
	public Bitmap composeLayers(final Bitmap backBitmap, final Bitmap iconBitmap,
			final Bitmap topBitmap, final Bitmap maskBitmap) {
		Bitmap rc = null;
		if (backBitmap == null) {
			// Without a background there is nothing to draw onto, so the icon itself is the
			// result; a null icon yields null.
			if (iconBitmap != null && hasSize() && (iconBitmap.getWidth() != width && iconBitmap.getHeight() != height)) {
				rc = BitmapSizes.scaleBitmap(iconBitmap, width, height);
			} else {
				rc = iconBitmap;
			}
		} else {
			final int width1 = hasSize() ? width : backBitmap.getWidth();
			final int height1 = hasSize() ? height : backBitmap.getHeight();
			final Bitmap result = Bitmap.createBitmap(width1, height1,
					Bitmap.Config.ARGB_8888);
			final Paint thePaint = new Paint();
			thePaint.setAntiAlias(true);
			thePaint.setFilterBitmap(true);
			
			final Canvas canvas = new Canvas(result);
			final Bitmap backBitmap1 = (width1 == backBitmap.getWidth()
					&& height1 == backBitmap.getHeight()) ? backBitmap
					: BitmapSizes.scaleBitmap(backBitmap, width1, height1);
			canvas.drawBitmap(backBitmap1, 0, 0, thePaint);
			// top and mask layers are applied only when there is an icon
			if (iconBitmap != null) {
				int offX = 0, offY = 0;
				final Bitmap icon;
				// A scale strictly between 0 and 0.99 shrinks the icon and centres it: for a 96x96
				// result and scale 0.75 the icon becomes 72x72 drawn at offset 12,12. A scale of 0
				// or less, or 0.99 and above, draws it full size.
				if (scale < 0.99f && scale > 0.0f) {
					int newX = (int) (width1 * scale);
					int newY = (int) (height1 * scale);
					offX = (width1 - newX) / 2;
					offY = (height1 - newY) / 2;

					icon = BitmapSizes.scaleBitmap(iconBitmap, newX, newY);
				} else if (width1 != iconBitmap.getWidth()
						|| height1 != iconBitmap.getHeight()) {
					icon = BitmapSizes.scaleBitmap(iconBitmap, width1,
							height1);
				} else {
					icon = iconBitmap;
				}
				canvas.drawBitmap(icon, offX, offY, thePaint);

				if (topBitmap != null) {
					final Bitmap topBitmap1 = (width1 == topBitmap.getWidth()
							&& height1 == topBitmap.getHeight()) ? topBitmap
							: BitmapSizes.scaleBitmap(topBitmap, width1, height1);
					canvas.drawBitmap(topBitmap1, 0, 0, thePaint);
				}

				if (maskBitmap != null) {
					final Bitmap maskBitmap1 = (width1 == maskBitmap.getWidth()
							&& height1 == maskBitmap.getHeight()) ? maskBitmap
							: BitmapSizes.scaleBitmap(maskBitmap, width1, height1);

					// DST_OUT keeps the drawn pixels only where the mask is transparent, so opaque
					// mask areas cut holes in the finished icon; the previous transfer mode is
					// restored afterwards.
					final Xfermode oldXfer = thePaint.getXfermode();
					thePaint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.DST_OUT));
					canvas.drawBitmap(maskBitmap1, 0, 0, thePaint);
					thePaint.setXfermode(oldXfer);
				}
			}
			return result;
		}
		return rc;
	}
}
