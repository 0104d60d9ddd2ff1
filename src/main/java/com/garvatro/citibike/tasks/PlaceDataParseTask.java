package com.garvatro.citibike.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.garvatro.citibike.R;
import com.garvatro.citibike.helpers.FileHelper;
import com.garvatro.citibike.models.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles station parsing operations that are associated with API Calls. This includes
 * all station information, and does not require additional information about a station
 */
public class PlaceDataParseTask extends AsyncTask<JSONObject, Void, Long> {

    public interface ParseDataParseCallBack {
        void onParseDataSuccess(Long lastUpdate);

        void onParseDataFailure();
    }

    public List<Place> locations = null;
    public ParseDataParseCallBack callback;
    public Context applicationContext;

    public PlaceDataParseTask(List<Place> locations, ParseDataParseCallBack callback, Context context) {
        this.locations = locations;
        this.callback = callback;
        this.applicationContext = context.getApplicationContext();
    }

    @Override
    protected Long doInBackground(JSONObject... params) {
        // -1 is the failure sentinel that onPostExecute checks, so a parse error anywhere below
        // leaves it in place and reports failure.
        Long lastUpdate = -1l;
        JSONObject values = params[0];

        try {
            JSONArray stations = values.getJSONArray("results");
            JSONObject sObject;
            Place newStation;

            //new list whose purpose is to be initially populated with all of the current objects in the locations object
            List<Place> currentObjectsRef = new ArrayList<Place>();
            // Only bike stations are snapshotted, so places of other types in the shared list are
            // never removed by this task.
            for (Place station : this.locations) {
                //initially let's make the assumption that all of these stations are not in the data. Use those that are, and remove the rest
                if (station.placeType == Place.TYPE_STATION)
                    currentObjectsRef.add(station);
            }
            //process each station into the objects we want
            int index;
            for (int i = 0;i < stations.length(); i++) {
                sObject = stations.getJSONObject(i);
                newStation = new Place(
                        sObject.getInt("id"),
                        sObject.getString("label"),
                        "",
                        new LatLng(sObject.getDouble("latitude"), sObject.getDouble("longitude")),
                        "Active".equalsIgnoreCase(sObject.getString("status")),
                        sObject.getInt("availableBikes"),
                        sObject.getInt("availableDocks")
                );
                // Matching relies on Place.equals; the existing object is updated in place rather
                // than replaced, so other holders of that reference see the new counts.
                index = this.locations.indexOf(newStation);
                if (index >= 0) {
                    //we have a reference to the object, so let's delete the this reference from our currentObjectsRef copy list
                    Place placeToUpdate = this.locations.get(index);
                    // Removing the matched station from the snapshot means whatever remains after
                    // the loop is a station absent from this response.
                    currentObjectsRef.remove(placeToUpdate);

                    placeToUpdate.updateStationData(
                            newStation.isActive,
                            newStation.bikesAvailable,
                            newStation.docksAvailable);
                    this.locations.set(index, placeToUpdate);
                } else {
                    this.locations.add(newStation);
                }
            }
            //all that is left in our currentObjectRef should be our deleted objects
            for (Place station : currentObjectsRef) {
                //we no longer have this station referenced, currently doing this solely for stations (Place.TYPE_STATION)
                this.locations.remove(station);
            }

            //save station info
            FileHelper.writeTextToInternalStorage(applicationContext.getString(R.string.file_station), values.toString(), applicationContext);

            // Read last, so a missing "lastUpdate" key fails the task even though the list was
            // already merged and the file written.
            lastUpdate = values.getLong("lastUpdate");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastUpdate;
    }

    @Override
    protected void onPostExecute(Long lastUpdate) {
        super.onPostExecute(lastUpdate);
        // A null result also counts as failure, so the callback gets exactly one of the two calls.
        if (lastUpdate == null || lastUpdate == -1l)
            this.callback.onParseDataFailure();
        else {
            this.callback.onParseDataSuccess(lastUpdate);
        }
    }
}
