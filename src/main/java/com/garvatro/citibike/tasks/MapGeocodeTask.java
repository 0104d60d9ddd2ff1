/*
 * Resolves either a Places reference or a free-text address into a generic Place with coordinates,
 * using a Google web service on a background thread. The first execute argument selects the
 * request type, the second carries the reference or address, and an optional third sets
 * requestTitle. For a Places reference, the label and description come from the Place passed to
 * the constructor and only the location comes from the response. onPostExecute merges the result
 * into that Place, or into a new one, and notifies both listeners.
 */
package com.garvatro.citibike.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.garvatro.citibike.helpers.FileHelper;
import com.garvatro.citibike.interfaces.ActionListener;
import com.garvatro.citibike.interfaces.PlaceEventListener;
import com.garvatro.citibike.models.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MapGeocodeTask extends AsyncTask<String, Void, Place> {

    protected static final String TAG = "MapGeocodeTask";
    private PlaceEventListener listener = null;
    private ActionListener mActionListener = null;
    /**
     * These fields are set by doInBackground from its arguments and are read within that method.
     */
    RequestType codeType;
    String requestTitle;
    String codeRequest;
    Place requestPlace = null;

    public enum RequestType {STATION, GOOGLEPLACE, ADDRESS}

    public MapGeocodeTask (PlaceEventListener l, ActionListener al) {
        super ();
        listener = l;
        mActionListener = al;
    }

    /**
     * This constructor is required for GOOGLEPLACE requests, because that branch reads the label
     * and description of place.
     */
    public MapGeocodeTask (PlaceEventListener l, ActionListener al, Place place) {
        super ();
        listener = l;
        mActionListener = al;
        requestPlace = place;
    }

    @Override
    protected Place doInBackground(String... params) {

        // The type name is matched case-insensitively, so "address" selects ADDRESS; a name
        // outside the enum makes valueOf throw IllegalArgumentException, which is not caught here.
        codeType = RequestType.valueOf(params[0].toUpperCase(Locale.getDefault()));
        codeRequest = params[1];
        if (params.length > 2)
            requestTitle = params[2];
        if (codeRequest == null) {
            return null;
        }

        BufferedReader reader = null;
        try {
            URL url;
            switch (codeType) {
                case GOOGLEPLACE:
                    url = new URL("https://maps.googleapis.com/maps/api/place/details/json?reference="
                            +URLEncoder.encode(codeRequest, "UTF-8")
                            +"&language=en&sensor=false&key="
                            +MapGetPlaces.GOOGLE_PLACES_API_KEY);
                    // The key is replaced with asterisks before the URL is logged.
                    Log.d("DEBUG", url.toString().replace(MapGetPlaces.GOOGLE_PLACES_API_KEY, "***"));

                    break;

                case ADDRESS:
                    url = new URL("https://maps.googleapis.com/maps/api/geocode/json?address="
                            +URLEncoder.encode(codeRequest, "UTF-8")
                            +"&language=en&sensor=true&key="
                            +MapGetPlaces.GOOGLE_PLACES_API_KEY);

                    break;
                // STATION and any other type produce no request and return null.
                default:
                    return null;
            }
            URLConnection conn = url.openConnection();
            reader=new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer jsonBuf=new StringBuffer();
            String line;
            while((line=reader.readLine())!=null)
            {
                jsonBuf.append(line);
            }
            JSONObject json;
            String label = "";
            String address = "";
            switch (codeType) {

                case GOOGLEPLACE:
                    json = new JSONObject(jsonBuf.toString());
                    json = json.getJSONObject("result");
                    // Only geometry is taken from the details response; the label and address are
                    // copied from requestPlace.
                    label = requestPlace.label;
                    address = requestPlace.description;

                    break;

                case ADDRESS:
                    json = new JSONObject(jsonBuf.toString());
                    // Only the first geocoding result is used; an empty results array throws
                    // JSONException and the task yields null.
                    json = json.getJSONArray("results").getJSONObject(0);
                    Log.d("RLC Address", json.toString());

                    // getString throws JSONException when a key is absent, so a result lacking
                    // either formatted_address or name ends in the catch below and returns null.
                    if (json.getString("formatted_address") != null)
                        label = json.getString("formatted_address");
                    if (json.getString("name") != null)
                        address = json.getString("name");
                    break;

                default:
                    return null;
            }
            Log.d("DEBUG", json.toString());

            // Both branches share this step: the coordinates are read from geometry.location and
            // parsed from their string form.
            JSONObject geometry = new JSONObject(json.getString("geometry"));
            JSONObject loc = geometry.getJSONObject("location");

            String lat = loc.getString("lat");
            String lng = loc.getString("lng");


            LatLng  latLng = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));


            // A generic place, not a station.
            return new Place(label,address,latLng,Place.TYPE_GENERIC);
        }
        catch (IOException e) {
            // Network and parse failures are logged and fall through to return null, which makes
            // onPostExecute skip both listeners.
            Log.e(TAG, "MapGetPlaces : doInBackground", e);
        } catch (JSONException e) {
            Log.e(TAG, "MapGetPlaces : doInBackground", e);
        } finally {
            FileHelper.close(reader);
        }
        return null;
    }

    /**
     * When a Place was passed in, that same object is updated in place: its point is always
     * replaced, and its description is replaced only when the resolved description is non-empty.
     * Otherwise a new generic Place is built. The action listener is notified before the place
     * listener, and a null result notifies neither.
     */
    protected void onPostExecute(Place place) {

        if (place != null) {
            Place returnPlace;
            if (requestPlace != null) {
                returnPlace = requestPlace;
                returnPlace.point = place.point;
                if (place.description.length() > 0)
                    returnPlace.description = new String(place.description);
            } else {
                returnPlace = new Place(place.label,place.description,place.point,Place.TYPE_GENERIC);
            }
            if (mActionListener != null)
                mActionListener.onPlaceRequest(returnPlace);
            if (listener != null)
                listener.onPlaceSelection(returnPlace);
        }

    }
}
