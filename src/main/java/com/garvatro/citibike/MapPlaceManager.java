/*
 * Connects a GoogleMap to the place list held by PlaceDataManager and keeps markers, bike-lane
 * polylines, route overlays and a detail overlay in step with camera moves, taps and data events.
 * Markers are tracked in visibleMarkers under each place's index in mPlaceDataManager.locations,
 * and markerIds maps a marker's id back to that index, so both depend on the list's order. Camera
 * changes and data events rebuild markers through addItemsToMap unless showingDetail or
 * showingRoute is set. An info-window click saves the camera, keeps only the selected marker and
 * opens the detail overlay until clearDetail restores them. renderRoute replaces all markers with
 * route items until clearRoute or removeRouteItems puts them back, and a long press drops a pin
 * whose address is looked up on a background thread.
 */
package com.garvatro.citibike;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvatro.citibike.helpers.CustomRatingBar;
import com.garvatro.citibike.helpers.MapHelper;
import com.garvatro.citibike.helpers.PlaceAdapter;
import com.garvatro.citibike.helpers.PlaceListView;
import com.garvatro.citibike.helpers.TrackerStrings;
import com.garvatro.citibike.interfaces.ActionListener;
import com.garvatro.citibike.interfaces.FavoriteListener;
import com.garvatro.citibike.interfaces.PlaceDataObserver;
import com.garvatro.citibike.interfaces.PlaceEventListener;
import com.garvatro.citibike.models.BikeLane;
import com.garvatro.citibike.models.Place;
import com.garvatro.citibike.models.RouteResult;
import com.garvatro.citibike.models.ScoopPlace;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The constructor registers it with PlaceDataManager for load and update events; the map callbacks
 * run wherever an instance is handed to the map's listener and adapter setters.
 */
