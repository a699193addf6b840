package com.selmera.personalise.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import java.lang.reflect.Field;

/**
 * OverScroller whose four-argument startScroll uses defaultDuration, 1500 ms unless changed,
 * instead of the platform default.
 */
public class DurationOverScroller extends OverScroller {

    private int defaultDuration = 1500;

    public DurationOverScroller(Context context) {
        super(context);
    }

    public DurationOverScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // An explicit duration is still honoured.
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, defaultDuration);
    }

    public void setDefaultDuration(int defaultDuration) {
        this.defaultDuration = defaultDuration;
    }

    // replaces the scroll view's internal scroller through reflection
    public void embed(HorizontalScrollView scrollView) {
        try {
            // mScroller is a private platform field. If it is missing or cannot be set, the error
            // is only printed and the scroll view keeps its own scroller.
            Field mScroller = HorizontalScrollView.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            try {
                mScroller.set(scrollView, this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
