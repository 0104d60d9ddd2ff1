/*
 * Loads four saved JSON documents off the main thread and hands them to
 * PlaceDataManager.onSavedContent in a fixed order. The first three file names are read as JSON
 * objects and the fourth as a JSON array. Each file is first read from internal storage, and on
 * any read or parse failure the asset with the same name is used instead. A file that fails in
 * both places is passed on as null.
 */
package com.garvatro.citibike.tasks;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.garvatro.citibike.PlaceDataManager;
import com.garvatro.citibike.helpers.FileHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacesLoadFromDiskTask extends AsyncTask<String, Void, List<Object>> {

    private PlaceDataManager listener;
    private Context mContext;
    protected static final String TAG = "PlacesLoadFromDiskTask";

    public PlacesLoadFromDiskTask(Context context, PlaceDataManager listener) {
        super();
        this.listener = listener;
        this.mContext = context;
    }

    /**
     * Any exception, such as a missing file or text that is not a JSON object, counts as no data
     * and triggers the asset fallback.
     */
    private JSONObject loadFile(String filename) {
        JSONObject places;
        try {
            String placesFileContent = FileHelper.readTextFromInternalStorage(filename, this.mContext);
            places = new JSONObject(placesFileContent);
        } catch (Exception e) {
            places = null;
        }
        if (null == places) {
            places = loadFromAssets(filename);
        }
        return places;
    }

    private JSONArray loadFileToJSONArray(String filename) {
        JSONArray places;
        try {
            String scoopFileContent = FileHelper.readTextFromInternalStorage(filename, this.mContext);
            places = new JSONArray(scoopFileContent);
        } catch (Exception e) {
            places = null;
        }
        if (null == places) {
            places = loadJSONArrayFromAssets(filename);
        }
        return places;
    }

    /**
     * Returns null after printing the stack trace when the asset is missing or is not a JSON
     * object.
     */
    private JSONObject loadFromAssets(String filename) {
        JSONObject places = null;
        AssetManager am = this.mContext.getAssets();
        try {
            String jsonString = FileHelper.loadTextFile(am.open(filename));
            places = new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return places;
    }

    /**
     * Same as loadFromAssets but parses a JSON array, returning null on failure.
     */
    private JSONArray loadJSONArrayFromAssets(String filename) {
        JSONArray places = null;
        AssetManager am = this.mContext.getAssets();
        try {
            String jsonString = FileHelper.loadTextFile(am.open(filename));
            places = new JSONArray(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return places;
    }

    /**
     * Callers must pass at least four file names: the params are read outside the try, so fewer
     * would throw before any loading happens.
     */
    @Override
    protected List<Object> doInBackground(String... params) {
        String fileName = params[0];
        String fileName2 = params[1];
        String fileName3 = params[2];
        String fileName4 = params[3];
        try {
            List<Object> pt = new ArrayList<Object>();
            pt.add(loadFile(fileName));
            pt.add(loadFile(fileName2));
            pt.add(loadFile(fileName3));
            pt.add(loadFileToJSONArray(fileName4));
            return pt;
        } catch (Exception e) {
            Log.e(TAG, "doInBackground", e);
            return new ArrayList<Object>();
        }
    }


    @Override
    protected void onPostExecute(List<Object> result) {
        // The casts depend on the order built in doInBackground: three objects followed by one
        // array, any of which may be null.
        if (result != null) {
            this.listener.onSavedContent(
                    (JSONObject) result.get(0),
                    (JSONObject) result.get(1),
                    (JSONObject) result.get(2),
                    (JSONArray) result.get(3)
            );
        } else {
            Log.e(TAG, "Unable to retrieve data.");
        }
    }
}
