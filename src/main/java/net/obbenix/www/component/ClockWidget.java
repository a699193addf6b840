/*
 * Provides the clock-and-weather home-screen widget. setLauncher caches the inflater,
 * AppWidgetManager and workspace, and must run before attachTo. attachTo inflates the layout once,
 * and a tap goes to the weather screen or to openClock depending on the click zone that
 * ClockClickProcessLayout reports. Each branch logs an analytics event. openClock tries
 * progressively looser ways to find a clock app and does nothing if all of them fail.
 */
package net.obbenix.www.component;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.AlarmClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.obbenix.weather.WeatherActivity;

import java.net.URISyntaxException;
import java.util.ArrayList;

import net.obbenix.www.ModelItemInfo;
import net.obbenix.www.Launcher;
import net.obbenix.www.LauncherModel;
import net.obbenix.www.R;
import net.obbenix.www.ShortcutInfo;
import net.obbenix.www.Workspace;
import net.obbenix.www.component.widgets.ClockClickProcessLayout;

public class ClockWidget extends Widget {
    private View view;
    private AppWidgetManager appWidgetManager;
    private Launcher launcher;
    private Workspace workspace;
    private LayoutInflater inflater;

    @Override
    public void setLauncher(Launcher l) {
        this.launcher = l;
        inflater = LayoutInflater.from(l);
        appWidgetManager = AppWidgetManager.getInstance(launcher);
        workspace = launcher.getWorkspace();
    }

    @Override
    public void attachTo(ViewGroup parent, ShortcutInfo projectInfo) {
        // Only the first call inflates. Later calls return without touching the view, so a new
        // projectInfo is not tagged.
        if(view == null){
            view = inflater.inflate(R.layout.time_weather_layout, parent, false);
            view.setTag(projectInfo);//attach desktop projectInfo to view
            // register the long click listener
            view.setOnLongClickListener(launcher);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zone 18 opens the weather screen, and every other zone value opens the
                    // clock.
                    if(((ClockClickProcessLayout) v).getClickZone() == 18){
                        Intent intent = new Intent(launcher, WeatherActivity.class);
                        launcher.startActivity(intent);
                        FlurryAgent.logEvent("Weather widget - tap weather");
                    }else{
                        openClock();
                        FlurryAgent.logEvent("Weather widget - tap clock");
                    }
                }
            });
        }
    }

    /**
     * Tries, in order, the stock desk clock component if it resolves, then on KitKat and later any
     * handler of ACTION_SHOW_ALARMS, then the app scan below. Each step returns after a successful
     * start.
     */
    public void openClock() {
        PackageManager packageManager = launcher.getPackageManager();

        final Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("com.android.deskclock","com.android.deskclock.DeskClock"));
        // Resolving first means startActivity is only called when the component exists, which
        // avoids ActivityNotFoundException.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            launcher.startActivity(intent);
        } else {
            // ACTION_SHOW_ALARMS exists only from API 19, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final Intent clock = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                ComponentName clockComponent = clock.resolveActivity(packageManager);
                if (clockComponent != null) {
                    launcher.startActivity(clock);
                    return;
                }
            }
            // no clock activity resolved, launch the first app whose launch uri mentions a clock
            final ArrayList<ModelItemInfo> applications = LauncherModel.allApps;
            // The match is a case-insensitive substring test on the whole URI. The first match
            // that resolves is started. A URI that fails to parse is logged and skipped.
            if (applications != null && applications.size() > 0) {
                for (ModelItemInfo app : applications) {
                    if (app.intentUri != null &&
                            app.intentUri.toString().toLowerCase().contains("clock")) {
                        try {
                            Intent appIntent = Intent.parseUri(app.intentUri.toString(), 0);
                            ComponentName appComponent = appIntent.resolveActivity(packageManager);
                            if (appComponent != null) {
                                launcher.startActivity(appIntent);
                                return;
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }



        }
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * view and workspace are kept, so a later attachTo keeps returning the same view.
     */
    @Override
    public void release() {
        launcher = null;
        inflater = null;
    }
}
