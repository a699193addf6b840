/*
 * Shows a five-day forecast as a row of equal-width day columns, each with a weekday label,
 * condition icon and high/low temperatures, and draws a white chart of the highs and lows over
 * them. refreshView stores the temperatures and sets the texts. onLayout turns the stored
 * temperatures into chart coordinates between the first column's high and low labels, and
 * dispatchDraw paints points and lines on top of the children. clear hides the chart, and touches
 * that move beyond a small slop never reach the children.
 */
package com.obbenix.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbenix.library.ScreenUtils;
import com.obbenix.weather.WeatherData;
import com.obbenix.weather.R;
import com.obbenix.weather.WeatherSettings;
import com.obbenix.weather.WeatherUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Weather forecast, currently include week thumbnail and temperature line chart
 */
public class ForecastView extends LinearLayout
{
    /**
     * All these parallel arrays are indexed by column 0..4, and max, min and every loop assume
     * exactly five entries.
     */
    private View[] dayViews = new View[5];
    private TextView[] dayTitles = new TextView[5];
    private ImageView[] dayIcons = new ImageView[5];
    private TextView[] highTempViews = new TextView[5];
    private TextView[] lowTempViews = new TextView[5];
    private int[] highTemps = new int[5];
    private int[] lowTemps = new int[5];
    private int[] centerXs = new int[5];
    private int[] highYs = new int[5];
    private int[] lowYs = new int[5];

    private Paint pointPaint;
    private Paint linePaint;
    private Path highPath;
    private Path lowPath;

    /**
     * This is the vertical chart band in pixels, set in onLayout to 15dp below the first high
     * label down to 15dp above the first low label.
     */
    private int topBound = 0;
    private int bottomBound = 0;
    /**
     * Set in onLayout once the temperatures span a nonzero range, and stays true until clear() is
     * called.
     */
    private boolean hasChart = false;

    private float downX = 0;
    private float downY = 0;
    /**
     * Converted to pixels on each touch event, and checked on each axis separately.
     */
    private float touchSlop = 3f; // in dp

    public ForecastView(Context context)
    {
        super(context);
        initViews();
    }

