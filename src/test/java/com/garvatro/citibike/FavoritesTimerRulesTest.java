/*
 * Robolectric tests of rules beneath the screens: how FavoritesManager matches places, how
 * PlaceAdapter keeps a removed place out, how stored favorites take on live data, and how
 * BikeTimer formats elapsed time. setUp prepares the harness and builds a PlaceDataManager. It
 * runs the main looper and then empties the loaded locations, so each test decides exactly which
 * live places exist. It then builds the FavoritesManager on that data manager.
 */
package com.garvatro.citibike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.garvatro.citibike.helpers.PlaceAdapter;
import com.garvatro.citibike.models.Place;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTimerRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlaceDataManager data;
    private FavoritesManager favorites;

    @Before
    public void setUp() throws Exception {
        AppHarness.prepare();
        data = new PlaceDataManager(app);
        AppHarness.settle();
        data.locations.clear();
        favorites = new FavoritesManager(app, data);
    }

    /**
     * Places built without an id (dropped pins) match only when both label and coordinates match.
     * Places with an id match on id and type alone: id 7 with a new label, address and position is
     * still the favorited helmet shop, but as a branch it is not. removeFavorite applies the same
     * rule.
     */
    @Test
    public void droppedPinsMatchByLabelAndPositionOtherPlacesByIdAndType() {
        favorites.addFavorite(new Place("Corner", "", new LatLng(40.1, -73.9), Place.TYPE_GENERIC));
        assertTrue(favorites.isFavorite(new Place("Corner", "", new LatLng(40.1, -73.9), Place.TYPE_GENERIC)));
        assertFalse(favorites.isFavorite(new Place("Other", "", new LatLng(40.1, -73.9), Place.TYPE_GENERIC)));
        assertFalse(favorites.isFavorite(new Place("Corner", "", new LatLng(40.2, -73.9), Place.TYPE_GENERIC)));
        favorites.addFavorite(new Place(7, "Shop", "1 A St", new LatLng(40.1, -73.9), Place.TYPE_HELMET));
        assertTrue(favorites.isFavorite(new Place(7, "Renamed", "2 B St", new LatLng(40.5, -73.5), Place.TYPE_HELMET)));
        assertFalse(favorites.isFavorite(new Place(7, "Shop", "1 A St", new LatLng(40.1, -73.9), Place.TYPE_BRANCH)));
        favorites.removeFavorite(new Place("Corner", "", new LatLng(40.1, -73.9), Place.TYPE_GENERIC));
        assertFalse(favorites.isFavorite(new Place("Corner", "", new LatLng(40.1, -73.9), Place.TYPE_GENERIC)));
    }

    /**
     * After remove, re-running a type filter must not bring the removed place back, so the filter
     * works from the list without it.
     */
    @Test
    public void aRemovedPlaceLeavesTheShownList() {
        Place kept = new Place(1, "Kept", "", new LatLng(40.1, -73.9), true, 1, 9);
        Place removed = new Place(2, "Removed", "", new LatLng(40.1, -73.9), true, 1, 9);
        PlaceAdapter adapter = new PlaceAdapter(app, R.layout.place_favorite_row, new ArrayList<Place>(Arrays.asList(kept, removed)));
        adapter.remove(removed);
        assertEquals(1, adapter.getCount());
        adapter.filterByNotType(-1);
        assertEquals(1, adapter.getCount());
    }

    /**
     * getAllFavorites returns only favorites present in the loaded data: id 6 has no live place
     * and is dropped. For id 5 it returns the live object itself and copies the stored favorited
     * timestamp onto it. Replacing the data with a new object shows the label always comes from
     * the current data, not from what was stored.
     */
    @Test
    public void storedFavoritesAreRefreshedFromTheLoadedData() {
        Place stored = new Place(5, "Old Name", "", new LatLng(40.1, -73.9), true, 1, 9);
        favorites.addFavorite(stored);
        favorites.addFavorite(new Place(6, "Gone", "", new LatLng(40.1, -73.9), true, 1, 9));
        Place live = new Place(5, "New Name", "", new LatLng(40.1, -73.9), true, 7, 3);
        data.locations.add(live);
        List<Place> all = favorites.getAllFavorites();
        assertEquals(1, all.size());
        assertSame(live, all.get(0));
        assertEquals(stored.favoritedTimestamp, live.favoritedTimestamp);
        data.locations.clear();
        data.locations.add(new Place(5, "New Name", "", new LatLng(40.1, -73.9), true, 7, 3));
        assertEquals("New Name", favorites.getAllFavorites().get(0).label);
    }

    /**
     * Writes a start time elapsedMillis in the past and a timer time of 30 into the settings
     * preferences, which the new BikeTimer reads. Both views are attached before stop, and the
     * result joins the large view's text and the small view's text with a space.
     */
    private String timerTextAfter(long elapsedMillis) {
        app.getSharedPreferences(SettingsFragment.SETTINGS_PREFS, 0).edit()
                .putLong("START_TIME", System.currentTimeMillis() - elapsedMillis).putInt("TIMER_TIME", 30).commit();
        BikeTimer timer = new BikeTimer(app);
        TextView large = new TextView(app, null, 0);
        // TextView keeps the last buffer type, so later plain setText calls on this view also
        // produce a Spannable.
        large.setText("", TextView.BufferType.SPANNABLE);
        TextView small = new TextView(app);
        timer.setActionBarTextView(small);
        timer.setTextView(large);
        timer.stop();
        return large.getText() + " " + small.getText();
    }

    /**
     * 65,000 ms is 1 min 5 s: the large text pads minutes to two digits (01:05) and the small one
     * does not (1:05). 3,665,000 ms is 1 h 1 min 5 s, shown as 1:01:05 in both. Eleven hours is
     * past the ten-hour cap, so both show 9:59:59.
     */
    @Test
    public void timerTextShowsMinutesThenHoursAndStopsAtTenHours() {
        assertEquals("01:05 1:05", timerTextAfter(65_000));
        assertEquals("1:01:05 1:01:05", timerTextAfter(3_665_000));
        assertEquals("9:59:59 9:59:59", timerTextAfter(11 * 3_600_000L));
    }
}
