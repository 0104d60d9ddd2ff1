package com.garvatro.citibike.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.garvatro.citibike.MapPlaceManager;
import com.garvatro.citibike.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * MapHelper is designed to assist with the construction and manipulation of the GoogleMap object. It also
 * provides assistance with transparency issues.
 */
public class MapHelper {
	protected static final String TAG = "MapHelper";

    private static final float DEFAULT_CURRENT_ZOOM = 18.0f;

    private static final int DEFAULT_MAP_ANIMATION_SPEED = 300;

    /**
     * Singleton; later calls hand it the current map, so a recreated activity's map is the one
     * moved.
     */
    private static MapHelper mapHelper;
	private GoogleMap mMap;
    /**
     * These starting values are replaced in the constructor by the string resources.
     */
    private static LatLng northEastBound = new LatLng(47.671781, -117.393352);
    private static LatLng southWestbound = new LatLng(47.661283, -117.411052);
    private static LatLngBounds mapBoundary;
    private static LatLng lastCenter;
    private static LatLng defaultCenter;
    private LatLng currentLocation = null;
	
	private MapHelper(GoogleMap googleMap, Context context) {
		mMap = googleMap;

        // set the default north east and south west bounds using the app's resource values
        double northBound = Double.valueOf(context.getString(R.string.nyc_north));
        double southBound = Double.valueOf(context.getString(R.string.nyc_south));
        double eastBound = Double.valueOf(context.getString(R.string.nyc_east));
        double westBound = Double.valueOf(context.getString(R.string.nyc_west));
        double defaultLat = Double.valueOf(context.getString(R.string.nyc_union_square_lat));
        double defaultLon = Double.valueOf(context.getString(R.string.nyc_union_square_long));
        northEastBound = new LatLng(northBound, eastBound);
        southWestbound = new LatLng(southBound, westBound);
        // LatLngBounds needs south-west first, so south must be at most north.
        mapBoundary = new LatLngBounds(southWestbound, northEastBound);

        // set the default center
        lastCenter = new LatLng(defaultLat, defaultLon);
        // defaultCenter keeps the resource center while lastCenter tracks later moves.
        defaultCenter = lastCenter;
	}
	
	public static MapHelper getMapHelper(GoogleMap googleMap, Context context){
		if(mapHelper == null)
			mapHelper = new MapHelper(googleMap, context);
		else
			mapHelper.mMap = googleMap;
		
		return mapHelper;
	}

