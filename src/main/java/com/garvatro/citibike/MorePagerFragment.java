/*
 * Section screen that shows the page titles of one More section as a list and, on a tap, swaps in
 * a ViewPager opened at the tapped page. The section comes from a title string id read from saved
 * state, or else from the fragment arguments, and is fed to MoreContent.getMoreItems(context, id).
 * The list adapter and the pager adapter both read moreItems, so list row i and pager page i show
 * the same item. inPager tracks which view is showing; showingSubview reports it and closeSubview
 * swaps the list back.
 */
package com.garvatro.citibike;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatro.citibike.helpers.MoreItemAdapter;
import com.garvatro.citibike.helpers.ViewHelper;
import com.garvatro.citibike.interfaces.BackButtonListener;
import com.garvatro.citibike.models.MoreItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class MorePagerFragment extends Fragment implements OnItemClickListener, BackButtonListener {
	
	protected static final String TAG = "MoreFragment";
	/**
	 * Key used both in the arguments MoreContent sets and in the saved instance state.
	 */
	public static final String TITLE_RESOURCE_ID = "TITLE_RESOURCE_ID";
	
	/**
	 * Title id that selects the section; saved in onSaveInstanceState so a recreated fragment
	 * shows the same section.
	 */
	private int mTitleResourceId;
	private String title;
	private List<MoreItem> moreItems;
	private MoreItemAdapter moreItemAdapter;
	/**
	 * True while the pager has been swapped in over the list.
	 */
	public boolean inPager = false;
	ViewPager mPager;
	ListView mContainer;
	
	@Override
	public void closeSubview() {
		if (inPager) {
			// When the list already shows, nothing happens.
			inPager = false;
			ViewHelper.swapViewOut(getActivity(), mContainer, mPager);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.more_pager, container, false);
		mContainer = (ListView) view.findViewById(R.id.more_list);
		final View header = inflater.inflate(R.layout.more_header, null);
		final View footer = inflater.inflate(R.layout.more_footer, null);

		
		
		
		// Saved state wins; otherwise the id set by MoreContent in the arguments is used.
		if (savedInstanceState != null && savedInstanceState.containsKey(TITLE_RESOURCE_ID)) {
            mTitleResourceId = savedInstanceState.getInt(TITLE_RESOURCE_ID);
        } else {
            mTitleResourceId = getArguments().getInt(TITLE_RESOURCE_ID);
        }
		
		title = getString(mTitleResourceId);
		// The same id drives the header text and the page list, so both always name the same
		// section.
		moreItems = MoreContent.getMoreItems(getActivity(), mTitleResourceId);
		
		TextView textView = (TextView) header.findViewById(R.id.more_title);
		if (textView != null) {
			textView.setText(title);
		}
		
		mContainer.addHeaderView(header);
        mContainer.addFooterView(footer);
		
        moreItemAdapter = new MoreItemAdapter(getActivity(), R.layout.more_item_row, moreItems);
		mContainer.setAdapter(moreItemAdapter);
		
		mContainer.setOnItemClickListener(this);
		
		mPager = (ViewPager) view.findViewById(R.id.pager);
		// The adapter reads moreItems, so it must be set after moreItems is loaded above.
		mPager.setAdapter(new MorePageAdapter());
		mPager.setCurrentItem(0);
		
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// first item is header
		if ((position != 0) && (position <= moreItems.size()))  {
			
			final MoreItem item = moreItemAdapter.getItem(position - 1);
			
			// Items without a case send no screen view but still open their page.
			switch (item.resourceId) {
				case R.string.more_items_follow_the_rules:
					EasyTracker.getTracker().sendView("safety_info_follow_the_rules");
					break;
				case R.string.more_items_ride_check:
					EasyTracker.getTracker().sendView("safety_info_do_a_preride_check");
					break;
				case R.string.more_items_be_predictable:
					EasyTracker.getTracker().sendView("safety_info_be_predictable");
					break;
				case R.string.more_items_wear_helmet:
					EasyTracker.getTracker().sendView("safety_info_wear_a_helmet");
					break;
				case R.string.more_items_report_problems:
					EasyTracker.getTracker().sendView("safety_info_report_problems");
					break;
				case R.string.more_items_bike_smart:
					EasyTracker.getTracker().sendView("safety_info_bike_smart");
					break;
				case R.string.more_items_nyc_cycling_map:
					EasyTracker.getTracker().sendView("nyc_cycling_map");
					break;
				case R.string.more_items_about:
					EasyTracker.getTracker().sendView("more_about");
					break;
				case R.string.more_items_unlock:
					EasyTracker.getTracker().sendView("more_unlock");
					break;
				case R.string.more_items_ride:
					EasyTracker.getTracker().sendView("more_ride");
					break;
				case R.string.more_items_return:
					EasyTracker.getTracker().sendView("more_return");
					break;
				case R.string.more_items_24x7:
					EasyTracker.getTracker().sendView("more_pricing_24x7");
					break;
				case R.string.more_items_annual:
					EasyTracker.getTracker().sendView("more_pricing_annual");
					break;
			}
			
			// Row 1 opens page 0; the pager is moved before being swapped in, so it appears
			// already on the tapped page.
			mPager.setCurrentItem(position - 1);
			
			if (!inPager) {
				// Swaps in only on the first tap; later taps while the pager shows just change the
				// page.
				ViewHelper.swapViewIn(getActivity(), mPager, mContainer);
			}
			
			inPager = true;
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		// Keeps the section id across recreation; onCreateView reads it back before trying the
		// arguments.
		outState.putInt(TITLE_RESOURCE_ID, mTitleResourceId);
	}
	
	@Override
	public boolean showingSubview() {
		return inPager;
	}
	

	/**
	 * Pager adapter on the View-based PagerAdapter callbacks: each page is a new inflation of the
	 * item's layout, removed again in destroyItem. saveState returns null, so pages are always
	 * rebuilt from moreItems.
	 */
	private class MorePageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return moreItems.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Position indexes moreItems directly, without the header offset the list uses.
			final MoreItem item = moreItems.get(position);

			final LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent and then attached to the pager at index 0.
			final View menuView = inflater.inflate(item.layoutId, null);

			((ViewPager) container).addView(menuView, 0);
            return menuView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key object returned by instantiateItem, so an identity
			// comparison is enough.
			return view == object;
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public void startUpdate(View container) {
		}
	}
}
