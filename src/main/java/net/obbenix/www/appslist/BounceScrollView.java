package net.obbenix.www.appslist;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BounceScrollView extends BBaoScrollView {
	public BounceScrollView(Context context) {
		super(context);
	}

	@TargetApi(9)
	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the XML constructor disables fading edges and sets the over-scroll mode.
		setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		setFadingEdgeLength(0);
	}
}
