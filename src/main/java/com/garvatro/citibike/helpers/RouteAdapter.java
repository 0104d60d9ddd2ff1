/*
 * Binds a list of route steps to rows inflated from a layout resource, filling each row's label,
 * description, distance and icon. getView stores a RouteHolder as the row's tag, so a recycled row
 * skips the view lookups. With the five-argument constructor, the first row can get its own
 * background and every other row a shared one.
 */
package com.garvatro.citibike.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatro.citibike.R;
import com.garvatro.citibike.models.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter used to display the results returned from a route query.
 */
public class RouteAdapter extends ArrayAdapter<RouteStep>
{
  
  protected static final String TAG = "RouteAdapter";
  
  private Context mContext;
  private int mViewResourceId;
  /**
   * These stay null with the three-argument constructor, so getView then leaves row backgrounds
   * alone.
   */
  private Drawable rowBackground = null;
  private Drawable rowBackground_first= null;
  

  /**
   * This is the same list handed to the superclass, and getView reads steps from it by position.
   */
  private List<RouteStep> objects;

  public RouteAdapter(Context context, int textViewResourceId, ArrayList<RouteStep> objects)
  {
    super(context, textViewResourceId, objects);
    mContext = context;
    this.objects = objects;
    mViewResourceId = textViewResourceId;
  }

  public RouteAdapter(Context context, int viewResourceId, List<RouteStep> objects, Drawable d, Drawable d_top){
      super(context, viewResourceId, objects);
      this.mContext = context;
      this.objects = objects;
      this.mViewResourceId = viewResourceId;
      this.rowBackground = d;
      this.rowBackground_first = d_top;
  }
    
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    RouteHolder holder;

    if (convertView == null)
    {
      LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(mViewResourceId, null);

      holder = new RouteHolder();
      holder.vContainer = convertView.findViewById(R.id.row_container);
      holder.label = (TextView)convertView.findViewById(R.id.directionsRow_label);
      holder.description = (TextView)convertView.findViewById(R.id.directionsRow_description);
      holder.distance = (TextView)convertView.findViewById(R.id.directionsRow_distance);
      holder.distanceUnits = (TextView)convertView.findViewById(R.id.directionsRow_distanceUnit);
      holder.iconHolder = (ImageView)convertView.findViewById(R.id.directionsRow_icon);
      convertView.setTag(holder);
    }

    else
    {
      holder = (RouteHolder)convertView.getTag();
    }
    
    // Row 0 takes the first-row drawable when one was given. Every other row, and row 0 when there
    // is no first-row drawable, takes rowBackground. For example, with only d set, rows 0 and 3
    // both get d.
    if(position == 0 && rowBackground_first != null && holder.vContainer != null){        
        ViewHelper.setBackground(holder.vContainer, rowBackground_first);
    } else {
    	if (rowBackground != null && holder.vContainer != null){
    		ViewHelper.setBackground(holder.vContainer, rowBackground);
    	}
    }


    RouteStep step = objects.get(position);

    if (step != null)
    {
      if (holder.label != null)
      {
        holder.label.setText(step.label);
      }

      // Visibility is set again on every bind because the row may be a reused view.
      if (holder.description != null )
      {
        holder.description.setVisibility(View.VISIBLE);
        holder.description.setText(step.description);        
      }
      
      if (holder.distance != null)
      {
      	// A distance of zero or less hides both the value and its unit. For example, 0 gives GONE
      	// for both, while a positive value is shown as the text from getDistance().
      	if (step.distance > 0)
      	{
          holder.distance.setText(step.getDistance());
          holder.distance.setVisibility(View.VISIBLE);
          
          if (holder.distanceUnits != null)
          {
            holder.distanceUnits.setVisibility(View.VISIBLE);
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
        // iconId is passed straight to the view as a drawable resource id.
        holder.iconHolder.setImageResource(step.iconId);
      }
    }

    return convertView;
  }

  /**
   * Holds the views of a single route step row.
   */
  private static class RouteHolder
  {
  	View vContainer;
    TextView label;
    TextView description;
    TextView distance;
    TextView distanceUnits;
    ImageView iconHolder;
  }
}
