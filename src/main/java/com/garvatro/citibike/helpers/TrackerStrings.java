/*
 * String constants for tracking: screen names, one event label and event action names. Fields of
 * an interface are implicitly public, static and final, so any class can read them by name.
 */
package com.garvatro.citibike.helpers;

public interface TrackerStrings {

	/*
	 * Screen names
	 */
	static final String MAP_MAIN = "map_main";
	static final String MAP_DETAILS = "map_details";
	static final String MAP_COFFEE_DETAILS = "map_coffee_details";
	static final String MAP_RESTAURANT_DETAILS = "map_restaurant_details";
	
	/*
	 * Event labels
	 */
	static final String EVENT_LABEL_EXECUTE = "Execute";
	
	/*
	 * Event actions
	 */
	static final String MAP_COFFEE_CALL = "map_coffee_call_cta";
	/**
	 * The coffee and restaurant actions share one naming pattern: screen prefix, then the action,
	 * then a _cta suffix.
	 */
	static final String MAP_COFFEE_FAVORITE = "map_coffee_favorite_cta";
	static final String MAP_COFFEE_SHARE = "map_coffee_share_cta";
	static final String MAP_RESTAURANTS_CALL = "map_restaurants_call_cta";
	static final String MAP_RESTAURANTS_FAVORITE = "map_restaurants_favorite_cta";
	static final String MAP_RESTAURANTS_SHARE = "map_restaurants_share_cta";
	
	static final String GOOGLE_PLAY_NYTIMES = "google_play_nytimes_cta";
	
}
