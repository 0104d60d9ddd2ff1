/*
 * Backs a list of Place rows with two lists. mOriginalObjects holds every place added. objects
 * holds the places currently shown, which filterByType and filterByNotType replace with a subset
 * of mOriginalObjects. getCount, getItem, getPosition and getView all read objects rather than
 * ArrayAdapter's own storage. getView fills a recycled row through a PlaceHolder: it chooses bike
 * and dock counts, an inactive note or a description by place type, shows distance in the unit
 * stored in shared preferences, and shows a delete button only for the place marked with
 * markPlaceForDeletion. Tapping that button hands the marked place to the OnDeleteRequestListener.
 */
package com.garvatro.citibike.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatro.citibike.R;
import com.garvatro.citibike.SettingsFragment;
import com.garvatro.citibike.models.Place;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaceAdapter extends ArrayAdapter<Place> {

	protected static final String TAG = "PlaceAdapter";
	private Context mContext;
	private int mViewResourceId;
	/**
	 * The visible list. It starts as the caller's list and is swapped by the two filters and by
	 * replace.
	 */
	private List<Place> objects;
	/**
	 * The full set of places. Both filters select from this list, so a new filter replaces the
	 * previous one instead of narrowing it further.
	 */
	private List<Place> mOriginalObjects = new ArrayList<Place>();
	private Drawable rowBackground = null;
	/**
	 * Background for row 0 only. Other rows use rowBackground, and either may be null to leave the
	 * background as inflated.
	 */
	private Drawable rowBackground_first = null;
	private OnDeleteRequestListener mListener;
	private Place mDeletePlace; // The place marked for deletion (show the delete button).
	/**
	 * When true, rows use getBigIconResource instead of getIconResource.
	 */
	public boolean useLargeIcons = false;
	private SimpleDateFormat sdfDate;
	private SimpleDateFormat sdfTime;
	/**
	 * Month.day.two-digit-year pattern for the favorited line.
	 */
	private String formatDate = "MM.dd.yy";
	/**
	 * For example, h:mma yields "2:05PM", which getView lowercases to "2:05pm".
	 */
	private String formatTime = "h:mma";
	private Locale mLocale;
	
	public PlaceAdapter(Context context, int textViewResourceId,	List<Place> objects) {
		super(context, textViewResourceId, objects);
		init(context, textViewResourceId, objects);
	}
	
	public PlaceAdapter(Context context, int textViewResourceId,	List<Place> objects,Drawable rowBackground, Drawable rowBackground_first) {
		super(context, textViewResourceId, objects);
		this.rowBackground = rowBackground;
		this.rowBackground_first = rowBackground_first;
		init(context, textViewResourceId, objects);
	}
	
	private void init(Context context, int textViewResourceId, List<Place> objects) {
		mContext = context;
		mLocale = context.getResources().getConfiguration().locale;
		mViewResourceId = textViewResourceId;
		this.objects = objects;
		// A separate copy, so filtering objects never loses places from the full set.
		mOriginalObjects.addAll(objects);

		sdfDate = new SimpleDateFormat(formatDate,mLocale);
		sdfTime = new SimpleDateFormat(formatTime,mLocale);
	}

	@Override
	public void add(Place object) {

		// Unlike ArrayAdapter.add, this does not call super and does not notify, so the list shows
		// the new row only after a later notifyDataSetChanged.
		mOriginalObjects.add(object);
		
		if(objects == null)
			objects = new ArrayList<Place>(mOriginalObjects);
		
		objects.add(object);
	}
	
	@Override
	public void clear() {
		if(objects != null)
			objects.clear();
		
		// super.clear empties ArrayAdapter's own list and notifies. mOriginalObjects is left as
		// is, so a later filter call still selects from the places held before clearing.
		super.clear();
	}
	
	public void clearPlaceForDeletion()
	{
		// Redraws only when a place was actually marked.
		if(mDeletePlace != null)
		{
			mDeletePlace = null;
			notifyDataSetChanged();
		}
		
	}

	
	// Set all places that are not the specified type to be active
	public void filterByNotType(int placeType)
	{
		// For example, originals of types [station, other, station] filtered with the station type
		// leave just the other place.
		ArrayList<Place> filtered = new ArrayList<Place>();
		
		for(int i=0; i<mOriginalObjects.size(); i++)
		{
			Place p = mOriginalObjects.get(i);
			
			if(p.placeType != placeType){
				filtered.add(p);
			}

		}
		
		objects = filtered;
		
		// filtered is never null here. An empty result invalidates the data set instead of
		// reporting a change.
		if(filtered != null && filtered.size() > 0)
		{
			notifyDataSetChanged();
		}
		else
		{
			notifyDataSetInvalidated();
		}
		
	}

	// Set all places that are the specified type to be active
	public void filterByType(int placeType)
	{
		// Same scan as filterByNotType with the test inverted, so the two filters split
		// mOriginalObjects between them.
		ArrayList<Place> filtered = new ArrayList<Place>();
		
		for(int i=0; i<mOriginalObjects.size(); i++)
		{
			Place p = mOriginalObjects.get(i);
			
			if(p.placeType == placeType){
				filtered.add(p);
			}

		}
		
		objects = filtered;
		
		if(filtered != null && filtered.size() > 0)
		{
			notifyDataSetChanged();
		}
		else
		{
			notifyDataSetInvalidated();
		}
		
	}
	
	@Override
	public int getCount() {

		if(objects != null)
			return objects.size();

		return 0;
	}



	@Override
	public Place getItem(int position) {
		// Positions index the filtered list, so the same position can name a different place after
		// a filter.
		return objects.get(position);
	}


	@Override
	public int getPosition(Place item) {
		
		// Matching uses Place.equals and yields -1 when the place is not visible.
		if(objects != null)
			return objects.indexOf(item);
		
		return -1;
	}


	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		View row = convertView;
		PlaceHolder holder;

		// Views are looked up only when a row is first inflated. Recycled rows reuse the holder
		// stored as the row's tag.
		if(row == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(mViewResourceId, parent, false);

			holder = new PlaceHolder();
			holder.label = (TextView)row.findViewById(R.id.placeRow_label);

			holder.description = (TextView)row.findViewById(R.id.placeRow_description);

			holder.bikes = (TextView)row.findViewById(R.id.placeRow_bikesAvailable);

			holder.docks = (TextView)row.findViewById(R.id.placeRow_docksAvailable);

			holder.distance = (TextView)row.findViewById(R.id.placeRow_distance);

			holder.distanceUnits = (TextView)row.findViewById(R.id.placeRow_distanceUnit);

			holder.iconHolder = (ImageView)row.findViewById(R.id.placeRow_icon);

			holder.bikeInfoContainer = row.findViewById(R.id.placeRow_bikeInfo);

			holder.favoriteTimestamp = (TextView)row.findViewById(R.id.placeRow_favorited);

			holder.vContainer = row.findViewById(R.id.row_container);

			holder.deleteButton = row.findViewById(R.id.placeRow_deleteButton);

			holder.scoopDescription = (TextView)row.findViewById(R.id.placeRow_scoopDescription);
			
			// The listener is attached once per inflated row and reads mDeletePlace at click time.
			// It therefore reports the currently marked place, not the place this row was last
			// bound to.
			if(holder.deleteButton != null) {
				holder.deleteButton.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View view) {
						if(mListener != null)
						{
							mListener.onDeleteRequest(mDeletePlace);
						}
					}

				});
			}

			row.setTag(holder);
		}
		else
		{
			holder = (PlaceHolder)row.getTag();
		}

		// handle background
		if(position == 0 && rowBackground_first != null && holder.vContainer != null)
			ViewHelper.setBackground(holder.vContainer, rowBackground_first);
		else if(rowBackground != null && holder.vContainer != null)
			ViewHelper.setBackground(holder.vContainer, rowBackground);


		//set values
		Place cur = objects.get(position);

		// A null entry sets nothing, so the recycled row keeps whatever it showed before.
		if(cur != null)
		{
			if(holder.label != null)
				holder.label.setText(cur.label);

			// Station and active
			if(cur.placeType == Place.TYPE_STATION && cur.isActive)
			{
				// Counts appear only for active stations, and their description line is hidden.
				if(holder.bikes != null)
					holder.bikes.setText(cur.bikesAvailable + "");

				if(holder.docks != null)
					holder.docks.setText(cur.docksAvailable + "");

				if(holder.bikeInfoContainer != null)
					holder.bikeInfoContainer.setVisibility(View.VISIBLE);

				if(holder.description != null) {
					holder.description.setVisibility(View.GONE);
				}

			}
			// Station and in-active
			else if(cur.placeType == Place.TYPE_STATION && !cur.isActive)
			{
				// Inactive stations hide the counts and show the inactive string in the
				// description line.
				if(holder.bikeInfoContainer != null)
					holder.bikeInfoContainer.setVisibility(View.GONE);
				if(holder.description != null) {
					holder.description.setVisibility(View.VISIBLE);
					holder.description.setText(R.string.inactive);
				}
			}
			// Anything else
			else {
				// Any non-station type shows its own description and no counts.
				if(holder.bikeInfoContainer != null)
					holder.bikeInfoContainer.setVisibility(View.GONE);

				if(holder.description != null) {
					holder.description.setVisibility(View.VISIBLE);
					holder.description.setText(cur.description);
				}
			}			

			if(holder.distance != null)
			{
				if(cur.hasDistance){
					holder.distance.setVisibility(View.VISIBLE);

					// The preference is read on every bind, so a unit change shows on the next
					// redraw. When unset, it defaults to DISTANCE_MI.
					SharedPreferences prefs = mContext.getSharedPreferences(SettingsFragment.SETTINGS_PREFS, Activity.MODE_PRIVATE);
					boolean setting = prefs.getBoolean(SettingsFragment.DISTANCE_IN_MILES, SettingsFragment.DISTANCE_MI);

					if(setting)
					{
						// display in miles
						holder.distance.setText(cur.getDistanceInMiles());
					} else
					{
						// display in kilometers
						holder.distance.setText(R.string.distance_kilometer);
						holder.distance.setText(cur.getDistanceInKilometers());
					}


					if(holder.distanceUnits != null)
					{
						holder.distanceUnits.setVisibility(View.VISIBLE);

						// Set both ways, since a recycled row may still show the other unit.
						if(!setting)
						{
							// display in kilometers
							holder.distanceUnits.setText(R.string.distance_kilometer);
						}
						else
						{
							holder.distanceUnits.setText(R.string.distance_mile);
						}

					}
				}
				else {
					// Without a distance, both the value and its unit are hidden.
					holder.distance.setVisibility(View.GONE);

					if(holder.distanceUnits != null)
						holder.distanceUnits.setVisibility(View.GONE);
				}
			}

			if(holder.iconHolder != null)
			{
				// The icon is set on every bind because recycled rows may hold another place's
				// icon.
				if(useLargeIcons)
					holder.iconHolder.setImageResource(cur.getBigIconResource());
				else
					holder.iconHolder.setImageResource(cur.getIconResource());

			}

			if(holder.favoriteTimestamp != null)
			{

				// Only a positive timestamp counts as favorited. Zero or less hides the line.
				if(cur.favoritedTimestamp > 0) {

					holder.favoriteTimestamp.setVisibility(View.VISIBLE);
					holder.favoriteTimestamp.setText("Favorited " + sdfDate.format(cur.favoritedTimestamp) + " at " + sdfTime.format(cur.favoritedTimestamp).toLowerCase(mLocale));
				} else {
					holder.favoriteTimestamp.setVisibility(View.GONE);
				}
			}

			if(holder.deleteButton != null) {
				// Only the row whose place equals the marked one shows the button. A null mark
				// hides it on every row.
				holder.deleteButton.setVisibility(cur.equals(mDeletePlace) ? View.VISIBLE : View.GONE);
			}
			
			// Filled with the description for every place type, regardless of the branches above.
			if(holder.scoopDescription != null){
				holder.scoopDescription.setText(cur.description);
			}
			
		}

		return row;
	}

	public boolean hasMarkedPlaceForDeletion() {
		
		if(mDeletePlace != null)
			return true;
		
		return false;
	}
	
	/**
	 * Passing null clears the mark but still notifies, unlike clearPlaceForDeletion.
	 */
	public void markPlaceForDeletion(Place place)
	{
		mDeletePlace = place;
		notifyDataSetChanged();
	}

	@Override
	public void remove(Place object) {
		// Both lists lose the item, as add() puts it in both, so the row goes at the next redraw.
		if(mOriginalObjects != null)
			mOriginalObjects.remove(object);
		if(objects != null)
			objects.remove(object);
		
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list itself as objects and puts a copy in mOriginalObjects. It does not
	 * notify, so the caller must trigger a redraw.
	 */
	public void replace(List<Place> objects)
	{
		this.objects = objects;

		mOriginalObjects.clear();
		mOriginalObjects.addAll(objects);
	}



	public void setOnDeleteRequestListener(OnDeleteRequestListener listener) {
		mListener = listener;
	}
	
	/**
	 * Receives the marked place when its delete button is tapped.
	 */
	public interface OnDeleteRequestListener {
		public void onDeleteRequest(Place place);
	}
	
	/**
	 * Cached row views. Any of them is null when the inflated layout lacks that id, which is why
	 * getView checks each one.
	 */
	private static class PlaceHolder {
		TextView label;
		TextView description;
		TextView bikes;
		TextView docks;
		TextView distance;
		TextView distanceUnits;
		ImageView iconHolder;
		View bikeInfoContainer;
		TextView favoriteTimestamp;
		View vContainer;
		View deleteButton;
		TextView scoopDescription;
	}

}
