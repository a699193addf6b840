package com.selmera.personalise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that carries an occupied flag and a position. The position stays -1 until setPosition
 * is called.
 */
public class RecycleImageView extends ImageView {

    private boolean occupied;
    private int position = -1 ;

    public RecycleImageView(Context context) {
        super(context);
    }

    public RecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOccupied(boolean occupied)
    {
        this.occupied = occupied;
    }

    public boolean isOccupied()
    {
        return occupied;
    }

    public void setPosition(int pos)
    {
        position = pos;
    }

    public int getPosition()
    {
        return position;
    }
}
