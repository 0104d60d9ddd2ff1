package com.garvatro.citibike.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatro.citibike.R;
import com.garvatro.citibike.SettingsFragment;
import com.garvatro.citibike.models.Place;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * An adapter used to display the results returned from querying Places based
 * or Search. Implements Filterable so it can be used with AutoCompleteTextView
 * for quick searching.
 */
public class PlaceSearchResultAdapter extends ArrayAdapter<Place>
{
  protected static final String TAG = "PlaceSearchResultAdapter";
  
  private Context mContext;
  private Place mCurrentPlace;
  private Locale mLocale;
  private int mViewResourceId;
  private Filter mFilter;
  private boolean mExcludeCurrentLocation;

  private List<Place> mGooglePlaces;
  private List<Place> mPlaces;
  private SortedSet<Place> mPois;
  private SortedSet<Place> mStations;
  
  private PlaceSearchResultAdapter mExcludedAdapter;

  public PlaceSearchResultAdapter(Context context,
                                  int textViewResourceId)
  {
    super(context, textViewResourceId, new ArrayList<Place>());
    mContext = context;
    mLocale = mContext.getResources().getConfiguration().locale;
    mViewResourceId = textViewResourceId;
    mExcludeCurrentLocation = true;
    
    mPlaces = new ArrayList<Place>();
    // Stations and POIs are kept sorted by Place.PLACE_COMPARATOR, which also drops entries that
    // compare equal. Google places keep the order they were given in.
    mStations = new TreeSet<Place>(Place.PLACE_COMPARATOR);
    mGooglePlaces = new ArrayList<Place>();
    mPois = new TreeSet<Place>(Place.PLACE_COMPARATOR);
  }

  public PlaceSearchResultAdapter(Context context,
  		                            int textViewResourceId,
  		                            Place currentPlace)
  {
    this(context, textViewResourceId);
    mCurrentPlace = currentPlace;
  }

  /**
   * Branches are matched on their description and every other type on its label. The filter
   * string must already be lowercased in mLocale, because only the field is lowercased here. The
   * current location is skipped while it is excluded.
   */
  private void copyFilteredItems(String filter, Collection<Place> data, List<Place> filteredItems)
  {
    synchronized (this) 
    {
      for (Place p : data)
      {
      	String filterField;
      	if (p.placeType == Place.TYPE_BRANCH)
      	{
      		filterField = p.description;
      	}
      	else
      	{
      		filterField = p.label;
      	}
      	 
        if (filterField.toLowerCase(mLocale).contains(filter) &&
            !(mExcludeCurrentLocation && p.placeType == Place.TYPE_CURRENT_LOCATION))
        {
        	filteredItems.add(p);
        }
      }
    }
  }
  
  /**
   * Rebuilds mPlaces in a fixed order: the current place if it is included, then stations, Google
   * places and POIs. Pass false to defer notifying the views until a later refresh.
   */
  private void resetPlaces(boolean reset)
  {
    // Refresh place list after a source data change.
    mPlaces.clear();

    if (!mExcludeCurrentLocation)
    {
      mPlaces.add(mCurrentPlace);
    }

    mPlaces.addAll(mStations);
    mPlaces.addAll(mGooglePlaces);
    mPlaces.addAll(mPois);

    if (reset)
    {
      notifyDataSetChanged();
    }
  }

  @Override
  public void clear()
  {
    // Update the underlying source locations, and then repopulate the Places collection.
    synchronized (this)
    {
      // All three sources are emptied before the rebuild, so mPlaces ends up holding at most the
      // current place.
      mStations.clear();
      mGooglePlaces.clear();
      mPois.clear();

      resetPlaces(true);
    }
  }
  
  /**
   * Returns the state of the current location exclusion flag.
   * @return true if the view adapter is currently excluding the current location
   * from displaying in the adapter, false otherwise
   */
  public boolean isCurrentLocationExcluded()
  {
  	return mExcludeCurrentLocation;
  }
  
  /**
   * Used to exclude the current location from the returned items. A paired
   * adapter, if set, gets the opposite setting. The default setting is to
   * exclude the current location.
   * @param exclude true if the current location should be left out
   */
  public void excludeCurrentLocation(boolean exclude)
  {
    // The paired adapter is only flipped when the value actually changes. This stops the two
    // adapters from calling each other forever, since each one flips the other back to the
    // opposite setting.
    synchronized (this)
    {
      if (mExcludeCurrentLocation != exclude)
      {
        mExcludeCurrentLocation = exclude;

        if (mExcludedAdapter != null)
        {
        	mExcludedAdapter.excludeCurrentLocation(!exclude);
        }
      }

      resetPlaces(true);
    }
  }

  @Override
  public int getCount()
  {
    return mPlaces.size();
  }
  
  public Place getCurrentPlace()
  {
  	return mCurrentPlace;
  }
  
  @Override
  public Filter getFilter()
  {
    if (mFilter == null)
    {
      mFilter = new Filter()
      {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
          FilterResults results = new FilterResults();

          List<Place> filteredItems = new ArrayList<Place>();
          // An empty or null constraint yields an empty result, not the full list, so mPlaces
          // becomes empty when it is published.
          if (constraint != null && constraint.length() > 0)
          {
          	String filterItems = constraint.toString().toLowerCase(mLocale);
          	// The current place is added without any text match and always stays first in the
          	// results.
          	if (!mExcludeCurrentLocation)
            {
          		filteredItems.add(mCurrentPlace);
            }
          	
            // Filter our results against the source dataset to include only those elements that satisfy the given constraint.
            copyFilteredItems(filterItems, mStations, filteredItems);
            copyFilteredItems(filterItems, mGooglePlaces, filteredItems);
            copyFilteredItems(filterItems, mPois, filteredItems);
          }

          results.values = filteredItems;
          results.count = filteredItems.size();

          return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
          // The filtered list replaces mPlaces, so getCount and getItem now follow the filter
          // until the next resetPlaces.
          mPlaces = (List<Place>)results.values;
          notifyDataSetChanged();
        }
      };
    }

