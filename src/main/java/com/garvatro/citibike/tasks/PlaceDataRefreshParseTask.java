/*
 * Merges one place type from a downloaded JSON object into the caller's shared locations list on a
 * background thread, then reports the result on the main thread. For each entry in "results" it
 * builds a Place using fields chosen by placeUpdateType; an entry equal to a stored Place updates
 * or replaces it, and any other entry is appended. Stored places of that type that matched no
 * entry are removed afterwards. Branch and helmet data are also saved as raw JSON, and the
 * "lastUpdate" value, or -1 on a JSON error, goes to onPostExecute, which calls exactly one of the
 * two callback methods.
 */
package com.garvatro.citibike.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garvatro.citibike.R;
import com.garvatro.citibike.helpers.FileHelper;
import com.garvatro.citibike.models.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDataRefreshParseTask extends AsyncTask<JSONObject, Void, Long> {

    protected static final String TAG = "PlaceDataRefresh";
    private List<Place> locations = null;
    private PlaceDataRefreshParseTaskCallBack callback;
    private Context applicationContext;
    /**
     * Selects which JSON fields are read, which stored places may be pruned and which file is
     * written; it is also passed back to the success callback.
     */
    private int placeUpdateType;

    public PlaceDataRefreshParseTask(List<Place> locations, PlaceDataRefreshParseTaskCallBack callback, Context context, int placeUpdateType) {
        this.locations = locations;
        this.callback = callback;
        this.applicationContext = context.getApplicationContext();
        this.placeUpdateType = placeUpdateType;
    }

    @Override
    protected Long doInBackground(JSONObject... params) {
        // -1 marks failure: it is only replaced after the whole merge has succeeded and
        // "lastUpdate" has been read, so any JSONException leaves it at -1.
        Long lastUpdate = -1l;
        JSONObject values = params[0];

        try {
            // If "results" is missing, the exception fires before the list is touched.
            JSONArray placeArray = values.getJSONArray("results");
            JSONObject locationObject;
            Place newLocation;

            //new list whose purpose is to be initially populated with all of the current objects in the locations object
            List<Place> currentObjectsRef = new ArrayList<Place>();
            // The snapshot holds only places of the type being refreshed, so refreshing helmets,
            // for example, can never remove stations or branches.
            for (Place location : this.locations) {
                //initially let's make the assumption that all of these places are not in the data. Use those that are, and remove the rest
                if (location.placeType == placeUpdateType)
                    currentObjectsRef.add(location);
            }
            //process each place into the objects we want
            for (int i = 0;i < placeArray.length(); i++) {
                // A missing or mistyped field throws partway through the loop; entries merged
                // before it stay in the list, while pruning and saving are skipped.
                locationObject = placeArray.getJSONObject(i);
                switch (placeUpdateType){
                    case Place.TYPE_STATION:
                        // A station is active only when its status equals "Active", ignoring case,
                        // so "active" counts but "Inactive" or a missing match does not.
                        newLocation = new Place(
                                locationObject.getInt("id"),
                                locationObject.getString("label"),
                                "",
                                new LatLng(locationObject.getDouble("latitude"), locationObject.getDouble("longitude")),
                                "Active".equalsIgnoreCase(locationObject.getString("status")),
                                locationObject.getInt("availableBikes"),
                                locationObject.getInt("availableDocks")
                        );
                        break;
                    case Place.TYPE_HELMET:
                        newLocation = new Place(
                                locationObject.getInt("id"),
                                locationObject.getString("label"),
                                locationObject.getString("address"),
                                new LatLng(locationObject.getDouble("latitude"), locationObject.getDouble("longitude")),
                                Place.TYPE_HELMET
                        );
                        break;
                    case Place.TYPE_BRANCH:
                        // Branches get a fixed display name, and the feed's label goes into the
                        // third argument, which helmet entries fill with their address.
                        newLocation = new Place(
                                locationObject.getInt("id"),
                                "Citibank Branch",
                                locationObject.getString("label"),
                                new LatLng(locationObject.getDouble("latitude"), locationObject.getDouble("longitude")),
                                Place.TYPE_BRANCH
                        );
                        break;
                    // Unknown types are built as generic places, which will not match
                    // placeUpdateType, so they are never pruned by this task.
                    default:
                        newLocation = new Place(
                                locationObject.getInt("id"),
                                locationObject.getString("label"),
                                "",
                                new LatLng(locationObject.getDouble("latitude"), locationObject.getDouble("longitude")),
                                Place.TYPE_GENERIC
                        );
                        break;
                }
                // List.contains uses Place.equals, so this decides between updating a stored place
                // and appending; appended places are not in the snapshot and so survive the
                // pruning step.
                if (this.locations.contains(newLocation)) {
                    //we have the object already
                    initializePreExistingLocation(newLocation, currentObjectsRef);
                } else {
                    //new object
                    this.locations.add(newLocation);
                }
            }
            //all that is left in our currentObjectRef should be our deleted objects
            for (Place location : currentObjectsRef) {
                //we no longer have this place referenced
                this.locations.remove(location);
            }

            // This is read before saving, so a feed without "lastUpdate" is never written to disk,
            // even though the list has already been merged.
            lastUpdate = values.getLong("lastUpdate");

            //save place info
            switch (placeUpdateType) {
                // Station data is merged but not written to a file by this task.
                case Place.TYPE_STATION:
                    break;
                case Place.TYPE_BRANCH:
                    String bankBranchFilename = this.applicationContext.getString(R.string.file_branch);
                    FileHelper.writeTextToInternalStorage(bankBranchFilename, values.toString(), this.applicationContext);
                    break;
                case Place.TYPE_HELMET:
                    String citiHelmetFilename = this.applicationContext.getString(R.string.file_helmet);
                    FileHelper.writeTextToInternalStorage(citiHelmetFilename, values.toString(), this.applicationContext);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastUpdate;
    }

    /**
     * Finds the stored place equal to the parsed one and takes it out of the snapshot, which keeps
     * it from being pruned. Stations keep their existing object and only change the values passed
     * to updateStationData, while every other type is swapped for the freshly parsed object.
     */
    private void initializePreExistingLocation(Place newLocation, List<Place> currentObjectsRef) {
        int index = this.locations.indexOf(newLocation);
        if (index >= 0) {
            //we have a reference to the object, so let's delete the this reference from our currentObjectsRef copy list
            Place placeToUpdate = this.locations.get(index);
            currentObjectsRef.remove(placeToUpdate);

            // Only the active flag and the bike and dock counts come from the feed for stations;
            // fields the update does not take keep their stored values.
            if (placeUpdateType == Place.TYPE_STATION) {
                placeToUpdate.updateStationData(
                        newLocation.isActive,
                        newLocation.bikesAvailable,
                        newLocation.docksAvailable);
                this.locations.set(index, placeToUpdate);
            } else {
                // For helmets, branches and generic places the stored entry is replaced at the
                // same position, so name, address and position all follow the feed.
                this.locations.set(index, newLocation);
            }
        } else {
            //we should never reach this case
            Log.e(TAG, "Error: unable to update previously existing item " + newLocation.id);
        }
    }

    @Override
    protected void onPostExecute(Long lastUpdate) {
        super.onPostExecute(lastUpdate);
        // Comparing the Long with a long literal unboxes it, so the values are compared rather
        // than object references.
        if (lastUpdate == null || lastUpdate == -1l)
            this.callback.onPlaceDataRefreshParseTaskFailure();
        else {
            this.callback.onPlaceDataRefreshParseTaskSuccess(lastUpdate, this.placeUpdateType);
        }
    }

    /**
     * The success method receives the place type as well as the timestamp, so one listener can
     * tell apart refreshes of different types.
     */
    public interface PlaceDataRefreshParseTaskCallBack {

        void onPlaceDataRefreshParseTaskSuccess(Long lastUpdate, int placeUpdateType);

        void onPlaceDataRefreshParseTaskFailure();
    }
}
