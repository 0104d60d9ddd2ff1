package com.garvatro.citibike.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garvatro.citibike.R;
import com.garvatro.citibike.interfaces.ActionListener;
import com.garvatro.citibike.models.Place;

/**
 * Implements a static list of place items followed by a footer.
 */
public class PlaceListView extends StaticListView {
	ActionListener mActionListener = null;
	Context mContext = null;
	
	public PlaceListView(Context context)
	{
		super(context);
		mContext = context;
	}
	
	public PlaceListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}
	
	public PlaceListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	public void onItemClick(int index)
	{
		// The index arrives already shifted by StaticListView.onClick, so one is taken off to
		// reach the adapter position; only rows get the click listener, not the header or footer.
		Place place = (Place)mAdapter.getItem(index - 1);

		if (mActionListener != null)
		{
			mActionListener.onPlaceRequest(place);
		}
	}
	
	public void setActionListener(ActionListener listener)
	{
		mActionListener = listener;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);

		// The footer is added after super.setAdapter fills the rows, so it always sits last, and
		// it is rebuilt on every setAdapter call because the parent removes all views first.
		FooterView view = new FooterView(mContext);
		ViewHelper.setBackground(view, getResources().getDrawable(R.drawable.map_overlay_tabview));
		
		// The footer is 10 dp tall; applyDimension turns that into pixels, for example 20 px at a
		// density of 2.0.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						10, getResources().getDisplayMetrics()));
				
		// The side margins of 10 dp are converted the same way as the height.
		int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());
		params.setMargins(margins, 0, margins, 0);
		
		view.setLayoutParams(params);
		
		addView(view);
	}
}
