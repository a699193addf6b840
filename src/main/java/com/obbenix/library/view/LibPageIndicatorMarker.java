/*
 * One page marker built from two stacked images found by id after inflation. The active look shows
 * the active image at full alpha and scale 1 with the other image hidden; the inactive look hides
 * the active image at half scale and shows the other. activate and inactivate either set these
 * values at once or animate to them over 175 ms.
 */
package com.obbenix.library.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obbenix.library.R;

public class LibPageIndicatorMarker extends FrameLayout {
    private ImageView activeImage;
    private ImageView inactiveImage;
    private boolean active = false;

    public LibPageIndicatorMarker(Context context) {
        this(context, null);
    }

    public LibPageIndicatorMarker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LibPageIndicatorMarker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only inflation from a layout holding children with ids active and inactive sets these; a
        // marker built in code keeps them null, so setMarkerDrawables and both state methods need
        // an inflated marker.
        activeImage = (ImageView) findViewById(R.id.active);
        inactiveImage = (ImageView) findViewById(R.id.inactive);
    }

    public void setMarkerDrawables(int activeDrawable, int inactiveDrawable) {
        Resources res = getResources();
        activeImage.setImageDrawable(res.getDrawable(activeDrawable));
        inactiveImage.setImageDrawable(res.getDrawable(inactiveDrawable));
    }

    public void activate(boolean immediately) {
        if (immediately) {
            // Cancelling running animations first stops an earlier fade from overwriting the
            // values set next.
            activeImage.animate().cancel();
            activeImage.setAlpha(1);
            activeImage.setScaleX(1);
            activeImage.setScaleY(1);
            inactiveImage.animate().cancel();
            inactiveImage.setAlpha(0);
        } else {
            // Animations start from the current values, so switching midway through a fade
            // continues from where it is.
            activeImage.animate()
                    .alpha(1)
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(175)
                    .start();
            inactiveImage.animate()
                    .alpha(0)
                    .setDuration(175)
                    .start();
        }
        active = true;
    }

    public void inactivate(boolean immediately) {
        if (immediately) {
            inactiveImage.animate().cancel();
            inactiveImage.setAlpha(1);
            activeImage.animate().cancel();
            activeImage.setAlpha(0);
            activeImage.setScaleX(0.5f);
            activeImage.setScaleY(0.5f);
        } else {
            inactiveImage.animate()
                    .alpha(1)
                    .setDuration(175)
                    .start();
            activeImage.animate()
                    .alpha(0)
                    .scaleX(0.5f)
                    .scaleY(0.5f)
                    .setDuration(175)
                    .start();
        }
        active = false;
    }
}
