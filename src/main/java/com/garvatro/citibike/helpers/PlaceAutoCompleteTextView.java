/*
 * A place search field that hides and shows sibling views and feeds a PlaceSearchResultAdapter as
 * the user types. setCollapsableViews wires the touch, focus, editor and item listeners.
 * setAdapterAfterTouch supplies the map helper, data provider and adapters, and the suggestion
 * adapter is attached only after the first touch. Query length chooses the source: one character
 * loads stations and non-stations from the data provider, two to four filter those locally, and
 * five or more also start a MapGetPlaces request around the map centre, whose results arrive in
 * onMapPlaces. Picking a suggestion becomes the selected place.
 */
package com.garvatro.citibike.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.garvatro.citibike.R;
import com.garvatro.citibike.interfaces.PlaceDataProvider;
import com.garvatro.citibike.models.Place;
import com.garvatro.citibike.tasks.MapGeocodeTask;
import com.garvatro.citibike.tasks.MapGetPlaces;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PlaceAutoCompleteTextView<T> extends AutoCompleteTextView
implements OnEditorActionListener, OnFocusChangeListener, OnTouchListener, OnItemClickListener, MapGetPlaces.OnMapPlacesListener {

    protected static final String TAG = "PlaceAutoCompleteTextView";
    /**
     * Attached on first touch, detached when focus is lost or the text becomes empty.
     */
    private PlaceSearchResultAdapter afterTouchAdapter = null;
    /**
     * Hidden on first touch and shown again on the IME next action. expandableViews follow the
     * opposite pattern.
     */
    private View[] collapseableViews = null;
    private View[] expandableViews = null;
    private int defaultColor = 0;
    /**
     * Hint swapped in once the field expands. It is null when the layout does not set it.
     */
    private String expandedHintText = null;
    /**
     * Stops onTouch from expanding more than once. Reset by focus loss, setCollapsableViews and
     * removeViewListeners.
     */
    private boolean hasCollapsed = false;
    /**
     * Second adapter, told whether to exclude current location depending on the place picked in
     * this field.
     */
    private PlaceSearchResultAdapter mExcludeAdapter;
    private MapHelper mMapHelper;
    private PlaceDataProvider mPlaceDataProvider;
    private MapGetPlaces mapGetPlacesTask = null;
    /**
     * First character whose places were last loaded, so retyping the same first character skips
     * the reload.
     */
    private String mQueryStart = "";
    private Place selectedPlace = null;

    public PlaceAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initSelectedOptions(context, attrs);
        defaultColor = context.getResources().getColor(17170435);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem)
    {
        // Items must be Place instances. The chosen item's label becomes the field text.
        Place place = (Place)selectedItem;
        return place.label;
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true ignores the threshold, so filtering runs for any text length.
        return true;
    }

    public Place getSelectedPlace() {
        return selectedPlace;
    }

    public void initSelectedOptions(Context context, AttributeSet attrs)
    {
        if(attrs != null){
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.com_garvatro_citibike_helpers_PlaceAutoCompleteTextView);

            // Attribute index 0 is the expanded hint; it stays null when the layout leaves it out.
            expandedHintText = styledAttrs.getString(0);

            // TypedArray must be recycled once the attribute has been read.
            styledAttrs.recycle();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // is next
        if(collapseableViews != null && actionId == EditorInfo.IME_ACTION_NEXT )
        {
            // The IME next action reverses the touch expansion and sets hasCollapsed, so a later
            // touch does not expand the field again.
            hasCollapsed = true;
            ViewHelper.updateVisibility(collapseableViews, View.VISIBLE);
            ViewHelper.updateVisibility(expandableViews, View.GONE);
        }

        // Returning false lets the default handling move focus to the next field.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(!hasFocus)
        {
            // Losing focus detaches suggestions and clears the flag, so the next touch expands the
            // field again.
            hasCollapsed = false;
            setAdapter((PlaceSearchResultAdapter)null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The position indexes whichever adapter is attached at the moment of the click.
        Place place = (Place)getAdapter().getItem(position);

        setPlace(place);

        // Passes true when the picked place is current location.
        if(mExcludeAdapter != null)
            mExcludeAdapter.excludeCurrentLocation(place.placeType == Place.TYPE_CURRENT_LOCATION);

    }

    @Override
    public void onMapPlaces(String queryText, List<Place> places) {

        // Replaces the adapter's web places, then reruns the filter with the query these results
        // were fetched for.
        synchronized(this){

            // reset the places in the adapter
            afterTouchAdapter.setGooglePlaces(places, false);
            afterTouchAdapter.getFilter().filter(queryText);
        }

    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {

        // Any edit reverts the current-location colour that setPlace applied.
        setTextColor(defaultColor);

        // Nothing below runs until setAdapterAfterTouch has supplied the adapter and provider.
        if(afterTouchAdapter != null)
        {
            String queryText = text.toString();
            int len = queryText.length();

            if(len == 0)
            {
                setAdapter((PlaceSearchResultAdapter) null);

                // Clearing this means the next first character always reloads the provider's
                // places.
                mQueryStart = "";
            }
            else if(afterTouchAdapter != null) {
                setAdapter(afterTouchAdapter);
            }

            // A places request for a longer query is dropped once the text is shorter than that.
            if(len < 5 && mapGetPlacesTask != null)
                mapGetPlacesTask.cancel(true);

            // For example, after typing "ba" and deleting back to "b", the text equals
            // mQueryStart, so the already loaded places stay.
            if(len == 1)
            {
                if(!queryText.equals(mQueryStart))
                {
                    mQueryStart = queryText;
                    // Set the places from the data provider to the adapter
                    afterTouchAdapter.setPois( mPlaceDataProvider.getStations(queryText), mPlaceDataProvider.getNonStations(queryText), true);
                }
            }
            else if(len >= 5) {

                // Filter from local results while we retrieve the query from google.
                afterTouchAdapter.getFilter().filter(text);

                // Cancel any active tasks.
                if(mapGetPlacesTask != null && !mapGetPlacesTask.isCancelled())
                {
                    // Only the newest query's request is kept, so earlier results cannot overwrite
                    // it.
                    mapGetPlacesTask.cancel(true);
                }

                // Start the task to get places from google places.
                mapGetPlacesTask = new MapGetPlaces(this);

                // The query and the map centre coordinates are passed to the task as strings.
                LatLng center = mMapHelper.getCenter();
                mapGetPlacesTask.execute(queryText, Double.toString(center.latitude), Double.toString(center.longitude), "10");
            }
            // min 2
            else
            {
                // This adapter filter returns local results. However, getting results from the web requires watching the events from the MapGetPlaces class.
                afterTouchAdapter.getFilter().filter(text);
            }
        }

        // Runs after the adapter is swapped, so AutoCompleteTextView's own filtering uses the
        // current adapter.
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Passes the touch to the default handling so cursor placement and the keyboard still
        // work. Returning true consumes the event.
        super.onTouchEvent(event);

        if(!hasCollapsed)
        {
            hasCollapsed = true;

            // touched
            if(afterTouchAdapter != null)
                setAdapter(afterTouchAdapter);

            ViewHelper.updateVisibility(collapseableViews, View.GONE);
            ViewHelper.updateVisibility(expandableViews, View.VISIBLE);

            if(expandedHintText != null)
                setHint(expandedHintText);

        }

        return true;
    }

    /**
     * Undoes setCollapsableViews except the item click listener, which stays attached.
     */
    public void removeViewListeners()
    {
        hasCollapsed = false;
        collapseableViews = null;
        expandableViews = null;
        setOnFocusChangeListener(null);
        setOnEditorActionListener(null);
        setOnTouchListener(null);
    }

    public void setAdapterAfterTouch(MapHelper mapHelper, PlaceDataProvider placeDataProvider, PlaceSearchResultAdapter adapter, PlaceSearchResultAdapter excludeAdapter)
    {


        mMapHelper = mapHelper;
        mPlaceDataProvider = placeDataProvider;
        afterTouchAdapter = adapter;
        mExcludeAdapter = excludeAdapter;

        // Reads selectedPlace, so setPlace must be called with a non-null place before this
        // method.
        if(selectedPlace.placeType == Place.TYPE_CURRENT_LOCATION)
            afterTouchAdapter.excludeCurrentLocation(false);

        afterTouchAdapter.setExcludedAdapter(excludeAdapter);


    }

    public void setCollapsableViews(View[] collapseableViews, View[] expandableViews)
    {
        hasCollapsed = false;
        this.collapseableViews = collapseableViews;
        this.expandableViews = expandableViews;
        setOnFocusChangeListener(this);
        setOnEditorActionListener(this);
        setOnTouchListener(this);

        // This listener is what routes suggestion picks to onItemClick and setPlace.
        setOnItemClickListener(this);
    }

    public void setPlace(Place place)
    {

        selectedPlace = place;

        if(selectedPlace != null)
        {
            // setText triggers onTextChanged, which resets the colour, so the colour below must be
            // set after it.
            setText(place.label);

            boolean excludeCurrentLocation = false;

            if(selectedPlace.placeType == Place.TYPE_CURRENT_LOCATION)
            {
                setTextColor(getResources().getColor(R.color.current_location_text));
                excludeCurrentLocation = true;
            }
            else {

                // reset as default color
                setTextColor(defaultColor);

                // Look up the place to get its location
                if(place.point == null)
                {
                    // A place without coordinates is geocoded by its reference id and label.
                    MapGeocodeTask task = new MapGeocodeTask(null, null, place);

                    task.execute("googleplace", place.referenceId, place.label);
                }
            }

            // Passes false when the selected place is current location and true otherwise.
            if(afterTouchAdapter != null)
                afterTouchAdapter.excludeCurrentLocation(!excludeCurrentLocation);
        }
        else
        {
            // A null place clears both the colour and the text.
            setTextColor(defaultColor);
            setText("");
        }

    }


}
