/*
 * Runs the routing panel (R.id.map_route) shown over the map. It fills the start and end place
 * fields, starts a GetDirectionsTask for a pair of places, and gets the result back through
 * onRoute as the RouteListener. A non-null result is stored in currentRoute, which showDirections,
 * setupRouteForm and the mode-toggle row of the directions list then read, so showDirections must
 * only run after onRoute has stored a route. MapPlaceManager draws and clears the route on the
 * map, and the activity, cast to ActionListener, closes the details and route screens.
 */
package com.garvatro.citibike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatro.citibike.helpers.MapHelper;
import com.garvatro.citibike.helpers.PlaceAutoCompleteTextView;
import com.garvatro.citibike.helpers.PlaceSearchResultAdapter;
import com.garvatro.citibike.helpers.RouteAdapter;
import com.garvatro.citibike.helpers.ViewHelper;
import com.garvatro.citibike.interfaces.ActionListener;
import com.garvatro.citibike.interfaces.PlaceDataProvider;
import com.garvatro.citibike.interfaces.RouteListener;
import com.garvatro.citibike.models.Place;
import com.garvatro.citibike.models.RouteResult;
import com.garvatro.citibike.models.RouteStep;
import com.garvatro.citibike.tasks.GetDirectionsTask;
import com.google.analytics.tracking.android.EasyTracker;

public class RouteManager implements RouteListener {

	protected static final String TAG = "RouteManager";
	MapPlaceManager mMapPlaceManager;
	PlaceDataProvider mPlaceDataProvider;
	MapHelper mMapHelper;
	ActionListener mActionListener;
	Activity mActivity;
	/**
	 * Last non-null result passed to onRoute. clearRoute does not reset it, so the mode toggle and
	 * setupRouteForm still see the previous route after it is cleared from the map.
	 */
	public RouteResult currentRoute = null;
	/**
	 * Mode caption inside the directions list header. It is assigned only when that header is
	 * first inflated and is reused on every later showDirections call.
	 */
	private TextView mModeView;

	public RouteManager(MapPlaceManager placeManager,
			MapHelper mapActivityHelper, PlaceDataProvider placeDataProvider,
			Activity activity) {
		mPlaceDataProvider = placeDataProvider;
		mMapPlaceManager = placeManager;
		mMapHelper = mapActivityHelper;
		mActivity = activity;
		// The activity must implement ActionListener, or this cast throws ClassCastException when
		// the manager is built.
		mActionListener = (ActionListener) activity;
	}

	/**
	 * closeRouteDirections makes these views visible while hiding getShowableRouteViews.
	 * setupRouteForm hands both arrays to the two address fields.
	 */
	private View[] getHideableRouteViews(View mapRoute) {
		View routeReverseButton = mapRoute
				.findViewById(R.id.route_reverseButton);
		View[] list = { mapRoute.findViewById(R.id.route_startLabel),
				mapRoute.findViewById(R.id.route_endLabel), routeReverseButton,

				mapRoute.findViewById(R.id.directionsList) };
		return list;
	}

	private View[] getShowableRouteViews(View mapRoute) {
		View[] list = { mapRoute.findViewById(R.id.route_routeButton) };
		return list;

	}

