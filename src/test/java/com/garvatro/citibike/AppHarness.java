package com.garvatro.citibike;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.actionbarsherlock.widget.SearchView;
import com.garvatro.citibike.helpers.MapHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.garvatro.citibike.stubs.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/** Starts the app in Robolectric as a user would: stand-in server up, device location, terms. */
public final class AppHarness {
    public static final double UNION_SQUARE_LAT = 40.7359;
    public static final double UNION_SQUARE_LNG = -73.9911;

    /** Server up, AsyncTasks run in order on the calling thread, a fresh MapHelper singleton. */
    public static void prepare() throws Exception {
        StandInServer.start();
        // Every AsyncTask runs to the end inside execute(), so data loads are done before the next
        // line or assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // MapHelper keeps a private static instance. Clearing it stops a helper tied to an earlier
        // test's activity from carrying over.
        Field helper = MapHelper.class.getDeclaredField("mapHelper");
        helper.setAccessible(true);
        // The first argument is the instance, which is ignored for a static field.
        helper.set(null, null);
    }

    public static void setLocation(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the fix is simulated, so the fix can be read by code
        // that checks location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    public static void acceptTerms() {
        Context app = RuntimeEnvironment.getApplication();
        // Any stored date above zero counts as accepted; the first-run test checks for the same
        // thing after tapping through the terms. commit() writes before launch reads it.
        app.getSharedPreferences(TermsFragment.TERMS_PREFS, 0).edit().putLong(TermsFragment.TERMS_DATE, 1L).commit();
    }

    /** The controller of the last launched activity. */
    public static ActivityController<MainActivity> controller;

    /** Launches MainActivity and runs the main looper until the screen settles. */
    public static MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller.get();
    }

    /** A user on a fresh install near Union Square who has accepted the terms. */
    public static MainActivity launchAccepted() throws Exception {
        prepare();
        setLocation(UNION_SQUARE_LAT, UNION_SQUARE_LNG);
        acceptTerms();
        return launch();
    }

    public static GoogleMap map(MainActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Returns null when no marker has the title, and tapMarker then passes that null on.
     */
    public static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /** Taps the marker's image on the map. */
    public static void tapMarker(GoogleMap map, String title) {
        map.getMarkerView(marker(map, title)).performClick();
        settle();
    }

    /** Centres the map on Union Square's stations at the given zoom. */
    public static void showUnionSquare(GoogleMap map, float zoom) {
        // This is the camera centre, which sits slightly east of the device location in
        // UNION_SQUARE_LAT/LNG.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.7359, -73.9905), zoom));
        settle();
    }

    /** Taps a marker near Union Square, then its bubble, which opens the details sheet. */
    public static void openDetails(GoogleMap map, String title) {
        showUnionSquare(map, 16);
        tapMarker(map, title);
        map.getInfoWindowView().performClick();
        settle();
    }

    private static AlertDialog shownAlert() {
        // The latest dialog is kept even after it is dismissed. Checking isShowing makes a
        // dismissed dialog count as no alert.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The title of the alert on screen, or null. */
    public static String alertTitle() {
        return shownAlert() == null ? null : shadowOf(shownAlert()).getTitle().toString();
    }

    /** The message of the alert on screen, or null. */
    public static String alertMessage() {
        return shownAlert() == null ? null : shadowOf(shownAlert()).getMessage().toString();
    }

    /** Delivers the place-data update alarm that PlaceDataManager.scheduleUpdates set. */
    public static void fireUpdateAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The alarm is only peeked, so it stays scheduled. This fails with a NullPointerException
        // if nothing was scheduled.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        settle();
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Also waits for list filters, which run on their own thread and publish on the main one. */
    public static void settleFilters() throws InterruptedException {
        // Ten rounds of idling plus a 20 ms sleep give a filter about 200 ms to post its result. A
        // slower filter would be missed.
        for (int i = 0; i < 10; i++) {
            settle();
            Thread.sleep(20);
        }
        // Drains whatever was posted during the last sleep.
        settle();
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first and includes the root itself. The first match in child order wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the search in the action bar and types the query a letter at a time. */
    public static SearchView type(MainActivity activity, String query) throws InterruptedException {
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        if (search == null) {
            // The SearchView exists only after the collapsed search item is tapped.
            activity.getWindow().getDecorView().findViewById(R.id.menu_search).performClick();
            settle();
            search = find(activity.getWindow().getDecorView(), SearchView.class);
        }
        // Typing "Cit" sets "C", "Ci", then "Cit". Each prefix runs the filter before the next
        // one. Passing false sets the text without submitting.
        for (int i = 1; i <= query.length(); i++) {
            search.setQuery(query.substring(0, i), false);
            settleFilters();
        }
        return search;
    }
}
