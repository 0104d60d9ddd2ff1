/*
 * Value type for a lane segment between two LatLng endpoints, with equality and hashing based on
 * both endpoints; direction matters, so (a,b) is not equal to (b,a).
 */
package com.garvatro.citibike.models;

import com.google.android.gms.maps.model.LatLng;

public class BikeLane {

    public LatLng start;
    public LatLng end;

    public BikeLane(LatLng start, LatLng end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public int hashCode() {
        // Folds in end and then start with multiplier 31, counting a null endpoint as 0; this is
        // consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((end == null) ? 0 : end.hashCode());
        result = prime * result + ((start == null) ? 0 : start.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means an instance of a subclass never equals a plain BikeLane.
        if (getClass() != obj.getClass())
            return false;
        BikeLane other = (BikeLane) obj;
        if (end == null) {
            if (other.end != null)
                return false;
        } else if (!end.equals(other.end))
            return false;
        if (start == null) {
            if (other.start != null)
                return false;
        } else if (!start.equals(other.start))
            return false;
        return true;
    }

    public String toString() {
        // Uses only the start point, so lanes that share a start print the same string.
        return "Lane"+start.latitude+"-"+start.longitude;
    }
}
