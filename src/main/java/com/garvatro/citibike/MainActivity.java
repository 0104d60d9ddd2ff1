/*
 * Runs the app's single screen: a Google map with place, route, search and favorites handling, a
 * sliding left menu, a details panel with tabs, and a container that shows the other screens over
 * the hidden map. onCreate checks for Play services, adds the map layout, builds the map helpers
 * in initMap, then sets up the menu, tabs and terms screen. switchContent is the central
 * navigation step, and each screen fragment is cached by its menu button id. Back presses go
 * through navigateBack, which closes one open layer per press. Until the terms are accepted,
 * sliding and the options menu stay off; disableIntroMode turns them on.
 */
package com.garvatro.citibike;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.garvatro.citibike.helpers.FontableTextView;
import com.garvatro.citibike.helpers.MapHelper;
import com.garvatro.citibike.helpers.ShareHelper;
import com.garvatro.citibike.helpers.TrackerStrings;
import com.garvatro.citibike.helpers.ViewHelper;
import com.garvatro.citibike.interfaces.ActionListener;
import com.garvatro.citibike.interfaces.BackButtonListener;
import com.garvatro.citibike.interfaces.BikeTimerActionListener;
import com.garvatro.citibike.interfaces.BikeTimerUpdateListener;
import com.garvatro.citibike.interfaces.FavoriteListener;
import com.garvatro.citibike.interfaces.PlaceDataProvider;
import com.garvatro.citibike.models.Place;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.slidingmenu.lib.SlidingMenu;

public class MainActivity extends SherlockFragmentActivity implements ActionListener, BikeTimerUpdateListener, OnTabChangeListener {
	public static final String SHOW_TIMER = "SHOW_TIMER";
	protected static final String TAG = "CitiBike";
	
	private SlidingMenu menu;
	
	private SparseArray<Fragment> mFragments = new SparseArray< Fragment >();
	
	private MainMenuFragment menuFragment;
	
	private GoogleMap gMap = null;

	private MapPlaceManager mapPlaceManager = null;
	private MapHelper mapHelper = null;
	RouteManager routeManager;

	private ImageButton mapButtonClear;
	private ImageButton mapButtonLocation;
	
	SearchEventReceiver searchEventReceiver;
	private FavoriteListener favoriteListener = null;
	
	private int mCurrentFragmentIndex;
	BikeTimer bikeTimer = null;
	
	PlaceDataManager placeDataManager;

	private Fragment newFragment = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The action bar theme and logo are applied before the content view is inflated.
		super.onCreate(savedInstanceState);
		
        onCreateActionBar();
	    
        setContentView(R.layout.activity_main);
        
        // clear the root view background and set its color
        View mainContainer = findViewById(R.id.activity_main).getRootView();
        mainContainer.setBackgroundResource(0);
        mainContainer.setBackgroundColor(0xE6E7EA);

