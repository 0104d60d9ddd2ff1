/*
 * Place queries: lists by string scope (all, stations, non-stations), nearby places around a
 * LatLng with an int scope and optional limit, station bike data, lookup by two IDs, updates, and
 * observer registration.
 */
package com.garvatro.citibike.interfaces;

import com.garvatro.citibike.models.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface PlaceDataProvider {
    public boolean update(Place place);

    public List<Place> getPlaces(String scope);
    public List<Place> getNonStations(String scope);
    public List<Place> getStations(String scope);
    public List<Place> getNearbyPlaces(LatLng pos, int scope);
    public List<Place> getNearbyPlaces(LatLng pos, int scope, int... limit);
    public Place getBikeData(Place station);
    public Place getPlace(int placeId, int stationId);

    public void addPlaceDataObserver(PlaceDataObserver observer);
}