	/**
	 * A null place is replaced by a "Current Location" entry built from the map's current
	 * location. If no fix is available, that entry's point is null, and a later onReroute shows
	 * the missing-place alert instead of routing.
	 */
	private void openRouteScreen(Place startPlace, Place endPlace) {
		View mapRoute = mActivity.findViewById(R.id.map_route);

		ListView list = (ListView) mapRoute.findViewById(R.id.directionsList);

		Place currentLocationData = new Place("Current Location", "",
				mMapHelper.getCurrentLocation(), Place.TYPE_CURRENT_LOCATION);
		
		PlaceAutoCompleteTextView startView = (PlaceAutoCompleteTextView) mapRoute
				.findViewById(R.id.startAddress);
		PlaceAutoCompleteTextView endView = (PlaceAutoCompleteTextView) mapRoute
				.findViewById(R.id.endAddress);

		if (startPlace == null) {
			startView.setPlace(currentLocationData);
		} else {
			startView.setPlace(startPlace);
		}

		if (endPlace == null) {
			endView.setPlace(currentLocationData);
		} else {
			endView.setPlace(endPlace);
		}

		startView.dismissDropDown();
		endView.dismissDropDown();

		// Drops the steps of any earlier route so the fresh form shows no stale directions until a
		// new route is computed.
		list.setAdapter(null);
		list.setVisibility(View.INVISIBLE);

		// Button visibility is set after this call, so openRouteScreen's layout wins: the reverse
		// button is hidden and the route button is shown, and the user has to request a route.
		setupRouteForm(mapRoute); // init values and go.

		View reverse = mapRoute.findViewById(R.id.route_reverseButton);
		reverse.setVisibility(View.INVISIBLE);

		View computeButton = mapRoute.findViewById(R.id.route_routeButton);
		computeButton.setVisibility(View.VISIBLE);

	    // set analytics page view
	    EasyTracker easyTracker = EasyTracker.getTracker();
	    easyTracker.sendView("map_routing");

		ViewHelper.slideViewFromLeft(mapRoute, mActivity);
	}

	public void cancelSearch() {
		View mapRoute = mActivity.findViewById(R.id.map_route);

		PlaceAutoCompleteTextView startView = (PlaceAutoCompleteTextView) mapRoute
				.findViewById(R.id.startAddress);
		PlaceAutoCompleteTextView endView = (PlaceAutoCompleteTextView) mapRoute
				.findViewById(R.id.endAddress);

		startView.clearFocus();
		endView.clearFocus();
	}

