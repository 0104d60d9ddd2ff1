/*
 * Holds one computed route between a start and an end place, optionally via stations, and turns
 * its encoded path strings into a single map polyline. The caller fills mEncodedPolylines, plus
 * bounds, steps and the stations as needed, after construction. getPolyLines then decodes each
 * string with decodePolyline and appends the points in list order.
 */
package com.garvatro.citibike.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RouteResult {
    public LatLngBounds bounds;
    public Place endPlace;
    public Place endStation;
    public List<String> mEncodedPolylines;
    public boolean mOnBike;
    public Place startPlace;
    public Place startStation;
    public List<RouteStep> steps;

    /**
     * Stations stay null; only the two places and the on-bike flag come from the arguments.
     */
    public RouteResult(final Place startPlace, final Place endPlace, final boolean mOnBike) {
        this.startPlace = null;
        this.startStation = null;
        this.endStation = null;
        this.endPlace = null;
        this.startPlace = startPlace;
        this.endPlace = endPlace;
        this.mOnBike = mOnBike;
    }

    // Decodes an encoded polyline string into a list of coordinates
    public List<LatLng> decodePolyline(final String s) {
        final ArrayList<LatLng> list = new ArrayList<LatLng>();
        int lng = 0;
        final int length = s.length();
        int index = 0;
        int lat = 0;
        // Each character minus 63 gives a chunk. Its low 5 bits are payload, least significant
        // first, and a value of 32 or more means another chunk follows. Each point is a latitude
        // group followed by a longitude group. An empty string yields an empty list, and a string
        // ending inside a group makes charAt throw StringIndexOutOfBoundsException.
        while (index < length) {
            int result = 0;
            int shift = 0;
            while (true) {
                final int next = index + 1;
                final int chunk = s.charAt(index) - 63;
                result |= (chunk & 0x1F) << shift;
                shift += 5;
                if (chunk < 32) {
                    int deltaLat;
                    // Zigzag sign: an odd result is negative, so 3 becomes ~1 = -2 and 2 becomes
                    // +1. Each delta is added to a running total because every point after the
                    // first is relative to the previous one.
                    if ((result & 0x1) != 0x0) {
                        deltaLat = (result >> 1 ^ 0xFFFFFFFF);
                    }
                    else {
                        deltaLat = result >> 1;
                    }
                    lat += deltaLat;
                    int lngShift = 0;
                    int lngResult = 0;
                    int lngIndex = next;
                    while (true) {
                        final int lngNext = lngIndex + 1;
                        final int lngChunk = s.charAt(lngIndex) - 63;
                        lngResult |= (lngChunk & 0x1F) << lngShift;
                        lngShift += 5;
                        if (lngChunk < 32) {
                            int deltaLng;
                            if ((lngResult & 0x1) != 0x0) {
                                deltaLng = (lngResult >> 1 ^ 0xFFFFFFFF);
                            }
                            else {
                                deltaLng = lngResult >> 1;
                            }
                            lng += deltaLng;
                            // Totals are in units of 1e-5 degrees: a running value of 5000000
                            // becomes 50.0.
                            list.add(new LatLng(lat / 100000.0, lng / 100000.0));
                            index = lngNext;
                            break;
                        }
                        lngIndex = lngNext;
                    }
                    break;
                }
                index = next;
            }
        }
        return list;
    }

    /**
     * Decodes every string into one PolylineOptions, so consecutive segments are joined end to
     * end. mEncodedPolylines must be non-null, and zIndex 1 is set only when it holds at least one
     * string.
     */
    public PolylineOptions getPolyLines() {
        final PolylineOptions polylineOptions = new PolylineOptions();
        final Iterator<String> iterator = this.mEncodedPolylines.iterator();
        while (iterator.hasNext()) {
            polylineOptions.addAll(this.decodePolyline(iterator.next()));
            polylineOptions.zIndex(1.0f);
        }
        return polylineOptions;
    }
}
