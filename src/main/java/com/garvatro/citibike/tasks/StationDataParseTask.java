/*
 * Refreshes the live status of stations already held in the caller's list, using the "results"
 * array of a JSON object. Each entry becomes a partial Place carrying only an id, an active flag
 * and the bike and dock counts; when it equals a stored place, that place's station data is
 * updated in place. Stations missing from the list are not added, and stored stations missing from
 * the feed are not removed. onPostExecute reports success only when every entry parsed.
 */
package com.garvatro.citibike.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.garvatro.citibike.models.Place;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to handle station load operations that are associated with API Calls
 */
public class StationDataParseTask extends AsyncTask<JSONObject, Void, Boolean> {

    public interface StationDataLoadCallBack {
        void onStationDataSuccess();

        void onStationDataFailure();
    }

    public List<Place> locations = null;
    private StationDataLoadCallBack callback;
    public Context applicationContext;

    public StationDataParseTask(List<Place> locations, StationDataLoadCallBack callback, Context context) {
        this.locations = locations;
        this.callback = callback;
        this.applicationContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(JSONObject... params) {
        // Starts as false and becomes true only after the loop finishes, so any parse error is
        // reported as failure.
        Boolean updateSuccessful = false;
        JSONObject stationsObject = params[0];

        JSONArray stations = null;
        JSONObject sObject;
        Place newStation, oldStation;
        int index;

        try {
            stations = stationsObject.getJSONArray("results");
            //process each station into the objects we want
            for (int i = 0;
                 i < stations.length();
                 i++) {
                sObject = stations.getJSONObject(i);
                // This Place is used only to look up a stored entry and to carry the new values;
                // with a blank name and a null position it is never added to the list.
                newStation = new Place(
                        sObject.getInt("id"),
                        "",
                        "",
                        null,
                        "Active".equalsIgnoreCase(sObject.getString("status")),
                        sObject.getInt("availableBikes"),
                        sObject.getInt("availableDocks")
                );

                // Entries that match no stored place are skipped silently; contains and indexOf
                // each scan the list, so the lookup is done twice.
                if (this.locations.contains(newStation)) {
                    index = this.locations.indexOf(newStation);
                    oldStation = this.locations.get(index);
                    oldStation.updateStationData(
                            newStation.isActive,
                            newStation.bikesAvailable,
                            newStation.docksAvailable);
                    // The stored object itself was changed by updateStationData, so this set
                    // leaves the same object in the same position.
                    this.locations.set(index, oldStation);
                }
            }
            // A JSONException partway through leaves the stations updated so far changed, but the
            // task still reports failure.
            updateSuccessful = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return updateSuccessful;
    }

    @Override
    protected void onPostExecute(Boolean updateSuccessful) {
        super.onPostExecute(updateSuccessful);
        if (updateSuccessful == null || !updateSuccessful)
            this.callback.onStationDataFailure();
        else {
            this.callback.onStationDataSuccess();
        }
    }
}
