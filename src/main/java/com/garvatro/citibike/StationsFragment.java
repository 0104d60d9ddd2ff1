/*
 * Lists the ten stations nearest the map's current location under a header row and passes a tapped
 * station to the activity's ActionListener. onCreateView takes the place provider, map helper and
 * listener from MainActivity, loads mNearbyPlaces once and registers for provider updates.
 * onActivityCreated then adds the header and wraps the list in a PlaceAdapter. Later updates
 * replace the adapter's contents in place, or only the stored list while no adapter exists.
 */
package com.garvatro.citibike;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garvatro.citibike.helpers.MapHelper;
import com.garvatro.citibike.helpers.PlaceAdapter;
import com.garvatro.citibike.interfaces.ActionListener;
import com.garvatro.citibike.interfaces.PlaceDataObserver;
import com.garvatro.citibike.interfaces.PlaceDataProvider;
import com.garvatro.citibike.models.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class StationsFragment extends ListFragment implements PlaceDataObserver {
	protected static final String TAG = "MapPlaceManager";

	View mHeaderView; 
	private ActionListener mActionListener = null;
	private MapHelper mMapHelper = null;
	
	private PlaceDataProvider mPlaceDataManager = null;
	private List<Place>mNearbyPlaces = null;
	private PlaceAdapter nearbyAdapter = null;
	
	public StationsFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The header is added before setListAdapter because older ListView versions reject
		// addHeaderView once an adapter is set.
		if (mHeaderView != null)
			getListView().addHeaderView(mHeaderView);

		// A new adapter is built each time the view is created, from whatever list
		// onPlaceDataUpdate or setPlaces last left in mNearbyPlaces.
		if (mNearbyPlaces != null) {
			nearbyAdapter = new PlaceAdapter(getActivity(), R.layout.place_station_row, mNearbyPlaces, getResources().getDrawable(R.drawable.list_row), getResources().getDrawable(R.drawable.list_row_first));
			setListAdapter(nearbyAdapter);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.stations, container, false);
		mHeaderView = inflater.inflate(R.layout.stations_header, null);
		
		MainActivity activity = (MainActivity)getActivity();
		
		mPlaceDataManager = activity.getPlaceDataProvider();
		mMapHelper = activity.getMapHelper();
		mActionListener  = activity.getActionListener(); 

		onPlaceDataUpdate();
		mPlaceDataManager.addPlaceDataObserver(this);
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// nearbyAdapter still points to the old adapter. Updates arriving before the next
		// onActivityCreated go to that adapter, and mNearbyPlaces, so the new adapter starts with
		// the latest list.
		setListAdapter(null);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the header row, so positions 1 to count map to adapter items 0 to count-1.
		// With 10 stations, a tap at position 3 opens item 2. Any other position, including the
		// header, is only logged.
		if (position > 0 && position <= getListAdapter().getCount()) {
			final Place item = (Place)getListAdapter().getItem(position-1);
			if (mActionListener != null)
				mActionListener.onPlaceRequest(item);
		}
		else { 
			Log.e(TAG, "INVALID LIST ITEM CLICK " + "position:" + position + " count:" + getListAdapter().getCount());
		}
	}

	public void onPlaceDataLoad() {
		onPlaceDataUpdate();
	}

	@Override
	public void onPlaceDataUpdate() {
		LatLng currentLocation = mMapHelper.getCurrentLocation();
		// Asks the provider for the 10 stations nearest the current location.
		mNearbyPlaces = mPlaceDataManager.getNearbyPlaces(currentLocation, 10, Place.TYPE_STATION);
		
		// Before onActivityCreated has built an adapter, only mNearbyPlaces changes, and the
		// adapter picks it up when it is created.
		if(nearbyAdapter != null) {
			nearbyAdapter.replace(mNearbyPlaces);
			nearbyAdapter.notifyDataSetChanged();
		}
	}
	
	public void setActionListener(ActionListener actionListener) {
		mActionListener = actionListener;
	}
	
	/**
	 * This only stores the list. It reaches the screen when onActivityCreated next builds an
	 * adapter, not through the adapter currently shown.
	 */
	public void setPlaces(ArrayList<Place> newPlaces) {
		mNearbyPlaces = newPlaces;
	}
}
