package net.obbenix.www.component.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.obbenix.www.R;

/**
 * 根据点击区域（中间的大区域和右上角weather区域）跳到不同的页面
 */
public class ClockClickProcessLayout extends RelativeLayout {
    private LinearLayout centerLayout;
    private RelativeLayout timeLayout;
    private RelativeLayout weatherLayout;
    private int clickZone;

    public ClockClickProcessLayout(Context context) {
        super(context);
    }

    public ClockClickProcessLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockClickProcessLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        centerLayout = (LinearLayout) findViewById(R.id.center);
        timeLayout = (RelativeLayout) findViewById(R.id.widget_time);
        weatherLayout = (RelativeLayout) findViewById(R.id.widget_weather);
        // 17: time zone, 18: weather zone
        clickZone = 17;
    }

    /**
     * A touch that goes down outside centerLayout returns false without reaching the children, so
     * it goes on to the views below; the later events of a touch that went down inside still reach
     * them. Inside it, the zone is recorded before the children handle the event, so getClickZone
     * reflects the latest touch inside, whether DOWN, MOVE or UP.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float touchX = ev.getX();
        float touchY = ev.getY();
        float weatherRelX, weatherRelY;
        boolean bRet = false;

        if ((touchX < centerLayout.getLeft()) ||
                (touchX > centerLayout.getRight()) ||
                (touchY < centerLayout.getTop()) ||
                (touchY > centerLayout.getBottom())) {
            bRet = ev.getActionMasked() != MotionEvent.ACTION_DOWN && super.dispatchTouchEvent(ev);
        } else {
            // weatherLayout's bounds are relative to centerLayout, so the touch is converted
            // first: touch x 300 with center left 20 gives 280. Outer bounds are inclusive and
            // weather bounds strict, so a touch exactly on the weather edge counts as the time
            // zone.
            weatherRelX = touchX - centerLayout.getLeft();
            weatherRelY = touchY - centerLayout.getTop();
            if ((weatherRelX > weatherLayout.getLeft()) &&
                    (weatherRelX < weatherLayout.getRight()) &&
                    (weatherRelY > weatherLayout.getTop()) &&
                    (weatherRelY < weatherLayout.getBottom())) {
                clickZone = 18;
            } else {
                clickZone = 17;
            }
            bRet = super.dispatchTouchEvent(ev);
        }
        return bRet;
    }

    public int getClickZone() {
        return clickZone;
    }

    //because perhaps padding change,adjust padding top to zero
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, 0, right, bottom);
    }
}
