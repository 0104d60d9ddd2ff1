/*
 * Tests the station map on a launched activity with terms accepted. It covers markers and their
 * fill-level icons, bubble and details contents, taps, long presses, the location button, layer
 * toggles, bike lanes and the stations list. setUp launches afresh for each test and caches its
 * GoogleMap. place reads the activity's PlaceDataManager list directly, so counts can be checked
 * apart from what is drawn. Tests that point the data directory elsewhere through a system
 * property rely on tearDown clearing it, so later tests see the default data.
 */
package com.garvatro.citibike;

import static com.garvatro.citibike.AppHarness.map;
import static com.garvatro.citibike.AppHarness.marker;
import static com.garvatro.citibike.AppHarness.settle;
import static com.garvatro.citibike.AppHarness.tapMarker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatro.citibike.models.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class StationsMapTest {
    private MainActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        activity = AppHarness.launchAccepted();
        map = map(activity);
    }

    @After
    public void tearDown() {
        // Cleared after every test, including those that never set the property.
        System.clearProperty("standin.data");
    }

    private Place place(String label) {
        // Searches the loaded places by exact label; returns null when none matches, so callers
        // that read its fields need the label to be present.
        for (Place place : activity.getMapPlaceManager().mPlaceDataManager.locations) {
            if (label.equals(place.label)) {
                return place;
            }
        }
        return null;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void feedStationsShowAsMarkersInTheirFillLevelColours() {
        // Zoom 16 brings the pins into view. E 17 St & Broadway is expected at the 100 band,
        // University Pl & E 14 St at 0 and E 20 St & Park Ave with the closed pin.
        AppHarness.showUnionSquare(map, 16);
        assertEquals(14, place("Union Square E & E 16 St").bikesAvailable);
        assertEquals(R.drawable.icon_md_pin_station_100, marker(map, "E 17 St & Broadway").getIconResource());
        assertEquals(R.drawable.icon_md_pin_station_0, marker(map, "University Pl & E 14 St").getIconResource());
        assertEquals(R.drawable.icon_md_pin_station_closed, marker(map, "E 20 St & Park Ave").getIconResource());
    }

    @Test
    public void updateAlarmRefreshesCountsAndRedrawsChangedMarker() throws Exception {
        AppHarness.showUnionSquare(map, 16);
        // The default feed files are copied to a temporary directory, so one can be edited without
        // touching the originals.
        Path data = Files.createTempDirectory("feed");
        for (File file : new File("stubs/server/data").listFiles()) {
            Files.copy(file.toPath(), data.resolve(file.getName()));
        }
        Path stations = data.resolve("stations.json");
        // The replace matches the exact text of a 31-bike, 0-dock record in stations.json,
        // including its newline and indent. If that text is not found, the file is written
        // unchanged and the later assertions fail.
        Files.write(stations, new String(Files.readAllBytes(stations), StandardCharsets.UTF_8)
                .replace("\"availableBikes\": 31,\n  \"availableDocks\": 0", "\"availableBikes\": 0,\n  \"availableDocks\": 31")
                .getBytes(StandardCharsets.UTF_8));
        // Directs later loads to the edited copy.
        System.setProperty("standin.data", data.toString());
        // the queued helmet shops, branches and POIs load first, one an alarm, then the counts
        for (int i = 0; i < 4; i++) {
            AppHarness.fireUpdateAlarm();
        }
        // Both the loaded count and the marker icon change, so a changed station is redrawn and
        // not only updated in the list.
        assertEquals(0, place("E 17 St & Broadway").bikesAvailable);
        assertEquals(R.drawable.icon_md_pin_station_0, marker(map, "E 17 St & Broadway").getIconResource());
    }

    @Test
    public void parsedFeedIsSavedAndReadBackOnTheNextStart() throws Exception {
        // The directory is empty, so after relaunch the 14 bikes can only come from what the first
        // launch saved.
        System.setProperty("standin.data", Files.createTempDirectory("offline").toString());
        activity = AppHarness.launch();
        assertEquals(14, place("Union Square E & E 16 St").bikesAvailable);
    }

    @Test
    public void tapOnMarkerZoomedOutZoomsIn() {
        // At zoom 14 a marker tap zooms to 15.5 centred on that marker, without opening a bubble.
        AppHarness.showUnionSquare(map, 14);
        tapMarker(map, "Broadway & E 14 St");
        assertEquals(15.5f, map.getCameraPosition().zoom, 0.001f);
        assertEquals(new LatLng(40.7345, -73.9907), map.getCameraPosition().target);
        assertNull(map.getInfoWindowView());
    }

    @Test
    public void tapOnStationMarkerOpensBubbleWithCounts() {
        AppHarness.showUnionSquare(map, 16);
        // At zoom 16 the tap opens the bubble, filled with the station's label and its 8 bikes and
        // 21 docks.
        tapMarker(map, "W 17 St & 5 Ave");
        View bubble = map.getInfoWindowView();
        assertEquals("W 17 St & 5 Ave", text(bubble, R.id.bubble_label));
        assertEquals("8", text(bubble, R.id.bubble_bikesAvailable));
        assertEquals("21", text(bubble, R.id.bubble_docksAvailable));
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.bubble_bikeinfo).getVisibility());
    }

    @Test
    public void bubbleUsesSingularLabelsAndInactiveText() {
        // Zoom 17 over both stations. Irving Pl & E 19 St should show the singular labels, and the
        // inactive station shows the inactive text with its counts row hidden.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.7378, -73.9868), 17));
        tapMarker(map, "Irving Pl & E 19 St");
        assertEquals("Bike", text(map.getInfoWindowView(), R.id.bubble_bikesAvailableLabel));
        assertEquals("Dock", text(map.getInfoWindowView(), R.id.bubble_docksAvailableLabel));
        tapMarker(map, "E 20 St & Park Ave");
        assertEquals(activity.getString(R.string.inactive), text(map.getInfoWindowView(), R.id.bubble_description));
        assertEquals(View.GONE, map.getInfoWindowView().findViewById(R.id.bubble_bikeinfo).getVisibility());
    }

    @Test
    public void tapOnBubbleOpensDetailsAndCloseReturnsToMap() {
        AppHarness.showUnionSquare(map, 16);
        AppHarness.openDetails(map, "W 17 St & 5 Ave");
        View details = activity.findViewById(R.id.map_place_details);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("W 17 St & 5 Ave", text(details, R.id.place_label));
        // The sheet shows 8 bikes as "08", while 21 docks keep their two digits.
        assertEquals("08", text(details, R.id.station_bike_count));
        assertEquals("21", text(details, R.id.station_dock_count));
        ViewGroup nearby = (ViewGroup) details.findViewById(R.id.Nearby);
        assertEquals(5 + 1, nearby.getChildCount()); // five stations and the footer
        ViewGroup stops = (ViewGroup) details.findViewById(R.id.Stops);
        assertEquals(1 + 2 + 1, stops.getChildCount()); // header, coffee and restaurant, footer
        // Closing hides the sheet and leaves the manager no longer showing a detail.
        details.findViewById(R.id.button_close_details).performClick();
        settle();
        assertEquals(View.GONE, details.getVisibility());
        assertTrue(!activity.getMapPlaceManager().isShowingDetail());
    }

    @Test
    public void coffeePlaceDetailsShowTypePriceStarsAddressAndReview() {
        // The coffee layer is turned on through the layers panel before the map is shown, so Daily
        // Grind has a marker to tap.
        activity.showLayers(null);
        settle();
        activity.findViewById(R.id.layer_coffee).performClick();
        activity.findViewById(R.id.layers_close).performClick();
        settle();
        AppHarness.showUnionSquare(map, 16);
        tapMarker(map, "Daily Grind");
        map.getInfoWindowView().performClick();
        settle();
        View details = activity.findViewById(R.id.map_place_details);
        assertEquals(View.VISIBLE, details.findViewById(R.id.tab_scoop_details).getVisibility());
        assertEquals("Daily Grind", text(details, R.id.scoop_details_label));
        assertEquals("Cafe, $", text(details, R.id.scoop_detail_type_n_price));
        // Three rating children, then the address joined with commas and the review wrapped in
        // quotes.
        assertEquals(3, ((ViewGroup) details.findViewById(R.id.scoop_details_rating)).getChildCount());
        assertEquals("30 E 17 St, New York, NY, 10003", text(details, R.id.scoop_detail_address));
        assertEquals("\"A quiet spot for a strong espresso.\"", text(details, R.id.scoop_detail_review));
    }

    @Test
    public void longPressDropsPin() {
        AppHarness.showUnionSquare(map, 16);
        ((View) map.getMarkerView(marker(map, "W 17 St & 5 Ave")).getParent()).performLongClick();
        settle();
        // Long-pressing the map view drops a marker labelled with the dropped-pin text and opens
        // its bubble.
        assertNotNull(marker(map, activity.getString(R.string.dropped_pin)));
        assertEquals(activity.getString(R.string.dropped_pin), text(map.getInfoWindowView(), R.id.bubble_label));
    }

    @Test
    public void tapOnMapZoomsInOnlyWhenZoomedOut() {
        AppHarness.showUnionSquare(map, 13);
        // The parent of a marker's view serves as the map's own view and is the click target here.
        View mapView = (View) map.getMarkerView(map.getMarkers().get(0)).getParent();
        mapView.performClick();
        // At zoom 13 a tap zooms to 15.5, and a second tap, already at 15.5, leaves the zoom
        // unchanged.
        assertEquals(15.5f, map.getCameraPosition().zoom, 0.001f);
        mapView.performClick();
        assertEquals(15.5f, map.getCameraPosition().zoom, 0.001f);
    }

    @Test
    public void locationButtonMovesToDeviceLocation() {
        // on a recreated screen too, whose map the helper is handed
        activity = AppHarness.launch();
        // The map is read again from the new activity, so the camera checks use the recreated
        // screen's map.
        map = map(activity);
        AppHarness.showUnionSquare(map, 13);
        activity.findViewById(R.id.map_button_currentlocation).performClick();
        // The button centres the camera on the device location at zoom 18.
        assertEquals(new LatLng(AppHarness.UNION_SQUARE_LAT, AppHarness.UNION_SQUARE_LNG), map.getCameraPosition().target);
        assertEquals(18f, map.getCameraPosition().zoom, 0.001f);
    }

    @Test
    public void layerTogglesShowAndHideHelmetShops() {
        AppHarness.showUnionSquare(map, 16);
        assertNull(marker(map, "Union Square Cycles"));
        activity.showLayers(null);
        settle();
        View helmets = activity.findViewById(R.id.layer_bike_helmets);
        helmets.performClick();
        // layers is indexed by place type, and the click sets the helmet entry at once. The helmet
        // markers appear only after the panel is closed.
        assertTrue(activity.getMapPlaceManager().layers[Place.TYPE_HELMET]);
        activity.findViewById(R.id.layers_close).performClick();
        settle();
        assertNotNull(marker(map, "Union Square Cycles"));
        activity.showLayers(null);
        settle();
        // The same view is reused, and this second click turns the helmets back off.
        helmets.performClick();
        activity.findViewById(R.id.layers_close).performClick();
        settle();
        assertNull(marker(map, "Union Square Cycles"));
    }

    @Test
    public void bikeLanesAreDrawnFromZoomFourteenAndAHalfAndClearedWhenOff() {
        AppHarness.showUnionSquare(map, 13);
        activity.showLayers(null);
        settle();
        View lanes = activity.findViewById(R.id.layer_citi_bike_lanes);
        lanes.performClick();
        // Turning lanes on at zoom 13 moves the camera to at least 14.5 and draws four lane
        // polylines, and turning them off removes every polyline.
        assertTrue(map.getCameraPosition().zoom >= 14.5f);
        assertEquals(4, map.getPolylines().size());
        lanes.performClick();
        assertEquals(0, map.getPolylines().size());
    }

    @Test
    public void stationsScreenListsTenNearestAndTapShowsBubble() {
        activity.switchContent(R.id.menu_button_stations);
        settle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Position 0 is a header, so the stations sit at positions 1 to 10 and none is nearer than
        // the one at 1.
        assertEquals(1 + 10, list.getCount()); // header and ten stations
        Place nearest = (Place) list.getItemAtPosition(1);
        assertEquals("Union Square E & E 16 St", nearest.label);
        assertTrue(((Place) list.getItemAtPosition(10)).distance >= nearest.distance);
        View row = list.getAdapter().getView(1, null, list);
        // The nearest station is 0.1 miles away, shown as a number with the unit in a separate
        // view that has a leading space.
        assertEquals("0.1", text(row, R.id.placeRow_distance));
        assertEquals(" mi", text(row, R.id.placeRow_distanceUnit));
        // Tapping the row returns to the map with that station's bubble open.
        list.performItemClick(row, 1, 1);
        settle();
        assertEquals("Union Square E & E 16 St", text(map.getInfoWindowView(), R.id.bubble_label));
    }
}
