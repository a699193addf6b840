package net.obbenix.www.appslist;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

public class BounceScrollView extends BBaoScrollView {
	public BounceScrollView(Context context) {
		super(context);
	}

	@TargetApi(9)
	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the XML constructor disables fading edges and sets over-scroll mode 0, which means
		// always.
		setOverScrollMode(0);
		setFadingEdgeLength(0);
	}
}
