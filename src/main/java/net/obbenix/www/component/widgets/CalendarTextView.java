/*
 * Shows a month, day and weekday as one line of text built from string-array resources. Each
 * setter checks the range of its value, stores it with its display text and rebuilds the whole
 * line, so the line reflects the last valid call of each setter. The view hands itself to the
 * shared ClockCalendarUpdater while attached and clears that reference on detach. The constructors
 * start it at month 12, Monday, day 29.
 */
package net.obbenix.www.component.widgets;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

import net.obbenix.www.R;
import net.obbenix.www.component.ClockCalendarUpdater;
import net.obbenix.www.promotion.WidgetTextView;

/**
 * 获取并更新桌面月日
 *
 */
public class CalendarTextView extends WidgetTextView{

    private int month;
    private int week;
    private int day;

    private String monthName;
    private String weekName;
    private String dayText;

    public CalendarTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDate();
    }

    public CalendarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDate();
    }

    public CalendarTextView(Context context) {
        super(context);
        initDate();
    }

    /**
     * Called from every constructor. Each setter redraws, so the text is rebuilt three times here,
     * once after each value.
     */
    private void initDate(){
        setMonth(12);
        setWeek(Calendar.MONDAY);
        setDay(29);
    }

    public int getMonth() {
        return month;
    }

    public int getWeek() {
        return week;
    }

    public int getDay() {
        return day;
    }

    /**
     * @param month month in Calendar(month+1)
     */
    public void setMonth(int month){
        if(month < 1 || month > 12) return;
        this.month = month;
        // The array is indexed by the month number itself, 1 to 12, so it needs at least 13
        // entries. If it is shorter, monthName keeps its previous value while month still changes.
        String[] monthTexts = getResources().getStringArray(R.array.month);

        if(null != monthTexts && monthTexts.length > month){
            monthName = monthTexts[month];
        }
        updateText();
    }

    public void setWeek(int week) {
        // Calendar.SUNDAY is 1 and SATURDAY is 7, so entry 0 of the week array is never a day
        // name; updateText reads that entry as the layout selector.
        if(week < Calendar.SUNDAY || week > Calendar.SATURDAY) return;
        this.week = week;
        String[] weekTexts = getResources().getStringArray(R.array.week);
        if(null != weekTexts && weekTexts.length > week){
            weekName = weekTexts[week];
        }
        updateText();
    }

    public void setDay(int day) {
        if(day < 1 || day > 31) return;
        this.day = day;
        dayText = String.valueOf(day);
        updateText();
    }

    private void updateText() {
        StringBuilder builder = new StringBuilder();
        // The first week entry picks the order. For month 12, day 29, Monday: if it is 周, the text
        // is month, day, two spaces, weekday. If it is IndiaWeek, it is weekday, comma, day, two
        // spaces, month. Otherwise it is weekday, two spaces, month, a dot, day.
        String[] calendarText = getResources().getStringArray(R.array.week);
        String str = calendarText[0];
        if (str.equals("周")) {
            //month day  week
            builder.append(monthName).append(dayText).append("  ").append(weekName);
        } else if (str.equals("IndiaWeek")) {
           //Mon, 08  sep
            builder.append(weekName).append(", ").append(dayText).append("  ").append(monthName);
        } else {
            //Mon  sep.28
            builder.append(weekName).append("  ").append(monthName).append(".").append(dayText);
        }

        setText(builder.toString());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ClockCalendarUpdater.getInstance().setCalendarTextView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ClockCalendarUpdater.getInstance().setCalendarTextView(null);
    }
}
