/*
 * Drives whole search and routing flows on a launched MainActivity. These cover typing into the
 * action bar search, choosing list or autocomplete rows, geocoding a submitted query, and routing
 * from a place's details sheet to the result bar, directions list and dialogs. launch decides
 * whether a device location is present and then caches the map and the search results list the
 * helpers read, so it must run first. After each click or typed query the tests call settle or
 * settleFilters so queued work and filtering finish before asserting.
 */
package com.garvatro.citibike;

import static com.garvatro.citibike.AppHarness.map;
import static com.garvatro.citibike.AppHarness.marker;
import static com.garvatro.citibike.AppHarness.settle;
import static com.garvatro.citibike.AppHarness.settleFilters;
import static com.garvatro.citibike.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.garvatro.citibike.helpers.PlaceAutoCompleteTextView;
import com.garvatro.citibike.models.Place;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchRoutingTest {
    /**
     * These three fields are set by launch and read by the helpers, so they stay null until a test
     * calls launch.
     */
    private MainActivity activity;
    private GoogleMap map;
    private ListView results;

    private void launch(boolean withLocation) throws Exception {
        // With a location the harness's accepted launch is used. Otherwise terms are accepted and
        // the app is launched with no location set here, which the no-location test relies on.
        if (withLocation) {
            activity = AppHarness.launchAccepted();
        } else {
            AppHarness.prepare();
            AppHarness.acceptTerms();
            activity = AppHarness.launch();
        }
        map = map(activity);
        results = (ListView) activity.findViewById(R.id.searchResultsView);
    }

    /**
     * Scans the visible results by label and returns -1 when the label is absent, so choose needs
     * a label that is actually listed.
     */
    private int position(String label) {
        for (int i = 0; i < results.getCount(); i++) {
            if (label.equals(((Place) results.getItemAtPosition(i)).label)) {
                return i;
            }
        }
        return -1;
    }

    private void choose(String label) throws InterruptedException {
        int i = position(label);
        // Builds the row view from the adapter and clicks it with position and id equal, as a user
        // tap would.
        results.performItemClick(results.getAdapter().getView(i, null, results), i, i);
        settleFilters();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the details sheet of the place under the open bubble. */
    private void openBubbleDetails() {
        map.getInfoWindowView().performClick();
        settle();
    }

    /** Searches an address that nothing in the list matches, so it is geocoded onto the map. */
    private void searchAddress(String query) throws InterruptedException {
        // type fills the search field, then setQuery with submit set to true sends the query as if
        // search were pressed.
        SearchView search = type(activity, query);
        search.setQuery(query, true);
        settleFilters();
    }

    /** From the device location to a searched address, through its details sheet. */
    private void routeToGramercyPark() throws Exception {
        // "Gram" has no match in the list, so it is geocoded to Gramercy Park before its details
        // sheet is opened.
        launch(true);
        searchAddress("Gram");
        openBubbleDetails();
        activity.findViewById(R.id.button_route_to).performClick();
        settle();
    }

    @Test
    public void oneLetterListsStationsShopsAndBranchesAndMoreLettersFilter() throws Exception {
        launch(true);
        type(activity, "E");
        assertEquals(View.VISIBLE, results.getVisibility());
        // One letter lists 12 stations, 2 shops and 2 branches matching "E", and adding " 1"
        // narrows the list to 8.
        assertEquals(12 + 2 + 2, results.getCount());
        type(activity, "E 1");
        assertEquals(8, results.getCount());
    }

    @Test
    public void fiveLettersAddAutocompleteResultsAndChoosingAStationOpensItsBubble() throws Exception {
        launch(true);
        // At this length the list also holds autocomplete places such as Union Square Park beside
        // the stations.
        type(activity, "Union Sq");
        assertTrue(position("Union Square Park") >= 0);
        choose("Union Square E & E 16 St");
        // Choosing a station row leaves the list and opens that station's bubble on the map.
        assertEquals("Union Square E & E 16 St", ((TextView) map.getInfoWindowView().findViewById(R.id.bubble_label)).getText());
    }

    @Test
    public void choosingAnAutocompleteResultDropsItOnTheMapUnderItsName() throws Exception {
        launch(true);
        type(activity, "Flatiron");
        choose("Flatiron Building");
        Marker pin = marker(map, "Flatiron Building");
        // The chosen autocomplete place is dropped as a marker at its own coordinates with its
        // info window already open.
        assertEquals(new LatLng(40.7411, -73.9897), pin.getPosition());
        assertTrue(pin.isInfoWindowShown());
    }

    @Test
    public void submittingAQueryNothingMatchesGeocodesItAsAnAddress() throws Exception {
        launch(true);
        searchAddress("Gram");
        // The camera centres on the geocoded point, and a marker carries the full geocoded
        // address.
        assertEquals(new LatLng(40.7380, -73.9860), map.getCameraPosition().target);
        assertNotNull(marker(map, "Gramercy Park E, New York, NY"));
    }

    @Test
    public void submittingWithMatchesReturnsToTheMapAndKeepsTheList() throws Exception {
        launch(true);
        // Switching to the stations screen first shows that submitting returns to the map: the
        // main container is hidden while the 16-row list stays.
        activity.switchContent(R.id.menu_button_stations);
        settle();
        SearchView search = type(activity, "E");
        search.setQuery("E", true);
        settleFilters();
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_container).getVisibility());
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(16, results.getCount());
    }

    @Test
    public void routeToAPlaceWalksRidesAndWalksAndShowsTheResultBar() throws Exception {
        routeToGramercyPark();
        RouteManager routes = activity.routeManager;
        // The route walks to Union Square E & E 16 St, rides to Irving Pl & E 19 St and walks on,
        // drawn as one polyline with four markers.
        assertEquals("Union Square E & E 16 St", routes.currentRoute.startStation.label);
        assertEquals("Irving Pl & E 19 St", routes.currentRoute.endStation.label);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.routeResultBar).getVisibility());
        assertEquals("Gramercy Park E, New York, NY", text(R.id.routeResultBar_destination));
        assertEquals(1, map.getPolylines().size());
        assertEquals(4, map.getMarkers().size()); // start, start station, end station, end
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_button_clear).getVisibility());
    }

    @Test
    public void routeToAPlaceWithoutLocationOpensTheFormWithTheDestination() throws Exception {
        // There is no device location, so the start field holds only the "Current Location" label.
        launch(false);
        AppHarness.openDetails(map, "W 17 St & 5 Ave");
        activity.findViewById(R.id.button_route_to).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_route).getVisibility());
        assertEquals("W 17 St & 5 Ave", text(R.id.endAddress));
        assertEquals("Current Location", text(R.id.startAddress));
        // the start has no point, so computing refuses
        activity.findViewById(R.id.route_routeButton).performClick();
        assertEquals(activity.getString(R.string.route_missing_alert_title), AppHarness.alertTitle());
    }

    @Test
    public void routeFromAPlaceFillsTheStartAndTheFieldsCompleteToARoute() throws Exception {
        launch(true);
        AppHarness.openDetails(map, "W 17 St & 5 Ave");
        activity.findViewById(R.id.button_route_from).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_route).getVisibility());
        assertEquals("W 17 St & 5 Ave", text(R.id.startAddress));
        PlaceAutoCompleteTextView end = (PlaceAutoCompleteTextView) activity.findViewById(R.id.endAddress);
        // A touch down first focuses the field as a user would before typing, and the text is then
        // cleared.
        end.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        end.setText("");
        // Each prefix is set and filtered in turn, so the adapter sees the query grow one letter
        // at a time.
        for (String typed : new String[] {"F", "Fl", "Fla", "Flat", "Flati", "Flatir"}) {
            end.setText(typed);
            settleFilters();
        }
        // Scans the adapter for the Flatiron row; flatiron stays -1 if the row never appears.
        int flatiron = -1;
        for (int i = 0; i < end.getAdapter().getCount(); i++) {
            if ("Flatiron Building".equals(((Place) end.getAdapter().getItem(i)).label)) {
                flatiron = i;
            }
        }
        // Calls the field's own item handler directly with null parent and view, after which the
        // selected place carries its geocoded point.
        end.onItemClick(null, null, flatiron, flatiron);
        settle();
        assertEquals(new LatLng(40.7411, -73.9897), end.getSelectedPlace().point);
        activity.findViewById(R.id.route_routeButton).performClick();
        settle();
        assertEquals("Flatiron Building", text(R.id.routeResultBar_destination));
    }

    @Test
    public void reverseSwapsTheEndsAndRoutesAgain() throws Exception {
        routeToGramercyPark();
        // Tapping the result bar reopens the route form, where the reverse button lives.
        activity.findViewById(R.id.routeResultBar).performClick();
        activity.findViewById(R.id.route_reverseButton).performClick();
        settle();
        // After reversing, the destination is the device location and the start is the geocoded
        // address.
        assertEquals("Current Location", text(R.id.routeResultBar_destination));
        assertEquals("Gramercy Park E, New York, NY", activity.routeManager.currentRoute.startPlace.label);
    }

    @Test
    public void directionsListTellsTheModeSwitchesItAndRowsMoveTheMap() throws Exception {
        routeToGramercyPark();
        // While mOnBike is false, the directions header shows the have-bike message, and row 0 is
        // the mode row.
        activity.findViewById(R.id.routeResultBar).performClick();
        ListView directions = (ListView) activity.findViewById(R.id.directionsList);
        TextView header = (TextView) activity.findViewById(R.id.directions_header_mode);
        assertEquals(activity.getString(R.string.route_header_have_bike_message), header.getText().toString());
        // Row 0 switches the mode and routes again, so mOnBike becomes true and the header swaps
        // to the need-bike message.
        directions.performItemClick(null, 0, 0);
        settle();
        assertTrue(activity.routeManager.currentRoute.mOnBike);
        activity.findViewById(R.id.routeResultBar).performClick();
        assertEquals(activity.getString(R.string.route_header_need_bike_message), header.getText().toString());
        // Row 1 is the first step, with row 0 being the mode row. Tapping it closes the form and
        // moves the camera to the start of steps.get(0).
        directions.performItemClick(null, 1, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.map_route).getVisibility());
        assertEquals(activity.routeManager.currentRoute.steps.get(0).start, map.getCameraPosition().target);
    }

    @Test
    public void clearRemovesTheRouteAndRestoresThePins() throws Exception {
        launch(true);
        AppHarness.openDetails(map, "W 17 St & 5 Ave");
        activity.findViewById(R.id.button_route_to).performClick();
        settle();
        // Clearing removes the route polyline and hides the result bar, and more than four markers
        // remain because the station pins come back.
        activity.findViewById(R.id.map_button_clear).performClick();
        settle();
        assertEquals(0, map.getPolylines().size());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.routeResultBar).getVisibility());
        assertTrue(map.getMarkers().size() > 4);
    }

    @Test
    public void noRouteShowsTheRouteErrorDialog() throws Exception {
        launch(true);
        // "Libe" is geocoded to an address for which no route comes back, so the route error
        // dialog appears.
        searchAddress("Libe");
        openBubbleDetails();
        activity.findViewById(R.id.button_route_to).performClick();
        settle();
        assertEquals(activity.getString(R.string.map_route_error_dialog_title), AppHarness.alertTitle());
    }

    @Test
    public void aTripWithoutTwoDistinctStationsShowsTheSingleBikeDialog() throws Exception {
        launch(true);
        type(activity, "Union Sq");
        // A trip to Union Square Park is expected to lack two distinct stations, which brings up
        // the single-bike dialog instead of a route.
        choose("Union Square Park");
        openBubbleDetails();
        activity.findViewById(R.id.button_route_to).performClick();
        settle();
        assertEquals(activity.getString(R.string.map_route_single_bike_dialog_title), AppHarness.alertTitle());
    }
}