        // Without Play services the map cannot be built, so this branch shows only a dialog that
        // cannot be cancelled and whose OK button ends the activity. None of the map, menu or tab
        // setup below runs in that case.
        int availabilityCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (availabilityCheck != ConnectionResult.SUCCESS) {
           AlertDialog.Builder  builder = new AlertDialog.Builder(this);
           builder.setCancelable(false)
		            .setTitle(R.string.main_play_services_error_dialog_title)
		            .setMessage(R.string.main_play_services_error_dialog_message)
		            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int id) {
			            	finish();
			            }
		            });

           AlertDialog alert = builder.create();
           alert.show();

        } else {
        	FrameLayout container = (FrameLayout) findViewById(R.id.activity_main);            
            LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The map layout is inserted at child index 0 so it sits beneath the rest of the
            // activity_main frame. Inflating it also registers the map fragment, which the lookup
            // on the next line and onCreateDetailsView both depend on.
            container.addView( layoutInflater.inflate(R.layout.map, container, false), 0);
            SupportMapFragment mapFragment  =  (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // This must run before the menu and search setup, because those pass on the managers
            // that initMap creates.
            initMap(mapFragment);

            mapButtonClear = (ImageButton) findViewById(R.id.map_button_clear);
    		mapButtonLocation = (ImageButton) findViewById(R.id.map_button_currentlocation);

    		// initialize the slide-out menu
    		menu = getSlidingMenu();
    	
    		menuFragment = new MainMenuFragment();
    		// The menu fragment is kept in a field so that other handlers can mark its selected
    		// button.
    		getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_menu, menuFragment).commit();
    		
    		onCreateDetailsView();

    		// The activity starts on the map, and navigateBack and onOptionsItemSelected read this
    		// index to know which screen is current.
    		mCurrentFragmentIndex = R.id.menu_button_map;
            
    		// if user has not accepted terms, show terms, otherwise show actionbar
    		if (this.showIntro()) {
    			// While the terms screen shows, the menu cannot be swiped open, and onBackPressed
    			// goes straight to the exit dialog. disableIntroMode turns sliding back on.
    			this.menu.setSlidingEnabled(false);
    			    			
    			View termsContainer  = findViewById(R.id.activity_main_container);
    			termsContainer.setVisibility(View.VISIBLE);
    			
    			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    			TermsFragment termsFragment = new TermsFragment();
                fragmentTransaction.add(R.id.activity_main_container, termsFragment, "Terms");
                fragmentTransaction.commit(); 
    		} else {
    			onEnableActionBar();
    		}
    		
    		CitibikeApplication app = CitibikeApplication.getInstance();
			// This is only a warning dialog, and setup carries on while offline.
			if (!app.isOnline()) {
				ViewHelper.showAlert(this, R.string.main_network_dialog_title, R.string.main_network_dialog_message);
			}
        }
	}

	public void onCreateActionBar() {
		setTheme(R.style.AppTheme);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setLogo(R.drawable.ic_action_logo);
		actionBar.setDisplayShowTitleEnabled(false);
		
		actionBar.setIcon(R.drawable.ic_action_logo);	
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}

	public void onCreateDetailsView() {
		// Tabs for place details and nearby stations
		TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
		tabHost.setup();
		
		TabSpec detailsTab = tabHost.newTabSpec("details");
		TabSpec nearbyTab = tabHost.newTabSpec("nearby");
		
		detailsTab.setContent(R.id.Details);
		nearbyTab.setContent(R.id.Nearby);
		
		// Before Honeycomb, the tabs get custom text views, a list divider and the compat
		// background set in setTabsBackground. Newer versions use plain string indicators.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			tabHost.getTabWidget().setDividerDrawable(R.drawable.abs__list_divider_holo_light);
			detailsTab.setIndicator(customTabTextView("Details"));
			nearbyTab.setIndicator(customTabTextView("Stations Nearby"));
		} else {
			detailsTab.setIndicator("Details");
			nearbyTab.setIndicator("Stations Nearby");
		}
		
		tabHost.addTab(detailsTab);
		tabHost.addTab(nearbyTab);
		// The tab tags "details" and "nearby" are the strings onTabChanged compares against.
		tabHost.setOnTabChangedListener(this);
	
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setTabsBackground(tabHost);
		}
		
		final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
		// This caps the map offset at 150 dp converted to pixels. For example, at a display
		// density of 2.0 the cap is 300 px.
		final int maxScroll = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
		
		ScrollView details = (ScrollView)findViewById(R.id.map_place_details);
		
		details.setOnTouchListener(new View.OnTouchListener()
	    {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) 
	        {
	        	// On each touch event, the details scroll offset at that moment is copied to the
	        	// map view, so the map shifts up with the panel. Once the offset passes maxScroll,
	        	// the map keeps its last offset.
	        	int scrollY = v.getScrollY();
	        	
	        	if (scrollY <= maxScroll) {
	        		mapView.scrollTo(0, scrollY);
	        	}
	        	
	        	// Returning false leaves the touch unconsumed, so the ScrollView still scrolls
	        	// normally.
	        	return false;
	        }
	    });
	}
	
	private boolean showIntro() {
		// Returns true while no acceptance time is stored. A missing key reads as the default 0,
		// the same as a stored 0.
		SharedPreferences termsPrefs = getSharedPreferences(TermsFragment.TERMS_PREFS, Context.MODE_PRIVATE);
		long termsDate = termsPrefs.getLong(TermsFragment.TERMS_DATE, 0);
		
		if (termsDate == 0) {
			// not agreed to terms
			return true;
		}
		return false;
	}
	
	/**
	 * set the compat tab indicator background and clear tab margins on older builds
	 * 
	 * @param tabHost the details tab host
	 */
	private void setTabsBackground(TabHost tabHost) {
		int itemCount = tabHost.getTabWidget().getTabCount();
		for (int i=0; i < itemCount; i++) {
	        View v = tabHost.getTabWidget().getChildTabViewAt(i);
	        // The margins are cleared on each tab view so the compat backgrounds sit edge to edge.
	        // This assumes the tab views use margin layout params.
	        v.setBackgroundResource(R.drawable.tab_indicator_compat_holo);
	        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
	        p.setMargins(0, 0, 0, 0);
		}
	}
	
	/**
	 * Builds a tab label for older versions. The text is upper-cased with the current
	 * configuration locale, e.g. "Details" becomes "DETAILS". The padding and the 34 height are
	 * raw pixels, while the text size is 12 sp.
	 */
	private View customTabTextView(String text) {
		FontableTextView tabTextView = new FontableTextView(this);
		tabTextView.setText(text.toUpperCase(getResources().getConfiguration().locale));
		tabTextView.setPadding(0, 5, 0, 0);
		tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tabTextView.setTextColor(Color.DKGRAY);
		tabTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tabTextView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		tabTextView.setHeight(34);		
	    return tabTextView;		
	}

	private SlidingMenu getSlidingMenu() {
		// Creates the left sliding menu and attaches it around the activity content.
		// TOUCHMODE_MARGIN means a swipe opens it only from the screen edge margin. The 50 dp
		// shadow and the 56 dp behind offset are converted to pixels for the current display.
		SlidingMenu menu = new SlidingMenu(this);
        
		menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setShadowWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics()));
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.activity_main_menu);
        return menu; 
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the presence of the SHOW_TIMER extra matters, not its value. Such an intent brings
		// the timer screen forward.
		if (intent != null && intent.hasExtra(MainActivity.SHOW_TIMER)) {
			switchContent(R.id.menu_button_timer);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// During the intro, no items are inflated, so neither search nor the timer action is
		// available. disableIntroMode invalidates the menu, which calls this method again with the
		// items.
		if (!this.showIntro()) {
			getSupportMenuInflater().inflate(R.menu.activity_main_container, menu);
			setupAutoComplete(menu.findItem(R.id.menu_search), (ListView)findViewById(R.id.searchResultsView));
			// set click action for the timer here
			View timerItem = menu.findItem(R.id.menu_timer).getActionView();
			timerItem.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	menuFragment.setSelected(findViewById(R.id.menu_button_timer));
			        	switchContent(R.id.menu_button_timer);
			        }
			});
		}
		
		return super.onCreateOptionsMenu(menu);
	}	 

	/**
	 * setup autocomplete search
	 * 
	 * @param searchItem
	 * @param searchResults
	 */
	private void setupAutoComplete(MenuItem searchItem, ListView searchResults) {
		// Each time the options menu is rebuilt, a new SearchEventReceiver replaces the field. It
		// is given the managers from initMap, so it depends on initMap having run.
		SearchView searchView = (SearchView)searchItem.getActionView();
		searchEventReceiver = new SearchEventReceiver(this, searchItem, searchResults, this.menu, this.mapPlaceManager, this.placeDataManager, this.mapHelper, this);
		searchView.setOnQueryTextListener(searchEventReceiver);
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected " + this.menu.isMenuShowing());
        switch (item.getItemId()) {
        	case android.R.id.home:
        		// The home button toggles the sliding menu. When the menu opens while the map is
        		// current, any route search in progress is cancelled first.
        		if (this.menu.isMenuShowing()) {
        			this.menu.showContent();
        		} else {
        			if (this.mCurrentFragmentIndex == R.id.menu_button_map) {
        				this.routeManager.cancelSearch();
        			}
        			this.menu.showMenu();
        		}
        		return true;
            default:
            	Log.d(TAG, "onOptionsItemSelected Unknown ID: " + item.getItemId());
            	return super.onOptionsItemSelected(item);
		}
      }
	
	/**
	 * Called when the terms are accepted. It reverses the intro-mode limits set in onCreate.
	 */
	public void disableIntroMode() {
		// enable sliding menu		
		onEnableActionBar();
		this.menu.setSlidingEnabled(true);
		
		// reset options menu and the like
		supportInvalidateOptionsMenu();
	}
	
	private void onEnableActionBar() {
		// show home button icon in the actionbar top left	
		ActionBar actionBar = getSupportActionBar();
		
		// Enables the home button that onOptionsItemSelected handles as android.R.id.home to
		// toggle the menu.
		actionBar.setHomeButtonEnabled(true);
		
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onResume() {
		CitibikeApplication app = CitibikeApplication.getInstance();
		// The application's visible flag is set before the superclass call here, and cleared
		// before it in onPause.
		app.setVisible(true);
		
		super.onResume();
		
		PlaceDataManager mPlaceDataManager = PlaceDataManager.getInstance();
		// The shared PlaceDataManager may not exist yet, so updates are scheduled only when an
		// instance is present. onPause and onDestroy cancel them, which pairs update scheduling
		// with the foreground period.
		if (mPlaceDataManager != null) {
			mPlaceDataManager.scheduleUpdates();
		}
	}
	
	@Override
	protected void onPause() {	
		CitibikeApplication app = CitibikeApplication.getInstance();
		app.setVisible(false);
		
		PlaceDataManager mPlaceDataManager = PlaceDataManager.getInstance();
		if (mPlaceDataManager != null) {
			mPlaceDataManager.cancelUpdates();
		}
		
		super.onPause();			
	}
	
	@Override
	public void onDestroy() {
		if (bikeTimer != null) {
			// Unregisters this activity so the timer, which holds the application context, stops
			// calling back into the destroyed activity.
			bikeTimer.removeUpdateListener(this);
		}
		
		PlaceDataManager mPlaceDataManager = PlaceDataManager.getInstance();
		if (mPlaceDataManager != null) {
			mPlaceDataManager.cancelUpdates();
		}
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		// The exit dialog appears when sliding is disabled (the terms screen) or when navigateBack
		// found nothing to close. Because of the short-circuit, navigateBack is not called at all
		// during the intro.
		if (!this.menu.isSlidingEnabled() || !navigateBack()) {
      	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
      	   builder.setTitle(R.string.main_exit_dialog_title);
      	   builder.setMessage(R.string.main_exit_dialog_message)
      	          .setCancelable(false)
      	          .setPositiveButton(R.string.main_exit_dialog_button, new DialogInterface.OnClickListener() {
      	              public void onClick(DialogInterface dialog, int id) {
      	            	  MainActivity.this.finish();
      	              }
      	          })
      	           .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      	               public void onClick(DialogInterface dialog, int id) {
  	            	              	                	   
      	               }
      	           });
      	    
      	    //Creating dialog box
      	    AlertDialog alert = builder.create();
      	    alert.show();
		}
	}

	/**
	 * Closes one layer per call and returns true; it returns false only when nothing is open and
	 * the sliding menu is already showing. The order of checks decides precedence: search results
	 * are cleared every time without ending the call, then in turn the route directions panel, a
	 * shown route, place details, the layers screen, a favorite marked for deletion, a fragment
	 * subview, the back stack, and finally opening the menu.
	 */
	public boolean navigateBack() {
		
		// clear any open search results
		Log.d(TAG, "DEBUG: Trying to clear results");
		if (this.searchEventReceiver != null) {
			this.searchEventReceiver.clearResults();
		}
		
		if (findViewById(R.id.map_route).getVisibility() == View.VISIBLE) {
			this.routeManager.closeRouteDirections();
			return true;
		}
		
		if (mapPlaceManager.isShowingRoute()) {
			closeRoute();
			return true;
		}
		
		if (mapPlaceManager.isShowingDetail()) {
			closeDetails(null);
			return true;
		}
		
		// Layers is reached only through switchContent, so this index tells whether it is the
		// current screen.
		if (this.mCurrentFragmentIndex == R.id.map_button_layers) {
			closeLayers(null);
			return true;	
		}
		
		// A favorite that is marked for deletion takes priority, so that mark is cleared before
		// the fragment's subview or the back stack is touched.
		if (this.newFragment instanceof FavoritesFragment && ((FavoritesFragment)this.newFragment).hasMarkedPlaceForDeletion()) {
			((FavoritesFragment)this.newFragment).clearPlaceForDeletion();
			return true;
		}
		
		if (BackButtonListener.class.isInstance(this.newFragment) && ((BackButtonListener)this.newFragment).showingSubview()) {
			// clear subview
			((BackButtonListener)this.newFragment).closeSubview();
			return true;
		}
		
		// pop the back stack if possible, otherwise show the sliding menu
      	FragmentManager fragManager = getSupportFragmentManager();
      	int stackCount = fragManager.getBackStackEntryCount();
      	if (stackCount > 0) {	      		
      		// clear subview
      		Fragment currentFrag = fragManager.findFragmentByTag(fragManager.getBackStackEntryAt(stackCount - 1).getName());
      		if (BackButtonListener.class.isInstance(currentFrag) && ((BackButtonListener)currentFrag).showingSubview()) {
      			((BackButtonListener)currentFrag).closeSubview();
      		} else {
      			fragManager.popBackStack(); 
      		}
      		return true;
      	} else if (!this.menu.isMenuShowing()) {
      		this.menu.showMenu();
      		return true;
        }
      	
      	return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
		// Only logs the result. The share chooser is started with request code 0, and nothing is
		// done with what it returns.
		if (data != null) {
			Log.d(TAG, data.toString());
		}
	}

	public BikeTimerActionListener getBikeTimerListener() {
		// The timer is created lazily, once, with the application context, and this activity is
		// registered for its updates. Later calls return the same instance, and onDestroy
		// unregisters from it.
		if (bikeTimer == null) {
			bikeTimer = new BikeTimer(this.getApplicationContext());
			bikeTimer.addUpdateListener(this);
		}
		
		return bikeTimer;
	}
	
	@Override
	public void onTabChanged(String tabName) {
		Log.i(TAG, "Clicked " + tabName);
		// Each tab switch sends an analytics screen view. Any tab tag other than the two used in
		// onCreateDetailsView is only logged.
		if (tabName.equals("details")) {	
			EasyTracker.getTracker().sendView(TrackerStrings.MAP_DETAILS);
		} else if (tabName.equals("nearby")) {
			EasyTracker.getTracker().sendView("map_stations_nearby");
		}
	}

	/**
	 * sets up the map, the place and route managers and the map listeners, and shows the start view
	 *
	 */
	public void initMap(SupportMapFragment mapFragment) {
		final View mapFrag = findViewById(R.id.map);
		
		// The map is taken from the fragment that onCreate located after inflating the map layout.
		this.gMap = mapFragment.getMap();
		
		MapHelper.setTransparent((ViewGroup) mapFrag);
			
		// The location layer is turned on, but its built-in button is hidden.
		// moveToCurrentLocation backs the layout's own location button instead.
		gMap.setMyLocationEnabled(true);
		gMap.getUiSettings().setMyLocationButtonEnabled(false);
	
		this.mapHelper = MapHelper.getMapHelper(this.gMap, this);
		
		// The managers are built in dependency order: favorites need the place data manager, the
		// place manager needs both, and the route manager needs the place manager and the map
		// helper.
		this.placeDataManager = new PlaceDataManager(this);
		
		this.favoriteListener = new FavoritesManager(this.getApplicationContext(), this.placeDataManager);
		
		View detailsContainer = findViewById(R.id.map_place_details);
		View buttonsContainer = findViewById(R.id.map_buttons_layout);
		this.mapPlaceManager = new MapPlaceManager(this.getApplicationContext(), detailsContainer, buttonsContainer, getLayoutInflater(), this.gMap, this.placeDataManager, this.favoriteListener, this);
		this.routeManager = new RouteManager(this.mapPlaceManager, this.mapHelper, this.mapPlaceManager.mPlaceDataManager, this);
		
		mapHelper.showStartView(this);
 	
		// The place manager receives all six map callbacks: camera changes, info windows, info
		// window clicks, long clicks, marker clicks and map clicks.
		gMap.setOnCameraChangeListener(mapPlaceManager);
		gMap.setInfoWindowAdapter(mapPlaceManager);
		gMap.setOnInfoWindowClickListener(mapPlaceManager);
		gMap.setOnMapLongClickListener(mapPlaceManager);
		gMap.setOnMarkerClickListener(mapPlaceManager);
		gMap.setOnMapClickListener(mapPlaceManager);
		
		SharedPreferences preferences = this.getSharedPreferences(SettingsFragment.SETTINGS_PREFS, Context.MODE_PRIVATE);
		// Tilt gestures follow the saved 3D setting. SettingsFragment.THREED_ON is the default
		// when nothing has been saved.
		boolean threeDOn = preferences.getBoolean(SettingsFragment.THREED_MODE_ON, SettingsFragment.THREED_ON);
		this.gMap.getUiSettings().setTiltGesturesEnabled(threeDOn);
		
		Log.d(TAG, "Map initialized.");
		
	}

	public void enableThreedMode(boolean threeDOn) {
		if (!threeDOn) {
			// flatten the camera before tilt gestures are disabled
			CameraPosition current = this.gMap.getCameraPosition();
			// Keeps the target, zoom and bearing but sets the tilt to 0. For example, a view
			// tilted 45 degrees drops flat at the same spot and zoom, so the camera is not left
			// tilted with no gesture to undo it.
			CameraPosition flatPosition = new CameraPosition(current.target, current.zoom, 0, current.bearing);
			this.gMap.moveCamera(CameraUpdateFactory.newCameraPosition(flatPosition));
		}
		this.gMap.getUiSettings().setTiltGesturesEnabled(threeDOn);
	}

	public ActionListener getActionListener() {
		return this;
	}

	public PlaceDataProvider getPlaceDataProvider() {
		// Returns the place manager's data source. initMap passes the same instance to both
		// MapPlaceManager and RouteManager.
		return this.mapPlaceManager.mPlaceDataManager;
	}

	/* ACTION BUTTON HANDLERS */
	
	public void moveToCurrentLocation(View view) {
		this.mapHelper.moveToCurrentLocation();
	}
	
	public void favoriteLocation(View view) {
		Log.d(TAG, "favoriteLocation");	
		
		// Acts on the place currently selected on the map.
		Place favoritePlace = this.mapPlaceManager.getSelectedLocation();
		
		// check if the label is the default dropped pin message, and ask them to wait for geocoding if thats the case
		if (this.getString(R.string.dropped_pin).equals(favoritePlace.label)) {
			ViewHelper.showAlert(this, R.string.main_favorite_loading_dialog_title, R.string.main_favorite_loading_dialog_message);
			return;
		}
		
		// setup loader view to fade out and fade in
		final View loaderView = findViewById(R.id.loader);
		ImageView loaderIcon = (ImageView)loaderView.findViewById(R.id.loaderIcon);
		TextView loadingTextView = (TextView)loaderView.findViewById(R.id.loadingText);
		
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		// fillAfter keeps the faded-in state on the loader view until the delayed runnable clears
		// the animation.
		fadeInAnimation.setFillAfter(true);
		
		if (!this.favoriteListener.isFavorite(favoritePlace)) {
			loaderIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_toast_favorited));
			loadingTextView.setText("Favorited");
			this.favoriteListener.addFavorite(favoritePlace);		
			
			// The toast-like loader is hidden after twice the fade-in duration. For example, a 500
			// ms animation keeps it on screen for about 1000 ms. The Handler is created on the
			// main thread, so the runnable runs there.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loaderView.setVisibility(View.GONE);
					loaderView.clearAnimation();
				}
			}, fadeInAnimation.getDuration()*2);
			
			loaderView.startAnimation(fadeInAnimation);
			loaderView.setVisibility(View.VISIBLE);
			
			((Button)view).setText("Favorited");
			((Button)view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_favorite_pressed), null, null, null);
		} else {
			this.favoriteListener.removeFavorite(favoritePlace);
			((Button)view).setText("Favorite");
			((Button)view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_favorite), null, null, null);
		}
	}
	
	public void shareLocation(View view) {
		Log.d(TAG, "shareLocation");
		Place sharePlace = this.mapPlaceManager.getSelectedLocation();
		
		// composeShare can return null; in that case only an error is logged and nothing opens.
		Intent shareIntent = ShareHelper.composeShare(this.getApplicationContext(), sharePlace.label);
		
		if (shareIntent != null) {
			startActivityForResult(shareIntent, 0);
		} else {
			Log.e(TAG, "Invalid share intent");
		}
	}
	
	@Override
	public void closeDetails(View view) {
		final Fragment mapFrag = getSupportFragmentManager().findFragmentById(R.id.map);
		final View mapView = mapFrag.getView();
		
		mapView.scrollTo(0, 0);
		
		final TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The tabs go back to the Details tab and the panel scrolls to the top, so the next place
		// opens in a fresh state.
		tabHost.setCurrentTab(0);
		
		ScrollView details = (ScrollView) findViewById(R.id.map_place_details);
		details.setVisibility(View.GONE);
		details.scrollTo(0, 0);
				
		this.mapPlaceManager.resetCurrentMarker();
		this.mapPlaceManager.clearDetail();
	}

	public void showLayers(View view) {
		Log.d(TAG, "showLayers");		
		
		switchContent(R.id.map_button_layers);
	}

	public void reverseRoute(View view) {
		this.routeManager.reverseRoute(view);
	}
	
	public void closeLayers(View view) {
		Log.d(TAG, "closeLayers");
		
		// The detail is cleared here only when neither a route nor a detail is showing. Returning
		// to the map through switchContent also closes open details.
		if (!this.mapPlaceManager.isShowingRoute() && !this.mapPlaceManager.isShowingDetail()) {
			this.mapPlaceManager.clearDetail();
		}
		this.switchContent(R.id.menu_button_map);
	}
	
	public void routeToMarker(View view) {
		// Showing the clear button swaps the location button's image. closeRoute hides the clear
		// button and restores the other image, and the other route entry points below do the same
		// swap.
		this.mapButtonClear.setVisibility(View.VISIBLE);
		this.mapButtonLocation.setImageResource(R.drawable.map_button_currentlocation);
		this.routeManager.routeToMarker();
	}
	
	public void onMapRoutebarClick(View view) {
		this.mapButtonClear.setVisibility(View.VISIBLE);
		this.mapButtonLocation.setImageResource(R.drawable.map_button_currentlocation);
		this.routeManager.showDirections();
	}
	
	public void clearRoute(View view) {
		this.closeRoute();
	}
	
	@Override
	public void closeRoute() {
		this.mapButtonClear.setVisibility(View.GONE);
		this.mapButtonLocation.setImageResource(R.drawable.map_button_currentlocation_right);
		this.routeManager.clearRoute();
	}
		
	public void onSafetyDownload(View view) {
		// Opens the document with ACTION_VIEW, so any app that can handle the URI shows it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.nyc.gov/html/dot/downloads/pdf/bicyclerules_fy08_english.pdf"));
		startActivity(intent);
	}
	
	public void onBikeSmart(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.nyc.gov/html/dot/downloads/pdf/dot_bikesmart_brochure.pdf"));
		startActivity(intent);
	}
	
	public MapPlaceManager getMapPlaceManager() {
		return this.mapPlaceManager;
	}
	
	public FavoriteListener getFavoriteListener() {
		return this.favoriteListener;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// A fresh CitiState with showSplashScreen false is returned each time, and the fragment
		// activity retains it across configuration changes.
		return new CitiState();
	}
	
	private class CitiState {
		public boolean showSplashScreen = false;
	}
	
	public MapHelper getMapHelper() {
		return this.mapHelper;
	}

	/** Called when the user clicks the route from marker button (using marker as origin) */
	public void routeFromMarker(View view) {
		this.routeManager.routeFromMarker();
	}
	
	public void switchContent(int newfragmentIndex) {
		// Every screen change goes through here. It records an analytics view, clears the back
		// stack, then shows either the map or the requested screen in the main container. Ids that
		// no case below matches send no analytics view.
		Log.d(TAG, "switchContent call " + newfragmentIndex);

		switch (newfragmentIndex) {
			case R.id.map_button_layers:
				EasyTracker.getTracker().sendView("layers_main");
				break;
			case R.id.menu_button_map:
				EasyTracker.getTracker().sendView(TrackerStrings.MAP_MAIN);
				break;
			case R.id.menu_button_stations:
				EasyTracker.getTracker().sendView("stations_main");
				break;
			case R.id.menu_button_timer:
				EasyTracker.getTracker().sendView("timer_main");
				break;
			case R.id.menu_button_favorites:
				EasyTracker.getTracker().sendView("favorites_all");
				break;
			case R.id.menu_button_contact:
				EasyTracker.getTracker().sendView("contact_main");
				break;
			case R.id.menu_button_safety:
				EasyTracker.getTracker().sendView("safety_info_main");
				break;
			case R.id.menu_button_settings:
				EasyTracker.getTracker().sendView("settings_main");
				break;
			case R.id.menu_button_more:
				EasyTracker.getTracker().sendView("more_main");
				break;
		}


		// The stack is cleared first so that no stale fragment or subview sits above the screen
		// being shown.
		this.clearStack();	
			
		View mainContainer = findViewById(R.id.activity_main_container);
		Fragment map = getSupportFragmentManager().findFragmentById(R.id.map);
		if (newfragmentIndex == R.id.menu_button_map) {
			// closes route directions if it is open
			this.routeManager.closeRouteDirections();
			if (this.mapPlaceManager.isShowingDetail()) {
				this.closeDetails(null);
			}
			
			getSupportFragmentManager().beginTransaction().show(map).commit();
			mainContainer.setVisibility(View.GONE);
		} else {	
			// The tag is the decimal string of the button id, for example an id of 2131034200
			// gives the tag "2131034200". The fragment manager is searched first, and only then
			// the addFragment cache, so an attached fragment is reused.
			String newFragTag = Integer.toString(newfragmentIndex);
			
			newFragment = getSupportFragmentManager().findFragmentByTag(newFragTag);
			if (newFragment == null) {
				newFragment = this.addFragment(newfragmentIndex);
			}
			
			// addFragment returns null for ids it does not know. Then nothing is shown, but the
			// current index below is still updated.
			if (newFragment != null) {	
				switch (newfragmentIndex) {
					case R.id.menu_button_timer:
						// do your timer updates
						BikeTimerActionListener btal = getBikeTimerListener();
						// The action bar timer text view is attached to the timer only once.
						if (btal.getActionBarTextView() == null) {
							btal.setActionBarTextView((TextView)findViewById(R.id.actionTimerDisplay));
						}
						break;
					case R.id.menu_button_favorites:
							// refresh the favorites fragment
							FavoritesFragment favoritesFragment = (FavoritesFragment)newFragment;
							favoritesFragment.refresh();
							break;
				} // switch

				if (!newFragment.isAdded()) {
					// The map is hidden and the screen is swapped in only when the fragment is not
					// already added. This avoids adding the same fragment twice.
					getSupportFragmentManager().beginTransaction().hide(map).
                            replace(R.id.activity_main_container, newFragment, newFragTag).commit();
				}
				
				if (mainContainer.getVisibility() == View.GONE) {
					mainContainer.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// The index is updated even when no fragment was found, and it is what navigateBack checks
		// for the layers screen.
		mCurrentFragmentIndex = newfragmentIndex;

		// close the sliding menu after a short delay
		this.menu.postDelayed(new Runnable() {	   
		    public void run() {
		    	MainActivity.this.menu.showContent();
		    }       
		}, 200);
	}
	
	/**
	 * Pops each back stack entry, from the top down, closing any open subview of that entry's
	 * fragment first. popBackStack is asynchronous, so each entry can still be read by index while
	 * the loop runs.
	 */
	private void clearStack() {
		FragmentManager fragmentManager = getSupportFragmentManager(); 
		int stackCount = fragmentManager.getBackStackEntryCount();
		if (stackCount > 0) {	      		
	      	for (int i = stackCount-1; i >= 0; i--) { 
	      		// clear subviews
	      		Fragment thisFrag = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(i).getName());
	      		if (BackButtonListener.class.isInstance(thisFrag) && ((BackButtonListener)thisFrag).showingSubview()) {
	      			((BackButtonListener)thisFrag).closeSubview();
	      		}
		      		 
	      		fragmentManager.popBackStack();
	      	}
	    } else {
	    	// With an empty stack, the subview of the last screen that switchContent showed is
	    	// closed instead.
	    	if (BackButtonListener.class.isInstance(newFragment) && ((BackButtonListener)newFragment).showingSubview()) {
      			((BackButtonListener)newFragment).closeSubview();
	    	}
	    }
		
		// A pending favorite deletion mark is always cleared when the stack is cleared, so it does
		// not carry over to the next screen.
		if (this.newFragment instanceof FavoritesFragment && ((FavoritesFragment)this.newFragment).hasMarkedPlaceForDeletion()) {
			((FavoritesFragment)this.newFragment).clearPlaceForDeletion();
		}
	}	

	public Fragment addFragment(int menuItem) {
		Fragment fragView = null;
		
		// A fragment made earlier for the same id is returned from the cache, so each screen keeps
		// one instance.
		if (this.mFragments.get(menuItem) != null) {
			return this.mFragments.get(menuItem);
		}
		
		Log.d(TAG, "Creating new fragment " + menuItem);

		switch (menuItem) {
			// create the fragment for the selected item		    			
			case R.id.map_button_layers:
				fragView = new LayersFragment();	
				break;
			case R.id.menu_button_stations:
				fragView = new StationsFragment();
				break;
			case R.id.menu_button_timer:
				fragView = new TimerFragment();
				break;
			case R.id.menu_button_favorites:
				fragView = new FavoritesFragment();
				break;
			case R.id.menu_button_contact:
				fragView = new ContactFragment();
				break;
			case R.id.menu_button_safety:
				// The safety screen is a MorePagerFragment whose title comes from a string
				// resource id passed in the arguments.
				fragView = new MorePagerFragment();
				Bundle safetyArgs = new Bundle();
				safetyArgs.putInt(MorePagerFragment.TITLE_RESOURCE_ID, R.string.more_items_safety_info);
				fragView.setArguments(safetyArgs);
				break;
			case R.id.menu_button_settings:
				fragView = new SettingsFragment();
				break;
			case R.id.menu_button_more:
				fragView = new MoreListFragment();
				break;
			default:
				break;
		}
				

		// For unknown ids, null is stored and returned, so a later call runs the switch again.
		this.mFragments.put(menuItem, fragView);
		
		return fragView;
	}


	@Override
	public void onTimerDone() {
		// The timer screen is brought forward before the alert, so the alert shows over it.
		this.switchContent(R.id.menu_button_timer);
		
		AlertDialog.Builder  builder = new AlertDialog.Builder(this);
		String messageText = getString(R.string.timer_alert_dialog_done);
   
        // Setting Dialog Title
        builder.setTitle(R.string.timer_alert_dialog_title);
        
        // Setting Dialog Message
        builder.setMessage(messageText).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			            
        	@Override
        	public void onClick(DialogInterface dialog, int id) {			            		
        		// nothing
        	}
        });
        
        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();
	}

	@Override
	public void onTimerMaxed() {
		// Same flow as onTimerDone, with the message for the timer reaching its limit.
		this.switchContent(R.id.menu_button_timer);
		
		AlertDialog.Builder  builder = new AlertDialog.Builder(this);
   
        // Setting Dialog Title
        builder.setTitle(R.string.timer_alert_dialog_title);
        
        // Setting Dialog Message
        builder.setMessage(R.string.timer_alert_dialog_max).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			            
        	@Override
        	public void onClick(DialogInterface dialog, int id) {			            		
        		// nothing
        	}
        });
        
        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();
	}

	@Override
	public void onPlaceRequest(Place place) {
		// close current layer view, then go to marker
		this.routeManager.closeRouteDirections();
		this.closeDetails(null);
		this.closeRoute();

		// clean up menu state
		this.menuFragment.setSelected(this.findViewById(R.id.menu_button_map));
		this.switchContent(R.id.menu_button_map);
		
		// This must run after switchContent, which closes any open details and would otherwise
		// hide this selection. A null place only brings the map back.
		if (place != null) {
			this.mapPlaceManager.onPlaceSelection(place);
		}
	}
	
	/** Called when the user clicks the refresh button to re-route */
	public void onReroute(View view)
	{
		// The button changes match routeToMarker. The false argument is passed on to
		// RouteManager.onReroute.
		this.mapButtonClear.setVisibility(View.VISIBLE);
		this.mapButtonLocation.setImageResource(R.drawable.map_button_currentlocation);
		this.routeManager.onReroute(false);
	}
}
