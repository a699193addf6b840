/*
 * Places radio buttons in rows from left to right, starting a new row when the next child would
 * pass the available width. onMeasure and onLayout walk the visible children with the same running
 * row width and row index, so their row breaks match. Each child is preceded by horizontalSpacing.
 * Each row is as tall as the current child plus twice verticalSpacing. The constructors convert
 * their dp spacings to pixels and use different values.
 */
package com.selmera.personalise.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class FlowRadioGroup extends RadioGroup {
	int horizontalSpacing;
	int verticalSpacing;
	private Context context;

	public FlowRadioGroup(Context context) {
		super(context);
		this.context = context;
		horizontalSpacing = dpToPx(14);
		verticalSpacing = dpToPx(8);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		horizontalSpacing = dpToPx(13);
		verticalSpacing = dpToPx(4);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;

		int lineWidth = 0;
		int count = getChildCount();
		int lineHeight = 0;
		int lineNumber = 0;
		// Children flow left to right and wrap onto a new line when the width is exceeded
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;

			// Measuring with 0, 0 (unspecified) gives each child its natural size, whatever the
			// width of this group.
			child.measure(0, 0);
			int cWidth = child.getMeasuredWidth();
			int cHeight = child.getMeasuredHeight();

			lineWidth = lineWidth + horizontalSpacing + cWidth;

			lineHeight = verticalSpacing * 2 + cHeight;
			// Height is the row count times the latest child's row height. For example, cHeight 40
			// with verticalSpacing 8 px gives 56, so on the third row (lineNumber 2) the height is
			// 168.
			height = (lineNumber * lineHeight) + lineHeight;
			if (lineWidth > widthSize) {
				// The child at index 0 never opens a second row, even when it is too wide for one.
				if (i != 0) {
					lineNumber++;

				}
				if (cWidth >= widthSize)
					cWidth = widthSize - dpToPx(10);

				lineHeight = verticalSpacing * 2 + cHeight;
				// onLayout puts the spacing before the first child of a row too.
				lineWidth = horizontalSpacing + cWidth;
				height = (lineNumber * lineHeight) + lineHeight;
			}
		}

		setMeasuredDimension(widthSize, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();

		int width = r - l;
		int lineNumber = 0;
		int lineWidth = 0;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}

			int cWidth = child.getMeasuredWidth();
			int cHeight = child.getMeasuredHeight();

			lineWidth = lineWidth + horizontalSpacing + cWidth;

			int lineHeight = verticalSpacing * 2 + cHeight;
			int newTop = lineNumber * lineHeight + lineHeight;
			if (lineWidth > width) {
				if (i != 0) {
					lineNumber++;

				}
				if (cWidth >= width)
					cWidth = width - horizontalSpacing;

				lineWidth = horizontalSpacing + cWidth;
				newTop = lineNumber * lineHeight + lineHeight;
			}

			// The right edge sits at the running row width and the bottom at the row's bottom,
			// leaving 2*verticalSpacing above the child. With spacing 28 and two 100-wide children
			// in width 250, the second child wraps, and both span 28 to 128.
			child.layout(lineWidth - cWidth, newTop - cHeight, lineWidth, newTop);

		}
	}

	public int dpToPx(float dp) {
		Resources r = context.getResources();
		return (int) (dp * r.getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void addView(View button) {
		super.addView(button);
	}
}
