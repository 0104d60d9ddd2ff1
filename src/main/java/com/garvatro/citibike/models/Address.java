package com.garvatro.citibike.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * Plain postal address holder; zip is a Long, so leading zeros are lost.
 */
public class Address {
    public String address1;
    public String address2;
    public String city;
    public String state;
    public Long zip;
    public LatLng latLng;
}
