package com.selmera.personalise.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Both startScroll forms ignore any duration passed in, so every pager scroll takes
 * defaultDuration (1500 ms unless set).
 */
public class ViewPagerScroller extends Scroller {

    private int defaultDuration = 1500;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, defaultDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, defaultDuration);
    }

    public void setDefaultDuration(int duration) {
        defaultDuration = duration;
    }

    // replaces the pager's internal scroller through reflection
    public void embed(ViewPager viewPager) {
        try {
            // If the private field is missing or cannot be set, the error is only printed and the
            // pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            try {
                mScroller.set(viewPager, this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
