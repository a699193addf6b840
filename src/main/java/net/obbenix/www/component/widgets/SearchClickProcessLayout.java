/*
 * Lets touches reach its children only inside the bounds of the search view. Any event outside
 * those bounds is reported as unhandled, so it travels on to the views beneath.
 */
package net.obbenix.www.component.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import net.obbenix.www.R;

/**
 * 决定桌面卡片m页面的不同区域的点击否被处理
 */
public class SearchClickProcessLayout extends RelativeLayout{
    private View searchView = null;

    public SearchClickProcessLayout(Context context) {
        super(context);
    }

    public SearchClickProcessLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchClickProcessLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        searchView = findViewById(R.id.widget_search);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float touchX = ev.getX();
        float touchY = ev.getY();

        //如果点击的区域不在搜索栏，就不响应相应的事件，一直传递到底
        if ((touchX < searchView.getLeft()) ||
                (touchX > searchView.getRight()) ||
                (touchY < searchView.getTop()) ||
                (touchY > searchView.getBottom())) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
