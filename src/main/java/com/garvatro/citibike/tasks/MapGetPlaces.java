/*
 * Fetches Places autocomplete predictions for a search string on a background thread and hands
 * them to a listener as Place objects. doInBackground builds an ordered map from a shortened
 * prediction text to its reference id. onPostExecute stores a copy of that map for
 * getResultReference, turns each entry into a Place through parsePlace, and passes the list to the
 * listener. hasRan reports whether a completed run has stored its map.
 */
package com.garvatro.citibike.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.garvatro.citibike.helpers.FileHelper;
import com.garvatro.citibike.models.Place;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapGetPlaces extends AsyncTask<String,Void,LinkedHashMap<String,String>> {

    public static final String GOOGLE_PLACES_API_KEY = "YOUR_GOOGLE_PLACES_API_KEY";

    protected static final String TAG = "MapGetPlaces";

    private OnMapPlacesListener mListener;

    /**
     * This map is null from the start of each run until onPostExecute copies the results in, and
     * hasRan reflects that state.
     */
    private LinkedHashMap<String, String> mOriginalValues;
    private String searchString = "";

    public MapGetPlaces(OnMapPlacesListener l) {
        mListener = l;
    }

    @Override
    protected LinkedHashMap<String,String> doInBackground(String... params) {
        LinkedHashMap<String, String> predictions = new LinkedHashMap<String, String>();

        // Clearing here makes hasRan return false while a search is in flight.
        mOriginalValues = null;
        searchString = params[0];
        // Searches shorter than five characters skip the network and return an empty map, and the
        // listener still receives an empty list.
        if (searchString.length() >= 5) {
            String location = "";
            // The location bias is added only when latitude, longitude and radius are all supplied
            // as params[1] to params[3].
            if (params.length >= 4) {
                location = "&location="+params[1]+","+params[2]+"&radius="+params[3];
            }
            BufferedReader reader = null;
            try {
                URL url = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?input="
                        +URLEncoder.encode(searchString.toString(), "UTF-8")
                        + location
                        +"&language=en&sensor=true&key="
                        +GOOGLE_PLACES_API_KEY);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(60000);
                conn.setReadTimeout(60000);
                reader=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer jsonBuf=new StringBuffer();
                String line;
                while((line=reader.readLine())!=null)
                {
                    jsonBuf.append(line);
                }

                JSONObject jsonObjectTmp = new JSONObject(jsonBuf.toString());
                JSONArray predsArr = new JSONArray(jsonObjectTmp.getString("predictions"));
                for (int i = 0; i < predsArr.length(); i++) {
                    JSONObject predObjTmp = (JSONObject) predsArr.get(i);
                    // LinkedHashMap keeps the API order; if two predictions shorten to the same
                    // text, the later reference overwrites the earlier one in the first entry's
                    // position.
                    predictions.put(formatResult(predObjTmp.getString("description")),predObjTmp.getString("reference"));
                }

            } catch (IOException e) {
                // On an error, any predictions parsed before the failure are still returned.
                Log.e(TAG, "MapGetPlaces : doInBackground", e);
            } catch (JSONException e) {
                Log.e(TAG, "MapGetPlaces : doInBackground", e);
            } finally {
                FileHelper.close(reader);
            }
        }
        return predictions;
    }

    public String formatResult(String inStr) {
        // For example, "Central Park, New York, NY, United States" becomes "Central Park"; other
        // text is returned unchanged.
        return inStr.replace(", New York, NY, United States", "");
    }

    /**
     * Valid only after onPostExecute has run, since the map is null before then; an unknown key
     * returns null.
     */
    public String getResultReference(String result) {
        return mOriginalValues.get(result);
    }

    public boolean hasRan() {
        if (mOriginalValues != null) {
            return true;
        } else {
            return false;
        }
    }
    protected void onPostExecute(LinkedHashMap<String,String> values) {
        // A copy is stored so that getResultReference works on its own map.
        mOriginalValues = new LinkedHashMap<String, String>(values);
        List<Place> plist = new ArrayList<Place>();
        if (values.size() > 0) {
            Iterator<Map.Entry<String, String>> itr = values.entrySet().iterator();

            while(itr.hasNext()) {
                Map.Entry<String, String> entry = itr.next();
                /**
                 * keep only label and ref id for autocomplete
                 */

                Place p = parsePlace(entry.getKey());
                p.referenceId = entry.getValue();
                // Predictions with an empty reference are left out of the list passed to the
                // listener.
                if (p.referenceId.length() > 0)
                    plist.add(p);
            }
        }
        mListener.onMapPlaces(searchString,plist);
    }

    /**
     * Splits a comma separated prediction into a label (first part) and a
     * description (the next one or two parts).
     */
    public Place parsePlace(String inStr) {
        // For example, "Cafe, 1 Main St, Brooklyn, NY" splits into four parts, giving the label
        // "Cafe" and the description "1 Main St, Brooklyn" (the third part keeps its leading
        // space). Any parts after the third are dropped, and the label is not trimmed.
        Place place;
        String r = "";
        String[] tmp = inStr.split(",");
        switch (tmp.length) {
            case 0:
            case 1:
                break;
            case 2:
                r = tmp[1].trim();
                break;
            default:
                r = tmp[1].trim()+","+tmp[2];
                break;
        }
        place = new Place(tmp[0], r, null, Place.TYPE_GENERIC);

        return place;
    }
    public interface OnMapPlacesListener {
        public void onMapPlaces(String searchString, List<Place> places);
    }
}
