/*
 * Checks search and routing rules below the UI: autocomplete text parsing, the search field's
 * hint, turn-by-turn step text and icons, polyline decoding, station choice in GetDirectionsTask
 * and filtering in the search adapter. The directions tests build a PlaceDataManager and replace
 * its locations with hand-placed stations on one meridian. They then run the task through the
 * route helper, which waits with AppHarness.settle and hands back whatever the listener received.
 */
package com.garvatro.citibike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.garvatro.citibike.helpers.PlaceAutoCompleteTextView;
import com.garvatro.citibike.helpers.PlaceSearchResultAdapter;
import com.garvatro.citibike.interfaces.RouteListener;
import com.garvatro.citibike.models.Place;
import com.garvatro.citibike.models.RouteResult;
import com.garvatro.citibike.models.RouteStep;
import com.garvatro.citibike.stubs.GoogleServices;
import com.garvatro.citibike.tasks.GetDirectionsTask;
import com.garvatro.citibike.tasks.MapGetPlaces;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchRoutingRulesTest {
    /**
     * Context for the adapter, views and data manager built in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void autocompleteLabelsDropTheCityAndSplitIntoLabelAndStreet() {
        // The task is built with null because only its string helpers are used here.
        MapGetPlaces task = new MapGetPlaces(null);
        // Of the five comma parts in this example, the trailing city, state and country are
        // dropped and the first two are kept.
        String label = task.formatResult("Flatiron Building, 175 5th Ave, New York, NY, United States");
        assertEquals("Flatiron Building, 175 5th Ave", label);
        Place place = task.parsePlace(label);
        assertEquals("Flatiron Building", place.label);
        assertEquals("175 5th Ave", place.description);
        // Only the first part becomes the label and the second the description; later parts are
        // discarded, and a single part leaves the description empty.
        Place longer = task.parsePlace("Shop, 1 Main St, Floor 2, Rear");
        assertEquals("Shop", longer.label);
        assertEquals("1 Main St", longer.description);
        assertEquals("", task.parsePlace("Alone").description);
    }

    @Test
    public void searchFieldInflatesWithoutAnExpandedHint() {
        // Robolectric supplies an attribute set with no attributes, and the inflated field must
        // then have no hint at all.
        assertNull(new PlaceAutoCompleteTextView<Place>(app, Robolectric.buildAttributeSet().build()).getHint());
    }

    @Test
    public void routeStepsRenameTheVerbSplitAfterThreeWordsAndPickTurnIcons() {
        LatLng a = new LatLng(40.73, -73.99);
        // Bold tags are stripped and "Head" becomes "Bike" for a biking step. The first three
        // words form the label and the rest the description. The 1000 m distance shows in miles:
        // 1000 / 1609.34 ≈ 0.62.
        RouteStep ride = new RouteStep("Head <b>north</b> along the avenue", a, a, 1000, RouteStep.TYPE_BIKING);
        assertEquals("Bike north along", ride.label);
        assertEquals("the avenue", ride.description);
        assertEquals(R.drawable.icons_turnbyturn_straightup, ride.iconId);
        assertEquals("0.62", ride.getDistance());
        // A zero distance shows as an empty string, and "slight left" in the text picks the
        // slight-left icon.
        RouteStep walk = new RouteStep("Turn <b>slight left</b> onto Broadway", a, a, 0, RouteStep.TYPE_WALKING);
        assertEquals(R.drawable.icons_turnbyturn_slightleft, walk.iconId);
        assertEquals("", walk.getDistance());
        // Here the label stops at "onto" after two words, and a two-word instruction leaves the
        // description empty.
        RouteStep onto = new RouteStep("Continue onto Park Ave", a, a, 10, RouteStep.TYPE_WALKING);
        assertEquals("Continue onto", onto.label);
        assertEquals("Park Ave", onto.description);
        assertEquals("", new RouteStep("Turn right", a, a, 10, RouteStep.TYPE_WALKING).description);
    }

    @Test
    public void decodePolylineReadsTheStandardEncoding() {
        List<double[]> points = Arrays.asList(new double[] {40.7359, -73.9911}, new double[] {40.738, -73.9911},
                new double[] {40.738, -73.986});
        // Points with four decimals survive the five-decimal polyline encoding exactly, so LatLng
        // equality holds after decoding. The route is built with null ends because only
        // decodePolyline is exercised.
        List<LatLng> decoded = new RouteResult(null, null, false).decodePolyline(GoogleServices.encode(points));
        assertEquals(Arrays.asList(new LatLng(40.7359, -73.9911), new LatLng(40.738, -73.9911), new LatLng(40.738, -73.986)), decoded);
    }

    /**
     * Runs one directions request and returns the route its listener received, or null if none
     * arrived by the time settling ends.
     */
    private RouteResult route(PlaceDataManager data, boolean onBike, Place from, Place to) {
        // A one-element array lets the anonymous listener pass the route out.
        final RouteResult[] result = new RouteResult[1];
        GetDirectionsTask task = new GetDirectionsTask(new RouteListener() {
            public void onRoute(RouteResult route) {
                result[0] = route;
            }
        }, new View(app), data, onBike);
        task.execute(from, to);
        AppHarness.settle();
        return result[0];
    }

    @Test
    public void directionsPickTheNearestStationWithBikesAndTheNearestWithDocks() throws Exception {
        AppHarness.prepare();
        PlaceDataManager data = new PlaceDataManager(app);
        AppHarness.settle();
        data.locations.clear();
        // Latitudes rise northward: start 40.7355, empty station 40.7360, station with bikes
        // 40.7365, station with docks 40.7410, full station 40.7420, end 40.7421. The nearest
        // station at each end is unusable, so the task must pass over it.
        Place emptyNearStart = new Place(1, "Empty", "", new LatLng(40.7360, -73.9911), true, 0, 10);
        Place withBikes = new Place(2, "Bikes", "", new LatLng(40.7365, -73.9911), true, 5, 5);
        Place fullNearEnd = new Place(3, "Full", "", new LatLng(40.7420, -73.9911), true, 10, 0);
        Place withDocks = new Place(4, "Docks", "", new LatLng(40.7410, -73.9911), true, 5, 5);
        data.locations.addAll(Arrays.asList(emptyNearStart, withBikes, fullNearEnd, withDocks));
        Place start = new Place("Start", "", new LatLng(40.7355, -73.9911), 0);
        Place end = new Place("End", "", new LatLng(40.7421, -73.9911), 0);
        RouteResult walkRideWalk = route(data, false, start, end);
        assertSame(withBikes, walkRideWalk.startStation);
        assertSame(withDocks, walkRideWalk.endStation);
        // The step after the first walk is the start station itself, typed as a place.
        assertEquals(RouteStep.TYPE_PLACE, walkRideWalk.steps.get(1).type);
        // Riding one's own bike needs no start station, only a dock at the end.
        RouteResult ownBike = route(data, true, start, end);
        assertNull(ownBike.startStation);
        assertSame(withDocks, ownBike.endStation);
        // Once only the bike station is left, no station has docks. Both stations then come back
        // null, even though a station with bikes remains.
        data.locations.remove(withDocks);
        data.locations.remove(fullNearEnd);
        data.locations.remove(emptyNearStart);
        RouteResult walkOnly = route(data, false, start, end);
        assertNull(walkOnly.startStation);
        assertNull(walkOnly.endStation);
    }

    @Test
    public void searchAdapterFiltersByLabelOrBranchAddressAndExcludesCurrentLocation() throws Exception {
        Place current = new Place("Current Location", "", new LatLng(40.73, -73.99), 0);
        // The current location is handed to the adapter and kept out of the results until
        // excludeCurrentLocation(false) is called.
        PlaceSearchResultAdapter adapter = new PlaceSearchResultAdapter(app, R.layout.search_results_row, current);
        Place station = new Place(1, "Union Square E", "", new LatLng(40.73, -73.99), true, 1, 1);
        Place branch = new Place(2, "Citibank Branch", "4 Union Square S, New York", new LatLng(40.73, -73.99), Place.TYPE_BRANCH);
        adapter.setPois(Collections.singletonList(station), Collections.singletonList(branch), true);
        // "union" matches the station's label and the branch's address, giving 2.
        adapter.getFilter().filter("union");
        AppHarness.settleFilters();
        assertEquals(2, adapter.getCount());
        // "citibank" appears only in the branch's label and matches nothing, so branches are
        // matched by address and not by label.
        adapter.getFilter().filter("citibank");
        AppHarness.settleFilters();
        assertEquals(0, adapter.getCount());
        adapter.excludeCurrentLocation(false);
        adapter.getFilter().filter("union");
        AppHarness.settleFilters();
        // With the current location included, it is listed first ahead of the two matches, even
        // though its label lacks "union".
        assertEquals(3, adapter.getCount());
        assertSame(current, adapter.getItem(0));
    }
}
