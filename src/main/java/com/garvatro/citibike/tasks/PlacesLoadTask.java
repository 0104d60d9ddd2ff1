/*
 * Downloads text from the URL given as the first parameter, parses it as JSON off the main thread
 * and hands the result to a PlaceDataListener. loadType decides both the parse and the callback:
 * SCOOP_PLACES_LOAD expects a JSON array and every other type a JSON object. Each listed type has
 * its own listener method, and any other value is treated as a place type refresh and forwarded
 * along with the loadType. A network or parse failure yields null, which is logged, and then no
 * listener method is called.
 */
package com.garvatro.citibike.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.garvatro.citibike.helpers.FileHelper;
import com.garvatro.citibike.interfaces.PlaceDataListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to handle connecting to our network resources to load all current locations for our app
 */
public class PlacesLoadTask extends AsyncTask<String, Void, Object> {

    private PlaceDataListener listener;
    /**
     * Besides picking the parse and the callback, a value outside the four constants is passed to
     * onPlaceDataRefresh as the place type.
     */
    private int loadType = 0;

    public final static int CONTENT_LOAD_TYPE = 0;
    public final static int PLACES_LOAD_TYPE_FULL = 100;
    public final static int PLACES_LOAD_TYPE_UPDATE = 200;
    public final static int SCOOP_PLACES_LOAD = 300;

    protected static final String TAG = "LocationLoadTask";

    public PlacesLoadTask(PlaceDataListener listener, int load) {
        super();
        this.listener = listener;
        this.loadType = load;
    }

    /**
     * Returns null when the text is not valid JSON of the expected kind, and onPostExecute then
     * only logs the failure.
     */
    private Object getObject(String result) {
        try {
            switch (this.loadType) {
                case PLACES_LOAD_TYPE_FULL:
                    return new JSONObject(result);
                case PLACES_LOAD_TYPE_UPDATE:
                    return new JSONObject(result);
                case SCOOP_PLACES_LOAD:
                    return new JSONArray(result);
                case CONTENT_LOAD_TYPE:
                default:
                    return new JSONObject(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected Object doInBackground(String... params) {
        String link = params[0];
        URL url;
        BufferedReader in = null;
        try {
            url = new URL(link);
            URLConnection conn = url.openConnection();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            // readLine drops line breaks, so the lines are joined without them; JSON parsing is
            // unaffected because raw line breaks cannot appear inside JSON strings.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            return getObject(response.toString());
        } catch (IOException e) {
            Log.e(TAG, "doInBackground", e);
        } finally {
            // Runs on success and on failure, so the reader opened above is released in both
            // cases.
            FileHelper.close(in);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            switch (loadType) {
                case PLACES_LOAD_TYPE_FULL:
                    //full places load
                    this.listener.onPlaceDataLoad((JSONObject) result);
                    break;
                case PLACES_LOAD_TYPE_UPDATE:
                    //bike/dock station info loaded
                    this.listener.onStationDataRefresh((JSONObject) result);
                    break;
                case SCOOP_PLACES_LOAD:
                    //scoop data
                    this.listener.onScoopPlaceLoad((JSONArray) result);
                    break;
                case CONTENT_LOAD_TYPE:
                    this.listener.onContentLoad((JSONObject) result);
                    break;
                // For example, a loadType equal to a place type code lands here; getObject parsed
                // it as a JSON object, so the cast holds.
                default:
                    //any other load type is a place type refresh
                    this.listener.onPlaceDataRefresh((JSONObject) result, loadType);
                    break;
            }
        } else {
            Log.e(TAG, "Unable to retrieve data.");
        }
    }
}
