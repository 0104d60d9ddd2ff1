/*
 * Callbacks for requesting a place, closing its details view and closing a route.
 */
package com.garvatro.citibike.interfaces;

import android.view.View;

import com.garvatro.citibike.models.Place;

public interface ActionListener {
    public void onPlaceRequest(Place place);
    public void closeDetails(View view);
    public void closeRoute();
}
