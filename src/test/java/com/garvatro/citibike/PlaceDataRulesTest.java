/*
 * Exercises place-data rules in isolation under Robolectric: feed parsing into a shared list,
 * Place equality, ordering and icon choice, the rating bar, bike lanes and nearby-place queries.
 * Each test builds its own places with the station and stationJson helpers. Where a parse task
 * runs, the test drives it through execute and then AppHarness.settle before asserting. The
 * @Before hook makes AsyncTask work run on the calling thread, so task results land in the test's
 * lists without waiting on a pool thread.
 */
package com.garvatro.citibike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.garvatro.citibike.helpers.CustomRatingBar;

import com.garvatro.citibike.models.Place;
import com.garvatro.citibike.models.transport.ObjectMapper;
import com.garvatro.citibike.tasks.PlaceDataParseTask;
import com.garvatro.citibike.tasks.ScoopDataParseTask;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaceDataRulesTest {
    /**
     * The application Robolectric created for this test, passed as the Context to tasks, views and
     * managers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The parse tasks merge into this list, so one test can feed it twice and see the combined
     * effect; each test gets a fresh instance.
     */
    private final List<Place> locations = new ArrayList<Place>();

    @Before
    public void runTasksInline() {
        // Replaces the AsyncTask executor with Runnable::run, so background work runs inline as
        // soon as execute is called.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Latitude is offset by the id, e.g. id 10 gives 40.73 + 0.010 = 40.74, so stations with
     * larger ids lie farther north on one meridian.
     */
    private static Place station(int id, int bikes, int docks) {
        return new Place(id, "Station " + id, "", new LatLng(40.73 + id / 1000.0, -73.99), true, bikes, docks);
    }

    /**
     * JSON twin of station with the same coordinates, shaped like one entry of the feed's results
     * array and marked Active.
     */
    private static JSONObject stationJson(int id, int bikes, int docks) throws Exception {
        return new JSONObject().put("id", id).put("label", "Station " + id).put("latitude", 40.73 + id / 1000.0)
                .put("longitude", -73.99).put("status", "Active").put("availableBikes", bikes).put("availableDocks", docks);
    }

    @Test
    public void stationFeedMergeRemovesGoneStationsAndUpdatesKnownOnesInPlace() throws Exception {
        // Station 1 stays in the feed with new counts, station 2 is absent from it and the branch
        // is not a station, so the merge must treat each of the three differently.
        Place kept = station(1, 5, 5);
        Place gone = station(2, 5, 5);
        Place branch = new Place(9, "Citibank Branch", "1 Main St", new LatLng(40.7, -73.9), Place.TYPE_BRANCH);
        locations.add(kept);
        locations.add(gone);
        locations.add(branch);
        // The results hold the updated station 1 (9 bikes, 1 dock) and a new station 3; lastUpdate
        // is the value the success callback should report.
        JSONObject feed = new JSONObject().put("lastUpdate", 100L)
                .put("results", new JSONArray().put(stationJson(1, 9, 1)).put(stationJson(3, 2, 8)));
        // A one-element array lets the anonymous callback write the value back to the test.
        final long[] loaded = {0};
        new PlaceDataParseTask(locations, new PlaceDataParseTask.ParseDataParseCallBack() {
            public void onParseDataSuccess(Long lastUpdate) {
                loaded[0] = lastUpdate;
            }

            public void onParseDataFailure() {
            }
        }, app).execute(feed);
        AppHarness.settle();
        assertEquals(100L, loaded[0]);
        assertEquals(3, locations.size());
        // The known station keeps its object identity and position, gets its counts overwritten
        // and its redraw flag set, while station 3 is appended after the branch: [kept, branch,
        // station 3].
        assertSame(kept, locations.get(0));
        assertEquals(9, kept.bikesAvailable);
        assertTrue(kept.redraw);
        assertFalse(locations.contains(gone));
        assertTrue(locations.contains(branch));
        assertEquals(3, locations.get(2).id);
    }

    @Test
    public void poiFeedReplacesKnownPlacesAndDropsMissingOnes() throws Exception {
        JSONObject address = new JSONObject().put("address1", "1 A St").put("city", "New York").put("state", "NY")
                .put("latitude", 40.73).put("longitude", -73.99);
        JSONArray first = new JSONArray()
                .put(new JSONObject().put("id", "sp-1").put("title", "Cafe One").put("category", "Coffee").put("address", address))
                .put(new JSONObject().put("id", "sp-2").put("title", "Diner Two").put("category", "Restaurants").put("address", address));
        ScoopDataParseTask.ScoopDataParseCallBack ignored = new ScoopDataParseTask.ScoopDataParseCallBack() {
            public void onScoopDataParseSuccess() {
            }

            public void onScoopDataParseFailure() {
            }
        };
        // The first parse loads two places, and the list is read straight after execute, relying
        // on the inline executor from @Before.
        new ScoopDataParseTask(locations, ignored, app).execute(first);
        Place oldCafe = locations.get(0);
        // This feed lists only sp-1, so sp-2 must disappear and sp-1 must be replaced by a newly
        // built object rather than updated, which assertNotSame checks.
        JSONArray second = new JSONArray()
                .put(new JSONObject().put("id", "sp-1").put("title", "Cafe One").put("category", "Coffee").put("address", address));
        new ScoopDataParseTask(locations, ignored, app).execute(second);
        AppHarness.settle();
        assertEquals(1, locations.size());
        assertEquals(Place.TYPE_COFFEE, locations.get(0).placeType);
        assertNotSame(oldCafe, locations.get(0));
    }

    @Test
    public void aPoiWithoutACategoryIsReadAsAGenericPlace() throws Exception {
        JSONObject address = new JSONObject().put("address1", "1 A St").put("latitude", 40.73).put("longitude", -73.99);
        // The address has no city or state and the entry has no category key, yet the mapper must
        // still build a place and fall back to the generic type.
        Place place = ObjectMapper.createScoopPlace(new JSONObject().put("id", "sp-3").put("title", "Kiosk").put("address", address));
        assertEquals(Place.TYPE_GENERIC, place.placeType);
    }

    @Test
    public void equalStationsHashAlikeAndPlacesWithoutADistanceCompareBothWays() {
        Place station = station(4, 1, 1);
        // This has the same id and point as station but another label, description and counts, so
        // equality and hash must ignore those differences.
        Place renamed = new Place(4, "Renamed", "Elsewhere", station.point, true, 0, 0);
        assertEquals(station, renamed);
        assertEquals(station.hashCode(), renamed.hashCode());
        Place other = station(5, 1, 1);
        // Neither place has a distance set, so the comparison must still be antisymmetric: if a
        // sorts before b then b sorts after a, which the negated signum checks.
        assertEquals(-Integer.signum(station.compareTo(other)), Integer.signum(other.compareTo(station)));
    }

    @Test
    public void ratingBarShowsAgainAfterAZeroRating() {
        CustomRatingBar stars = new CustomRatingBar(app);
        // A 2.5 rating yields three children and a 0 rating in between must not leave the bar
        // hidden. The count staying at 3 after the second 2.5 shows that earlier children are not
        // kept beside the new ones.
        stars.setRatings(2.5f);
        stars.setRatings(0f);
        stars.setRatings(2.5f);
        assertEquals(View.VISIBLE, stars.getVisibility());
        assertEquals(3, stars.getChildCount());
    }

    @Test
    public void bikeLanesOpenOnAFirstInstall() {
        LatLngBounds unionSquare = new LatLngBounds(new LatLng(40.72, -74.0), new LatLng(40.75, -73.98));
        // A freshly built manager, with no prior state, must already return lanes for a box around
        // Union Square.
        assertFalse(new BikeLaneManager(app).getLanes(unionSquare).isEmpty());
    }

    @Test
    public void stationIconBandsFollowTruncatedFillLevel() {
        // Expected bands by bikes over bikes plus docks: 10/10 gives 100, 7/10 gives 75, 2/3 gives
        // 50, 1/10 gives 25 and 1/150 gives 0. An empty 0/0 station also gives 0 instead of
        // failing.
        assertEquals(R.drawable.icon_md_pin_station_100, station(1, 10, 0).getIconResource());
        assertEquals(R.drawable.icon_md_pin_station_75, station(1, 7, 3).getIconResource());
        assertEquals(R.drawable.icon_md_pin_station_50, station(1, 2, 1).getIconResource());
        assertEquals(R.drawable.icon_md_pin_station_25, station(1, 1, 9).getIconResource());
        assertEquals(R.drawable.icon_md_pin_station_0, station(1, 1, 149).getIconResource());
        assertEquals(R.drawable.icon_md_pin_station_0, station(1, 0, 0).getIconResource());
        // A station built with the active flag false takes the closed pin whatever its counts, and
        // setStartIcon switches iconId to the large closed start pin.
        Place closed = new Place(1, "Closed", "", new LatLng(40.7, -73.9), false, 5, 5);
        assertEquals(R.drawable.icon_md_pin_station_closed, closed.getIconResource());
        closed.setStartIcon();
        assertEquals(R.drawable.icon_lg_pin_station_closed_start, closed.iconId);
    }

    @Test
    public void nearbyPlacesAreSortedNearestFirstWithoutTheCentre() {
        // The manager is created and settled before its list is cleared, so nothing its own
        // loading adds mixes with the three test stations.
        PlaceDataManager manager = new PlaceDataManager(app);
        AppHarness.settle();
        manager.locations.clear();
        Place far = station(30, 5, 5);
        Place near = station(10, 0, 5);
        Place centre = station(20, 5, 5);
        manager.locations.add(far);
        manager.locations.add(near);
        manager.locations.add(centre);
        // The centre is at 40.75, near at 40.74 and far at 40.76. Five are asked for but only two
        // come back, because the station at the centre point is left out.
        List<Place> nearby = manager.getNearbyPlaces(centre.point, 5, Place.TYPE_STATION);
        assertEquals(2, nearby.size());
        assertSame(near, nearby.get(0));
        assertSame(far, nearby.get(1));
        // a start station needs a free bike
        assertSame(far, manager.getNearbyStartStations(centre.point, 1).get(0));
    }
}