    /**
     * Walks the whole child tree and clears SurfaceView backgrounds, since the map surface can
     * otherwise draw opaque over views.
     */
    public static void setTransparent(ViewGroup v) {
        for (int i = 0, sz = v.getChildCount(); i < sz; i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup)
                setTransparent((ViewGroup) child);
            else if (child instanceof SurfaceView)
                child.setBackgroundColor(Color.TRANSPARENT);
        }
    }
	
	/**
	 * This will animate to the point indicated with the default current-location zoom level.
	 */
	public void animateTo(LatLng latLng){
		animateTo(latLng, DEFAULT_CURRENT_ZOOM, DEFAULT_MAP_ANIMATION_SPEED);
	}

	/**
	 * This will animate to whatever location and zoom level provided no matter what.
	 */
	public void animateTo(LatLng position, float toZoom, int speed){
		CameraPosition camPos = new CameraPosition.Builder()
			.target(position)
			.zoom(toZoom)
			.build();
		// lastCenter is recorded before the animation runs, not when it ends.
		lastCenter = position;
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), speed, null);
	}

    /**
     * Animates to pre-set center of map, defined in the string resources (union square)
     */
    public void animateToDefaultCenter() {
        animateTo(defaultCenter, 16, DEFAULT_MAP_ANIMATION_SPEED);
    }

    /**
     * Get the position the map's camera is using.
     */
    public LatLng getCenter() {
        CameraPosition mapCam = mMap.getCameraPosition();

        return mapCam.target;
    }

    /**
     * Provides access to the current location of the user as a LatLng. If no
     * location is available we return null
     */
    public LatLng getCurrentLocation(){
        try{
            // If the map is currently null - you just can't use it
            if (mMap == null) {
                Log.e(TAG, "Map is currently null");
                return null;
            }

            // ask the map for the user's location
            Location gpsLocation = mMap.getMyLocation();

            // if we can't determine, then don't do anything
            if (gpsLocation == null)
                return null;

        	// Also stored in the field; returns null if the map has no fix yet.
        	currentLocation = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
        	return currentLocation;
        }catch(Exception ex){
        	Log.e(TAG, "Unable to retrieve current location");
        	ex.printStackTrace();
        }
        return null;
    }

    /**
     * Indicates if a given location is outside of the app's service area.
     */
    public boolean isOutsideBounds(LatLng location){
        // Boundary contains() treats edges as inside.
        return !mapBoundary.contains(location);
    }

    /**
     * Moves the map to the last center if the current center is outside the service area.
     * NOTE: this also resets the last known center.
     */
    public void moveIfOutsideBounds(){
        moveIfOutsideBounds(lastCenter);
    }

    /**
     * Moves the map to the given location if the current center is outside the service area.
     * NOTE: this also resets the last known center.
     */
    public void moveIfOutsideBounds(LatLng newLocation) {
        // if the current center is outside our boundaries, then do something about it
        LatLng currentLocation = mMap.getCameraPosition().target;
        float currentZoom = mMap.getCameraPosition().zoom;
        // Out of bounds animates back with zoom at least 11.3; in bounds saves the center for
        // later recovery.
        if (isOutsideBounds(currentLocation)) {
            // make sure we don't zoom too far out
            if (currentZoom < MapPlaceManager.ZOOM_MIN)
                currentZoom = MapPlaceManager.ZOOM_MIN;
            animateTo(newLocation, currentZoom, DEFAULT_MAP_ANIMATION_SPEED);
        } else {
            lastCenter = currentLocation;
        }
    }
	
	/**
	 * This will move to the point indicated whether it is outside the limitations or not.
	 */
	public void moveTo(LatLng position, float toZoom){
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, toZoom));
	}
	
	/**
	 * Moves to the current location which means zooming will be set as a constant. If the current location is currently
	 * outside of the boundaries of our service area then move to the default center.
	 */
	public boolean moveToCurrentLocation(){
		try{
			LatLng loc = getCurrentLocation();
			if(loc != null){
				if(isOutsideBounds(loc)){
					// Any fix outside the service area counts as success but shows the default
					// center instead.
					animateToDefaultCenter();
				} else {
					animateTo(loc, DEFAULT_CURRENT_ZOOM, DEFAULT_MAP_ANIMATION_SPEED);
				}
				return true; 
			} else {
				return false;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * This will enforce a minimum zoom on the map view so that the view area doesn't display
	 * anything that is too far zoomed out.
	 * 
	 * @return Returns true if the camera was zoomed out too far and moved.
	 */
 	public boolean onCameraChangedInsideBounds(CameraPosition position) {
		float currZoom;
		currZoom = position.zoom;

        // limit the allowable zooms, if the current zooms hits the limit then redraw with the min zoom
		if(currZoom < MapPlaceManager.ZOOM_MIN){
			CameraPosition.Builder position_builder;
			position_builder = new CameraPosition.Builder().target( position.target );
			position_builder = position_builder.zoom( MapPlaceManager.ZOOM_MIN );
			position = position_builder.build();
			mMap.animateCamera( CameraUpdateFactory.newCameraPosition( position ) );
			// The center is kept on both paths; true means a corrective animation was started.
			lastCenter = position.target;
			return true;
		}
        lastCenter = position.target;
	    return false;
	}
 	
 	public void setLastZoomAndCenter(LatLng zoomCenter, float minZoom){
        // only the center is stored, the zoom is ignored
 		lastCenter = zoomCenter;
 	}

    /**
     * Default view provides a map centered within the service area and at a zoom level to see most
     * of the service area.
     */
    public void showDefaultView(){
        // This fixed point and zoom 13 do not come from the resource values.
        LatLng latlng = new LatLng(40.71820540863516, -73.99429902636716);
        moveTo(latlng, 13.0f);
    }

    /**
     * Start view will show the default view first,
     * then attempt to move to the current location.
     */
    public void showStartView(Activity activity){
        showDefaultView();
        // If there is no fix yet, retrying keeps a hold on the activity until clearGpsChecker
        // runs.
        if(!moveToCurrentLocation()){
            gpsFailures = 0;
            gpsActivity = activity;
            nogpsHandler = new Handler();
            nogpsHandler.postDelayed(m_gpsChecker, GPS_CHECK_INTERVAL);
        }
    }

    private Activity gpsActivity;
    private int gpsFailures = 0;
    private Handler nogpsHandler;
    /**
     * 5 tries every 1.5 seconds waits about 7.5 seconds before the alert.
     */
    private static final int GPS_CHECK_INTERVAL = 1500;  // check often for first few seconds
    private static final int MAX_GPS_FAILURES = 5;

    // handler executes when no gps was ready at startup, tries for 5 times every 1.5 seconds
    Runnable m_gpsChecker = new Runnable() {
        @Override
        public void run() {
            // When we don't obtain gps, we should notify the user
            if (!moveToCurrentLocation()) {
                gpsFailures++;
                if(gpsFailures < MAX_GPS_FAILURES){
                    nogpsHandler.postDelayed(m_gpsChecker, GPS_CHECK_INTERVAL);
                } else {
                    // Uses the saved activity, so it must still be able to show a dialog when this
                    // fires.
                    ViewHelper.showAlert(gpsActivity,
                            R.string.map_gps_dialog_title,
                            R.string.map_gps_dialog_message);
                    clearGpsChecker();
                }
            } else {
                clearGpsChecker();
            }
        }
    };

    private void clearGpsChecker(){
        gpsActivity = null;
        nogpsHandler = null;
    }
}
