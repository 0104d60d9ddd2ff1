package com.garvatro.citibike.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * This is a very simple list view that creates items in the linear layout for
 * each item in the bound adapter. As this is not using a view window, the adapter
 * only supports static arrays of data.
 */
@SuppressLint("NewApi")
public abstract class StaticListView extends LinearLayout implements View.OnClickListener
{
	public ListAdapter mAdapter = null;

	public View mHeaderView = null;
  
	public StaticListView(Context context)
	{
		super(context);
	}
	
	public StaticListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public StaticListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void addHeader(View view)
	{
		mHeaderView = view;
	}
	
	@Override
	public void onClick(View v)
	{
		// The offset is 1 when there is no header and 0 when there is one. Together with the
		// footer, this leaves the child index plus the offset one more than the adapter position.
		int offset = (mHeaderView == null) ? 1 : 0;
		
		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i).equals(v))
			{
				onItemClick(i + offset);
			}
		}
	}

	public abstract void onItemClick(int index);
	
	/**
	 * This replaces all children. Every row is built at once, with no recycling, so it only suits
	 * short lists.
	 */
	public void setAdapter(ListAdapter adapter)
	{
		mAdapter = adapter;
		removeAllViews();
		
		if (mHeaderView != null)
		{
			addView(mHeaderView);
		}

		for (int i = 0; i < mAdapter.getCount(); i++)
		{
			View view = mAdapter.getView(i, null, this);
			view.setOnClickListener(this);
			addView(view);
		}		
	}
	
}
