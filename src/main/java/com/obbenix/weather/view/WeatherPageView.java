/*
 * Shows one city's weather: a location marker, the city name, the current temperature and
 * description, today's low~high range and a ForecastView. The layout must be inflated first,
 * because onFinishInflate looks up the children, wires the scroll and click listeners and builds
 * the background color animator that bindWeather relies on. bindWeather copies data from a
 * WeatherManager into the views and fades or sets the background to a temperature color. Scrolling
 * shrinks the temperature text, and clicking the temperature or forecast opens a web page for the
 * location and logs an analytics event.
 */
package com.obbenix.weather.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obbenix.weather.WeatherData;
import com.obbenix.weather.WeatherManager;
import com.obbenix.weather.R;
import com.obbenix.weather.WeatherSettings;
import com.obbenix.weather.WeatherUrls;
import com.obbenix.weather.WeatherUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Weather in one city
 */
public class WeatherPageView extends LinearLayout implements View.OnClickListener,ObservableScrollView.OnScrollListener
{
    /**
     * Set by bindWeather and read by onClick; it stays null until the first bind.
     */
    private WeatherManager weatherInfo;
    private ImageView locationIcon;
    private TextView cityName;
    private ObservableScrollView scrollView;
    private TextView temperatureText;

    private TextView descriptionText;
    private TextView temperatureScopeText;
    private ForecastView forecastView;

    /**
     * targetColor starts as the not-available color, so the first animated bind fades from it to
     * the temperature color; previousColor is the start color of the current fade.
     */
    private int targetColor;
    private int previousColor;
    private ValueAnimator colorAnimator;

    public WeatherPageView(Context context)
    {
        super(context);
    }

