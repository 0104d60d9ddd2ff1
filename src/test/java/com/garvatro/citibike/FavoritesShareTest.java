/*
 * Robolectric tests that drive the launched app through favoriting, the favorites screen and
 * sharing, as a user would. Each test starts from setUp: the harness starts the server, places the
 * device near Union Square, accepts the terms and launches MainActivity, and the test keeps that
 * activity and its map. The favorite helper opens a place's details sheet from its marker, toggles
 * the favorite control, closes the sheet, then moves the looper clock on a minute. The favorites
 * list always holds a header row at position 0, so the first place is at position 1 and the newest
 * favorite comes first.
 */
package com.garvatro.citibike;

import static com.garvatro.citibike.AppHarness.map;
import static com.garvatro.citibike.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvatro.citibike.models.Place;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FavoritesShareTest {
    /**
     * Reassigned by the tests that relaunch, so later lookups reach the new activity's views.
     */
    private MainActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        activity = AppHarness.launchAccepted();
        map = map(activity);
    }

    /**
     * The label must be the title of a marker that shows at zoom 16 around Union Square, because
     * openDetails centres the map there before it taps the marker.
     */
    private void favorite(String label) {
        AppHarness.openDetails(map, label);
        activity.findViewById(R.id.button_favorite_place).performClick();
        // The sheet is closed with a null view so that the next openDetails starts again from the
        // bare map.
        activity.closeDetails(null);
        settle();
        // a minute between favorites, so that they have an order
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    /**
     * Switches the content area to the favorites screen and returns the first view with the
     * platform list id, which is that screen's list.
     */
    private ListView openFavorites() {
        activity.switchContent(R.id.menu_button_favorites);
        settle();
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * The first tap shows the loader overlay with the text Favorited, relabels the control and
     * records the selected place as a favorite. A second tap relabels it back and leaves no
     * favorites, so the control toggles.
     */
    @Test
    public void favoriteControlAddsWithToastAndRemoves() {
        AppHarness.openDetails(map, "W 17 St & 5 Ave");
        Button control = (Button) activity.findViewById(R.id.button_favorite_place);
        control.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loader).getVisibility());
        assertEquals("Favorited", ((TextView) activity.findViewById(R.id.loadingText)).getText().toString());
        assertEquals("Favorited", control.getText().toString());
        assertTrue(activity.getFavoriteListener().isFavorite(activity.getMapPlaceManager().getSelectedLocation()));
        control.performClick();
        assertEquals("Favorite", control.getText().toString());
        assertEquals(0, activity.getFavoriteListener().getAllFavorites().size());
    }

    /**
     * A long press on the parent of the first marker's view drops a pin. Its bubble opens a
     * details sheet, and the test expects the pin to have no name yet, so tapping favorite shows
     * the loading dialog and stores nothing.
     */
    @Test
    public void droppedPinStillUnnamedAsksToWait() {
        AppHarness.showUnionSquare(map, 16);
        ((View) map.getMarkerView(map.getMarkers().get(0)).getParent()).performLongClick();
        settle();
        map.getInfoWindowView().performClick();
        settle();
        activity.findViewById(R.id.button_favorite_place).performClick();
        assertEquals(activity.getString(R.string.main_favorite_loading_dialog_title), AppHarness.alertTitle());
        assertEquals(0, activity.getFavoriteListener().getAllFavorites().size());
    }

    /**
     * Favorites a station, turns on the bike-helmet layer so that the shop's marker appears, then
     * favorites the shop a minute later.
     */
    @Test
    public void favoritesScreenListsNewestFirstFiltersByTabAndOpensOnTheMap() {
        favorite("W 17 St & 5 Ave");
        activity.showLayers(null);
        settle();
        activity.findViewById(R.id.layer_bike_helmets).performClick();
        activity.findViewById(R.id.layers_close).performClick();
        settle();
        favorite("Union Square Cycles");
        ListView list = openFavorites();
        // Header plus two favorites. The shop, favorited last, sits at position 1 and the station
        // at position 2.
        assertEquals(1 + 2, list.getCount());
        assertEquals("Union Square Cycles", ((Place) list.getItemAtPosition(1)).label);
        // Builds the station's row fresh from the adapter, so the bike count and the favorited
        // line are whatever the adapter binds for that place.
        View stationRow = list.getAdapter().getView(2, null, list);
        assertEquals("8", ((TextView) stationRow.findViewById(R.id.placeRow_bikesAvailable)).getText().toString());
        // The line reads Favorited, then three two-digit groups joined by dots, then the hour,
        // two-digit minutes and am or pm.
        assertTrue(((TextView) stationRow.findViewById(R.id.placeRow_favorited)).getText().toString()
                .matches("Favorited \\d\\d\\.\\d\\d\\.\\d\\d at \\d+:\\d\\d[ap]m"));
        // The fragment is tagged with the string form of its menu button's id, and its header
        // holds the tabs and the header label.
        View header = ((FavoritesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(Integer.toString(R.id.menu_button_favorites))).mHeaderView;
        TabHost tabs = (TabHost) header.findViewById(android.R.id.tabhost);
        // The stations tab leaves the header plus the station only, and it changes the header
        // text.
        tabs.setCurrentTabByTag("stations");
        assertEquals(1 + 1, list.getCount());
        assertEquals(activity.getString(R.string.favorites_stations_header),
                ((TextView) header.findViewById(R.id.favorite_header)).getText().toString());
        tabs.setCurrentTabByTag("places");
        assertEquals("Union Square Cycles", ((Place) list.getItemAtPosition(1)).label);
        assertEquals(activity.getString(R.string.favorites_places_header),
                ((TextView) header.findViewById(R.id.favorite_header)).getText().toString());
        // On the all tab, tapping position 2 (the station) hides the content container, which
        // returns to the map, and shows that station's bubble.
        tabs.setCurrentTabByTag("all");
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_container).getVisibility());
        assertEquals("W 17 St & 5 Ave", ((TextView) map.getInfoWindowView().findViewById(R.id.bubble_label)).getText());
    }

    @Test
    public void longPressShowsDeleteWhichRemovesAfterConfirmingAndEmptyViewShows() {
        favorite("W 17 St & 5 Ave");
        ListView list = openFavorites();
        // the header row is no place: a tap or long press on it does nothing
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_container).getVisibility());
        // Marks row 1 for deletion. A freshly built row then shows its delete button, so the
        // adapter reads the marked state each time it builds a row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        View row = list.getAdapter().getView(1, null, list);
        View delete = row.findViewById(R.id.placeRow_deleteButton);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.favorites_delete_dialog_message, "W 17 St & 5 Ave"),
                shadowOf(confirm).getMessage().toString());
        // Confirming removes the favorite. Only the header row is left in the list.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, activity.getFavoriteListener().getAllFavorites().size());
        assertEquals(1, list.getCount());
        // Switches back to the map, then relaunches without prepare. The new activity's favorites
        // screen must show its empty view.
        activity.switchContent(R.id.menu_button_map);
        settle();
        activity = AppHarness.launch();
        openFavorites();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favorites_empty).getVisibility());
    }

    /**
     * prepare clears the MapHelper singleton before the relaunch, so the favorite read back at
     * position 1 comes from what the app stored, not from the old activity's objects.
     */
    @Test
    public void favoritesPersistAcrossStarts() throws Exception {
        favorite("W 17 St & 5 Ave");
        AppHarness.prepare();
        activity = AppHarness.launch();
        ListView list = openFavorites();
        assertEquals("W 17 St & 5 Ave", ((Place) list.getItemAtPosition(1)).label);
    }

    /**
     * Registers one app for plain-text ACTION_SEND, so the chooser has a target to offer. The
     * share button starts the chooser for a result. The wrapped send intent carries the message
     * with the place's label.
     */
    @Test
    public void shareOffersTheChooserWithTheMessageForThePlace() {
        ResolveInfo messaging = new ResolveInfo();
        messaging.activityInfo = new ActivityInfo();
        messaging.activityInfo.packageName = "com.android.mms";
        messaging.activityInfo.name = "Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messaging);
        AppHarness.openDetails(map, "W 17 St & 5 Ave");
        activity.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I'm at W 17 St & 5 Ave on my Citi Bike.", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
