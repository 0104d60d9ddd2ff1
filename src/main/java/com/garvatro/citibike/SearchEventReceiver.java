/*
 * Handles the action-bar place search. On the first letter it loads local stations and other
 * places into a PlaceSearchResultAdapter, then narrows them with the adapter's filter. From five
 * characters on, it also starts a MapGetPlaces request around the map center, and those results
 * come back through onMapPlaces. Choosing a result either reports it at once or first geocodes it
 * when it has no coordinates. Collapsing the search item clears the list and cancels any pending
 * places request.
 */
package com.garvatro.citibike;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.garvatro.citibike.helpers.MapHelper;
import com.garvatro.citibike.helpers.PlaceSearchResultAdapter;
import com.garvatro.citibike.interfaces.ActionListener;
import com.garvatro.citibike.interfaces.PlaceDataProvider;
import com.garvatro.citibike.interfaces.PlaceEventListener;
import com.garvatro.citibike.models.Place;
import com.garvatro.citibike.tasks.MapGeocodeTask;
import com.garvatro.citibike.tasks.MapGetPlaces;
import com.google.android.gms.maps.model.LatLng;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class SearchEventReceiver 
	implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener,
		MenuItem.OnActionExpandListener, MapGetPlaces.OnMapPlacesListener {

	protected static final String TAG = "SearchEventReceiver";
	private PlaceDataProvider mPlaceDataProvider;
	private PlaceEventListener  mPlaceEventListener;

	private Context mContext;
	private MenuItem mSearchItem;
	private ListView mSearchListView;
	private PlaceSearchResultAdapter searchListAdapter;
	private SlidingMenu mMenu;
	private MapHelper mMapHelper;
	/**
	 * The single places request being tracked. Each query of five or more characters replaces it.
	 */
	private MapGetPlaces mapGetPlacesTask = null;
	/**
	 * The one-letter query whose local lists are loaded. Typing the same letter again does not
	 * reload them, and an empty query resets this value.
	 */
	private String mQueryStart = "";
	private ActionListener mActionListener;
	
	public SearchEventReceiver(Context context, MenuItem searchItem, 
			ListView searchListView, SlidingMenu menu, PlaceEventListener poiRetriever, 
			PlaceDataProvider pointProvider, MapHelper mapHelper, ActionListener actionListener) {
		
		mContext = context;
		mSearchItem = searchItem;
		mSearchListView = searchListView;
		mMenu = menu;
		mPlaceEventListener = poiRetriever;
		mPlaceDataProvider = pointProvider;
		mMapHelper = mapHelper;
		mActionListener = actionListener;
		
		mSearchItem.setOnActionExpandListener(this);
	}

	private void geocodePlace(Place place) {
		MapGeocodeTask task = new MapGeocodeTask(mPlaceEventListener, mActionListener, place);
		task.execute("googleplace", place.referenceId, place.label);
	}
	
	/**
	 * The first call creates the adapter and binds it and the click listener to the list. Later
	 * calls only empty the existing adapter.
	 */
	private void initSearchResults() {
		if (searchListAdapter == null) {
			searchListAdapter = new PlaceSearchResultAdapter(mContext, R.layout.search_results_row);
			mSearchListView.setAdapter(searchListAdapter);
			mSearchListView.setOnItemClickListener(this);
		} else {
			searchListAdapter.clear();
		}
	}

	public void clearResults() {
		if (searchListAdapter != null) {
			searchListAdapter.clear();
			searchListAdapter.notifyDataSetChanged();
			// A running places task is cancelled, so it can't fill the cleared list later.
			if (mapGetPlacesTask != null)
				mapGetPlacesTask.cancel(true);
			mapGetPlacesTask = null;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Place poi = (Place) mSearchListView.getItemAtPosition(position);

		// A result without coordinates is geocoded first, using its reference id and label, and
		// MapGeocodeTask delivers the resolved place. Either way, the list is cleared and the
		// search collapses.
		if (poi.point == null) {
			geocodePlace(poi);
		} else {
			mActionListener.onPlaceRequest(poi);
			mPlaceEventListener.onPlaceSelection(poi);
		}

		clearResults();
		mSearchItem.collapseActionView();
	}

	@Override
	public void onMapPlaces(String queryText, List<Place> currentMapPlaces) {
		// Replaces the adapter's remote places and then applies the filter for the query the
		// request was made with.
		searchListAdapter.setGooglePlaces(currentMapPlaces, false);
		searchListAdapter.getFilter().filter(queryText);
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		clearResults();
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// If the sliding menu is open, expanding the search switches back to the main content.
		if (mMenu.isMenuShowing())
			mMenu.showContent();

		return true;
	}

	@Override
	public boolean onQueryTextChange(String queryText) {
		
		// The list is set up only while it is invisible.
		if (mSearchListView.getVisibility() == View.INVISIBLE) {
			initSearchResults();
			mSearchListView.setVisibility(View.VISIBLE);
		}
		
		int queryLength = queryText.length();
		// A places request for a longer query is dropped once the text is shorter than that.
		if (queryLength < 5 && mapGetPlacesTask != null)
			mapGetPlacesTask.cancel(true);
		if (queryLength == 0) {
			searchListAdapter.clear();
			//make sure we fire the first letter search event again...
			mQueryStart = "";
		} else if (queryLength == 1) {
			// Example: "p" loads the lists, "pa" filters them, and going back to "p" does not
			// reload them, because mQueryStart is still "p". Only after the text is cleared does
			// "p" load the lists again.
			if (!queryText.equals(mQueryStart)) {
				mQueryStart = queryText;
				searchListAdapter.setPois(mPlaceDataProvider.getStations(queryText), mPlaceDataProvider.getNonStations(queryText), true);
			}
		} else { 
			// Example: "park" (4 characters) only filters local entries. "parks" (5) filters and
			// also cancels any unfinished request before starting a new one centered on the map.
			if (queryLength < 5) {
				searchListAdapter.getFilter().filter(queryText);
			} else {
				searchListAdapter.getFilter().filter(queryText);
				if (mapGetPlacesTask != null && !mapGetPlacesTask.isCancelled()) {
					mapGetPlacesTask.cancel(true);
				}
				
				mapGetPlacesTask = new MapGetPlaces(this);
				LatLng mapCenter = mMapHelper.getCenter();
				mapGetPlacesTask.execute(queryText, Double.toString(mapCenter.latitude), Double.toString(mapCenter.longitude), "10");
			}
			
		}
		// Returning false lets the SearchView carry on with its default handling of text changes.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// With no results listed, the typed text is geocoded as an address and the search
		// collapses. Otherwise onPlaceRequest gets null and the search stays open. Both branches
		// return true, which marks the submit as handled.
		if (mSearchListView.getCount() == 0) {
			MapGeocodeTask task = new MapGeocodeTask(mPlaceEventListener, mActionListener);
			task.execute("address", query);
			mSearchItem.collapseActionView();
			return true;
		} else {
			mActionListener.onPlaceRequest(null);
			return true;
		}
	}
}
