/*
 * A ScrollView that reports each scroll position change to a single optional listener, after the
 * normal ScrollView handling has run.
 */
package com.obbenix.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView
{
    private OnScrollListener scrollListener = null;
    public ObservableScrollView(Context context)
    {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }


    public void setOnScrollChangeListener(OnScrollListener listener)
    {
        // This replaces any earlier listener, and passing null stops notifications.
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Passes the new and old horizontal and vertical offsets in pixels, with this view as
            // the source.
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollListener
    {
        void onScrolled(View view, int l, int t, int oldl, int oldt);
    }
}
