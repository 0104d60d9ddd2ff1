/*
 * Callback that receives the place the user selects.
 */
package com.garvatro.citibike.interfaces;

import com.garvatro.citibike.models.Place;

public interface PlaceEventListener {
    public void onPlaceSelection(Place place);
}
