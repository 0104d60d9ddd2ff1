/*
 * Static catalogue of MoreItem lists for the More screens. The no-argument getMoreItems builds the
 * top-level entries, two of which carry a MorePagerFragment whose arguments hold a section title
 * string id. That fragment later passes the id back to getMoreItems(context, id), which picks the
 * matching list of title and page layout pairs. Every call builds new lists, and the top-level
 * call builds new fragment instances.
 */
package com.garvatro.citibike;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvatro.citibike.models.MoreItem;

import java.util.ArrayList;
import java.util.List;

public class MoreContent {

	/**
	 * Maps a section title id to its page list; any id other than how-it-works, pricing or safety
	 * info yields null.
	 */
	public static List<MoreItem> getMoreItems(Context context, int titleResourceId) {

		final List<MoreItem> result;

		switch (titleResourceId) {		
		case R.string.more_items_how_it_works:
			result = getHowItWorksItems(context);
			break;
		case R.string.more_items_pricing:
			result = getPricingItems(context);
			break;
		case R.string.more_items_safety_info:
			result = getSafetyItems(context);
			break;
		default:
			result = null;
			break;
		}

		return result;
	}

	/**
	 * Order here is the row order in MoreListFragment, which indexes this list by row position
	 * minus one for the header.
	 */
	public static List<MoreItem> getMoreItems(Context context) {

		final List<MoreItem> result = new ArrayList<MoreItem>();

		Bundle bundle;
		Fragment fragment;

		// Each pager entry gets its own Bundle and fragment, so the title id travels with that
		// fragment into MorePagerFragment.onCreateView.
		bundle = new Bundle();
		bundle.putInt(MorePagerFragment.TITLE_RESOURCE_ID, R.string.more_items_how_it_works);

		fragment = new MorePagerFragment();
		fragment.setArguments(bundle);
		result.add(new MoreItem(context, R.string.more_items_how_it_works, fragment));

		result.add(new MoreItem(context, R.string.more_items_faq, new MoreFaqFragment()));
		result.add(new MoreItem(context, R.string.more_items_app_help, new AppHelpFragment()));

		bundle = new Bundle();
		bundle.putInt(MorePagerFragment.TITLE_RESOURCE_ID, R.string.more_items_pricing);
		fragment = new MorePagerFragment();
		fragment.setArguments(bundle);
		result.add(new MoreItem(context, R.string.more_items_pricing, fragment));

		return result;
	}

	/**
	 * Order here is the page order in MorePagerFragment, where list row i opens pager page i.
	 */
	public static List<MoreItem> getHowItWorksItems(Context context) {

		final List<MoreItem> result = new ArrayList<MoreItem>();

		result.add(new MoreItem(context, R.string.more_items_about, R.layout.howitworks_about));
		result.add(new MoreItem(context, R.string.more_items_unlock, R.layout.howitworks_unlock));
		result.add(new MoreItem(context, R.string.more_items_ride, R.layout.howitworks_ride));
		result.add(new MoreItem(context, R.string.more_items_return, R.layout.howitworks_return));

		return result;
	}


	public static List<MoreItem> getPricingItems(Context context) {

		final List<MoreItem> result = new ArrayList<MoreItem>();

		result.add(new MoreItem(context, R.string.more_items_24x7, R.layout.pricing_24hour7day));
		result.add(new MoreItem(context, R.string.more_items_annual, R.layout.pricing_annual));

		return result;
	}

	/**
	 * The top-level list above has no safety entry; this list is reached by passing the
	 * safety-info id to getMoreItems.
	 */
	public static List<MoreItem> getSafetyItems(Context context) {

		final List<MoreItem> result = new ArrayList<MoreItem>();

		result.add(new MoreItem(context, R.string.more_items_follow_the_rules, R.layout.safety_follow_the_rules));
		result.add(new MoreItem(context, R.string.more_items_ride_check, R.layout.safety_preride_check));
		result.add(new MoreItem(context, R.string.more_items_be_predictable, R.layout.safety_be_predictable));
		result.add(new MoreItem(context, R.string.more_items_wear_helmet, R.layout.safety_wear_a_helmet));
		result.add(new MoreItem(context, R.string.more_items_report_problems, R.layout.safety_report_problems));
		result.add(new MoreItem(context, R.string.more_items_bike_smart, R.layout.safety_bike_smart));
		result.add(new MoreItem(context, R.string.more_items_nyc_cycling_map, R.layout.safety_nyc_cycling_map));

		return result;
	}



}
