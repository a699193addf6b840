/*
 * Shows each city's weather as a page of a ViewPager, with CityManager as the shared source of the
 * city list and the current index. Paging, or coming back from the editor, makes a city current
 * and announces it on the Otto bus. WeatherEvents from the managers make every live page rebind.
 * The activity joins the bus in onCreate and leaves it in onDestroy; refreshAll runs after
 * joining, so the events it triggers find the activity registered.
 */
package com.obbenix.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obbenix.weather.view.WeatherPageView;
import com.squareup.otto.Subscribe;

import net.obbenix.www.service.BusProvider;

/**
 * The weather screen: one page per city of CityManager. The button opens CityEditorActivity,
 * whose result code holds its change bits (0x8: a city was picked, extra "index").
 */
public class WeatherActivity extends Activity implements View.OnClickListener {

    private static final int REQUEST_EDIT_CITIES = 1;

    private CityManager cityManager;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        cityManager = CityManager.getInstance(this);

        pager = (ViewPager) findViewById(R.id.weather_pager);
        pager.setAdapter(new CityPagerAdapter());
        // Set before the listener is added, so showing the stored city at start does not run
        // selectCity.
        pager.setCurrentItem(cityManager.getCurrentIndex());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                selectCity(page);
            }
        });
        findViewById(R.id.edit_cities).setOnClickListener(this);

        BusProvider.getBus().register(this);
        cityManager.refreshAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onClick(View v) {
        startActivityForResult(new Intent(this, CityEditorActivity.class), REQUEST_EDIT_CITIES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes of 0 or below mean there is nothing to apply; RESULT_CANCELED is 0 and
        // RESULT_OK is -1.
        if (requestCode != REQUEST_EDIT_CITIES || resultCode <= 0) {
            return;
        }
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page, so added,
        // removed or reordered cities appear.
        pager.getAdapter().notifyDataSetChanged();
        cityManager.refreshAll();
        int page = cityManager.getCurrentIndex();
        // Bit 0x8 means a city was picked: a result code of 9 (0x8|0x1) jumps to the extra index,
        // while 3 keeps the current index.
        if ((resultCode & 0x8) != 0 && data != null) {
            page = data.getIntExtra("index", 0);
        }
        selectCity(page);
        // Jumps without animation; if the page changes, the listener calls selectCity again with
        // the same index.
        pager.setCurrentItem(page, false);
    }

    /**
     * Makes the city current, so the clock widget shows it (in the chosen unit) too.
     */
    private void selectCity(int city) {
        cityManager.setCurrentIndex(city);
        // A city with no key yet, such as a local entry still locating, becomes current without an
        // event.
        String key = cityManager.getCurrentWeather().getLocation().key;
        if (key != null) {
            WeatherEvent event = new WeatherEvent();
            event.type = WeatherEvent.EventType.SWITCH_CITY;
            event.data = key;
            BusProvider.getBus().post(event);
        }
    }

    @Subscribe
    public void loadEvent(WeatherEvent event) {
        // Only the pages the pager has attached are rebound, each through the WeatherManager in
        // its tag, with true where instantiateItem passes false.
        for (int i = 0; i < pager.getChildCount(); i++) {
            WeatherPageView page = (WeatherPageView) pager.getChildAt(i);
            page.bindWeather((WeatherManager) page.getTag(), true);
        }
    }

    private class CityPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return cityManager.getWeathers().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is tagged with its WeatherManager so that loadEvent can rebind it without
            // knowing its position.
            WeatherPageView page = (WeatherPageView) getLayoutInflater().inflate(R.layout.weather_page, container, false);
            WeatherManager weather = cityManager.getWeathers().get(position);
            page.setTag(weather);
            page.bindWeather(weather, false);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