    public WeatherPageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WeatherPageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        locationIcon = (ImageView) findViewById(R.id.location_icon);
        cityName = (TextView) findViewById(R.id.city_name);
        scrollView = (ObservableScrollView) findViewById(R.id.sroll_view);
        scrollView.setOnScrollChangeListener(this);
        temperatureText = (TextView) findViewById(R.id.temperature);
        temperatureText.setOnClickListener(this);
        descriptionText = (TextView) findViewById(R.id.weather_decription);
        temperatureScopeText = (TextView) findViewById(R.id.temperature_scope);
        forecastView = (ForecastView) findViewById(R.id.forecast_layout);
        forecastView.setOnClickListener(this);
        targetColor = getResources().getColor(R.color.weather_not_available);
        colorAnimator = ValueAnimator.ofFloat(0, 1);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Reads the animator's own value, which runs from 0 to 1 over five seconds, and
                // repaints the background on each frame with the blend of the two stored colors.
                float fraction = (Float) colorAnimator.getAnimatedValue();
                int blendColor = blendColor(previousColor, targetColor, fraction);
                setBackgroundColor(blendColor);
            }
        });
        colorAnimator.setDuration(5000);
    }

    /**
     * Passing null leaves every view as it was. This must run after onFinishInflate, since it uses
     * the looked-up children.
     */
    public void bindWeather(WeatherManager weatherInfo, boolean animationEnable)
    {
        this.weatherInfo = weatherInfo;
        if (this.weatherInfo != null)
        {
            // The location marker is shown only when the location's success flag is set.
            if (this.weatherInfo.getLocation().success)
                locationIcon.setVisibility(View.VISIBLE);
            else
                locationIcon.setVisibility(View.GONE);
            String unknownStatus = getResources().getString(R.string.unknown_status);
            String cityNameText = this.weatherInfo.getLocation().name;
            if (TextUtils.isEmpty(cityNameText)) {
                cityName.setText(unknownStatus);
            } else {
                cityName.setText(cityNameText);
            }
            boolean isCelsius = WeatherSettings.getTemperatureUnit(getContext());

            WeatherData.CurrentConditions currConditions = this.weatherInfo.getConditions();
            if (currConditions != null)
            {
                // The current temperature is picked from the matching precomputed field rather
                // than converted.
                int temperature = isCelsius ? currConditions.tempMetric : currConditions.tempImperial;
                temperatureText.setText(temperature + "°");
                descriptionText.setText(currConditions.weatherText);

                // The background color always comes from the metric temperature and the day/night
                // flag, whatever unit is displayed.
                int temperatureColor = WeatherUtils.getTemperatureColorRes(currConditions.tempMetric, currConditions.isDayTime);
                int blendColor = getResources().getColor(temperatureColor);
                // The target moves forward even without animation, so a later animated bind fades
                // from the color shown now.
                previousColor = targetColor;
                targetColor = blendColor;
                if (animationEnable)
                {
                    // Starting only on a change avoids a five-second fade between identical
                    // colors.
                    if (previousColor != targetColor) {
                        colorAnimator.start();
                    }
                }
                else
                {
                    setBackgroundColor(blendColor);
                }
            }
            else
            {
                temperatureText.setText("N/A");
                descriptionText.setText(unknownStatus);
            }

            WeatherData.ForecastResult forecast = this.weatherInfo.getForecasts();
            // Today's range comes from the first forecast day; an empty or missing list clears the
            // range and the forecast chart.
            if (forecast != null && forecast.days != null && !forecast.days.isEmpty())
            {
                WeatherData.DailyForecast todaysFoecast = forecast.days.get(0);
                int maxTemp;
                int minTemp;
                if (isCelsius)
                {
                    // Uses the same unit rule as ForecastView.refreshView: only F counts as
                    // Fahrenheit, and the value is converted to the unit the setting asks for.
                    if (todaysFoecast.unit.equalsIgnoreCase("F")) {
                        maxTemp = WeatherUtils.fahrenheitToCelsius(todaysFoecast.maxTemp);
                        minTemp = WeatherUtils.fahrenheitToCelsius(todaysFoecast.minTemp);
                    } else {
                        maxTemp = todaysFoecast.maxTemp;
                        minTemp = todaysFoecast.minTemp;
                    }
                }
                else
                {
                    if (todaysFoecast.unit.equalsIgnoreCase("F")) {
                        maxTemp = todaysFoecast.maxTemp;
                        minTemp = todaysFoecast.minTemp;
                    } else {
                        maxTemp = WeatherUtils.celsiusToFahrenheit(todaysFoecast.maxTemp);
                        minTemp = WeatherUtils.celsiusToFahrenheit(todaysFoecast.minTemp);
                    }
                }

                // The low comes first, for example 12°~25°.
                String scope = minTemp + "°~" + maxTemp + "°";
                temperatureScopeText.setText(scope);
                forecastView.refreshView(forecast);
            }
            else
            {
                temperatureScopeText.setText("");
                forecastView.clear();
            }
        }
    }

    @Override
    public void onScrolled(View view, int l, int t, int oldl, int oldt) {
        // Applies a parallax to the temperature text. For scroll offsets between 0 and half its
        // height, it moves down by half the offset and shrinks; for example, height 200 and t 50
        // give a translation of 25 and a scale of 0.75.
        int maxScrollY = temperatureText.getHeight();
        int half = maxScrollY / 2;
        // Outside that range, the last applied translation and scale stay as they were.
        if (t > 0 && t < half) {
            float factor = 1 - ((float) t / maxScrollY);
            temperatureText.setTranslationY(t / 2);
            temperatureText.setScaleX(factor);
            temperatureText.setScaleY(factor);
        }
    }

    /**
     * Blend C1 and C2 with a given ratio.
     *
     * @param color1 The first color.
     * @param color2 The second color.
     * @param ratio  The ratio to blend (0.0 ~ 1.0).
     * @return int The blended color.
     */
    private int blendColor(int color1, int color2, float ratio) {
        // Each channel is a linear mix truncated to an int; for example, red going from 255 to 0
        // at ratio 0.25 gives 191. Alpha is dropped, so the result is opaque.
        float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio);
        float g = (Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio);
        float b = (Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    @Override
    public void onClick(View v) {
        // Nothing to open until a weather has been bound.
        if (weatherInfo == null) {
            return;
        }
        int id = v.getId();
        Map<String, String> event = new HashMap<String, String>();
        if (id == R.id.temperature) {
            String url = WeatherUrls.conditionsPageUrl(getContext(), weatherInfo.getLocation());
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            // The page opens only if some installed activity can handle the view intent, but the
            // analytics event is logged either way.
            if (intent.resolveActivity(getContext().getPackageManager()) != null)
            {
                getContext().startActivity(intent);
            }
            Map<String,String> FlurryParam = new HashMap<String, String>();
            FlurryParam.put("Click_pos", "Temperature");
            FlurryAgent.logEvent("Weather - click accu detail", FlurryParam);
            event.put("Position", "Temperature");
        } else if (id == R.id.forecast_layout) {
            String url = WeatherUrls.dailyForecastPageUrl(getContext(), weatherInfo.getLocation());
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            if (intent.resolveActivity(getContext().getPackageManager()) != null)
            {
                getContext().startActivity(intent);
            }
            Map<String,String> FlurryParam = new HashMap<String, String>();
            FlurryParam.put("Click_pos", "Chart");
            FlurryAgent.logEvent("Weather - click accu detail", FlurryParam);
            event.put("Position", "Chart");
        }
    }
}
