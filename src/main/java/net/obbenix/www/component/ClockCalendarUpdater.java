/*
 * A lazily created process-wide singleton that pushes the current time into a registered clock
 * view and the current date into a registered calendar view. Registering a view through either
 * setter runs an update at once with that view's context. update does nothing while neither view
 * is set.
 */
package net.obbenix.www.component;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

import net.obbenix.www.component.widgets.CalendarTextView;
import net.obbenix.www.component.widgets.ClockTextView;

public class ClockCalendarUpdater {
    private static ClockCalendarUpdater instance = null;

    private ClockTextView clockView = null;
    private CalendarTextView calendarView = null;

    private ClockCalendarUpdater() {}

    public static ClockCalendarUpdater getInstance() {
        if (instance == null) {
            instance = new ClockCalendarUpdater();
        }

        return instance;
    }

    public void update(Context context) {
        if (clockView != null || calendarView != null) {
            Calendar calendar = Calendar.getInstance();
            if (clockView != null) {
                boolean is24 = DateFormat.is24HourFormat(context);
                // In 12-hour mode Calendar.HOUR gives 0..11, so midnight and noon read 0 and are
                // shown as 12. At 13:05, HOUR is 1 and HOUR_OF_DAY is 13.
                int hour = calendar.get(Calendar.HOUR);
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                if (is24) {
                    clockView.setHour(hourOfDay);
                } else {
                    if (hour == 0) {
                        hour = 12;
                    }
                    clockView.setHour(hour);
                }
                int min = calendar.get(Calendar.MINUTE);
                clockView.setMinute(min);
                clockView.refresh();
            }

            if (calendarView != null) {
                int week = calendar.get(Calendar.DAY_OF_WEEK);
                // Calendar.MONTH counts from 0, so March becomes 3.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);
                // Each date field is pushed only when it differs from the value the view already
                // holds.
                if (week != calendarView.getWeek()) {
                    calendarView.setWeek(week);
                }

                if (month != calendarView.getMonth()) {
                    calendarView.setMonth(month);
                }

                if (day != calendarView.getDay()) {
                    calendarView.setDay(day);
                }
            }
        }
    }

    public void setClockTextView(ClockTextView tv) {
        clockView = tv;
        if (clockView != null) {
            update(clockView.getContext());
        }
    }

    public void setCalendarTextView(CalendarTextView tv) {
        calendarView = tv;
        if (calendarView != null) {
            update(calendarView.getContext());
        }
    }
}
