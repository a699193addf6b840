/*
 * Lets a GridView show full-width header rows above the adapter's items. addHeaderView wraps each
 * header in a RowLayout measured to the grid's inner width, and setAdapter wraps the given adapter
 * in a HeaderAdapter when there are headers. HeaderAdapter gives the first headers.size() *
 * columns() positions to header and filler cells and shifts the rest down into the wrapped
 * adapter. The column count is read on every call, so the header slots follow the grid's current
 * number of columns.
 */
package com.selmera.personalise.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header rows above the items. Each header spans a whole row, so it takes
 * getNumColumns() positions: the header itself and invisible fillers. Headers must be added before
 * setAdapter.
 */
public class HeaderGridView extends GridView {
    /**
     * Holds the RowLayout wrappers rather than the views passed in; position / columns() indexes
     * into it.
     */
    private ArrayList<View> headers = new ArrayList<View>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        FrameLayout row = new RowLayout(getContext());
        row.addView(view);
        headers.add(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Without headers no wrapper is made, and positions map one to one onto the adapter.
        super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        // Before the first measure the grid reports AUTO_FIT.
        return Math.max(getNumColumns(), 1);
    }

    /**
     * Measured as wide as the grid, so the header covers its whole row.
     */
    private class RowLayout extends FrameLayout {
        RowLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row takes the grid's width minus its padding, whatever width a single cell is
            // offered, so the header spans every column.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int headerPositions() {
            // For example, 2 headers and 3 columns reserve positions 0 to 5, so position 6 maps to
            // adapter item 0.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerPositions() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int index = position - headerPositions();
            return index >= 0 ? adapter.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            int index = position - headerPositions();
            return index >= 0 ? adapter.getItemId(index) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the grid ask isEnabled for each position, and that rejects
            // every header and filler cell.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int index = position - headerPositions();
            return index >= 0 && adapter.isEnabled(index);
        }

        @Override
        public int getViewTypeCount() {
            // the fillers get a type of their own after the adapter's types
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int index = position - headerPositions();
            if (index >= 0) {
                return adapter.getItemViewType(index);
            }
            // With 3 columns, positions 0 and 3 are headers and 1, 2, 4 and 5 are fillers. The
            // header type is negative, and the grid does not recycle views of negative types, so a
            // header view is never passed as convertView for another position.
            if (position % columns() == 0) {
                return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            // Fillers use the one type index past the adapter's own, so a recycled view arriving
            // here is always a filler and never an adapter item view.
            return getViewTypeCount() - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = position - headerPositions();
            if (index >= 0) {
                return adapter.getView(index, convertView, parent);
            }
            // With 3 columns, position 4 gives header index 1 and is a filler in that header's
            // row.
            View header = headers.get(position / columns());
            if (position % columns() == 0) {
                return header;
            }
            // A filler as tall as its header, since the row takes the height of its last cell.
            View filler = convertView != null ? convertView : new View(getContext());
            filler.setVisibility(View.INVISIBLE);
            // header.getHeight is 0 until the header has been laid out, so a filler made earlier
            // has no minimum height until it is bound again.
            filler.setMinimumHeight(header.getHeight());
            return filler;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // Registering on the wrapped adapter as well lets its notifyDataSetChanged reach the
            // grid, and the super call keeps this adapter's own notifications working.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