public class MapPlaceManager implements PlaceEventListener, OnCameraChangeListener, InfoWindowAdapter,
OnInfoWindowClickListener, PlaceDataObserver, OnMarkerClickListener, OnMapClickListener, OnMapLongClickListener {
	protected static final String TAG = "MapPlaceManager";

	public static final float ZOOM_MIN = 11.3f;

	/**
	 * Target zoom when a tap, marker click or place selection happens below CLUSTER_ZOOM_MINIMUM;
	 * 15.5 is above 14.5, so after the zoom the markers are drawn with their normal icons.
	 */
	private static final float ZOOM_IN_VALUE = 15.5f;

	/**
	 * Visibility flag per place type, indexed by placeType.
	 */
	public boolean[] layers;

	Context mContext;
	LayoutInflater mInflater = null;

	GoogleMap mMap;
	private FavoriteListener mFavoriteListener = null;
	private ActionListener mActionListener = null;

	private View mOverlay = null;
	private View mButtonLayout;
	private TabHost mTabHost;

	private View mScoopHeader;

	public PlaceDataManager mPlaceDataManager;

	/**
	 * Index into locations of the marker whose info window was last built or clicked; it stays -1
	 * until the first info window is built, and resetCurrentMarker checks it against the list size
	 * before use.
	 */
	int currentMarkerId = -1;
	/**
	 * Keyed by the place's index in locations, not by marker id.
	 */
	private SparseArray<Marker> visibleMarkers = new SparseArray<Marker>();
	private HashMap<String, Integer> markerIds = new HashMap<String, Integer>(); // reverse index
	/**
	 * Keyed by BikeLane.hashCode(), which addBikelanesToMap uses to tell lanes that are already
	 * drawn from new ones.
	 */
	private SparseArray<Polyline> visibleLanes = new SparseArray<Polyline>();

	private boolean showingDetail = false;
	private boolean showingRoute = false;
	/**
	 * Kept so removeRouteItems can put back the default icons of the route's places.
	 */
	private RouteResult currentRoute = null;
	private Polyline routePolyLine = null;
	private Marker startPoint = null;
	private Marker startStation = null;
	private Marker endStation  = null;
	private Marker endPoint = null;
	/**
	 * Marker for a place added through onPlaceSelection's pin path; it is also stored in
	 * visibleMarkers and markerIds under the index that addLocation returned.
	 */
	private Marker pinMarker = null;
	private BikeLaneManager bikeLaneManager;

	/**
	 * Camera target and zoom saved by onInfoWindowClick; clearDetail and clearRoute animate back
	 * to them and skip the animation while lastLatLng is still null.
	 */
	private LatLng lastLatLng = null;
	private float lastZoom = 0f;

	/**
	 * Zoom level at which the bike lanes overlay starts being drawn.
	 */
	private static final float BIKELANE_ZOOM_MINIMUM = 14.5f;

	/**
	 * Zoom level at which the bike docks start being clustered
	 */
	private static final float CLUSTER_ZOOM_MINIMUM = 14.5f;

	/**
	 * Below this zoom only stations whose list index is a multiple of three keep a cluster marker,
	 * so the map thins out as it zooms out.
	 */
	private static final float CLUSTER_REMOVE_ZOOM_MINIMUM = 13.75f;

	public MapPlaceManager(Context context, View overlay, View buttonLayout, LayoutInflater inflater,
			GoogleMap map, PlaceDataManager placeDataManager,
			FavoriteListener favListener, ActionListener listener) {
		// These fields are assigned before initHeader runs, because initHeader reads mInflater and
		// mContext.
		mContext = context;
		mInflater = inflater;
		mMap = map;
		mFavoriteListener = favListener;
		mPlaceDataManager = placeDataManager;
		mOverlay = overlay;
		mButtonLayout = buttonLayout;
		mActionListener = listener;
		initHeader();

		mPlaceDataManager.addPlaceDataObserver(this);

		// Indexed by the Place type constants, so each constant must be below 9 or addItemsToMap
		// and getNearbyScoopPlaces throw; these are the layers shown by default.
		layers = new boolean[9];
		layers[Place.TYPE_CURRENT_LOCATION] = true;
		layers[Place.TYPE_STATION] = true;
		layers[Place.TYPE_BRANCH] = false;
		layers[Place.TYPE_HELMET] = false;
		
		layers[Place.TYPE_GENERIC] = true;
		layers[Place.TYPE_LANE] = false;
		layers[Place.TYPE_FUELED] = true;
		layers[Place.TYPE_COFFEE] = false;
		layers[Place.TYPE_RESTURANT] = false;

		bikeLaneManager = new BikeLaneManager(mContext);
	}

	/**
	 * Diffs the drawn lanes against the lanes in view: every drawn key starts as a removal
	 * candidate, a lane in view that is already drawn is taken off that set, a new one is drawn as
	 * a green 6-pixel line from start to end, and whatever is left is removed. Example: drawn {A,
	 * B}, in view {B, C} gives C added, A removed and B untouched.
	 */
	private void addBikelanesToMap() {
		LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
		Set<BikeLane> laneLocations = bikeLaneManager.getLanes(bounds);
		Set<Integer> lanesToRemove = new HashSet<Integer>();

		for (int i = 0; i < visibleLanes.size(); i++) {
			lanesToRemove.add(visibleLanes.keyAt(i));
		}
		synchronized (this) {

			for (BikeLane item : laneLocations) {
				Integer hashCode = item.hashCode();
				if (!lanesToRemove.contains(hashCode)) {
					PolylineOptions options = new PolylineOptions()
					.width(6)
					.color(Color.GREEN)
					.add(item.start)
					.add(item.end);
					Polyline pl = mMap.addPolyline(options);
					visibleLanes.put(hashCode, pl);
				} else {
					lanesToRemove.remove(hashCode);
				}
			}

			for (Integer item : lanesToRemove) {
				visibleLanes.get(item).remove();
				visibleLanes.remove(item);
			}
		}
	}

	/**
	 * Rebuilds the marker set for the current camera. Markers in visibleMarkers are keyed by the
	 * place's index in mPlaceDataManager.locations, so any change to that list's order changes
	 * which marker belongs to which place. Each place falls into exactly one branch, checked in
	 * order: dropped pin, selected helmet shop or branch, normal icon, clustered dock, or removal.
	 */
	private void addItemsToMap() {
		// Bounds and camera position are read once, so every place in this pass is judged against
		// the same view.
		Projection proj = mMap.getProjection();
		final LatLngBounds bounds = proj.getVisibleRegion().latLngBounds;
		final CameraPosition mapPosition = mMap.getCameraPosition();
		Place location;
		synchronized (this) {
			for (int i = 0; i < mPlaceDataManager.locations.size(); i++) {
				location = mPlaceDataManager.locations.get(i);
				// Dropped pins follow only the view bounds; layer flags and zoom do not affect
				// them.
				if (location.placeType == Place.TYPE_GENERIC) {
					// Dropped pin
					if (bounds.contains(location.point)) {
						if (visibleMarkers.get(i) == null) {
							addMarker(location, i);
						}
					} else {
						if(visibleMarkers.get(i) != null) {
							visibleMarkers.get(i).remove();
							visibleMarkers.remove(i);
						}
					}
				} else if (location.equals(mSelectedPlace) && (location.placeType == Place.TYPE_HELMET || location.placeType == Place.TYPE_BRANCH)) {
					// Selected helmet shop or branch
					
					if (visibleMarkers.get(i) == null) {
						addMarker(location, i);
					}
				} else if (layers[location.placeType] && bounds.contains(location.point) &&
						mapPosition.zoom >= CLUSTER_ZOOM_MINIMUM) {
					// Normal icon.
					if (visibleMarkers.get(i) == null) {
						addMarker(location, i);
						location.currentIconId = location.iconId;
						location.redraw = false;
					} else if (location.redraw) {
						visibleMarkers.get(i).remove();
						visibleMarkers.remove(i);
						addMarker(location, i);
						location.currentIconId = location.iconId;
						location.redraw = false;
					}
				} else if (layers[location.placeType] && bounds.contains(location.point) &&
						location.placeType == Place.TYPE_STATION &&
						(mapPosition.zoom >= CLUSTER_REMOVE_ZOOM_MINIMUM ||
								(mapPosition.zoom < CLUSTER_REMOVE_ZOOM_MINIMUM &&
										(i%3 == 0)))) {
					// the cluster check
					int targetResourceId = location.getClusterIcon();
					if (visibleMarkers.get(i) == null) {
						addMarker(location, i, targetResourceId);
						location.currentIconId = targetResourceId;
						location.redraw = true;
					} else if (location.iconId == location.currentIconId) {
						visibleMarkers.get(i).remove();
						visibleMarkers.remove(i);
						addMarker(location, i, targetResourceId);
						location.currentIconId = targetResourceId;
						location.redraw = true;
					}
				} else {
					// Markers that are hidden or off screen are removed unless their info window is open.
					Marker mark = visibleMarkers.get(i);
					if (mark != null && !mark.isInfoWindowShown()) {
						visibleMarkers.get(i).remove();
						visibleMarkers.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Adds the marker and records it in both indexes. Callers remove any marker already stored at
	 * i first, because put replaces the entry and the old marker would stay on the map untracked.
	 */
	private Marker addMarker(Place location, int i) {
		Marker marker = mMap.addMarker(getMarkerForItem(location));
		synchronized (this) {
			visibleMarkers.put(i, marker);
			markerIds.put(marker.getId(), i);
		}
		return marker;
	}

	/**
	 * Same as the other overload but with an explicit icon resource, used for cluster icons.
	 */
	private Marker addMarker(Place location, int i, int resourceId) {
		Marker marker = mMap.addMarker(getMarkerForItem(location, resourceId));
		synchronized (this) {
			visibleMarkers.put(i, marker);
			markerIds.put(marker.getId(), i);
		}
		return marker;
	}

	/**
	 * Joins non-empty parts with ", ", skipping empty values and the literal "null"; for example
	 * "12 Main St", "" and "Springfield" give "12 Main St, Springfield".
	 */
	private void addString(StringBuilder addTo, String str) {
		boolean empty = isFieldNull(str);

		if (!empty) {
			if (TextUtils.isEmpty(addTo)) {
				addTo.append(str);
			} else {
				addTo.append(", " + str);
			}
		}
	}

	/**
	 * Marker built from the place's position, label, description and its current iconId, which
	 * setLargeIcon, setStartIcon or setDefaultIcon may have changed.
	 */
	private MarkerOptions getMarkerForItem(Place place) {
		int iconId = place.iconId;
		MarkerOptions rv = new MarkerOptions()
		.position(place.point)
		.title(place.label)
		.draggable(false)
		.snippet(place.description)
		.icon(BitmapDescriptorFactory
				.fromResource(iconId));
		return rv;
	}

	private MarkerOptions getMarkerForItem(Place place, int iconId) {
		MarkerOptions rv = new MarkerOptions()
		.position(place.point)
		.title(place.label)
		.draggable(false)
		.snippet(place.description)
		.icon(BitmapDescriptorFactory
				.fromResource(iconId));
		return rv;
	}

	/**
	 * Returns up to 5 nearby places of the enabled coffee and restaurant layers; when both layers
	 * are off it uses both types, so the list is filled either way.
	 */
	private ArrayList<Place> getNearbyScoopPlaces(Place place) {
		ArrayList<Place> scoops;
		if (layers[Place.TYPE_COFFEE] && layers[Place.TYPE_RESTURANT]) {
			scoops = mPlaceDataManager.getNearbyPlaces(
					place.point, 5,
					Place.TYPE_RESTURANT, 
					Place.TYPE_COFFEE);
		} else if (layers[Place.TYPE_COFFEE]) {
			scoops = mPlaceDataManager.getNearbyPlaces(
					place.point, 5,
					Place.TYPE_COFFEE);
		} else if (layers[Place.TYPE_RESTURANT]) {
			scoops = mPlaceDataManager.getNearbyPlaces(
					place.point, 5,
					Place.TYPE_RESTURANT);
		} else {
			// If all restaurants and coffee places are off, then keep it on.
			scoops = mPlaceDataManager.getNearbyPlaces(
					place.point, 5,
					Place.TYPE_RESTURANT, 
					Place.TYPE_COFFEE);
		}
		return scoops;
	}



	/**
	 * Note price & type can be null & empty.
	 */
	private String getPriceAndType(ScoopPlace si) {
		String s = "";
		if (!TextUtils.isEmpty(si.type) &&
				!"null".equalsIgnoreCase(si.type)) {
			s = si.type;
		}

		String dollers = "";
		if (si.price == null) {
			dollers = "";
		} else {
			dollers = getPriceAsDollers(si.price);
		}
		if (!s.isEmpty() && !dollers.isEmpty()) {
			s += ", ";
		}
		s += dollers;

		return s;
	}

	/**
	 * Rounds the price and writes one "$" per unit, so 2.5 gives "$$$", and zero, a negative value
	 * or null gives an empty string.
	 */
	private String getPriceAsDollers(Double priceRange) {
		String dollers = "";

		if (priceRange != null) {
			int p = (int) Math.round(priceRange.doubleValue());

			for (int i=0; i<p; i++) {
				dollers += "$";
			}
		}

		return dollers;
	}

	/**
	 * Latitude offset that moves the selected marker clear of the detail overlay.
	 * @param maxLat the north edge of the visible region
	 * @param minLat the south edge of the visible region
	 */
	private double getVerticalOffset(double maxLat, double minLat) {
		//infowindow, labels, arrow
		int infoWindowHeight = 150;
		int infoWindowLabelsArrowHeight = 45;
		int tabButtonHeight = 29;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);

		// The heights are in dp, so they are turned into pixels to match heightPixels.
		infoWindowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				infoWindowHeight, mContext.getResources().getDisplayMetrics());
		infoWindowLabelsArrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				infoWindowLabelsArrowHeight, mContext.getResources().getDisplayMetrics());
		tabButtonHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				tabButtonHeight, mContext.getResources().getDisplayMetrics());

		double maxPixels = (0.5 * (metrics.heightPixels)) - (0.5 * infoWindowHeight) -
				infoWindowLabelsArrowHeight - tabButtonHeight;
		double ratio = maxPixels / metrics.heightPixels;
		double lat = maxLat - minLat;
		return (ratio * lat);
	}

	/**
	 * Checks whether the field is empty or holds the literal string "null".
	 */
	private boolean isFieldNull(String fieldName) {
		return TextUtils.isEmpty(fieldName) || "null".equals(fieldName);
	}

	/**
	 * The header is inflated once and reused by every setTopShopsView call.
	 */
	private void initHeader() {
		mScoopHeader = mInflater.inflate(R.layout.tab_scoop_header, null);
		int paddingLeft = (int)this.mContext.getResources().getDimension(R.dimen.place_station_padding_left);
		int paddingRight = (int)this.mContext.getResources().getDimension(R.dimen.place_station_padding_left);
		LinearLayout.LayoutParams mPadding = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		mPadding.setMargins(paddingLeft, 0, paddingRight, 0);
		mScoopHeader.setLayoutParams(mPadding);
	}

	/**
	 * Removes every tracked marker from the map; route markers live in separate fields, and
	 * renderRoute calls removePinMarker before this.
	 */
	private void removeItemsFromMap() {
		synchronized (this) {
			for (int i = 0; i < visibleMarkers.size(); i++) {
				visibleMarkers.get(visibleMarkers.keyAt(i)).remove();
			}
			visibleMarkers.clear();
		}
	}

	/**
	 * Remove all markers except the one provided and add this one to the list
	 */
	private void removeItemsFromMap(Marker markerToExclude, int i) {
		boolean found = false;
		synchronized (this) {
			for (int index = 0; index < visibleMarkers.size(); index++) {
				Marker currentMarker = visibleMarkers.get(visibleMarkers.keyAt(index));
				if (markerToExclude.equals(currentMarker)) {
					found = true;
					continue;
				}
				currentMarker.remove();
			}
			visibleMarkers.clear();
			if (found) {
				visibleMarkers.put(i, markerToExclude);
			}
		}
	}

	/**
	 * Does nothing when no marker is stored at i.
	 */
	private void removeMarker(int i) {
		synchronized (this) {
			if (visibleMarkers.get(i) != null) {
				visibleMarkers.get(i).remove();
				visibleMarkers.remove(i);
			}
		}
	}

	/**
	 * The Place is taken out of locations only while it is still of generic type, so a non-generic
	 * place that was shown as a pin keeps its entry; the marker itself is removed in both cases.
	 */
	private void removePinMarker() {
		if (pinMarker != null) {
			synchronized (this) {
				int pinIndex = markerIds.get(pinMarker.getId());
				if (mPlaceDataManager.locations.get(pinIndex).placeType == Place.TYPE_GENERIC) {
					markerIds.remove(pinMarker.getId());
					mPlaceDataManager.locations.remove(pinIndex);
				}
				pinMarker.remove();
				pinMarker = null;
				visibleMarkers.remove(pinIndex);
			}
		}
	}

	/**
	 * A null zip becomes the text "null" through String.valueOf, which addString then drops.
	 */
	private void setAddress(ScoopPlace scoopPlace) {
		StringBuilder address = new StringBuilder();
		String address1 = scoopPlace.address.address1;
		String address2 = scoopPlace.address.address2;
		String city = scoopPlace.address.city;
		String state = scoopPlace.address.state;
		Long zipCode = scoopPlace.address.zip;

		addString(address, address1);
		addString(address, address2);
		addString(address, city);
		addString(address, state);
		addString(address, String.valueOf(zipCode));

		((TextView)(mOverlay.findViewById(R.id.scoop_detail_address))).setText(address);
	}

	/**
	 * Scoop places and other places use separate favourite buttons in the overlay; the button
	 * shows the filled icon and "Favorited" when the listener reports the place as a favourite.
	 */
	private void setFavorites(Place location) {
		Button mFavoriteButton;
		if (location.placeType == Place.TYPE_COFFEE ||
				location.placeType == Place.TYPE_RESTURANT) {
			mFavoriteButton = (Button)mOverlay.findViewById(R.id.button_favorite);
		} else {
			mFavoriteButton = (Button)mOverlay.findViewById(R.id.button_favorite_place);	
		}

		if (mFavoriteListener.isFavorite(location)) {
			mFavoriteButton.setCompoundDrawablesWithIntrinsicBounds(
					mContext.getResources().getDrawable(R.drawable.icon_favorite_pressed), 
					null, null, null);
			mFavoriteButton.setText("Favorited");
		} else {
			mFavoriteButton.setCompoundDrawablesWithIntrinsicBounds(
					mContext.getResources().getDrawable(R.drawable.icon_favorite), 
					null, null, null);
			mFavoriteButton.setText("Favorite");
		}
	}

	/**
	 * Non-station places show their description, inactive stations show the inactive text, and
	 * active stations show their bike and dock counts padded to two digits, so 7 gives "07" and 12
	 * stays "12".
	 */
	private void setLocationDetails(Place location) {
		((TextView)mOverlay.findViewById(R.id.place_label)).setText(location.label);
		LinearLayout mBikeInfo = (LinearLayout)mOverlay.findViewById(R.id.bike_info);
		TextView mBike = (TextView)mOverlay.findViewById(R.id.place_description);
		if (location.placeType != Place.TYPE_STATION) {
			mBikeInfo.setVisibility(View.GONE);
			mBike.setText(location.description);
			mBike.setVisibility(View.VISIBLE);
		} else {
			if (location.placeType == Place.TYPE_STATION
				&&  !location.isActive) {

				mBikeInfo.setVisibility(View.GONE);
				mBike.setText(R.string.inactive);
				mBike.setVisibility(View.VISIBLE);
			} else {
				// its a bike station
				mBike.setVisibility(View.GONE);

				TextView bikes = (TextView)mOverlay.findViewById(R.id.station_bike_count);
				String bikesCount = ""+location.bikesAvailable;
				if (location.bikesAvailable > 9) {
					bikesCount = ""+location.bikesAvailable;
				} else {
					bikesCount = "0" + bikesCount;
				}
				bikes.setText(bikesCount);

				TextView docks = (TextView)mOverlay.findViewById(R.id.station_dock_count);
				String docksCount = ""+location.docksAvailable;
				if (location.docksAvailable > 9) {
					docksCount = ""+location.docksAvailable;
				} else {
					docksCount = "0" + docksCount;
				}
				docks.setText(docksCount);

				mBikeInfo.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The string resource holds markup, so it is rendered through Html.fromHtml.
	 */
	private void setNYTApp() {
		String html = mContext.getString(R.string.nyt_app_details);
		TextView appDetails = ((TextView)(mOverlay.findViewById(R.id.scoop_nyt_app_details)));
		appDetails.setText(Html.fromHtml(html));
	}

	/**
	 * Lists the 5 nearest stations; the first row gets its own background drawable.
	 */
	private void setNearByList(Place place) {
		PlaceListView listView = (PlaceListView)mOverlay.findViewById(R.id.Nearby);
		ArrayList<Place> nearby = mPlaceDataManager.getNearbyPlaces(
				place.point, 5, Place.TYPE_STATION);
		PlaceAdapter adapter = new PlaceAdapter(mContext,
				R.layout.place_station_row,
				nearby,
				mContext.getResources().getDrawable(R.drawable.list_row),
				mContext.getResources().getDrawable(R.drawable.list_row_first));
		listView.setActionListener(mActionListener);
		listView.setAdapter(adapter);
	}

	private void setPriceAndType(ScoopPlace scoopPlace) {
		// price & type
		String typeNprice = getPriceAndType(scoopPlace);
		TextView tnp = (TextView)mOverlay.findViewById(R.id.scoop_detail_type_n_price);
		// The line is hidden when the place has neither type nor price.
		if (TextUtils.isEmpty(typeNprice)) {
			tnp.setVisibility(View.GONE);
		} else {
			tnp.setVisibility(View.VISIBLE);
			tnp.setText(typeNprice);
		}
	}

	/**
	 * The review is shown in double quotes, and the call button is enabled only when the place has
	 * a phone number.
	 */
	private void setScoopDetails(ScoopPlace scoopPlace) {
		((TextView)mOverlay.findViewById(R.id.scoop_details_label)).setText(scoopPlace.label);

		setPriceAndType(scoopPlace);

		// address
		setAddress(scoopPlace);

		// NYT app description
		setNYTApp();

		// stars
		float rating = scoopPlace.stars;
		CustomRatingBar customRatingBar = (CustomRatingBar)mOverlay.findViewById(R.id.scoop_details_rating);
		customRatingBar.setRatings(rating);

		// reviews & reviewer
		String reviews = "\"" + scoopPlace.review + "\"";

		((TextView)mOverlay.findViewById(R.id.scoop_detail_review)).setText(reviews);

		String reviewer = "null";
		if (scoopPlace.reviewer != null) {
			reviewer = scoopPlace.reviewer;
		}
		reviewer += ",";

		((TextView)mOverlay.findViewById(R.id.scoop_detail_reviewer)).setText(reviewer);
		if (TextUtils.isEmpty(scoopPlace.phone)) {
			mOverlay.findViewById(R.id.button_call_place).setEnabled(false);
		} else {
			mOverlay.findViewById(R.id.button_call_place).setEnabled(true);
		}
	}

	/**
	 * Fills the scoop list with large icons and places mScoopHeader at the top of the list.
	 */
	private void setTopShopsView(Place place) {
		PlaceListView listView = (PlaceListView)mOverlay.findViewById(R.id.Stops);
		ArrayList<Place> topShops = getNearbyScoopPlaces(place);
		PlaceAdapter adapter = new PlaceAdapter(mContext,
				R.layout.place_scoop_row,
				topShops,
				mContext.getResources().getDrawable(R.drawable.list_row),
				mContext.getResources().getDrawable(R.drawable.list_row));
		adapter.useLargeIcons = true;
		listView.setActionListener(mActionListener);
		listView.addHeader(mScoopHeader);
		listView.setAdapter(adapter);
	}

	/**
	 * Sends one analytics event per detail view; stations and any other type share MAP_DETAILS.
	 */
	private void trackInfoDetail(Place location) {
		String id = "";
		switch (location.placeType) {
		case Place.TYPE_COFFEE:
			id = TrackerStrings.MAP_COFFEE_DETAILS;
			break;
		case Place.TYPE_RESTURANT:
			id = TrackerStrings.MAP_RESTAURANT_DETAILS;
			break;
		case Place.TYPE_STATION:
		default:
			id = TrackerStrings.MAP_DETAILS;
			break;
		}

		EasyTracker.getTracker().sendEvent(TrackerStrings.MAP_MAIN, id, TrackerStrings.EVENT_LABEL_EXECUTE, 0L);
	}

	/**
	 * Coffee and restaurant places are cast to ScoopPlace, so objects of those types must be
	 * ScoopPlace instances. The nearby list, favourite button and shop list are filled for every
	 * type.
	 */
	private void updateDetailView(Place location) {
		if (location.placeType == Place.TYPE_RESTURANT
				|| location.placeType == Place.TYPE_COFFEE) {
			mOverlay.findViewById(R.id.tab_location_details).setVisibility(View.GONE);
			mOverlay.findViewById(R.id.tab_scoop_details).setVisibility(View.VISIBLE);
			setScoopDetails((ScoopPlace)location);
		} else {
			mOverlay.findViewById(R.id.tab_location_details).setVisibility(View.VISIBLE);
			mOverlay.findViewById(R.id.tab_scoop_details).setVisibility(View.GONE);
			setLocationDetails(location);
		}
		setNearByList(location);
		setFavorites(location);
		setTopShopsView(location);
	}



	/**
	 * Puts back the map to the last saved coordinates
	 * if the user has seen a detailed view before
	 */
	public void clearDetail() {
		if (lastLatLng != null) {
			CameraPosition newPosition = new CameraPosition.Builder()
			.target(lastLatLng)
			.zoom(mMap.getCameraPosition().zoom-0.3f)
			.build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition), 300, null);
		}
		showingDetail = false;
		mButtonLayout.setVisibility(View.VISIBLE);
		addItemsToMap();
	}

	/**
	 * Leaves the detail view and restores the markers without moving the camera
	 */
	public void clearDetailWithoutAnimation() {
		showingDetail = false;
		mButtonLayout.setVisibility(View.VISIBLE);
		addItemsToMap();
	}

	/**
	 * Puts back the map to the last saved coordinates and removes the route items
	 */
	public void clearRoute() {
		if (showingRoute) {
			showingRoute = false;
			if (lastLatLng != null) {
				CameraPosition newPosition = new CameraPosition.Builder()
				.target(lastLatLng)
				.zoom(lastZoom)
				.build();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition), 500, new CancelableCallback() {

					@Override
					public void onFinish() {
						removeRouteItems();
					}

					@Override
					public void onCancel() {
						removeRouteItems();
					}
				});
			} else {
				removeRouteItems();
			}
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		if (showingRoute) {
			return null;
		}

		synchronized (this) {
			currentMarkerId = markerIds.get(marker.getId());
		}
		Place location = mPlaceDataManager.locations.get(currentMarkerId);
		View v = mInflater.inflate(R.layout.map_bubble, null);


		// Fixed size in raw pixels, not dp.
		v.setLayoutParams(new LayoutParams(534, 150));

		TextView label = (TextView)v.findViewById(R.id.bubble_label);
		label.setText(location.label);

		TextView description = (TextView)v.findViewById(R.id.bubble_description);
		View mBikeInfo = v.findViewById(R.id.bubble_bikeinfo);

		if (location.placeType == Place.TYPE_STATION
				&& location.isActive) {
			description.setVisibility(View.GONE);

			TextView bikes = (TextView)v.findViewById(R.id.bubble_bikesAvailable);
			bikes.setText("" + location.bikesAvailable);

			TextView docks = (TextView)v.findViewById(R.id.bubble_docksAvailable);
			docks.setText("" + location.docksAvailable);

			if (location.bikesAvailable == 1) {
				TextView bikesLabel = (TextView)v.findViewById(R.id.bubble_bikesAvailableLabel);
				bikesLabel.setText("Bike");
			}
			if (location.docksAvailable == 1) {
				TextView bikesLabel = (TextView)v.findViewById(R.id.bubble_docksAvailableLabel);
				bikesLabel.setText("Dock");
			}
			mBikeInfo.setVisibility(View.VISIBLE);
		} else if (location.placeType == Place.TYPE_STATION
				&& !location.isActive) {
			description.setText(R.string.inactive);
			description.setVisibility(View.VISIBLE);

			mBikeInfo.setVisibility(View.GONE);
		} else {
			if (location.description != null && !location.description.equals("")) {
				description.setText(location.description);
				description.setVisibility(View.VISIBLE);
			}
			mBikeInfo.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Gets the location that is currently selected on the map
	 */
	public Place getSelectedLocation() {
		return mPlaceDataManager.locations.get(currentMarkerId);
	}

	/**
	 * Gets whether the detail view is visible
	 */
	public boolean isShowingDetail() {
		return showingDetail;
	}

	/**
	 * Gets whether a route is shown on the map
	 */
	public boolean isShowingRoute() {
		return showingRoute;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		if (mPlaceDataManager.locations != null &&
				!showingRoute && !showingDetail) {
			addItemsToMap();
		}
		MapHelper helper = MapHelper.getMapHelper(mMap, mContext);

		if (helper.isOutsideBounds(cameraPosition.target)) {
			helper.moveIfOutsideBounds();
		} else if (helper.onCameraChangedInsideBounds(cameraPosition)) {
			return;
		}
		// Lanes are drawn only with their layer on and at zoom 14.5 or more; otherwise any drawn
		// lanes are cleared.
		if (layers[Place.TYPE_LANE]) {
			if (mMap.getCameraPosition().zoom >= BIKELANE_ZOOM_MINIMUM) {
				addBikelanesToMap();
			} else {
				clearBikeLanes();
			}
		} else {
			clearBikeLanes();
		}
	}


	@Override
	public void onInfoWindowClick(Marker marker) {
		if (showingRoute) {
			marker.hideInfoWindow();
			return;
		}

		lastLatLng = mMap.getCameraPosition().target;
		lastZoom = mMap.getCameraPosition().zoom;

		LatLngBounds bounds =  mMap.getProjection().getVisibleRegion().latLngBounds;
		int i = markerIds.get(marker.getId());
		Place location = mPlaceDataManager.locations.get(i);
		location.setLargeIcon();
		// Taking the place out and putting it back at the same index keeps every index-keyed map
		// entry valid.
		mPlaceDataManager.locations.remove(i);
		mPlaceDataManager.locations.add(i, location);
		currentMarkerId = i;

		double verticalOffset = getVerticalOffset(bounds.northeast.latitude, bounds.southwest.latitude);

		// Moving the target south by the offset pushes the marker up the screen, clear of the
		// overlay.
		LatLng newPosition = new LatLng(marker.getPosition().latitude - verticalOffset,
				marker.getPosition().longitude);
		marker.hideInfoWindow();
		// For the pin, pinMarker is pointed at the new marker so removePinMarker and
		// resetCurrentMarker can find it later.
		if (pinMarker != null && pinMarker.getId().equals(marker.getId())) {
			removeMarker(i);
			pinMarker = addMarker(location, i);
			removeItemsFromMap(pinMarker, i);
		} else {
			removeMarker(i);
			removeItemsFromMap(addMarker(location, i), i);
		}
		CameraUpdateFactory.zoomTo(mMap.getCameraPosition().zoom + 3);

		CameraPosition newCameraPosition = new CameraPosition.Builder()
		.target(newPosition)
		.zoom(mMap.getCameraPosition().zoom + 0.3f)
		.build();
		mMap.animateCamera(
				CameraUpdateFactory.newCameraPosition(newCameraPosition), 300, null);

		updateDetailView(location);

		// tracking code
		trackInfoDetail(location);

		Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.slideup);
		mOverlay.setVisibility(View.VISIBLE);
		mButtonLayout.setVisibility(View.INVISIBLE);
		mOverlay.startAnimation(slide);

		showingDetail = true;
	}

	@Override
	public void onMapClick(LatLng point) {
		mSelectedPlace = null;
		if (mMap.getCameraPosition().zoom < CLUSTER_ZOOM_MINIMUM) {
			CameraPosition cameraPosition = mMap.getCameraPosition();
			CameraUpdate update = CameraUpdateFactory.newCameraPosition(
					new CameraPosition(point, ZOOM_IN_VALUE, cameraPosition.tilt, cameraPosition.bearing)
			);
			mMap.animateCamera(update, 300, null);
		}
	}

	@Override
	public void onMapLongClick(final LatLng point) {
		mSelectedPlace = null;
		if (mMap.getCameraPosition().zoom < CLUSTER_ZOOM_MINIMUM || showingDetail || showingRoute) return;
		final Place droppedPin = new Place(mContext.getString(R.string.dropped_pin),
				"", point, Place.TYPE_GENERIC);

		droppedPin.referenceId = String.valueOf(new Date().getTime());
		onPlaceSelection(droppedPin);

		(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Geocoder coder = new Geocoder(mContext);
					List<Address> addresses = coder.getFromLocation(point.latitude, point.longitude, 1);
					if (addresses == null || addresses.isEmpty()) return;
					Address address = addresses.get(0);

					if (address != null){
						String addressLine1 = address.getAddressLine(0);
						String addressLine2 = address.getAddressLine(1);
						if (addressLine1 == null) return;

						droppedPin.label = addressLine1;
						droppedPin.description = addressLine2;
						// The view is refreshed only while this pin is still the selected place; a
						// pin replaced in the meantime gets new text but no refresh.
						if (droppedPin.equals(mSelectedPlace)) {
							mOverlay.post(new Runnable() {
								@Override
								public void run() {
									// Hiding and showing the window again makes the map redraw it
									// with the new label and description.
									if (pinMarker != null && pinMarker.isInfoWindowShown()) {
										pinMarker.hideInfoWindow();
										pinMarker.showInfoWindow();
									}
									if (showingDetail) {
										updateDetailView(droppedPin);
									}
								}
							});
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		})).start();
	}

	/**
	 * Clicking any other marker removes the dropped pin. Returning true consumes the click, so in
	 * route mode and while clustered the map neither opens the info window nor centres on the
	 * marker; while clustered the camera zooms to the marker instead.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		mSelectedPlace = null;
		if (pinMarker != null && !marker.getId().equals(pinMarker.getId())) {
			removePinMarker();
		}

		if (showingRoute) {
			return true;
		}

		if (mMap.getCameraPosition().zoom < CLUSTER_ZOOM_MINIMUM) {
			CameraPosition cameraPosition = mMap.getCameraPosition();
			CameraUpdate update = CameraUpdateFactory.newCameraPosition(
					new CameraPosition(marker.getPosition(), ZOOM_IN_VALUE, cameraPosition.tilt, cameraPosition.bearing)
			);
			mMap.animateCamera(update, 300, null);
			return true;
		}
		return false;
	}

	@Override
	public void onPlaceDataLoad() {
		addItemsToMap();
	}

	@Override
	public void onPlaceDataUpdate() {
		if (showingDetail) {
			updateDetailView(mPlaceDataManager.locations.get(currentMarkerId));
		}
		boolean showInfo = false;
		synchronized (this) {
			if (visibleMarkers.get(currentMarkerId) != null) {
				showInfo = visibleMarkers.get(currentMarkerId).isInfoWindowShown();
			}
			if (!showingDetail && !showingRoute) {
				addItemsToMap();
			}
			if (showInfo) {
				if (visibleMarkers.get(currentMarkerId) != null) {
					Marker currMarker = visibleMarkers.get(currentMarkerId);
					if (currMarker != null) {
						currMarker.showInfoWindow();
					}
				}
			}
		}
	}

	/**
	 * Set by onPlaceSelection and cleared by taps, marker clicks and long presses; addItemsToMap
	 * and the geocoder thread read it.
	 */
	private Place mSelectedPlace = null;

	@Override
	public void onPlaceSelection(final Place place) {
		removePinMarker();
		if (mPlaceDataManager.locations.contains(place)) {
			mSelectedPlace = place;
			CameraUpdate update;
			if (mMap.getCameraPosition().zoom < CLUSTER_ZOOM_MINIMUM) {
				CameraPosition cameraPosition = mMap.getCameraPosition();
				update = CameraUpdateFactory.newCameraPosition(
						new CameraPosition(place.point, ZOOM_IN_VALUE, cameraPosition.tilt, cameraPosition.bearing)
				);
			} else {
				update = CameraUpdateFactory.newLatLng(place.point);
			}
			mMap.animateCamera(update, new CancelableCallback() {

				@Override
				public void onFinish() {
					synchronized (this) {
						addItemsToMap();
						// The index is looked up after the animation, because the list may have
						// changed during it.
						int i = mPlaceDataManager.locations.indexOf(place);
						if (visibleMarkers.get(i) == null) {
							addMarker(new Place(place), i);
						}
						Marker marker = visibleMarkers.get(i);
						if (marker != null) {
							marker.showInfoWindow();
						}
					}
				}

				@Override
				public void onCancel() {
				}
			});
		} else {
			// No place exists, drop a pin.
			synchronized (this) {
				removePinMarker();
				int index = mPlaceDataManager.addLocation(place);
				pinMarker = mMap.addMarker(getMarkerForItem(place));
				markerIds.put(pinMarker.getId(), index);
				visibleMarkers.put(index, pinMarker);
				mSelectedPlace = place;
			}
			mMap.animateCamera(CameraUpdateFactory.newLatLng(place.point), 300, new CancelableCallback() {

				@Override
				public void onFinish() {

					pinMarker.showInfoWindow();
				}

				@Override
				public void onCancel() {

				}
			});
		}
	}

	/**
	 * Expects renderRoute to have run, since routePolyLine is removed without a null check. Each
	 * place's icon is put back to default, using the station when the route has no start or end
	 * place, and markers are rebuilt because renderRoute cleared them.
	 */
	public void removeRouteItems() {
		showingRoute = false;
		routePolyLine.remove();
		if (startPoint != null) {
			startPoint.remove();
			startPoint = null;
		}
		if (startStation != null) {
			startStation.remove();
			startStation = null;
		}
		if (endStation != null) {
			endStation.remove();
			endStation = null;
		}
		if (endPoint != null) {
			endPoint.remove();
			endPoint = null;
		}

		if (currentRoute != null) {
			if (currentRoute.startPlace != null) {
				currentRoute.startPlace.setDefaultIcon();
			} else {
				currentRoute.startStation.setDefaultIcon();
			}
			if (currentRoute.endPlace != null) {
				currentRoute.endPlace.setDefaultIcon();
			} else {
				currentRoute.endStation.setDefaultIcon();
			}
		}

		addItemsToMap();
	}

	/**
	 * Renders route-specific items on the map (connecting lines, start/end labels, station icons)
	 */
	public void renderRoute(RouteResult result) {
		// Clears any earlier route at once, before its fields are overwritten by the new one; the
		// camera moves to the new route below.
		if (showingRoute) {
			removeRouteItems();
		}

		currentRoute = result;
		showingRoute = true;

		removePinMarker();
		removeItemsFromMap();
		PolylineOptions options = result.getPolyLines();
		options.color(mContext.getResources().getColor(R.color.route_biking_polyline));

		routePolyLine = mMap.addPolyline(options);

		if (result.startPlace != null) {
			Place location = result.startPlace;
			// The start icon is set before the marker is built, because the marker reads iconId.
			location.setStartIcon();
			startPoint = mMap.addMarker(new MarkerOptions()
			.position(location.point)
			.title(location.label)
			.draggable(false)
			.icon(BitmapDescriptorFactory
					.fromResource(location.iconId)));
		}

		if (result.startStation != null && !result.startStation.equals(result.startPlace)) {
			startStation = mMap.addMarker(new MarkerOptions()
			.position(result.startStation.point)
			.title(result.startStation.label)
			.draggable(false)
			.icon(BitmapDescriptorFactory
					.fromResource(result.startStation.iconId)));
		}

		if (result.endPlace != null) {
			Place location =  result.endPlace;
			location.setEndIcon();
			endPoint = mMap.addMarker(new MarkerOptions()
			.position(location.point)
			.title(location.label)
			.draggable(false)
			.icon(BitmapDescriptorFactory
					.fromResource(location.iconId)));
		}

		if (result.endStation != null && !result.endStation.equals(result.endPlace)) {
			Place location = result.endStation;
			endStation = mMap.addMarker(new MarkerOptions()
			.position(location.point)
			.title(location.label)
			.draggable(false)
			.icon(BitmapDescriptorFactory
					.fromResource(location.iconId)));
		}

		int paddingPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				66, mContext.getResources().getDisplayMetrics());
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
				new LatLngBounds(result.bounds.southwest,
						result.bounds.northeast), paddingPixels));
		// The dialog appears when the route is not on a bike and a station is missing or both ends
		// use the same station; for example start and end at one station shows it.
		if (!result.mOnBike
				&& (result.startStation == null ||
				result.endStation == null ||
				result.endStation.equals(result.startStation))) {
			// Posted to the overlay's queue so the dialog is built on the main thread, with the
			// overlay's context.
			mOverlay.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(mOverlay.getContext());
					builder.setCancelable(false)
					.setTitle(R.string.map_route_single_bike_dialog_title)
					.setMessage(R.string.map_route_single_bike_dialog_message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {}
					});

					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
		}
	}

	/**
	 * Resets the icon on the current (previously selected) marker
	 */
	public void resetCurrentMarker() {
		// Guards against the initial -1 and against indices past the end of the list.
		if (mPlaceDataManager.locations.size() <= currentMarkerId || currentMarkerId < 0) {
			Log.e(TAG, "resetCurrentMarker called on invalid index "+currentMarkerId);
			return;
		}
		Place location = mPlaceDataManager.locations.get(currentMarkerId);
		location.setDefaultIcon();
		// Taking the place out and putting it back at the same index keeps the index-keyed entries
		// valid.
		mPlaceDataManager.locations.remove(currentMarkerId);
		mPlaceDataManager.locations.add(currentMarkerId, location);

		synchronized (this) {
			Marker currMarker = visibleMarkers.get(currentMarkerId);
			// When the current marker is the pin, pinMarker is pointed at the rebuilt marker so
			// later pin removal still finds it.
			if (pinMarker != null && currMarker != null && pinMarker.getId().equals(currMarker.getId())) {
				Log.d("DEBUG", "resetCurrentMarker - pinMarker:" + currMarker.getId());
				removeMarker(currentMarkerId);
				pinMarker = addMarker(location, currentMarkerId);
			} else {
				if (currMarker != null) {
					Log.d("DEBUG", "resetCurrentMarker - regular marker:" + currMarker.getId());
					removeMarker(currentMarkerId);
				}
				addMarker(location, currentMarkerId);
			}
		}
	}

	/**
	 * Must be called before showHideTab, which reads mTabHost.
	 */
	public void setTabHost(TabHost tabHost) {
		mTabHost = tabHost;
	}

	/**
	 * Makes sure the map is at the right zoom level then
	 * adds all the bike lanes to the map that can be seen in the viewable area of the map.
	 */
	public void showBikeLanes() {
		if (mMap.getCameraPosition().zoom < BIKELANE_ZOOM_MINIMUM) {
			CameraPosition newPosition = new CameraPosition.Builder()
			.target(mMap.getCameraPosition().target)
			.zoom(BIKELANE_ZOOM_MINIMUM)
			.build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition), null);
		} else {
			addBikelanesToMap();
		}
	}

	/**
	 * Hides the third tab for coffee and restaurant places and shows it for all others
	 */
	void showHideTab(Place selectedPlace) {
		// Tab index 2 is the third tab of the tab widget.
		switch ( selectedPlace.placeType ) {
		case Place.TYPE_COFFEE:
		case Place.TYPE_RESTURANT:
			mTabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
			break;
		default:
			mTabHost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Removes every drawn lane polyline and empties the index, so the next addBikelanesToMap draws
	 * all lanes in view from scratch.
	 */
	public void clearBikeLanes() {
		synchronized (this) {
			for (int i = 0; i < visibleLanes.size(); i++) {
				visibleLanes.get(visibleLanes.keyAt(i)).remove();
			}
			visibleLanes.clear();
		}
	}
}
