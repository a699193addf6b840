/*
 * Refreshes time-dependent parts of the launcher on every broadcast it receives, without
 * inspecting the intent. It updates the clock and calendar, lets the clean shortcut widget refresh
 * through onResume(), and has the local weather manager apply pending work. Each step whose widget
 * or weather manager is missing is skipped.
 */
package net.obbenix.www.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbenix.weather.CityManager;
import com.obbenix.weather.WeatherManager;

import net.obbenix.www.Launcher;
import net.obbenix.www.component.ClockCalendarUpdater;
import net.obbenix.www.component.Widget;

public class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ClockCalendarUpdater.getInstance().update(context);
        Widget cleanWidget = Launcher.getInstance().getWidgetFactory().getWidget("shortcut:clean");
        if(cleanWidget != null){
            cleanWidget.onResume();
        }
        WeatherManager manager = CityManager.getInstance(context).getLocalWeather();
        if(manager != null){
            manager.applyPending();
        }
    }
}
