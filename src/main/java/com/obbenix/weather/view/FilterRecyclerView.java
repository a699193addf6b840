/*
 * Lets a RecyclerView ignore drags that pass over children tagged with the shared FILTER_TAG
 * marker, while every other event goes through normal RecyclerView dispatch.
 */
package com.obbenix.weather.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FilterRecyclerView extends RecyclerView
{
    public static final Object FILTER_TAG = new Object();
    public FilterRecyclerView(Context context)
    {
        super(context);
    }

    public FilterRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FilterRecyclerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_MOVE)
        {
            View touchZone = findChildViewUnder(ev.getX(), ev.getY());
            if (touchZone != null)
            {
                // This is a reference comparison, so only a view whose tag is this exact object
                // matches; returning true swallows the move so neither the list nor the child sees
                // it.
                if (FILTER_TAG == touchZone.getTag())
                {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
