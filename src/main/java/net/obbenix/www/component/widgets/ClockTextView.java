/*
 * Holds an hour and minute as zero-padded text and shows them as HH:MM. The setters only check and
 * store values; nothing on screen changes until refresh is called. The ClockCalendarUpdater can
 * make that call through the reference this view registers on attach and clears on detach.
 */
package net.obbenix.www.component.widgets;

import android.content.Context;
import android.util.AttributeSet;

import net.obbenix.www.component.ClockCalendarUpdater;
import net.obbenix.www.promotion.WidgetTextView;

/**
 * 获取并更新桌面系统时间
 *
 */
public class ClockTextView extends WidgetTextView{
    private int hour;
    private int minute;

    private String hourText;
    private String minuteText;

    public ClockTextView(Context context) {
        super(context);
    }

    public ClockTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHour(int hour){
        // Accepts 0 to 24 and writes 24 as 00. Single digits get a leading zero, so 7 becomes 07.
        // Out-of-range values are ignored and the old text stays.
        if(hour >= 0 && hour <= 24){
            this.hour = hour;
            if(this.hour == 24) hourText = "00";
            else hourText = String.valueOf(hour);
            if(hourText.length() == 1) hourText = "0"+hourText;
        }
    }

    public void setMinute(int minute){
        if(minute >= 0 && minute <= 59){
            this.minute = minute;
            minuteText = String.valueOf(minute);
            if(minuteText.length() == 1) minuteText = "0"+minuteText;
        }
    }

    public void refresh(){
        requestLayout();
        setText(hourText + ":" + minuteText);
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ClockCalendarUpdater.getInstance().setClockTextView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ClockCalendarUpdater.getInstance().setClockTextView(null);
    }
}
