/*
 * Top-level More screen: lists the entries from MoreContent.getMoreItems(context) under a header
 * and footer row. On a tap it logs an analytics screen view for the entries it knows and adds that
 * entry's fragment over the main container with a slide animation. Row positions map to the list
 * by subtracting the one header row. Each onCreateView rebuilds the list, so entry fragments are
 * new instances per view creation.
 */
package com.garvatro.citibike;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.garvatro.citibike.helpers.MoreItemAdapter;
import com.garvatro.citibike.models.MoreItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class MoreListFragment extends SherlockFragment implements
OnItemClickListener {

	protected static final String TAG = "MoreListFragment";

	private String title;
	private List<MoreItem> moreItems;
	private MoreItemAdapter moreItemAdapter;
	View faqContainer;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.more_pager, container,
				false);
		final ListView mContainer = (ListView) view
				.findViewById(R.id.more_list);

		final View header = inflater.inflate(R.layout.more_header, null);
		final View footer = inflater.inflate(R.layout.more_footer, null);

		title = getString(R.string.menu_more);

		// Rebuilt here each time, so the items, and the fragments inside them, belong to this
		// view.
		moreItems = MoreContent.getMoreItems(getActivity());

		TextView textView = (TextView) header.findViewById(R.id.more_title);
		if (textView != null) {
			textView.setText(title);
		}


		mContainer.addHeaderView(header);
		mContainer.addFooterView(footer);

		moreItemAdapter = new MoreItemAdapter(getActivity(),
				R.layout.more_item_row, moreItems);
		mContainer.setAdapter(moreItemAdapter);

		mContainer.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position 0 is the header and size plus one is the footer, both ignored; with four
		// entries, positions 1 to 4 open entries 0 to 3.
		if ((position != 0) && (position <= moreItems.size()))  {

			final MoreItem item = moreItems.get(position - 1);

			// Entries without a case, such as app help, send no screen view but still open.
			switch (item.resourceId) {
			case R.string.more_items_safety_info:
				EasyTracker.getTracker().sendView("safety_info_main");
				break;
			case R.string.more_items_how_it_works:
				EasyTracker.getTracker().sendView("more_how_it_works");
				break;
			case R.string.more_items_pricing:
				EasyTracker.getTracker().sendView("more_pricing");
				break;
			case R.string.more_items_faq:
				EasyTracker.getTracker().sendView("more_faw");
				break;
			}

			// The item label serves as both fragment tag and back stack name; adding rather than
			// replacing keeps this list beneath the new screen.
			getSherlockActivity().getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.slideleft, R.anim.slideleftout,
					R.anim.sliderightin, R.anim.slideright)
					.add(R.id.activity_main_container, item.fragment, item.label)
					.addToBackStack(item.label).commit();

		}


	}


}
