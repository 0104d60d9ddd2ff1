/*
 * Receives JSON for loaded content, place data, per-tab place refreshes and station refreshes,
 * plus a JSON array of scoop places.
 */
package com.garvatro.citibike.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

public interface PlaceDataListener {
	public void onContentLoad(JSONObject json);
	public void onPlaceDataLoad(JSONObject json);
    public void onPlaceDataRefresh(JSONObject json, int tabIndex);
    public void onStationDataRefresh(JSONObject json);
    public void onScoopPlaceLoad(JSONArray json);
}
