/*
 * Adds no behaviour to ScrollView; both constructors pass straight through, so code and layout
 * inflation can both create it.
 */
package net.obbenix.www.appslist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Plain ScrollView base of BounceScrollView.
 */
public class BBaoScrollView extends ScrollView {
	public BBaoScrollView(Context context) {
		super(context);
	}

	public BBaoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
