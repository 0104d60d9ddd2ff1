/*
 * Stand-in for Google Maps v2's VisibleRegion: the box the map view shows.
 */
package com.google.android.gms.maps.model;

/**
 * Only the bounds are kept; Google's VisibleRegion also gives the four corner points.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
