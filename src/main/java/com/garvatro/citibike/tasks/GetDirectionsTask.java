/*
 * Builds a walking and bike-share route between two places on a background thread. It picks a
 * nearby start station and end station, then requests one Directions API segment per leg with
 * addDirections. Every segment appends its steps, polyline and bounds to one shared RouteResult.
 * Station marker steps are inserted between segments, and the insertion order is the display
 * order. The loading view is shown on construction and hidden in onPostExecute, where the listener
 * receives the route, or null if any segment failed.
 */
package com.garvatro.citibike.tasks;

import android.os.AsyncTask;
import android.view.View;

import com.garvatro.citibike.PlaceDataManager;
import com.garvatro.citibike.helpers.FileHelper;
import com.garvatro.citibike.helpers.TrackerStrings;
import com.garvatro.citibike.interfaces.RouteListener;
import com.garvatro.citibike.models.Place;
import com.garvatro.citibike.models.RouteResult;
import com.garvatro.citibike.models.RouteStep;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDirectionsTask extends AsyncTask<Place,Void,RouteResult> {

    protected static final String TAG = "GetDirectionsTask";

    private RouteListener listener = null;
    private View loadingView = null;
    private PlaceDataManager mPlaceDataManager = null;
    private boolean mOnBike;

    private static final String WALKING = "walking";
    private static final String BICYCLING = "bicycling";

    /**
     * The loading view becomes visible here, on the creating thread, before execute is called;
     * onPostExecute hides it again.
     */
    public GetDirectionsTask (RouteListener l, View v, PlaceDataManager pdm, boolean onBike) {
        super();
        mOnBike = onBike;
        listener = l;
        loadingView = v;
        mPlaceDataManager = pdm;
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches directions for one segment and appends them to result, returning false on any
     * exception. Only the first route and its first leg are read. Each step becomes a RouteStep
     * typed as biking or walking by mode, the overview polyline is appended, and the bounds are
     * widened to cover the segment. Steps added before a failure remain in result, but every
     * caller then discards the result.
     */
    private boolean addDirections (RouteResult result, String mode, LatLng startP, LatLng endP) {

        BufferedReader reader = null;
        try {

            Double startLat = startP.latitude;
            Double startLng = startP.longitude;
            Double endLat = endP.latitude;
            Double endLng = endP.longitude;
            StringBuilder strBuf = new StringBuilder();
            // For example, mode "walking" from 40.7,-73.9 to 40.75,-73.98 gives
            // origin=40.7,-73.9&destination=40.75,-73.98&mode=walking.
            strBuf.append("http://maps.googleapis.com/maps/api/directions/json?");
            strBuf.append("origin=" + startLat + "," + startLng);
            strBuf.append("&destination=" + endLat + "," + endLng);
            strBuf.append("&mode=" + mode);
            strBuf.append("&sensor=true&units=imperial");
            URL url = new URL(strBuf.toString());
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            reader=new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer jsonBuf=new StringBuffer();
            String line = "";
            while((line=reader.readLine())!=null) {
                jsonBuf.append(line);
            }
            // Any mode other than BICYCLING is tagged as walking.
            int type = BICYCLING.equals(mode) ? RouteStep.TYPE_BIKING : RouteStep.TYPE_WALKING;

            JSONObject jsonObjectTmp = new JSONObject(jsonBuf.toString());
            JSONArray routesArr = new JSONArray(jsonObjectTmp.getString("routes"));

            // An empty routes array makes get(0) throw JSONException, which the catch below turns
            // into a false return.
            JSONObject routeObjTmp = (JSONObject) routesArr.get(0);

            JSONArray legsArrTmp = new JSONArray(routeObjTmp.getString("legs"));
            JSONObject legsObjTmp = (JSONObject) legsArrTmp.get(0);
            JSONArray stepsArrTmp = new JSONArray(legsObjTmp.getString("steps"));

            for (int i = 0; i < stepsArrTmp.length(); i++){
                JSONObject routeObjTmp2 = (JSONObject) stepsArrTmp.get(i);
                String instructions = routeObjTmp2.getString("html_instructions");

                JSONObject stepStart = new JSONObject(routeObjTmp2.getString("start_location"));
                LatLng latlngStart = new LatLng(Double.parseDouble(stepStart.getString("lat")), Double.parseDouble(stepStart.getString("lng")));

                JSONObject stepEnd = new JSONObject(routeObjTmp2.getString("end_location"));
                endLat = Double.parseDouble(stepEnd.getString("lat"));
                endLng = Double.parseDouble(stepEnd.getString("lng"));
                LatLng latlngEnd = new LatLng(endLat, endLng);

                JSONObject stepDistance = new JSONObject(routeObjTmp2.getString("distance"));
                int distance = Integer.parseInt(stepDistance.getString("value"));

                RouteStep step = new RouteStep (instructions, latlngStart, latlngEnd, distance, type);
                result.steps.add(step);
            }

            JSONObject ovPolyline = routeObjTmp.getJSONObject("overview_polyline");
            String encodedPoly = ovPolyline.getString("points");
            result.mEncodedPolylines.add(encodedPoly);

            // The bounds come from the whole route, not from the individual steps.
            JSONObject boundsObjTmp = new JSONObject(routeObjTmp.getString("bounds"));
            JSONObject neObjTmp = new JSONObject(boundsObjTmp.getString("northeast"));
            JSONObject swObjTmp = new JSONObject(boundsObjTmp.getString("southwest"));

            LatLng latlngNE = new LatLng(Double.parseDouble(neObjTmp.getString("lat")), Double.parseDouble(neObjTmp.getString("lng")));
            LatLng latlngSW = new LatLng(Double.parseDouble(swObjTmp.getString("lat")), Double.parseDouble(swObjTmp.getString("lng")));

            // The first segment creates the bounds, and each later segment extends them with both
            // corners, so the final box covers every leg.
            if(result.bounds == null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(latlngSW);
                builder.include(latlngNE);

                result.bounds = builder.build();
            } else {
                result.bounds = result.bounds.including(latlngSW);
                result.bounds = result.bounds.including(latlngNE);
            }

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            FileHelper.close(reader);
        }

    }
    /**
     * params[0] is the origin and params[1] the destination. The method returns null if any
     * segment request fails, otherwise a RouteResult whose steps alternate between segments and
     * station markers.
     */
    @Override
    protected RouteResult doInBackground(Place... params) {
        Place fromStart = null;
        Place fromEnd = null;

        // A rider not on a bike starts at the origin itself when it is a station, otherwise at the
        // single nearest start station. A rider already on a bike gets no start station, so
        // fromStart stays null.
        if (!mOnBike  &&  params[0].placeType != Place.TYPE_STATION)   {   // not on a bike and not at a bike station: use the nearest start station
            ArrayList<Place> list = mPlaceDataManager.getNearbyStartStations(params[0].point,1);
            if (list != null  &&  !list.isEmpty())
                fromStart = list.get(0);
        } else if (!mOnBike) {
            fromStart = params[0];
        }



        // The drop-off is the destination when it is a station, otherwise the single nearest end
        // station; it stays null if none is found.
        if (params[1].placeType == Place.TYPE_STATION) {         // destination is itself a bike station
            fromEnd = params[1];
        } else {
            ArrayList<Place> list = mPlaceDataManager.getNearbyEndStations(params[1].point,1);
            if (list != null  &&  !list.isEmpty())
                fromEnd = list.get(0);
        }

        RouteResult result = new RouteResult(params[0], params[1], mOnBike);

        // Both lists start empty so that addDirections can append to them.
        result.steps = new ArrayList<RouteStep>();
        result.mEncodedPolylines = new ArrayList<String>();

        // A bike route is only built when a start is available or the rider is on a bike, an end
        // station exists, and the two stations differ; otherwise the whole trip is walked.
        if ((mOnBike || fromStart != null) && fromEnd != null && !fromEnd.equals(fromStart)) {
            // If the drop-off station is the origin, or the pickup station is the destination,
            // biking would add nothing, so the trip is a single walking segment.
            if (params[0].equals(fromEnd)   ||   params[1].equals(fromStart)) {                     // stations coincide with the endpoints: just walk
                if(!addDirections(result, WALKING, params[0].point, params[1].point)) {
                    return null;
                }

            } else if (!mOnBike  &&  params[0].placeType != Place.TYPE_STATION) {      // start is not a bike station
                if (!addDirections(result, WALKING, params[0].point, fromStart.point)) {
                    return null;
                }
                // A TYPE_PLACE step is a station marker placed between the legs; the order in
                // which steps are added is the order in which they are shown.
                RouteStep	bikeS = new RouteStep(RouteStep.TYPE_PLACE,"Get a bike",fromStart.label,fromStart.iconId,fromStart.point);


                result.steps.add(bikeS);
                result.startStation = fromStart;
                // With a non-station destination the route is walk, pick up, bike, drop off, walk;
                // otherwise it is walk, pick up, bike to the destination station, drop off.
                if (params[1].placeType != Place.TYPE_STATION) {
                    if (!addDirections(result, BICYCLING, fromStart.point, fromEnd.point)) {
                        return null;
                    }
                    RouteStep	bikeT = new RouteStep(RouteStep.TYPE_PLACE,"Bike drop off",fromEnd.label,fromEnd.iconId,fromEnd.point);
                    result.steps.add(bikeT);
                    result.endStation = fromEnd;
                    if (!addDirections(result, WALKING, fromEnd.point, params[1].point)) {  // walk from fromEnd to (last) destination point
                        return null;
                    }
                } else {    // destination is the drop off station
                    // Here fromEnd is params[1], so biking to the destination is the same as
                    // biking to the drop-off station.
                    if (!addDirections(result, BICYCLING, fromStart.point, params[1].point)) {
                        return null;
                    }
                    RouteStep	bikeT = new RouteStep(RouteStep.TYPE_PLACE,"Bike drop off",fromEnd.label,fromEnd.iconId,fromEnd.point);
                    result.steps.add(bikeT);
                    result.endStation = fromEnd;
                }
            } else if (params[1].placeType != Place.TYPE_STATION) {
                if (!mOnBike)
                    result.startStation = fromStart;

                if (!addDirections(result,BICYCLING,params[0].point,fromEnd.point)) {
                    return null;
                }
                RouteStep bikeT = new RouteStep(RouteStep.TYPE_PLACE,"Bike drop off",fromEnd.label,fromEnd.iconId,fromEnd.point);
                result.steps.add(bikeT);
                result.endStation = fromEnd;
                if (!addDirections(result,WALKING,fromEnd.point,params[1].point)) {
                    return null;
                }
            } else {
                // Both ends are covered by biking: bike straight to the destination station and
                // mark it as the drop-off.
                if (!mOnBike)
                    result.startStation = fromStart;
                if (!addDirections(result,BICYCLING,params[0].point,params[1].point)) {
                    return null;
                }
                RouteStep bikeT = new RouteStep(RouteStep.TYPE_PLACE,"Bike drop off",fromEnd.label,fromEnd.iconId,fromEnd.point);
                result.steps.add(bikeT);
                result.endStation = fromEnd;
            }

        } else {
            // Covers a missing station, coinciding stations, or an on-bike rider with no end
            // station.
            if (!addDirections(result,WALKING,params[0].point,params[1].point)) {
                return null;
            }
        }

        // The analytics event is only sent when every segment succeeded.
        EasyTracker.getTracker().sendEvent("Routing","RoutePress",TrackerStrings.EVENT_LABEL_EXECUTE, 0l);
        return result;

    }

    /**
     * Runs on the UI thread; the listener is called even when result is null, so it must handle a
     * failed route.
     */
    protected void onPostExecute(RouteResult result) {
        loadingView.setVisibility(View.GONE);
        listener.onRoute(result);
    }
}
