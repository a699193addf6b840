/*
 * Keeps an ordered list of marker views and attaches only a window of at most 15 of them as
 * children, centred on the active index where the list allows. addMarker, removeMarker,
 * removeAllMarkers and setActiveMarker change the list or the active index, then call
 * updateIndicator. That method recomputes the window, detaches markers outside it, inserts missing
 * ones in list order and sets each visible marker's look. A LayoutTransition animates child adds
 * and removes unless animate is false.
 */
package com.obbenix.library.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obbenix.library.R;

import java.util.ArrayList;

public class LibPageIndicator extends LinearLayout {
    /**
     * Drawable resource IDs for a marker's current and default images; the no-argument form uses
     * the library's own pair.
     */
    public static class MarkerDrawables {
        int currentDrawable;
        int defaultDrawable;

        public MarkerDrawables() {
            currentDrawable = R.drawable.lib_pageindicator_current;
            defaultDrawable = R.drawable.lib_pageindicator_default;
        }
        public MarkerDrawables(int current, int def) {
            currentDrawable = current;
            defaultDrawable = def;
        }
    }

    private LayoutInflater inflater;
    private ArrayList<LibPageIndicatorMarker> markers;
    /**
     * Add and remove reuse this position unchanged, so inserting before it makes the marker now at
     * that position the active one.
     */
    private int activeIndex;
    /**
     * Half-open range [start, end) of list indices attached by the last update, used to tell
     * whether the window moved.
     */
    private int[] visibleRange;
    private int maxVisibleMarkers;

    public LibPageIndicator(Context context) {
        this(context, null);
    }

    public LibPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LibPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        visibleRange = new int[2];
        markers = new ArrayList<LibPageIndicatorMarker>();
        maxVisibleMarkers = 15;
        visibleRange[0] = 0;
        visibleRange[1] = 0;

        inflater = LayoutInflater.from(context);

        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(500);
        setLayoutTransition(transition);
    }

    private void enableTransitions() {
        LayoutTransition lt = getLayoutTransition();
        lt.enableTransitionType(LayoutTransition.APPEARING);
        lt.enableTransitionType(LayoutTransition.DISAPPEARING);
        lt.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        lt.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
    }

    private void disableTransitions() {
        LayoutTransition lt = getLayoutTransition();
        lt.disableTransitionType(LayoutTransition.APPEARING);
        lt.disableTransitionType(LayoutTransition.DISAPPEARING);
        lt.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        lt.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
    }

    void updateIndicator(int activeMarker, boolean animate) {
        // A negative index only prints a stack trace; the update still runs and leaves every
        // visible marker inactive.
        if (activeMarker < 0) {
            new Throwable().printStackTrace();
        }
        int visibleCount = Math.min(markers.size(), maxVisibleMarkers);

        // Calculate visible range.
        int newVisibleRange0 = Math.max(0, activeMarker - visibleCount/2);
        // The window is centred on the active marker, then pulled back so it ends by the list end
        // and holds visibleCount markers. With 20 markers and active 18: start is max(0, 18-7)=11,
        // end is min(20, 26)=20, then start becomes 20-15=5, so indices 5 to 19 show.
        int newVisibleRange1 = Math.min(markers.size(),
                newVisibleRange0 + maxVisibleMarkers);
        newVisibleRange0 = newVisibleRange1 - Math.min(markers.size(),
                visibleCount);
        boolean isEdge = newVisibleRange1 == markers.size();

        // An unmoved window lets visible markers animate between states; a moved one switches them
        // at once.
        boolean newRangeFitsOld = ((visibleRange[0] == newVisibleRange0)
                && (visibleRange[1] == newVisibleRange1));

        // Remove markers that are out of range.
        if (!animate) disableTransitions();
        // Walks backwards so removals don't shift unvisited children. A marker already dropped
        // from the list gives indexOf -1, below the never-negative start, so it is detached too.
        for (int i=getChildCount() - 1; i>=0; i--) {
            LibPageIndicatorMarker marker = (LibPageIndicatorMarker) getChildAt(i);
            int index = markers.indexOf(marker);
            if ((index < newVisibleRange0) || (index >= newVisibleRange1)) {
                removeView(marker);
            }
        }

        // Add new markers to the range, and activate or inactivate them.
        for (int i=0; i<markers.size(); i++) {
            LibPageIndicatorMarker marker = markers.get(i);
            // Inserting at i minus the window start keeps child order equal to list order. Markers
            // outside the window are reset to inactive so they reappear in that state.
            if ((newVisibleRange0 <= i) && (i < newVisibleRange1)) {
                // Marker is or should be visible.
                if (indexOfChild(marker) < 0) {
                    // Not yet a child -- add.
                    addView(marker, i - newVisibleRange0);
                }

                if (i == activeMarker) {
                    marker.activate(!newRangeFitsOld);
                } else {
                    marker.inactivate(!newRangeFitsOld);
                }
            } else {
                // Marker should be invisible.
                marker.inactivate(true);
            }
        }

        if (!animate) enableTransitions();

        visibleRange[0] = newVisibleRange0;
        visibleRange[1] = newVisibleRange1;
    }

    /**
     * Clamps the index into 0..size, so out-of-range values prepend or append; the marker is
     * inflated unattached and updateIndicator attaches it if it falls in the window.
     */
    public void addMarker(int index, MarkerDrawables drawables, boolean animate) {
        index = Math.max(0, Math.min(index, markers.size()));
        LibPageIndicatorMarker marker =
                (LibPageIndicatorMarker) inflater.inflate(R.layout.lib_page_indicator_marker,
                        this, false);
        marker.setMarkerDrawables(drawables.currentDrawable, drawables.defaultDrawable);
        markers.add(index, marker);
        updateIndicator(activeIndex, animate);
    }

    void removeMarker(int index, boolean animate) {
        // An empty list makes this a no-op; otherwise the index is clamped to the last position,
        // and updateIndicator detaches the view.
        if (markers.size() > 0) {
            index = Math.max(0, Math.min(markers.size() - 1, index));
            markers.remove(index);
            updateIndicator(activeIndex, animate);
        }
    }

    public void removeAllMarkers(boolean animate) {
        while (markers.size() > 0) {
            // Integer.MAX_VALUE clamps to the last index, so markers go from the end with one
            // update each.
            removeMarker(Integer.MAX_VALUE, animate);
        }
    }

    public void setActiveMarker(int index) {
        activeIndex = index;
        updateIndicator(index, false);
    }
}
