/*
 * Draws one drawable, taken from the src attribute and tinted through a MULTIPLY colour filter
 * with the ButtonColor attribute, which defaults to white. For a bitmap source, the pixel size is
 * recorded while the attributes are read, and onDraw uses it to centre the bitmap. Any other
 * drawable is stretched over the whole view. setColor replaces the tint and asks for a redraw.
 */
package com.selmera.personalise.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.selmera.personalise.R;

public class ColorRoundButton extends View {
	private int sourceWidth = 0;
	private int sourceHeight = 0;
	private int buttonColor;
	private Drawable sourceDrawable;

	public ColorRoundButton(Context context) {
		super(context);
		buttonColor = Color.TRANSPARENT;
		init();
	}

	public ColorRoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
		init();
	}

	public ColorRoundButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
		init();
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorRoundButton);
		buttonColor = typedArray.getColor(R.styleable.ColorRoundButton_ButtonColor, Color.WHITE);

		sourceDrawable = typedArray.getDrawable(R.styleable.ColorRoundButton_src);
		if (sourceDrawable != null) {
			// MULTIPLY scales each colour channel of the drawable by the tint, so white leaves the
			// source as it is and black turns it black.
			sourceDrawable.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
			if (sourceDrawable instanceof BitmapDrawable) {
				Bitmap bmp = ((BitmapDrawable) sourceDrawable).getBitmap();
				sourceWidth = bmp.getWidth();
				sourceHeight = bmp.getHeight();
			}
		}
		// The colour and the drawable are read before this call, since the TypedArray must not be
		// used after it is recycled.
		typedArray.recycle();
	}

	private void init() {

	}

	public void setColor(int color) {
		// The context-only constructor sets no drawable, so in that case this call only triggers a
		// redraw.
		if (sourceDrawable != null) {
			sourceDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (sourceDrawable != null) {
			// Bitmap sources are drawn centred at their natural size
			if (sourceWidth > 0 && sourceHeight > 0) {
				// Example: a 100x80 view and a 60x40 bitmap give left 20 and top 20, so the bounds
				// run from 20,20 to 80,60. A bitmap wider than the view gets a negative left and
				// overhangs both sides.
				int left = (width - sourceWidth) / 2;
				int top = (height - sourceHeight) / 2;
				sourceDrawable.setBounds(left, top, left + sourceWidth, top + sourceHeight);
			} else {
				sourceDrawable.setBounds(0, 0, width, height);
			}
			sourceDrawable.draw(canvas);
		}

	}

}
