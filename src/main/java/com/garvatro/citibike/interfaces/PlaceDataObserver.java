/*
 * Notified when place data loads and when it is updated.
 */
package com.garvatro.citibike.interfaces;

public interface PlaceDataObserver {
    public void onPlaceDataLoad();
    public void onPlaceDataUpdate();
}
