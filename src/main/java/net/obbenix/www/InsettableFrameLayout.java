/*
 * Gives the full-screen overlay layers a plain FrameLayout base that can be built from XML.
 */
package net.obbenix.www;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout base of the layers that sit over the whole launcher.
 */
public class InsettableFrameLayout extends FrameLayout {

	public InsettableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