    public ForecastView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public ForecastView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews()
    {
        setOrientation(HORIZONTAL);
        String[] weekThumbnails = getContext().getResources().getStringArray(R.array.weather_week_thumbnail);
        int todayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); // SUNDAY --> 1, WEDNESDAY --> 4
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < 5; i++)
        {
            View dayView = layoutInflater.inflate(R.layout.forecast_day, null);
            // Width 0 with weight 1 splits the row evenly among the five columns, so their centre
            // x values are evenly spaced.
            LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            dayViews[i] = dayView;
            dayTitles[i] = (TextView) dayView.findViewById(R.id.day_title);
            dayIcons[i] = (ImageView) dayView.findViewById(R.id.day_icon);
            highTempViews[i] = (TextView) dayView.findViewById(R.id.day_high);
            lowTempViews[i] = (TextView) dayView.findViewById(R.id.day_low);
            addView(dayView, lp);

            // the first entry uses index 7, the following days map to 0-based weekday indexes
            int day = i == 0 ? 7 : (todayOfWeek + i - 1) % 7;
            // weekThumbnails needs at least eight entries. With todayOfWeek 4, columns 1..4 get
            // indexes 4, 5, 6 and 0, wrapping by the modulo.
            dayTitles[i].setText(weekThumbnails[day]);
        }
        linePaint = new Paint();
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(ScreenUtils.dpToPx(1f));

        pointPaint = new Paint();
        pointPaint.setColor(0xFFFFFFFF);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setStrokeWidth(ScreenUtils.dpToPx(6f));

        highPath = new Path();
        lowPath = new Path();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        for(int i = 0; i < 5; i++)
        {
            // Column centres come from the laid-out children, so they are only valid after
            // super.onLayout has run.
            centerXs[i] = (dayViews[i].getLeft() + dayViews[i].getRight()) / 2;
        }

        topBound = highTempViews[0].getBottom() + ScreenUtils.dpToPx(15f);
        bottomBound = lowTempViews[0].getTop() - ScreenUtils.dpToPx(15f);
        int maxTemp = max(highTemps);
        int minTemp = min(lowTemps);

        // When all values are equal, including the initial zeros before any refresh, the range is
        // zero and the ratio would divide by zero, so no chart is computed.
        if (maxTemp > minTemp)
        {
            hasChart = true;
            // Temperatures map linearly so that minTemp sits on bottomBound and maxTemp on
            // topBound. For example, a band from 100 to 200px and temperatures 10..30 give a ratio
            // of 5, so 30 lands at y 100 and 10 at y 200.
            float ratio = (bottomBound - topBound)/ (float)(maxTemp - minTemp);
            for (int i = 0; i < 5; i++)
            {
                highYs[i] = bottomBound - (int)((highTemps[i] - minTemp) * ratio);
                lowYs[i] = bottomBound - (int)((lowTemps[i] - minTemp) * ratio);
            }

            // generate smooth path
            highPath.moveTo(centerXs[0], highYs[0]);
            for (int i = 1; i < 5; i ++)
            {
                // Each segment is a quadratic curve whose control point sits at the midpoint,
                // shifted up by a quarter of the rise between the two points.
                float cx = (centerXs[i] + centerXs[i - 1]) / 2;
                float cy =  ((highYs[i] + highYs[i - 1]) / 2) - ((highYs[i] - highYs[i - 1]) / 4);
                highPath.quadTo(cx, cy, centerXs[i], highYs[i]);
            }

            lowPath.moveTo(centerXs[0], lowYs[0]);
            for (int i = 1; i < 5; i ++)
            {
                float cx = (centerXs[i] + centerXs[i - 1]) / 2;
                float cy =  ((lowYs[i] + lowYs[i - 1]) / 2) - ((lowYs[i] - lowYs[i - 1]) / 4);
                lowPath.quadTo(cx, cy, centerXs[i], lowYs[i]);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The chart is painted after the children so it appears above the day columns.
        super.dispatchDraw(canvas);
        if (hasChart)
        {
            for (int i =0; i < 5; i++)
            {
                canvas.drawPoint(centerXs[i], highYs[i], pointPaint);
                if (i < 4)
                {
                    // Only the first four points start a segment, each joining column i to column
                    // i+1.
                    canvas.drawLine(centerXs[i], highYs[i], centerXs[i+1], highYs[i+1], linePaint);
                }
                canvas.drawPoint(centerXs[i], lowYs[i], pointPaint);
                if (i < 4)
                {
                    canvas.drawLine(centerXs[i], lowYs[i], centerXs[i+1], lowYs[i+1], linePaint);
                }
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float evX = ev.getX();
        float evY = ev.getY();

        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            downX = evX;
            downY = evY;
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Once the finger has moved more than the slop on either axis from the down point,
            // later moves and the up are reported as unhandled without calling super. Neither the
            // children nor this view's own click handling see a drag.
            if (Math.abs(evX - downX) > ScreenUtils.dpToPx(touchSlop) || Math.abs(evY - downY) > ScreenUtils.dpToPx(touchSlop)) {
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the first five days. A missing or null entry keeps that day's previous icon, text and
     * chart values.
     */
    public void refreshView(WeatherData.ForecastResult forecast)
    {
        ArrayList<WeatherData.DailyForecast> days = forecast.days;
        if (days != null)
        {
            boolean isCelsius = WeatherSettings.getTemperatureUnit(getContext());
            // Only the first five days are used, and a shorter list updates just that many
            // columns.
            for (int i = 0; i < Math.min(5, days.size()); i++)
            {
                WeatherData.DailyForecast day = days.get(i);
                if (day != null)
                {
                    dayIcons[i].setImageResource(WeatherUtils.getConditionResId(day.icon));
                    int maxTemp;
                    int minTemp;
                    if (isCelsius)
                    {
                        // Only a unit of F, in any case, is taken as Fahrenheit. Any other unit is
                        // treated as Celsius and converted when the setting asks for Fahrenheit.
                        if (day.unit.equalsIgnoreCase("F")) {
                            maxTemp = WeatherUtils.fahrenheitToCelsius(day.maxTemp);
                            minTemp = WeatherUtils.fahrenheitToCelsius(day.minTemp);
                        } else {
                            maxTemp = day.maxTemp;
                            minTemp = day.minTemp;
                        }
                    }
                    else
                    {
                        if (day.unit.equalsIgnoreCase("F")) {
                            maxTemp = day.maxTemp;
                            minTemp = day.minTemp;
                        } else {
                            maxTemp = WeatherUtils.celsiusToFahrenheit(day.maxTemp);
                            minTemp = WeatherUtils.celsiusToFahrenheit(day.minTemp);
                        }
                    }

                    highTempViews[i].setText(String.valueOf(maxTemp)+"°");
                    lowTempViews[i].setText(String.valueOf(minTemp)+"°");
                    // These values are stored for the next onLayout, which recomputes the chart
                    // positions from them.
                    highTemps[i] = maxTemp;
                    lowTemps[i] = minTemp;
                }
            }

        }
        invalidate();
    }

    public void clear()
    {
        // Only the chart and the temperature texts are cleared; icons, weekday labels and stored
        // temperatures are kept.
        hasChart = false;
        for (int i = 0; i < 5; i++)
        {
            highTempViews[i].setText("");
            lowTempViews[i].setText("");
        }
        invalidate();
    }

    /**
     * Scans indexes 0..4 only, so the array must hold at least five values.
     */
    public int max(int[] array) {
        int max = array[0];
        for (int i = 1; i < 5; i++) {
            if (array[i] > max) {
                max = array[i];
            }
        }
        return max;
    }

    /**
     * Uses the same five-entry scan as max, keeping the smallest value.
     */
    public int min(int[] array) {
        int min = array[0];
        for (int i = 1; i < 5; i++) {
            if (array[i] < min) {
                min = array[i];
            }
        }
        return min;
    }
}
