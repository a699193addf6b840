/*
 * Lets the user manage the weather city list: search and add cities, drag to reorder, swipe right
 * to delete, turn auto location on or off, switch the temperature unit, or pick a city to return
 * to. Each text edit in the search field calls WeatherService.searchCities, and netListener feeds
 * the parsed results to CityListAdapter, which shows a waiting, results or no-match state.
 * CityAdapter rebuilds its rows from CityManager's weathers and always adds one unit-switcher row
 * after the cities. Every change ORs a bit into resultFlags, which is handed to setResult when
 * leaving. WeatherEvent CONDITIONS events received over the bus refresh the list between onCreate
 * and onDestroy.
 */
package com.obbenix.weather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obbenix.weather.callback.NetListener;
import com.obbenix.weather.WeatherData.CityLocation;
import com.obbenix.weather.WeatherData.CurrentConditions;
import com.obbenix.weather.util.CacheStore;
import com.obbenix.weather.view.FilterRecyclerView;
import com.squareup.otto.Subscribe;

import net.obbenix.www.service.BusProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CityEditorActivity extends AppCompatActivity implements OnClickListener {
    private View backButton = null;
    private View cancelButton = null;
    private EditText cityInput = null;
    private ListView searchResultList = null;
    private CityListAdapter searchAdapter = null;
    private Switch locationSwitch = null;
    private RecyclerView citiesRecyclerView = null;
    private CityAdapter citiesAdapter = null;
    private NetListener netListener = null;
    private OnItemClickListener cityClickListener = null;
    private OnItemClickListener unitClickListener = null;

    /**
     * Bits for setResult: 0x1 city added or auto location turned on, 0x2 city removed or auto
     * location turned off, 0x4 reordered, 0x8 city chosen, 0x10 unit toggled. While it stays 0,
     * leaving sets no result.
     */
    private int resultFlags = 0;
    /**
     * Written only by the location switch listener, so it stays false until the switch changes on
     * this screen, even if auto position was already on at start; onMove uses it to pick
     * weatherEndPosition.
     */
    private boolean autoLocation;

    /**
     * Display snapshot of one WeatherManager; color and temperature stay 0 when that city has no
     * conditions yet.
     */
    private class CityItem {
        public String name;
        public boolean location;
        public int color;
        public int temperature;
    }

    /**
     * Kept in the row's tag so getView can rebind a recycled result row without calling
     * findViewById again.
     */
    class CityItemHolder {
        public TextView nameView;
    }

    /**
     * Forwards row taps to clickListener through the OnItemClickListener interface, passing a null
     * parent and id 0 because only the position is used.
     */
    private class CityViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
        public View rootView;
        public TextView cityNameView;
        public ImageView locationIcon;
        public TextView temperatureView;

        public OnItemClickListener clickListener;

        public CityViewHolder(View v) {
            super(v);
            rootView = v;
            rootView.setOnClickListener(this);
            cityNameView = (TextView) v.findViewById(R.id.city_name);
            locationIcon = (ImageView) v.findViewById(R.id.location_icon);
            temperatureView = (TextView) v.findViewById(R.id.temperature);
        }

        @Override
        public void onClick(View v) {
            // RecyclerView reports NO_POSITION (-1) for a row that is being removed, and that
            // value is passed on unchanged.
            int pos = getAdapterPosition();
            if (clickListener != null) {
                clickListener.onItemClick(null, v, pos, 0);
            }
        }
    }

    /**
     * Holder for the single unit-switcher row; it forwards taps the same way CityViewHolder does.
     */
    private class TemperatureViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
        public View rootView;
        public TextView celsiusView;
        public TextView fahrenheitView;

        public OnItemClickListener clickListener;

        public TemperatureViewHolder(View v) {
            super(v);
            rootView = v;
            rootView.setOnClickListener(this);
            celsiusView = (TextView) v.findViewById(R.id.celsius);
            fahrenheitView = (TextView) v.findViewById(R.id.fahrenheit);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (clickListener != null) {
                clickListener.onItemClick(null, v, pos, 0);
            }
        }
    }

    /**
     * Rows 0..size-1 are cities (view type 0) and the last row is the unit switcher (view type 1).
     */
    private class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<CityItem> items;

        public CityAdapter(List<WeatherManager> weathers) {
            refresh(weathers);
        }

        /**
         * Clears and refills the same list instance, so SwipeDragCallback's direct reads of items
         * stay valid; the caller must notify the adapter afterwards.
         */
        public void refresh(List<WeatherManager> weathers) {
            if (items == null) {
                items = new ArrayList<>();
            }

            items.clear();
            if (weathers != null && !weathers.isEmpty()) {
                CityItem item;
                CurrentConditions conditions;

                for (WeatherManager weather : weathers) {
                    item = new CityItem();
                    // A resolved location marks the auto-location city; onMove and onSwiped give
                    // it special handling only when it sits at index 0.
                    item.location = weather.getLocation().resolved;
                    item.name = weather.getLocation().name;
                    conditions = weather.getConditions();
                    if (conditions != null) {
                        // true means metric. onBindViewHolder reads the setting the same way, so
                        // the shown number and the highlighted unit always agree.
                        if (WeatherSettings.getTemperatureUnit(CityEditorActivity.this)) {
                            item.temperature = conditions.tempMetric;
                        } else {
                            item.temperature = conditions.tempImperial;
                        }
                        // The background always comes from the metric temperature and day/night,
                        // so switching units does not change a row's color.
                        item.color = CityEditorActivity.this.getResources().getColor(WeatherUtils.getTemperatureColorRes(conditions.tempMetric, conditions.isDayTime));
                    }
                    items.add(item);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            if (viewType == 0) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cities_weather, parent, false);
                CityViewHolder h = new CityViewHolder(v);
                holder = h;
                // The listener is captured when the holder is created, so cityClickListener and
                // unitClickListener must be set before the RecyclerView first creates rows.
                h.clickListener = cityClickListener;
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_temperature_switcher, parent, false);
                TemperatureViewHolder h = new TemperatureViewHolder(v);
                holder = h;
                h.clickListener = unitClickListener;
                v.setTag(FilterRecyclerView.FILTER_TAG);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            if (getItemViewType(position) == 0) {
                CityItem item = items.get(position);
                CityViewHolder holder = (CityViewHolder) h;
                // A row without a name shows the unknown-status text and "N/A" in place of a
                // temperature.
                if (TextUtils.isEmpty(item.name)) {
                    holder.cityNameView.setText(CityEditorActivity.this.getResources().getString(R.string.unknown_status));
                    holder.temperatureView.setText("N/A");
                } else {
                    holder.cityNameView.setText(item.name);
                    // For example, 21 is shown as "21°".
                    holder.temperatureView.setText(String.valueOf(item.temperature) + "\u00B0");
                }
                if (item.location) {
                    holder.locationIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.locationIcon.setVisibility(View.GONE);
                }
                holder.rootView.setBackgroundColor(item.color);
            } else {
                TemperatureViewHolder holder = (TemperatureViewHolder) h;
                // The active unit is drawn in the normal color and the other one is dimmed.
                int colorNormal = CityEditorActivity.this.getResources().getColor(R.color.weather_color_normal);
                int colorDim = CityEditorActivity.this.getResources().getColor(R.color.input_text_color);
                boolean celsius = WeatherSettings.getTemperatureUnit(CityEditorActivity.this);

                if (celsius) {
                    holder.celsiusView.setTextColor(colorNormal);
                    holder.fahrenheitView.setTextColor(colorDim);
                } else {
                    holder.fahrenheitView.setTextColor(colorNormal);
                    holder.celsiusView.setTextColor(colorDim);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the unit switcher, so an empty city list still shows one row.
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 cities, positions 0 to 2 are type 0 and position 3 is type 1.
            return position < items.size() ? 0 : 1;
        }
    }

    /**
     * Search results for the input field. mode 0 means waiting, 1 means results and 2 means no
     * match; modes 0 and 2 show a single placeholder row.
     */
    private class CityListAdapter extends BaseAdapter {
        private List<String> cityNames;
        Map<String, CityLocation> cities;

        private int mode = 0;

        private LayoutInflater inflater;

        public CityListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Empties the previous map and name list in place before adopting the caller's map by
         * reference, so a map passed earlier is cleared too. A null or empty map leaves the old
         * fields in place, but they are already empty, and switches to no match.
         */
        public void setCities(Map<String, CityLocation> cities) {
            if (this.cities != null) {
                this.cities.clear();
            }
            if (cityNames != null) {
                cityNames.clear();
            }

            if (cities != null && cities.size() > 0) {
                this.cities = cities;
                this.cityNames = toNameList(this.cities);
                mode = 1;
            } else {
                mode = 2;
            }
            notifyDataSetChanged();
        }

        /**
         * Any mode other than 1 drops the stored results, so getCount falls back to the single
         * placeholder.
         */
        public void setMode(int mode) {
            this.mode = mode;
            if (this.mode != 1) {
                if (this.cities != null) {
                    this.cities.clear();
                }
                if (cityNames != null) {
                    cityNames.clear();
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (mode == 1) {
                return cityNames != null ? cityNames.size() : 0;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            // Because getItemViewType returns mode, ListView recycles views only within the same
            // mode, and getView can inflate only when no view is given.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return mode;
        }

        @Override
        public Object getItem(int position) {
            // Placeholder rows and out-of-range positions return null, which the click handler
            // treats as nothing to add.
            if (mode == 1 && cityNames != null && position >= 0 && position < cityNames.size()) {
                String name = cityNames.get(position);
                if (!TextUtils.isEmpty(name) && cities != null && cities.size() > 0) {
                    return cities.get(name);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            if (view == null) {
                if (mode == 1) {
                    view = inflater.inflate(R.layout.item_city_selected, group, false);

                    CityItemHolder holder = new CityItemHolder();
                    holder.nameView = (TextView) view.findViewById(R.id.city_item_name);
                    view.setTag(holder);
                } else if (mode == 0) {
                    view = inflater.inflate(R.layout.item_city_waiting, group, false);
                } else {
                    view = inflater.inflate(R.layout.item_city_no_match, group, false);
                }
            }
            // Only results rows carry a CityItemHolder tag; placeholder layouts are returned as
            // inflated.
            if (mode == 1 && cityNames != null && position < cityNames.size()) {
                String name = cityNames.get(position);
                Object obj = view.getTag();
                if (obj != null && obj instanceof CityItemHolder) {
                    CityItemHolder holder = (CityItemHolder) obj;
                    holder.nameView.setText(name);
                }
            }
            return view;
        }
    }

    /**
     * Shows the cancel button while there is text. Every completed edit with text starts a new
     * search and shows the waiting row; emptying the field hides the list.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            if (cs.length() > 0) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable cs) {
            String query = cs.toString();
            if (query.length() > 0) {
                searchResultList.setVisibility(View.VISIBLE);
                searchAdapter.setMode(0); //Waiting
                // Results arrive through netListener, which is assigned in onCreate after the
                // watcher is attached; it is in place before the user can type.
                WeatherService.searchCities(CityEditorActivity.this, query, netListener);
            } else {
                searchResultList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drag up or down reorders cities and swipe right deletes them; the directions are passed in
     * from initViews.
     */
    private class SwipeDragCallback extends ItemTouchHelper.SimpleCallback {
        public SwipeDragCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder sourceHolder, RecyclerView.ViewHolder targetHolder) {
            int sourcePosition = sourceHolder.getAdapterPosition();
            int targetPosition = targetHolder.getAdapterPosition();
            boolean changed = false;
            int weatherEndPosition;
            // With auto location off, weatherEndPosition is the switcher's index. With it on, it
            // is one past the last row, so only index 0 is locked.
            if (!autoLocation) {
                weatherEndPosition = citiesAdapter.items.size();
            } else {
                weatherEndPosition = citiesAdapter.items.size() + 1;
            }
            // The move passes when neither end is index 0 or weatherEndPosition, or when index 0
            // is not a location row. Example with a location row first, 3 cities and autoLocation
            // false: 2→1 is allowed, while 1→0 and 0→2 are refused.
            if ((sourcePosition != 0 && targetPosition != 0 && sourcePosition != weatherEndPosition && targetPosition != weatherEndPosition) || citiesAdapter.items.isEmpty() || !citiesAdapter.items.get(0).location) {
                if (targetPosition < citiesAdapter.items.size()) {
                    // A drag that starts on the switcher row (position == size) is rejected here,
                    // before CityManager is asked to move it.
                    if (citiesAdapter.items.size() == sourcePosition) {
                        return false;
                    }
                    // CityManager must accept the move first. If it refuses, the local list is
                    // left alone so both orders stay the same.
                    if (!CityManager.getInstance(CityEditorActivity.this).moveCity(sourcePosition, targetPosition)) {
                        return false;
                    }
                    // Adjacent swaps shift the rows in between: moving 0→2 on [A,B,C] gives
                    // [B,C,A], which matches notifyItemMoved.
                    if (sourcePosition < targetPosition) {
                        for (int i = sourcePosition; i < targetPosition; i++) {
                            Collections.swap(citiesAdapter.items, i, i + 1);
                        }
                    } else {
                        for (int i = sourcePosition; i > targetPosition; i--) {
                            Collections.swap(citiesAdapter.items, i, i - 1);
                        }
                    }
                    citiesAdapter.notifyItemMoved(sourcePosition, targetPosition);
                    resultFlags |= 0x4;
                    changed = true;
                }
            }
            return changed;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            int position = holder.getAdapterPosition();
            // The unit switcher row after the cities is no city: it is put back, not removed.
            if (position >= citiesAdapter.items.size()) {
                citiesAdapter.notifyItemChanged(position);
                return;
            }
            // The city is removed from CityManager before the local list, at the same index,
            // keeping both in step.
            CityManager.getInstance(CityEditorActivity.this).removeCity(position);
            CityItem item = citiesAdapter.items.remove(position);

            citiesAdapter.notifyItemRemoved(position);
            // Deleting the location row at index 0 turns auto location off in settings,
            // CityManager, the switch and the cache. Settings are updated before setChecked, so
            // the switch listener sees no difference and only clears autoLocation.
            if (position == 0 && item.location) {
                WeatherSettings.setAutoPosition(CityEditorActivity.this, false, false);
                CityManager.getInstance(CityEditorActivity.this).switchLocation(false);
                locationSwitch.setChecked(false);
                CacheStore.putValue(CityEditorActivity.this, "config_weather_switch", false);
            }
            resultFlags |= 0x2;

            FlurryAgent.logEvent("Weather - delete city");
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
            // Fade the row out while it is being swiped
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Alpha drops linearly with distance: width 1000 and dX 250 give 0.75, and a
                // full-width swipe gives 0.
                float alpha = 1 - Math.abs(dX) / (float) holder.itemView.getWidth();
                holder.itemView.setAlpha(alpha);
                holder.itemView.setTranslationX(dX);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_editor);

        initViews();
        // Search responses are parsed into a name→location map. A non-empty map shows the results;
        // otherwise the list shows no match.
        netListener = new NetListener() {
            @Override
            public void onNetFinished(String data) {
                Map<String, CityLocation> cities = WeatherService.parseCitySearch(data);
                if (cities != null && cities.size() > 0) {
                    searchResultList.setVisibility(View.VISIBLE);
                    searchAdapter.setCities(cities);
                } else {
                    searchAdapter.setMode(2); //No match
                }
            }
        };
        // Registers loadEvent for WeatherEvent delivery; onDestroy unregisters it, so updates stop
        // after destruction.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        cityInput = (EditText) findViewById(R.id.city_input);
        cityInput.addTextChangedListener(new SearchTextWatcher());

        searchResultList = (ListView) findViewById(R.id.search_result_list);
        searchAdapter = new CityListAdapter(this);
        searchResultList.setAdapter(searchAdapter);
        searchResultList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
                // Null for the waiting or no-match row, so tapping a placeholder adds nothing but
                // still closes the search.
                CityLocation city = (CityLocation) searchAdapter.getItem(pos);
                if (city != null) {
                    CityManager cityManager = CityManager.getInstance(CityEditorActivity.this);
                    // The list is refreshed and the add bit set only if CityManager accepts the
                    // city.
                    boolean added = cityManager.addCity(city);
                    if (added) {
                        citiesAdapter.refresh(cityManager.getWeathers());
                        citiesAdapter.notifyDataSetChanged();
                        resultFlags |= 0x1;
                        FlurryAgent.logEvent("Weather - add city");
                    }
                }
                // Clearing the text also fires the watcher, which hides the cancel button. The
                // focus is cleared and the keyboard hidden so the city list can be seen again.
                searchResultList.setVisibility(View.GONE);
                cityInput.getEditableText().clear();
                cityInput.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        locationSwitch = (Switch) findViewById(R.id.location_switch);
        boolean autoLocationEnabled = WeatherSettings.getAutoPosition(CityEditorActivity.this);
        // The checked state is set before the listener is attached, so the initial value fires no
        // callback and sets no flags.
        locationSwitch.setChecked(autoLocationEnabled);
        locationSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoLocation = isChecked;
                // Acts only when the switch differs from the stored setting. This makes the
                // setChecked(false) call in onSwiped a no-op beyond clearing autoLocation.
                if (isChecked != WeatherSettings.getAutoPosition(CityEditorActivity.this)) {
                    WeatherSettings.setAutoPosition(CityEditorActivity.this, isChecked, false);
                    CityManager cityManager = CityManager.getInstance(CityEditorActivity.this);
                    cityManager.switchLocation(isChecked);
                    if (citiesAdapter != null) {
                        citiesAdapter.refresh(cityManager.getWeathers());
                        citiesAdapter.notifyDataSetChanged();
                    }
                    if (isChecked) {
                        resultFlags |= 0x1;
                        CacheStore.putValue(CityEditorActivity.this, "config_weather_switch", true);

                        FlurryAgent.logEvent("Auto location - on");
                    } else {
                        resultFlags |= 0x2;
                        CacheStore.putValue(CityEditorActivity.this, "config_weather_switch", false);

                        FlurryAgent.logEvent("Auto location - off");
                    }
                }
            }
        });

        //setup cities list
        citiesRecyclerView = (RecyclerView) findViewById(R.id.cities_recycler_view);
        citiesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        citiesRecyclerView.setHasFixedSize(true);
        citiesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        CityManager cityManager = CityManager.getInstance(CityEditorActivity.this);
        // Brings CityManager in line with the stored setting before the adapter reads its
        // weathers.
        cityManager.switchLocation(autoLocationEnabled);
        citiesAdapter = new CityAdapter(cityManager.getWeathers());
        citiesRecyclerView.setAdapter(citiesAdapter);
        // Reorder by dragging up or down; delete by swiping right.
        ItemTouchHelper h = new ItemTouchHelper(new SwipeDragCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT));
        h.attachToRecyclerView(citiesRecyclerView);

        cityClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // In right-to-left layouts the index is mirrored. With 3 cities getItemCount is 4,
                // so position 0 becomes 4-2-0 = 2, and any negative result is clamped to 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (citiesRecyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        position = citiesAdapter.getItemCount() - 2 - position;
                        if (position < 0) {
                            position = 0;
                        }
                    }
                }
                // The chosen index goes back as the "index" extra, and the accumulated flags, with
                // 0x8 added, become the result code.
                result.putExtra("index", position);
                resultFlags |= 0x8;
                setResult(resultFlags, result);
                finish();

                FlurryAgent.logEvent("Weather - change city tab");
            }
        };

        unitClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the unit and rebuilds the rows, which rebinds both the temperatures and
                // the switcher's highlighted unit.
                resultFlags |= 0x10;
                boolean celsius = WeatherSettings.getTemperatureUnit(CityEditorActivity.this);
                WeatherSettings.setTemperatureUnit(CityEditorActivity.this, !celsius, false);
                citiesAdapter.refresh(CityManager.getInstance(CityEditorActivity.this).getWeathers());
                citiesAdapter.notifyDataSetChanged();

                // The event names the newly selected unit, the opposite of the old celsius value.
                if (celsius) {
                    FlurryAgent.logEvent("Weather unit - °F");
                } else {
                    FlurryAgent.logEvent("Weather unit - °C");
                }
            }
        };
    }

    /**
     * Back returns the flags only when something changed. Cancel empties the input, and the
     * watcher then hides the cancel button and the results.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            if (resultFlags != 0) {
                setResult(resultFlags);
            }
            finish();
        } else if (id == R.id.cancel) {
            cityInput.getEditableText().clear();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key uses the same rule as the back button, so changes are reported
        // however the screen is left.
        if (resultFlags != 0) {
            setResult(resultFlags);
        }
        super.onBackPressed();
    }

    /**
     * The names follow the map's key iteration order, and CityListAdapter.getItem maps each name
     * back to its CityLocation.
     */
    public List<String> toNameList(Map<String, CityLocation> cities) {
        List<String> names = new ArrayList<>();
        for (String name : cities.keySet()) {
            names.add(name);
        }
        return names;
    }

    @Subscribe
    public void loadEvent(WeatherEvent event) {
        // Only CONDITIONS events refresh the rows, picking up new temperatures and colors; other
        // event types are ignored.
        if (WeatherEvent.EventType.CONDITIONS == event.type && citiesAdapter != null) {
            citiesAdapter.refresh(CityManager.getInstance(CityEditorActivity.this).getWeathers());
            citiesAdapter.notifyDataSetChanged();
        }
    }
}
