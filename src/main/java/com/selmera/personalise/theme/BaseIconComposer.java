/*
 * Base for composers that merge an icon with back, top and mask layers into one bitmap. setSize
 * stores the target width and height that subclasses check through hasSize, while padding and
 * scale are fixed at construction. Width and height start at 0, so hasSize stays false until a
 * positive size is set.
 */
package com.selmera.personalise.theme;

import android.graphics.Bitmap;

public abstract class BaseIconComposer {
	protected float padding;
	protected float scale;

	protected int width;
	protected int height;

	public BaseIconComposer(float pad, float aScale) {
		padding = pad;
		scale = aScale;
		width = 0;
		height = 0;
	}

	/**
	 * Non-positive sizes are ignored, and so is the current size.
	 */
	public void setSize(int wi, int hi) {
		if (wi <= 0 || hi <= 0) {
			return;
		}
		if (wi == this.width && hi == this.height) {
			return;
		}
		this.width = wi;
		this.height = hi;
	}

	/**
	 * True only when both dimensions are positive.
	 */
	protected boolean hasSize() {
		return ((width > 0) && (height > 0));
	}


	public abstract Bitmap composeLayers(final Bitmap backBitmap,
			final Bitmap iconBitmap, final Bitmap topBitmap,
			final Bitmap maskBitmap);

}
