package com.garvatro.citibike.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.garvatro.citibike.R;
import com.garvatro.citibike.helpers.FileHelper;
import com.garvatro.citibike.models.Place;
import com.garvatro.citibike.models.ScoopPlace;
import com.garvatro.citibike.models.transport.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class that handles scoop place parsing operations that are associated with API Calls.
 */
public class ScoopDataParseTask extends AsyncTask<JSONArray, Void, Boolean> {

    public interface ScoopDataParseCallBack {
        void onScoopDataParseSuccess();

        void onScoopDataParseFailure();
    }

    public List<Place> locations = null;
    private ScoopDataParseCallBack callback;
    public Context applicationContext;

    public ScoopDataParseTask(List<Place> locations, ScoopDataParseCallBack callback, Context context) {
        this.locations = locations;
        this.callback = callback;
        this.applicationContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(JSONArray... params) {
        // Stays false unless the merge and the file write both finish without a JSON error.
        Boolean updateSwithSuccess = false;
        JSONArray stations = params[0];

        try {
            //new list whose purpose is to be initially populated with all of the current objects in the locations object
            List<Place> currentObjectsRef = new ArrayList<Place>();
            // Scoop places are coffee shops or restaurants; only these are candidates for removal.
            for (Place station : this.locations) {
                //initially let's make the assumption that all of these stations are not in the data. Use those that are, and remove the rest
                if (station.placeType == Place.TYPE_COFFEE || station.placeType == Place.TYPE_RESTURANT)
                    currentObjectsRef.add(station);
            }
            //process each station into the objects we want
            int index;
            for (int i = 0; i < stations.length(); i++) {
                // optJSONObject returns null for an element that is not an object, so ObjectMapper
                // receives null in that case.
                ScoopPlace newStation = ObjectMapper.createScoopPlace(stations.optJSONObject(i));
                if (this.locations.contains(newStation)) {
                    index = this.locations.indexOf(newStation);
                    if (index >= 0) {
                        //we have a reference to the object, so let's delete the this reference from our currentObjectsRef copy list
                        currentObjectsRef.remove(this.locations.get(index));
                        // The parsed object replaces the old one, so references to the old place
                        // held elsewhere go stale.
                        this.locations.set(index, newStation);
                    }
                } else {
                    this.locations.add(newStation);
                }
            }
                //all that is left in our currentObjectRef should be our deleted objects
            for(Place station : currentObjectsRef){
                    //we no longer have this scoop place referenced
                this.locations.remove(station);
            }

            //save scoop info
            FileHelper.writeTextToInternalStorage(applicationContext.getString(R.string.file_scoop), stations.toString(), applicationContext);

            updateSwithSuccess = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return updateSwithSuccess;
    }

    @Override
    protected void onPostExecute(Boolean updateSwithSuccess) {
        super.onPostExecute(updateSwithSuccess);
        if (updateSwithSuccess == null || !updateSwithSuccess)
            this.callback.onScoopDataParseFailure();
        else {
            this.callback.onScoopDataParseSuccess();
        }
    }
}