	public void clearRoute() {
		mActivity.findViewById(R.id.routeResultBar).setVisibility(View.INVISIBLE);
		mMapPlaceManager.clearRoute();
	}

	
	/**
	 * Puts the panel's views back in their expanded state, hides the soft keyboard and then
	 * removes the whole panel with GONE.
	 */
	public void closeRouteDirections() {
		View mapRoute = mActivity.findViewById(R.id.map_route);

		View[] hideView = getHideableRouteViews(mapRoute);

		ViewHelper.updateVisibility(getShowableRouteViews(mapRoute),
				View.GONE);
		ViewHelper.updateVisibility(hideView, View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		View currentView = mActivity.getCurrentFocus();
		if (currentView != null) {
			// The keyboard is hidden using the focused view's window token, and only then is focus
			// cleared, while that view still holds it.
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			currentView.clearFocus();
		}
		mapRoute.setVisibility(View.GONE);
	}

	/**
	 * Reads the places currently selected in the two fields. Any existing route is cleared from
	 * the map first, even when the request is then refused for a missing place.
	 */
	public void onReroute(boolean onBike) {
		mMapPlaceManager.clearRoute();
		View mapRoute = mActivity.findViewById(R.id.map_route);

		PlaceAutoCompleteTextView startView = (PlaceAutoCompleteTextView) mapRoute
				.findViewById(R.id.startAddress);
		PlaceAutoCompleteTextView endView = (PlaceAutoCompleteTextView) mapRoute
				.findViewById(R.id.endAddress);
		Place startPlaceHolder = startView.getSelectedPlace();
		Place endPlaceHolder = endView.getSelectedPlace();

		// A place without coordinates counts as missing. An unresolved "Current Location" entry is
		// caught here as well.
		if (startPlaceHolder == null || startPlaceHolder.point == null
				|| endPlaceHolder == null || endPlaceHolder.point == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(R.string.route_missing_alert_title);
			builder.setMessage(R.string.route_missing_alert_message)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		} else {
			closeRouteDirections();

			View loader = mActivity.findViewById(R.id.loader);
			ImageView loaderIcon = (ImageView) loader.findViewById(R.id.loaderIcon);
			loaderIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_toast_calculating));
			TextView loadingText = (TextView) loader.findViewById(R.id.loadingText);
		    loadingText.setText("Calculating");
		    

			// The task reports back through onRoute on this manager. The loader view is set to
			// "Calculating" just above so it shows while the task runs.
			GetDirectionsTask task = new GetDirectionsTask(this,
					loader, mMapPlaceManager.mPlaceDataManager, onBike);

			task.execute(startPlaceHolder, endPlaceHolder);

		}

	}

	@Override
	public void onRoute(RouteResult routeResult) {
		// A null result means no route was found: the route screen is closed and an error dialog
		// is shown, and currentRoute keeps its older value.
		if (routeResult != null) {
			currentRoute = routeResult;
			mActionListener.closeDetails(null);
			View routeResultBar = mActivity.findViewById(R.id.routeResultBar);
			TextView routeCaption = (TextView)routeResultBar.findViewById(R.id.routeResultBar_destination);
			// The caption uses the end place's label and falls back to the end station's, so every
			// result must carry at least one of the two.
			if(routeResult.endPlace != null) {
				routeCaption.setText(routeResult.endPlace.label);
			} else {
				routeCaption.setText(routeResult.endStation.label);				
			}
	
			routeResultBar.setVisibility(View.VISIBLE);
			
			mMapPlaceManager.renderRoute(routeResult);
		} else {
			//if we did not receive a route close route screen.
			mActionListener.closeRoute();

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	    	builder.setTitle(R.string.map_route_error_dialog_title);
	    	builder.setMessage(R.string.map_route_error_dialog_message)
	    		   .setCancelable(false)
	    		   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    		       public void onClick(DialogInterface dialog, int id) {
	    		           dialog.dismiss();
	    		       }
	    		   });
	    		
	    	AlertDialog alert = builder.create();
	    	alert.show();		
		
		}
	}

	/**
	 * Swaps the two selected places and reroutes with onBike false whatever the current route's
	 * mode is. Example: start A and end B become start B and end A.
	 */
	public void reverseRoute(View view) {
		View mapRoute = mActivity.findViewById(R.id.map_route);

		PlaceAutoCompleteTextView startView = (PlaceAutoCompleteTextView) mapRoute
				.findViewById(R.id.startAddress);
		PlaceAutoCompleteTextView endView = (PlaceAutoCompleteTextView) mapRoute
				.findViewById(R.id.endAddress);

		Place startPlaceData = startView.getSelectedPlace();
		Place endPlaceData = endView.getSelectedPlace();

		endView.setPlace(startPlaceData);
		startView.setPlace(endPlaceData);

		onReroute(false);
	}

	/**
	 * The selected marker becomes the start. The end is null, so openRouteScreen fills in the
	 * current location.
	 */
	public void routeFromMarker() {
		openRouteScreen(mMapPlaceManager.getSelectedLocation(), null);
	}

	/**
	 * With a location fix it skips the form and asks for directions straight from the current
	 * location to the selected marker, with onBike false. Without a fix it opens the form with the
	 * marker as the end, so the user can pick a start.
	 */
	public void routeToMarker() {
		if (mMapHelper.getCurrentLocation() != null) {
			View loader = mActivity.findViewById(R.id.loader);
			ImageView loaderIcon = (ImageView) loader.findViewById(R.id.loaderIcon);
			loaderIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_toast_calculating));
			TextView loadingText = (TextView) loader.findViewById(R.id.loadingText);
		    loadingText.setText("Calculating");
		    
		    Place currentLocationData = new Place("Current Location", "", mMapHelper.getCurrentLocation(), Place.TYPE_CURRENT_LOCATION);

			// pass route listener, loader view, place data manager, onBike
			GetDirectionsTask task = new GetDirectionsTask(this,
					loader, mMapPlaceManager.mPlaceDataManager, false);
			task.execute(currentLocationData, mMapPlaceManager.getSelectedLocation());
		} else { // if we don't have current location data
			openRouteScreen(null, mMapPlaceManager.getSelectedLocation());
		}
	}

	/**
	 * Each field gets its own results adapter plus the other field's adapter, and both adapters
	 * are seeded with the same "Current Location" entry.
	 */
	public void setupRouteForm(View mapRoute) {
		PlaceAutoCompleteTextView startView = (PlaceAutoCompleteTextView) mapRoute
				.findViewById(R.id.startAddress);
		PlaceAutoCompleteTextView endView = (PlaceAutoCompleteTextView) mapRoute
				.findViewById(R.id.endAddress);

		Place currentLocationData = new Place("Current Location", "", mMapHelper.getCurrentLocation(), Place.TYPE_CURRENT_LOCATION);
		PlaceSearchResultAdapter startPlacesAdapter = new PlaceSearchResultAdapter(mActivity,
				R.layout.search_results_row, currentLocationData);
		PlaceSearchResultAdapter endPlacesAdapter = new PlaceSearchResultAdapter(mActivity,
				R.layout.search_results_row, currentLocationData);
		
		startView.setAdapterAfterTouch(mMapHelper, mPlaceDataProvider,
				startPlacesAdapter, endPlacesAdapter);
		endView.setAdapterAfterTouch(mMapHelper, mPlaceDataProvider,
				endPlacesAdapter, startPlacesAdapter);

		View directionsButton = mapRoute
				.findViewById(R.id.route_reverseButton);
		// Moves focus onto the reverse button, away from both address fields.
		directionsButton.requestFocus();

		View[] hideView = getHideableRouteViews(mapRoute);
		View[] showView = getShowableRouteViews(mapRoute);

		startView.setCollapsableViews(hideView, showView);
		endView.setCollapsableViews(hideView, showView);

		// The directions list stays hidden unless a stored route has steps.
		if(currentRoute == null || currentRoute.steps == null) {
			mapRoute.findViewById(R.id.directionsList).setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * Requires currentRoute to be non-null, since its fields are read below without a check.
	 */
	public void showDirections() {
		final View mapRoute = mActivity.findViewById(R.id.map_route);

		ListView list = (ListView) mapRoute.findViewById(R.id.directionsList);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header added below. Tapping it re-requests the same places in
				// the opposite mode, for example mOnBike true leads to onReroute(false).
				if (position == 0) { //path type button
					if (currentRoute != null) {
						onReroute(!currentRoute.mOnBike);
					} else {
						onReroute(true);
					}
				} else {
					// Positions from 1 on are steps, and the list's own getItemAtPosition accounts
					// for the header offset. Tapping a step moves the map to the step's start and
					// hides the panel.
					RouteStep point = (RouteStep) parent.getItemAtPosition(position);
					mMapHelper.animateTo(point.start);
					mapRoute.setVisibility(View.GONE);
				}

			}

		});

		PlaceAutoCompleteTextView startView = (PlaceAutoCompleteTextView) mapRoute
				.findViewById(R.id.startAddress);
		PlaceAutoCompleteTextView endView = (PlaceAutoCompleteTextView) mapRoute
				.findViewById(R.id.endAddress);

		// Each field prefers the place and falls back to the station. If both are null, the field
		// keeps whatever it showed before.
		if (currentRoute.startPlace != null) {
			startView.setPlace(currentRoute.startPlace);
		} else if (currentRoute.startStation != null) {
			startView.setPlace(currentRoute.startStation);
		}

		if (currentRoute.endPlace != null) {
			endView.setPlace(currentRoute.endPlace);
		} else if (currentRoute.endStation != null) {
			endView.setPlace(currentRoute.endStation);
		}

		startView.dismissDropDown();
		endView.dismissDropDown();

		// build directions list
		if (currentRoute.steps != null) {

			RouteAdapter directionsAdapter = new RouteAdapter(mActivity,
					R.layout.directions_row, currentRoute.steps, mActivity
							.getResources().getDrawable(R.drawable.list_row),
					mActivity.getResources().getDrawable(
							R.drawable.list_row_first));

			// The header is inflated only once per list, which keeps later calls from stacking
			// extra header rows.
			if (list.getHeaderViewsCount() == 0) {
				LayoutInflater inflater = mActivity.getLayoutInflater();
				View header = inflater.inflate(R.layout.directions_header, null);
				mModeView = (TextView) header.findViewById(R.id.directions_header_mode);
				list.addHeaderView(header);
			}
			
			if (currentRoute.mOnBike) {
				mModeView.setText(R.string.route_header_need_bike_message);
			} else {
				mModeView.setText(R.string.route_header_have_bike_message);
			}
			
			list.setAdapter(directionsAdapter);
		}

		// Runs after the fields are filled. If the route has no steps, this hides the directions
		// list.
		setupRouteForm(mapRoute);

	    // set analytics page view
	    EasyTracker easyTracker = EasyTracker.getTracker();
	    easyTracker.sendView("map_routing");
		ViewHelper.slideViewFromLeft(mapRoute, mActivity);
	}

}