    return mFilter;
  }

  @Override
  public Place getItem(int position)
  {
    return mPlaces.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Ids are row positions, so they are not stable when the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    PlaceHolder holder;

    if (convertView == null)
    {
      LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(mViewResourceId, null);

      holder = new PlaceHolder();
      holder.label = (TextView)convertView.findViewById(R.id.placeRow_label);
      holder.description = (TextView)convertView.findViewById(R.id.placeRow_description);
      holder.bikes = (TextView)convertView.findViewById(R.id.placeRow_bikesAvailable);
      holder.docks = (TextView)convertView.findViewById(R.id.placeRow_docksAvailable);
      holder.distance = (TextView)convertView.findViewById(R.id.placeRow_distance);
      holder.distanceUnits = (TextView)convertView.findViewById(R.id.placeRow_distanceUnit);
      holder.iconHolder = (ImageView)convertView.findViewById(R.id.placeRow_icon);
      holder.bikeInfoContainer = convertView.findViewById(R.id.placeRow_bikeInfo);
      convertView.setTag(holder);
    }

    else
    {
      holder = (PlaceHolder)convertView.getTag();
    }

    Place place = mPlaces.get(position);

    if (place != null)
    {
      if (holder.label != null)
      {
        holder.label.setText(place.label);
      }

      // An active station shows bike and dock counts and hides the description. An inactive one
      // shows the inactive text instead.
      if (place.placeType == Place.TYPE_STATION && place.isActive)
      {
        if (holder.bikes != null)
        {
          holder.bikes.setText("" + place.bikesAvailable);
        }

        if (holder.docks != null)
        {
          holder.docks.setText("" + place.docksAvailable);
        }

        if (holder.bikeInfoContainer != null)
        {
          holder.bikeInfoContainer.setVisibility(View.VISIBLE);
        }
        
        if (holder.description != null)
        {
          holder.description.setVisibility(View.GONE);
        }
      }
      
      else if (place.placeType == Place.TYPE_STATION && !place.isActive){
    	  holder.bikeInfoContainer.setVisibility(View.GONE);
          if (holder.description != null)
          {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(R.string.inactive);
          }	  
      }      
      
      else
      {
        if (holder.bikeInfoContainer != null)
        {
          holder.bikeInfoContainer.setVisibility(View.GONE);
          
          if (holder.description != null)
          {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(place.description);
          }
        }
      }
      
      if (holder.distance != null)
      {
        if (place.hasDistance)
        {
          holder.distance.setVisibility(View.VISIBLE);
          
          // The unit preference is read on each bind, so a change in settings shows up on the next
          // redraw.
          SharedPreferences prefs = mContext.getSharedPreferences(SettingsFragment.SETTINGS_PREFS, Context.MODE_PRIVATE);
          boolean distInMiles = prefs.getBoolean(SettingsFragment.DISTANCE_IN_MILES, SettingsFragment.DISTANCE_MI);
          
		  if (!distInMiles){
			  holder.distance.setText(R.string.distance_kilometer);
			  // This overwrites the unit text set on the line above; only the distance value stays
			  // shown.
			  holder.distance.setText(place.getDistanceInKilometers());	  
		  }
	 	  else
	 	  {
	 		holder.distance.setText(place.getDistanceInMiles());
	 	  }
	 	   
          if (holder.distanceUnits != null)
          {
            holder.distanceUnits.setVisibility(View.VISIBLE);
            // The kilometre label is set only in the kilometre case, so in the miles case the
            // layout's own text is shown.
            if (!distInMiles)
            {
            	holder.distanceUnits.setText(R.string.distance_kilometer);
            }
          }
        }
        
        else
        {
          holder.distance.setVisibility(View.GONE);
          
          if (holder.distanceUnits != null)
          {
            holder.distanceUnits.setVisibility(View.GONE);
          }
        }
      }

      if (holder.iconHolder != null)
      {
        holder.iconHolder.setImageResource(place.getIconResource());
      }
    }

    return convertView;
  }

  public void setExcludedAdapter(PlaceSearchResultAdapter adapter)
  {
  	// Allows two adapters to be paired, so only one of them includes
  	// the current location.
  	mExcludedAdapter = adapter;
  }
  
	public void setGooglePlaces(List<Place> places, boolean bUpdate)
	{
		synchronized (this)
    {
			mGooglePlaces.clear();
			mGooglePlaces.addAll(places);
      resetPlaces(bUpdate);
    }
	}
  
  /**
   * Replaces both the stations and the POIs. If refresh is false, views are not notified of the
   * change.
   */
  public void setPois(Collection<Place> stations,
  		                Collection<Place> pois,
  		                boolean refresh)
  {
    synchronized (this)
    {
      mStations.clear();
      mStations.addAll(stations);

      mPois.clear();
      mPois.addAll(pois);

      resetPlaces(refresh);
    }
  }

  /**
   * Holds the views of a single place row.
   */
  private static class PlaceHolder
  {
    TextView label;
    TextView description;
    TextView bikes;
    TextView docks;
    TextView distance;
    TextView distanceUnits;
    ImageView iconHolder;
    View bikeInfoContainer;
  }
}
