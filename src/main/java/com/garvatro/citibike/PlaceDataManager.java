/*
 * Keeps one in-memory list of stations and other places, fills it from saved files and from the
 * network, and answers text searches and nearest-place queries over it. The constructor reads the
 * saved files, and onSavedContent hands each one to a parse task and then calls init, which
 * fetches the content feed and the scoop feed. The content callback queues the branch, helmet or
 * scoop feeds that are out of date, then loads the stations. The first successful parse starts a
 * repeating alarm, and each call to updateData performs one fetch step. The locations list, the
 * lastUpdated timestamps, updateQueue and the updating flag are shared by all of these paths, and
 * observers are notified after each successful parse.
 */
package com.garvatro.citibike;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.garvatro.citibike.helpers.UpdateReceiver;
import com.garvatro.citibike.interfaces.PlaceDataListener;
import com.garvatro.citibike.interfaces.PlaceDataObserver;
import com.garvatro.citibike.interfaces.PlaceDataProvider;
import com.garvatro.citibike.models.Place;
import com.garvatro.citibike.tasks.PlaceDataParseTask;
import com.garvatro.citibike.tasks.PlaceDataRefreshParseTask;
import com.garvatro.citibike.tasks.PlacesLoadFromDiskTask;
import com.garvatro.citibike.tasks.PlacesLoadTask;
import com.garvatro.citibike.tasks.ScoopDataParseTask;
import com.garvatro.citibike.tasks.StationDataParseTask;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDataManager implements PlaceDataListener, PlaceDataProvider
{
    protected static final String TAG = "PlaceDataManager";

    /**
     * Seconds between alarm ticks; scheduleUpdates multiplies it by 1000 because AlarmManager
     * takes milliseconds.
     */
    public static final int UPDATE_FREQUENCY = 60;
    /**
     * Seconds in seven days (7 × 86,400). addScoopToUpdateQueue compares it against millisecond
     * timestamps after multiplying by 1000L.
     */
    public static final long UPDATE_FREQUENCY_SCOOP = 604800;

    //-----------------------------------------------------------------------
    // make sure content isn't more than an hour old
    //-----------------------------------------------------------------------
    public static final int MAXIMUM_CONTENT_FRESHNESS = 60 * 60; // in seconds

    // triggered update types
    public static final int UPDATE_CONTENT = 0;
    public static final int UPDATE_STATION = 1;
    public static final int UPDATE_HELMET = 2;
    public static final int UPDATE_BRANCH = 3;
    public static final int UPDATE_COPY = 4;

    public static final String TEST_STATION_URL = "http://api.bikeshare.example/v1/station/list";
    public static final String TEST_STATION_UPDATE_URL = "http://api.bikeshare.example/v1/station/updates";
    public static final String CONTENT_URL = "http://api.bikeshare.example/v1/content/list";
    public static final String ALTA_STATION_URL = "http://api.bikeshare.example/data2/stations.php";
    public static final String ALTA_STATION_UPDATE_URL = "http://api.bikeshare.example/data2/stations.php?updateOnly=true";
    public static final String HELMET_URL = "http://api.bikeshare.example/v1/helmet/list";
    public static final String BRANCH_URL = "http://api.bikeshare.example/v1/branch/list";
    public static final String SCOOP_URL = "http://api.bikeshare.example/data2/poi.json";


    private static final String PREFS_SCOOP_TIMESTAMP = "SCOOP_TIMESTAMP";
    private static final String PREFS_SCOOP_KEY_UPDATED = "updated";

    /**
     * Public list that every query reads. The same list object is handed to each parse task.
     */
    public List<Place> locations = null;

    /**
     * Observers notified by notifyObservers after each successful parse.
     */
    private ArrayList<PlaceDataObserver> observers = new ArrayList<>();
    Context mContext;

    /**
     * Last load times, indexed by the UPDATE_* constants and by the Place.TYPE_* values used as
     * update types. Any index stored through the refresh callback must stay below 9.
     */
    private long[] lastUpdated = new long[9];

    /**
     * Pending feed loads, drained one per updateData call. contains() checks before each add keep
     * out duplicates. This class adds at most three distinct values, so the 10-slot capacity is
     * never reached and add never throws for a full queue.
     */
    BlockingQueue<Integer> updateQueue = new ArrayBlockingQueue<>(10);

    /**
     * True while an alarm is believed to be set. The parse callbacks start the alarm only when
     * this is false.
     */
    private boolean updating = false;
    /**
     * Set by the constructor, so getInstance returns the most recently built manager, or null
     * before any is built.
     */
    private static PlaceDataManager instance = null;

    public static PlaceDataManager getInstance() {
        return instance;
    }

    public PlaceDataManager(Context context)
    {
        mContext = context;
        // Cancelling first clears any alarm left from an earlier instance before saved content is
        // loaded.
        instance = this;
        lastUpdated[UPDATE_CONTENT] = 0L;
        lastUpdated[UPDATE_STATION] = 0L;
        lastUpdated[UPDATE_HELMET] = 0L;
        lastUpdated[UPDATE_BRANCH] = 0L;
        lastUpdated[Place.TYPE_COFFEE] = 0L;
        lastUpdated[Place.TYPE_RESTURANT] = 0L;
        cancelUpdates();
        locations = new ArrayList<>();
        loadSavedContent();
    }

    public void init()
    {
        // Cancelling also sets updating to false, so the next successful network parse calls
        // scheduleUpdates again.
        cancelUpdates();

        loadContent();
        loadScoopData();
    }

    /**
     * The first broadcast fires 60 seconds from now and then every 60,000 ms. The RTC type does
     * not wake a sleeping device.
     */
    public void scheduleUpdates()
    {
        long triggerTime = System.currentTimeMillis() + 1000 * 60;
        cancelUpdates();
        updating = true;
        PendingIntent pi = getUpdateIntent(mContext);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, triggerTime, UPDATE_FREQUENCY * 1000, pi);
    }

    public void cancelUpdates()
    {
        PendingIntent pi = getUpdateIntent(mContext);
        AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        updating = false;
    }

    private PendingIntent getUpdateIntent(Context context)
    {
        Intent i = new Intent(context, UpdateReceiver.class);
        i.setAction("com.garvatro.citibike.update");
        // Every call builds an intent with the same component and action, so the PendingIntent
        // passed to cancel matches the one passed to setRepeating.
        return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void testUpdate()
    {
        JSONObject result = null;
        try {
            result = new JSONObject("");
            onPlaceDataLoad(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does exactly one thing per call, in priority order. Content older than an hour is refetched
     * first. Otherwise one queued feed is loaded. With nothing queued, stations are refreshed.
     * Content timestamp 0 at startup gives now − 0, which is far over 3600, so content is fetched
     * first.
     */
    public void updateData()
    {
        // check if content needs updating
        long unixTime = System.currentTimeMillis() / 1000;
        long timeSinceContentLastUpdated = unixTime - lastUpdated[UPDATE_CONTENT];
        if (timeSinceContentLastUpdated > MAXIMUM_CONTENT_FRESHNESS)
            loadContent();
        else if (updateQueue.size() > 0)
        {
            try {
                // The size check above means take() finds an element here and does not block, as
                // long as only one thread drains the queue.
                int t = updateQueue.take();
                switch (t) {
                    case UPDATE_HELMET:
                        loadData(UPDATE_HELMET, HELMET_URL);
                        break;
                    case UPDATE_BRANCH:
                        loadData(UPDATE_BRANCH, BRANCH_URL);
                        break;
                    // A queued scoop entry is stored as Place.TYPE_COFFEE by
                    // addScoopToUpdateQueue.
                    case Place.TYPE_COFFEE:
                        loadScoopData();
                        break;
                    // UPDATE_STATION and UPDATE_CONTENT never enter the queue here. Any other
                    // value is dropped.
                    default:
                        break;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted while updating data");
            }
        }
        else
        {
            refreshLocations();
        }
    }

    public void loadData(int placeType, String url)
    {
        PlacesLoadTask buildTask = new PlacesLoadTask(this, placeType);
        buildTask.execute(url);
    }

    /**
     * Loads saved station, branch, helmet and scoop content from disk.
      */

    public void loadSavedContent()
    {
        PlacesLoadFromDiskTask task = new PlacesLoadFromDiskTask(mContext, this);
        task.execute(mContext.getString(R.string.file_station),
                     mContext.getString(R.string.file_branch),
                     mContext.getString(R.string.file_helmet),
                     mContext.getString(R.string.file_scoop));
    }

    /**
     * Any argument may be null, and a null one is skipped. While updating is true, the parse
     * callbacks skip scheduleUpdates. init then cancels any alarm, clears the flag, and requests
     * fresh content and scoop data from the network.
     */
    public void onSavedContent(JSONObject st, JSONObject b, JSONObject ts, JSONArray sp)
    {
        updating = true;
        if (st != null)
            onPlaceDataLoad(st);
        if (b != null)
            onPlaceDataRefresh(b, UPDATE_BRANCH);
        if (ts != null)
            onPlaceDataRefresh(ts, UPDATE_HELMET);
        if (sp != null)
            onScoopPlaceLoad(sp);

        init();
    }

    public void loadLocations()
    {
        loadData(PlacesLoadTask.PLACES_LOAD_TYPE_FULL, ALTA_STATION_URL);
    }

    /**
     * Uses the update-only station URL, for partial refreshes after a full load.
     */
    public void refreshLocations()
    {
        loadData(PlacesLoadTask.PLACES_LOAD_TYPE_UPDATE, ALTA_STATION_UPDATE_URL);
    }

    public void loadContent()
    {
        loadData(PlacesLoadTask.CONTENT_LOAD_TYPE, CONTENT_URL);
    }

    private void loadScoopData()
    {
        loadData(PlacesLoadTask.SCOOP_PLACES_LOAD, SCOOP_URL);
    }

    // PlaceDataProvider Implementation

    @Override
    public void addPlaceDataObserver(PlaceDataObserver observer)
    {
        // A screen registers again each time its view is made; it is kept once.
        if (!observers.contains(observer))
            observers.add(observer);
    }

    @Override
    public List<Place> getPlaces(String search)
    {
        // An empty search returns an empty list, and a null search throws on length().
        List<Place> results = new ArrayList<Place>();
        if (locations == null || search.length() <= 0)
            return results;

        for (int i = 0; i < locations.size(); i++) {
            Place testPlace = locations.get(i);
            Locale defaultLocale = mContext.getResources().getConfiguration().locale;

            //handle scoop and other locations that don't have label
            if (testPlace.placeType == Place.TYPE_BRANCH)
            {
                if (testPlace.description.toLowerCase(defaultLocale).contains(search.toLowerCase(defaultLocale)))
                {
                    results.add(testPlace);
                }
            }
            else {
                if (testPlace.label.toLowerCase(defaultLocale).contains(search.toLowerCase(defaultLocale))) {
                    results.add(testPlace);
                }
            }
        }
        return results;
    }

    @Override
    public List<Place> getNonStations(String search)
    {
        List<Place> results = new ArrayList<>();
        if (locations == null || search.length() <= 0)
            return results;

        for (int i = 0; i < locations.size(); i++) {
            Place testPlace = locations.get(i);
            Locale defaultLocale = mContext.getResources().getConfiguration().locale;

            //handle scoop and other locations that don't have label
            if (testPlace.placeType == Place.TYPE_BRANCH
                    && testPlace.description.toLowerCase(defaultLocale)
                        .contains(search.toLowerCase(defaultLocale)))
            {
                results.add(testPlace);
            }
            else if (testPlace.placeType == Place.TYPE_HELMET &&
                         testPlace.label.toLowerCase(defaultLocale)
                            .contains(search.toLowerCase(defaultLocale)))
            {
                results.add(testPlace);
            }
        }
        return results;
    }

    @Override
    public List<Place> getStations(String search)
    {
        List<Place> results = new ArrayList<Place>();
        if (locations == null || search.length() <= 0)
            return results;

        for (int i = 0; i < locations.size(); i++) {
            Place testPlace = locations.get(i);
            Locale defaultLocale = mContext.getResources().getConfiguration().locale;

            if (testPlace.placeType == Place.TYPE_STATION) {
                if (testPlace.label.toLowerCase(defaultLocale).contains(search.toLowerCase(defaultLocale))) {
                    results.add(testPlace);
                }
            }
        }
        return results;
    }

    @Override
    public ArrayList<Place> getNearbyPlaces(LatLng mapCenter, int numberOfPlaces)
    {
        // A single 0 type means no type filter, via isPlaceTypeZero.
        return getNearbyPlaces(mapCenter, numberOfPlaces, 0);
    }

    @Override
    public ArrayList<Place> getNearbyPlaces(LatLng mapCenter, int numberOfPlaces, int... placeTypes)
    {
        ArrayList<Place> result = new ArrayList<>();
        List<Place> nearbyPlaces = new ArrayList<>();
        if (locations == null) return result;

        //go through place locations and get places of required type
        for (int i = 0; i < locations.size(); i++) {
            Place p = locations.get(i);
            if (isPlaceTypeZero(placeTypes) || isPlaceTypeSame(p, placeTypes))
            {
                // filter out current location if we have one from search results
                if (null == mapCenter ||
                        (p.point.latitude != mapCenter.latitude || p.point.longitude != mapCenter.longitude))
                {
                    if (null != mapCenter)
                        p.setDistanceInMeters(getDistance(mapCenter, p.point));

                    nearbyPlaces.add(p);
                }
            }
        }

        //sort the nearby places by distance to mapcenter
        Collections.sort(nearbyPlaces, COMPARE_DISTANCE);
        //if there are less nearby places then requested then only send as many as available
        if (numberOfPlaces > nearbyPlaces.size())
            numberOfPlaces = nearbyPlaces.size();
        for (int i = 0; i < numberOfPlaces; i++)
            result.add(nearbyPlaces.get(i));

        return result;
    }

    public ArrayList<Place> getNearbyStartStations(LatLng location, int maxNum)
    {
        ArrayList<Place> closest = new ArrayList<>();
        List<Place> all = new ArrayList<>();
        if (locations == null) return closest;

        for (int i = 0; i < locations.size(); i++) {
            Place p = locations.get(i);
            // A start station must be active and have at least one bike. A station at exactly the
            // given point is skipped.
            if (p.isActive && p.bikesAvailable  > 0 &&
                  (p.point.latitude != location.latitude || p.point.longitude != location.longitude))
            {
                p.setDistanceInMeters(getDistance(location, p.point));
                all.add(p);
            }
        }

        //sort by distance and take only maxNum
        Collections.sort(all, COMPARE_DISTANCE);
        // maxNum must be non-negative, because subList throws for a negative end index. With 3
        // candidates and maxNum 5, this takes indices 0 to 2.
        List<Place> maxItems = all.subList(0, Math.min(all.size(), maxNum));
        for (int i = 0; i < maxItems.size(); i++)
            closest.add(maxItems.get(i));
        return closest;
    }

    public ArrayList<Place> getNearbyEndStations(LatLng location, int maxNum)
    {
        ArrayList<Place> closest = new ArrayList<>();
        List<Place> all = new ArrayList<>();
        if (locations == null) return closest;

        for (int i = 0; i < locations.size(); i++) {
            Place p = locations.get(i);
            // An end station must be active and have at least one free dock, since the rider needs
            // somewhere to return the bike.
            if (p.isActive && p.docksAvailable  > 0 &&
                    (p.point.latitude != location.latitude || p.point.longitude != location.longitude))
            {
                p.setDistanceInMeters(getDistance(location, p.point));
                all.add(p);
            }
        }

        //sort by distance and take only maxNum
        Collections.sort(all, COMPARE_DISTANCE);
        List<Place> maxItems = all.subList(0, Math.min(all.size(), maxNum));
        for (int i = 0; i < maxItems.size(); i++)
            closest.add(maxItems.get(i));
        return closest;
    }

    @Override
    public Place getPlace(int placeType, int id)
    {
        // Linear scan that returns the first place matching both type and id, or null.
        for (int i = 0; i < locations.size(); i++)
        {
            Place place = locations.get(i);
            if (place.placeType == placeType && place.id == id)
                return place;
        }
        return null;
    }

    @Override
    public Place getBikeData(Place place)
    {
        // Matching uses Place.equals, so this returns the stored instance equal to the argument,
        // or the argument itself when none matches.
        if (locations.contains(place)) {
            return locations.get(locations.indexOf(place));
        }
        else return place;
    }

    @Override
    public boolean update(Place updated)
    {
        if (locations.contains(updated))
        {
            // Replaces the stored element equal to the argument in place, which keeps its index.
            // It returns false and adds nothing when no element matches.
            locations.set(locations.indexOf(updated), updated);
            return true;
        }
        else return false;
    }

    private boolean isPlaceTypeSame(Place place, int... placeTypes)
    {
        for (int placeType : placeTypes)
        {
            if (place.placeType == placeType)
                return true;
        }
        return false;
    }

    private boolean isPlaceTypeZero(int... placeTypes)
    {
        // Only the exact array {0} counts as no filter. {0, 3} is checked type by type.
        return placeTypes.length == 1 && 0 == placeTypes[0];
    }

    public double getDistance(LatLng start, LatLng end)
    {
        float[] results = new float[1];
        // distanceBetween writes the distance in meters into results[0]. The float is widened to
        // double.
        Location.distanceBetween(start.latitude, start.longitude,
                end.latitude, end.longitude, results);
        return results[0];
    }

    private static Comparator<Place> COMPARE_DISTANCE = new Comparator<Place>()
    {
        public int compare(Place o1, Place o2)
        {
            if (!o1.hasDistance && !o2.hasDistance)
                return 0;
            if (!o2.hasDistance)
                return 1;
            if (!o1.hasDistance)
                return -1;
            return Double.compare(o1.distance, o2.distance);
        }
    };

    public int addLocation(Place place)
    {
        locations.add(place);
        // Returns the index of the place just appended.
        return locations.size() - 1;
    }

    private PlaceDataParseTask.ParseDataParseCallBack placeDataLoadCallBack = new PlaceDataParseTask.ParseDataParseCallBack()
    {
        @Override
        public void onParseDataSuccess(Long timeLoaded)
        {
            // The stored time is what onPlaceDataLoad compares against the next feed's lastUpdate.
            // Observers get onPlaceDataLoad here because the list was fully loaded.
            lastUpdated[UPDATE_STATION] = timeLoaded;
            notifyObservers(false);
            if (!updating)
                scheduleUpdates();
        }

        @Override
        public void onParseDataFailure()
        {

        }
    };

    private StationDataParseTask.StationDataLoadCallBack stationParseCallBack = new StationDataParseTask.StationDataLoadCallBack()
    {
        @Override
        public void onStationDataSuccess()
        {
            notifyObservers(true);
            if (!updating)
                scheduleUpdates();
        }

        @Override
        public void onStationDataFailure()
        {

        }
    };


    private PlaceDataRefreshParseTask.PlaceDataRefreshParseTaskCallBack placeDataRefreshParseCallBack =
            new PlaceDataRefreshParseTask.PlaceDataRefreshParseTaskCallBack()
    {
        @Override
        public void onPlaceDataRefreshParseTaskSuccess(Long timeLoaded, int timeType)
        {
            // timeType picks the lastUpdated slot, such as UPDATE_BRANCH or UPDATE_HELMET, that
            // onContentLoad later compares with the content feed's times.
            lastUpdated[timeType] = timeLoaded;
            notifyObservers(true);
            if (!updating)
                scheduleUpdates();
        }

        @Override
        public void onPlaceDataRefreshParseTaskFailure()
        {

        }
    };

    private ScoopDataParseTask.ScoopDataParseCallBack scoopDataParseCallBack = new ScoopDataParseTask.ScoopDataParseCallBack()
    {
        @Override
        public void onScoopDataParseSuccess()
        {
            notifyObservers(true);
            if (!updating)
                scheduleUpdates();
            // The timestamp is saved only after a successful parse, so a failed scoop parse leaves
            // the old time and the feed is queued again on the next content load.
            saveScoopLoadTimeStamp();
        }

        @Override
        public void onScoopDataParseFailure()
        {

        }
    };

    private void saveScoopLoadTimeStamp()
    {
        Calendar cal = Calendar.getInstance();
        //update shared preferences for last SCOOP timestamp
        long currentTimeLong = cal.getTimeInMillis();
        SharedPreferences preferences =
                mContext.getSharedPreferences(PREFS_SCOOP_TIMESTAMP,
                        Context.MODE_PRIVATE);
        // commit writes synchronously, so the time is on disk before this method returns.
        preferences.edit().putLong(PREFS_SCOOP_KEY_UPDATED, currentTimeLong ).commit();
    }

    @Override
    public void onContentLoad(JSONObject result)
    {
        try
        {
            JSONObject results = result.getJSONObject("results");

            // The feed's branch and helmet times are compared with the times stored by the refresh
            // callback. A newer server time queues that feed once.
            if (results.getLong("branch") > lastUpdated[UPDATE_BRANCH])
            {
                if (!updateQueue.contains(UPDATE_BRANCH))
                    updateQueue.add(UPDATE_BRANCH);
            }
            if (results.getLong("helmet") > lastUpdated[UPDATE_HELMET])
            {
                if (!updateQueue.contains(UPDATE_HELMET))
                    updateQueue.add(UPDATE_HELMET);
            }
            //if scoop data is older than the scoop update frequency then add to queue
            addScoopToUpdateQueue();

            long unixTime = System.currentTimeMillis() / 1000L;
            // This is set only after both reads succeed. On a JSONException it stays unchanged, so
            // the content is fetched again once it is older than an hour.
            lastUpdated[UPDATE_CONTENT] = unixTime;

            //do this last in case it holds up parsing station updates
            loadLocations();
        }
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException in content from onContentLoad");
        }
    }

    private void addScoopToUpdateQueue()
    {
        SharedPreferences preferences =
                mContext.getSharedPreferences(PREFS_SCOOP_TIMESTAMP,
                                              Context.MODE_PRIVATE);
        // Defaults to 0 when no scoop load was ever saved, so the first check always queues it.
        long lastScoopFeedUpdate = preferences.getLong(PREFS_SCOOP_KEY_UPDATED, 0L);
        long currentTime = Calendar.getInstance().getTimeInMillis();

        // timestamps are in milliseconds, the frequency in seconds
        if (currentTime - lastScoopFeedUpdate > UPDATE_FREQUENCY_SCOOP * 1000L &&
                !updateQueue.contains(Place.TYPE_COFFEE))
        {
            updateQueue.add(Place.TYPE_COFFEE);
        }
    }

    @Override
    public void onPlaceDataRefresh(JSONObject dataJSON, int type)
    {
        new PlaceDataRefreshParseTask(locations, placeDataRefreshParseCallBack, mContext, type)
                .execute(dataJSON);
    }

    @Override
    public void onStationDataRefresh(JSONObject dataJSON)
    {
        new StationDataParseTask(locations, stationParseCallBack, mContext.getApplicationContext())
                .execute(dataJSON);
    }

    @Override
    public void onPlaceDataLoad(JSONObject dataJSON)
    {
        try
        {
            // The local name hides the field, which is why the field is reached through this.
            long lastUpdated = dataJSON.getLong("lastUpdate");
            // A newer full feed is parsed whole. Otherwise only the update-only station feed is
            // fetched.
            if (lastUpdated > this.lastUpdated[UPDATE_STATION])
                new PlaceDataParseTask(locations, placeDataLoadCallBack, mContext.getApplicationContext())
                        .execute(dataJSON);
            else
                refreshLocations();
        }
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException in content from onPlaceDataLoad");
        }
    }

    @Override
    public void onScoopPlaceLoad(JSONArray result)
    {
        // newly loaded data to be parsed
        if (result != null)
            new ScoopDataParseTask(locations, scoopDataParseCallBack, mContext.getApplicationContext())
                    .execute(result);
    }

    /**
     * A false argument signals a full station load, and a true argument signals a refresh of
     * existing data.
     */
    private void notifyObservers(boolean refresh)
    {
        for (int i = 0; i < observers.size(); i++)
        {
            if (refresh)
                observers.get(i).onPlaceDataUpdate();
            else
                observers.get(i).onPlaceDataLoad();
        }
    }
}
