/*
 * Runs the weather module end to end in Robolectric against a local StandInServer whose url is
 * saved as the weather_server_url preference. The tests cover fetching and bus posting, what the
 * weather screen shows, and the city editor's search, reordering, swipe delete and unit toggle.
 * They also check what is saved and reloaded from shared preferences. Network answers arrive on
 * other threads, so most checks go through waitFor, which keeps running the main looper until the
 * condition holds. CityManager is a singleton, so every test starts by clearing it to reload from
 * preferences.
 */
package com.obbenix.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbenix.weather.WeatherData.CityLocation;
import com.squareup.otto.Subscribe;

import net.obbenix.www.service.BusProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("weather_server_url", server.getUrl()).commit();
        // Without this the singleton from an earlier test, with its cities, would carry over.
        ReflectionHelpers.setStaticField(CityManager.class, "sInstance", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times at 10 ms, about five seconds; idling the main looper runs the
        // callbacks the worker threads posted, without which the UI would never update.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a timeout fails with an assertion instead of
        // passing silently.
        assertTrue(condition.call());
    }

    /**
     * Builds a CityLocation with only its key and name set; the other fields keep their defaults.
     */
    private static CityLocation city(String key, String name) {
        CityLocation city = new CityLocation();
        city.key = key;
        city.name = name;
        return city;
    }

    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void weatherIsFetchedAndPosted() throws Exception {
        final List<WeatherEvent> events = new ArrayList<>();
        // An anonymous object with an @Subscribe method is enough for the Otto bus to find the
        // handler.
        Object subscriber = new Object() {
            @Subscribe
            public void on(WeatherEvent event) {
                events.add(event);
            }
        };
        BusProvider.getBus().register(subscriber);
        final WeatherManager london = new WeatherManager(city("328328", "London"));
        london.refresh();
        // A refresh yields two events, one for the conditions and one for the forecast.
        waitFor(() -> events.size() == 2);
        // Unregistered before the asserts, so a failing assert cannot leave the subscriber on the
        // shared bus.
        BusProvider.getBus().unregister(subscriber);

        // The first event carries the city key as its data.
        assertEquals("328328", events.get(0).data);
        assertEquals(12, london.getConditions().tempMetric);
        // 12 °C is 53.6 °F, which appears as 54, so the imperial figure is rounded to the nearest
        // degree.
        assertEquals(54, london.getConditions().tempImperial);
        assertEquals(5, london.getForecasts().days.size());
        assertEquals(14, london.getForecasts().days.get(0).maxTemp);
    }

    /**
     * Joins the day_high text of every forecast row with single spaces, such as "14° 13° 16° 15°
     * 11°".
     */
    private static String highs(Activity activity) {
        ViewGroup forecast = (ViewGroup) activity.findViewById(R.id.forecast_layout);
        StringBuilder highs = new StringBuilder();
        for (int i = 0; i < forecast.getChildCount(); i++) {
            highs.append(((TextView) forecast.getChildAt(i).findViewById(R.id.day_high)).getText()).append(' ');
        }
        return highs.toString().trim();
    }

    @Test
    public void weatherScreenShowsLocatedCityAndFiveDays() throws Exception {
        final Activity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // conditions and forecast come in two answers
        waitFor(() -> highs(activity).equals("14° 13° 16° 15° 11°")
                && text(activity, R.id.temperature).getText().toString().equals("12°"));
        assertEquals("London", text(activity, R.id.city_name).getText().toString());
        assertEquals("Cloudy", text(activity, R.id.weather_decription).getText().toString());
        // The range is shown as low~high, here 8° to 14°.
        assertEquals("8°~14°", text(activity, R.id.temperature_scope).getText().toString());
    }

    @Test
    public void editorFindsAddsReordersAndDeletesCities() throws Exception {
        // Auto position is turned off, so only the cities added here are in the records.
        WeatherSettings.setAutoPosition(context, false, false);
        CityManager.getInstance(context).addCity(city("623", "Paris"));
        Activity editor = Robolectric.buildActivity(CityEditorActivity.class).setup().get();
        final ListView results = (ListView) editor.findViewById(R.id.search_result_list);
        EditText input = (EditText) editor.findViewById(R.id.city_input);

        input.setText("Lon");
        waitFor(() -> results.getAdapter().getItem(0) != null);
        // The search for "Lon" gives two rows in the result list.
        assertEquals(2, results.getAdapter().getCount());
        results.performItemClick(input, 0, 0);
        List<CityLocation> records = CityManager.getInstance(context).getRecords();
        // The picked city is appended after Paris, at index 1.
        assertEquals("London", records.get(1).name);

        input.setText("zzz");
        // When nothing matches, the list shows a single row of view type 2 holding the no-match
        // text.
        waitFor(() -> results.getAdapter().getItemViewType(0) == 2);
        assertEquals(context.getString(R.string.weather_no_match),
                ((TextView) results.getAdapter().getView(0, null, results)).getText().toString());

        RecyclerView cities = (RecyclerView) editor.findViewById(R.id.cities_recycler_view);
        // Measuring and laying out the RecyclerView creates the view holders; without it
        // findViewHolderForAdapterPosition returns null.
        cities.measure(0, 0);
        cities.layout(0, 0, 480, 800);
        // ItemTouchHelper is itself an ItemDecoration, so the first decoration is the helper and
        // its mCallback field is read by reflection to drive moves and swipes directly.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(cities.getItemDecorationAt(0), "mCallback");
        assertTrue(callback.onMove(cities, cities.findViewHolderForAdapterPosition(0),
                cities.findViewHolderForAdapterPosition(1)));
        // Saved keys are joined by '-', and moving row 0 to row 1 turns "623-328328" into
        // "328328-623".
        assertEquals("328328-623", context.getSharedPreferences("weather.shared.citys.content", 0)
                .getString("weather.keys", null));
        // Swiping London, now at row 0, off to the right deletes it and leaves only Paris's key.
        callback.onSwiped(cities.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        assertEquals("623", context.getSharedPreferences("weather.shared.citys.content", 0)
                .getString("weather.keys", null));
        // records was fetched before the changes, so this size check relies on getRecords
        // returning the manager's live list.
        assertEquals(1, records.size());
    }

    /** Swipes the editor's row at position to the right. */
    private static void swipe(Activity editor, int position) {
        RecyclerView cities = (RecyclerView) editor.findViewById(R.id.cities_recycler_view);
        cities.measure(0, 0);
        cities.layout(0, 0, 480, 800);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(cities.getItemDecorationAt(0), "mCallback");
        callback.onSwiped(cities.findViewHolderForAdapterPosition(position), ItemTouchHelper.RIGHT);
    }

    @Test
    public void swipingTheUnitRowRemovesNoCity() {
        WeatherSettings.setAutoPosition(context, false, false);
        CityManager.getInstance(context).addCity(city("623", "Paris"));
        Activity editor = Robolectric.buildActivity(CityEditorActivity.class).setup().get();
        // With one city, position 1 is the unit row after the city rows, and swiping it must not
        // delete anything.
        swipe(editor, 1);
        assertEquals(1, CityManager.getInstance(context).getRecords().size());
        // Both rows are still in the adapter after the swipe.
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.cities_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void deletingTheSelectedLastCityLeavesNoneSelected() {
        WeatherSettings.setAutoPosition(context, false, false);
        CityManager manager = CityManager.getInstance(context);
        manager.addCity(city("623", "Paris"));
        manager.setCurrentIndex(0);
        swipe(Robolectric.buildActivity(CityEditorActivity.class).setup().get(), 0);
        // After the only and selected city is deleted, the current weather falls back to the local
        // weather object itself.
        assertSame(manager.getLocalWeather(), manager.getCurrentWeather());
    }

    @Test
    public void savedCityNamesKeepTheirDashes() {
        WeatherSettings.setAutoPosition(context, false, false);
        CityLocation aix = city("1002", "Aix-en-Provence");
        aix.countryCode = "FR";
        CityManager.getInstance(context).addCity(aix);
        // Clearing the singleton makes the next getInstance reload the records from preferences.
        ReflectionHelpers.setStaticField(CityManager.class, "sInstance", null);
        CityLocation saved = CityManager.getInstance(context).getRecords().get(0);
        // Keys are saved joined by '-', so a name that itself contains dashes must come back
        // whole.
        assertEquals("Aix-en-Provence", saved.name);
        assertEquals("FR", saved.countryCode);
    }

    @Test
    public void fahrenheitIsShownAfterTheEditorSwitchesTheUnit() throws Exception {
        final Activity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        waitFor(() -> highs(weather).equals("14° 13° 16° 15° 11°"));
        weather.findViewById(R.id.edit_cities).performClick();
        // The editor is opened for a result, so the intent is read from the started-for-result
        // record and reused to build the editor.
        Intent open = shadowOf(weather).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(CityEditorActivity.class, open).setup().get();
        RecyclerView cities = (RecyclerView) editor.findViewById(R.id.cities_recycler_view);
        cities.measure(0, 0);
        cities.layout(0, 0, 480, 800);
        // The last row of the editor list is the unit row; clicking it switches to Fahrenheit.
        cities.findViewHolderForAdapterPosition(cities.getAdapter().getItemCount() - 1).itemView.performClick();
        // Going back finishes the editor and sets the result that is handed to the weather screen
        // next.
        editor.onBackPressed();

        // Robolectric does not pass results between activities by itself, so the editor's result
        // code and intent are delivered by hand.
        shadowOf(weather).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("54°", text(weather, R.id.temperature).getText().toString());
        // Each high is converted and rounded: 14 gives 57.2, so 57; 13 gives 55.4, so 55; 16 gives
        // 60.8, so 61; 15 gives 59; and 11 gives 51.8, so 52.
        assertEquals("57° 55° 61° 59° 52°", highs(weather));
    }
}
