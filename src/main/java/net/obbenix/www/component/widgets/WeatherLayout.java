/*
 * Shows the current city's weather icon, temperature and name, fed by CityManager's current
 * WeatherManager. Inflation puts in placeholder values and asks CityManager to refresh all cities.
 * Attaching reads whatever conditions and location are already stored, and while attached the view
 * listens on the Otto bus for WeatherEvents. Only conditions or city-switch events whose data
 * matches the current city's key redraw the three views.
 */
package net.obbenix.www.component.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbenix.weather.CityManager;
import com.obbenix.weather.WeatherData.CityLocation;
import com.obbenix.weather.WeatherData.CurrentConditions;
import com.obbenix.weather.WeatherEvent;
import com.obbenix.weather.WeatherEvent.EventType;
import com.obbenix.weather.WeatherManager;
import com.obbenix.weather.WeatherSettings;
import com.obbenix.weather.WeatherUtils;
import com.squareup.otto.Subscribe;

import net.obbenix.www.R;
import net.obbenix.www.service.BusProvider;

/**
 * 桌面天气的布局
 */
public class WeatherLayout extends RelativeLayout {
    private ImageView iconView;
    private TextView temperatureView;
    private TextView cityNameView;

    public WeatherLayout(Context context) {
        super(context);
    }

    public WeatherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.weather_icon);
        temperatureView = (TextView)findViewById(R.id.temperature);
        cityNameView = (TextView)findViewById(R.id.city_name);

        //显示默认值以防没有初始化过之前没有值
        iconView.setImageResource(WeatherUtils.getConditionResId(0));
        temperatureView.setText("N/A");

        // 刷新天气数据
        CityManager.getInstance(getContext()).refreshAll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //attach到窗口时注册到事件总线
        BusProvider.getBus().register(this);
        // Registering on attach and unregistering on detach limits bus events to the time the view
        // is in a window. Attach and events both read getCurrentWeather.
        // Without stored conditions, the defaults from onFinishInflate remain.
        WeatherManager wm = CityManager.getInstance(getContext()).getCurrentWeather();
        CurrentConditions currentConditions = wm.getConditions();
        //如果读取到天气，就更新显示它，否则等待更新通知
        if (currentConditions != null) {
            iconView.setImageResource(WeatherUtils.getConditionResId(currentConditions.icon));
            // A true temperature-unit setting selects the metric value, otherwise the imperial
            // one. For example, a metric value of 21 shows as 21°.
            int temp = WeatherSettings.getTemperatureUnit(getContext()) ? currentConditions.tempMetric
                    : currentConditions.tempImperial;
            temperatureView.setText(String.valueOf(temp) + "°");
        }
        CityLocation cityLocation = wm.getLocation();
        if (null != cityLocation) {
            cityNameView.setText(cityLocation.name);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //反注册
        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void loadEvent(WeatherEvent weEvent) {
        if (EventType.CONDITIONS == weEvent.type ||
                EventType.SWITCH_CITY == weEvent.type) {
            WeatherManager wm = CityManager.getInstance(getContext()).getCurrentWeather();
            CityLocation cityLocation = wm.getLocation();
            // The event's data is compared with the current city's key, so updates for other saved
            // cities are skipped. Events of other types never reach this point.
            if (!weEvent.data.equals(cityLocation.key)) {
                //这个事件不是当前城市的天气，忽略它
                return;
            }
            CurrentConditions currentConditions = wm.getConditions();
            //刷新显示
            if (null != iconView) {
                // Missing conditions fall back to the placeholder icon and N/A here. On attach, by
                // contrast, the values already shown are left in place.
                if (null != currentConditions) {
                    iconView.setImageResource(WeatherUtils.getConditionResId(currentConditions.icon));
                } else {
                    //若没有天气信息，显示默认的N/A
                    iconView.setImageResource(WeatherUtils.getConditionResId(0));
                }
            }
            if (null != temperatureView) {
                if (null != currentConditions) {
                    int temp = WeatherSettings.getTemperatureUnit(getContext()) ? currentConditions.tempMetric
                            : currentConditions.tempImperial;
                    temperatureView.setText(String.valueOf(temp) + "°");
                } else {
                    //若没有天气信息，显示默认的N/A
                    temperatureView.setText("N/A");
                }
            }
            if (null != cityNameView) {
                // The city name is set even when no conditions are stored.
                cityNameView.setText(cityLocation.name);
            }
        }
    }
}
