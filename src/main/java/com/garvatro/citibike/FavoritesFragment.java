/*
 * Shows the user's favorite places in a list whose header holds a three-tab host (all, stations,
 * places) and a title line. onCreateView builds the header and tabs, registers with MainActivity's
 * place data provider and takes the favorite and action listeners from it. onActivityCreated then
 * attaches the header, loads favorites through refresh and builds the PlaceAdapter. Tab changes
 * filter the adapter by place type, and a long press marks a row for deletion. The adapter's
 * delete request opens a confirm dialog that removes the favorite and reloads. Position 0 of the
 * list is the header, so adapter positions are list positions minus one.
 */
package com.garvatro.citibike;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvatro.citibike.helpers.FontableTextView;
import com.garvatro.citibike.helpers.PlaceAdapter;
import com.garvatro.citibike.interfaces.ActionListener;
import com.garvatro.citibike.interfaces.FavoriteListener;
import com.garvatro.citibike.interfaces.PlaceDataObserver;
import com.garvatro.citibike.models.Place;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class FavoritesFragment extends ListFragment implements TabHost.OnTabChangeListener, PlaceDataObserver, PlaceAdapter.OnDeleteRequestListener {
	
	protected static final String TAG = "FavoritesFragment";
	/**
	 * Supplies and removes favorites; set from MainActivity in onCreateView, and refresh does
	 * nothing while it is null.
	 */
	private FavoriteListener mFavoriteListener = null;
	private ActionListener mActionListener = null;
	/**
	 * Latest list from getAllFavorites; stays null until refresh runs with a listener, and the
	 * adapter is first built from it.
	 */
	private ArrayList<Place> mFavoritePlaces = null;
	View mHeaderView;
	private TabHost mTabHost;
	private TextView mHeaderText;
	PlaceAdapter favoritesAdapter;
	
	/**
	 * Builds a tab indicator for pre-Honeycomb devices: the title is upper-cased with the
	 * resources' locale, text size is 12 sp while padding and the 34 height are in pixels.
	 */
	private View customTabTextView(String title) {
		TextView tab_text_view = new FontableTextView(getActivity());
		tab_text_view.setText(title.toUpperCase(getResources().getConfiguration().locale));
		tab_text_view.setPadding(0, 5, 0, 0);
		tab_text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tab_text_view.setTextColor(Color.DKGRAY);
		tab_text_view.setGravity(Gravity.CENTER);
		tab_text_view.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		tab_text_view.setHeight(34);
		return tab_text_view;
	}
	
	/**
	 * For compatibility mode, each of the tabs requires special handling 
	 * @param th the tab host whose tabs are styled
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setTabsBackground(final TabHost th) {
		// Must run after the tabs are added, because it walks the tab widget's existing children
		// and gives each the compat background.
		int TAB_COUNT = th.getTabWidget().getTabCount();
		for (int i = 0; i < TAB_COUNT; ++i) {
			View v = th.getTabWidget().getChildTabViewAt(i);
			v.setBackgroundResource(R.drawable.tab_indicator_compat_holo);
			
			// Remove margins
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			// The cast expects each tab view's layout params to extend MarginLayoutParams, as a
			// LinearLayout child's do; zeroing them removes the space between tabs.
			mlp.setMargins(0, 0, 0, 0);
		}
	}
	
	public void clearPlaceForDeletion() {
		if (favoritesAdapter != null)
			favoritesAdapter.clearPlaceForDeletion();
	}
	
	public boolean hasMarkedPlaceForDeletion() {
		return (favoritesAdapter != null) ? favoritesAdapter.hasMarkedPlaceForDeletion() : false;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so the header and listeners exist. The header is added while no
		// adapter is set, since older ListView versions reject addHeaderView once an adapter is
		// attached. refresh at this point only fills mFavoritePlaces because the adapter is built
		// below.
		super.onActivityCreated(savedInstanceState);
		
		//Create list of results
		setListAdapter(null);

		// Add the header
		if (mHeaderView != null)
			getListView().addHeaderView(mHeaderView);

		// Get points and fill adapter with entries
		refresh();

		// Show empty view if no favs
		View emptyView = getView().findViewById(R.id.favorites_empty);
		// Chosen once from the first load: a null or empty list hides the list and shows
		// favorites_empty, and later refreshes do not change these visibilities.
		if (mFavoritePlaces != null && mFavoritePlaces.size() > 0) {
			getListView().setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		else {
			emptyView.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
		}

		// Add the adapter
		if (mFavoritePlaces != null) {
			// Built only when a list was loaded; registering this fragment routes the adapter's
			// delete requests to onDeleteRequest.
			favoritesAdapter = new PlaceAdapter(getActivity(), R.layout.place_favorite_row, mFavoritePlaces);
			setListAdapter(favoritesAdapter);
			favoritesAdapter.setOnDeleteRequestListener(this);
		}

		// Add long click actions
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so that press goes unhandled; otherwise a press at
				// position 3 marks adapter item 2, and returning true consumes the press so no
				// click follows.
				if (position == 0)
					return false;

				// Get the item at long click position
				Place item = favoritesAdapter.getItem(position - 1);

				// Call custom delete action bar
				favoritesAdapter.markPlaceForDeletion(item);

				// Did something
				return true;
			}
		});
	}
	
	/**
	 * Handle fragment creation
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Get baseView list is inside of
		View baseView = inflater.inflate(R.layout.favorites, container, false);

		//Make the header and add it to the list
		mHeaderView = inflater.inflate(R.layout.favorites_header, null);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.favorite_header);
		
		//Get the tabhost and inflate it
		mTabHost = (TabHost) mHeaderView.findViewById(android.R.id.tabhost);
		// setup is required before adding tabs to a TabHost that is found by id rather than hosted
		// by a TabActivity.
		mTabHost.setup();

		// New tabs and set titles and listings
		TabHost.TabSpec allTab = mTabHost.newTabSpec("all");
		TabHost.TabSpec stationTab = mTabHost.newTabSpec("stations");
		TabHost.TabSpec placeTab = mTabHost.newTabSpec("places");

		allTab.setContent(R.id.favorite_All);
		stationTab.setContent(R.id.favorite_Stations);
		placeTab.setContent(R.id.favorite_Places);

        //Handle old tabs versions
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Before Honeycomb the tabs get a list divider and custom text views; later versions
            // use plain string indicators.
            mTabHost.getTabWidget().setDividerDrawable(R.drawable.abs__list_divider_holo_light);
            allTab.setIndicator(customTabTextView("All"));
            stationTab.setIndicator(customTabTextView("Stations"));
            placeTab.setIndicator(customTabTextView("Places"));
		}
		else {
			allTab.setIndicator("All");
			stationTab.setIndicator("Stations");
			placeTab.setIndicator("Places");
		}
		
		// Add tabs
		mTabHost.addTab(allTab);
		mTabHost.addTab(stationTab);
		mTabHost.addTab(placeTab);
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Placed after addTab, since setTabsBackground styles only the tab views that exist
			// when it runs.
			setTabsBackground(mTabHost);
		}

		// Setup a click listener
		mTabHost.setOnTabChangedListener(this);
		
		// Listen to whenever data is ready
		MainActivity activity = (MainActivity) this.getActivity();
		// The host must be MainActivity or the cast fails; registering makes onPlaceDataLoad and
		// onPlaceDataUpdate reload the list.
		activity.getPlaceDataProvider().addPlaceDataObserver(this);
		
		// Get links to providers from activity
		mFavoriteListener = activity.getFavoriteListener();
		// These replace any listeners given earlier through setFavoriteListener or
		// setActionListener.
		mActionListener = activity.getActionListener();

		return baseView;
	}
	
	/**
	 * Handle delete requests
	 */
	@Override
	public void onDeleteRequest(final Place place) {
		// Asks for confirmation before removing the place passed in by the adapter; nothing
		// changes until OK is pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.favorites_delete_dialog_title);

		// Citi branches (type 3) are named by their description
		String message = "";
		if (place.placeType == Place.TYPE_BRANCH)
			message = getString(R.string.favorites_delete_dialog_message, place.description);
		else
			message = getString(R.string.favorites_delete_dialog_message, place.label);

		builder
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								// Remove from favorite listener
								mFavoriteListener
										.removeFavorite(place);

								// Update the list
								refresh();
								
								// Re-running the tab handler with the current tag reapplies that
								// tab's filter to the reloaded list, clears any deletion mark and
								// logs another analytics view.
								onTabChanged(mTabHost.getCurrentTabTag());

							}
						}
				)
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Do nothing do to cancel
							}
						}
				);

		// Show dialog asking user to confirm
		builder.create().show();
	}
	
	/**
	 * Detaches the adapter from the list being torn down; onActivityCreated builds a new adapter
	 * when the view is recreated.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		setListAdapter(null);  
	}
	
	/**
	 * Handle what happens when user clicks an item in the favorites list
	 */
	@Override
	public void onListItemClick(final ListView l, final View view, final int position, final long id) {
		//Adjusts for header which is position "0"
		if (position == 0) return;
		// Position 1 maps to adapter item 0; the tap is ignored when no ActionListener is set.
		Place item = (Place) getListAdapter().getItem(position -1);
		if (mActionListener != null) mActionListener.onPlaceRequest(item);
	}
	
	@Override
	public void onPlaceDataLoad() {
		refresh();
	}
	
	@Override
	public void onPlaceDataUpdate() {
		refresh();
	}

	@Override
	public void onTabChanged(final String tabId) {
		// Runs on every tab switch and after a confirmed delete; any pending deletion mark is
		// cleared before the filter changes.
		Log.i(TAG, "Clicked " + tabId);

		// Remove places marked for deletion
		if (favoritesAdapter != null)
			favoritesAdapter.clearPlaceForDeletion();

		// The stations tab shows only TYPE_STATION and the places tab every other type. Any other
		// tag, including "all", takes the last branch.
		if (tabId.equals("stations")){		
			EasyTracker.getTracker().sendView("favorites_stations");
			
			favoritesAdapter
				.filterByType(Place.TYPE_STATION);
            mHeaderText.setText(R.string.favorites_stations_header);
        } else if (tabId.equals("places")){
        	
			EasyTracker.getTracker().sendView("favorites_places");
			
			favoritesAdapter
				.filterByNotType(Place.TYPE_STATION);
			mHeaderText.setText(R.string.favorites_places_header);
		} else {
			
			EasyTracker.getTracker().sendView("favorites_all");
			
			favoritesAdapter
				.filterByNotType(-1);
			mHeaderText.setText(R.string.favorites_all_header);
		}
	}
	
	public void refresh() {
		// Without a FavoriteListener nothing happens. The cast relies on getAllFavorites returning
		// an ArrayList, as FavoritesManager's does; before the adapter exists only mFavoritePlaces
		// is updated.
		if (mFavoriteListener != null) {
			
			//Get all the new favorites
			mFavoritePlaces = (ArrayList<Place>) mFavoriteListener.getAllFavorites();
			
			//Update the adapter
			if (favoritesAdapter != null) {
				favoritesAdapter.replace(mFavoritePlaces);
				favoritesAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void setActionListener(final ActionListener actionListener) {
		this.mActionListener = actionListener;
	}
	
	public void setFavoriteListener(final FavoriteListener favoriteListener) {
		this.mFavoriteListener = favoriteListener;
	}

}
