/*
 * Lets the user switch map layers on and off from a panel of buttons, keeping each on/off flag in
 * the MapPlaceManager's shared layers array. onCreateView takes that manager from MainActivity,
 * hands this fragment to ViewHelper as click handler for the layers_main group and marks buttons
 * whose layers are already on. onClick flips the flag for the button's place type and restyles it;
 * for bike lanes it also draws or clears them at once.
 */
package com.garvatro.citibike;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvatro.citibike.helpers.ViewHelper;
import com.garvatro.citibike.models.Place;

/**
 * Toggle buttons for map layers; indexes into the manager's layers array are place types, with
 * TYPE_LANE used for bike lanes.
 */
public class LayersFragment extends Fragment implements View.OnClickListener{
	
	MapPlaceManager mMapPlaceManager = null;
	protected static final String TAG = "LayersFragment";
	Drawable layerDefault, layerActive;
	boolean showingTraffic = false;
		
	private void togglePlaceLayer(View view, int layerId) {
		// Flips the flag in the manager, so the state outlives this fragment and is read back in
		// onCreateView; the button shows layerActive when on and layerDefault when off.
		mMapPlaceManager.layers[layerId] = (mMapPlaceManager.layers[layerId]) ? false : true;
		if (mMapPlaceManager.layers[layerId]) {
			ViewHelper.setBackground(view, layerActive);
		}
		else {
			ViewHelper.setBackground(view, layerDefault);
		}
	}
		
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		// Only the lanes button acts on the map here; the other buttons change just their flag and
		// style.
		switch (v.getId()) {
		case R.id.layer_citi_branches:
			togglePlaceLayer(v, Place.TYPE_BRANCH);
			break;
		case R.id.layer_restaurants:
			togglePlaceLayer(v, Place.TYPE_RESTURANT);
			break;
		case R.id.layer_coffee:
			togglePlaceLayer(v, Place.TYPE_COFFEE);
			break;
		case R.id.layer_bike_helmets:		
			togglePlaceLayer(v, Place.TYPE_HELMET);
			break;
		case R.id.layer_citi_bike_lanes:
			togglePlaceLayer(v, Place.TYPE_LANE);
			if (mMapPlaceManager.layers[Place.TYPE_LANE]) {
				mMapPlaceManager.showBikeLanes();
			}
			else {
				mMapPlaceManager.clearBikeLanes();
			}
			break;
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		
		View baseView = inflater.inflate(R.layout.layers, container, false);
		
		// Set up button active and inactive style
		layerDefault = getResources().getDrawable(R.drawable.layer_button);
		layerActive = getResources().getDrawable(R.drawable.layer_button_active);
		
		// The host must be MainActivity; the drawables are loaded first so togglePlaceLayer can
		// use them.
		mMapPlaceManager = ((MainActivity) getActivity()).getMapPlaceManager();
		
		ViewHelper.setButtonClickHandler(this, (ViewGroup) baseView.findViewById(R.id.layers_main));
		
		//Primary places
		if (mMapPlaceManager.layers[Place.TYPE_LANE]) {
			// Only layers already on are restyled; the rest keep the layout's default background.
			ViewHelper.setBackground(baseView.findViewById(R.id.layer_citi_bike_lanes), layerActive);
		}
		
		if (mMapPlaceManager.layers[Place.TYPE_HELMET]) {
			ViewHelper.setBackground(baseView.findViewById(R.id.layer_bike_helmets), layerActive);
		}
		
		if (mMapPlaceManager.layers[Place.TYPE_BRANCH]) {
			ViewHelper.setBackground(baseView.findViewById(R.id.layer_citi_branches), layerActive);
		}
		
		if (mMapPlaceManager.layers[Place.TYPE_COFFEE]) {
			ViewHelper.setBackground(baseView.findViewById(R.id.layer_coffee), layerActive);
		}
		
		if (mMapPlaceManager.layers[Place.TYPE_RESTURANT]) {
			ViewHelper.setBackground(baseView.findViewById(R.id.layer_restaurants), layerActive);
		}
		
		return baseView;
	}
}
